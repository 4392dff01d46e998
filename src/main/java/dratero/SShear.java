/*
 * Detects shear lines in a gridded wind field at one level and returns them as a WeatherSystems
 * result. identify works on a resampled, smoothed copy of the wind. It builds a directional-shear
 * grid from paired samples on opposite sides of each point (getDirMaxShear) and a
 * circulation-evenness grid from a ring of samples (get_round). It then traces ridge lines ten
 * times, feeding each pass's line directions back in as the tracing direction. The final lines are
 * split near ring-grid maxima and wherever a per-point wind class changes, and each piece is typed
 * "c" or "w". identify1 is a separate iterative variant built on getMeanDirectionShear and
 * getLineVV_, both of which sample along a direction through getLineMean; every sampler treats
 * 9999.0f from VectorMathod.getValue as off-grid.
 */
package dratero;

import basic.GridData;
import basic.GridInfo;
import basic.Line;
import basic.LineDealing;
import basic.MyMath;
import basic.VectorData;
import basic.VectorMathod;

import java.util.ArrayList;
import java.util.Calendar;

import setting.DebugDir;

public class SShear {

    public int wind_smooth_times = 1;
    /**
     * Resolution switch: 0 selects the 0.1 grid and the first entry of every two-element
     * per-resolution table in this class (adveR, dirsp_the, ss, vv_st, dirsp_st), and 1 selects
     * 0.5 and the second entry.
     */
    public int rtype = 0;
    public int level = 850;
    /**
     * Minimum line length used by getLongLine; identify also uses it to size the border margin of
     * its ring-maximum search.
     */
    public float scale = 3;
    public float[] wind_direction_rotation = {-15, -15};
    /**
     * Sampling radius in degrees for the ring and line samplers, indexed by rtype.
     */
    public float[] adveR = {0.2f, 1};

    /**
     * Any resolution other than "high" (case-insensitive) picks the coarse grid; the argument must
     * be non-null. min_size replaces the default scale.
     */
    public SShear(String resolution, int wind_smooth_times, int level, float min_size) {

        if (resolution.toLowerCase().equals("high"))
            rtype = 0;
        else {
            rtype = 1;
        }

        this.wind_smooth_times = wind_smooth_times;
        this.level = level;
        this.scale = min_size;
    }


