/*
 * A polyline of [lon, lat] points with the value, label and type it carries through contouring and
 * cutting; lenght changes only when setLenght runs, and copy duplicates each point array.
 */
package basic;

import java.io.Serializable;
import java.util.ArrayList;

public class Line implements Serializable {
    public ArrayList<float[]> point = new ArrayList<float[]>();
    public String label = "NoLabel";
    public float value;
    public boolean iscycle;
    public String line_type;
    public float lenght;

    // length along the points, in degrees of arc
    public void setLenght() {
        lenght = 0;
        for (int i = 1; i < point.size(); i++) {
            float[] p0 = point.get(i - 1), p1 = point.get(i);
            lenght += MyMath.dis_on_earth_surface(p0[0], p0[1], p1[0], p1[1]);
        }
    }

    public Line copy() {
        Line line = new Line();
        for (float[] p : point) line.point.add(p.clone());
        line.label = label;
        line.value = value;
        line.iscycle = iscycle;
        line.line_type = line_type;
        line.lenght = lenght;
        return line;
    }
}
