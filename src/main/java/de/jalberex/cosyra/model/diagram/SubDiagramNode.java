/*
 * Redeclares the mask and scale fields with defaults true and 1. They hide the DataNode fields, so
 * these getters and setters never touch those.
 */
package de.jalberex.cosyra.model.diagram;

public abstract class SubDiagramNode extends DataNode {
	private boolean masksystem=true;
	private double blockscale=1;
	public double getBlockScale(){
		return blockscale;
	}
	public boolean isMaskSystem(){
		return masksystem;
	}	
	public void setBlockScale(double blockscale){
		this.blockscale=blockscale;
	}
	public void setMaskSystem(boolean masksystem){
		this.masksystem=masksystem;
	}
}
