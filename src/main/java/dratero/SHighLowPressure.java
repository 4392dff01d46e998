/*
 * Finds high and low pressure centres in a grid. The grid is copied, resampled to 0.1 or 0.5
 * degrees and smoothed. Highs are then found in the field and lows in its negation, by the same
 * steps: region numbers from getCuttedRegion, each region cut down to the cells above its highest
 * border value, centres from getCentreAreaStrenght, and a test for a closed contour and a minimum
 * width. Kept centres are numbered by their place in one list, and allIds marks their cells with
 * that number.
 */
package dratero;

import basic.GridData;
import basic.GridInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class SHighLowPressure {
	public int smooth_times=1;
	public int rtype=0;//0 high resolution,1 low resolution
	public int level=0;//0: sea-level pressure
	public float scale=1;//min size of a centre's closed area
	public float grade_interval=2.5f;//contour interval

	public SHighLowPressure(String resolution,int smooth_times,int level,float min_size,float grade_interval){
		// Any value other than "high", in any letter case, selects low resolution.
		if(resolution.toLowerCase().equals("high")){
			this.rtype=0;
		}
		else {
			this.rtype=1;
		}
		this.smooth_times=smooth_times;
		this.level=level;
		this.scale=min_size;
		this.grade_interval=grade_interval;
	}

	public WeatherSystems identify(GridData grid0, Calendar time, int dtime){
		// The input is copied, so resampling and smoothing leave the caller's grid unchanged.
		GridData grid = grid0.copy();
		if(rtype==0) {
			grid.reSetResolution(0.1f);
		}
		else {
			grid.reSetResolution(0.5f);
		}
		grid.smooth(smooth_times);
		GridInfo g = grid.gridInfo;
		GridData allIds = new GridData(g);
		ArrayList<SystemFeature> list = new ArrayList<SystemFeature>();
		String[] types = {"high","low"};
		for(int s=0;s<2;s++) {
			// lows are the highs of the field times -1
			GridData field = grid.mutiply(1-2*s);
			GridData ids = SystemIdentification.getCuttedRegion(field, -1e30f);
			int n = 0;
			for(int i=0;i<g.nlon;i++) {
				for(int j=0;j<g.nlat;j++) {
					// Ids are stored as floats and rounded; n is the largest, so the arrays below
					// are indexed by id, 0 included.
					n = Math.max(n, Math.round(ids.dat[i][j]));
				}
			}
			// highest value on each region's border (cells touching another region or the edge)
			float[] border = new float[n+1];
			// -Float.MAX_VALUE marks a region that has no border cell yet.
			java.util.Arrays.fill(border, -Float.MAX_VALUE);
			for(int i=0;i<g.nlon;i++) {
				for(int j=0;j<g.nlat;j++) {
					int id = Math.round(ids.dat[i][j]);
					boolean edge = false;
					for(int p=-1;p<=1;p++) {
						for(int q=-1;q<=1;q++) {
							int ii=i+p, jj=j+q;
							// Neighbours outside the grid count as a border, and the cell itself
							// (p = q = 0) never differs from its own id.
							if(ii<0||jj<0||ii>=g.nlon||jj>=g.nlat||Math.round(ids.dat[ii][jj])!=id) edge=true;
						}
					}
					if(edge) border[id]=Math.max(border[id], field.dat[i][j]);
				}
			}
			// the closed part of each region: above its border, with its extent
			int[][] box = new int[n+1][];
			for(int i=0;i<g.nlon;i++) {
				for(int j=0;j<g.nlat;j++) {
					int id = Math.round(ids.dat[i][j]);
					// Cells at or below the border go to region 0, leaving only the part inside
					// the highest level that does not spill into a neighbour; box takes the index
					// extent of what is left.
					if(field.dat[i][j]<=border[id]) {
						ids.dat[i][j]=0;
						continue;
					}
					if(box[id]==null) box[id]=new int[] {i,i,j,j};
					box[id][0]=Math.min(box[id][0], i);
					box[id][1]=Math.max(box[id][1], i);
					box[id][2]=Math.min(box[id][2], j);
					box[id][3]=Math.max(box[id][3], j);
				}
			}
			Map<Integer, SystemFeature> centres = SystemIdentification.getCentreAreaStrenght(field, ids);
			int[] newId = new int[n+1];
			for(Map.Entry<Integer, SystemFeature> entry : centres.entrySet()) {
				int id = entry.getKey();
				SystemFeature centre = entry.getValue();
				float top = centre.getFeature("strenght");
				// highest contour strictly below the centre must lie above the border
				double contour = (Math.ceil(top/grade_interval)-1)*grade_interval;
				int[] b = box[id];
				// The smaller of the east-west extent, in degrees of arc at the centre's latitude,
				// and the north-south extent; 21 columns at 0.1 degree at latitude 60 give 1.05.
				float width = Math.min((b[1]-b[0]+1)*g.dlon*(float) Math.cos(Math.toRadians(centre.center.lat)), (b[3]-b[2]+1)*g.dlat);
				if(contour<=border[id]||width<scale) continue;
				centre.type = types[s];
				// Lows get their strength back in the pressure's own sign.
				centre.setFeature("strenght", top*(1-2*s));
				list.add(centre);
				// Maps a region id to its 1-based list position; rejected regions keep 0.
				newId[id] = list.size();
			}
			for(int i=0;i<g.nlon;i++) {
				for(int j=0;j<g.nlat;j++) {
					// Zeroed cells map through newId[0], which is 0, so allIds is untouched there;
					// lows are written after highs and take later list numbers.
					int id = newId[Math.round(ids.dat[i][j])];
					if(id>0) allIds.dat[i][j]=id;
				}
			}
		}
		WeatherSystems hl = new WeatherSystems("high_low_pressure",this.level,time,dtime);
		hl.features = list;
		hl.setValue(grid);
		hl.setIds(allIds);
		return hl;
	}
}
