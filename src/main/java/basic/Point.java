/*
 * A mutable longitude-latitude pair whose copy is a new, independent Point.
 */
package basic;

public class Point {
    public float lon, lat;

    public Point(float lon, float lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public Point copy() {
        return new Point(lon, lat);
    }
}
