/*
 * Finite-difference vector calculus on grids. dx and dy give centred derivatives per degree of
 * arc, with dx scaled by the cosine of latitude. The public methods combine them into gradient,
 * divergence, vorticity, advection, isoline curvature, geostrophic wind and curvature vorticity,
 * and also give magnitude, unit direction, rotation, dot product and bilinear sampling. Every
 * result is a new grid on the input's GridInfo, and vector inputs are assumed to share one grid.
 */
package basic;

public class VectorMathod {
    private static final double RAD = Math.PI / 180;

    // d/dx per degree of arc, centred; one-sided at the edges
    private static float[][] dx(GridData f) {
        GridInfo g = f.gridInfo;
        float[][] r = new float[g.nlon][g.nlat];
        for (int j = 0; j < g.nlat; j++) {
            // Length in degrees of arc of one longitude step on row j, e.g. dlon 0.5 at latitude
            // 60 gives 0.25.
            float c = g.dlon * (float) Math.cos((g.startlat + j * g.dlat) * RAD);
            for (int i = 0; i < g.nlon; i++) {
                // Centred over two steps inside; at the first and last columns b - a is 1, which
                // gives a one-sided difference.
                int a = Math.max(i - 1, 0), b = Math.min(i + 1, g.nlon - 1);
                r[i][j] = (f.dat[b][j] - f.dat[a][j]) / ((b - a) * c);
            }
        }
        return r;
    }

    private static float[][] dy(GridData f) {
        GridInfo g = f.gridInfo;
        float[][] r = new float[g.nlon][g.nlat];
        for (int i = 0; i < g.nlon; i++) {
            for (int j = 0; j < g.nlat; j++) {
                int a = Math.max(j - 1, 0), b = Math.min(j + 1, g.nlat - 1);
                // dlat is positive, so this is the northward derivative.
                r[i][j] = (f.dat[i][b] - f.dat[i][a]) / ((b - a) * g.dlat);
            }
        }
        return r;
    }

    public static GridData getMod(VectorData w) {
        GridData r = new GridData(w.gridInfo);
        for (int i = 0; i < w.gridInfo.nlon; i++)
            for (int j = 0; j < w.gridInfo.nlat; j++)
                r.dat[i][j] = (float) Math.hypot(w.u.dat[i][j], w.v.dat[i][j]);
        return r;
    }

    public static VectorData getDirection(VectorData w) {
        VectorData r = new VectorData(w.gridInfo);
        GridData m = getMod(w);
        for (int i = 0; i < w.gridInfo.nlon; i++)
            for (int j = 0; j < w.gridInfo.nlat; j++) {
                // Calm points keep zero instead of dividing by zero.
                if (m.dat[i][j] == 0) continue;
                r.u.dat[i][j] = w.u.dat[i][j] / m.dat[i][j];
                r.v.dat[i][j] = w.v.dat[i][j] / m.dat[i][j];
            }
        return r;
    }

    // counter-clockwise
    public static VectorData rotate(VectorData w, float degrees) {
        VectorData r = new VectorData(w.gridInfo);
        float c = (float) Math.cos(degrees * RAD), s = (float) Math.sin(degrees * RAD);
        for (int i = 0; i < w.gridInfo.nlon; i++)
            for (int j = 0; j < w.gridInfo.nlat; j++) {
                float u = w.u.dat[i][j], v = w.v.dat[i][j];
                // Example: 90 degrees turns (1, 0) into (0, 1).
                r.u.dat[i][j] = u * c - v * s;
                r.v.dat[i][j] = u * s + v * c;
            }
        return r;
    }

    public static GridData dot(VectorData a, VectorData b) {
        GridData r = new GridData(a.gridInfo);
        for (int i = 0; i < a.gridInfo.nlon; i++)
            for (int j = 0; j < a.gridInfo.nlat; j++)
                r.dat[i][j] = a.u.dat[i][j] * b.u.dat[i][j] + a.v.dat[i][j] * b.v.dat[i][j];
        return r;
    }

    public static VectorData getGrads(GridData f) {
        VectorData r = new VectorData(f.gridInfo);
        // The arrays from dx and dy replace the ones the constructor allocated.
        r.u.dat = dx(f);
        r.v.dat = dy(f);
        return r;
    }

    public static GridData getDiv(VectorData w) {
        GridData r = new GridData(w.gridInfo);
        float[][] ux = dx(w.u), vy = dy(w.v);
        for (int i = 0; i < w.gridInfo.nlon; i++)
            for (int j = 0; j < w.gridInfo.nlat; j++)
                r.dat[i][j] = ux[i][j] + vy[i][j];
        return r;
    }

