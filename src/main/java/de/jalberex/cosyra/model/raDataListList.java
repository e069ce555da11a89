/*
 * Ordered collection of raDataList groups with positional add, get and remove. addAll appends or
 * inserts another instance's groups by reference, so both instances then share the same raDataList
 * objects.
 */
package de.jalberex.cosyra.model;

import java.util.ArrayList;
import java.util.Iterator;

public class raDataListList {
	private final ArrayList<raDataList> list;
	public raDataListList(){
		list=new ArrayList<raDataList>();
	}
	public Iterator<raDataList> iterator(){
		return list.iterator();
	}
	public void add(raDataList element){
		list.add(element);
	}
	public void add(int index,raDataList element){
		list.add(index,element);
	}
	public raDataList get(int index){
		return list.get(index);
	}
	public int size(){
		return list.size();
	}
	public raDataList remove(int x) {
		return list.remove(x);
	}
	public boolean addAll(raDataListList r) {
		return list.addAll(r.list);
	}
	public boolean addAll(int k,raDataListList r) {
		return list.addAll(k,r.list);
	}
}
