/*
 * Traces contour lines of a grid at a level by marching squares, then filters and smooths them.
 * creatLine gives each grid edge a graph node, stores the interpolated crossing point of each cut
 * edge, and links the cut edges of each cell in pairs. It then walks the chains: open chains from
 * their ends first, then the closed loops that remain. cutLines splits lines into runs where a
 * marker grid is positive, smoothLines averages points in place, and writeToFile hands lines to
 * Micaps14Data.
 */
package basic;

import java.io.File;
import java.util.ArrayList;

public class LineDealing {

    // marching squares; closed lines have iscycle = true and their first point repeated at the end
    public static ArrayList<Line> creatLine(float value, GridData grid) {
        GridInfo g = grid.gridInfo;
        float[][] d = grid.dat;
        // Two nodes per grid point; those for edges that would leave the grid past the last column
        // or row are never linked.
        int n = 2 * g.nlon * g.nlat;
        // node 2*(i*nlat+j): edge (i,j)-(i+1,j); node 2*(i*nlat+j)+1: edge (i,j)-(i,j+1)
        int[][] nb = new int[n][2];
        float[][] pt = new float[n][];
        // -1 marks an empty neighbour slot; a node gets at most two links, one from each cell
        // sharing its edge.
        for (int[] a : nb) a[0] = a[1] = -1;
        for (int i = 0; i < g.nlon - 1; i++) {
            for (int j = 0; j < g.nlat - 1; j++) {
                // Corners run counter-clockwise from (i, j), and e[s] is the edge from corner s to
                // corner s + 1: bottom, right, top, left.
                int[] ci = {i, i + 1, i + 1, i}, cj = {j, j, j + 1, j + 1};
                int[] e = {2 * (i * g.nlat + j), 2 * ((i + 1) * g.nlat + j) + 1,
                        2 * (i * g.nlat + j + 1), 2 * (i * g.nlat + j) + 1};
                int[] cut = new int[4];
                int k = 0;
                for (int s = 0; s < 4; s++) {
                    int s1 = (s + 1) % 4;
                    float a = d[ci[s]][cj[s]], b = d[ci[s1]][cj[s1]];
                    // An edge is cut only when exactly one end is above the level, and a value
                    // equal to the level counts as not above, so b - a below is never zero.
                    if (a > value == b > value) continue;
                    // Fraction along the edge from a: a = 1, b = 3 and value = 2 give t = 0.5.
                    float t = (value - a) / (b - a);
                    pt[e[s]] = new float[]{g.startlon + (ci[s] + t * (ci[s1] - ci[s])) * g.dlon,
                            g.startlat + (cj[s] + t * (cj[s1] - cj[s])) * g.dlat};
                    cut[k++] = e[s];
                }
                // A cell has 0, 2 or 4 cut edges, because the side changes an even number of times
                // around the loop.
                if (k == 2) {
                    link(nb, cut[0], cut[1]);
                } else if (k == 4) {
                    // saddle: the centre mean decides which corners are joined
                    float m = (d[i][j] + d[i + 1][j] + d[i + 1][j + 1] + d[i][j + 1]) / 4;
                    // If the centre lies on corner 0's side, corners 0 and 2 join through the
                    // middle, so the lines wrap corners 1 and 3 (edges 0-1 and 2-3); otherwise
                    // they wrap corners 0 and 2.
                    if (m > value == d[i][j] > value) {
                        link(nb, cut[0], cut[1]);
                        link(nb, cut[2], cut[3]);
                    } else {
                        link(nb, cut[0], cut[3]);
                        link(nb, cut[1], cut[2]);
                    }
                }
            }
        }
        ArrayList<Line> lines = new ArrayList<Line>();
        boolean[] used = new boolean[n];
        // Pass 0 starts only at nodes with one link, which are line ends on the grid border, so
        // open lines are walked whole; the nodes left for pass 1 all have two links and lie on
        // closed loops.
        for (int pass = 0; pass < 2; pass++) {
            for (int s = 0; s < n; s++) {
                if (used[s] || nb[s][0] < 0 || (pass == 0) != (nb[s][1] < 0)) continue;
                Line line = new Line();
                line.value = value;
                int prev = -1, cur = s;
                while (cur >= 0 && !used[cur]) {
                    used[cur] = true;
                    add(line, pt[cur]);
                    // Follows the link it did not arrive from; at a pass 0 start prev is -1, so
                    // slot 0 is taken, and at the far end slot 1 is -1, which ends the walk.
                    int next = nb[cur][0] == prev ? nb[cur][1] : nb[cur][0];
                    prev = cur;
                    cur = next;
                }
                if (pass == 1) {
                    // The start point is appended again to close the loop.
                    add(line, pt[s]);
                    line.iscycle = true;
                }
                // add drops repeated points, as when a corner equals the level and two edges give
                // the same point, so a short line can fall below 2 points.
                if (line.point.size() >= 2) lines.add(line);
            }
        }
        return lines;
    }

