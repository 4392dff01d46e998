/*
 * Static debug switches that the convergence-line identification reads before dumping intermediate
 * files.
 */
package setting;

public class DebugDir {
	public static String dir_debug="I:/process/test/output/subtropic_high/ws/";
	public static String op="trough";
	/**
	 * When true, identify writes smoothed winds, grids and lines under dir_debug.
	 */
	public static boolean debuging=false;
}
