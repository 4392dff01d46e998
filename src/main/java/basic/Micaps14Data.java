/*
 * Converts between a Graphy and a GBK-encoded text file made of a header and keyword sections
 * (LINES, LINES_SYMBOL, SYMBOLS, CLOSED_CONTOURS, NOTES_SYMBOL, WithProp_LINESYMBOLS). The file
 * constructor finds each section with a regex over the whole text, splits it into tokens and walks
 * them using the counts stored in the file, filling the Graphy lists and the y, m, d, h fields.
 * The Graphy constructors instead deep-copy an existing Graphy and may build a header string.
 * writeToFile emits the same sections from the Graphy, so lines, troughs, fox lines, symbols,
 * contours and notes it writes are read back into the same lists.
 */
package basic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Micaps14Data {
    /**
     * Date and hour for the second header line; the file constructor overwrites them, the Graphy
     * constructors leave these defaults.
     */
    public int y = 2010;
    public int m = 1;
    public int d = 1;
    public int h = 8;
    public Graphy graphy;
    /**
     * Header description; when null or empty, writeToFile uses the tail of the output file name
     * instead.
     */
    public String fileHead;

    public Micaps14Data(Graphy data) {
        // Works on a deep copy, so later edits to the caller's Graphy don't reach this object;
        // graphy is null if the copy fails.
        graphy = data.copy();
    }

    public Micaps14Data(Graphy data, Calendar cal, int h) {
        this(data);
        // The header is the calendar's two-digit year, month, day and hour, each followed by fixed
        // text, then h, more fixed text and the Graphy's name. The parameter h only enters this
        // text; the h field, like y, m and d, keeps its default.
        fileHead = String.format("%1$ty年%1$tm月%1$td日%1$tH时", cal) + h + "时效" + data.name;
    }

    public Micaps14Data(Graphy data, Calendar cal, int h, String str) {
        this(data);
        // Same header as the constructor above, with str in place of the Graphy's name.
        fileHead = String.format("%1$ty年%1$tm月%1$td日%1$tH时", cal) + h + "时效" + str;
    }

    public Micaps14Data(File file) throws Exception {
        graphy = new Graphy();
        String pat0 = "\\s+";
        // Each pattern starts at a section keyword; the greedy [\s\S]* with a $ alternative lets a
        // match run on to the end of the text, so the counts inside each section, not the match
        // end, decide how many tokens are read.
        String pat1 = "diamond[\\s\\S]*(LINES:|$)";
        String pat2 = "LINES:[\\s\\S]*(LINES_SYMBOL:|$)";
        String pat3 = "LINES_SYMBOL:[\\s\\S]*\\s(SYMBOLS:|$)";
        String pat4 = "SYMBOLS:[\\s\\S]*(CLOSED_CONTOURS:|$)";
        String pat5 = "CLOSED_CONTOURS:[\\s\\S]*(STATION_SITUATION|$)";
        // Unlike the others this pattern needs the WithProp_LINESYMBOLS: keyword to match, so
        // without it no notes are read.
        String pat9 = "NOTES_SYMBOL:[\\s\\S]*(WithProp_LINESYMBOLS:)";
        String pat10 = "WithProp_LINESYMBOLS:[\\s\\S]*";

        Pattern pattern0 = Pattern.compile(pat0);
        try {
            FileInputStream fi = new FileInputStream(file);
            // The whole file is read in one call sized by available() and decoded as GBK, the same
            // charset writeToFile uses.
            byte[] bytes = new byte[fi.available()];
            fi.read(bytes);
            fi.close();
            String context = new String(bytes, "GBK");
            Pattern pattern = Pattern.compile(pat1);
            Matcher matcher = pattern.matcher(context);
            boolean flag = matcher.find();
            String result;
            // Header tokens are diamond, the type number, a description that must be one token,
            // then year, month, day and hour at indexes 3 to 6.
            String[] result1 = pattern0.split(matcher.group(0));
            y = Integer.parseInt(result1[3]);
            m = Integer.parseInt(result1[4]);
            d = Integer.parseInt(result1[5]);
            h = Integer.parseInt(result1[6]);
            pattern = Pattern.compile(pat2);
            matcher = pattern.matcher(context);
            flag = matcher.find();
            if (flag) {
                result = matcher.group(0);
                result1 = pattern0.split(result);
                // Token 0 is the keyword and token 1 the line count; per line, width is at m+1
                // (unread), point count at m+2, then x, y and a skipped third value per point,
                // then the label and a label-point count c whose c triples are skipped.
                int numberOfLines = Integer.parseInt(result1[1]);
                // This local m hides the month field inside this block; it is only a token cursor.
                int m = 1;
                for (int i = 0; i < numberOfLines; i++) {
                    Line tmpLine = new Line();
                    int pointNum = Integer.parseInt(result1[m + 2]);
                    for (int j = 0; j < pointNum; j++) {
                        float[] pointTmp = new float[2];
                        pointTmp[0] = Float.parseFloat(result1[m + j * 3 + 3]);
                        pointTmp[1] = Float.parseFloat(result1[m + j * 3 + 4]);
                        tmpLine.point.add(pointTmp);
                    }
                    tmpLine.label = result1[m + 2 + pointNum * 3 + 1];
                    // A label of NoLabel in any case gives value 9999; any other label must parse
                    // as a float or the whole read fails.
                    if (!tmpLine.label.equalsIgnoreCase("NoLabel")) {
                        tmpLine.value = Float.parseFloat(tmpLine.label);
                    } else {
                        tmpLine.value = 9999;
                    }
                    int c = Integer.parseInt(result1[m + 2 + pointNum * 3 + 2]);
                    this.graphy.line.add(tmpLine);
                    // Example: with m = 1, 2 points and c = 1, the points sit at tokens 4-5 and
                    // 7-8, the label at 10, c at 11, and m becomes 14, so the next point count is
                    // token 16.
                    m += (2 + pointNum * 3 + 2 + c * 3);
                }
            }
            pattern = Pattern.compile(pat3);
            matcher = pattern.matcher(context);
            flag = matcher.find();
            if (flag) {
                result = matcher.group(0);
                result1 = pattern0.split(result);
                int numberOfLines = Integer.parseInt(result1[1]);
                int m = 1;
                for (int i = 0; i < numberOfLines; i++) {
                    Line tmpLine = new Line();
                    // Per line: type at m+1, an unread value at m+2, point count at m+3, point
                    // triples, the label, then one more token; no label points are skipped, so
                    // that count must be zero, as writeToFile writes it.
                    int type = Integer.parseInt(result1[m + 1]);
                    int pointNum = Integer.parseInt(result1[m + 3]);
                    for (int j = 0; j < pointNum; j++) {
                        float[] pointTmp = new float[2];
                        pointTmp[0] = Float.parseFloat(result1[m + j * 3 + 4]);
                        pointTmp[1] = Float.parseFloat(result1[m + j * 3 + 5]);
                        tmpLine.point.add(pointTmp);
                    }
                    tmpLine.label = result1[m + 3 + pointNum * 3 + 1];
                    // Type 0 goes to trough and every other type to fox; writeToFile writes
                    // troughs as type 0 and fox lines as type 38.
                    if (type == 0) {
                        this.graphy.trough.add(tmpLine);
                    } else {
                        this.graphy.fox.add(tmpLine);
                    }
                    // Example: m = 1 with 2 points puts type at 2, count at 4, points at 5-6 and
                    // 8-9, the label at 11, and moves m to 12, so the next type is token 13.
                    m += (3 + pointNum * 3 + 2);
                }
            }
            pattern = Pattern.compile(pat4);
            matcher = pattern.matcher(context);
            flag = matcher.find();
            if (flag) {
                result = matcher.group(0);
                result1 = pattern0.split(result);
                // Each symbol takes five tokens from index 2: type, lon, lat, var and a one-token
                // table, so symbol 1 uses tokens 7 to 11.
                int numberOfSymbols = Integer.parseInt(result1[1]);
                for (int i = 0; i < numberOfSymbols; i++) {
                    Symbol tmpSymbol = new Symbol();
                    tmpSymbol.type = Integer.parseInt(result1[i * 5 + 2]);
                    tmpSymbol.lon = Float.parseFloat(result1[i * 5 + 3]);
                    tmpSymbol.lat = Float.parseFloat(result1[i * 5 + 4]);
                    tmpSymbol.var = Float.parseFloat(result1[i * 5 + 5]);
                    tmpSymbol.table = result1[i * 5 + 6];
                    this.graphy.symbol.add(tmpSymbol);
                }
            }
            pattern = Pattern.compile(pat9);
            matcher = pattern.matcher(context);
            flag = matcher.find();
            if (flag) {
                result = matcher.group(0);
                // Notes are read per text line: element 0 is the header line and the last element
                // is the line ending in WithProp_LINESYMBOLS:, hence length - 2 notes.
                result1 = Pattern.compile("\\n").split(result);
                int numberOfNotes = result1.length - 2;
                for (int i = 0; i < numberOfNotes; i++) {
                    Symbol tmpNote = new Symbol();
                    // A limit of 5 keeps everything after var, spaces included, as the table text;
                    // a note line must not start with whitespace or its first token would be
                    // empty.
                    String[] result2 = pattern0.split(result1[i + 1], 5);
                    tmpNote.type = Integer.parseInt(result2[0]);
                    tmpNote.lon = Float.parseFloat(result2[1]);
                    tmpNote.lat = Float.parseFloat(result2[2]);
                    tmpNote.var = Float.parseFloat(result2[3]);
                    tmpNote.table = result2[4];
                    this.graphy.note.add(tmpNote);
                }
            }
            pattern = Pattern.compile(pat5);
            matcher = pattern.matcher(context);
            flag = matcher.find();
            if (flag) {
                result = matcher.group(0);
                result1 = pattern0.split(result);
                // Same token layout as LINES; the label-point count is read so its triples can be
                // skipped.
                int numOfCct = Integer.parseInt(result1[1]);
                int index = 1;
                for (int i = 0; i < numOfCct; i++) {
                    Line tmpCct = new Line();
                    int pointNum = Integer.parseInt(result1[index + 2]);
                    for (int j = 0; j < pointNum; j++) {
                        float[] pointTmp = new float[2];
                        pointTmp[0] = Float.parseFloat(result1[index + j * 3 + 3]);
                        pointTmp[1] = Float.parseFloat(result1[index + j * 3 + 4]);
                        tmpCct.point.add(pointTmp);
                    }
                    tmpCct.label = result1[index + 2 + pointNum * 3 + 1];
                    int controlNum = Integer.parseInt(result1[index + 2 + pointNum * 3 + 2]);
                    // The value is the first signed decimal number in the label, e.g. label 5880
                    // gives 5880 and -4.5 gives -4.5; with no number, value is not set here.
                    String pat11 = "-?\\d+(\\.\\d*)?";
                    pattern = Pattern.compile(pat11);
                    matcher = pattern.matcher(tmpCct.label);
                    if (matcher.find()) {
                        result = matcher.group(0);
                        tmpCct.value = Float.parseFloat(result);
                    }
                    this.graphy.contour.add(tmpCct);
                    // Advances exactly as in LINES: past width, count, point triples, label,
                    // label-point count and its triples.
                    index += (2 + pointNum * 3 + 2 + controlNum * 3);
                }
            }
            pattern = Pattern.compile(pat10);
            matcher = pattern.matcher(context);
            flag = matcher.find();
            if (flag) {
                result = matcher.group(0);
                result1 = pattern0.split(result);
                int numberOfJet = Integer.parseInt(result1[1]);
                // Tokens 2 to 9 are eight per-line attribute values (writeToFile writes a fixed
                // eight-value string), so the first point count is token 10.
                int index = 10;
                for (int i = 0; i < numberOfJet; i++) {
                    Line line = new Line();
                    int point_num = Integer.parseInt(result1[index]);
                    for (int j = 0; j < point_num; j++) {
                        float[] point = new float[2];
                        point[0] = Float.parseFloat(result1[index + j * 3 + 1]);
                        point[1] = Float.parseFloat(result1[index + j * 3 + 2]);
                        line.point.add(point);
                    }
                    line.label = result1[index + point_num * 3 + 1];
                    // Parsed only so a non-integer there fails the read; its value is unused, so
                    // no label points are skipped and the count must be zero.
                    Integer.parseInt(result1[index + point_num * 3 + 2]);
                    String pat11 = "-?\\d+(\\.\\d*)?";
                    pattern = Pattern.compile(pat11);
                    matcher = pattern.matcher(line.label);
                    if (matcher.find()) {
                        result = matcher.group(0);
                        line.value = Float.parseFloat(result);
                    }
                    // Lines from this section go to jet, while writeToFile fills this section from
                    // trough.
                    this.graphy.jet.add(line);
                    index += (point_num * 3 + 2);
                    // The +9 steps over the label-point count and the next line's eight attribute
                    // values; example: 2 points from index 10 put the label at 17, its count at
                    // 18, and the next point count at 27.
                    index += 9;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing header or a count that runs past the tokens, is
            // rethrown as a plain Exception with the absolute path and a fixed suffix; the
            // original exception is not attached.
            throw new Exception(file.getAbsolutePath() + "文件格式异常");
        }

    }

    public Micaps14Data(String pathFileName) throws Exception {
        this(new File(pathFileName));
    }

    /**
     * Each section is its keyword and count, then per item a header, point coordinates with a
     * 0.000 third value, and a label line followed by its label points.
     */
    public void writeToFile(File file) throws Exception {
        DecimalFormat df = new DecimalFormat("0.000");
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "GBK");
            BufferedWriter br = new BufferedWriter(writer);
            String head;
            // Without a header string the description is the file name's last 16 characters, or
            // all of it if shorter: a 20-character name yields characters 4 to 19. The reader
            // expects this description to be one token.
            if (this.fileHead == null || this.fileHead.equals("")) {
                int end = file.getName().length();
                int start = Math.max(0, end - 16);
                head = "diamond 14 " + file.getName().substring(start, end) + "\n";
            } else
                head = "diamond 14 " + this.fileHead + "\n";

            // The trailing 0 is written but not read back; the reader takes only the four date
            // tokens.
            head += this.y + " " + this.m + " " + this.d + " " + this.h + " 0\n";
            br.write(head);
            br.write("LINES: " + this.graphy.line.size() + "\n");
            for (int i = 0; i < this.graphy.line.size(); i++) {
                br.write("2 " + this.graphy.line.get(i).point.size());
                for (int j = 0; j < this.graphy.line.get(i).point.size(); j++) {
                    // A new text line starts before points 0, 4, 8 and so on, so each text line
                    // holds up to four points.
                    if (j % 4 == 0) {
                        br.write("\n");
                    }
                    float[] pointTmp = this.graphy.line.get(i).point.get(j);
                    br.write("   " + df.format(pointTmp[0]));
                    br.write("   " + df.format(pointTmp[1]));
                    br.write("     0.000");
                }
                // A cyclic line gets one label point taken from point index 1, so it needs at
                // least two points; otherwise it gets two label points, first and last, so it
                // needs at least one.
                if (this.graphy.line.get(i).iscycle) {
                    br.write("\n" + this.graphy.line.get(i).label + " " + 1 + "\n");
                    float[] pointTmp = this.graphy.line.get(i).point.get(1);
                    br.write("   " + df.format(pointTmp[0]));
                    br.write("   " + df.format(pointTmp[1]));
                    br.write("     0.000\n");
                } else {
                    br.write("\n" + this.graphy.line.get(i).label + " " + 2 + "\n");
                    float[] pointTmp = this.graphy.line.get(i).point.get(0);
                    br.write("   " + df.format(pointTmp[0]));
                    br.write("   " + df.format(pointTmp[1]));
                    br.write("     0.000");
                    int pointNum = this.graphy.line.get(i).point.size();
                    pointTmp = this.graphy.line.get(i).point.get(pointNum - 1);
                    br.write("   " + df.format(pointTmp[0]));
                    br.write("   " + df.format(pointTmp[1]));
                    br.write("     0.000\n");
                }
            }
            // Troughs are written before fox lines under one combined count; the first trough
            // point carries 1 instead of 0.000 as its third value.
            br.write("LINES_SYMBOL: " + (this.graphy.fox.size() + this.graphy.trough.size()) + "\n");
            for (int i = 0; i < this.graphy.trough.size(); i++) {
                br.write("0 4 " + this.graphy.trough.get(i).point.size());
                for (int j = 0; j < this.graphy.trough.get(i).point.size(); j++) {
                    if (j % 4 == 0) {
                        br.write("\n");
                    }
                    float[] pointTmp = this.graphy.trough.get(i).point.get(j);
                    br.write("   " + df.format(pointTmp[0]));
                    br.write("   " + df.format(pointTmp[1]));
                    if (j == 0) {
                        br.write("         1");
                    } else
                        br.write("     0.000");
                }
                // NoLabel 0 means no label points, matching the reader, which skips none in this
                // section.
                br.write("\nNoLabel 0\n");
            }
            for (int i = 0; i < this.graphy.fox.size(); i++) {
                br.write("38 3 " + this.graphy.fox.get(i).point.size());
                for (int j = 0; j < this.graphy.fox.get(i).point.size(); j++) {
                    if (j % 4 == 0) {
                        br.write("\n");
                    }
                    float[] pointTmp = this.graphy.fox.get(i).point.get(j);
                    br.write("   " + df.format(pointTmp[0]));
                    br.write("   " + df.format(pointTmp[1]));
                    br.write("     0.000");
                }
                br.write("\nNoLabel 0\n");
            }
            br.write("SYMBOLS: " + this.graphy.symbol.size() + "\n");
            for (int i = 0; i < this.graphy.symbol.size(); i++) {
                // Five columns per symbol as the reader expects; table must be one token for the
                // five-per-symbol read to line up.
                br.write(this.graphy.symbol.get(i).type + "  ");

                br.write("   " + df.format(this.graphy.symbol.get(i).lon));
                br.write("   " + df.format(this.graphy.symbol.get(i).lat));
                br.write("   " + df.format(this.graphy.symbol.get(i).var));
                br.write("   " + this.graphy.symbol.get(i).table + "\n");
            }
            br.write("CLOSED_CONTOURS: " + this.graphy.contour.size() + "\n");
            for (int i = 0; i < this.graphy.contour.size(); i++) {
                br.write("2  " + this.graphy.contour.get(i).point.size());
                for (int j = 0; j < this.graphy.contour.get(i).point.size(); j++) {
                    if (j % 4 == 0) {
                        br.write("\n");
                    }
                    float[] pointTmp = this.graphy.contour.get(i).point.get(j);
                    br.write("   " + df.format(pointTmp[0]));
                    br.write("   " + df.format(pointTmp[1]));
                    br.write("     0.000");
                }
                // Every contour gets one label point from point index 1, so each contour needs at
                // least two points.
                br.write("\n" + this.graphy.contour.get(i).label + " " + 1 + "\n");
                float[] pointTmp = this.graphy.contour.get(i).point.get(1);
                br.write("   " + df.format(pointTmp[0]));
                br.write("   " + df.format(pointTmp[1]));
                br.write("     0.000\n");
            }
            // Fixed sections with zero counts; the reader does not parse STATION_SITUATION,
            // WEATHER_REGION or FILLAREA.
            br.write("STATION_SITUATION\n");
            br.write("WEATHER_REGION:  0\n");
            br.write("FILLAREA:  0\n");
            br.write("NOTES_SYMBOL: " + this.graphy.note.size() + "\n");
            for (int i = 0; i < this.graphy.note.size(); i++) {
                br.write(this.graphy.note.get(i).type + " ");
                br.write("   " + df.format(this.graphy.note.get(i).lon));
                br.write("   " + df.format(this.graphy.note.get(i).lat));
                // var is truncated to an int, e.g. 3.9 is written as 3 and reads back as 3.0.
                br.write("   " + (int) (this.graphy.note.get(i).var) + " ");
                br.write("   " + this.graphy.note.get(i).table + "\n");
            }
            // Each trough is written again here, preceded by the fixed eight-value attribute line
            // that the reader skips by its index arithmetic.
            br.write("WithProp_LINESYMBOLS: " + this.graphy.trough.size() + "\n");
            for (int i = 0; i < this.graphy.trough.size(); i++) {
                String colorString = "0 4 255 255 255 0 0 0";
                br.write(colorString + "\n" + this.graphy.trough.get(i).point.size());
                for (int j = 0; j < this.graphy.trough.get(i).point.size(); j++) {
                    if (j % 4 == 0) {
                        br.write("\n");
                    }
                    float[] pointTmp = this.graphy.trough.get(i).point.get(j);
                    br.write("   " + df.format(pointTmp[0]));
                    br.write("   " + df.format(pointTmp[1]));
                    br.write("     0.000");
                }
                br.write("\nNoLabel 0\n");
            }

            // The BufferedWriter is flushed first because only the underlying writer is closed;
            // text still in its buffer would otherwise be lost.
            br.flush();
            writer.close();

        } catch (Exception e) {
            // On any failure the stream is closed if it was opened, and a plain Exception with the
            // path and a fixed suffix replaces the cause.
            if (writer != null) writer.close();
            throw new Exception(file.getAbsolutePath() + "写入失败");
        }
    }

    public void writeToFile(String fileName) throws Exception {
        writeToFile(new File(fileName));
    }
}
