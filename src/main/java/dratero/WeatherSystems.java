/*
 * Holds one kind of weather system at a level and time: a value grid, a grid of region ids and a
 * list of SystemFeature entries. It writes these out as JSON, as MICAPS 14 or as grids. setValue
 * and setIds must come before reset or reset1. reset1 replaces the list with one centre per region
 * and takes over axes from features set earlier by setAxes.
 */
package dratero;

import basic.Graphy;
import basic.GridData;
import basic.GridInfo;
import basic.Line;
import basic.Micaps14Data;
import basic.MyMath;
import basic.Symbol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WeatherSystems {
	public String name;
	public String type;
	public int level;
	public Calendar time;//may be null
	public int dtime;
	public ArrayList<SystemFeature> features = new ArrayList<SystemFeature>();
	public GridData value;
	public GridData ids;

	public WeatherSystems(String name, int level, Calendar time, int dtime) {
		this.name = name;
		this.type = name;
		this.level = level;
		this.time = time;
		this.dtime = dtime;
	}

	// one feature per line, "w" lines are warm
	public void setAxes(ArrayList<Line> lines) {
		// Any existing features are replaced, not appended to.
		features = new ArrayList<SystemFeature>();
		for (Line line : lines) {
			SystemFeature feature = new SystemFeature(line);
			if ("w".equals(line.line_type)) {
				feature.type = "warm";
			}
			features.add(feature);
		}
	}

	public void setValue(GridData value) {
		this.value = value;
	}

	public void setIds(GridData ids) {
		this.ids = ids;
	}

	// region id at the cell nearest to p, 0 outside the grid
	private int idAt(float[] p) {
		GridInfo g = ids.gridInfo;
		// Rounding picks the nearest cell: lon 110.3 with startlon 100 and dlon 0.5 gives i =
		// round(20.6) = 21.
		int i = Math.round((p[0] - g.startlon) / g.dlon);
		int j = Math.round((p[1] - g.startlat) / g.dlat);
		if (i < 0 || j < 0 || i >= g.nlon || j >= g.nlat) return 0;
		return Math.round(ids.dat[i][j]);
	}

	// max, min of value and area over the regions each axis passes through
	public void reset() {
		if (ids == null) return;
		GridInfo g = ids.gridInfo;
		for (SystemFeature feature : features) {
			Set<Integer> regions = new HashSet<Integer>();
			for (float[] p : feature.axes.point) {
				int id = idAt(p);
				if (id > 0) regions.add(id);
			}
			// A feature whose axis touches no region gets no max, min or area.
			if (regions.isEmpty()) continue;
			for (int j = 0; j < g.nlat; j++) {
				// abs keeps the area positive when dlat is negative, that is, when latitude runs
				// downward.
				float area = (float) Math.abs(g.dlon * g.dlat * Math.cos(Math.toRadians(g.startlat + j * g.dlat)));
				for (int i = 0; i < g.nlon; i++) {
					if (!regions.contains(Math.round(ids.dat[i][j]))) continue;
					if (value != null) {
						feature.setMax(value.dat[i][j]);
						feature.setMin(value.dat[i][j]);
					}
					feature.addValueForFeature("area", area);
				}
			}
		}
	}

	// centre features of the regions, each with the axis lying mostly in its region
	public void reset1() {
		// value and ids must both be set, since the centre search reads both grids.
		Map<Integer, SystemFeature> centres = SystemIdentification.getCentreAreaStrenght(value, ids);
		ArrayList<SystemFeature> list = new ArrayList<SystemFeature>();
		for (Map.Entry<Integer, SystemFeature> entry : centres.entrySet()) {
			SystemFeature centre = entry.getValue();
			int best = 0;
			for (SystemFeature feature : features) {
				int n = 0;
				for (float[] p : feature.axes.point) {
					if (idAt(p) == entry.getKey()) n++;
				}
				// A feature's axis is taken only if more than half its points lie in the region (6
				// of 10 gives 12 > 10). The feature with the most such points wins, and features
				// matched to no centre are dropped when the list is replaced.
				if (2 * n > feature.axes.point.size() && n > best) {
					best = n;
					centre.axes = feature.axes;
				}
			}
			list.add(centre);
		}
		features = list;
	}

	public String to_json() {
		// true keeps insertion order, and WriteMapNullValue keeps a null time in the output.
		JSONObject json = new JSONObject(true);
		json.put("name", name);
		json.put("type", type);
		json.put("level", level);
		json.put("time", time == null ? null : MyMath.getFileNameFromCalendar(time));
		json.put("dtime", dtime);
		JSONArray array = new JSONArray();
		for (SystemFeature feature : features) {
			JSONObject f = new JSONObject(true);
			f.put("type", feature.type);
			f.put("center", new float[] { feature.center.lon, feature.center.lat });
			f.put("axes", feature.axes.point);
			f.put("region", feature.region);
			array.add(f);
		}
		json.put("features", array);
		return JSON.toJSONString(json, SerializerFeature.WriteMapNullValue);
	}

	public void writeFeatures_to_json(String path) {
		try {
			mkParent(path);
			// Any failure is printed with the path and message instead of being thrown.
			Files.write(new File(path).toPath(), to_json().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.out.println(path + " 写入失败 " + e.getMessage());
		}
	}

	// MICAPS 14: axes as lines, centres (features with a strength) as symbols
	public void writeFeatures(String path) {
		Graphy graphy = new Graphy();
		graphy.name = name;
		for (SystemFeature feature : features) {
			if (feature.axes.point.size() >= 2) {
				graphy.line.add(feature.axes);
			}
			if (feature.region.containsKey("strenght")) {
				Symbol symbol = new Symbol();
				// A symbol is drawn only for features that have a strength. Code 61 is used for
				// low features or for every vortex system, and 60 for the rest.
				symbol.type = "low".equals(feature.type) || "vortex".equals(name) ? 61 : 60;//61 L, 60 H
				symbol.lon = feature.center.lon;
				symbol.lat = feature.center.lat;
				symbol.var = feature.getFeature("strenght");
				symbol.table = feature.type;
				graphy.symbol.add(symbol);
			}
		}
		try {
			mkParent(path);
			Micaps14Data m14;
			if (time == null) {
				m14 = new Micaps14Data(graphy);
			} else {
				m14 = new Micaps14Data(graphy, time, dtime);
				m14.y = time.get(Calendar.YEAR);
				// Calendar months count from 0, hence the + 1.
				m14.m = time.get(Calendar.MONTH) + 1;
				m14.d = time.get(Calendar.DAY_OF_MONTH);
				m14.h = time.get(Calendar.HOUR_OF_DAY);
			}
			m14.writeToFile(path);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void writeIds(String path) {
		writeGrid(ids, path);
	}

	public void writeValues(String path) {
		writeGrid(value, path);
	}

	private void writeGrid(GridData grid, String path) {
		// A missing grid is reported and skipped, so the method does not throw on null.
		if (grid == null) {
			System.out.println(path + " 无数据, 未写入");
			return;
		}
		grid.writeToFile(path, time == null ? null : MyMath.getFileNameFromCalendar(time));
	}

	private static void mkParent(String path) {
		File parent = new File(path).getParentFile();
		// getParentFile returns null for a bare file name, and then no directory is made.
		if (parent != null) parent.mkdirs();
	}
}
