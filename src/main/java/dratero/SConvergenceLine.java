package dratero;

import basic.GridData;
import basic.GridInfo;
import basic.Line;
import basic.LineDealing;
import basic.MyMath;
import basic.VectorData;
import basic.VectorMathod;

import java.util.ArrayList;
import java.util.Calendar;

import setting.DebugDir;

public class SConvergenceLine {
	public int wind_smooth_times=1;//the smooth time
	/**
	 * Only 0 or 1, because it indexes the two-element threshold arrays; the constructor sets 0
	 * only for "high" in any letter case and 1 for anything else.
	 */
	public int rtype=0;//resolution type, 0: high, else low
	public int level=850;//the level
	
	public float scale=3.0f;//the length of the line.
	
	public float[] wind_direction_rotation={-15,-15};
	public float[] adveR={0.2f,1.0f};
	
	/**
	 * set the parameter of the identification
	 * @param resolution
	 * @param wind_smooth_times
	 * @param level
	 * @param min_size
	 */
	public SConvergenceLine(String resolution,int wind_smooth_times,int level,float min_size){
		//define the resolution type
		if(resolution.toLowerCase().equals("high"))
			rtype=0;
		else
			rtype=1;
		
		this.wind_smooth_times=wind_smooth_times;
		this.level=level;
		// Used as the minimum length passed to getLongLine.
		this.scale=min_size;
	}
	
