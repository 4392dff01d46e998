/*
 * Finds subtropical high regions and their ridge axes in a height field. The copied field is
 * resampled, multiplied by 10 when it looks like decameters, and smoothed. Regions are cut where
 * the height exceeds necessary_height, those whose strength stays below sufficient_height are
 * reset to 0, and the rest go through combineStrongConnectingRegion_2d. Ridge lines of a
 * twice-smoothed copy, traced against a northward direction, are cut to the kept regions, smoothed
 * and filtered by length before the result is stored.
 */
package dratero;

import basic.GridData;
import basic.Line;
import basic.LineDealing;
import basic.VectorData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class SSubtropicalHigh {
	public int smooth_times=1;
	public int rtype=0;//0 high resolution,1 low resolution
	public int level=500;
	public float scale=3;//minsize of the axes line
	public float sufficient_height=5880;//a region is kept where it reaches this height
	public float necessary_height=5860;//regions lie above this height

	public SSubtropicalHigh(String resolution,int smooth_times, int level, float min_size,float sufficient_height,float necessary_height){
		if(resolution.toLowerCase().equals("high")){
			this.rtype=0;
		}
		else {
			this.rtype=1;
		}
		this.smooth_times=smooth_times;
		this.level=level;
		this.scale=min_size;
		this.sufficient_height=sufficient_height;
		this.necessary_height=necessary_height;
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
		// The mask is 1 where the height exceeds necessary_height, so all other cells become 0
		// before getCuttedRegion runs with threshold 0.
		GridData ids=SystemIdentification.getCuttedRegion(height.mutiply(height.add(-necessary_height).sign01()),0);
		// drop regions that never reach the sufficient height
		Map<Integer, SystemFeature> features= SystemIdentification.getCentreAreaStrenght(height, ids);
		for(Map.Entry<Integer, SystemFeature> entry : features.entrySet()) {
			SystemFeature feature = entry.getValue();
			if(feature.getFeature("strenght")<sufficient_height) {
				// Nearest grid indices of the centre, passed to resetId with the region id and the
				// new id 0.
				int ig=Math.round((feature.center.lon-height.gridInfo.startlon)/height.gridInfo.dlon);
				int jg=Math.round((feature.center.lat-height.gridInfo.startlat)/height.gridInfo.dlat);
				SystemIdentification.resetId(ids,entry.getKey(),0,ig,jg);
			}
		}
		ids=SystemIdentification.combineStrongConnectingRegion_2d(ids, 0.1f);
		VectorData tranDirection=new VectorData(height.gridInfo);
		// u stays 0 from construction, so the direction points north everywhere.
		tranDirection.v.setValue(1);
		GridData marker=ids.sign01();
		GridData smheight = height.copy();
		// Smoothed again on top of the earlier pass, so ridges are traced on a field smoothed
		// twice smooth_times.
		smheight.smooth(this.smooth_times);
		ArrayList<Line> ridge=SystemIdentification.HighValueAreaRidge(tranDirection, smheight, this.level);
		ridge=LineDealing.cutLines(ridge, marker);
		// Thirty in-place passes of the three-point mean, with the ends kept.
		LineDealing.smoothLines(ridge, 30);
		ridge=SystemIdentification.getLongLine(scale, ridge);
		WeatherSystems sh = new WeatherSystems("subtropical_high",this.level,time,dtime);
		sh.setAxes(ridge);
		sh.setValue(height);
		sh.setIds(ids);
		sh.reset1();
		return sh;
	}
}
