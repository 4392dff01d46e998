/*
 * Holds one mutable static GridData slot that starts null.
 */
package basic;

public class GlobalValues {
    public static GridData height_oy = null;
}
