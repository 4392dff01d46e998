/*
 * Groups seven lists of lines and symbols: plain lines, contours, fox lines, troughs, jet lines,
 * symbols and notes. add merges another Graphy into this one by appending the elements of each of
 * its lists, so both objects then share the same Line and Symbol instances. copy builds an
 * independent deep copy by serializing this object to a byte array and reading it back.
 */
package basic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Graphy extends Data implements Serializable {
    /**
     * Hides Data.name; code holding a Graphy reference reads and writes this field, not the
     * inherited one.
     */
    public String name;
    public ArrayList<Line> line = new ArrayList<Line>();
    public ArrayList<Line> contour = new ArrayList<Line>();
    public ArrayList<Line> fox = new ArrayList<Line>();
    public ArrayList<Line> trough = new ArrayList<Line>();
    /**
     * Starts null but is set by the constructor, so a Graphy built with new has all seven lists
     * non-null.
     */
    public ArrayList<Line> jet = null;
    public ArrayList<Symbol> symbol = new ArrayList<Symbol>();
    public ArrayList<Symbol> note = new ArrayList<Symbol>();

    public Graphy() {
        jet = new ArrayList<Line>();
    }

    /**
     * Appends references, not copies, keeping list order; every list of data must be non-null.
     */
    public void add(Graphy data) {
        for (int i = 0; i < data.line.size(); i++)
            line.add(data.line.get(i));
        for (int i = 0; i < data.contour.size(); i++)
            contour.add(data.contour.get(i));
        for (int i = 0; i < data.fox.size(); i++)
            fox.add(data.fox.get(i));
        for (int i = 0; i < data.trough.size(); i++)
            trough.add(data.trough.get(i));
        for (int i = 0; i < data.jet.size(); i++)
            jet.add(data.jet.get(i));
        for (int i = 0; i < data.symbol.size(); i++)
            symbol.add(data.symbol.get(i));
        for (int i = 0; i < data.note.size(); i++)
            note.add(data.note.get(i));
    }

    @Override
    public Graphy copy() {
        // Everything reachable from this object must be Serializable for the round trip to work.
        // Data itself is not Serializable, so its name field is not carried into the copy; Data's
        // no-arg constructor runs for the copy instead.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo;
        try {
            oo = new ObjectOutputStream(bo);

            oo.writeObject(this);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);

            try {
                return (Graphy) oi.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException or ClassNotFoundException, whose trace is printed;
        // callers must handle a null copy.
        return null;

    }


}
