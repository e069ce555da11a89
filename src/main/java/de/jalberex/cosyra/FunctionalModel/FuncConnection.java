package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A connection that also records which output port of outNode and which input port of inNode it
 * uses.
 */
public class FuncConnection extends raConnection {

	//Index des Ausgangs auf dem outNode und des Eingangs auf dem inNode
	private int outInd;
	private int inInd;
	
	/**
	 * @param outNode out-item
	 * @param outInd index auf dem outNode
	 * @param inNode in-item
	 * @param inInd index auf dem inNode
	 */
	public FuncConnection(DiagramNode outNode,int outInd, DiagramNode inNode, int inInd){
		super(outNode, inNode);
		this.outInd = outInd;
		this.inInd = inInd;
	}

	/**
	 * Speichert die Verbindung mit den Indizes ihres Aus- und Eingangs.
	 */
	public Element getXML(Document doc) {
		Element e=super.getXML(doc);
		// Stored beside the base attributes. A connection from output 1 to input 0 writes
		// outind="1" and inind="0".
		e.setAttribute("outind",Integer.toString(outInd));
		e.setAttribute("inind",Integer.toString(inInd));
		return e;
	}
	
	public int getInInd() {
		return inInd;
	}
	/**
	 * Setzt den Index des Eingangs auf dem inNode.
	 * @param inInd
	 */
	public void setInInd(int inInd) {
		this.inInd = inInd;
	}
	
	public int getOutInd() {
		return outInd;
	}
	/**
	 * Setzt den Index des Ausgangs auf dem outNode.
	 * @param outInd
	 */
	public void setOutInd(int outInd) {
		this.outInd = outInd;
	}

}
