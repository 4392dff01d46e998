/*
 * Tests region splitting, region merging and ridge-line extraction in SystemIdentification on a
 * 41-by-21 half-degree grid covering 100–120E and 20–30N. The region test labels two
 * diamond-shaped peaks, merges them or keeps them apart by a ratio, and clears one by id. The
 * ridge test traces a lat-only ridge under northward and southward flow. It then feeds the line to
 * the direction, nucleus and length filters.
 */
package dratero;

import static org.junit.Assert.*;

import basic.GridData;
import basic.GridInfo;
import basic.Line;
import basic.VectorData;

import java.util.ArrayList;

import org.junit.Test;

public class SystemIdentificationTest {
	private static GridInfo info = new GridInfo(41, 21, 100, 20, 0.5f, 0.5f);

	// two touching peaks at lon 105 and 111, lat 25
	private static GridData twoPeaks() {
		GridData f = new GridData(info);
		for (int i = 0; i < 41; i++)
			for (int j = 0; j < 21; j++) {
				float lon = 100 + i * 0.5f, lat = 20 + j * 0.5f;
				// Peaks of 4 at 105E and 3.5 at 111E meet in a saddle of 0.75 at 108.25E.
				f.dat[i][j] = Math.max(4 - Math.abs(lon - 105) - Math.abs(lat - 25), 3.5f - Math.abs(lon - 111) - Math.abs(lat - 25));
			}
		return f;
	}

	@Test
	public void regionsOnePerPeakAndCombined() {
		// Cells above 0 are labelled by peak: 109.5E ([19][10]) lies past the saddle and goes to
		// peak 2, while the corners ([0][0], [40][0]) fall below 0 and stay 0.
		GridData ids = SystemIdentification.getCuttedRegion(twoPeaks(), 0);
		assertEquals(1, ids.dat[10][10], 0);// lon 105
		assertEquals(2, ids.dat[22][10], 0);// lon 111
		assertEquals(1, ids.dat[12][12], 0);
		assertEquals(2, ids.dat[19][10], 0);
		assertEquals(0, ids.dat[0][0], 0);
		assertEquals(0, ids.dat[40][0], 0);
		// joined when the ratio is small
		GridData joined = SystemIdentification.combineStrongConnectingRegion_2d(ids, 0.01f);
		assertEquals(1, joined.dat[10][10], 0);
		assertEquals(1, joined.dat[22][10], 0);
		assertEquals(0, joined.dat[0][0], 0);
		GridData apart = SystemIdentification.combineStrongConnectingRegion_2d(ids, 0.5f);
		assertEquals(1, apart.dat[10][10], 0);
		assertEquals(2, apart.dat[22][10], 0);
		// resetId from a cell just beside the region clears the whole region only
		GridData flat = new GridData(info);
		flat.setValue(1);
		// A flat positive field becomes one region reaching the far corner.
		assertEquals(1, SystemIdentification.getCuttedRegion(flat, 0).dat[40][20], 0);
		// Region 2 is cleared entirely while region 1 keeps its id.
		SystemIdentification.resetId(ids, 2, 0, 22, 3);
		assertEquals(0, ids.dat[22][10], 0);
		assertEquals(0, ids.dat[19][10], 0);
		assertEquals(1, ids.dat[10][10], 0);
	}

	@Test
	public void ridgeRunsWithDirectionOnItsLeft() {
		GridData f = new GridData(info);
		for (int i = 0; i < 41; i++)
			for (int j = 0; j < 21; j++)
				f.dat[i][j] = -(float) Math.pow(20 + j * 0.5f - 26.2f, 2);
		VectorData north = new VectorData(info);
		north.v.setValue(1);
		for (int sign = 1; sign >= -1; sign -= 2) {
			// v=+1 then v=-1: the line must run east under northward flow and west under southward
			// flow.
			north.v.setValue(sign);
			ArrayList<Line> lines = SystemIdentification.HighValueAreaRidge(north, f, 500);
			assertEquals(1, lines.size());
			Line line = lines.get(0);
			for (float[] p : line.point)
				assertEquals(26.2f, p[1], 0.05f);
			float[] first = line.point.get(0), last = line.point.get(line.point.size() - 1);
			assertTrue(sign * (last[0] - first[0]) > 15);
			if (sign < 0) continue;
			VectorData dir = SystemIdentification.getDirectionFromLine(lines, f.add(1000));
			// The direction grid holds v=1 on rows both south (j=2) and north (j=18) of the line.
			assertEquals(1, dir.v.dat[5][2], 1e-4);
			assertEquals(1, dir.v.dat[5][18], 1e-4);
			assertEquals(Math.sqrt(0.5), SystemIdentification.getDirectionFromLine(lines, f.add(-1)).u.dat[3][3], 1e-4);
			// Interpolated on the line the field is about -0.04+0.4*(-0.09+0.04) ≈ -0.06, between
			// the -0.1 and -0.03 thresholds.
			assertEquals(1, SystemIdentification.getNucleusLine(lines, f, -0.1f).size());
			assertEquals(0, SystemIdentification.getNucleusLine(lines, f, -0.03f).size());
			// Length threshold 17 keeps the line and 19 drops it, so its measured length lies
			// between them.
			assertEquals(1, SystemIdentification.getLongLine(17, lines).size());
			assertEquals(0, SystemIdentification.getLongLine(19, lines).size());
		}
	}
}
