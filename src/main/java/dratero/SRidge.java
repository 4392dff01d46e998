/*
 * Finds ridge lines as ridges of smoothed, negated curvature vorticity along the geostrophic wind,
 * cut by three successive masks and a length filter.
 */
package dratero;

import basic.GridData;
import basic.Line;
import basic.LineDealing;
import basic.VectorData;
import basic.VectorMathod;

import java.util.ArrayList;

public class SRidge {
	public static WeatherSystems getRidge(GridData height, int level, float scale) {
		GridData curVor = VectorMathod.getCurvatureVor(height).mutiply(-1);
		curVor.smooth(100);
		VectorData wind = VectorMathod.getGeostrophicWind(height);
		ArrayList<Line> ridge = SystemIdentification.HighValueAreaRidge(wind, curVor, level);
		GridData marker = curVor.add(-1).sign01();
		ridge = LineDealing.cutLines(ridge, marker);
		GridData u = wind.u;
		// The masks accumulate: a curVor threshold of 1, then u minus 6, then curvature of
		// advection below 0.4.
		marker = marker.mutiply(u.add(-6));
		ridge = LineDealing.cutLines(ridge, marker);
		GridData adve = VectorMathod.getAdvection(wind, curVor);
		GridData curOfAdve = VectorMathod.getCurvature(adve);
		marker = marker.mutiply(curOfAdve.add(-0.4f).mutiply(-1).sign01());
		ridge = LineDealing.cutLines(ridge, marker);
		ridge = SystemIdentification.getLongLine(scale, ridge);
		// Regions are limited to the curVor threshold mask.
		GridData ids = SystemIdentification.getCuttedRegion(curVor, 0);
		marker = curVor.add(-1).sign01();
		ids = ids.mutiply(marker);
		WeatherSystems ridgeS = new WeatherSystems("ridge", level, null, 0);
		ridgeS.type = "脊线";
		ridgeS.setAxes(ridge);
		ridgeS.setValue(curVor.mutiply(marker));
		ridgeS.setIds(ids);
		ridgeS.reset();
		return ridgeS;
	}
}
