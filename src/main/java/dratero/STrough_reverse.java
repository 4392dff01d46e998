/*
 * Detects trough lines from a height field. Both methods smooth a curvature field, derive a
 * geostrophic wind and trace curvature ridge lines along that wind. They cut those lines with
 * masks built from curvature, wind speed and the curvature of curvature advection, and keep only
 * long lines. identify resamples a copy and keeps lines that head north from a start between
 * longitudes 100 and 130. The static getTrough works on the passed grid and keeps lines with no
 * point south of their start. Both label curvature regions and return a WeatherSystems.
 */
package dratero;

import basic.GridData;
import basic.Line;
import basic.LineDealing;
import basic.MyMath;
import basic.VectorData;
import basic.VectorMathod;

import java.util.ArrayList;
import java.util.Calendar;

import setting.DebugDir;

public class STrough_reverse {
	public int smooth_times=1;
	public int rtype=0;//0 high resolution,1 low resolution
	public int level=850;
	public float scale=3;//minsize of the axes line
	public float[] adveR={0.2F,1.0F};

	/**
	 * Any resolution other than "high", ignoring case, selects the 0.5-degree grid; level keeps
	 * its default of 850.
	 */
	public STrough_reverse(String resolution,int smooth_times, float min_size){
		if(resolution.toLowerCase().equals("high")){
			this.rtype=0;
		}
		else {
			this.rtype=1;
		}
		
		this.smooth_times=smooth_times;
		this.level=this.level;
		this.scale=min_size;
	}

	public WeatherSystems identify(GridData pressure, Calendar time, int dtime){
		GridData height = pressure.copy();
		if(rtype==0) {
			height.reSetResolution(0.1f);
		}
		else {
			height.reSetResolution(0.5f);
		}
		height.smooth(this.smooth_times);
		if(DebugDir.debuging) {
			height.writeToFile(DebugDir.dir_debug+"\\pressure.txt");
		}
		// A lead time of 6 gives "006", appended to the time-based name of the debug file.
		String strdtime=String.format("%03d", dtime);	
		String strtime = MyMath.getFileNameFromCalendar(time)+"."+strdtime;
		if(DebugDir.debuging) {
			height.writeToFile(DebugDir.dir_debug+"\\smpressure\\"+strtime);
		}
		GridData curVor=VectorMathod.getCurvature(height);
		// Smoothing passes indexed by rtype; both resolutions use 5.
		int[] curVor_st = {5,5};
		curVor.smooth(curVor_st[this.rtype]);
		if(DebugDir.debuging) {
			curVor.writeToFile(DebugDir.dir_debug+"\\curvor.txt","2018010108");
		}
		VectorData wind=VectorMathod.getGeostrophicWind(height);
		if(DebugDir.debuging) {
			wind.writeToFile(DebugDir.dir_debug+"\\wind.txt","2018010108");
		}
		ArrayList<Line> trough=SystemIdentification.HighValueAreaRidge(wind, curVor, this.level);
		
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine0.txt", trough);
		}
		float[] min_curVor;
		if(level==1000) {
			min_curVor=new float[]{-0.1f,-0.2f};
		}
		else {
			min_curVor=new float[]{-0.1f,-0.2f};
		}
		
