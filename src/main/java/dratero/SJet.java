/*
 * Finds jet axes in a wind field and packages them as a "jet" WeatherSystems feature. The
 * constructor fixes the resolution, smoothing, level, minimum line length and speed threshold that
 * identify uses. identify copies and smooths the wind, masks the speed against the threshold, and
 * traces ridge lines of that speed along the wind rotated by 90 degrees. It then cuts those lines
 * to the mask and keeps the long ones. The other public methods run variants of this, some based
 * on shear vorticity, and write features to files instead of returning them; each fills its
 * WeatherSystems with setAxes, setValue and setIds before calling reset.
 */
package dratero;

import basic.GridData;
import basic.GridInfo;
import basic.Line;
import basic.LineDealing;
import basic.Micaps14Data;
import basic.MyMath;
import basic.VectorData;
import basic.VectorMathod;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import setting.DebugDir;

public class SJet {
	public int wind_smooth_times = 1;
	/**
	 * Used as an index into smtimes in identify and our_mathod, so only 0 and 1 are valid; the
	 * constructor sets exactly one of these.
	 */
	public int rtype = 0; // 0: high resolution; 1: low resolution
	public int level = 850;
	/**
	 * Minimum line length passed to SystemIdentification.getLongLine; the constructor fills it
	 * from min_size.
	 */
	public float scale = 3;
	/**
	 * Subtracted from the speed before the sign mask is taken, so it sets where the mask changes.
	 */
	public float jet_min_speed = 0f;
	/**
	 * When true, identify also multiplies the mask by the sign mask of the v component.
	 */
	public boolean only_south_jet = true;

	public SJet(String resolution, int smooth_times,int level,float min_size,float jet_min_speed,boolean only_south_jet) {
		// "high" in any letter case selects 0, and any other string, "low" included, selects 1; a
		// null resolution throws NullPointerException.
		if (resolution.toLowerCase().equals("high")) {
			rtype = 0;
		} else {
			rtype = 1;
		}
		this.wind_smooth_times = smooth_times;
		this.level =level;
		this.scale = min_size;
		this.jet_min_speed = jet_min_speed;
		this.only_south_jet = only_south_jet;
	}

	public WeatherSystems identify(VectorData wind0, Calendar time, int dtime) {
		// preset wind
		VectorData wind = wind0.copy();
		if (rtype == 0) {
			wind.reSetResolution(0.1f);
		} else {
			wind.reSetResolution(0.5f);
		}
		wind.smooth(wind_smooth_times);

		// get speed
		GridData speed = VectorMathod.getMod(wind);
		// Keeps the speed before the threshold, masking and smoothing steps, because those
		// reassign speed; this copy becomes the feature value.
		GridData speed0 = speed.copy();
		if(DebugDir.debuging) {
			speed.writeToFile(DebugDir.dir_debug+"/speed.txt");
		}

		// select area
		speed = speed.add(-this.jet_min_speed);
		// Example: with a threshold of 12, a speed of 15 gives 3 and a speed of 10 gives -2, so
		// the two points fall on opposite sides of sign01.
		GridData marker = speed.sign01();
		if(this.only_south_jet) {
			GridData v = wind.v.copy();
			// Multiplying the two masks point by point combines the speed test and the v test.
			marker = marker.mutiply(v.sign01());
		}

		
		if(DebugDir.debuging) {
			marker.writeToFile(DebugDir.dir_debug+"/marker.txt");
		}
		// Speed outside the mask is zeroed before smoothing, so smoothing spreads only values from
		// the masked area.
		speed = speed.mutiply(marker);
		// Example: rtype 0 gives smtimes[0] = 20 passes, and rtype 1 gives smtimes[1] = 3.
		int[] smtimes = { 20, 3 };
		speed.smooth(smtimes[rtype]);
		// The new marker comes from the smoothed speed minus 0.5, so points where smoothing left
		// 0.5 or less land on the other side of the sign test.
		speed = speed.add(-0.5f);
		marker = speed.sign01();

		// get velocity ridge
		VectorData rw = VectorMathod.rotate(wind, 90);
		ArrayList<Line> jetLine = SystemIdentification.HighValueAreaRidge(rw, speed, level);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\line.txt", jetLine);
		}
		// Lines are cut to the marker before the length filter, so length is measured on the cut
		// pieces; smoothing comes last.
		jetLine = LineDealing.cutLines(jetLine, marker);
		jetLine = SystemIdentification.getLongLine(scale, jetLine);
		LineDealing.smoothLines(jetLine, 10);

