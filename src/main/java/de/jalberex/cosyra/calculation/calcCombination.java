package de.jalberex.cosyra.calculation;

import de.jalberex.util.IntList;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class represents a combination of n values that can be 1 or 0 written in
 * a n bit matrix.
 * 
 */

public final class calcCombination implements Externalizable {
	/**
	 * Bit set packed into ints, 32 bits per entry: bit b sits in M[b / 32] at position b % 32.
	 * Binary operations read D.M by this set's length, so D needs at least as many words.
	 */
	static final long		serialVersionUID	= 1L;

	private final static int	IntBits				= 32;

	private int[]				M;

	/**
	 * Cached number of set bits; -1 means unknown, and every method that changes M must set it to
	 * -1 or to the exact count.
	 */
	private int					ones				= -1;


	/**
	 * Public no-argument constructor needed by Externalizable; M stays null until readExternal
	 * fills it.
	 */
	public calcCombination() {
		M = null;
		ones = -1;
	}

	/**
	 * Size counts ints, not bits: Size 2 gives 64 bits.
	 */
	public calcCombination(int Size) {
		M = new int[Size];
		ones = -1;
	}

	public calcCombination(calcCombination Source) {
		M = new int[Source.M.length];
		System.arraycopy(Source.M, 0, M, 0, Source.M.length);
		ones = Source.ones;
	}

	public void writeExternal(ObjectOutput aOut) throws IOException {
		// Only the words are written; the bit count is recomputed after reading.
		aOut.writeInt(M.length);
		for (int i = 0; i < M.length; i++) {
			aOut.writeInt(M[i]);
		}
	}

	public void readExternal(ObjectInput aIn) throws IOException {
		int lS = aIn.readInt();
		M = new int[lS];
		ones = -1;
		for (int i = 0; i < lS; i++) {
			M[i] = aIn.readInt();
		}
	}

	public int getMonomialSize() {
		return M.length;
	}

	public void CreateFromPath(IntList c) {
		setAllFalse();
		ones = 0;
		// Duplicate indices are counted once: [3, 3, 40] with two words gives M[0] = 8, M[1] =
		// 256, ones = 2.
		for (int i = 0; i < c.size(); i++) {
			int bit = c.get(i);
			if (bit >= IntBits * M.length || bit < 0) {
				throw new IllegalArgumentException();
			}
			int Zeile = bit / IntBits;
			int Spalte = bit % IntBits;
			if ((M[Zeile] & (1 << Spalte)) == 0)
				ones++;
			M[Zeile] = M[Zeile] | (1 << Spalte);
		}
	}

	public void createFromIndex(int aIndex) {
		setAllFalse();
		if (aIndex >= IntBits * M.length || aIndex < 0) {
			throw new IllegalArgumentException();
		}
		// Index 33 gives M[1] = 2 and every other word 0.
		int lZeile = aIndex / IntBits;
		int lSpalte = aIndex % IntBits;
		M[lZeile] = (1 << lSpalte);
		ones = 1;
	}

