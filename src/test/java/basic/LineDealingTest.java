/*
 * Checks LineDealing on a 41-by-41 half-degree grid covering 100–120E and 20–40N. One test checks
 * contour tracing round a single peak, the other the cutting of a line into runs where a marker
 * grid is positive.
 */
package basic;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class LineDealingTest {
    static final GridInfo G = new GridInfo(41, 41, 100, 20, 0.5f, 0.5f);

    @Test
    public void creatLineClosesRoundASinglePeak() {
        GridData f = new GridData(G);
        for (int i = 0; i < 41; i++)
            for (int j = 0; j < 41; j++)
                f.dat[i][j] = 100 - ((i - 20) * (i - 20) + (j - 20) * (j - 20)) * 0.25f;
        ArrayList<Line> lines = LineDealing.creatLine(96, f);
        assertEquals(1, lines.size());
        Line l = lines.get(0);
        assertTrue(l.iscycle);
        assertTrue(l.point.size() > 10);
        // A closed line repeats its first point exactly as its last.
        assertArrayEquals(l.point.get(0), l.point.get(l.point.size() - 1), 0);
        for (float[] p : l.point)
            assertEquals(2, Math.hypot(p[0] - 110, p[1] - 30), 0.05);
    }

    @Test
    public void cutLinesKeepsRunsWhereMarkerPositive() {
        GridData m = new GridData(G);
        m.setValue(1);
        // Cells i=10 and i=12 sit on 105E and 106E; cell i=11 (105.5E) stays positive.
        m.dat[10][20] = m.dat[12][20] = -1; // lon 105, 106
        Line l = new Line();
        l.point.add(new float[]{99, 30}); // outside: 9999, not kept
        for (int lon = 101; lon <= 109; lon++) l.point.add(new float[]{lon, 30});
        ArrayList<Line> in = new ArrayList<Line>();
        in.add(l);
        ArrayList<Line> out = LineDealing.cutLines(in, m);
        assertEquals(2, out.size());
        // Points 105 and 106 fall where the marker is negative, which splits 101–109 into 101–104
        // and 107–109.
        assertEquals(4, out.get(0).point.size());
        assertEquals(101, out.get(0).point.get(0)[0], 0);
        assertEquals(104, out.get(0).point.get(3)[0], 0);
        assertEquals(3, out.get(1).point.size());
        assertEquals(107, out.get(1).point.get(0)[0], 0);
        // The input line keeps all 10 points, so cutLines builds new lines.
        assertEquals(10, l.point.size());
    }
}
