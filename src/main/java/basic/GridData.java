/*
 * Holds a float grid with its GridInfo, reads and writes MICAPS text grids, resamples, smooths and
 * does element-wise arithmetic. Reading takes three steps that VectorData also uses: readMicaps
 * gets the tokens, readInfo builds the GridInfo, and fill loads the values into dat. writeMicaps
 * writes one or more grids back out, with u then v for type 11. The arithmetic methods and sign01
 * return new grids and leave this one unchanged, while reSetResolution and smooth change the grid
 * in place.
 */
package basic;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;

public class GridData extends Data {
    /**
     * Indexed dat[lon index][lat index]; after fill, second index 0 is the southernmost row, and
     * every method assumes each column has nlat entries.
     */
    public float[][] dat;
    /**
     * The same object is held, not copied, by copy, sign01 and the GridInfo constructor, so
     * changing its fields changes every grid holding it; reSetResolution replaces it instead.
     */
    public GridInfo gridInfo;

    public GridData(GridInfo gridInfo) {
        this.gridInfo = gridInfo;
        dat = new float[gridInfo.nlon][gridInfo.nlat];
    }

    // MICAPS type 4 grid file
    public GridData(String path) throws Exception {
        String[] t = readMicaps(path, "4");
        try {
            gridInfo = readInfo(t);
            dat = new float[gridInfo.nlon][gridInfo.nlat];
            // Values begin at token 19; token 7 is the latitude step, and a negative step means
            // rows are stored north first, so fill reverses them.
            fill(t, 19, Float.parseFloat(t[7]) < 0);
        } catch (Exception e) {
            // Any parse or index failure from a short or malformed file is rethrown with only the
            // path in the message, and the original exception is not attached.
            throw new Exception(path + " 文件格式异常");
        }
    }

    // tokens of a MICAPS file of the given type, after its first line
    static String[] readMicaps(String path, String type) throws Exception {
        try {
            // The file is decoded as GBK and split once at the first newline, so s[1] is
            // everything after the header line; a file with no newline makes s[1] throw.
            String[] s = new String(Files.readAllBytes(Paths.get(path)), "GBK").split("\n", 2);
            // The second whitespace token of the header line must equal the requested type, such
            // as "4" or "11"; a mismatch, a missing file and a short line all end in the same
            // rethrown exception.
            if (!s[0].trim().split("\\s+")[1].equals(type)) throw new Exception();
            return s[1].trim().split("\\s+");
        } catch (Exception e) {
            throw new Exception(path + " 文件不存在或格式异常");
        }
    }

    // rows north to south (dlat < 0) are turned south to north
    static GridInfo readInfo(String[] t) {
        // Counts are tokens 12 and 13, the west edge is token 8 and the longitude step is token 6;
        // the south edge is token 10, or token 11 when the latitude step is negative, and the
        // stored step is always positive. Example: dlat -0.5 with tokens 10 and 11 being 60 and 10
        // gives startlat 10, dlat 0.5.
        float dlat = Float.parseFloat(t[7]);
        return new GridInfo(Integer.parseInt(t[12]), Integer.parseInt(t[13]), Float.parseFloat(t[8]),
                Float.parseFloat(t[dlat < 0 ? 11 : 10]), Float.parseFloat(t[6]), Math.abs(dlat));
    }

    /**
     * Reads nlon values per row for nlat rows from token k on; with flip the first row read lands
     * at j = nlat - 1, so j always grows northward. gridInfo and dat must be set first.
     */
    void fill(String[] t, int k, boolean flip) {
        for (int j = 0; j < gridInfo.nlat; j++)
            for (int i = 0; i < gridInfo.nlon; i++)
                dat[i][flip ? gridInfo.nlat - 1 - j : j] = Float.parseFloat(t[k++]);
    }