    public WeatherSystems identify(VectorData wind0, Calendar time, int dtime) {

        String strtime = MyMath.getFileNameFromCalendar(time);
        String strdtime = String.format("%03d", dtime);
        // Yields a name such as "<strtime>.024" for dtime 24, used only to name debug output
        // files.
        String fileName = strtime + "." + strdtime;

        // Resampling and smoothing act on the object returned by copy rather than on wind0.
        VectorData wind = wind0.copy();
        if (rtype == 0) {
            wind.reSetResolution(0.1f);
        } else {
            wind.reSetResolution(0.5f);
        }

        wind.smooth(wind_smooth_times);

        GridData speed = VectorMathod.getMod(wind);
        VectorData grad_speed = VectorMathod.getGrads(speed);
        VectorData dir_n = VectorMathod.getDirection(wind);
        dir_n = VectorMathod.rotate(dir_n, -90);
        GridData sh1 = VectorMathod.dot(grad_speed, dir_n);

        if (DebugDir.debuging) {
            sh1.writeToFile(DebugDir.dir_debug + "sh1\\" + fileName, strtime);
        }

        GridData shearpoint = other_person_shear(wind);

        if (DebugDir.debuging) {
            shearpoint.writeToFile(DebugDir.dir_debug + "shearpoint\\" + fileName, strtime);
        }

        if (DebugDir.debuging) {
            wind.writeToFile(DebugDir.dir_debug + "wind\\" + fileName, strtime);
        }

        // The first ridge trace uses a uniform direction (u=1, v=-1) everywhere; from the second
        // pass on, the loop replaces it with directions taken from the lines found.
        VectorData tranDirection = new VectorData(wind.gridInfo);
        tranDirection.v.setValue(-1f);
        tranDirection.u.setValue(1f);

        // Each cell gets the largest two-sided cyclonic cross-flow found over 36 diameters of
        // radius adveR, or 0 when none qualifies.
        GridData directionShear = getDirMaxShear(wind, adveR[rtype]);


        GridData round = get_round(wind, adveR[rtype]);

        if (DebugDir.debuging)
            round.writeToFile(DebugDir.dir_debug + "round\\" + fileName, strtime);


        ArrayList<float[]> round_points = new ArrayList<float[]>();
        // The border margin comes from the scale in grid cells plus 3, e.g. scale 3 with dlon 0.1
        // gives 33 cells. Because it is at least 3, the 5x5 neighbourhood test below never indexes
        // outside the grid.
        int ns = (int) (scale / round.gridInfo.dlon) + 3;

        for (int i = ns; i < round.gridInfo.nlon - ns; i++) {
            for (int j = ns; j < round.gridInfo.nlat - ns; j++) {

                // Written as a negation so that NaN cells are skipped as well as values under 0.5.
                if (!(round.dat[i][j] >= 0.5)) continue;

                boolean ismax = true;

                for (int p = -2; p < 3; p++)
                    for (int q = -2; q < 3; q++) {
                        // Only a strictly larger neighbour disqualifies a cell, so adjacent cells
                        // on a flat top each become round points.
                        if (round.dat[i + p][j + q] > round.dat[i][j]) {
                            ismax = false;
                        }
                    }

                if (ismax) {
                    float[] point1 = new float[2];
                    // Converts grid indices to longitude/latitude so the points can be compared
                    // with line points by surface distance.
                    point1[0] = i * round.gridInfo.dlon + round.gridInfo.startlon;
                    point1[1] = j * round.gridInfo.dlat + round.gridInfo.startlat;
                    round_points.add(point1);
                }
            }
        }


        ArrayList<Line> shearLine = new ArrayList<Line>();

        // Smoothing happens after the debug copy of round and before every later use: ridges,
        // markers, the stored value and ids all see the smoothed grid.
        directionShear.smooth(3);

        if (DebugDir.debuging) {
            directionShear.writeToFile(DebugDir.dir_debug + "shear\\" + fileName, strtime);
        }

        float[] dirsp_the = {-0.5f, -0.7f};
        // The marker grid is sign01 of directionShear shifted down by 0.5 (high resolution) or
        // 0.7, and cutLines uses it to trim lines to strong-shear areas.
        GridData marker = directionShear.add(dirsp_the[rtype]).sign01();

        // Ten passes refine tranDirection from the previous pass's lines. The last pass (k=9)
        // skips getNucleusLine, so the lines kept are only ridged, cut, smoothed and
        // length-filtered.
        for (int k = 0; k < 10; k++) {

            shearLine = SystemIdentification.HighValueAreaRidge(tranDirection, directionShear, level);

            if (DebugDir.debuging) {
                LineDealing.writeToFile(DebugDir.dir_debug + "\\shearLine.txt", shearLine);
            }


            shearLine = LineDealing.cutLines(shearLine, marker);
            LineDealing.smoothLines(shearLine, 10);

            // Inside the loop lines need only half the scale; the full scale is applied after the
            // speed cut below.
            shearLine = SystemIdentification.getLongLine(scale / 2, shearLine);

            if (DebugDir.debuging) {
                LineDealing.writeToFile(DebugDir.dir_debug + "\\shearLine.txt", shearLine);
            }

            if (k < 9) {
                // The threshold is passed back as a positive number, e.g. 0.5 for rtype 0.
                shearLine = SystemIdentification.getNucleusLine(shearLine, directionShear, -dirsp_the[rtype]);

                if (DebugDir.debuging) {
                    LineDealing.writeToFile(DebugDir.dir_debug + "\\shearLine.txt", shearLine);
                }


            }

            tranDirection = SystemIdentification.getDirectionFromLine(shearLine, marker);
        }

        float[] ss = {-24, -8};

        // Adding -24 (or -8) and negating flips the sign where speed crosses 24 (or 8), so
        // cutLines trims lines against that speed level.
        marker = speed.add(ss[rtype]).mutiply(-1).sign01();
        shearLine = LineDealing.cutLines(shearLine, marker);
        shearLine = SystemIdentification.getLongLine(scale, shearLine);

        // split lines at the point nearest to a circulation centre
        ArrayList<Line> line_npc = new ArrayList<Line>();
        for (int n = 0; n < shearLine.size(); n++) {
            Line line1 = shearLine.get(n);

            boolean near_c = true;
            int np = line1.point.size();

            float[] point1 = line1.point.get(0);
            float[] point2 = line1.point.get(np - 1);

            // The endpoint-to-endpoint distance bounds the scan: walking along a line from its
            // start, the search for a centre stops at the first point farther away than this.
            float lenght = MyMath.dis_on_earth_surface(point1[0], point1[1], point2[0], point2[1]);
            // Only centres closer than adveR count, and mini stays -1 when none is found.
            float mindis = adveR[rtype];
            int mini = -1;

            for (int j = 0; j < round_points.size(); j++) {

                point1 = round_points.get(j);
                for (int i = 0; i < np; i++) {
                    point2 = line1.point.get(i);

                    float dis = MyMath.dis_on_earth_surface(point1[0], point1[1], point2[0], point2[1]);
                    if (dis > lenght) break;
                    if (dis < mindis) {
                        mindis = dis;
                        mini = i;
                    }
                }
            }


            // A line is split only if its nearest point has at least two points on each side, e.g.
            // with np=10, mini must lie in 2..7; mini=-1 also fails here.
            if (mini < 2 || mini >= np - 2)
                near_c = false;

            if (near_c) {
                Line line_new1 = new Line();
                // The split point ends the first half and starts the second, so both halves
                // contain it.
                for (int i = 0; i <= mini; i++) {
                    line_new1.point.add(line1.point.get(i));
                }

                Line line_new2 = new Line();
                for (int i = mini; i < np; i++) {
                    line_new2.point.add(line1.point.get(i));
                }

                line_npc.add(line_new1);
                line_npc.add(line_new2);
            } else {
                line_npc.add(line1);
            }
        }

        shearLine = line_npc;

        ArrayList<Line> split_lines = new ArrayList<Line>();

        for (Line line : shearLine) {
            line.line_type = "c";
            int np = line.point.size();
            int[] cwtype = new int[np];
            for (int i = 0; i < np; i++) {
                float[] p0 = line.point.get(i);

                float[] windm = VectorMathod.getValue(wind, p0);

                // A point is class 1 when v is positive and exceeds u, and class -1 otherwise.
                if (windm[1] > 0 && windm[1] > windm[0])
                    cwtype[i] = 1;
                else
                    cwtype[i] = -1;

            }

            // min_point is both the run length below which a class run gets flipped and the
            // minimum point count a split piece needs to be kept.
            int min_point = 5;
            // Each of the 9 passes flips only the single shortest interior run shorter than
            // min_point. Example: -1,-1,-1,1,1,-1,... has a run of length 2 at i=3, which becomes
            // -1.
            for (int k = 1; k < 10; k++) {
                int min_l = min_point;
                int min_s = 0;
                for (int i = 1; i < np - 1; i++) {
                    if (cwtype[i] != cwtype[i - 1]) {
                        int j = 0;
                        for (j = 0; j < min_l; j++) {
                            if (i + j >= np) break;
                            if (cwtype[i + j] != cwtype[i]) break;
                        }

                        // The strict j<min_l keeps the earliest of equal-length runs. i+j<np
                        // requires the run to end before the last point, so runs touching the line
                        // end are never flipped.
                        if (j < min_l && i + j < np) {
                            min_l = j;
                            min_s = i;
                        }
                    }
                }

                // min_s can be 0 only when nothing was found, because the scan starts at i=1.
                if (min_s > 0) {
                    for (int j = 0; j < min_l; j++)
                        cwtype[min_s + j] *= -1;
                }
            }

            Line newone = new Line();
            newone.point.add(line.point.get(0));
            // Class -1 maps to "c" and class 1 to "w", here and at every split below.
            if (cwtype[0] == -1) {
                newone.line_type = "c";
            } else {
                newone.line_type = "w";
            }

            for (int i = 1; i < np; i++) {
                newone.point.add(line.point.get(i));

                // At a class change the boundary point closes the current piece and opens the
                // next, so consecutive pieces share one point.
                if (cwtype[i] != cwtype[i - 1]) {
                    // Pieces under min_point points are discarded, leaving a gap in the line.
                    if (newone.point.size() >= min_point) {
                        newone.setLenght();
                        split_lines.add(newone);
                    }
                    newone = new Line();
                    newone.point.add(line.point.get(i));

                    if (cwtype[i] == -1) {
                        newone.line_type = "c";
                    } else {
                        newone.line_type = "w";
                    }
                }
            }
            if (newone.point.size() >= min_point) {
                newone.setLenght();
                split_lines.add(newone);
            }
        }
        WeatherSystems shear = new WeatherSystems("shear", level, time, dtime);
        shear.setAxes(split_lines);
        shear.setValue(directionShear);

        // The region ids are cut from the smoothed directionShear at threshold 0.
        GridData ids = SystemIdentification.getCuttedRegion(directionShear, 0);

        if (DebugDir.debuging) {
            ids.writeToFile(DebugDir.dir_debug + "/ids.txt");
        }
        shear.setIds(ids);
        return shear;
    }


