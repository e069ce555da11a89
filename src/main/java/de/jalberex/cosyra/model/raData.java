/*
 * Abstract serializable record with an id, a name and an info text, ordered by id. getCopy
 * deep-copies through serialization and then sets the new id, so every field reachable from a
 * subclass must be serializable.
 */
package de.jalberex.cosyra.model;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public abstract class raData implements Comparable,Serializable{
	final static long serialVersionUID=1L;
	private int id;
	private String name;
	private String info;
	public raData(){
		this(-1);
	}
	public raData(int id){
		this.id=id;	
		name=new String("");
		info=new String("");
	}
	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id=id;
	}
	public final raData getCopy(int id){
		raData copy=SerializationUtils.clone(this);
		copy.id=id;
		return copy;
	}
	public int compareTo(Object o) {
		// Ordering subtracts ids, so 3 against 7 gives -4. Arguments that are not raData compare
		// as equal.
		if (o instanceof raData) return id - ((raData)o).id;
		return 0;
	}

	public void setName(String s) {
		name = new String(s);
	}
	public String getName() {
		return new String(name);
	}
	public void setInfo(String s) {
		info=new String(s);
	}
	public String getInfo() {
		return new String(info);
	}
}
