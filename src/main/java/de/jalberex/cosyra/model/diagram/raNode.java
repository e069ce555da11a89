/*
 * General diagram node with a name, a numeric type, an optional AND or OR gate and a failed flag,
 * round-tripped through an raNode XML element. Outgoing connections are always allowed, while
 * incoming ones are limited to one once a gate is set. The public fromXML creates a new instance
 * and delegates to a protected overload that fills a given instance, so the same parsing can
 * populate an instance created elsewhere.
 */
package de.jalberex.cosyra.model.diagram;

import de.jalberex.AppFramework.Application;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class raNode extends DiagramNode{
	public static transient int TYPEIN=-2;
	public static transient int TYPEOUT=-3;
	public static transient int TYPETOP=-4;
	public static transient int TYPECON=1;
	public static transient int TYPEINITIALSTATE=-6;
	public static final transient int GATEAND=1;
	public static final transient int GATEOR=2;
	public static final transient int NOGATE=0;
	final static long serialVersionUID=1L;
	private int type;
	/**
	 * Starts empty, so getXML writes name="" for an unnamed node.
	 */
	private String name=new String("");
	private int gatetype=NOGATE;	//no gate, and or or
	private boolean failed;
	@Override
	public boolean allowsOutgoing(raSystem item) {
		return true;
	}
	@Override
	public boolean allowsIncoming(raSystem item) {
		//no gate: no restrictions
		if(gatetype==NOGATE) return true;
		//and or gate restricted to one incoming
		return !item.isInConnected(this);
	}
	public void setFailed(boolean failed){
		this.failed=failed;
	}
	public boolean isFailed(){
		return failed;
	}
	public void setType(int type) {
		this.type=type;
	}
	public void setName(String name) {
		this.name=name;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	/**
	 * Only GATEAND and GATEOR are stored. Any other value, NOGATE included, is ignored, so a gate
	 * once set cannot be cleared through this method.
	 */
	public void setGate(int gatetype) {
		if(gatetype==GATEAND || gatetype==GATEOR)
			this.gatetype=gatetype;
	}
	public int getGate() {
		return gatetype;
	}
	public Element getXML(Document doc){
		Element e=doc.createElement("raNode");
		e.setAttribute("x", Integer.toString(getXPosition()));
		e.setAttribute("y", Integer.toString(getYPosition()));
		e.setAttribute("name",name);
		e.setAttribute("type", Integer.toString(type));
		e.setAttribute("gatetype",Integer.toString(getGate()));
		e.setAttribute("isFailed",Boolean.toString(isFailed()));
		return e;
	}

	public static raNode fromXML(Element e) {
		return fromXML(e, new raNode());
	}

	/** Reads the attributes that getXML writes into the node <code>n</code>. */
	protected static raNode fromXML(Element e, raNode n) {
		n.setName(e.getAttribute("name"));
		n.setType(Integer.parseInt(e.getAttribute("type")));
		// Because setGate ignores other values, gatetype="0" leaves the default NOGATE, while
		// gatetype="2" sets GATEOR.
		n.setGate(Integer.parseInt(e.getAttribute("gatetype")));
		n.setPosition(Integer.parseInt(e.getAttribute("x")),Integer.parseInt(e.getAttribute("y")));
		// Only isFailed has a fallback, false; an absent or non-numeric type, gatetype, x or y
		// throws NumberFormatException.
		n.setFailed(Application.readBoolean(e,"isFailed",false));
		return n;
	}
}