    /**
     * An iterative variant without round points or class splitting: each of the ten passes
     * recomputes both shear grids from the current tranDirection before tracing ridges.
     */
    public WeatherSystems identify1(VectorData wind0, Calendar time, int dtime) {

        String strtime = MyMath.getFileNameFromCalendar(time);
        String strdtime = String.format("%03d", dtime);
        String fileName = strtime + "." + strdtime;

        VectorData wind = wind0.copy();
        if (rtype == 0) {
            wind.reSetResolution(0.1f);
        } else {
            wind.reSetResolution(0.5f);
        }

        wind.smooth(wind_smooth_times);

        if (DebugDir.debuging)
            wind.writeToFile(DebugDir.dir_debug + "wind\\" + fileName, strtime);

        VectorData tranDirection = new VectorData(wind.gridInfo);
        tranDirection.v.setValue(-1f);
        tranDirection.u.setValue(1f);


        GridData directionShear = null;
        GridData marker = null;
        GridData dirsp = null;
        ArrayList<Line> shearLine = null;


        float[] dirsp_the = {-0.2f, -0.5f};
        for (int k = 0; k < 10; k++) {
            directionShear = getMeanDirectionShear(tranDirection, wind);

            if (DebugDir.debuging)
                directionShear.writeToFile(DebugDir.dir_debug + "\\directionShear.txt");

            GridData VV_ = getLineVV_(tranDirection, wind);
            int[] vv_st = {1, 3};
            // Smoothing iterations come from vv_st, 1 at high and 3 at low resolution.
            VV_.smooth(vv_st[rtype]);

            if (DebugDir.debuging)
                VV_.writeToFile(DebugDir.dir_debug + "\\vv_.txt");


            // Keeps directionShear only where sign01 of VV_ allows, i.e. where the two sides of a
            // point show a wind change.
            dirsp = directionShear.mutiply(VV_.sign01());
            int[] dirsp_st = {1, 1};
            dirsp.smooth(dirsp_st[rtype]);

            if (DebugDir.debuging)
                dirsp.writeToFile(DebugDir.dir_debug + "\\dirsp.txt");

            // The marker threshold is 0.2 at high and 0.5 at low resolution, lower than the
            // thresholds identify uses.
            marker = dirsp.add(dirsp_the[rtype]).sign01();


            if (DebugDir.debuging)
                tranDirection.writeToFile(DebugDir.dir_debug + "\\tranD.txt", strtime);

            if (DebugDir.debuging)
                directionShear.writeToFile(DebugDir.dir_debug + "\\directionShear.txt");

            shearLine = SystemIdentification.HighValueAreaRidge(tranDirection, dirsp, level);

            if (DebugDir.debuging)
                LineDealing.writeToFile(DebugDir.dir_debug + "\\shearLine0.txt", shearLine);

            shearLine = LineDealing.cutLines(shearLine, marker);
            LineDealing.smoothLines(shearLine, 10);

            shearLine = SystemIdentification.getLongLine(scale, shearLine);

            if (DebugDir.debuging)
                LineDealing.writeToFile(DebugDir.dir_debug + "\\shearLine1.txt", shearLine);


            if (k < 9) {
                shearLine = SystemIdentification.getNucleusLine(shearLine, dirsp, -dirsp_the[rtype]);
            }

            // Unlike identify, the next direction is derived with the sign of directionShear
            // rather than with marker.
            tranDirection = SystemIdentification.getDirectionFromLine(shearLine, directionShear.sign01());
        }

        WeatherSystems shear = new WeatherSystems("shear", level, time, dtime);
        shear.setAxes(shearLine);
        shear.setValue(dirsp);

        GridData ids = SystemIdentification.getCuttedRegion(dirsp, 0);

        if (DebugDir.debuging) {
            ids.writeToFile(DebugDir.dir_debug + "/ids.txt");
        }
        shear.setIds(ids);
        // reset runs after axes, value and ids are all set.
        shear.reset();
        return shear;
    }


