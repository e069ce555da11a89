/*
 * Keeps raData entries in a TreeMap keyed by id, so index-based access follows ascending id order.
 * put stores a copy under a free id found by probing from the entry's own id and returns that id,
 * which callers must use from then on. getNextID runs the same probe without storing anything.
 */
package de.jalberex.cosyra.model;

import de.jalberex.util.IntList;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class raDataBase implements Serializable {
	final static long serialVersionUID=1L;
	public static final int MAX_ID=99999;
	public static final int EXT_MAX_ID=999999;
	private final TreeMap<Integer,raData> map=new TreeMap<Integer,raData>();
	public int putExtMax(raData a){
		return put(a,EXT_MAX_ID);
	}
	public void clear() {
		map.clear();
	}
	protected int put(raData a,int maxid) {
		boolean searchDown=false;
		int startid=a.getId();
		if(startid>maxid) startid=maxid;
		int id=startid;
		// The probe starts at min(id, maxid) and steps up while ids are taken; on reaching maxid
		// it turns and keeps stepping down. With ids 5 and 6 taken, maxid 6 and start 5, it tries
		// 5, then 6, then 5 again, and settles on 4. An entry with the default id -1 is stored
		// under -1 when that id is free.
		while(containsId(id)){
			//Search upwards for a free id; once maxid is reached
			//switch direction and search downwards
			if(!searchDown && id!=maxid) searchDown=false;
			else searchDown=true;
			if(searchDown==true) --id;
			else ++id;
		}
		// A copy made with the chosen id is stored, so later changes to a do not reach the map.
		map.put(new Integer(id),a.getCopy(id));
		return id;
	}
	public int getNextID(int start){
		return getNextID(start,MAX_ID);
	}
	public int getNextID(int start,int maxid){
		boolean searchDown=false;
		int startid=start;
		if(startid>maxid) startid=maxid;
		int id=startid;
		// Same probe as put: up from the start, then down once maxid is hit.
		while(containsId(id)){
			if(!searchDown && id!=maxid) searchDown=false;
			else searchDown=true;
			if(searchDown==true) --id;
			else ++id;
		}
		return id;
	}
	public int put(raData a) {
		return put(a,MAX_ID);
	}
	/**
	 * Walks the keys in ascending order and returns the position of id, or -1 when it is absent.
	 */
	public int getIndex(int id){
		int x=0;
		Iterator<Integer> i=map.keySet().iterator();
		while(i.hasNext()){
			if(i.next().intValue()==id) return x;
			x++;
		}
		return -1;
	}
	public boolean containsId(int id){
		return map.containsKey(new Integer(id));
	}
	public raData getById(int id) {
		return map.get(new Integer(id));
	}
	public raData getByIndex(int index) {
		// Copies every key to reach one position; an index out of range throws
		// ArrayIndexOutOfBoundsException.
		Object[] keys=map.keySet().toArray();
		return map.get(keys[index]);
	}
	public void delete(int id) {
		map.remove(id);
	}
	public raData deleteByIndex(int index) {
		Object[] keys=map.keySet().toArray();
		raData r=null;
		// Out-of-range indexes return null instead of throwing.
		if(index>=0 && index<keys.length)
			r=map.remove(keys[index]);
		return r;
	}
	public int size() {
		return map.size();
	}
	protected Iterator getValueIterator(){
		return map.values().iterator();
	}
	public IntList getIdList(){
		IntList list=new IntList();
		Object[] keys=map.keySet().toArray();
		for(int x=0;x<keys.length;x++){
			list.add(((Integer)keys[x]).intValue());
		}
		return list;
	}
	public int getMaximumId(){
		// TreeMap.lastKey throws NoSuchElementException when the map is empty.
		return map.lastKey().intValue();
	}
	public int[] getIdArray(){
		Object[] keys=map.keySet().toArray();
		int[] ids=new int[keys.length];
		for(int x=0;x<keys.length;x++){
			ids[x]=((Integer)keys[x]).intValue();
		}
		return ids;
	}
	public Set<Integer> getIdSet(){
		// This is the map's live key view, so removing ids from it removes their entries.
		return map.keySet();
	}
}
