/*
 * Finds cyclonic vortices in a wind field. A resampled, smoothed copy of the wind gives vorticity,
 * a circulation field from SShear.get_round, and positive-vorticity regions from getCuttedRegion.
 * Only regions that hold a local circulation maximum are kept, and WeatherSystems.reset1 turns
 * each kept region into one centre feature.
 */
package dratero;

import basic.GridData;
import basic.GridInfo;
import basic.VectorData;
import basic.VectorMathod;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class SVortex {
	public int smooth_times=1;
	public int rtype=0;//0 high resolution,1 low resolution
	public int level=850;
	public float scale=1;//radius of the circle the wind must turn round

	public SVortex(String resolution,int smooth_times,int level,float min_size){
		// Any resolution other than "high", in any letter case, selects the 0.5 grid.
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

	public WeatherSystems identify(VectorData wind0, Calendar time, int dtime){
		VectorData wind = wind0.copy();
		if(rtype==0) {
			wind.reSetResolution(0.1f);
		}
		else {
			wind.reSetResolution(0.5f);
		}
		wind.smooth(smooth_times);
		GridData vor = VectorMathod.getVor(wind);
		GridData round = SShear.get_round(wind, scale);
		GridData cut = SystemIdentification.getCuttedRegion(vor, 0);

		// circulation centres as SShear finds them, cyclonic ones only
		GridInfo g = round.gridInfo;
		Set<Integer> hold = new HashSet<Integer>();
		// ns is at least 3, so the 5x5 window at i+p, j+q (p and q in -2..2) stays inside the
		// grid.
		int ns = (int) (scale / g.dlon) + 3;
		for (int i = ns; i < g.nlon - ns; i++) {
			for (int j = ns; j < g.nlat - ns; j++) {
				// The negated comparison also skips NaN circulation values.
				if (!(round.dat[i][j] >= 0.5) || vor.dat[i][j] <= 0) continue;
				boolean ismax = true;
				for (int p = -2; p < 3; p++) {
					for (int q = -2; q < 3; q++) {
						if (round.dat[i + p][j + q] > round.dat[i][j]) ismax = false;
					}
				}
				// A cell with positive vorticity lies above the zero threshold, so its cut id is
				// positive.
				if (ismax) hold.add(Math.round(cut.dat[i][j]));
			}
		}

		// regions of positive vorticity that hold a centre
		GridData ids = new GridData(g);
		for (int i = 0; i < g.nlon; i++) {
			for (int j = 0; j < g.nlat; j++) {
				if (hold.contains(Math.round(cut.dat[i][j]))) ids.dat[i][j] = cut.dat[i][j];
			}
		}
		WeatherSystems vortex = new WeatherSystems("vortex",this.level,time,dtime);
		vortex.setValue(vor);
		vortex.setIds(ids);
		vortex.reset1();
		return vortex;
	}
}
