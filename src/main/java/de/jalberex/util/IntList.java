package de.jalberex.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Convenience class for a list of Integers with some extra utility functions. 
 */
public final class IntList implements Serializable, Iterable<Integer> {

	private static final long serialVersionUID = 1L;

	/**
	 * The actual data.
	 */
	protected ArrayList<Integer> list = null;

	/**
	 * Constructor for empty list.
	 */
	public IntList() {
		list = new ArrayList<Integer>();
	}

	/**
	 * Constructor for initialization through a list of integer values separated by p_Seperator.
	 * Entries that are not valid integers are skipped.
	 * 
	 * @param intlist List of int values
	 * @param p_Seperator The separation string between the values
	 */
	public IntList(final String intlist, String p_Seperator) {
		// Example: "1, 2,x,3" with "," gives [1, 2, 3], and "x" is skipped. An empty or blank
		// string gives an empty list. p_Seperator must not be empty: with "" the rest of the
		// string never shrinks and the loop does not end.
		list = new ArrayList<Integer>();
		String left = intlist.trim();
		while (left.length() != 0) {
			int n = left.indexOf(p_Seperator);
			if (n == -1)
				n = left.length();
			String subl = left.substring(0, n);
			// A separator at the very end leaves nothing to parse, so "1,2," gives [1, 2].
			left = (n + p_Seperator.length() < left.length()) ? left.substring(n + p_Seperator.length(), left.length()) : "";
			left = left.trim();
			try {
				// parseInt accepts a leading sign, so "-4" and "+4" both parse. Numbers outside
				// the int range are skipped like any other invalid entry.
				int i = Integer.parseInt(subl.trim());
				add(i);
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Implementation of the iterable interface.
	 */
	public Iterator<Integer> iterator() {
		return list.iterator();
	}

	/**
	 * Static implementation of toString. Used by {@link IntListList}.
	 * 
	 * @param l The list of strings that shall be output
	 * @param p_Seperator The seperation string for list elements
	 * @return The String version of the whole list, using the toString() from the
	 *         provided elements, or "-" for an empty list
	 */
	public static String toString(List<? extends Object> l, String p_Seperator) {
		// Leere Liste
		if (l.size() == 0)
			return "-";

		// Elemente zusammenfuegen
		StringBuffer b = new StringBuffer();
		// The separator goes only between elements, so [1, 2, 3] with ", " gives "1, 2, 3". The
		// "-" written for an empty list reads back as an empty list through the String
		// constructor, because "-" is not a valid integer.
		for (int i = 0; i < l.size(); i++) {
			b.append(l.get(i).toString());
			if (i < l.size() - 1)
				b.append(p_Seperator);
		}

		// Zurückgeben
		return b.toString();
	}

	/**
	 * Returns a String representation of the list of integers.
	 * 
	 * @param p_Seperator The seperation string
	 * @return Long number string of numbers separated by p_Seperator
	 */
	public String toString(String p_Seperator) {
		// Unlike the static version, an empty list gives "".
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			b.append(Integer.toString(get(i)));
			if (i < size() - 1)
				b.append(p_Seperator);
		}
		return b.toString();
	}

	/**
	 * For all the entries of this IntList, add a specific number.
	 * 
	 * @param p_Offset
	 *            the offset of the resulting list
	 * @return a new IntList, that comprises the same elements with an offset added
	 */
	public IntList offset(int p_Offset) {
		// Returns a new list and leaves this one unchanged. The sum wraps on overflow, so
		// Integer.MAX_VALUE with offset 1 gives Integer.MIN_VALUE.
		IntList l = new IntList();
		for (int i = 0; i < size(); i++)
			l.add(get(i) + p_Offset);
		return l;
	}

	/**
	 * Adds a value to the end of the list.
	 * 
	 * @param i Integer value
	 */
	public void add(int i) {
		list.add(new Integer(i));
	}

	/**
	 * Adds a value to a specific position in the list.
	 * 
	 * @param n The position in the list
	 * @param i Integer value
	 */
	public void add(int n, int i) {
		list.add(n, new Integer(i));
	}

	/**
	 * Sets a new value at a specific position of the list.
	 * 
	 * @param n The position
	 * @param i The integer value
	 */
	public void set(int n, int i) {
		list.set(n, new Integer(i));
	}

	/**
	 * Empties the list.
	 */
	public void clear() {
		list.clear();
	}

	/**
	 * Adds all IntList to this IntList.
	 */
	public boolean addAll(IntList p_L) {
		// Duplicates are kept. addAllUnique skips values that are already present.
		return list.addAll(p_L.list);
	}

	/**
	 * Adds all values from p_Other which are not already in this list.
	 * 
	 * @param p_Other
	 *            The second list
	 */
	public void addAllUnique(IntList p_Other) {
		// Values added earlier in this loop count in later checks, so duplicates inside p_Other
		// are dropped too. Example: this [1], other [2, 2, 1] gives [1, 2].
		for (int i = 0; i < p_Other.size(); i++)
			if (!containsValue(p_Other.get(i)))
				add(p_Other.get(i));
	}

	/**
	 * Get the integer value at the specific position.
	 * 
	 * @param pos
	 *            The position
	 * @return the Integer value converted to int as return value
	 */
	public int get(int pos) {
		return list.get(pos).intValue();
	}

	/**
	 * Removes the element that is at the specific position.
	 * 
	 * @param pos
	 *            The Position
	 * @return The element that was removed at this position (as int)
	 */
	public int removeByIndex(int pos) {
		return list.remove(pos).intValue();
	}

	/**
	 * Removes a value from the list, if it is contained.
	 * 
	 * @param p_Val
	 * @return true if element was removed, false if not contained.
	 */
	public boolean removeByValue(int p_Val) {
		// Only the first occurrence is removed. Values are compared as ints, because == on Integer
		// objects compares identity.
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).intValue() == p_Val) {
				list.remove(i);
				return true;
			}
		return false;
	}

