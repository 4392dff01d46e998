/*
 * Checks curvature, geostrophic wind and bilinear lookup in VectorMathod on a 41-by-41 half-degree
 * grid covering 100–120E and 20–40N. Each test uses fields built from a bowl or dome on 110E 30N
 * plus linear slopes in lat and lon.
 */
package basic;

import static org.junit.Assert.*;

import org.junit.Test;

public class VectorMathodTest {
    static final GridInfo G = new GridInfo(41, 41, 100, 20, 0.5f, 0.5f);

    // f(lon, lat) = a*((lon-110)^2 + (lat-30)^2) + b*lat + c*lon
    static GridData field(float a, float b, float c) {
        GridData f = new GridData(G);
        for (int i = 0; i < 41; i++)
            for (int j = 0; j < 41; j++) {
                // x and y are offsets in degrees from 110E 30N.
                float x = i * 0.5f - 10, y = j * 0.5f - 10;
                f.dat[i][j] = a * (x * x + y * y) + b * (20 + j * 0.5f) + c * (100 + i * 0.5f);
            }
        return f;
    }

    @Test
    public void curvatureSignRoundLowAndHigh() {
        GridData low = VectorMathod.getCurvature(field(1, 0, 0));
        GridData high = VectorMathod.getCurvature(field(-1, 0, 0));
        // Sample cells 2 degrees east, 2.5 south, and 1.5 west and 1.5 north of the centre.
        for (int[] c : new int[][]{{24, 20}, {20, 15}, {17, 23}}) {
            assertTrue(low.dat[c[0]][c[1]] > 0.1f);
            assertTrue(high.dat[c[0]][c[1]] < -0.1f);
        }
    }

    @Test
    public void geostrophicWindWesterlyWhereHeightFallsNorthward() {
        VectorData w = VectorMathod.getGeostrophicWind(field(0, -10, 0));
        // u = g/f * 10 gpm per 111.2 km at 30N
        assertEquals(12.09f, w.u.dat[20][20], 0.1f);
        assertEquals(0, w.v.dat[20][20], 1e-4f);
        // Cell [5][35] lies at 37.5N and [5][5] at 22.5N; the larger f further north gives a
        // smaller but still westerly u.
        assertTrue(w.u.dat[5][35] > 0 && w.u.dat[5][35] < w.u.dat[5][5]);
    }

    @Test
    public void getValueBilinearInsideAnd9999Outside() {
        // The field is 2*lat + lon; being linear, bilinear lookup is exact: 2*20.7+100.3=141.7.
        GridData f = field(0, 2, 1);
        assertEquals(141.7f, VectorMathod.getValue(f, new float[]{100.3f, 20.7f}), 1e-3f);
        assertEquals(200f, VectorMathod.getValue(f, new float[]{120, 40}), 1e-3f);
        // 99.9E lies west of the grid and 40.1N north of it, so both give 9999.
        assertEquals(9999f, VectorMathod.getValue(f, new float[]{99.9f, 25}), 0);
        assertEquals(9999f, VectorMathod.getValue(f, new float[]{110, 40.1f}), 0);
        VectorData w = new VectorData(G);
        w.v = f;
        // The vector lookup returns {u, v}; u is an all-zero grid here.
        assertArrayEquals(new float[]{0, 141.7f}, VectorMathod.getValue(w, new float[]{100.3f, 20.7f}), 1e-3f);
    }
}
