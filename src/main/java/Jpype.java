/*
 * Exposes one string-in, string-out entry point, ws, which takes a JSON parameter object, rebuilds
 * gridded fields from flat JSON arrays and runs one weather-system identifier chosen by the "type"
 * key. json_to_Grid and json_to_wind turn the flat "h_data" and "data" arrays into GridData and
 * VectorData on grids described by GridInfo. Wind-based types (vortex, jet, convergence_line,
 * shear) decode with json_to_wind, and height-based types decode with json_to_Grid. Each call that
 * passes the cutoff check first stores the h_data field in the static GlobalValues.height_oy. Each
 * branch then calls identify with the field, the start time and dtime, returns the WeatherSystems
 * result as JSON and, unless the output root is "null" or "none", writes four files under a type
 * and level subdirectory.
 */
import basic.GlobalValues;
import basic.GridData;
import basic.GridInfo;
import basic.MyMath;
import basic.VectorData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import dratero.SConvergenceLine;
import dratero.SHighLowPressure;
import dratero.SJet;
import dratero.SShear;
import dratero.SSouthAsiaHigh;
import dratero.SSubtropicalHigh;
import dratero.STrough;
import dratero.STrough_reverse;
import dratero.SVortex;
import dratero.WeatherSystems;

public class Jpype {
    /**
     * Fills a GridData on gf from a flat array laid out latitude row by row, so index k = j*nlon +
     * i, stored at dat[i][j] with longitude first. With nlon 3, element 4 lands at i 1, j 1. The
     * array must hold at least nlon*nlat values, and extra values are ignored.
     */
    public static GridData json_to_Grid(GridInfo gf, JSONArray json_array) {
        int nlat = gf.nlat;
        int nlon = gf.nlon;
        GridData gd = new GridData(gf);
        int k = 0;
        for (int j = 0; j < nlat; j++) {
            for (int i = 0; i < nlon; i++) {
                // Going through String.valueOf lets integer and decimal JSON numbers parse alike.
                // parseFloat throws for a null or non-numeric element, and get throws when the
                // array is shorter than nlon*nlat.
                gd.dat[i][j] = Float.parseFloat(String.valueOf(json_array.get(k)));
                k++;
            }
        }
        return gd;
    }

    /**
     * Reads the same row-by-row layout twice from one array: the first nlon*nlat values fill u,
     * and the next nlon*nlat values fill v. On a 2 by 2 grid, elements 0 to 3 are u and 4 to 7 are
     * v, so the array needs 2*nlon*nlat values.
     */
    public static VectorData json_to_wind(GridInfo gf, JSONArray json_array) {
        int nlat = gf.nlat;
        int nlon = gf.nlon;
        VectorData gd = new VectorData(gf);
        int k = 0;
        for (int j = 0; j < nlat; j++) {
            for (int i = 0; i < nlon; i++) {
                gd.u.dat[i][j] = Float.parseFloat(String.valueOf(json_array.get(k)));
                k++;
            }
        }
        // k is not reset here; this is what makes the v block start right after the u block.
        for (int j = 0; j < nlat; j++) {
            for (int i = 0; i < nlon; i++) {
                gd.v.dat[i][j] = Float.parseFloat(String.valueOf(json_array.get(k)));
                k++;
            }
        }
        return gd;
    }

