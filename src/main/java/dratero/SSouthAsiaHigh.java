/*
 * Finds an area of high geopotential height: a resampled copy is smoothed, areas above sn_height
 * are labelled, labels centred outside latitude 20–40 or east of longitude 110 are cleared, and
 * the rest are merged. Ridge lines traced on a further smoothed copy are cut to the labelled area,
 * smoothed and kept only if long, then returned with the heights and labels as a WeatherSystems.
 */
package dratero;

import basic.GridData;
import basic.Line;
import basic.LineDealing;
import basic.VectorData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import setting.DebugDir;

public class SSouthAsiaHigh {
	public int smooth_times=1;
	public int rtype=0;//0 high resolution,1 low resolution
	public int level=850;
	public float scale=3;//minsize of the axes line
	/**
	 * Compared with heights after any tenfold rescaling; 16800 by default.
	 */
	public float sn_height=1680*10;
	public SSouthAsiaHigh(String resolution,int smooth_times, int level, float min_size,float sn_height){
		if(resolution.toLowerCase().equals("high")){
			this.rtype=0;
		}
		else {
			this.rtype=1;
		}
		
		this.smooth_times=smooth_times;
		this.level=level;
		this.scale=min_size;
		this.sn_height=sn_height;
	}
	
	public WeatherSystems identify(GridData height0, Calendar time, int dtime){
		GridData height = height0.copy();
		if(rtype==0) {
			height.reSetResolution(0.1f);
		}
		else {
			height.reSetResolution(0.5f);
		}
		
		// scale the height field up when it is given in decameters
		if(height.dat[0][0]/(1000-level)<5) {
			for(int i=0;i<height.gridInfo.nlon;i++) {
				for(int j=0;j<height.gridInfo.nlat;j++) {
					height.dat[i][j]*=10;
				}
			}
		}
		
		height.smooth(smooth_times);
		// Multiplying by the sign01 mask of height minus sn_height zeroes the field outside that
		// mask before its regions are labelled.
		GridData ids=SystemIdentification.getCuttedRegion(height.mutiply(height.add(-sn_height).sign01()),0);
		Map<Integer, SystemFeature> features= SystemIdentification.getCentreAreaStrenght(height, ids);
		Iterator<Map.Entry<Integer, SystemFeature>> it = features.entrySet().iterator();
		if(DebugDir.debuging) {
			ids.writeToFile(DebugDir.dir_debug+"/ids0.txt");
		}
		// drop regions whose centre lies outside the expected area
		while(it.hasNext()) {
			Map.Entry<Integer, SystemFeature> entry = it.next();
			float lat = entry.getValue().center.lat;
			float lon = entry.getValue().center.lon;
			// A centre at latitude 30, longitude 115 is dropped: its grid cell, found from
			// startlon/dlon and startlat/dlat, lets resetId set that region's label to 0, while
			// the features map keeps the entry.
			if(lat<20||lat>40||lon>110) {
				int ig=(int) ((entry.getValue().center.lon-height.gridInfo.startlon)/height.gridInfo.dlon);
				int jg=(int) ((lat-height.gridInfo.startlat)/height.gridInfo.dlat);
				int oldId = entry.getKey();
				SystemIdentification.resetId(ids,oldId,0,ig,jg);
			}		
		}
		if(DebugDir.debuging) {
			ids.writeToFile(DebugDir.dir_debug+"/ids1.txt");
		}
		ids=SystemIdentification.combineStrongConnectingRegion_2d(ids, 0.1f);
		if(DebugDir.debuging) {
			ids.writeToFile(DebugDir.dir_debug+"/ids2.txt");
		}
		VectorData tranDirection=new VectorData(height.gridInfo);
		// Only v is set, giving HighValueAreaRidge a uniform direction.
		tranDirection.v.setValue(1);
		GridData marker=ids.sign01();
		if(DebugDir.debuging) {
			marker.writeToFile(DebugDir.dir_debug+"/maker.txt");
		}
		GridData smheight = height.copy();
		smheight.smooth(this.smooth_times);
		if(DebugDir.debuging) {
			smheight.writeToFile(DebugDir.dir_debug+"/smheight.txt");
		}
		ArrayList<Line> ridge=SystemIdentification.HighValueAreaRidge(tranDirection, smheight, this.level);
		ridge=LineDealing.cutLines(ridge, marker);
		LineDealing.smoothLines(ridge, 30);
		ridge=SystemIdentification.getLongLine(scale, ridge);
		if(DebugDir.debuging) {
			LineDealing.writeToFile(DebugDir.dir_debug+"/ridge.txt",ridge);
		}
		WeatherSystems sh = new WeatherSystems("SSouthAsiaHigh",this.level,time,dtime);
		sh.setAxes(ridge);
		sh.setValue(height);
		sh.setIds(ids);
		sh.reset1();
		return sh;
		
	}
	

}
