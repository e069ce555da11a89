package de.jalberex.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is used to store double elements as a list
 * 
 * 
 */
public final class DoubleList implements Serializable {

    static final long serialVersionUID = 1;

    /** The ArrayList Object where the Doubles are stored */
    ArrayList<Double> list;

    /** Constructs an empty DoubleList */
    public DoubleList() {
        list = new ArrayList<Double>();
    }

    /**
     * Constructs a DoubleList from a String in which double-values are
     * separated by separator. Unparsable values are skipped.
     * 
     * @param str
     *            the string
     * @param separator
     *            the separator
     */
    public DoubleList(String str, String separator) {
        list = new ArrayList<Double>();
        int index;
        String tmp, tmp2;

        // Example: "1.5; x ;;2" with ";" gives [1.5, 2.0]. The "x" and the empty piece fail to
        // parse and are dropped, and parseDouble ignores the spaces around a piece.
        tmp = str.trim();
        while (tmp.length() != 0) {
            index = tmp.indexOf(separator);
            if (index == -1) {
                index = tmp.length();
            }
            tmp2 = tmp.substring(0, index);

            // Only one character after the match is skipped, so a longer separator leaves its
            // remaining characters at the front of the next piece.
            if (index + 1 < tmp.length()) {
                tmp = tmp.substring(index + 1, tmp.length());
            } else {
                tmp = "";
            }
            tmp = tmp.trim();

            try {
                this.add(Double.parseDouble(tmp2));
            } catch (NumberFormatException e) {
                // ignore
            }
        }
    }

    /**
     * write the values to a string separated by separator
     * 
     * @param separator
     *            the separator
     * @return the string
     */
    public String toString(String separator) {
        StringBuffer sb;
        int i;

        sb = new StringBuffer();
        for (i = 0; i < this.size(); i++) {
            // Every value is followed by the separator, the last one included: [1.0, 2.0] with ";"
            // gives "1.0;2.0;". The String constructor reads this back, because it ignores the
            // trailing separator.
            sb.append(Double.toString(this.get(i)) + separator);
        }

        return sb.toString();
    }

    /** add an element */
    public void add(double i) {
        list.add(new Double(i));
    }

    /** add an element */
    public void add(int index, double i) {
        list.add(index, new Double(i));
    }

    /** clear all Elements */
    public void clear() {
        list.clear();
    }

    /** add all Items of the given list */
    public boolean addAll(DoubleList doublelist) {
        // Returns true only if the list changed, which here means doublelist was not empty.
        return (list.addAll(doublelist.list));
    }

    /** add all Items of doublelist, do not try to add 2 equal items */
    public void addAllUnique(DoubleList doublelist) {
        double val;

        for (int i = 0; i < doublelist.size(); i++) {
            val = doublelist.get(i);
            // Costs O(n*m) and compares with ==, so NaN never counts as present and is always
            // added, while 0.0 and -0.0 count as equal.
            if (!this.containsValue(val)) {
                this.add(val);
            }
        }
    }

    /** Get the element at index i */
    public double get(int i) {
        return (list.get(i).doubleValue());
    }

    /** Remove the element at index i and return it */
    public double removeByIndex(int i) {
        return (list.remove(i).doubleValue());
    }

    /** Remove the element with value */
    public boolean removeByValue(double value) {
        for (int i = 0; i < list.size(); i++) {
            // Removes only the first match.
            if (list.get(i).doubleValue() == value) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * tests whether list contains a Double with value i.implements a simple
     * search (complexity O(n))
     */
    public boolean containsValue(double i) {
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).doubleValue() == i) {
                return true;
            }
        }
        return false;
    }

    /** returns the number of elements in List */
    public int size() {
        return (list.size());
    }

    /** create a sublist */
    public DoubleList subList(int fromIndex, int toIndex) {
        ArrayList<Double> sub;
        // The range is copied into a new ArrayList, so the result does not change when this list
        // does. A bad range throws IndexOutOfBoundsException.
        sub = new ArrayList<Double>(list.subList(fromIndex, toIndex));
        return new DoubleList(sub);
    }

    /**
     * constructor which wraps the list lst in the DoubleList
     * 
     * @param lst
     *            the ArrayList<Double> with values
     */
    public DoubleList(ArrayList<Double> lst) {
        // lst is stored as it is, so the caller and this DoubleList share one list.
        list = lst;
    }
}
