/*
 * Ordered list of raData with a parallel IntList holding one index per element, or -1 when none is
 * given. Every add inserts into both lists at the same position, which keeps get and getIndex
 * aligned.
 */
package de.jalberex.cosyra.model;

import de.jalberex.util.IntList;

import java.util.ArrayList;
import java.util.Iterator;

public class raDataList {
	ArrayList<raData> list;
	IntList indexList;
	public raDataList(){
		list=new ArrayList<raData>();
		indexList=new IntList();
	}
	public Iterator<raData> iterator(){
		return list.iterator();
	}
	/**
	 * Keeps the given lists as passed; they must have equal length or get and getIndex fall out of
	 * step.
	 */
	public raDataList(ArrayList<raData> elements,IntList indexes){
		list =elements;
		indexList=indexes;
	}
	public void add(raData element){
		list.add(element);
		indexList.add(-1);
	}
	public void add(int index,raData data){
		list.add(index, data);
		indexList.add(index,-1);
	}
	public void add(int index,raData data,int dataindex){
		list.add(index, data);
		indexList.add(index,dataindex);
	}
	public raData get(int index){
		return list.get(index);
	}
	public int getIndex(int index){
		return indexList.get(index);
	}
	public int size(){
		return list.size();
	}
	/**
	 * Linear scan matching on the data id, not on the list position.
	 */
	public boolean contains(int dataid) {
		for(int x=0;x<list.size();x++)
			if(list.get(x).getId()==dataid) return true;
		return false;
	}
	public boolean addAll(raDataList rl){
		boolean b=list.addAll(rl.list);
		// The index list is always appended, even when the element list did not change. The result
		// is true only if both calls report a change.
		b=indexList.addAll(rl.indexList)&&b;
		return b;
	}
	public raDataList subList(int a, int b){
		// The elements go into a new ArrayList, so adding to the result does not grow this list's
		// element list.
		return new raDataList(new ArrayList<raData>(list.subList(a,b)),indexList.subList(a,b));
	}
}
