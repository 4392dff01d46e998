/*
 * Holds one weather system's centre, axis line and a string-keyed map of float statistics; setMax,
 * setMin and addValueForFeature fold repeated values into that map as a running maximum, minimum
 * or sum.
 */
package dratero;

import basic.Line;
import basic.Point;

import java.util.HashMap;
import java.util.Map;

public class SystemFeature {
	public Point center = new Point(0,0);
	public Line axes = new Line();
	public String type = "cold";
	public Map<String,Float> region = new HashMap<String,Float>();
	/**
	 * Stores point.copy(), whereas setcenter keeps the given object.
	 */
	public SystemFeature(Point point){
		this.center=point.copy();
	}
	public SystemFeature(Line line){
		this.axes=line.copy();
	}
	public SystemFeature(){

	}
	public Point getcenter(){
		return this.center;
	}
	public void setcenter(Point point){
		this.center=point;
	}
	public void setAxes(Line line){
		this.axes = line;
	}
	public Line getAxes(){
		return this.axes;
	}
	/**
	 * Returns null when the name was never set, since the map is a HashMap.
	 */
	public Float getFeature(String featureName){
		return this.region.get(featureName);
	}
	public void setFeature(String featureName,float value){
		this.region.put(featureName, value);
	}
	/**
	 * The first call stores value outright; later calls replace it only if larger, so 3, 7, 5
	 * leaves 7.
	 */
	public void setMax(float value) {
		if(this.region.containsKey("max")) {
			float max0=this.region.get("max");
			if(max0<value) {
				this.region.put("max", value);
			}
		}
		else {
			this.region.put("max", value);
		}
	}
	public void setMin(float value) {
		if(this.region.containsKey("min")) {
			float min0=this.region.get("min");
			if(min0>value) {
				this.region.put("min", value);
			}
		}
		else {
			this.region.put("min", value);
		}
	}
	
	// accumulates value onto the named feature, starting from value if absent
	public void addValueForFeature(String featureName,float value) {
		if(this.region.containsKey(featureName)) {
			this.region.put(featureName, this.region.get(featureName)+value);
		}
		else {
			this.region.put(featureName, value);
		}
	}
}