    /**
     * All grids are written with the first grid's GridInfo, one block after another; failures are
     * printed, not thrown. A non-null time needs at least 10 characters, read as yyyyMMddHH.
     */
    static void writeMicaps(String path, String type, String time, GridData... grids) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            GridInfo g = grids[0].gridInfo;
            // Up to four decimals with trailing zeros dropped, e.g. 1012.34567 becomes 1012.3457
            // and 5.0 becomes 5.
            DecimalFormat df = new DecimalFormat("0.####");
            StringBuilder sb = new StringBuilder("diamond " + type + " " + file.getName() + "\n");
            if (time == null) sb.append("0 0 0 0 0 0\n");
            else sb.append(time.substring(0, 4) + " " + time.substring(4, 6) + " " + time.substring(6, 8) + " "
                    + time.substring(8, 10) + " 0 0\n");
            sb.append(g.dlon + " " + g.dlat + " " + g.startlon + " " + g.endlon + " " + g.startlat + " " + g.endlat
                    + " " + g.nlon + " " + g.nlat + (type.equals("4") ? " 1 0 0 1 0" : "") + "\n");
            for (GridData grid : grids) {
                // Rows go south to north under the positive dlat written above, so a file written
                // here reads back without flipping.
                for (int j = 0; j < g.nlat; j++) {
                    for (int i = 0; i < g.nlon; i++) {
                        sb.append(df.format(grid.dat[i][j]));
                        // A row breaks after every tenth value and after its last; with nlon = 25
                        // the breaks follow i = 9, 19 and 24.
                        sb.append(i % 10 == 9 || i == g.nlon - 1 ? "\n" : " ");
                    }
                }
            }
            FileWriter fw = new FileWriter(file);
            fw.write(sb.toString());
            fw.close();
        } catch (Exception e) {
            System.out.println(path + " 写入失败");
        }
    }

    public void writeToFile(String path) {
        writeMicaps(path, "4", null, this);
    }

    public void writeToFile(String path, String time) {
        writeMicaps(path, "4", time, this);
    }

    @Override
    public GridData copy() {
        GridData grid = new GridData(gridInfo);
        // Each column is cloned, so the copy's values are independent while its GridInfo is the
        // same object.
        for (int i = 0; i < gridInfo.nlon; i++) grid.dat[i] = dat[i].clone();
        return grid;
    }

    @Override
    public void setValue(float value) {
        for (float[] col : dat) java.util.Arrays.fill(col, value);
    }

    // cubic spline onto dlon = dlat = d over the same extent, along longitude, then latitude: unlike bilinear,
    // its slopes have no kinks on the old grid lines for the curvature (second derivatives) to pick up
    public void reSetResolution(float d) {
        GridInfo g = gridInfo;
        // The new counts cover the old extent at step d; the 0.001 absorbs float error, so (140 -
        // 70) / 0.1 evaluating a little under 700 still gives 701 points. When the extent is not a
        // multiple of d, the new end falls short of the old one.
        GridInfo ng = new GridInfo((int) ((g.endlon - g.startlon) / d + 0.001f) + 1,
                (int) ((g.endlat - g.startlat) / d + 0.001f) + 1, g.startlon, g.startlat, d, d);
        // First pass: each latitude row is resampled along longitude into half, still at the old
        // latitudes.
        float[][] half = new float[ng.nlon][g.nlat];
        for (int j = 0; j < g.nlat; j++) {
            float[] row = new float[g.nlon];
            for (int i = 0; i < g.nlon; i++) row[i] = dat[i][j];
            // step is d in old grid-index units: old dlon 0.25 and d = 0.1 give step 0.4, so new
            // point k sits at old index 0.4 k.
            row = spline(row, ng.nlon, d / g.dlon);
            for (int i = 0; i < ng.nlon; i++) half[i][j] = row[i];
        }
        float[][] ndat = new float[ng.nlon][];
        // Second pass resamples each new column along latitude to ng.nlat values.
        for (int i = 0; i < ng.nlon; i++) ndat[i] = spline(half[i], ng.nlat, d / g.dlat);
        // Assigned only after both passes, because the passes read the old gridInfo and dat.
        gridInfo = ng;
        dat = ndat;
    }

    // the natural cubic spline through y (spacing 1) at 0, step, 2 * step, ... (m values)
    private static float[] spline(float[] y, int m, float step) {
        // For n = 1 the result is the constant y[0], since both interpolation ends are index 0 and
        // M is 0.
        int n = y.length;
        double[] M = new double[n], c = new double[n];// second derivatives, 0 at both ends
        for (int i = 1; i < n - 1; i++) {// M[i-1] + 4 M[i] + M[i+1] = 6 (y[i-1] - 2 y[i] + y[i+1])
            // Thomas algorithm for the tridiagonal system: c[i] is the reciprocal of the reduced
            // diagonal, and M holds the forward-swept right side until the back substitution
            // below.
            c[i] = 1 / (4 - c[i - 1]);
            M[i] = (6 * (y[i - 1] - 2 * y[i] + y[i + 1]) - M[i - 1]) * c[i];
        }
        // Back substitution; M[0] and M[n-1] stay 0. Example: y = {0, 1, 0} gives c[1] = 0.25 and
        // M[1] = -12 * 0.25 = -3.
        for (int i = n - 2; i > 0; i--) M[i] -= c[i] * M[i + 1];
        float[] r = new float[m];
        for (int k = 0; k < m; k++) {
            float x = k * step;
            // Points past the last node use the last interval's cubic, because i0 is clamped to n
            // - 2.
            int i0 = Math.max(0, Math.min((int) x, n - 2)), i1 = Math.min(i0 + 1, n - 1);
            double t = x - i0, u = 1 - t;
            // Linear interpolation on a unit interval plus the curvature term. With y = {0, 1, 0}
            // and x = 0.5: 0.5 + (0.125 - 0.5) * -3 / 6 = 0.6875.
            r[k] = (float) (u * y[i0] + t * y[i1] + ((u * u * u - u) * M[i0] + (t * t * t - t) * M[i1]) / 6);
        }
        return r;
    }

    // times passes of the five-point smoother, edges kept
    public void smooth(int times) {
        int nlon = gridInfo.nlon, nlat = gridInfo.nlat;
        for (int k = 0; k < times; k++) {
            // Each pass reads a snapshot, so updated cells don't feed their neighbours in the same
            // pass; a lone 8 among zeros becomes 4, with each of its four neighbours 1.
            float[][] s = copy().dat;
            for (int i = 1; i < nlon - 1; i++)
                for (int j = 1; j < nlat - 1; j++)
                    dat[i][j] = 0.5f * s[i][j] + 0.125f * (s[i - 1][j] + s[i + 1][j] + s[i][j - 1] + s[i][j + 1]);
        }
    }

    /**
     * Returns a new grid with the change; the other add and mutiply methods work the same way.
     */
    public GridData add(float value) {
        GridData grid = copy();
        for (float[] col : grid.dat)
            for (int j = 0; j < col.length; j++) col[j] += value;
        return grid;
    }

    /**
     * other is indexed with this grid's counts, so it must be at least as large in both
     * dimensions.
     */
    public GridData add(GridData other) {
        GridData grid = copy();
        for (int i = 0; i < gridInfo.nlon; i++)
            for (int j = 0; j < gridInfo.nlat; j++) grid.dat[i][j] += other.dat[i][j];
        return grid;
    }

    @Override
    public GridData mutiply(float value) {
        GridData grid = copy();
        for (float[] col : grid.dat)
            for (int j = 0; j < col.length; j++) col[j] *= value;
        return grid;
    }

    public GridData mutiply(GridData other) {
        GridData grid = copy();
        for (int i = 0; i < gridInfo.nlon; i++)
            for (int j = 0; j < gridInfo.nlat; j++) grid.dat[i][j] *= other.dat[i][j];
        return grid;
    }

    // 1 where the value > 0, else 0
    public GridData sign01() {
        // Values equal to 0, negative values and NaN all give 0.
        GridData grid = new GridData(gridInfo);
        for (int i = 0; i < gridInfo.nlon; i++)
            for (int j = 0; j < gridInfo.nlat; j++) grid.dat[i][j] = dat[i][j] > 0 ? 1 : 0;
        return grid;
    }
}
