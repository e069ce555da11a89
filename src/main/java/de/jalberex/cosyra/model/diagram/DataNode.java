/*
 * Diagram node that refers to an raData entry by id and records the source of that data, a
 * mask-system flag and a block scale. The id starts at -1 and the source at NONE until they are
 * set, and subclasses write these fields to XML.
 */
package de.jalberex.cosyra.model.diagram;

public abstract class DataNode extends DiagramNode{
	final static long serialVersionUID=1L;
	private int dataId=-1;
	private boolean masksystem;
	private double blockscale;
	/**
	 * Meant to hold one of the source constants below, but setDataSource stores any int without
	 * checking it.
	 */
	private int dataSource=NONE;
	public final static transient int NONE=-1;
	public final static transient int EVENTBASE=1;
	public final static transient int SYSTEMBASE=2;
	public final static transient int MASCHINEBASE=4;
	public final static transient int MODULEBASE=3;
	public void setDataId(int id) {
		dataId=id;
	}
	public void setDataSource(int ds){
		dataSource=ds;
	}
	public int getDataSource(){
		return dataSource;
	}
	
	public int getDataId() {
		return dataId;
	}
	
	public boolean isMaskSystem() {
		return masksystem;
	}
	public void setBlockScale(double blockscale) {
		this.blockscale=blockscale;
	}
	public void setMaskSystem(boolean masksystem) {
		this.masksystem=masksystem;
	}
	public double getBlockScale() {
		return blockscale;
	}
}
