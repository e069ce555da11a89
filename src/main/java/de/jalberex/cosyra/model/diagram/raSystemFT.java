/*
 * Models a fault tree: one top-event node, gate and plain connection nodes, and FTNode blocks as
 * leaves. calculateMinpath starts at the top node. getFollowing walks down through plain nodes and
 * collects one path set for each leaf or gate it reaches. resolveGate recurses into each gate it
 * meets and combines its children's path sets by the gate type. fromXML and getXML store elements
 * by their list position, and connections by the positions of their two ends.
 */
package de.jalberex.cosyra.model.diagram;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class raSystemFT extends raSystem {

	static final long serialVersionUID = 1L;

	public raSystemFT(int id) {
		super(id);
	}
	
	@Override
	public String getType() {
		
		return "Fault Tree";
	}
	
	@Override
	public void addBlock(Point p, int dataSource) {
		
		// New blocks start with data id -1, meaning no data is assigned; the id collectors in
		// raSystem skip that value.
		DataNode node = new FTNode();

		node.setDataId(-1);
		node.setDataSource(dataSource);
		node.setPosition(p);
		elements.add(node);
	}

	/**
	 * Text output for a list of path lists. printpath writes each data id followed by a space,
	 * printpathlist adds a further space after each path, and a dashed line follows each group.
	 * For example, paths [1,2] and [3] give "1 2  3  ".
	 */
	private void printpathlist3(ArrayList paths, StringBuffer text) {
		
		// schleife über pfade
		Iterator iter = paths.iterator();

		while (iter.hasNext()) {
				
			ArrayList path = (ArrayList)iter.next();			    
			printpathlist(path, text);

			text.append("-----------------------------------------------");			    
		}		
	}
	
	private void printpathlist(ArrayList paths, StringBuffer text) {
		
		// schleife über pfade
		Iterator iter = paths.iterator();
		
		while (iter.hasNext()) {
				
			ArrayList path = (ArrayList)iter.next();			    
			printpath(path, text);
			text.append(" ");			    
		}		
	}

	private void printpath(ArrayList path, StringBuffer text) {
		
		Iterator iter = path.iterator();
		while (iter.hasNext()) {
						
			DataNode node = (DataNode)iter.next();			    
			
			text.append(node.getDataId());
			text.append(" ");
		}
	}
	
	/**
	 * Returns the path set of one gate, where each inner list is a path of leaf elements. For a
	 * non-AND gate with child sets {[A],[B]} and {[C]}, the cross product is [[A,C],[B,C]]; an AND
	 * gate would return [[A],[B],[C]].
	 */
	private ArrayList<ArrayList<DiagramNode>> resolveGate(raNode gate) {
	    
		ArrayList<ArrayList<DiagramNode>> path = new ArrayList<ArrayList<DiagramNode>>();
	    ArrayList<ArrayList<ArrayList<DiagramNode>>> checklist = getFollowing(gate);
	    
	    // AND gate: union of all following path sets, otherwise their cross product
	    // (a gate with nothing connected below it gives no path)
	    if (gate.getGate() == raNode.GATEAND) {
	    	
	    	Iterator<ArrayList<ArrayList<DiagramNode>>> iter = checklist.iterator();
			while (iter.hasNext()) {
				ArrayList<ArrayList<DiagramNode>> setnodes = iter.next();
				path.addAll(setnodes);
			}
			
	    } else {

	    	ArrayList<ArrayList<DiagramNode>> pathtmp = new ArrayList<ArrayList<DiagramNode>>(); 
	    		    	
	    	Iterator<ArrayList<ArrayList<DiagramNode>>> iter = checklist.iterator();
	    	// The first child's set seeds the product; each further set multiplies the number of
	    	// paths by its own size.
	    	if (iter.hasNext())
	    		pathtmp.addAll(iter.next());
	    	
			while (iter.hasNext()) {
		    	ArrayList<ArrayList<DiagramNode>> newpath = new ArrayList<ArrayList<DiagramNode>>(); 

		    	ArrayList<ArrayList<DiagramNode>> allnodes = iter.next();

				for (int i = 0; i < pathtmp.size(); ++i) {
					ArrayList<DiagramNode> pathtmpelement = pathtmp.get(i);

					for (int j = 0; j < allnodes.size(); ++j) {

						ArrayList<DiagramNode> newpathelem = new ArrayList<DiagramNode>();
						ArrayList<DiagramNode> nodelem = allnodes.get(j);
						
						newpathelem.addAll(pathtmpelement);
						newpathelem.addAll(nodelem);
						
						newpath.add(newpathelem);						
					}
				}
				
				pathtmp = newpath;
			}
		    
		    path = pathtmp;
		    
	    }

	    return path;
	}
	
	/**
	 * Breadth-first walk downward from origin. Plain connection nodes are followed further, while
	 * each leaf or gate met ends its branch and adds one path set to the result. A leaf reached
	 * along two routes appears twice. The loop ends once no plain node is left to follow.
	 */
	private ArrayList<ArrayList<ArrayList<DiagramNode>>> getFollowing(raNode origin) {
		
		ArrayList<ArrayList<ArrayList<DiagramNode>>> gates = new ArrayList<ArrayList<ArrayList<DiagramNode>>>();
		ArrayList<ArrayList<DiagramNode>> paths = new ArrayList<ArrayList<DiagramNode>>();
		
		ArrayList<DiagramNode> startpath = new ArrayList<DiagramNode>();
		startpath.add(origin);
		paths.add(startpath);
		
		while (paths.size() > 0) {
				
			ArrayList<ArrayList<DiagramNode>> newpaths = new ArrayList<ArrayList<DiagramNode>>();
			
			//schleife über pfade
			for (int index1 = 0; index1 < paths.size(); ++index1) {
					
				ArrayList<DiagramNode> path = paths.get(index1);
					
				// A trailing node is dropped from the path before the path is extended, so kept
				// paths never carry nodes; lastnode still holds the reference used to find the
				// next elements.
				DiagramNode lastnode = path.get(path.size() - 1);
				if (lastnode instanceof raNode)
					path.remove(path.size() - 1);
				
				//schleife über verknüpfugen
				Iterator<DiagramNode> iter = getConnectedOut(lastnode).iterator();
				while (iter.hasNext()) {
					
					ArrayList<DiagramNode> newpath = new ArrayList<DiagramNode>(path);
					DiagramNode node = iter.next(); 
													
					if (node instanceof raNode) {
						
						raNode nd = (raNode)node;
							
						// no gate: plain connection node, follow it further
						if (nd.getGate() == raNode.NOGATE) {
							// The plain node is queued as the end of a new path so that the next
							// round expands its outgoing connections.
							newpath.add(nd);
							newpaths.add(newpath);
						}
				
						else {

							// gatter auflösen - gatter nimmt von allen verknüpften nodes pfade auf sich selbst
							gates.add(resolveGate(nd));
						}
					} else {
					
						// A leaf becomes a set holding a single one-element path.
						ArrayList<DiagramNode> elementpath = new ArrayList<DiagramNode>();
						elementpath.add(node);
						
						ArrayList<ArrayList<DiagramNode>> pathset  = new ArrayList<ArrayList<DiagramNode>>();
						pathset.add(elementpath);
						
						gates.add(pathset);
					}
						
				}
			}			
			
			paths = newpaths;
		}
					
		return gates;
	}

	@Override
	public ArrayList<ArrayList<DiagramNode>> calculateMinpath() {

		// The top node must exist (initialize or fromXML supplies it), because resolveGate calls
		// getGate on the node it gets.
		return resolveGate(getTop());
	}
	
	@Override
	public void initialize() {
		
		super.initialize();
		
		// The top event is created as an AND gate at (300,200), so its direct children are
		// combined by union unless the gate is changed later.
		raNode topNode = new raNode();
		topNode.setType(raNode.TYPETOP);
		topNode.setGate(raNode.GATEAND);
		topNode.setName("Top Event");
		topNode.setPosition(300,200);
		
		elements.add(topNode);		
	}
	
	@Override
	public void remove(DiagramNode element) {
		
		// The top-event node can never be deleted; a request for it does nothing, and all other
		// elements go through the normal removal.
		if (!(element instanceof raNode) || !(((raNode)element).getType() == raNode.TYPETOP) )
			super.remove(element);
	}
	
	public raNode getTop() {
		
		Iterator<DiagramNode> iter = elements.iterator();
		while (iter.hasNext()) {
		
			DiagramNode node = iter.next();
			
			if (node instanceof raNode) {
				if (((raNode)node).getType() == raNode.TYPETOP)
					return (raNode)node;
			}
			
		}
		
		return null;
	}
	
    public static raSystem fromXML(Element e) {

    	raSystem system = null;
    	
    	int id = Integer.parseInt(e.getAttribute("id"));    	
    	system = new raSystemFT(id);
    	
    	system.setName(e.getAttribute("name"));
    	system.setInfo(e.getAttribute("info"));
   	
    	// in document order: the connections refer to the elements by their index
    	NodeList l = e.getChildNodes();
    	// Elements are appended in document order, and that order becomes the list index that
    	// connections use. The written "index" attribute is not read, and child elements with
    	// other names are skipped.
    	for(int index = 0; index < l.getLength(); ++index) {

    		if (!(l.item(index) instanceof Element))
    			continue;

        	Element elem = (Element)l.item(index);
        	DiagramNode block = null;

        	if (elem.getNodeName().equals("raNode"))
        		block = raNode.fromXML(elem);
        	else if (elem.getNodeName().equals("raBlockFT"))
        		block = FTNode.fromXML(elem);

        	if (block != null)
        		system.elements.add(block);
    	}    	

    	// The search is by tag name over all descendants, so raConnection elements at any depth
    	// are loaded.
    	l = e.getElementsByTagName("raConnection");        	
    	for(int index = 0; index < l.getLength(); ++index) {

        	Element elem = (Element)l.item(index);

        	int inindex = Integer.parseInt(elem.getAttribute("inindex"));
        	// A missing or non-numeric index throws NumberFormatException, and an index outside
        	// the loaded elements throws IndexOutOfBoundsException.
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
		
		Element e = document.createElement("raSystemFT");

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
        	
        	// indexOf gives -1 for an end that is not in elements; fromXML cannot resolve such a
        	// connection on loading.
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
