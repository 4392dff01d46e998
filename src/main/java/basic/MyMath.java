/*
 * Converts between yyyyMMddHH strings and Calendar, fills path templates from a time and lead
 * time, and measures great-circle distance in degrees.
 */
package basic;

import java.util.Calendar;

public class MyMath {
    // "yyyyMMddHH"
    public static Calendar getCalendarFromString(String str) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the minutes, seconds and milliseconds left by getInstance; the - 1 makes
        // the month zero-based.
        cal.clear();
        cal.set(Integer.parseInt(str.substring(0, 4)), Integer.parseInt(str.substring(4, 6)) - 1,
                Integer.parseInt(str.substring(6, 8)), Integer.parseInt(str.substring(8, 10)), 0, 0);
        return cal;
    }

    public static String getFileNameFromCalendar(Calendar time) {
        return String.format("%tY%tm%td%tH", time, time, time, time);
    }

    // YYYY, YY, MM, DD, HH: the time; TTT: dtime, 3 digits
    public static String getPath(String model, Calendar time, int dtime) {
        String ymdh = getFileNameFromCalendar(time);
        // YYYY is replaced before YY, so a four-digit year is not replaced in halves; a template
        // ending ".TTT" with dtime 6 ends ".006".
        return model.replace("YYYY", ymdh.substring(0, 4)).replace("YY", ymdh.substring(2, 4))
                .replace("MM", ymdh.substring(4, 6)).replace("DD", ymdh.substring(6, 8))
                .replace("HH", ymdh.substring(8, 10)).replace("TTT", String.format("%03d", dtime));
    }

    // great-circle distance in degrees
    public static float dis_on_earth_surface(float lon1, float lat1, float lon2, float lat2) {
        double r = Math.PI / 180;
        // Haversine form; min(1, a) keeps rounding from pushing asin out of its domain. Two
        // equator points one degree of longitude apart give 1.
        double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lon2 - lon1) * r / 2), 2);
        return (float) (2 * Math.asin(Math.sqrt(Math.min(1, a))) / r);
    }
}