    /**
     * Samples a cross-flow projection along the tracing direction on both sides of each point over
     * 0..adveR and adds the two means. The projection onto the tracing direction is taken on one
     * side and onto its reverse on the other, so opposing cross-line winds on the two sides add
     * up.
     */
    @SuppressWarnings("Duplicates")
    private GridData getMeanDirectionShear(VectorData ptranWind, VectorData wind) {

        // The reversed tracing vector walks the upstream half-line; ptranWind itself walks the
        // other half.
        VectorData mtranWind = VectorMathod.rotate(ptranWind, 180);
        VectorData pDirection = VectorMathod.getDirection(ptranWind);
        VectorData mDirection = VectorMathod.rotate(pDirection, 180);
        VectorData rWindDirection = VectorMathod.getDirection(VectorMathod.rotate(wind, 90));


        GridData shear = VectorMathod.dot(pDirection, rWindDirection);
        GridData upperShear = getLineMean(0, adveR[rtype], mtranWind, shear);

        // shear is rebuilt from the reversed direction for the second mean, then reused as the
        // output array, which is safe because getLineMean returns new grids.
        shear = VectorMathod.dot(mDirection, rWindDirection);
        GridData downShear = getLineMean(0, adveR[rtype], ptranWind, shear);

        for (int i = 0; i < shear.gridInfo.nlon; i++) {
            for (int j = 0; j < shear.gridInfo.nlat; j++) {
                // A cell is set to 0 if either half-line left the grid.
                if (upperShear.dat[i][j] != 9999.0f && downShear.dat[i][j] != 9999.0f) {
                    shear.dat[i][j] = upperShear.dat[i][j] + downShear.dat[i][j];
                } else shear.dat[i][j] = 0;
            }
        }
        return shear;
    }