	/**
	 * Looks for a specific value in the list, and returns if there is anything like it.
	 * 
	 * @param p_Val
	 *            the value to be compared with
	 * @return true if the value is contained in the list, false if not
	 */
	public boolean containsValue(int p_Val) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).intValue() == p_Val)
				return true;
		return false;
	}

	/**
	 * Looks for a specific value in the list, and returns first occurence.
	 * 
	 * @param p_Value
	 *            The value to look for
	 * @return the position of first occurence, -1 if there is none
	 */
	public int indexOf(int p_Value) {
		// ArrayList.indexOf uses Integer.equals, so it matches by value.
		return list.indexOf(new Integer(p_Value));
	}

	/**
	 * Returns the List-size.
	 */
	public int size() {
		return list.size();
	}

	/**
	 * Returns a sublist of this IntList from p_Start (inclusive) to p_End (exclusive).
	 * 
	 * @param p_Start
	 *            The start position (inclusive, starting at 0)
	 * @param p_End
	 *            The end position (exclusive)
	 * @return a new IntList holding a copy of the elements from p_Start to p_End - 1
	 */
	public IntList subList(int p_Start, int p_End) {
		// The copy keeps changes to the result from reaching this list, which a plain subList view
		// would share. Throws IndexOutOfBoundsException if p_Start < 0, p_End > size() or p_Start
		// > p_End.
		return new IntList(new ArrayList<Integer>(list.subList(p_Start, p_End)));
	}

	/**
	 * Constructor that takes the already existing list.
	 * 
	 * @param p_L
	 */
	public IntList(ArrayList<Integer> p_L) {
		// p_L is taken without copying, so later changes made through p_L show up in this IntList
		// and the other way round.
		list = p_L;
	}

	/**
	 * Checks, whether p_List is included in this IntList or not.
	 * 
	 * @param p_List
	 * @return true, if all entries of p_List are contained in this list
	 */
	public boolean includes(IntList p_List) {
		// A value in p_List needs only one match, whatever its count. An empty p_List is always
		// included.
		for (int i = 0; i < p_List.size(); i++)
			if (!containsValue(p_List.get(i)))
				return false;
		return true;
	}

	/**
	 * Intersecs p_List with this list.
	 * 
	 * @param p_List
	 *            The second list used for comparation
	 * @return intersection of lists
	 */
	public IntList intersec(IntList p_List) {
		// Order and duplicates follow p_List. Example: this [1, 2] and p_List [2, 2, 3] give [2,
		// 2].
		IntList result = new IntList();
		for (int i = 0; i < p_List.size(); i++)
			if (containsValue(p_List.get(i)))
				result.add(p_List.get(i));
		return result;
	}

	/**
	 * Sorts the entries.
	 */
	public void sort() {
		Collections.sort(list);
	}

	/**
	 * Returns true if two IntList objects have the same content.
	 */
	public boolean equals(Object p_Other) {
		// Equality depends on order, so [1, 2] does not equal [2, 1].
		if (!(p_Other instanceof IntList))
			return false;
		else
			return list.equals(((IntList) p_Other).list);
	}
}
