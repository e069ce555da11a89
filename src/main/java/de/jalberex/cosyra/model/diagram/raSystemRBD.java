/*
 * Models a reliability block diagram. initialize places one In node and one Out node, and remove
 * keeps both of them. calculateMinpath walks forward from In along connections and returns one
 * list of elements for each route that reaches Out. fromXML and getXML store elements by their
 * list position and connections by the positions of their two ends, the same scheme the fault tree
 * uses.
 */
package de.jalberex.cosyra.model.diagram;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class raSystemRBD extends raSystem {

	static final long serialVersionUID = 1L;

	public raSystemRBD(int id) {
		super(id);
	}

	@Override
	public void initialize() {
		
		super.initialize();
		
		// generate incoming node				
		
		int xgrid = 38;
		int ygrid = 25;
		
		raNode incomingNode = new raNode();
		incomingNode.setType(raNode.TYPEIN);
		incomingNode.setName("In");
		// With the 38x25 grid, In is placed at (76,250) and Out at (380,250).
		incomingNode.setPosition(xgrid*2,ygrid*10);
		elements.add(incomingNode);
		
		// generate outgoing node		
		
		raNode outgoingNode = new raNode();
		outgoingNode.setType(raNode.TYPEOUT);
		outgoingNode.setName("Out");
		outgoingNode.setPosition(xgrid*10,ygrid*10);
		elements.add(outgoingNode);
	}
	
	@Override
	public void remove(DiagramNode element) {
		
		// Deletion is refused for the TYPEIN and TYPEOUT nodes, so getIn and getOut keep finding
		// them; every other element is removed normally.
		if (!((element instanceof raNode) && ((((raNode)element).getType() == raNode.TYPEIN)	|| (((raNode)element).getType() == raNode.TYPEOUT))))
			super.remove(element);
	}	
	
	public raNode getIn() {
		
		Iterator<DiagramNode> iter = elements.iterator();
		while (iter.hasNext()) {
		
			DiagramNode node = iter.next();
			
			if (node instanceof raNode) {
				if (((raNode)node).getType() == raNode.TYPEIN)
					return (raNode)node;
			}
		}
		
		return null;
	}
	
	public raNode getOut() {
		
		Iterator<DiagramNode> iter = elements.iterator();
		while (iter.hasNext()) {
		
			DiagramNode node = iter.next();
			
			if (node instanceof raNode) {
				if (((raNode)node).getType() == raNode.TYPEOUT)
					return (raNode)node;
			}
		}
		
		return null;
	}
		
	@Override
	public String getType() {
		
		return "RBD";
	}
	
	@Override
	public void addBlock(Point p, int dataSource) {
		
		DataNode block = new RBDNode();

		block.setDataId(-1);
		block.setDataSource(dataSource);
		block.setPosition(p);
		elements.add(block);
	}
		
	@Override
	public ArrayList<ArrayList<DiagramNode>> calculateMinpath() {
	
	    // Breadth-first expansion from In, where each finished route is stored without In and Out.
	    // For In→A→B→Out and In→C→Out, round one gives [A] and [C]. Round two stores [C] and
	    // extends A to [A,B], and round three stores [A,B], so the result is [[C],[A,B]].
	    ArrayList<ArrayList<DiagramNode>> minpaths = new ArrayList<ArrayList<DiagramNode>>();
	    ArrayList<ArrayList<DiagramNode>> paths = new ArrayList<ArrayList<DiagramNode>>();
	    
	    ArrayList<DiagramNode> mergepath = new ArrayList<DiagramNode>();

	    raNode in = getIn();
	    raNode out = getOut();
	    
	    mergepath.add(in);
	    paths.add(mergepath);
			
    	while (paths.size() > 0) {

    		ArrayList<ArrayList<DiagramNode>> newpaths = new ArrayList<ArrayList<DiagramNode>>();
 
			for (int index1 = 0; index1 < paths.size(); ++index1) {

				ArrayList<DiagramNode> path = paths.get(index1);
				
				DiagramNode last = path.get(path.size() - 1);
				// A trailing node (In or a connection node) is removed before extending, so routes
				// keep only blocks; last still points at it to find the next elements.
				if (last instanceof raNode)
					path.remove(path.size() - 1);
				
				Iterator<DiagramNode> iter = getConnectedOut(last).iterator();
				while (iter.hasNext()) {
					
					ArrayList<DiagramNode> newpath = new ArrayList<DiagramNode>(path);
					DiagramNode node = iter.next();

					// Reaching Out completes the route and puts it in the result instead of
					// extending it.
					if (node != out) {
						
						newpath.add(node);
						newpaths.add(newpath);
					} else {
						minpaths.add(newpath);
					}
				}
			}			
			
			// The loop stops when no route can be extended, that is, when every route has reached
			// Out or a dead end.
			paths = newpaths;
		}
		
		return minpaths;
	}
	
    public static raSystem fromXML(Element e) {

    	raSystem system = null;
    	
    	int id = Integer.parseInt(e.getAttribute("id"));    	

    	system = new raSystemRBD(id);
    	
    	system.setName(e.getAttribute("name"));
    	system.setInfo(e.getAttribute("info"));
 
    	// Elements are appended in document order, and those positions are what the connection
    	// indices refer to. Children with other names, including raConnection, fall through both
    	// tests here.
    	NodeList l = e.getChildNodes();
    	for(int index = 0; index < l.getLength(); ++index) {

    		Node ndch = l.item(index);        		
    			
    		if (ndch instanceof Element) {
    				
    			Element elem = (Element)ndch;

    			DiagramNode blk = null;
    				
    			if (elem.getNodeName().equals("raNode")) {
    				blk = raNode.fromXML(elem);
 
    			} else if (elem.getNodeName().equals("raBlockRBD"))
    				blk = RBDNode.fromXML(elem);
    				
    			if (blk != null)
    				system.elements.add(blk);    			
    			}
    	}
    	
    	// This second pass runs after all elements are loaded, so both indices of a connection can
    	// already be resolved; a bad index throws as in the fault-tree loader.
    	l = e.getElementsByTagName("raConnection");        	
    	for(int index = 0; index < l.getLength(); ++index) {

        	Element elem = (Element)l.item(index);

        	int inindex = Integer.parseInt(elem.getAttribute("inindex"));
        	DiagramNode in = system.elements.get(inindex);    	
        	
        	int outindex = Integer.parseInt(elem.getAttribute("outindex"));
        	DiagramNode out = system.elements.get(outindex);

        	raConnection con = new raConnection(out, in);
        	
        	system.connections.add(con);
    	}
		    	
    	return system;
    } 	
    
	@Override
	public org.w3c.dom.Element getXML(Document document) {
		
		Element e = document.createElement("raSystemRBD");

		e.setAttribute("id", Integer.toString(this.getId()));
		e.setAttribute("name", this.getName());
		e.setAttribute("info", this.getInfo());

		// speicher elemente mit indizes

		int index = 0;
		Iterator<DiagramNode> iter = getElements().iterator();
		while (iter.hasNext()) {

			DiagramNode b = iter.next();
			
			Element el = b.getXML(document);
			el.setAttribute("index", Integer.toString(index));
			e.appendChild(el);
			
			++index;
		}
		
        // speichere die verbindungen mit indizes!!!
        
        Iterator<raConnection> coniter = connectionIter();
        while (coniter.hasNext()) {
        	
        	raConnection con = coniter.next();
        
        	Element el = con.getXML(document);
        	
        	// An end that is missing from elements is written as -1, and fromXML cannot resolve
        	// such an index.
        	int inindex = getElements().indexOf(con.getIn());
        	int outindex = getElements().indexOf(con.getOut());
        		
        	el.setAttribute("inindex", Integer.toString(inindex));
        	el.setAttribute("outindex", Integer.toString(outindex));
        	
        	e.appendChild(el);
        	
        	++index;
        }
		
		return e;
	}
}
