/*
 * Grid and line helpers for locating weather systems. They find ridge lines, filter lines by
 * length or strength, split a field into regions around local maxima, and measure each region's
 * centre, strength and area. They also relabel or merge regions and build a direction field from
 * line normals. Cells are indexed as c = i * ny + j, with i along longitude, and longitude steps
 * are scaled by the cosine of latitude. The methods share no state; callers chain them, as SVortex
 * passes getCuttedRegion ids to WeatherSystems.
 */
package dratero;

import basic.GridData;
import basic.GridInfo;
import basic.Line;
import basic.LineDealing;
import basic.Point;
import basic.VectorData;
import basic.VectorMathod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SystemIdentification {
	/**
	 * DI and DJ pair up into the 8 neighbour offsets, and every loop over k uses them in this same
	 * order.
	 */
	private static final int[] DI = {-1, -1, -1, 0, 0, 1, 1, 1};
	private static final int[] DJ = {-1, 0, 1, -1, 1, -1, 0, 1};

	// ridge lines of field across direction, ordered with direction on their left
	public static ArrayList<Line> HighValueAreaRidge(VectorData direction, GridData field, int level) {
		VectorData t = VectorMathod.getDirection(direction);
		GridData d = VectorMathod.dot(VectorMathod.getGrads(field), t);
		// d is the derivative of field along t, and marker is minus the derivative of d along t,
		// so marker is positive where d falls through zero as it would on a ridge.
		GridData marker = VectorMathod.dot(VectorMathod.getGrads(d), t).mutiply(-1);
		ArrayList<Line> lines = LineDealing.cutLines(LineDealing.creatLine(0, d), marker);
		for (Line line : lines) {
			float sum = 0;
			// sum adds the cross product of each segment with t at its midpoint. It is positive
			// when t points to the left of the line: an eastward segment (dx 1, dy 0) with t
			// northward (0, 1) gives 1.
			for (int k = 0; k < line.point.size() - 1; k++) {
				float[] p0 = line.point.get(k), p1 = line.point.get(k + 1);
				float[] mid = {(p0[0] + p1[0]) / 2, (p0[1] + p1[1]) / 2};
				float[] tv = VectorMathod.getValue(t, mid);
				float dx = (p1[0] - p0[0]) * (float) Math.cos(Math.toRadians(mid[1]));
				sum += dx * tv[1] - (p1[1] - p0[1]) * tv[0];
			}
			// A zero sum also reverses the line.
			if (sum <= 0) {
				Collections.reverse(line.point);
			}
		}
		return lines;
	}

	/**
	 * setLenght runs on every input line, including those that are dropped; a line whose length
	 * equals scale is kept.
	 */
	public static ArrayList<Line> getLongLine(float scale, ArrayList<Line> lines) {
		ArrayList<Line> longLines = new ArrayList<Line>();
		for (Line line : lines) {
			line.setLenght();
			if (line.lenght >= scale) {
				longLines.add(line);
			}
		}
		return longLines;
	}

	// regions above threshold, one per local maximum reached by steepest ascent
	public static GridData getCuttedRegion(GridData field, float threshold) {
		GridInfo g = field.gridInfo;
		int nx = g.nlon, ny = g.nlat;
		float[][] f = field.dat;
		int[] up = new int[nx * ny];// -1 below threshold, itself at a top, else the next cell uphill
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				int c = i * ny + j;
				up[c] = f[i][j] > threshold ? c : -1;
				if (up[c] < 0) continue;
				double cs = Math.cos(Math.toRadians(g.startlat + j * g.dlat));
				// best starts at 0, so a cell follows only a strictly higher neighbour that is
				// above the threshold. If there is none, it stays its own top.
				double best = 0;
				for (int k = 0; k < 8; k++) {
					int ii = i + DI[k], jj = j + DJ[k];
					if (ii < 0 || jj < 0 || ii >= nx || jj >= ny || f[ii][jj] <= threshold) continue;
					// The slope divides by the real step length. At latitude 60 with dlon = dlat =
					// 1, a diagonal step is hypot(0.5, 1) ≈ 1.118.
					double s = (f[ii][jj] - f[i][j]) / Math.hypot(DI[k] * g.dlon * cs, DJ[k] * g.dlat);
					if (s > best) {
						best = s;
						up[c] = ii * ny + jj;
					}
				}
			}
		}
		// a top on a flat shoulder follows an equal neighbour that leads higher
		boolean changed = true;
		// The pass repeats until nothing changes, because a cell that was just redirected can give
		// a neighbouring top an exit on the next pass.
		while (changed) {
			changed = false;
			for (int c = 0; c < nx * ny; c++) {
				if (up[c] != c) continue;
				int i = c / ny, j = c % ny;
				for (int k = 0; k < 8; k++) {
					int ii = i + DI[k], jj = j + DJ[k], n = ii * ny + jj;
					if (ii >= 0 && jj >= 0 && ii < nx && jj < ny && f[ii][jj] == f[i][j] && up[n] >= 0 && up[n] != n) {
						up[c] = n;
						changed = true;
						break;
					}
				}
			}
		}
		// number the tops, touching equal tops (a plateau) sharing one id
		int[] id = new int[nx * ny];
		int count = 0;
		ArrayDeque<Integer> stack = new ArrayDeque<Integer>();
		// Each top without an id starts a flood fill over touching tops of equal value. Ids count
		// up from 1.
		for (int c = 0; c < nx * ny; c++) {
			if (up[c] != c || id[c] > 0) continue;
			id[c] = ++count;
			stack.push(c);
			while (!stack.isEmpty()) {
				int m = stack.pop(), i = m / ny, j = m % ny;
				for (int k = 0; k < 8; k++) {
					int ii = i + DI[k], jj = j + DJ[k], n = ii * ny + jj;
					if (ii >= 0 && jj >= 0 && ii < nx && jj < ny && up[n] == n && id[n] == 0 && f[ii][jj] == f[i][j]) {
						id[n] = count;
						stack.push(n);
					}
				}
			}
		}
		GridData ids = new GridData(g);
		// Every above-threshold cell follows its uphill chain to a top and takes that top's id;
		// other cells keep the new grid's values. With ny = 1, values 1, 3, 2, 5 and threshold 0,
		// cells 0 and 1 get id 1 and cells 2 and 3 get id 2.
		for (int c = 0; c < nx * ny; c++) {
			if (up[c] < 0) continue;
			int r = c;
			while (up[r] != r) r = up[r];
			ids.dat[c / ny][c % ny] = id[r];
		}
		return ids;
	}

	/**
	 * Returns one feature per positive id, in ascending id order. The centre is the cell with the
	 * largest field value, and on ties the first one in i-then-j order wins. area adds dlon *
	 * cos(lat) * dlat in squared degrees.
	 */
	public static Map<Integer, SystemFeature> getCentreAreaStrenght(GridData field, GridData ids) {
		GridInfo g = field.gridInfo;
		Map<Integer, SystemFeature> features = new TreeMap<Integer, SystemFeature>();
		for (int i = 0; i < g.nlon; i++) {
			for (int j = 0; j < g.nlat; j++) {
				int id = Math.round(ids.dat[i][j]);
				if (id <= 0) continue;
				float lon = g.startlon + i * g.dlon, lat = g.startlat + j * g.dlat;
				SystemFeature feature = features.get(id);
				if (feature == null || field.dat[i][j] > feature.getFeature("strenght")) {
					if (feature == null) {
						feature = new SystemFeature();
						features.put(id, feature);
					}
					feature.center = new Point(lon, lat);
					feature.setFeature("strenght", field.dat[i][j]);
				}
				feature.addValueForFeature("area", (float) (g.dlon * Math.cos(Math.toRadians(lat)) * g.dlat));
			}
		}
		return features;
	}

	// in place: the oldId cells connected to (ig, jg), or to a neighbour holding oldId, become newId
	public static void resetId(GridData ids, int oldId, int newId, int ig, int jg) {
		if (oldId == newId) return;
		int nx = ids.gridInfo.nlon, ny = ids.gridInfo.nlat;
		int start = -1;
		// The cell itself is tried first, then its neighbours in DI/DJ order. Only the connected
		// piece containing the first match is relabelled.
		for (int k = -1; k < 8 && start < 0; k++) {// k = -1: the cell itself
			int ii = ig + (k < 0 ? 0 : DI[k]), jj = jg + (k < 0 ? 0 : DJ[k]);
			if (ii >= 0 && jj >= 0 && ii < nx && jj < ny && Math.round(ids.dat[ii][jj]) == oldId) start = ii * ny + jj;
		}
		if (start < 0) return;
		ArrayDeque<Integer> stack = new ArrayDeque<Integer>();
		// Each cell is relabelled before it is pushed, which marks it as visited. This only works
		// because oldId and newId differ, which is checked on entry.
		ids.dat[start / ny][start % ny] = newId;
		stack.push(start);
		while (!stack.isEmpty()) {
			int m = stack.pop(), i = m / ny, j = m % ny;
			for (int k = 0; k < 8; k++) {
				int ii = i + DI[k], jj = j + DJ[k];
				if (ii >= 0 && jj >= 0 && ii < nx && jj < ny && Math.round(ids.dat[ii][jj]) == oldId) {
					ids.dat[ii][jj] = newId;
					stack.push(ii * ny + jj);
				}
			}
		}
	}

	// join neighbouring regions whose common border > ratio * the smaller one's border
	public static GridData combineStrongConnectingRegion_2d(GridData ids, float ratio) {
		int nx = ids.gridInfo.nlon, ny = ids.gridInfo.nlat;
		int[][] id = new int[nx][ny];
		int max = 0;
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				id[i][j] = Math.round(ids.dat[i][j]);
				max = Math.max(max, id[i][j]);
			}
		}
		// For region a, border[a] counts the checked offsets that fall outside the grid or on any
		// other id.
		int[] border = new int[max + 1];
		Map<Long, Integer> common = new HashMap<Long, Integer>();
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				int a = id[i][j];
				if (a <= 0) continue;
				for (int k = 0; k < 4; k++) {
					int ii = i + DI[2 * k + 1], jj = j + DJ[2 * k + 1];// the 4 side neighbours
					int b = (ii < 0 || jj < 0 || ii >= nx || jj >= ny) ? -1 : id[ii][jj];
					if (b == a) continue;
					border[a]++;
					// The pair key a * (max + 1) + b is a long so large ids cannot overflow, and
					// it is decoded by division and remainder. The test b > a stores each pair
					// once and excludes 0 and -1.
					if (b > a) common.merge((long) a * (max + 1) + b, 1, Integer::sum);
				}
			}
		}
		int[] root = new int[max + 1];
		for (int a = 0; a <= max; a++) root[a] = a;
		for (Map.Entry<Long, Integer> e : common.entrySet()) {
			int a = (int) (e.getKey() / (max + 1)), b = (int) (e.getKey() % (max + 1));
			// Example: with ratio 0.5, borders 10 and 20, and a common count of 6, the regions
			// join because 6 > 5.
			if (e.getValue() > ratio * Math.min(border[a], border[b])) {
				root[find(root, a)] = find(root, b);
			}
		}
		int[] newId = new int[max + 1];
		int count = 0;
		GridData result = new GridData(ids.gridInfo);
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				if (id[i][j] <= 0) continue;
				int r = find(root, id[i][j]);
				// Merged groups are renumbered from 1 in scan order. Cells with id 0 or below stay
				// at the new grid's values.
				if (newId[r] == 0) newId[r] = ++count;
				result.dat[i][j] = newId[r];
			}
		}
		return result;
	}

	private static int find(int[] root, int a) {
		while (root[a] != a) a = root[a] = root[root[a]];
		return a;
	}

	public static ArrayList<Line> getNucleusLine(ArrayList<Line> lines, GridData field, float value) {
		ArrayList<Line> nucleus = new ArrayList<Line>();
		for (Line line : lines) {
			for (float[] p : line.point) {
				if (VectorMathod.getValue(field, p) >= value) {
					// The break adds each line at most once, at its first point that reaches
					// value.
					nucleus.add(line);
					break;
				}
			}
		}
		return nucleus;
	}

	// left unit normal of the nearest marked segment at every cell; (1,-1) normalised without any
	public static VectorData getDirectionFromLine(ArrayList<Line> lines, GridData marker) {
		GridInfo g = marker.gridInfo;
		VectorData dir = new VectorData(g);
		ArrayList<float[]> segs = new ArrayList<float[]>();// x0, y0, x1, y1, nu, nv
		for (Line line : lines) {
			for (int k = 0; k < line.point.size() - 1; k++) {
				float[] p0 = line.point.get(k), p1 = line.point.get(k + 1);
				if (VectorMathod.getValue(marker, p0) <= 0 || VectorMathod.getValue(marker, p1) <= 0) continue;
				float dx = (p1[0] - p0[0]) * (float) Math.cos(Math.toRadians((p0[1] + p1[1]) / 2));
				float dy = p1[1] - p0[1];
				float len = (float) Math.hypot(dx, dy);
				// (-dy, dx) / len is the unit normal to the left of p0→p1. Zero-length segments
				// are skipped so the division stays defined.
				if (len > 0) segs.add(new float[]{p0[0], p0[1], p1[0], p1[1], -dy / len, dx / len});
			}
		}
		for (int i = 0; i < g.nlon; i++) {
			for (int j = 0; j < g.nlat; j++) {
				float lon = g.startlon + i * g.dlon, lat = g.startlat + j * g.dlat;
				float cs = (float) Math.cos(Math.toRadians(lat));
				float u = (float) Math.sqrt(0.5), v = -u, min = Float.MAX_VALUE;
				for (float[] s : segs) {
					float ax = (s[0] - lon) * cs, ay = s[1] - lat;
					float bx = (s[2] - s[0]) * cs, by = s[3] - s[1];
					// r is the projection of the cell onto the segment, clamped to 0..1, so the
					// nearest point lies between the segment's ends.
					float r = Math.max(0, Math.min(1, -(ax * bx + ay * by) / (bx * bx + by * by)));
					float ex = ax + r * bx, ey = ay + r * by;
					if (ex * ex + ey * ey < min) {
						min = ex * ex + ey * ey;
						u = s[4];
						v = s[5];
					}
				}
				dir.u.dat[i][j] = u;
				dir.v.dat[i][j] = v;
			}
		}
		return dir;
	}
}