	/**
	 * Indices come out in ascending order.
	 */
	public IntList getAsList() {
		IntList result = new IntList();
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			int lVal = 1;
			for (int j = 0; j < IntBits; j++) {
				if ((M[i] & lVal) != 0) {
					result.add((i * IntBits) + j);
				}
				lVal = lVal << 1;
			}
		}
		return result;
	}

	/**
	 * ORs this with the combination being given and returns the result in this
	 * 
	 * @param D
	 */
	void Or(calcCombination D) {
		ones = -1;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			M[i] = M[i] | D.M[i];
		}
	}

	/**
	 * ORs this with the combination being given and returns the result in the
	 * new combination
	 * 
	 * @param D
	 */
	calcCombination COr(calcCombination D) {
		calcCombination Result = new calcCombination(this);
		Result.ones = -1;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			Result.M[i] = M[i] | D.M[i];
		}
		return Result;
	}

	/**
	 * returns the original combination ORed with the bit at aPos
	 */
	calcCombination COr(int aPos) {
		calcCombination Result = new calcCombination(this);
		Result.ones = -1;
		System.arraycopy(M, 0, Result.M, 0, M.length);
		Result.M[aPos / IntBits] = Result.M[aPos / IntBits] | (1 << (aPos % IntBits));
		return Result;
	}

	/**
	 * ORs this with C1 AND C2 and returns the result in this
	 * 
	 * @param C
	 * @param D
	 */
	void Or_1And2(calcCombination C, calcCombination D) {
		ones = -1;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			// & binds tighter than |, so this becomes this | (C & D).
			M[i] = M[i] | C.M[i] & D.M[i];
		}
	}

	/**
	 * ORs this with C1 AND C2 and returns the result in the new combination
	 * 
	 * @param C
	 * @param D
	 */
	calcCombination COr_1And2(calcCombination C, calcCombination D) {
		calcCombination Result = new calcCombination(this);
		Result.ones = -1;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			Result.M[i] = M[i] | C.M[i] & D.M[i];
		}
		return Result;
	}

	/**
	 * ANDs this with the combination being given and returns the result in a
	 * new combination.
	 * 
	 * @param D
	 */
	calcCombination CAnd(calcCombination D) {
		calcCombination Result = new calcCombination(this);
		Result.ones = -1;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			Result.M[i] = M[i] & D.M[i];
		}
		return Result;
	}

	/**
	 * Returns a String that describes the bits that are set in the matrix.
	 * 
	 * @param Bitsetzen
	 *            A /k/x/l/-Matrix
	 */
	public String ToString(String Bitsetzen[]) {
		// Bitsetzen needs an entry for every set index; the trailing space is dropped.
		StringBuffer Baum = new StringBuffer();
		for (int i = 0; i < M.length; i++) {
			int lVal = 1;
			for (int j = 0; j < IntBits; j++) {
				if ((M[i] & lVal) != 0) {
					Baum.append(Bitsetzen[j + i * IntBits] + ' ');
				}
				lVal = lVal << 1;
			}
		}
		if (Baum.length() > 0) {
			Baum.deleteCharAt(Baum.length() - 1);
		}
		return Baum.toString();
	}

	/**
	 * Returns a String that describes the bits that are set in the matrix.
	 * 
	 * @param Bitsetzen
	 *            A /k/x/l/-Matrix
	 */
	public String ToString(int Bitsetzen[]) {
		StringBuffer Baum = new StringBuffer();
		for (int i = 0; i < M.length; i++) {
			int lVal = 1;
			for (int j = 0; j < IntBits; j++) {
				if ((M[i] & lVal) != 0) {
					Baum.append(Integer.toString(Bitsetzen[j + i * IntBits]) + ' ');
				}
				lVal = lVal << 1;
			}
		}
		if (Baum.length() > 0) {
			Baum.deleteCharAt(Baum.length() - 1);
		}
		return Baum.toString();
	}

	/**
	 * Sets this matrix from C
	 * 
	 * @param C
	 */
	void SetEqual(calcCombination C) {
		// Copies C's word count, so this set must have at least that many words.
		System.arraycopy(C.M, 0, M, 0, C.M.length);
		ones = C.ones;
	}

	/**
	 * Compares this with C and returns true, if they are equal otherwise false.
	 * Both are not changed.
	 * 
	 * @param C
	 */
	boolean equals(calcCombination C) {
		boolean Result = true;
		int lMax = M.length;
		for (int i = 0; i < lMax && Result; i++) {
			Result = Result && M[i] == C.M[i];
		}
		return Result;
	}

	/**
	 * Returns true if all values in this matrix are false
	 */
	boolean IsAllFalse() {
		int Result = 0;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			Result |= M[i];
		}
		return Result == 0;
	}

	/**
	 * Returns true if all values in this matrix are true
	 */
	boolean IsAllTrue() {
		int Result = 0;
		int Result2 = 0;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			// 0xFFFFFFFF is the int -1, all 32 bits set. With zero words both IsAllTrue and
			// IsAllFalse return true.
			Result += (M[i] == 0xFFFFFFFF) ? 1 : 0;
			Result2++;
		}
		return Result == Result2;
	}

	/**
	 * Sets all values within this matrix to true
	 */
	void SetAllTrue() {
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			M[i] = 0xFFFFFFFF;
		}
		ones = lMax * IntBits;
	}

	/**
	 * Sets all values within this matrix to false
	 */
	void setAllFalse() {
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			M[i] = 0;
		}
		ones = 0;
	}

	/**
	 * Returns the product of all values in Failprob for every bit inside the
	 * set.
	 * 
	 * @param Failprob
	 */
	double getReliability(double Failprob[]) {
		// Each set bit multiplies in its value; an empty set gives 1.0, and bits 0 and 2 with
		// values 0.9 and 0.8 give 0.72.
		double Result = 1.0;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			int lVal = 1;
			for (int j = 0; j < IntBits; j++) {
				if ((M[i] & lVal) != 0) {
					Result *= Failprob[j + i * IntBits];
				}
				lVal = lVal << 1;
			}
		}
		return Result;
	}

	/**
	 * Returns the product of all values (1-x) in Failprob for every bit inside
	 * the set.
	 * 
	 * @param Failprob
	 */
	double getFailProb(double Failprob[]) {
		// Bits 0 and 2 with values 0.9 and 0.8 give 0.1 * 0.2 = 0.02.
		double Result = 1.0;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			int lVal = 1;
			for (int j = 0; j < IntBits; j++) {
				if ((M[i] & lVal) != 0) {
					Result *= (1 - Failprob[j + i * IntBits]);
				}
				lVal = lVal << 1;
			}
		}
		return Result;
	}

	/**
	 * Returns true, if all points set in this are also set in D
	 * 
	 * @param D
	 */
	boolean IsPartOf(calcCombination D) {
		boolean Result = false;
		int lMax = M.length;
		for (int i = 0; i < lMax && Result == false; i++) {
			// Stops at the first word holding a bit that D lacks.
			Result = Result || ((M[i] & ~D.M[i]) != 0);
		}
		return !Result;
	}

	/**
	 * Returns true, if one of the points set in "this" is also set in D
	 * 
	 * @param D
	 */
	public boolean hasOneOf(calcCombination D) {
		boolean Result = false;
		int lMax = M.length;
		for (int i = 0; i < lMax && Result == false; i++) {
			Result = Result || ((M[i] & D.M[i]) != 0);
		}
		return Result;
	}

	/**
	 * @return true if the value at aIndex is != 0
	 */
	public boolean includes(int aIndex) {
		int Zeile = aIndex / IntBits;
		// Indices beyond the stored words count as not set instead of throwing.
		if (Zeile >= M.length) {
			return false;
		}
		int Spalte = aIndex % IntBits;
		return (M[Zeile] & (1 << Spalte)) != 0;
	}

	/**
	 * Creates (this-D), means: points set in D are NOT set in the result!
	 * 
	 * @param D
	 */
	void Minus(calcCombination D) {
		ones = -1;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			M[i] = M[i] & ~D.M[i];
		}
	}

	/**
	 * Creates (this-D), means: points set in D are NOT set in the result!
	 * 
	 * @param D
	 */
	calcCombination CMinus(calcCombination D) {
		calcCombination Result = new calcCombination(this);
		Result.ones = -1;
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			Result.M[i] = M[i] & ~D.M[i];
		}
		return Result;
	}

	/**
	 * Returns the number of bits set to true in this matrix.
	 */
	public int Ones() {
		// Counted once and cached until a changing method resets it to -1.
		if (ones == -1) {
			int lMax = M.length;
			ones = 0;
			for (int i = 0; i < lMax; i++) {
				int lVal = 1;
				for (int j = 0; j < IntBits; j++) {
					if ((M[i] & lVal) != 0) {
						ones++;
					}
					lVal = lVal << 1;
				}
			}
		}
		return ones;
	}

	boolean Less(calcCombination D) {
		// Compares only the number of set bits, not which bits.
		return this.Ones() < D.Ones();
	}

	/**
	 * Returns a 0,1-repesentation of this combination.
	 */
	public String ToBinaryString() {
		// Lowest bit first within each word, so character k stands for bit k; the length is 32
		// times the word count.
		StringBuffer res = new StringBuffer();
		int lMax = M.length;
		for (int i = 0; i < lMax; i++) {
			int lVal = 1;
			for (int j = 0; j < IntBits; j++) {
				if ((M[i] & lVal) != 0) {
					res.append('1');
				} else {
					res.append('0');
				}
				lVal = lVal << 1;
			}
		}
		return res.toString();
	}

}
