package dratero;

import static org.junit.Assert.*;

import basic.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

import org.junit.Test;

public class OtherCallsTest {
	static final GridInfo G = new GridInfo(71, 51, 70, 10, 1, 1);// 70-140E, 10-60N

	static double g(double x, double s) {
		return Math.exp(-x * x / (s * s));
	}

	static List<float[]> axis(WeatherSystems s) {
		assertEquals(1, s.features.size());
		return s.features.get(0).axes.point;
	}

	static GridData slp(double rise) {
		GridData slp = new GridData(G);
		for (int i = 0; i < 71; i++)
			for (int j = 0; j < 51; j++) {
				float lat = 10 + j;
				// The pressure rises northward at the given rate. An 8 hPa low lies along lon =
				// 110 + 0.4 (lat - 25) and decays over 15 degrees northward but only 5 degrees
				// southward.
				slp.dat[i][j] = (float) (1010 + rise * (lat - 25) - 8 * g(70 + i - 110 - 0.4 * (lat - 25), 5)
						* g(Math.max(0, lat - 25), 15) * g(Math.min(0, lat - 25), 5));
			}
		return slp;
	}

	@Test
	public void ridgeTroughAndShearLines() {
		// 500 hPa westerlies with a ridge bulging north along 100E: a line along it, north to south
		GridData h = new GridData(G);
		for (int i = 0; i < 71; i++)
			for (int j = 0; j < 51; j++)
				h.dat[i][j] = (float) (5900 - 12 * j + 150 * g(i - 30, 8) * g(j - 30, 12));
		List<float[]> r = axis(SRidge.getRidge(h, 500, 5));
		for (float[] p : r)
			assertEquals(100, p[0], 0.1);
		assertTrue(r.get(0)[1] > 50 && r.get(r.size() - 1)[1] < 40);
		// low near 25N 110E, trough NNE, pressure higher to the north: a line south to north on the axis
		List<float[]> t = axis(STrough_reverse.getTrough(slp(0.3), 1000, 3));
		for (float[] p : t)
			assertEquals(110 + 0.4 * (p[1] - 25), p[0], 0.7);
		assertTrue(t.get(0)[1] < 28 && t.get(t.size() - 1)[1] > 45);
		// steeper: the isobars curve sharply round the low; 1000 hPa cuts the line there (curvature of advection 0.1, not 0.4)
		assertTrue(axis(STrough_reverse.getTrough(slp(0.6), 850, 3)).get(0)[1] < 25.5);
		assertTrue(axis(STrough_reverse.getTrough(slp(0.6), 1000, 3)).get(0)[1] > 25.5);
		// westerlies south of 30N, easterlies north: a line along 30N, run westward ((1,-1) on its left)
		VectorData w = new VectorData(G);
		for (int i = 0; i < 71; i++)
			for (int j = 0; j < 51; j++)
				w.u.dat[i][j] = Integer.signum(20 - j) * 8;
		List<float[]> s = axis(new SShear("low", 1, 850, 3).identify1(w, MyMath.getCalendarFromString("2024070108"), 24));
		for (float[] p : s)
			assertEquals(30, p[1], 0.6);
		assertTrue(s.get(0)[0] > 135 && s.get(s.size() - 1)[0] < 75);
	}

	static JSONArray features(String name) throws Exception {
		return JSONObject.parseObject(new String(Files.readAllBytes(Paths.get(name)), "UTF-8")).getJSONArray("features");
	}

	// one axis, along 35N; its first longitude
	static float jetAxis(String name) throws Exception {
		JSONArray f = features(name);
		assertEquals(1, f.size());
		JSONArray p = f.getJSONObject(0).getJSONArray("axes");
		for (int k = 0; k < p.size(); k++)
			assertEquals(35, p.getJSONArray(k).getFloatValue(1), 0.7);
		return p.getJSONArray(0).getFloatValue(0);
	}

	// they read and write Windows paths: plain names in the working folder, removed afterwards
	@Test
	public void jetAxisComparisons() throws Exception {
		File here = new File(".");
		// The folder listing is recorded so that only files created here are deleted.
		Set<String> before = new HashSet<String>(Arrays.asList(here.list()));
		String e = "E:\\systemidentify\\", p2 = "H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\";
		try {
			VectorData w = new VectorData(G);
			for (int i = 0; i < 71; i++)
				for (int j = 0; j < 51; j++) {
					// The jet core is on index 25, which is 35N, at 40 m/s, with v = u / 4.
					w.u.dat[i][j] = (float) (40 * g(j - 25, 6));
					w.v.dat[i][j] = w.u.dat[i][j] / 4;
				}
			Graphy subjective = new Graphy();// a jet line 90E 30N - 130E 40N
			subjective.trough.add(new Line());
			for (int k = 0; k <= 20; k++)
				subjective.trough.get(0).point.add(new float[] { 90 + 2 * k, 30 + 0.5f * k });
			new Micaps14Data(subjective).writeToFile(e + "grapes_wind\\forecaster1\\850\\070108.txt");
			new Micaps14Data(subjective).writeToFile(p2 + "subjective_ana.000");
			Calendar time = MyMath.getCalendarFromString("2024070108");
			SJet jet = new SJet("low", 1, 200, 3, 20, true);
			jet.subject_to_json(3, time);
			jet.our_mathod(w, 3, time, 0);
			jet.other_mathod(w, 3, time, 0);
			jet.other_mathod_p2(w, 3, time, 0);
			JSONArray f = features(e + "grapes_wind\\forecaster1_json\\850\\070108.000");
			assertEquals(21, f.getJSONObject(0).getJSONArray("axes").size());
			assertEquals(21, features(p2 + "subjective_ana.json").getJSONObject(0).getJSONArray("axes").size());
			assertEquals(70, jetAxis(p2 + "our_method_s20.json"), 1);// downstream
			jetAxis(e + "output\\jet\\200\\other_method_json\\2024070108.000");
			jetAxis(p2 + "BERRY_method_0.json");
			jetAxis(p2 + "BERRY_method_sw15.json");
			// waves of 6 degrees in the jet core: the smoothed pass takes its directions from the smoothed wind, one axis
			for (int i = 0; i < 71; i++)
				for (int j = 0; j < 51; j++) {
					// The perturbation repeats every 6 grid points, which is 6 degrees.
					w.u.dat[i][j] += (float) (20 * Math.cos(i * Math.PI / 3) * g(j - 25, 6));
					w.v.dat[i][j] += (float) (20 * Math.sin(i * Math.PI / 3) * g(j - 25, 6));
				}
			jet.other_mathod_p2(w, 3, time, 0);
			assertEquals(1, features(p2 + "BERRY_method_sw15.json").size());
			for (String n : new String[] { e + "output\\jet\\200\\other_method\\2024070108.000", p2 + "our_method_s20.000",
					p2 + "our_method_s20_short.json", p2 + "BERRY_method_0.000", p2 + "BERRY_method_sw15.000",
					p2.replace("p2", "p1") + "BERRY_method_0_short.json" })
				assertTrue(n, new File(n).isFile());
		} finally {
			for (String n : here.list())
				if (!before.contains(n) && (n.startsWith("E:") || n.startsWith("H:")))
					assertTrue(n, new File(n).delete());
		}
	}
}