    public static GridData getVor(VectorData w) {
        GridData r = new GridData(w.gridInfo);
        float[][] vx = dx(w.v), uy = dy(w.u);
        for (int i = 0; i < w.gridInfo.nlon; i++)
            for (int j = 0; j < w.gridInfo.nlat; j++)
                r.dat[i][j] = vx[i][j] - uy[i][j];
        return r;
    }

    public static GridData getAdvection(VectorData w, GridData f) {
        GridData r = new GridData(f.gridInfo);
        float[][] fx = dx(f), fy = dy(f);
        for (int i = 0; i < f.gridInfo.nlon; i++)
            for (int j = 0; j < f.gridInfo.nlat; j++)
                r.dat[i][j] = -(w.u.dat[i][j] * fx[i][j] + w.v.dat[i][j] * fy[i][j]);
        return r;
    }

    // div(grad f/|grad f|): > 0 round lows and troughs, < 0 round highs
    public static GridData getCurvature(GridData f) {
        VectorData n = getDirection(getGrads(f));
        GridData r = getDiv(n);
        for (int i = 0; i < f.gridInfo.nlon; i++)
            for (int j = 0; j < f.gridInfo.nlat; j++)
                if (n.u.dat[i][j] == 0 && n.v.dat[i][j] == 0) r.dat[i][j] = 0;
        return r;
    }

    public static VectorData getGeostrophicWind(GridData height) {
        GridInfo g = height.gridInfo;
        VectorData r = new VectorData(g);
        float[][] zx = dx(height), zy = dy(height);
        // About 111195 m, which turns per-degree derivatives into per-metre ones.
        double m = 6371000 * RAD; // metres per degree
        for (int j = 0; j < g.nlat; j++) {
            double lat = g.startlat + j * g.dlat;
            // Within 5 degrees of the equator the Coriolis parameter is taken at 5 degrees, with
            // latitude 0 using +5, so k stays finite.
            if (Math.abs(lat) < 5) lat = lat < 0 ? -5 : 5;
            // k = g / (f * metres per degree); at latitude 30, f = 7.292e-5 and k is about 1.21,
            // so with height in metres a rise of 10 m per degree gives about 12 m/s.
            float k = (float) (9.8 / (2 * 7.292e-5 * Math.sin(lat * RAD)) / m);
            for (int i = 0; i < g.nlon; i++) {
                // u = -(g/f) dZ/dy and v = (g/f) dZ/dx.
                r.u.dat[i][j] = -k * zy[i][j];
                r.v.dat[i][j] = k * zx[i][j];
            }
        }
        return r;
    }

    public static GridData getCurvatureVor(VectorData w) {
        GridData r = new GridData(w.gridInfo);
        float[][] ux = dx(w.u), uy = dy(w.u), vx = dx(w.v), vy = dy(w.v);
        for (int i = 0; i < w.gridInfo.nlon; i++)
            for (int j = 0; j < w.gridInfo.nlat; j++) {
                float u = w.u.dat[i][j], v = w.v.dat[i][j], s = u * u + v * v;
                if (s == 0) continue;
                // (u² v_x - v² u_y - uv (u_x - v_y)) / (u² + v²), the vorticity from streamline
                // curvature; calm points stay 0.
                r.dat[i][j] = (u * u * vx[i][j] - u * v * ux[i][j] + u * v * vy[i][j] - v * v * uy[i][j]) / s;
            }
        return r;
    }

    public static GridData getCurvatureVor(GridData height) {
        return getCurvatureVor(getGeostrophicWind(height));
    }

    // bilinear; 9999 outside the grid
    public static float getValue(GridData grid, float[] p) {
        GridInfo g = grid.gridInfo;
        float x = (p[0] - g.startlon) / g.dlon, y = (p[1] - g.startlat) / g.dlat;
        // A tolerance of 1e-4 grid steps keeps points that land on the border through rounding,
        // and the negated test also rejects NaN coordinates.
        if (!(x >= -1e-4f && y >= -1e-4f && x <= g.nlon - 1 + 1e-4f && y <= g.nlat - 1 + 1e-4f)) return 9999;
        // Clamping to nlon - 2 and nlat - 2 puts a point on the last column or row into the last
        // cell, with a or b equal to 1. Example: x = 2.25 and y = 0.5 give i = 2, a = 0.25, j = 0,
        // b = 0.5.
        int i = Math.min(Math.max((int) x, 0), g.nlon - 2), j = Math.min(Math.max((int) y, 0), g.nlat - 2);
        float a = x - i, b = y - j;
        float[][] d = grid.dat;
        return (1 - a) * ((1 - b) * d[i][j] + b * d[i][j + 1]) + a * ((1 - b) * d[i + 1][j] + b * d[i + 1][j + 1]);
    }

    public static float[] getValue(VectorData w, float[] p) {
        return new float[]{getValue(w.u, p), getValue(w.v, p)};
    }
}