		// The mask tests curvature against 0.1 at high resolution and 0.2 at low resolution.
		GridData marker=curVor.add(min_curVor[rtype]).sign01();
		trough=LineDealing.cutLines(trough, marker);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine1.txt",trough);
		}
		GridData windSpeed = VectorMathod.getMod(wind);
		float min_windspeed = 0.0f;
		if(DebugDir.debuging) {
			windSpeed.writeToFile(DebugDir.dir_debug+"\\speed.txt");
		}
		// Masks combine by multiplication, so the product is zero wherever any factor is zero;
		// with min_windspeed 0 this factor is the raw wind speed.
		marker=marker.mutiply(windSpeed.add(min_windspeed));	
		trough=LineDealing.cutLines(trough, marker);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine2.txt",trough);
		}
		
		GridData adve = VectorMathod.getAdvection(wind, curVor);
		
		GridData curOfAdve = VectorMathod.getCurvature(adve);
		float[] min_curOfAdve={-0.3f,-0.3f};
		// Adding -0.3 and then negating gives sign01(0.3 - curOfAdve), which turns the test around
		// to curvature of advection below 0.3.
		marker=marker.mutiply(curOfAdve.add(min_curOfAdve[rtype]).mutiply(-1).sign01());
		if(DebugDir.debuging) {
			curOfAdve.writeToFile(DebugDir.dir_debug+"\\curOfAdve.txt");
		}
		trough=LineDealing.cutLines(trough, marker);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine3.txt", trough);
		}
		
		trough = SystemIdentification.getLongLine(this.scale, trough);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine3.5.txt", trough);
		}

		//limit the trend of trough
		ArrayList<Line> trough1 = new ArrayList<Line>();
		for(int i=0;i<trough.size();i++) {
			Line line=trough.get(i);
			int np = line.point.size();
			// Points are [lon, lat], and each line needs at least one point. The start must lie
			// south of the end and of latitude 50, the end north of 20, and the start between
			// longitudes 100 and 130. The eastward shift must exceed 0.3 times start-minus-end
			// latitude, which is negative once the first test holds: a start at (110, 25) and an
			// end at (108, 35) give -2 > -3, so that line is kept.
			if(line.point.get(0)[1]<line.point.get(np-1)[1]&&line.point.get(0)[1]<50&&
					(line.point.get(np-1)[0]-line.point.get(0)[0])>0.3*(line.point.get(0)[1]-line.point.get(np-1)[1])&&
					line.point.get(np-1)[1]>20&&line.point.get(0)[0]>100&&line.point.get(0)[0]<130) {				
				trough1.add(line);
			}
			
		}
		trough =  trough1;
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine4.txt", trough);
		}
		GridData ids = SystemIdentification.getCuttedRegion(curVor, 0);
		if(DebugDir.debuging) {
			ids.writeToFile(DebugDir.dir_debug+"\\id0.txt");
		}
		// Labels from getCuttedRegion are zeroed where sign01(curVor - 0.05) is zero; the same
		// mask also scales the values stored below.
		marker = curVor.add(-0.05f).sign01();
		ids = ids.mutiply(marker);
		if(DebugDir.debuging) {
			ids.writeToFile(DebugDir.dir_debug+"/ids.txt");
		}
		WeatherSystems troughS = new WeatherSystems("trough",this.level,time,dtime);
		troughS.setAxes(trough1);
		troughS.setValue(curVor.mutiply(marker));
		troughS.setIds(ids);
		troughS.reset();
		return troughS;
		
	}
	
	/**
	 * Unlike identify, this smooths and reads the passed grid itself without resampling, uses
	 * fixed smoothing and thresholds, and returns a system with a null time and lead time 0.
	 */
	public static WeatherSystems getTrough(GridData height,int level,float scale) {
		height.smooth(1);
		if(DebugDir.debuging) {
			height.writeToFile(DebugDir.dir_debug+"h1000.txt");
		}
		GridData curVor=VectorMathod.getCurvature(height);
		curVor.smooth(10);
		if(DebugDir.debuging) {
			curVor.writeToFile(DebugDir.dir_debug+"\\curvor.txt");
		}
		VectorData wind=VectorMathod.getGeostrophicWind(height);
		if(DebugDir.debuging) {
			wind.writeToFile(DebugDir.dir_debug+"\\wind.txt","2018010108");
		}
		ArrayList<Line> trough=SystemIdentification.HighValueAreaRidge(wind, curVor, level);
		
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine0.txt", trough);
		}
		GridData marker=curVor.add(-0.2f).sign01();
		trough=LineDealing.cutLines(trough, marker);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine1.txt",trough);
		}
		GridData windSpeed = VectorMathod.getMod(wind);
		if(DebugDir.debuging) {
			windSpeed.writeToFile(DebugDir.dir_debug+"\\windspeed.txt");
		}
		// Here the wind-speed factor is speed minus 0.1 rather than raw speed.
		marker=marker.mutiply(windSpeed.add(-0.1f));	
		trough=LineDealing.cutLines(trough, marker);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine2.txt",trough);
		}
		
		GridData adve = VectorMathod.getAdvection(wind, curVor);
		
		GridData curOfAdve = VectorMathod.getCurvature(adve);
		float min_curOfAdve = 0;
		// At level 1000 the factor becomes sign01(0.1 - curOfAdve); other levels use 0.4.
		if(level==1000) {
			min_curOfAdve = -0.1f;
		}
		else {
			min_curOfAdve = -0.4f;
		}
		marker=marker.mutiply(curOfAdve.add(min_curOfAdve).mutiply(-1).sign01());
		if(DebugDir.debuging) {
			curOfAdve.writeToFile(DebugDir.dir_debug+"\\curvorAdve.txt");
		}
		trough=LineDealing.cutLines(trough, marker);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"\\markLine3.txt", trough);
		}
		trough = SystemIdentification.getLongLine(scale, trough);
		
		// keep lines whose latitude never drops below the start point and which start east of 100
		ArrayList<Line> trough_reverse = new ArrayList<Line>();
		// Each later latitude is compared only with the first, so latitudes 25, 27, 26 pass but
		// 25, 27, 24 fail; a start west of 100 also fails.
		for (Line line : trough) {
			int npoint = line.point.size();
			float y0 = line.point.get(0)[1];
			boolean reverse = true;
			for(int i=1;i<npoint;i++) {
				float y1 =line.point.get(i)[1];
				if(y1<y0) {
					reverse = false;
					break;
				}
			}
			
			float x0 = line.point.get(0)[0];
			if(x0<100) {
				reverse = false;
			}
			if(reverse) {
				trough_reverse.add(line);
			}
		}
		GridData ids = SystemIdentification.getCuttedRegion(curVor, 0);
		if(DebugDir.debuging) {
			ids.writeToFile(DebugDir.dir_debug+"\\id0.txt");
		}
		marker = curVor.add(-0.01f).sign01();
		ids = ids.mutiply(marker);
		if(DebugDir.debuging) {
			ids.writeToFile(DebugDir.dir_debug+"/ids.txt");
		}
		WeatherSystems troughS = new WeatherSystems("trough",level, null, 0);
		// Sets type to a fixed label string.
		troughS.type="槽线";
		troughS.setAxes(trough_reverse);
		troughS.setValue(curVor.mutiply(marker));
		troughS.setIds(ids);
		troughS.reset();
		return troughS;
	}
	
}