		// creat feature
		if(DebugDir.debuging) {
			speed.writeToFile(DebugDir.dir_debug+"\\speed.txt");
		}
		// Regions come from the processed speed, while setValue receives the unprocessed speed0.
		GridData ids = SystemIdentification.getCuttedRegion(speed, 1);
		WeatherSystems jet = new WeatherSystems("jet", level, time, dtime);
		jet.setAxes(jetLine);
		jet.setValue(speed0);
		jet.setIds(ids);
		// reset is called only after all three setters, as in every builder in this class.
		jet.reset();

		return jet;
	}

	public void subject_to_json(float scale, Calendar time) {
		String filename = MyMath.getFileNameFromCalendar(time);
		// Characters 4 through 9 of the calendar-derived name form both the input and output file
		// names.
		String path = "E:\\systemidentify\\grapes_wind\\forecaster1\\850\\" + filename.substring(4, 10) + ".txt";
		File file = new File(path);
		Micaps14Data m14;
		try {
			m14 = new Micaps14Data(file);
			WeatherSystems jet = new WeatherSystems("jet", level, time, 0);
			// The read lines are only filtered by length; they are not cut or smoothed.
			ArrayList<Line> jet_line = SystemIdentification.getLongLine(scale, m14.graphy.jet);
			jet.setAxes(jet_line);
			jet.setValue(null);
			jet.setIds(null);
			jet.reset();
			jet.writeFeatures_to_json("E:\\systemidentify\\grapes_wind\\forecaster1_json\\850\\"
					+ filename.substring(4, 10) + ".000");
		} catch (Exception e) {
			// On any exception only the message is printed and nothing is written.
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Writes a reference analysis read from file plus this class's ridge method, without
	 * resolution reset, wind smoothing or the v mask. The scale parameter shadows the field.
	 */
	public void our_mathod(VectorData wind0, float scale, Calendar time, int dtime) {

		// load subjective analysis result
		WeatherSystems jet = new WeatherSystems("jet", level, time, dtime);
		File file = new File("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\subjective_ana.000");
		Micaps14Data m14;
		// A failed read is swallowed and the computation below still runs.
		try {
			m14 = new Micaps14Data(file);
			jet = new WeatherSystems("jet", level, time, dtime);
			jet.setAxes(m14.graphy.jet);
			jet.setValue(null);
			jet.setIds(null);
			jet.reset();
			jet.writeFeatures_to_json("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\subjective_ana.json");
		} catch (Exception e) {
			
		}
		VectorData wind = wind0.copy();
		
		
		if(DebugDir.debuging) {
			wind.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\wind_0.000",
					"2020062812");
		}

		// get speed
		GridData speed = VectorMathod.getMod(wind);
		if(DebugDir.debuging) {
			speed.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\speed_0.000");
		}

		// get wind and velocity
		VectorData wind90 = VectorMathod.rotate(wind, 90);
		// The rotated wind is converted with getDirection and then scaled by 4 before it serves as
		// the direction field for the ridge search.
		wind90 = VectorMathod.getDirection(wind90);
		wind90.u = wind90.u.mutiply(4);
		wind90.v = wind90.v.mutiply(4);
		if(DebugDir.debuging) {
			wind90.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\tran.000",
					"2020062812");
		}

		speed = speed.add(-this.jet_min_speed);
		GridData marker = speed.sign01();
		speed = speed.mutiply(marker);
		int[] smtimes = { 20, 3 };
		speed.smooth(smtimes[rtype]);
		speed = speed.add(-0.5f);
		marker = speed.sign01();
		
		if(DebugDir.debuging) {
			speed.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\speed_s20.000");
		}

		// use adv to get axis
		GridData adve = VectorMathod.getAdvection(wind90, speed);
		if(DebugDir.debuging) {
			adve.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\adav_s20.000");
		}

		// our method
		ArrayList<Line> jetLine = SystemIdentification.HighValueAreaRidge(wind90, speed, level);
		jetLine = LineDealing.cutLines(jetLine, marker);
		jet.setAxes(jetLine);
		jet.setValue(null);
		jet.setIds(null);
		jet.reset();
		jet.writeFeatures_to_json("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\our_method_s20_short.json");
		jetLine = SystemIdentification.getLongLine(scale, jetLine);
		LineDealing.smoothLines(jetLine, 10);
		// A fresh WeatherSystems keeps the second output free of the first one's axes.
		jet = new WeatherSystems("jet", level, time, dtime);
		jet.setAxes(jetLine);
		jet.setValue(null);
		jet.setIds(null);
		jet.reset();
		jet.writeFeatures("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\our_method_s20.000");
		jet.writeFeatures_to_json("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\our_method_s20.json");

	}
	


	/**
	 * Traces axes on the zero contour of the cross-flow speed gradient after 20 wind smoothing
	 * passes, then cuts them with a sign mask.
	 */
	public void other_mathod(VectorData wind0, float scale, Calendar time, int dtime) {
		WeatherSystems jet = new WeatherSystems("jet", level, time, dtime);

		// read wind
		VectorData wind = wind0.copy();

		String filename = MyMath.getFileNameFromCalendar(time);
		wind.smooth(20);
		if(DebugDir.debuging) {
			wind.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\wind_sw15.000",
					"2020062812");
		}

		// speed
		GridData speed = VectorMathod.getMod(wind);
		if(DebugDir.debuging) {
			speed.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\speed_sw15.000");
		}
		GridInfo gf = wind.gridInfo;

		// shear vorticity
		GridData shearvor = new GridData(gf);
		GridData vor = VectorMathod.getVor(wind);
		GridData curvor = VectorMathod.getCurvatureVor(wind);
		// dat is indexed [longitude][latitude], matching nlon and nlat.
		for (int i = 0; i < gf.nlon; i++) {
			for (int j = 0; j < gf.nlat; j++) {
				shearvor.dat[i][j] = vor.dat[i][j] - curvor.dat[i][j];
			}
		}
		shearvor.smooth(0);
		if(DebugDir.debuging) {
			shearvor.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\shear_vor_sw15.000");
		}
		shearvor = shearvor.mutiply(-1);
		speed = speed.add(-this.jet_min_speed);
		// The speed gradient dotted with the unit direction of the wind rotated by -90 degrees
		// measures how speed changes across the flow; its zero contour marks a cross-flow extreme.
		VectorData speed_grads = VectorMathod.getGrads(speed);
		VectorData wind90 = VectorMathod.rotate(wind, -90);
		VectorData wind90_dir = VectorMathod.getDirection(wind90);
		GridData shearvor1 = VectorMathod.dot(speed_grads, wind90_dir);
		
		if(DebugDir.debuging) {
			shearvor1.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\shear_vor_sw15_new.000");
		}

		// get velocity movement
		VectorData gsv = VectorMathod.getGrads(shearvor1);
		GridData markb1 = VectorMathod.dot(gsv, wind90);
		// The marker multiplies the speed sign mask by the change of shearvor1 along the rotated
		// wind, and the final multiplication by -1 flips its sign.
		GridData marker = speed.sign01().mutiply(markb1).mutiply(-1);

		// cut line with speed and velocity
		ArrayList<Line> line0 = LineDealing.creatLine(0, shearvor1);
		ArrayList<Line> jetLine = LineDealing.cutLines(line0, marker);
		jetLine = SystemIdentification.getLongLine(scale, jetLine);
		LineDealing.smoothLines(jetLine, 10);

		// creat feature
		jet = new WeatherSystems("jet", level, time, dtime);
		jet.setAxes(jetLine);
		jet.setValue(null);
		jet.setIds(null);
		jet.reset();
		// The calendar-derived file name names both outputs.
		jet.writeFeatures("E:\\systemidentify\\output\\jet\\200\\other_method\\" + filename + ".000");
		jet.writeFeatures_to_json("E:\\systemidentify\\output\\jet\\200\\other_method_json\\" + filename + ".000");
	}

	/**
	 * Runs two passes: shear vorticity on the raw wind, then the cross-flow speed gradient method
	 * of other_mathod on the wind after 20 smoothing passes.
	 */
	public void other_mathod_p2(VectorData wind0, float scale, Calendar time, int dtime) {
		WeatherSystems jet = new WeatherSystems("jet", level, time, dtime);
		// load subjective analysis result
		File file = new File("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\subjective_ana.000");
		Micaps14Data m14;
		try {
			m14 = new Micaps14Data(file);
			jet = new WeatherSystems("jet", level, time, dtime);
			jet.setAxes(m14.graphy.jet);
			jet.setValue(null);
			jet.setIds(null);
			jet.reset();
			jet.writeFeatures_to_json("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\subjective_ana.json");
		} catch (Exception e) {
			
		}
		VectorData wind = wind0.copy();
		
		if(DebugDir.debuging) {
			wind.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\wind_0.000",
					"2020062812");
		}

		// speed
		GridData speed = VectorMathod.getMod(wind);
		if(DebugDir.debuging) {
			speed.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\speed_0.000");
		}
		GridInfo gf = wind.gridInfo;

		// get shear vorticity
		GridData vor = VectorMathod.getVor(wind);
		GridData curvor = VectorMathod.getCurvatureVor(wind);
		GridData shearvor = new GridData(gf);
		for (int i = 0; i < gf.nlon; i++) {
			for (int j = 0; j < gf.nlat; j++) {
				shearvor.dat[i][j] = vor.dat[i][j] - curvor.dat[i][j];
			}
		}
		shearvor.smooth(0);
		if(DebugDir.debuging) {
			shearvor.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\shear_vor_0.000");
		}
		shearvor = shearvor.mutiply(-1);

		// cut line with speed and velocity
		ArrayList<Line> line0 = LineDealing.creatLine(0, shearvor);
		speed = speed.add(-this.jet_min_speed);

		// get velocity movement
		VectorData wind90 = VectorMathod.rotate(wind, -90);
		VectorData gsv = VectorMathod.getGrads(shearvor);
		GridData markb1 = VectorMathod.dot(gsv, wind90);
		// Unlike the second pass, this marker is not multiplied by -1.
		GridData marker = speed.sign01().mutiply(markb1);

		// cut line
		ArrayList<Line> jetLine = LineDealing.cutLines(line0, marker);

		// creat feature
		jet.setAxes(jetLine);
		jet.setValue(null);
		jet.setIds(null);
		jet.reset();
		// Unfiltered cut lines are written first; the length-filtered, smoothed lines follow.
		jet.writeFeatures_to_json("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p1\\BERRY_method_0_short.json");
		jetLine = SystemIdentification.getLongLine(scale, jetLine);
		LineDealing.smoothLines(jetLine, 10);
		jet = new WeatherSystems("jet", level, time, dtime);
		jet.setAxes(jetLine);
		jet.setValue(null);
		jet.setIds(null);
		jet.reset();
		jet.writeFeatures("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\BERRY_method_0.000");
		jet.writeFeatures_to_json("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\BERRY_method_0.json");

		// same method on the smoothed wind
		wind.smooth(20);
		if(DebugDir.debuging) {
			wind.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\wind_sw15.000",
					"2020062812");
		}

		speed = VectorMathod.getMod(wind);
		if(DebugDir.debuging) {
			speed.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\speed_sw15.000");
		}
		vor = VectorMathod.getVor(wind);
		curvor = VectorMathod.getCurvatureVor(wind);
		// Refills the existing shearvor cells with the vorticity of the smoothed wind.
		for (int i = 0; i < gf.nlon; i++) {
			for (int j = 0; j < gf.nlat; j++) {
				shearvor.dat[i][j] = vor.dat[i][j] - curvor.dat[i][j];
			}
		}
		
		if(DebugDir.debuging) {
			shearvor.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\shear_vor_sw15_old.000");
		}
		speed = speed.add(-this.jet_min_speed);
		VectorData speed_grads = VectorMathod.getGrads(speed);
		wind90 = VectorMathod.rotate(wind, -90);
		VectorData wind90_dir = VectorMathod.getDirection(wind90);
		GridData shearvor1 = VectorMathod.dot(speed_grads, wind90_dir);
		if(DebugDir.debuging) {
			shearvor1.writeToFile("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\shear_vor_sw15.000");
		}

		line0 = LineDealing.creatLine(0, shearvor1);
		gsv = VectorMathod.getGrads(shearvor1);
		markb1 = VectorMathod.dot(gsv, wind90);
		// As in other_mathod, this marker is multiplied by -1.
		marker = speed.sign01().mutiply(markb1).mutiply(-1);
		jetLine = LineDealing.cutLines(line0, marker);
		jetLine = SystemIdentification.getLongLine(scale, jetLine);
		LineDealing.smoothLines(jetLine, 10);
		jet = new WeatherSystems("jet", level, time, dtime);
		jet.setAxes(jetLine);
		jet.setValue(null);
		jet.setIds(null);
		jet.reset();
		jet.writeFeatures("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\BERRY_method_sw15.000");
		jet.writeFeatures_to_json("H:\\task\\paper\\word\\w16-一种急流轴识别方法和应用\\pictures\\p2\\BERRY_method_sw15.json");
	}

	/**
	 * Lengthens each line at both ends by stepping along the wind until the speed drops, the wind
	 * turns against a reference segment, or the domain edge is reached.
	 */
	private void extend_lines(ArrayList<Line> jetLine, VectorData wind, float jetSpeed) {
		// extend lines
		int nline = jetLine.size();
		float[] ps = new float[2];
		for (int i = 0; i < nline; i++) {

			Line line1 = jetLine.get(i);
			int npoint = line1.point.size();
			// Drops both end points only when there are more than 4; for example, 5 points become
			// 3, and 4 stay 4.
			if (npoint > 4) {
				line1.point.remove(npoint - 1);
				line1.point.remove(0);
			}
			npoint = line1.point.size();

			// front
			ps = line1.point.get(0);
			// Reads two points, so every line needs at least 2 points.
			float dx0 = line1.point.get(npoint - 1)[0] - line1.point.get(npoint - 2)[0];
			float dy0 = line1.point.get(npoint - 1)[1] - line1.point.get(npoint - 2)[1];

			// Caps the prepended points at 10000 for each line.
			for (int j = 0; j < 10000; j++) {
				float u = VectorMathod.getValue(wind.u, ps);
				float v = VectorMathod.getValue(wind.v, ps);
				// Compares squared values to avoid a square root; for example, jetSpeed 10 with
				// u=6 and v=7 gives 85 < 100 and stops.
				if (u * u + v * v < jetSpeed * jetSpeed) {
					break;
				}

				// Stops once the wind has a negative dot product with the reference segment.
				float dot = u * dx0 + v * dy0;
				if (dot < 0) {
					break;
				}

				float[] p1 = new float[2];
				// Steps against the wind by 0.05 of its components; u=20 and v=10 move the point
				// by (-1.0, -0.5).
				p1[0] = ps[0] - u * 0.05f;
				p1[1] = ps[1] - v * 0.05f;

				// Stops before any point comes within 1 of the domain bounds.
				if (p1[0] <= wind.gridInfo.startlon + 1 || p1[0] >= wind.gridInfo.endlon - 1) {
					break;
				}
				if (p1[1] <= wind.gridInfo.startlat + 1 || p1[1] >= wind.gridInfo.endlat - 1) {
					break;
				}

				line1.point.add(0, p1);
				ps = p1;
			}

			// after
			dx0 = line1.point.get(1)[0] - line1.point.get(0)[0];
			dy0 = line1.point.get(1)[1] - line1.point.get(0)[1];
			npoint = line1.point.size();
			float[] pe = line1.point.get(npoint - 1);

			for (int j = 0; j < 10000; j++) {
				float u = VectorMathod.getValue(wind.u, pe);
				float v = VectorMathod.getValue(wind.v, pe);
				if (u * u + v * v < jetSpeed * jetSpeed) {
					break;
				}

				float dot = u * dx0 + v * dy0;
				if (dot < 0) {
					break;
				}

				float[] p1 = new float[2];
				// The tail extends along the wind, the opposite direction to the front loop.
				p1[0] = pe[0] + u * 0.05f;
				p1[1] = pe[1] + v * 0.05f;

				if (p1[0] <= wind.gridInfo.startlon + 1 || p1[0] >= wind.gridInfo.endlon - 1) {
					break;
				}
				if (p1[1] <= wind.gridInfo.startlat + 1 || p1[1] >= wind.gridInfo.endlat - 1) {
					break;
				}

				line1.point.add(p1);
				pe = p1;
			}
		}
	}
}