    private static void link(int[][] nb, int a, int b) {
        // Fills the first free slot; the walk relies on slot 1 staying -1 for a node with a single
        // link.
        nb[a][nb[a][0] < 0 ? 0 : 1] = b;
        nb[b][nb[b][0] < 0 ? 0 : 1] = a;
    }

    private static void add(Line line, float[] p) {
        int n = line.point.size();
        if (n == 0 || line.point.get(n - 1)[0] != p[0] || line.point.get(n - 1)[1] != p[1])
            line.point.add(p);
    }

    // runs (>= 2 points) where the marker is > 0; outside the grid (9999) is not kept
    public static ArrayList<Line> cutLines(ArrayList<Line> lines, GridData marker) {
        ArrayList<Line> result = new ArrayList<Line>();
        for (Line line : lines) {
            int n = line.point.size();
            boolean[] keep = new boolean[n];
            int first = -1;
            for (int i = 0; i < n; i++) {
                float v = VectorMathod.getValue(marker, line.point.get(i));
                keep[i] = v > 0 && v != 9999;
                if (!keep[i] && first < 0) first = i;
            }
            // Lines with no dropped point are copied whole and keep iscycle.
            if (first < 0) {
                result.add(line.copy());
                continue;
            }
            // a closed line is walked from a dropped point so that a run may pass its start
            int m = line.iscycle ? n - 1 : n, start = line.iscycle ? first : 0;
            Line run = null;
            // The extra step t == m closes the last run.
            for (int t = 0; t <= m; t++) {
                int i = (start + t) % m;
                if (t < m && keep[i]) {
                    if (run == null) {
                        run = new Line();
                        run.value = line.value;
                        run.label = line.label;
                        // Runs are open lines: iscycle stays false and lenght is not set.
                        run.line_type = line.line_type;
                    }
                    run.point.add(line.point.get(i).clone());
                } else {
                    if (run != null && run.point.size() >= 2) result.add(run);
                    run = null;
                }
            }
        }
        return result;
    }

    // 3-point running mean, ends kept
    public static void smoothLines(ArrayList<Line> lines, int times) {
        for (Line line : lines) {
            ArrayList<float[]> p = line.point;
            for (int t = 0; t < times; t++) {
                // prev keeps the previous point as it was before this pass, since p.set has
                // already replaced it, so each pass averages unsmoothed neighbours; lines with
                // fewer than 3 points are unchanged.
                float[] prev = p.get(0);
                for (int i = 1; i < p.size() - 1; i++) {
                    float[] a = p.get(i), b = p.get(i + 1);
                    p.set(i, new float[]{(prev[0] + a[0] + b[0]) / 3, (prev[1] + a[1] + b[1]) / 3});
                    prev = a;
                }
            }
        }
    }

    public static void writeToFile(String path, ArrayList<Line> lines) {
        try {
            // The absolute path gives even a bare file name a parent directory to create; errors
            // are printed, not thrown.
            File parent = new File(path).getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Graphy g = new Graphy();
            g.line.addAll(lines);
            new Micaps14Data(g).writeToFile(path);
        } catch (Exception e) {
            System.out.println("LineDealing.writeToFile " + path + ": " + e);
        }
    }
}
