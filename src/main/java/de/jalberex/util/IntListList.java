package de.jalberex.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple list of IntList objects. Contains a sort method to sort lists
 * by length (increasing order) using Collections.sort(obj, compareator).
 * 
 */
public final class IntListList implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<IntList> list = new ArrayList<IntList>();

	public IntListList() {
	}

	/** Empties the list */
	public void clear() {
		list.clear();
	}
	
	/**
	 * Constructor for initialization through a list of IntList
	 * representations seperated by p_Seperator.
	 * 
	 * @param intListList
	 *            long list of IntList (Long-)string representations
	 * @param p_Seperator
	 *            seperation string for single IntList objects
	 * @param p_ListSep
	 *            seperation string for the elements within an IntList
	 */
	public IntListList(final String intListList, final String p_Seperator, final String p_ListSep) {
		// Each piece between p_Seperator is parsed as an IntList split by p_ListSep. Example:
		// "1,2;3" with ";" and "," gives [[1, 2], [3]]. A piece "-" gives an empty inner list.
		// p_Seperator must not be empty.
		String left = intListList.trim();
		while (left.length() != 0) {
			int n = left.indexOf(p_Seperator);
			if (n == -1)
				n = left.length();
			String subl = left.substring(0, n);
			left = (n + p_Seperator.length() < left.length()) ? left.substring(n + p_Seperator.length(), left.length()) : "";
			left = left.trim();
			IntList l = new IntList(subl, p_ListSep);
			add(l);
		}
	}

	public void add(IntList list) {
		this.list.add(list);
	}

	/**
	 * Adds all IntListList to this IntListList.
	 */
	public boolean addAll(IntListList l) {
		return list.addAll(l.list);
	}

	/** Removes IntList at index pos. */
	public IntList remove(int pos) {
		return list.remove(pos);
	}

	public void add(int pos, IntList list) {
		this.list.add(pos, list);
	}

	public void set(int pos, IntList list) {
		this.list.set(pos, list);
	}

	public IntList get(int pos) {
		return list.get(pos);
	}

	public int size() {
		return list.size();
	}

	/**
	 * Static implementation of toString.
	 * 
	 * Each inner list is written with {@link IntList#toString(List, String)}.
	 */
	@SuppressWarnings("unchecked")
	public static String toString(List<? extends List> l, String p_ListSep, String p_ListElementSep) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < l.size(); i++) {
			// Empty inner lists are written as "-", so the output reads back through the String
			// constructor. An empty outer list gives "".
			b.append(IntList.toString(l.get(i), p_ListElementSep));
			if (i < l.size() - 1)
				b.append(p_ListSep);
		}
		return b.toString();
	}

	/**
	 * Returns a String representation of the list of integers.
	 * 
	 * @param p_ListSep
	 *            The separation between the lists
	 * @param p_ListElementSep
	 *            The separation string for separate list-elements
	 */
	public String toString(String p_ListSep, String p_ListElementSep) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			// Empty inner lists are written as "" here. Example: [[1], []] gives "1;", which reads
			// back as [[1]].
			b.append(get(i).toString(p_ListElementSep));
			if (i < size() - 1)
				b.append(p_ListSep);
		}
		return b.toString();
	}
	
	/**
	 * Sorts the entries, according to length.
	 */
	@SuppressWarnings("unchecked")
	public void sort() {
		// Shorter lists come first. Collections.sort is stable, so lists of equal size keep their
		// order. Sizes are never negative, so the subtraction cannot overflow.
		Collections.sort(list, new Comparator() {
		 	public int compare(Object a, Object b) { return ((IntList)a).size() - ((IntList)b).size(); }
		});
	}
}