    /**
     * Marks cells where the mean wind direction differs across the point along the tracing line.
     * The result is 1 when the two side means of v differ in sign or one is zero, or when both are
     * positive and either side's u is negative. Both v negative leaves the cell unset, and an
     * off-grid half-line sets 0.
     */
    private GridData getLineVV_(VectorData ptranWind, VectorData wind) {
        VectorData windDirection = VectorMathod.getDirection(wind);

        VectorData mtranWind = VectorMathod.rotate(ptranWind, 180);

        GridData upperV = getLineMean(0, adveR[rtype], mtranWind, windDirection.v);
        GridData downV = getLineMean(0, adveR[rtype], ptranWind, windDirection.v);

        GridData upperU = getLineMean(0, adveR[rtype], mtranWind, windDirection.u);
        GridData downU = getLineMean(0, adveR[rtype], ptranWind, windDirection.u);

        GridData VV = new GridData(upperV.gridInfo);
        for (int i = 0; i < upperV.gridInfo.nlon; i++) {
            for (int j = 0; j < upperV.gridInfo.nlat; j++) {

                if (upperU.dat[i][j] == 9999.0f || downU.dat[i][j] == 9999.0f) {
                    VV.dat[i][j] = 0;
                    continue;
                }

                if (upperV.dat[i][j] < 0 && downV.dat[i][j] < 0)
                    continue;

                if (upperV.dat[i][j] * downV.dat[i][j] <= 0) {
                    VV.dat[i][j] = 1;
                    continue;
                }


                if (upperU.dat[i][j] < 0 || downU.dat[i][j] < 0)
                    VV.dat[i][j] = 1;
            }
        }
        return VV;
    }

