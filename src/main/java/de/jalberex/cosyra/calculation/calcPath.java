/*
 * Pairs one combination with a list of negative terms and evaluates them as a product: the
 * combination's reliability times one minus each negative term's reliability. Serialization writes
 * the block count, the combination and the negative-term list in that order, and readExternal
 * reads them back in the same order.
 */
package de.jalberex.cosyra.calculation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Not really a path...
 * Class stores a combination and a list of negative terms.
 */
public class calcPath implements Externalizable {
    static final long serialVersionUID = 1L;
    private calcCombination combi;
    private calcCombinationList negterms;
    private int monomialsize;

    public calcPath() {
        // Default constructor for usage with Externalizable
    }

    public void writeExternal(ObjectOutput out)
            throws IOException {
        out.writeInt(monomialsize);
        combi.writeExternal(out);
        negterms.writeExternal(out);
    }

    public void readExternal(ObjectInput in)
            throws IOException {
        monomialsize = in.readInt();
        combi = new calcCombination();
        combi.readExternal(in);
        negterms = new calcCombinationList();
        negterms.readExternal(in);
    }

    /**
     * Keeps the given term itself rather than a copy, and starts an empty negative-term list with
     * the term's block count.
     */
    public calcPath(calcCombination term) {
        monomialsize = term.getMonomialSize();
        combi = term;
        negterms = new calcCombinationList(monomialsize);
        negterms.addAll(negterms);
    }

    // Berechne systemabhaengige Verlaesslichkeit
    public double getReliability(double[] relList) {
        double negrel = 0;

        // With 0.9 for the combination and 0.5 and 0.2 for two negative terms, the result is 0.9 *
        // 0.5 * 0.8 = 0.36. With no negative terms, the combination's value is returned unchanged.
        double temp = combi.getReliability(relList);
        for (int k = 0; k < negterms.size(); k++) {
            calcCombination negterm = negterms.get(k);
            negrel = (1 - negterm.getReliability(relList));
            temp = temp * negrel;
        }

        return temp;
    }

    /**
     * Same product in BigDecimal. new BigDecimal(double) takes the double's exact binary value,
     * and multiply without a MathContext is exact, so only the inputs carry rounding.
     */
    public BigDecimal ReliabilityBD(double[] relList) {
        BigDecimal temp = new BigDecimal(combi.getReliability(relList),
                MathContext.UNLIMITED);
        for (int k = 0; k < negterms.size(); k++) {
            calcCombination negterm = negterms.get(k);
            BigDecimal negrel = new BigDecimal(1 - negterm.getReliability(relList),
                    MathContext.UNLIMITED);
            temp = temp.multiply(negrel);
        }
        return temp;
    }

    public String ToString(int[] sichten) {
        StringBuffer sb = new StringBuffer();

        sb.append(combi.ToString(sichten));

        for (int k = 0; k < negterms.size(); k++) {
            calcCombination negterm = negterms.get(k);
            sb.append(" !(" +
                    negterm.ToString(sichten) + ")");
        }
        return sb.toString();
    }

    /**
     * Orders by Ones() of the stored combination. calcPathList.sort uses this.
     */
    public int compare(calcPath p2) {
        return combi.Ones() - p2.combi.Ones();
    }

    public calcCombination getCombi() {
        return combi;
    }

    public void setCombi(calcCombination combi) {
        this.combi = combi;
    }

    public void addNegTerm(calcCombination term) {
        negterms.add(term);
    }
}