	public WeatherSystems identify(VectorData wind0,Calendar time,int dtime){
		//change the init wind to interpolating wind
		String strtime=MyMath.getFileNameFromCalendar(time);
		// Forecast hour padded to three digits, so 6 becomes "006".
		String strdtime=String.format("%03d", dtime);
		String fileName=strtime+"."+strdtime;
		
		VectorData winds=wind0.copy();
		
		//instialize the wind fild
		if(rtype==0)
			winds.reSetResolution(0.1f);
		else
			winds.reSetResolution(0.5f);
		winds.smooth(wind_smooth_times);	
		if(DebugDir.debuging)
			winds.writeToFile(DebugDir.dir_debug+"/"+fileName,strtime);
		//global calculate, get the break direction
		// find the area have max shear difference within twice the grid spacing. 
		float[] max_rr={2,2};
		// Both entries are 2, so the probe radius is two grid spacings: with dlon 0.1, max_r is
		// 0.2 degrees.
		float max_r=winds.gridInfo.dlon*max_rr[rtype];
		GridInfo gridInfo=winds.gridInfo;
		GridData maxDirDiff=new GridData(gridInfo);
		GridData dirMaxShear=new GridData(gridInfo);
		GridData dirMinShear=new GridData(gridInfo);
		dirMaxShear.add(-1);
		
		//calculate the div
		GridData div=VectorMathod.getDiv(winds);
		div.smooth(1);
		if(DebugDir.debuging)
			div.writeToFile(DebugDir.dir_debug+"/div"+fileName+".txt");
		//wind direction field
		VectorData windD=VectorMathod.getDirection(winds);
		
		float []point1=new float[2],point2=new float[2];
		for(int j=0;j<gridInfo.nlat;j++){
			float lat0=gridInfo.startlat+j*gridInfo.dlat;
			// Dividing dlon by cos(lat) keeps both points at max_r in distance; at 60 degrees,
			// dlon doubles.
			float sr=(float) Math.cos(lat0*3.1415926/180);
			for(int i=0;i<gridInfo.nlon;i++){
				float lon0=gridInfo.startlon+i*gridInfo.dlon;
				//now select a couple of points on a circle
				//divided it into 36 pieces with the interval of 5 degree
				for(int s=0;s<180;s+=5){
					float angle=(float) (s*3.1415926/180);
					float cs=(float) Math.cos(angle);
					float ss=(float) Math.sin(angle);
					float dlon=max_r*cs/sr;
					float dlat=max_r*ss;
					point1[0]=lon0+dlon;
					point1[1]=lat0+dlat;
					point2[0]=lon0-dlon;
					point2[1]=lat0-dlat;

					//calculate the direction difference between the two points
					float u1=VectorMathod.getValue(windD.u, point1);
					float v1=VectorMathod.getValue(windD.v, point1);
					float u2=VectorMathod.getValue(windD.u, point2);
					float v2=VectorMathod.getValue(windD.v, point2);
					float dot=u1*u2+v1*v2;
					angle=(float) Math.acos(dot)*180/3.14f;
					// A value of 9999 zeroes all three fields at this point and stops the scan,
					// discarding earlier angles.
					if(u1==9999||u2==9999)
					{
						dirMaxShear.dat[i][j]=0;
						dirMinShear.dat[i][j]=0;
						maxDirDiff.dat[i][j]=0;
						break;
					}
					
					// Across-diameter component of each direction, with opposite signs on the two
					// sides.
					float shear1=-u1*ss+v1*cs;
					float shear2=u2*ss-v2*cs;
					float shear=shear1+shear2;
					if(shear>dirMaxShear.dat[i][j])
						dirMaxShear.dat[i][j]=shear;
					if(shear<dirMinShear.dat[i][j])
						dirMinShear.dat[i][j]=shear;
					
					if(angle>maxDirDiff.dat[i][j])
						maxDirDiff.dat[i][j]=angle;
				}
			}
		}
		//refine the maxDirDiff
		maxDirDiff.smooth(3);
		if(DebugDir.debuging)
			maxDirDiff.writeToFile(DebugDir.dir_debug+"/maxDirDiff.txt");
		
		VectorData tranDirection=new VectorData(winds.gridInfo);
		// The first ridge search uses the fixed direction (1,-1); later rounds use directions from
		// the lines found.
		tranDirection.v.setValue(-1);
		tranDirection.u.setValue(1);
		
		//get the converg line from the grid data
		ArrayList<Line> converLine=null;
		float[] dirsp_the={-100,-20};
		
		//the product of -div and maxDirDiff
		GridData divshear=div.mutiply(maxDirDiff).mutiply(-1);
		if(DebugDir.debuging)
			divshear.writeToFile(DebugDir.dir_debug+"/divshear.txt");
		// Shifts divshear by -100 (high) or -20 (low) before sign01, making the threshold zero.
		GridData marker=divshear.add(dirsp_the[rtype]).sign01();
		
		for(int k=0;k<10;k++){
			//generate the initial line
			converLine=SystemIdentification.HighValueAreaRidge(tranDirection,divshear,0);

			//cut the line according to the divshear		
			if (DebugDir.debuging)
				LineDealing.writeToFile(DebugDir.dir_debug + "\\converLine.txt", converLine);
			converLine=LineDealing.cutLines(converLine, marker);
			//smooth the convergLine 
			LineDealing.smoothLines(converLine,10);
			
			//get rid of too short lines
			converLine=SystemIdentification.getLongLine(scale, converLine);
			
			// The last of the 10 rounds skips nucleus filtering, so the final lines are only cut,
			// smoothed and length-filtered.
			if(k<9)
				converLine=SystemIdentification.getNucleusLine(converLine, divshear,-dirsp_the[rtype]);
			
			if (DebugDir.debuging)
				LineDealing.writeToFile(DebugDir.dir_debug + "\\converLine.txt", converLine);
				
			tranDirection=SystemIdentification.getDirectionFromLine(converLine, marker);
		}
		
		//cut the lines according the vor-div of the wind direction field
		GridData curVor=VectorMathod.getVor(windD);
		curVor.smooth(5);
		if(DebugDir.debuging)
			curVor.writeToFile(DebugDir.dir_debug+"/curVor.txt");
		GridData divd=VectorMathod.getDiv(windD);
		divd.smooth(5);
		if(DebugDir.debuging)
			divd.writeToFile(DebugDir.dir_debug+"/divd.txt");
		curVor=curVor.add(divd.mutiply(-1));
		float[] mdif_the={-20,-20};
		marker=maxDirDiff.add(mdif_the[rtype]).mutiply(curVor.add(0)).sign01();
		converLine=LineDealing.cutLines(converLine, marker);
		LineDealing.smoothLines(converLine,10);
		
		//get rid of too short lines
		converLine=SystemIdentification.getLongLine(scale, converLine);
		
		if(DebugDir.debuging)
			LineDealing.writeToFile(DebugDir.dir_debug+"\\converLine.txt", converLine);
		
		//set the convergline
		WeatherSystems convergence_line=new WeatherSystems("convergence_line",this.level,time,dtime);
		convergence_line.setAxes(converLine);
		convergence_line.setValue(divshear);
		GridData ids=SystemIdentification.getCuttedRegion(divshear, 0);
		if(DebugDir.debuging)
			ids.writeToFile(DebugDir.dir_debug+"/ids.txt");
		convergence_line.setIds(ids);
		convergence_line.reset();
		return convergence_line;
	}
}