    /**
     * Averages grid at 10 points along vector, at d[k] = start + (end-start)(k+1)/10 times the
     * vector. With 0..0.2 the points lie at 0.02, 0.04, ..., 0.2, so the start point itself is
     * excluded. The longitude step is divided by cos(lat), so steps are in latitude-degree units
     * and grow with the vector's length. vector must share grid's dimensions. Any off-grid sample
     * makes the cell 9999.0f.
     */
    public static GridData getLineMean(float start, float end, VectorData vector, GridData grid) {

        GridData lineMean = new GridData(grid.gridInfo);

        int nlon = lineMean.gridInfo.nlon;
        int nlat = lineMean.gridInfo.nlat;

        float dlat = lineMean.gridInfo.dlat;
        float dlon = lineMean.gridInfo.dlon;

        float slat = lineMean.gridInfo.startlat;
        float slon = lineMean.gridInfo.startlon;

        float[] point0 = new float[2];
        float[] point = new float[2];
        float[] dxy = new float[2];

        float[] d = new float[10];
        for (int k = 0; k < d.length; k++)
            d[k] = start + (end - start) * (k + 1) / d.length;


        for (int j = 0; j < nlat; j++) {
            point0[1] = slat + j * dlat;
            float sr = (float) Math.cos(3.14 * point0[1] / 180);

            for (int i = 0; i < nlon; i++) {
                boolean nearEdge = false;
                point0[0] = slon + i * dlon;

                for (int k = 0; k < d.length; k++) {
                    dxy[0] = d[k] * vector.u.dat[i][j];
                    dxy[1] = d[k] * vector.v.dat[i][j];

                    point[0] = point0[0] + dxy[0] / sr;
                    point[1] = point0[1] + dxy[1];

                    float value = VectorMathod.getValue(grid, point);

                    if (value == 9999.0f) {
                        nearEdge = true;
                        break;
                    }

                    // Accumulates onto the cell of the new grid, whose starting value is taken as
                    // the base of the sum.
                    lineMean.dat[i][j] += value;
                }

                if (nearEdge)
                    lineMean.dat[i][j] = 9999.0f;
                else
                    lineMean.dat[i][j] /= d.length;
            }
        }

        return lineMean;
    }


    public static GridData getDirMaxShear(VectorData wind, float scale_r) {

        VectorData windD = VectorMathod.getDirection(wind);
        GridInfo gridInfo = wind.gridInfo;

        float[] point1 = new float[2];
        float[] point2 = new float[2];
        GridData dirMaxShear = new GridData(gridInfo);

        for (int j = 0; j < gridInfo.nlat; j++) {
            float lat0 = gridInfo.startlat + j * gridInfo.dlat;
            float sr = (float) Math.cos(3.1415926 * lat0 / 180);

            for (int i = 0; i < gridInfo.nlon; i++) {
                float lon0 = gridInfo.startlon + i * gridInfo.dlon;

                // Covers 36 diameters (0..175 degrees in 5-degree steps); each one samples both
                // opposite ends.
                for (int s = 0; s < 180; s += 5) {

                    float angle = (float) (s * 3.1415926 / 180);
                    float cs = (float) Math.cos(angle);
                    float ss = (float) Math.sin(angle);
                    float dlon = scale_r * cs / sr;
                    float dlat = scale_r * ss;

                    point1[0] = lon0 + dlon;
                    point1[1] = lat0 + dlat;

                    point2[0] = lon0 - dlon;
                    point2[1] = lat0 - dlat;


                    float u1 = VectorMathod.getValue(windD.u, point1);
                    float v1 = VectorMathod.getValue(windD.v, point1);


                    float u2 = VectorMathod.getValue(windD.u, point2);
                    float v2 = VectorMathod.getValue(windD.v, point2);

                    // Only u is checked for off-grid. A cell within scale_r of the edge is reset
                    // to 0 and its angle scan stops.
                    if (u1 == 9999.0f || u2 == 9999.0f) {
                        dirMaxShear.dat[i][j] = 0;
                        break;
                    }

                    // This is the cross product of the radius vector (cs,ss) with the wind
                    // direction at point1. shear2 is the same product for the opposite radius
                    // (-cs,-ss). Both positive means flow turns counterclockwise about the centre
                    // at both ends.
                    float shear1 = v1 * cs - u1 * ss;
                    float shear2 = -v2 * cs + u2 * ss;

                    // A diameter counts only if both ends qualify; the cell keeps the largest sum,
                    // and stays 0 otherwise.
                    if (shear1 > 0 && shear2 > 0) {

                        if (shear1 + shear2 > dirMaxShear.dat[i][j]) {
                            dirMaxShear.dat[i][j] = shear1 + shear2;
                        }
                    }
                }

            }
        }

        return dirMaxShear;
    }


