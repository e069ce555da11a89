package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;

import java.awt.Point;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Ein raSystem enthält eine Struktur von raNode in Diagrammform.
 * 
 */
public class FunctionalSystem extends raSystem {
	
	/**
	 * Diese Version-ID ist nötig, um die Klasse mit
	 * Hilfe der Verfahren der Serializable-Schnittstelle abspeichern zu können.
	 */
	static final long serialVersionUID = 1L;
	
	public FunctionalSystem(int id) {
		super(id);
	}
	
	
	public String getType() {
		return "Functional Diagram";
	}
	
	/**
	 * The type argument is not used. Every call adds a FunctionalBlock with data id -1.
	 */
	public void addBlock(Point p,int type) {

		DataNode dn=new FunctionalBlock();

		dn.setDataId(-1);
		dn.setDataSource(4); // Functional
		dn.setPosition(p);
		this.elements.add(dn);

	}

	public void initialize() {
		
		super.initialize();
		// All default elements sit on row y=b*10=250, at x=76 (In), 114 and 228 (blocks), and 380
		// (Out).
		int a=38,b=25;

		// Einlesekontakte
		raNode con1=new raNode();
		con1.setType(raNode.TYPEIN);
		con1.setName("In");
		con1.setPosition(a*2,b*10);
		elements.add(con1);
		
		// Ausgabekontakte
		raNode con2=new raNode();
		con2.setType(raNode.TYPEOUT);
		con2.setName("Out");
		con2.setPosition(a*10,b*10);
		elements.add(con2);
		
		// Bausteine
		FunctionalBlock block1=new FunctionalBlock();
		block1.setPosition(a*3,b*10);
		elements.add(block1);
		
		FunctionalBlock block2=new FunctionalBlock();
		block2.setPosition(a*6,b*10);
		elements.add(block2);
		
		// CONNECTION
		FuncConnection con=new FuncConnection(block1,0, block2,0);
		connections.add(con);
		FuncConnection con3=new FuncConnection(block1,1, block2,1);
		connections.add(con3);
		
		
	}
	
	public static FunctionalSystem fromXML(Element element) {

		int id=Integer.parseInt(element.getAttribute("id"));
		
		FunctionalSystem sy=new FunctionalSystem(id);
		sy.setName(element.getAttribute("name"));
		sy.setInfo(element.getAttribute("info"));
		
		// Objekte in der geschriebenen Reihenfolge, die Verbindungen zaehlen mit ihren Indizes
		NodeList nl=element.getChildNodes();
		for (int i=0;i<nl.getLength();i++) {
			// Non-element children and unknown tags are skipped without a placeholder. Connection
			// indices are list positions, so an extra unknown node before others would shift them.
			// The written index attribute is not read.
			if (!(nl.item(i) instanceof Element))
				continue;
			Element e=(Element)nl.item(i);
			DiagramNode n=null;
			if (e.getNodeName().equals("raNode"))
				n=raNode.fromXML(e);
			else if (e.getNodeName().equals("FunctionalNode"))
				n=FunctionalNode.fromXML(e);
			else if (e.getNodeName().equals("FunctionalBlock"))
				n=FunctionalBlock.fromXML(e);
			if (n!=null)
				sy.elements.add(n);
		}
		
		// getElementsByTagName searches all descendants. inindex names the target node and
		// outindex the source. An index outside elements throws, and so does a missing attribute,
		// through parseInt.
		nl=element.getElementsByTagName("raConnection");
		for (int i=0;i<nl.getLength();i++) {
			Element e=(Element)nl.item(i);
			int ind1=Integer.parseInt(e.getAttribute("inindex"));
			DiagramNode d1=sy.elements.get(ind1);
			int ind2=Integer.parseInt(e.getAttribute("outindex"));
			DiagramNode d2=sy.elements.get(ind2);
			raConnection con=new FuncConnection(d2,Integer.parseInt(e.getAttribute("outind")),d1,Integer.parseInt(e.getAttribute("inind")));
			sy.connections.add(con);
		}
		return sy;
	}
	
	/**
	 * Liefert den Eingang des Systems oder null, wenn keiner existiert.
	 * @return
	 */
	public raNode getIn() {
		// Returns the first TYPEIN node in element order. Any later ones are ignored.
		Iterator it=elements.iterator();
		while (it.hasNext()) {
			DiagramNode d=(DiagramNode)it.next();
			if (d instanceof raNode) {
				raNode n=(raNode) d;
				if (n.getType()==raNode.TYPEIN)
					return n;
			}
		}
		return null;
	}
	
	/**
	 * Liefert den Ausgang des Systems oder null, wenn keiner existiert.
	 * @return
	 */
	public raNode getOut() {
		Iterator it=elements.iterator();
		while (it.hasNext()) {
			DiagramNode d=(DiagramNode)it.next();
			if (d instanceof raNode) {
				raNode n=(raNode) d;
				if (n.getType()==raNode.TYPEOUT)
					return n;
			}
		}
		return null;
	}

	/**
	 * Liefert das Objekt in XML-Darstellung.
	 * @param doc
	 * @return
	 */
	public Element getXML(Document doc) {
		
		Element sy=doc.createElement("FunctionalSystem");

		sy.setAttribute("id",Integer.toString(getId()));
		sy.setAttribute("name",getName());
		sy.setAttribute("info",getInfo());
		
		// Objekte
		int ind=0;
		// The index attribute equals the list position that fromXML relies on.
		Iterator<?> it=getElements().iterator();
		while (it.hasNext()) {
			DiagramNode d=(DiagramNode)it.next();
			Element e=d.getXML(doc);
			e.setAttribute("index",Integer.toString(ind));
			sy.appendChild(e);
			ind++;
		}
		
		// Connections
		it=connectionIter();
		while (it.hasNext()) {
			raConnection con=(raConnection)it.next();
			Element e=con.getXML(doc);
			// indexOf returns -1 for a node missing from elements, which fromXML cannot load back.
			int in=this.getElements().indexOf(con.getIn());
			int out=this.getElements().indexOf(con.getOut());
			e.setAttribute("inindex",Integer.toString(in));
			e.setAttribute("outindex",Integer.toString(out));
			sy.appendChild(e);
			ind++;
		}
		
		return sy;
	}
	
	
	/**
	 * Nicht anwendbar, Verbindungen benötigen Ein- und Ausgangsindizes.
	 * @param item1
	 * @param item2
	 */
	public void connect(DiagramNode item1, DiagramNode item2) {
		// Connections here always need port indices. Use the four-argument connect.
		throw new RuntimeException("Not applicable in FunctionalSystem.");
	}
	
	/**
	 * Verbindet einen Ausgang eines Bausteins mit einem Eingang eines anderen.
	 * @param item1
	 * @param index1
	 * @param item2
	 * @param index2
	 */
	public void connect(DiagramNode item1, int index1,DiagramNode item2, int index2) {
		// If either end refuses, no connection is added and nothing is reported.
		if (item1.allowsOutgoing(this) && item2.allowsIncoming(this)) {
			connections.add(new FuncConnection(item1,index1,item2,index2));
		}
	}
	
	/**
	 * Fügt einen "raNode" ein.
	 * @param p
	 */
	public raNode addNode(Point p) {
		// New junctions are FunctionalNodes, so they take one incoming connection and are saved
		// under their own tag.
		raNode con=new FunctionalNode();
		con.setType(raNode.TYPECON);
		con.setName("");
		con.setPosition(p);
		elements.add(con);
		return con;
	}
	
}
