import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class JpypeTest {
    interface Field {
        float[] at(double lon, double lat);
    }

    static double g(double x, double s) {
        return Math.exp(-x * x / (s * s));
    }

    // calls Jpype.ws on a 1-degree grid over 70-140E, 10-60N; returns the features
    static JSONArray ws(String type, String para, String out, Field f) throws Exception {
        JSONArray data = new JSONArray(), h = new JSONArray();
        int n = f.at(0, 0).length;
        for (int k = 0; k < n; k++)
            for (int j = 0; j <= 50; j++)
                for (int i = 0; i <= 70; i++) {
                    data.add(f.at(70 + i, 10 + j)[k]);
                    if (k == 0) h.add(5800);
                }
        JSONObject p = JSONObject.parseObject("{" + para + "}");
        p.put("type", type);
        p.put("output_dir_root", out);
        p.put("time", "2024070108");
        p.put("dtime", 24);
        p.put("resolution", "low");
        p.put("smooth_times", 1);
        for (String pre : new String[]{"h_", ""}) {
            p.put(pre + "nlon", 71);
            p.put(pre + "nlat", 51);
            p.put(pre + (pre.isEmpty() ? "startlon" : "slon"), 70);
            p.put(pre + (pre.isEmpty() ? "startlat" : "slat"), 10);
            p.put(pre + "dlon", 1);
            p.put(pre + "dlat", 1);
        }
        p.put("h_data", h);
        p.put("data", data);
        String result = Jpype.ws(p.toJSONString());
        System.out.println(type + ": " + result);
        return JSONObject.parseObject(result).getJSONArray("features");
    }
}