    /**
     * Samples 72 ring points (5-degree steps) at radius scale_r and takes the counterclockwise
     * cross component at each. A cell scores 1 - (max - min) if every component is non-negative,
     * and 0 if any is negative or off-grid. Example: max 0.9, min 0.6 gives 0.7, which passes the
     * 0.5 threshold in identify.
     */
    public static GridData get_round(VectorData wind, float scale_r) {

        VectorData windD = VectorMathod.getDirection(wind);
        GridInfo gridInfo = wind.gridInfo;

        float[] point1 = new float[2];
        float[] point2 = new float[2];
        GridData round = new GridData(gridInfo);

        for (int j = 0; j < gridInfo.nlat; j++) {
            float lat0 = gridInfo.startlat + j * gridInfo.dlat;
            float sr = (float) Math.cos(3.1415926 * lat0 / 180);

            for (int i = 0; i < gridInfo.nlon; i++) {
                float lon0 = gridInfo.startlon + i * gridInfo.dlon;

                // maxs starts at -1 and mins at 1 so the first sample sets both.
                float maxs = -1;
                float mins = 1;
                for (int s = 0; s < 360; s += 5) {

                    float angle = (float) (s * 3.1415926 / 180);
                    float cs = (float) Math.cos(angle);
                    float ss = (float) Math.sin(angle);
                    float dlon = scale_r * cs / sr;
                    float dlat = scale_r * ss;

                    point1[0] = lon0 + dlon;
                    point1[1] = lat0 + dlat;

                    float u1 = VectorMathod.getValue(windD.u, point1);
                    float v1 = VectorMathod.getValue(windD.v, point1);


                    if (u1 == 9999.0f) {
                        // Forcing mins negative makes an off-grid ring score 0 at the check below.
                        mins = -1;
                        break;
                    }

                    float shear1 = v1 * cs - u1 * ss;

                    if (shear1 > maxs)
                        maxs = shear1;
                    if (shear1 < mins)
                        mins = shear1;
                }

                if (mins < 0)
                    round.dat[i][j] = 0;
                else
                    round.dat[i][j] = 1 - maxs + mins;
            }
        }

        return round;
    }


    /**
     * Flags cells where the wind direction changes sharply between neighbours. The loop bounds
     * 1..n-2 keep i+1 and j+1 inside the grid.
     */
    public static GridData other_person_shear(VectorData wind0) {

        GridInfo gf = wind0.gridInfo;

        GridData shearPoint = new GridData(gf);

        VectorData wind = VectorMathod.getDirection(wind0);
        // cosine of 5 degrees
        float mdot = (float) Math.cos(Math.PI / 36);


        for (int i = 1; i < gf.nlon - 1; i++) {
            for (int j = 1; j < gf.nlat - 1; j++) {

                // First test, against the i+1 neighbour: v negative at i and positive at i+1. The
                // cell is flagged when the two directions' dot is below cos 5 degrees, and in
                // either case the j+1 tests are skipped.
                if (wind.v.dat[i][j] < 0 && wind.v.dat[i + 1][j] > 0) {
                    float dot = wind.u.dat[i][j] * wind.u.dat[i + 1][j] +
                            wind.v.dat[i][j] * wind.v.dat[i + 1][j];

                    if (dot < mdot) {
                        shearPoint.dat[i][j] = 1;
                    }
                    continue;
                } else {
                    float dot = wind.u.dat[i][j] * wind.u.dat[i][j + 1] +
                            wind.v.dat[i][j] * wind.v.dat[i][j + 1];

                    // Against the j+1 neighbour, nearly parallel directions (dot above cos 5
                    // degrees) end the checks for this cell.
                    if (dot > mdot)
                        continue;
                }


                // Three sign patterns between j and j+1 flag the cell: u turning from positive to
                // negative, v going from positive to negative with u positive at both, or v going
                // from positive to negative with u negative at both.
                if (wind.u.dat[i][j + 1] < 0 && wind.u.dat[i][j] > 0) {
                    shearPoint.dat[i][j] = 1;
                    continue;
                }


                if (wind.u.dat[i][j + 1] > 0 && wind.v.dat[i][j + 1] < 0 &&
                        wind.u.dat[i][j] > 0 && wind.v.dat[i][j] > 0) {
                    shearPoint.dat[i][j] = 1;
                    continue;
                }

                if (wind.u.dat[i][j + 1] < 0 && wind.v.dat[i][j + 1] < 0 &&
                        wind.u.dat[i][j] < 0 && wind.v.dat[i][j] > 0) {
                    shearPoint.dat[i][j] = 1;
                    continue;
                }
            }
        }
        return shearPoint;
    }
}
