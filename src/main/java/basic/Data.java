/*
 * Abstract named data base: subclasses must implement copy; the other operations do nothing or
 * return null unless overridden.
 */
package basic;

public abstract class Data {
    public String name;

    public void setValue(float value) {
    }

    public abstract Data copy();

    public Data mutiply(float value) {
        return null;
    }

    public Data getFunVar(String fun) throws Exception {
        return null;
    }

    public Data basicOp(String op, Data data2) throws Exception {
        return null;
    }
}
