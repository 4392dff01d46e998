/*
 * Tests Jpype.ws end to end on analytic fields over a 70–140E, 10–60N grid, one test per weather
 * system type. Each test passes a lambda that gives the field's components at a point. The ws
 * helper samples it into a flat data array, adds grid geometry and run settings to a JSON request,
 * and parses the features from the reply. The other helpers then check feature counts, centres and
 * axis shapes against where each field puts its system.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JpypeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gives a field's components at a lon/lat, e.g. {u, v} for wind or {height} for a scalar;
     * every call must return the same number of components.
     */
    interface Field {
        float[] at(double lon, double lat);
    }

    /**
     * Gaussian bump exp(-(x/s)^2): 1 at x=0, about 0.37 at x=s, about 0.02 at x=2s.
     */
    static double g(double x, double s) {
        return Math.exp(-x * x / (s * s));
    }

    // calls Jpype.ws on a 1-degree grid over 70-140E, 10-60N, at "low"; returns the features
    static JSONArray ws(String type, String para, String out, Field f) throws Exception {
        return ws(type, para, out, f, 1, "low");
    }

    static JSONArray ws(String type, String para, String out, Field f, float d, String resolution) throws Exception {
        JSONArray data = new JSONArray(), h = new JSONArray();
        // f.at(0, 0) is called only to count the components. With d=1 the grid is 71 by 51 points;
        // with d=0.5 it is 141 by 101.
        int n = f.at(0, 0).length, nlon = Math.round(70 / d) + 1, nlat = Math.round(50 / d) + 1;
        for (int k = 0; k < n; k++)
            for (int j = 0; j < nlat; j++)
                for (int i = 0; i < nlon; i++) {
                    // Data is laid out component by component, each as latitude rows from the
                    // south, with longitude varying fastest within a row.
                    data.add(f.at(70 + i * d, 10 + j * d)[k]);
                    // Filled only on the first component's pass, so h_data holds one constant 5800
                    // per grid point, whatever the component count.
                    if (k == 0) h.add(5800);
                }
        // para is a bare key:value list such as "min_size:2,level:850", so it is wrapped in braces
        // before parsing; the puts below override any key it repeats.
        JSONObject p = JSONObject.parseObject("{" + para + "}");
        p.put("type", type);
        p.put("output_dir_root", out);
        p.put("time", "2024070108");
        p.put("dtime", 24);
        p.put("resolution", resolution);
        p.put("smooth_times", 1);
        // Writes the same geometry twice: the "h_" set names its origin slon/slat, the plain set
        // startlon/startlat.
        for (String pre : new String[]{"h_", ""}) {
            p.put(pre + "nlon", nlon);
            p.put(pre + "nlat", nlat);
            p.put(pre + (pre.isEmpty() ? "startlon" : "slon"), 70);
            p.put(pre + (pre.isEmpty() ? "startlat" : "slat"), 10);
            p.put(pre + "dlon", d);
            p.put(pre + "dlat", d);
        }
        p.put("h_data", h);
        p.put("data", data);
        // Only the "features" array of the JSON reply is returned, so every test checks features
        // alone.
        return JSONObject.parseObject(Jpype.ws(p.toJSONString())).getJSONArray("features");
    }

    static JSONObject only(JSONArray features) {
        // Fails unless exactly one feature was found.
        assertEquals(1, features.size());
        return features.getJSONObject(0);
    }

    static void near(JSONObject feature, double lon, double lat, double tol) {
        JSONArray c = feature.getJSONArray("center");
        assertEquals(lon, c.getDoubleValue(0), tol);
        assertEquals(lat, c.getDoubleValue(1), tol);
    }

    static float[] point(JSONArray axes, int k) {
        // A negative k counts from the end: -1 is the last axis point.
        JSONArray p = axes.getJSONArray(k < 0 ? axes.size() + k : k);
        return new float[]{p.getFloatValue(0), p.getFloatValue(1)};
    }

    // every axis point between lon0 and lon1 lies on lat; the axis runs from one to the other (dir 1: eastward)
    static void alongLat(JSONArray axes, double lat, double lon0, double lon1, int dir) {
        int n = 0;
        for (int k = 0; k < axes.size(); k++) {
            float[] p = point(axes, k);
            if (p[0] < lon0 || p[0] > lon1) continue;
            // Only points inside the lon window are checked, each within 0.3 degrees of lat.
            assertEquals(lat, p[1], 0.3);
            n++;
        }
        // More than 10 points must fall in the window, so a short stub on lat cannot pass.
        assertTrue(n > 10);
        // The axis must span more than the window in direction dir: for 75–135 with dir 1, the
        // last lon minus the first must exceed 60.
        assertTrue(dir * (point(axes, -1)[0] - point(axes, 0)[0]) > lon1 - lon0);
    }

    @Test
    public void vortexAndItsFiles() throws Exception {
        File out = tmp.getRoot();
        JSONArray fs = ws("vortex", "min_size:2,level:850", out.getPath(), (lon, lat) -> {
            // dx is scaled by cos(lat) to give a distance; adding 1e-6 to r keeps the centre point
            // from dividing by zero.
            double dx = (lon - 115) * Math.cos(Math.toRadians(lat)), dy = lat - 30, r = Math.hypot(dx, dy) + 1e-6;
            // At r=4 the exponent is 0, giving exactly 15 m/s; speed grows linearly near the
            // centre and dies off beyond.
            double vt = 15 * (r / 4) * Math.exp((1 - r * r / 16) / 2);// cyclonic, 15 m/s at 4 degrees
            // North of the centre (dy>0) u is negative and east of it v is positive, so the flow
            // turns anticlockwise round 115E 30N.
            return new float[]{(float) (-vt * dy / r), (float) (vt * dx / r)};
        });
        near(only(fs), 115, 30, 0.5);
        // Output goes to vortex/850 under the root, with one subfolder per product, each file
        // named from the time and the 24-hour dtime.
        File dir = new File(out, "vortex/850");
        String json = new String(Files.readAllBytes(new File(dir, "json/24070108.024").toPath()), "UTF-8");
        // The written json file must hold exactly the features that were returned.
        assertEquals(fs, JSONObject.parseObject(json).getJSONArray("features"));
        // The feature file is read as GBK and must be a diamond 14 file with one symbol at
        // 115.000.
        String m14 = new String(Files.readAllBytes(new File(dir, "feature/24070108.024").toPath()), "GBK");
        assertTrue(m14.startsWith("diamond 14") && m14.contains("SYMBOLS: 1") && m14.contains("115.000"));
        for (String s : new String[]{"id", "value"})
            assertTrue(new String(Files.readAllBytes(new File(dir, s + "/24070108.024").toPath())).startsWith("diamond 4"));
        // Exactly the four product folders json, feature, id and value are created.
        assertEquals(4, dir.list().length);
    }

    @Test
    public void jet() throws Exception {
        JSONArray fs = ws("jet", "min_size:5,level:850,jet_min_speed:12,only_south_jet:'true'", "null", (lon, lat) -> {
            // Speed peaks at 32 m/s on 35N and falls toward 8 m/s away from it.
            double s = 8 + 24 * g(lat - 35, 6);// 32 m/s along 35N, from 20 degrees west of south
            // The flow points 0.35 rad (about 20 degrees) north of due east: u is about 0.94 s and
            // v about 0.34 s.
            return new float[]{(float) (s * Math.cos(0.35)), (float) (s * Math.sin(0.35))};
        });
        alongLat(only(fs).getJSONArray("axes"), 35, 75, 135, 1);
    }

    @Test
    public void convergenceLine() throws Exception {
        // A constant u=3 with v = -10 tanh((lat-30)/2): southerlies south of 30N meet northerlies
        // north of it.
        JSONArray fs = ws("convergence_line", "min_size:5,level:850", "null", (lon, lat) ->
                new float[]{3, (float) (-10 * Math.tanh((lat - 30) / 2))});
        alongLat(only(fs).getJSONArray("axes"), 30, 80, 130, -1);
    }

    @Test
    public void shear() throws Exception {
        // u = -10 tanh((lat-30)/2): westerlies south of 30N, easterlies north, a cyclonic shear
        // along 30N.
        JSONArray fs = ws("shear", "min_size:5,level:850", "null", (lon, lat) ->
                new float[]{(float) (-10 * Math.tanh((lat - 30) / 2)), 0});
        alongLat(only(fs).getJSONArray("axes"), 30, 80, 130, -1);
    }

    @Test
    public void trough() throws Exception {
        // Height falls 10 gpm per degree northward, with an 80 gpm dip centred on 110E that makes
        // the trough.
        JSONArray axes = only(ws("trough", "min_size:5,level:500", "null", (lon, lat) ->
                new float[]{(float) (5900 - 10 * (lat - 10) - 80 * g(lon - 110, 6))})).getJSONArray("axes");
        for (int k = 0; k < axes.size(); k++)
            assertEquals(110, point(axes, k)[0], 0.3);
        assertTrue(point(axes, 0)[1] - point(axes, -1)[1] > 40);// north to south
    }

    // resampled from 0.5 to 0.1 degree: one line on each trough, none on the old grid lines beside them
    @Test
    public void twoTroughsAtHighResolution() throws Exception {
        // A 0.5-degree grid with dips of 80 gpm at 100E and 60 gpm at 120E.
        JSONArray fs = ws("trough", "min_size:5,level:500", "null", (lon, lat) -> new float[]{
                (float) (5900 - 8 * (lat - 10) - 80 * g(lon - 100, 5) - 60 * g(lon - 120, 5))}, 0.5f, "high");
        assertEquals(2, fs.size());
        // Features come back west to east: the first on 100E, the second on 120E.
        for (int k = 0; k < 2; k++) {
            JSONArray axes = fs.getJSONObject(k).getJSONArray("axes");
            for (int m = 0; m < axes.size(); m++)
                assertEquals(k == 0 ? 100 : 120, point(axes, m)[0], 0.3);
        }
    }

    @Test
    public void reverseTrough() throws Exception {
        // low at 110E 25N, trough to 118E 42N, pressure rising northward (easterlies across it)
        JSONArray axes = only(ws("reverse_trough", "min_size:5,level:1000", "null", (lon, lat) -> {
            // t projects the point onto the segment from 110E 25N to 118E 42N (direction (8, 17),
            // 8²+17²=353) and is clamped to 0–1, so d is the distance to that segment.
            double t = Math.max(0, Math.min(1, ((lon - 110) * 8 + (lat - 25) * 17) / 353.0));
            double d = Math.hypot(lon - 110 - t * 8, lat - 25 - t * 17);
            // Pressure rises 0.4 hPa per degree northward, with a 6 hPa low at 110E 25N and a 5
            // hPa dip along the segment.
            return new float[]{(float) (1000 + 0.4 * (lat - 25) - 6 * g(Math.hypot(lon - 110, lat - 25), 4) - 5 * g(d, 3))};
        })).getJSONArray("axes");
        // The axis must start within a degree of the low.
        assertEquals(110, point(axes, 0)[0], 1);
        assertEquals(25, point(axes, 0)[1], 1);
        assertTrue(point(axes, -1)[1] > 42);// south to north
        for (int k = 0; k < axes.size(); k++) {
            float[] p = point(axes, k);
            // South of 42N, points must lie on the segment's line: at 33.5N that is
            // 110+8*8.5/17=114E.
            if (p[1] < 42) assertEquals(110 + 8 * (p[1] - 25) / 17, p[0], 0.5);
        }
    }

    @Test
    public void highAndLowCentres() throws Exception {
        // A +15 hPa peak at 90E 40N gives a 1025 high, and a -15 hPa dip at 125E 30N gives a 995
        // low.
        JSONArray fs = ws("high_low_center", "min_size:2,level:0,grade_interval:2.5", "null", (lon, lat) -> new float[]{
                (float) (1010 + 15 * g(Math.hypot(lon - 90, lat - 40), 6) - 15 * g(Math.hypot(lon - 125, lat - 30), 6))});
        assertEquals(2, fs.size());
        for (int k = 0; k < 2; k++) {// highs first, then lows
            JSONObject f = fs.getJSONObject(k);
            assertEquals(k == 0 ? "high" : "low", f.getString("type"));
            near(f, k == 0 ? 90 : 125, k == 0 ? 40 : 30, 0.5);
            // The strength is read under the key "strenght", as spelled in the reply.
            assertEquals(k == 0 ? 1025 : 995, f.getJSONObject("region").getFloatValue("strenght"), 0.5);
        }
    }

    @Test
    public void subtropicalHigh() throws Exception {
        // A 5900 gpm peak at 128E 25N, 12 degrees wide in lon and 6 in lat, between the 5880 and
        // 5860 thresholds.
        JSONObject f = only(ws("subtropical_high", "min_size:5,level:500,sufficient_height:5880,necessary_height:5860", "null",
                (lon, lat) -> new float[]{(float) (5800 + 100 * Math.exp(-Math.pow((lon - 128) / 12, 2) - Math.pow((lat - 25) / 6, 2)))}));
        near(f, 128, 25, 0.5);
        // The ridge axis runs eastward along 25N through 122–134E.
        alongLat(f.getJSONArray("axes"), 25, 122, 134, 1);
    }

    @Test
    public void southAsiaHighWithoutTheEasternCell() throws Exception {
        // Two cells of about 16900 gpm, at 90E and 125E, both above sn_height 16800; only the
        // western one may come back.
        JSONObject f = only(ws("south_asia_high", "min_size:5,level:100,sn_height:16800", "null", (lon, lat) -> new float[]{
                (float) (16600 + 300 * Math.exp(-Math.pow((lon - 90) / 12, 2) - Math.pow((lat - 30) / 6, 2))
                        + 300 * Math.exp(-Math.pow((lon - 125) / 8, 2) - Math.pow((lat - 30) / 6, 2)))}));
        near(f, 90, 30, 0.5);
        alongLat(f.getJSONArray("axes"), 30, 84, 96, 1);
    }
}
