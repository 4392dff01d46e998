/*
 * Finds trough axes and trough regions in a height field. After copying, resampling and smoothing,
 * the curvature of the height contours is computed and smoothed, and ridge lines of it are traced
 * along the geostrophic wind. The lines are cut three times by a marker that narrows each time:
 * curvature above 0.1 or 0.2, wind speed above 0, and curvature of the curvature advection below
 * 0.3. Short lines are then dropped, and regions are cut from the curvature and kept where it
 * exceeds 0.05.
 */
package dratero;

import basic.GridData;
import basic.Line;
import basic.LineDealing;
import basic.VectorData;
import basic.VectorMathod;

import java.util.ArrayList;
import java.util.Calendar;

public class STrough {
	public int smooth_times=1;
	public int rtype=0;//0 high resolution,1 low resolution
	public int level=500;
	public float scale=3;//minsize of the axes line

	public STrough(String resolution,int smooth_times,int level,float min_size){
		if(resolution.toLowerCase().equals("high")){
			this.rtype=0;
		}
		else {
			this.rtype=1;
		}
		this.smooth_times=smooth_times;
		this.level=level;
		this.scale=min_size;
	}

	public WeatherSystems identify(GridData height0, Calendar time, int dtime){
		GridData height = height0.copy();
		if(rtype==0) {
			height.reSetResolution(0.1f);
		}
		else {
			height.reSetResolution(0.5f);
		}
		height.smooth(this.smooth_times);
		GridData curVor=VectorMathod.getCurvature(height);
		int[] curVor_st = {5,5};
		// Both resolutions use five passes.
		curVor.smooth(curVor_st[this.rtype]);
		VectorData wind=VectorMathod.getGeostrophicWind(height);
		ArrayList<Line> trough=SystemIdentification.HighValueAreaRidge(wind, curVor, this.level);

		float[] min_curVor={-0.1f,-0.2f};
		// 1 where the curvature exceeds 0.1 at high resolution or 0.2 at low.
		GridData marker=curVor.add(min_curVor[rtype]).sign01();
		trough=LineDealing.cutLines(trough, marker);

		GridData windSpeed = VectorMathod.getMod(wind);
		float min_windspeed = 0.0f;
		// The product is positive only where the marker was 1 and the speed is above 0; marker now
		// holds speeds, but cutLines tests only > 0.
		marker=marker.mutiply(windSpeed.add(min_windspeed));
		trough=LineDealing.cutLines(trough, marker);

		GridData adve = VectorMathod.getAdvection(wind, curVor);
		GridData curOfAdve = VectorMathod.getCurvature(adve);
		float[] min_curOfAdve={-0.3f,-0.3f};
		// Keeps points where curOfAdve is below 0.3: a value of 0.2 gives (0.2 - 0.3) * -1 = 0.1 >
		// 0, while 0.5 gives -0.2 and is dropped.
		marker=marker.mutiply(curOfAdve.add(min_curOfAdve[rtype]).mutiply(-1).sign01());
		trough=LineDealing.cutLines(trough, marker);
		trough = SystemIdentification.getLongLine(this.scale, trough);

		GridData ids = SystemIdentification.getCuttedRegion(curVor, 0);
		marker = curVor.add(-0.05f).sign01();
		// Region ids become 0 wherever the curvature is not above 0.05.
		ids = ids.mutiply(marker);
		WeatherSystems troughS = new WeatherSystems("trough",this.level,time,dtime);
		troughS.setAxes(trough);
		// The stored values are the curvature, masked the same way.
		troughS.setValue(curVor.mutiply(marker));
		troughS.setIds(ids);
		troughS.reset();
		return troughS;
	}
}
