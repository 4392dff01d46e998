/*
 * A serializable plain record of type, lon, lat, var and table, with no behaviour.
 */
package basic;

import java.io.Serializable;

public class Symbol implements Serializable {
    public int type;
    public float lon, lat, var;
    public String table;
}
