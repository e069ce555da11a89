/*
 * Holds an ordered list of calcPath entries, as built by calcCombinationList.Heidtmann, and sums
 * their reliabilities in double or in BigDecimal. Any path value or total outside 0 to 1 raises an
 * ArithmeticException. Serialization writes the block count, the path count and each path in
 * order.
 */
package de.jalberex.cosyra.calculation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Path list is a list of {@link calcPath}
 */
public class calcPathList implements Externalizable {
    static final long serialVersionUID = 1L;
    ArrayList<calcPath> list;
    /**
     * Stays -1 until a constructor, SetEqual or readExternal sets it.
     */
    private int monomialsize = -1;

    public calcPathList() {
        list = new ArrayList<calcPath>();
    }

    public void writeExternal(ObjectOutput out)
            throws IOException {
        out.writeInt(monomialsize);
        out.writeInt(list.size());
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            calcPath path = (calcPath) iter.next();
            path.writeExternal(out);
        }
    }

    /**
     * Appends the read paths to whatever the list already holds. An instance from the no-argument
     * constructor starts empty.
     */
    public void readExternal(ObjectInput in)
            throws IOException {
        monomialsize = in.readInt();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            calcPath path = new calcPath();
            path.readExternal(in);
            list.add(path);
        }
    }


    public calcPathList(int monomsize) {
        monomialsize = monomsize;
        list = new ArrayList<calcPath>();
    }

    /**
     * The list is new, but its calcPath objects are shared with orig.
     */
    public calcPathList(calcPathList orig) {
        monomialsize = orig.monomialsize;
        list = new ArrayList<calcPath>();
        list.addAll(orig.list);
    }

    public void add(calcPath comb) {
        list.add(comb);
    }

    public void add(int index, calcPath comb) {
        list.add(index, comb);
    }

    public void remove(int index) {
        list.remove(index);
    }

    public calcPath set(int index, calcPath comb) {
        return list.set(index, comb);
    }

    public calcPath get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    /**
     * Adds c2's path objects themselves, not copies.
     */
    public boolean addAll(calcPathList c2) {
        return list.addAll(c2.list);
    }

    public void clear() {
        list.clear();
    }

    public void sort() {
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((calcPath) o1).compare((calcPath) o2);
            }
        });
    }


    /**
     * Path objects are shared with source, not copied.
     */
    public void SetEqual(calcPathList source) {
        clear();
        list.addAll(source.list);
        monomialsize = source.monomialsize;
    }

    /**
     * Overloads rather than overrides Object.equals. It compares lengths, then pairs in order
     * using calcPath's equals, and stops at the first mismatch.
     */
    public boolean equals(calcPathList pl) {
        boolean equal = list.size() == pl.list.size();

        for (int i = 0, n = list.size(); i < n && equal; i++) {
            calcPath path1 = list.get(i);
            calcPath path2 = pl.list.get(i);
            equal = equal && path1.equals(path2);
        }
        return equal;
    }

    /** Get sum of path reliabilities
     *  without paying attention to partial paths.
     */
    public double getReliabilityNP(double[] probs) {
        // A plain sum, so paths 0.36 and 0.4 give 0.76. Each path is checked after it is added, so
        // an out-of-range path still throws before any total is returned.
        double rel = 0;
        for (int i = 0; i < size(); i++) {
            calcPath path = list.get(i);
            double pathrel = path.getReliability(probs);
            rel = rel + pathrel;
            // The negated range test also rejects NaN.
            if (!(pathrel >= 0.0 && pathrel <= 1.0)) {
                throw new ArithmeticException("Illegal path reliabilty: " +
                        Double.toString(pathrel) + ".");
            }

        }
        if (!(rel >= 0.0 && rel <= 1.0)) {
            throw new ArithmeticException("Illegal path set reliabilty: " +
                    Double.toString(rel) + ".");
        }
        return rel;
    }

    /** getReliabilityBD liefert die mit BigDecimal berechnete Verlaesslichkeit
     * in Abhaengigkeit der systemeigenen Verlaesslichkeiten, 0 <= rel <= 1
     */
    public double getReliabilityBD(double[] probs){
        // Sums exactly in BigDecimal and rounds to double once at the end, so many small path
        // values lose less precision than in the double sum. Each path is range-checked on its
        // double value.
        BigDecimal rel = new BigDecimal(0d, MathContext.UNLIMITED);
        for (int i = 0; i < size(); i++) {
            calcPath path = list.get(i);
            BigDecimal pathrel = path.ReliabilityBD(probs);
            if (!(pathrel.doubleValue() >= 0.0 && pathrel.doubleValue() <= 1.0))
                throw new ArithmeticException("Illegal path reliabilty: " +
                        Double.toString(pathrel.doubleValue()) + ".");
            else rel = rel.add(pathrel, MathContext.UNLIMITED);
        }
        if (!(rel.doubleValue() >= 0.0 && rel.doubleValue() <= 1.0))
            throw new ArithmeticException("Illegal path set reliabilty: " +
                    Double.toString(rel.doubleValue()) + ".");

        return rel.doubleValue();
    }

    public String ToString(int[] sichten) {
        StringBuffer sb = new StringBuffer();

        for (int k = 0; k < size(); k++) {
            sb.append(list.get(k).ToString(sichten));
            sb.append("\n");
        }

        return sb.toString();
    }

    public int getMonomialSize() {
        return monomialsize;
    }
}
