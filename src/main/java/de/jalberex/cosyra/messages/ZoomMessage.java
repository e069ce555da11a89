/*
 * Immutable message pairing a zoom factor with a view class name, both fixed at construction and
 * read through getters.
 */
package de.jalberex.cosyra.messages;

public class ZoomMessage {
	private final double fact;
	private final String viewClassName;
	public ZoomMessage(double fact,String viewClassName){
		this.fact=fact;
		this.viewClassName=viewClassName;
	}
	public double getFact(){
		return fact;
	}
	public String getViewClassName(){
		return viewClassName;
	}
}
