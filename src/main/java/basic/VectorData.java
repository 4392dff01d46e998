/*
 * Pairs u and v component grids on one grid description. Reading a MICAPS type 11 file uses the
 * same token parsing as GridData and then fills both components. Resampling, smoothing and copying
 * are applied to both components, and writing sends u and v to the shared writer.
 */
package basic;

public class VectorData extends Data {
    public GridData u, v;
    public GridInfo gridInfo;

    public VectorData(GridInfo gridInfo) {
        this.gridInfo = gridInfo;
        u = new GridData(gridInfo);
        v = new GridData(gridInfo);
    }

    // MICAPS type 11 file: the u block, then the v block
    public VectorData(String path) throws Exception {
        String[] t = GridData.readMicaps(path, "11");
        try {
            gridInfo = GridData.readInfo(t);
            u = new GridData(gridInfo);
            v = new GridData(gridInfo);
            boolean flip = Float.parseFloat(t[7]) < 0;
            // u values start at token 14 and v values follow nlon * nlat tokens later; both use
            // the same flip.
            u.fill(t, 14, flip);
            v.fill(t, 14 + gridInfo.nlon * gridInfo.nlat, flip);
        } catch (Exception e) {
            throw new Exception(path + " 文件格式异常");
        }
    }

    @Override
    public VectorData copy() {
        // The constructor's fresh grids are replaced by copies; gridInfo is the same object.
        VectorData vd = new VectorData(gridInfo);
        vd.u = u.copy();
        vd.v = v.copy();
        return vd;
    }

    public void reSetResolution(float d) {
        u.reSetResolution(d);
        v.reSetResolution(d);
        // v holds its own equal GridInfo, and the pair takes u's.
        gridInfo = u.gridInfo;
    }

    public void smooth(int times) {
        u.smooth(times);
        v.smooth(times);
    }

    public void writeToFile(String path, String time) {
        GridData.writeMicaps(path, "11", time, u, v);
    }
}
