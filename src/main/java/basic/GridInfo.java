/*
 * Describes a regular longitude-latitude grid whose far corners are derived, e.g. startlon 70,
 * dlon 0.1 and nlon 701 give endlon 140; the end fields are not recomputed if the public fields
 * change later.
 */
package basic;

public class GridInfo {
    public int nlon, nlat;
    public float startlon, startlat, dlon, dlat, endlon, endlat;

    public GridInfo(int nlon, int nlat, float startlon, float startlat, float dlon, float dlat) {
        this.nlon = nlon;
        this.nlat = nlat;
        this.startlon = startlon;
        this.startlat = startlat;
        this.dlon = dlon;
        this.dlat = dlat;
        this.endlon = startlon + (nlon - 1) * dlon;
        this.endlat = startlat + (nlat - 1) * dlat;
    }
}
