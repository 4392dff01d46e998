/*
 * Writes and reads back MICAPS-style grid, wind and diamond 14 files, checking values, grid
 * geometry and the time text in the header. It also checks path and time formatting and surface
 * distances in MyMath. Reads of missing or malformed files must fail with the path in the message.
 * A diamond 14 round trip carries lines, troughs, contours, symbols and notes through.
 */
package basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MicapsFilesTest {

    @Test
    public void gridAndWindFilesReadBackWhatWasWritten() throws Exception {
        File dir = Files.createTempDirectory("micaps").toFile();
        // 12 by 3 points from 100E 20N at 2.5 degrees, so endlon is 100+11*2.5=127.5.
        GridData grid = new GridData(new GridInfo(12, 3, 100, 20, 2.5f, 2.5f));
        VectorData wind = new VectorData(grid.gridInfo);
        for (int i = 0; i < 12; i++)
            for (int j = 0; j < 3; j++) {
                // For example dat[11][2]=5800+11+0.5=5811.5, u[10][1]=10-1=9 and
                // v[10][2]=-2.5*2=-5.
                grid.dat[i][j] = 5800 + i + 0.25f * j;
                wind.u.dat[i][j] = i - j;
                wind.v.dat[i][j] = -2.5f * j;
            }
        // Folder "a" does not exist yet; the read-back below needs writeToFile to create it.
        grid.writeToFile(dir + "/a/h.000", "2024070108");
        wind.writeToFile(dir + "/w.000", "2024070108");
        GridData g = new GridData(dir + "/a/h.000");
        VectorData w = new VectorData(dir + "/w.000");
        assertEquals(12, g.gridInfo.nlon);
        assertEquals(127.5f, w.gridInfo.endlon, 1e-4);
        assertEquals(5811.5f, g.dat[11][2], 1e-3);
        assertEquals(9f, w.u.dat[10][1], 1e-5);
        assertEquals(-5f, w.v.dat[10][2], 1e-5);
        assertTrue(new String(Files.readAllBytes(new File(dir + "/a/h.000").toPath())).contains("2024 07 01 08"));
    }

    @Test
    public void aMissingOrWrongFileIsAnExceptionNamingIt() throws Exception {
        File f = File.createTempFile("grid", ".000");
        // A header with no grid description, so the read cannot complete.
        Files.write(f.toPath(), "diamond 11 x\n2024 7 1 8 0 0\n".getBytes());
        for (String path : new String[]{f + "", f + ".missing"}) {
            try {
                new GridData(path);
                // AssertionError is not an Exception, so it escapes the catch and fails the test
                // if no exception was thrown.
                throw new AssertionError(path);
            } catch (Exception e) {
                assertTrue(e.getMessage().contains(path));
            }
        }
    }

    @Test
    public void northToSouthRowsAreTurned() throws Exception {
        File f = File.createTempFile("grid", ".000");
        // Rows are listed north first with dlat -1: "1 2" lies on 31N and "3 4" on 30N.
        Files.write(f.toPath(), "diamond 4 x\n24 7 1 8 0 500\n1 -1 100 101 31 30 2 2 4 0 0 1 0\n1 2\n3 4\n".getBytes());
        GridData g = new GridData(f.getPath());
        assertEquals(30f, g.gridInfo.startlat, 0);
        // After reading, row 0 is the southern row at 30N, so dat[0][0]=3 and dat[1][1] (101E,
        // 31N) = 2.
        assertEquals(3f, g.dat[0][0], 0);
        assertEquals(2f, g.dat[1][1], 0);
    }

    @Test
    public void pathsAndTimesFollowTheModel() {
        java.util.Calendar t = MyMath.getCalendarFromString("2024070108");
        // TTT is the lead hour padded to three digits: 24 becomes 024 and 3 becomes 003.
        assertEquals("24070108.024", MyMath.getPath("YYMMDDHH.TTT", t, 24));
        assertEquals("w/500/2024/070108.003", MyMath.getPath("w/500/YYYY/MMDDHH.TTT", t, 3));
        assertEquals("2024070108", MyMath.getFileNameFromCalendar(t));
        // Distance is given in degrees of arc: 10 degrees of latitude gives 10.
        assertEquals(10f, MyMath.dis_on_earth_surface(100, 20, 100, 30), 1e-3);
        // 10 degrees of longitude at 60N is about 10*cos(60°)=5.
        assertEquals(5f, MyMath.dis_on_earth_surface(0, 60, 10, 60), 0.1);
    }

    @Test
    public void micaps14ReadsBackTheLinesSymbolsContoursAndNotesItWrote() throws Exception {
        Graphy g = new Graphy();
        Line l = new Line();
        for (int k = 0; k < 5; k++) l.point.add(new float[]{100 + k, 30 + k % 2});
        g.line.add(l);
        // The same line is stored as a plain line and as a trough; the symbol is also added as a
        // note.
        g.trough.add(l);
        Line c = l.copy();
        c.label = "5840";
        g.contour.add(c);
        Symbol s = new Symbol();
        s.type = 60;
        s.lon = 110;
        s.lat = 25;
        s.table = "高";
        g.symbol.add(s);
        g.note.add(s);
        File f = File.createTempFile("m14", ".000");
        new Micaps14Data(g).writeToFile(f);
        Graphy r = new Micaps14Data(f).graphy;
        assertEquals(104f, r.line.get(0).point.get(4)[0], 1e-3);
        // A plain line carries no label, so it reads back with value 9999.
        assertEquals(9999f, r.line.get(0).value, 0);
        assertEquals(5, r.trough.get(0).point.size());
        // The trough written reads back into jet as well as into trough.
        assertEquals(5, r.jet.get(0).point.size());
        // The contour label "5840" comes back as its numeric value.
        assertEquals(5840f, r.contour.get(0).value, 0);
        assertEquals("高", r.symbol.get(0).table);// written and read as GBK
        assertEquals(25f, r.note.get(0).lat, 1e-3);
        Graphy both = new Graphy();
        both.add(r);
        // add merges the jet list of r into the empty Graphy.
        assertEquals(1, both.jet.size());
    }
}
