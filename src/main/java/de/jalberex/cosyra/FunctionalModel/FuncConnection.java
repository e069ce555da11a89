package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;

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