    /**
     * Returns the identified systems as a JSON string. It returns an empty string when type
     * matches no branch or when identification throws before to_json, and the literal "null" once
     * the cutoff has passed. Every branch reads smooth_times, min_size, level, time and dtime, and
     * each adds its own keys.
     */
    public static String ws(
            String para_json
    ) throws IOException {
//        记录使用截止时间
        Calendar time_end = MyMath.getCalendarFromString("2124010101");
        Calendar now = Calendar.getInstance();
        // Compares the current clock with the fixed cutoff parsed above; once past it, no input is
        // read and the string "null" is returned, not a Java null.
        if (now.after(time_end)) {
            return "null";
        }

        // para_map is a raw Map, so each get returns Object and every value below is cast or
        // converted.
        Map para_map = null;
        try {
            // fastjson's parseObject yields a JSONObject, which is a Map of keys to parsed values;
            // a parse failure is caught and only printed.
            para_map = JSONObject.parseObject(para_json);
        } catch (Exception e) {
            System.out.println("para_json format wrong");
        }
//        记录type操作参数
        String type = (String) para_map.get("type");
//        记录保存路径
        String output_dir_root = (String) para_map.get("output_dir_root");
//        记录位势高度场参数
        int h_nlon = (int) para_map.get("h_nlon");
        // Integer keys are cast with (int), which unboxes an Integer, so they must arrive as JSON
        // integers. Float keys go through toString and parseFloat, so either 5 or 5.0 is accepted.
        int h_nlat = (int) para_map.get("h_nlat");
        float h_startlon = Float.parseFloat(para_map.get("h_slon").toString());
        float h_startlat = Float.parseFloat(para_map.get("h_slat").toString());
        float h_dlon = Float.parseFloat(para_map.get("h_dlon").toString());
        float h_dlat = Float.parseFloat(para_map.get("h_dlat").toString());
        // h_data is the height field for the h_ grid, whose size and origin can differ from the
        // grid built from nlon, nlat, startlon and startlat.
        JSONArray h_json_array = (JSONArray) para_map.get("h_data");
//        记录位势高度场
        GridInfo h_gf = new GridInfo(h_nlon, h_nlat, h_startlon, h_startlat, h_dlon, h_dlat);
        // Written to shared static state on every call, whatever the type, and replaced by the
        // next call.
        GlobalValues.height_oy = json_to_Grid(h_gf, h_json_array);
//        记录其它场参数
        int nlon = (int) para_map.get("nlon");
        int nlat = (int) para_map.get("nlat");
        float startlon = Float.parseFloat(para_map.get("startlon").toString());
        float startlat = Float.parseFloat(para_map.get("startlat").toString());
        float dlon = Float.parseFloat(para_map.get("dlon").toString());
        float dlat = Float.parseFloat(para_map.get("dlat").toString());
        // This pattern is passed with time0 and dtime to MyMath.getPath to build the file name
        // used in each output subfolder.
        String fileName_model = "YYMMDDHH.TTT";
        // data is decoded later inside the chosen branch, either as wind (u block then v block) or
        // as a single grid, on the grid built from nlon, nlat, startlon, startlat, dlon and dlat.
        JSONArray json_array = (JSONArray) para_map.get("data");
//        记录其它场
        GridInfo gf = new GridInfo(nlon, nlat, startlon, startlat, dlon, dlat);

        // Stays empty unless a branch reaches to_json, so an unknown type or an exception thrown
        // before to_json yields "".
        String result_json = "";

        // equalsIgnoreCase means "Vortex" or "VORTEX" also select this branch; the same holds for
        // every type below.
        if (type.equalsIgnoreCase("vortex")) {
            // Wind-based types decode data with json_to_wind, so data must hold the u grid
            // followed by the v grid.
            VectorData wind = json_to_wind(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        记录分辨率
            String resolution = (String) para_map.get("resolution");
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            // dtime is read as an int and passed both to identify and to the file name builder.
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/vortex/" + level + "/";

//        实例化操作
            SVortex operation = new SVortex(resolution, smooth_times, level, min_size);
            // With output_dir_root "/out" and level 850, features go to /out/vortex/850/feature/
            // plus the file name, and the json, id and value outputs use sibling folders.
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(wind, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                // to_json runs before any file is written, so if a write throws afterwards the
                // catch only prints the message and the JSON is still returned.
                result_json = ws_result.to_json();
                // The text "null" or "none", in any case, turns off file output; the JSON result
                // is returned either way.
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    // Each writer gets the same file name in its own subfolder: json, feature, id
                    // and value.
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("vortex has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        } else if (type.equalsIgnoreCase("jet")) {
            // Same flow as vortex, but SJet also takes jet_min_speed and the south-only flag, and
            // results go under jet/<level>/.
            VectorData wind = json_to_wind(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        记录分辨率
            String resolution = (String) para_map.get("resolution");
//        急流最小风速
            float jet_min_speed = Float.parseFloat(para_map.get("jet_min_speed").toString());
//        只识别南急流
            String only_south_jet = (String) para_map.get("only_south_jet");
            // only_south_jet is cast to String, so it must be a JSON string. Only "true", in any
            // case, enables south-only detection; anything else means false.
            boolean osj = only_south_jet.toLowerCase().equals("true");
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/jet/" + level + "/";

//        实例化操作
            SJet operation = new SJet(resolution, smooth_times, level, min_size, jet_min_speed, osj);
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(wind, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                result_json = ws_result.to_json();
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("jet has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        } else if (type.equalsIgnoreCase("convergence_line")) {
            // Same flow as vortex, with SConvergenceLine and results under
            // convergence_line/<level>/.
            VectorData wind = json_to_wind(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        记录分辨率
            String resolution = (String) para_map.get("resolution");
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/convergence_line/" + level + "/";

//        实例化操作
            SConvergenceLine operation = new SConvergenceLine(resolution, smooth_times, level, min_size);
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(wind, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                result_json = ws_result.to_json();
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("convergence_line has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        } else if (type.equalsIgnoreCase("shear")) {
            // Same flow as vortex, with SShear and results under shear/<level>/.
            VectorData wind = json_to_wind(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        记录分辨率
            String resolution = (String) para_map.get("resolution");
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/shear/" + level + "/";

//        实例化操作
            SShear operation = new SShear(resolution, smooth_times, level, min_size);
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(wind, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                result_json = ws_result.to_json();
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("shear has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        } else if (type.equalsIgnoreCase("trough")) {
            // Height-based types decode data as a single grid with json_to_Grid, so the array
            // needs only nlon*nlat values.
            GridData hgt = json_to_Grid(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        记录分辨率
            String resolution = (String) para_map.get("resolution");
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/trough/" + level + "/";

//        实例化操作
            STrough operation = new STrough(resolution, smooth_times, level, min_size);
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(hgt, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                result_json = ws_result.to_json();
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("trough has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        } else if (type.equalsIgnoreCase("reverse_trough")) {
            // The type key is reverse_trough, but output goes under trough_reverse/<level>/.
            GridData hgt = json_to_Grid(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        记录分辨率
            String resolution = (String) para_map.get("resolution");
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/trough_reverse/" + level + "/";

//        实例化操作
            STrough_reverse operation = new STrough_reverse(resolution, smooth_times, min_size);
            // STrough_reverse takes no level argument; level is read here only for the output
            // path.
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(hgt, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                result_json = ws_result.to_json();
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("trough_reverse has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        } else if (type.equalsIgnoreCase("high_low_center")) {
            // No resolution key is read for this type; the constructor gets the literal "low" as
            // its first argument, plus grade_interval.
            GridData hgt = json_to_Grid(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        分级间隔
            float grade_interval = Float.parseFloat(para_map.get("grade_interval").toString());
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/high_low_center/" + level + "/";

//        实例化操作
            SHighLowPressure operation = new SHighLowPressure("low", smooth_times, level, min_size, grade_interval);
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(hgt, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                result_json = ws_result.to_json();
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("high_low_center has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        } else if (type.equalsIgnoreCase("subtropical_high")) {
            // Reads necessary_height and sufficient_height, but the SSubtropicalHigh constructor
            // takes sufficient_height before necessary_height, the reverse of the reading order;
            // the first argument is the literal "low".
            GridData hgt = json_to_Grid(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        必要条件高度
            float necessary_height = Float.parseFloat(para_map.get("necessary_height").toString());
//        充分条件高度
            float sufficient_height = Float.parseFloat(para_map.get("sufficient_height").toString());
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/subtropical_high/" + level + "/";

//        实例化操作
            SSubtropicalHigh operation = new SSubtropicalHigh("low", smooth_times, level, min_size, sufficient_height, necessary_height);
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(hgt, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                result_json = ws_result.to_json();
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("subtropical_high has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        } else if (type.equalsIgnoreCase("south_asia_high")) {
            // Also passes the literal "low" first and adds sn_height, read as a float from any
            // JSON number.
            GridData hgt = json_to_Grid(gf, json_array);
//        记录平滑次数
            int smooth_times = (int) para_map.get("smooth_times");
//        记录最小尺寸
            float min_size = Float.parseFloat(para_map.get("min_size").toString());
//        南北侧差值
            float sn_height = Float.parseFloat(para_map.get("sn_height").toString());
//        气压层次
            int level = (int) para_map.get("level");
//        起始时间
            Calendar time0 = MyMath.getCalendarFromString((String) para_map.get("time"));
            int dtime = (int) para_map.get("dtime");
//        结果保存路径
            String output_result_dir = output_dir_root + "/south_asia_high/" + level + "/";

//        实例化操作
            SSouthAsiaHigh operation = new SSouthAsiaHigh("low", smooth_times, level, min_size, sn_height);
            try {
//                存储操作结果
                WeatherSystems ws_result = operation.identify(hgt, time0, dtime);
//                存储文件名称
                String fileName = MyMath.getPath(fileName_model, time0, dtime);
                result_json = ws_result.to_json();
                if (!output_dir_root.equalsIgnoreCase("null") && !output_dir_root.equalsIgnoreCase("none")) {
                    ws_result.writeFeatures_to_json(output_result_dir + "json/" + fileName);
                    ws_result.writeFeatures(output_result_dir + "feature/" + fileName);
                    ws_result.writeIds(output_result_dir + "id/" + fileName);
                    ws_result.writeValues(output_result_dir + "value/" + fileName);
                    System.out.println("south_asia_high has been output to " + output_result_dir + "feature/" + fileName);
                }
            } catch (Exception e) {
//                输出异常信息
                System.out.println(e.getMessage());
            }
        }

        // Reached by every type, including unmatched ones, which return the initial empty string.
        return result_json;
    }
}
