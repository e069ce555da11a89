/*
 * Models a state machine as a diagram whose elements list holds state nodes, plain connection
 * nodes and data blocks, and whose connections list holds StateTransition objects. initialize adds
 * the initial state, which remove never deletes, and getTop finds it again by its type. getXML
 * writes every element before any transition and gives transitions the element indices of their
 * ends. fromXML rebuilds from those indices, creating a StateMachineDisc or StateMachineCont.
 * createFromMinPath adds a failed truncation state, works out which events occur in the minimal
 * paths, and calls stepDown from the initial state.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StateMachine extends raSystem
{
    static final long serialVersionUID = 1;

    public StateMachine(int id)
    {
		super(id);
	}

	public String getType()
	{return "State Machine";}

    /**
     * New blocks have data id -1, so getData finds no data for them until an id is set.
     */
    public void addBlock(Point pt)
    {
    	DataNode n = new StateDataNode();
    	n.setDataId(-1);
    	n.setDataSource(DataNode.MASCHINEBASE);
    	n.setPosition(pt);

		elements.add(n);
	}

    public void addBlock(Point pt, int proj)
    {addBlock(pt);}

	/**
	 * A plain raNode with an empty name; the renderer draws it as a small dot rather than a state
	 * circle.
	 */
	public raNode addConnectionNode(Point pt)
	{
        raNode anode = new raNode();
    	anode.setName("");
        anode.setPosition(pt);
        elements.add(anode);
        return anode;
	}
	
    public StateNode addNode(Point pt)
    {
        StateNode anode = new StateNode();
    	anode.setName("");
        anode.setPosition(pt);
        elements.add(anode);
        return anode;
    }

    public void connect(DiagramNode s, DiagramNode e)
    {connectStates(s, e);}

    public StateTransition connectStates(DiagramNode from, DiagramNode to)
	{
		StateTransition c = new StateTransition(from, to);
		connections.add(c);
		return c;
	}
	
    public void initialize()
	{
		super.initialize();
		
		StateNode an = new StateNode();
		an.setType(raNode.TYPEINITIALSTATE);
		an.setName("Initial State");
		an.setPosition(300, 200);
		elements.add(an);
	}

    /**
     * The initial-state node is protected here; removing any other element goes to raSystem.
     */
    public void remove(DiagramNode p)
	{
    	if(p instanceof raNode && ((raNode)p).getType() == raNode.TYPEINITIALSTATE)
    		return;
    	
    	super.remove(p);
	}


    /**
     * Returns the first element whose type is the initial state, or null if there is none.
     */
    public raNode getTop()
	{
		for(DiagramNode p : elements)
			if(p instanceof raNode && ((raNode)p).getType() == raNode.TYPEINITIALSTATE)
				return (raNode)p;

		return null;
	}
    
    public double[][] getInTransitionMatrix(Map<Integer, Double> ar)
	{
		int oc = getStateCount();
		double result[][] = new double[oc][oc];

		return result;
	}

    /**
     * Lists distinct target nodes of the outgoing connections, in order of first appearance;
     * duplicates are checked with List.contains.
     */
    public List<DiagramNode> getConnectedStatesOut(DiagramNode node)
	{
		List<DiagramNode> result = new ArrayList<DiagramNode>();

		for(raConnection r : getConnectionsOut(node))
		{
			DiagramNode n = r.getIn();

			if(!result.contains(n))
				result.add(n);
		}

		return result;
	}


    /**
     * Children are read in document order, and each transition looks up its ends by position in
     * the element list read so far (the written index attribute is not read). The nodes must
     * therefore come before the transitions that refer to them, as getXML writes them. A
     * transition element name that starts with StateTransition but matches none of the four known
     * names is skipped.
     */
    public static StateMachine fromXML(Element aM)
    {
    	StateMachine result;
    	if(Boolean.valueOf(aM.getAttribute("isDiscrete")))
    	{
    		result = new StateMachineDisc(Integer.parseInt(aM.getAttribute("id")));
    	}
    	else
    	{
    		result = new StateMachineCont(Integer.parseInt(aM.getAttribute("id")));
    	}
    		
    	result.setName(aM.getAttribute("name"));
    	result.setInfo(aM.getAttribute("info"));
    	
    	NodeList nl = aM.getChildNodes();
    	
    	for (int i = 0; i < nl.getLength(); i++)
		{
	        Node n = nl.item(i);

	        if (n instanceof Element)
	        {
	       		Element elem = (Element) n;
	            if(elem.getNodeName().equals("raNode"))
	            {
	            	raNode pn = raNode.fromXML(elem);
	            	result.getElements().add(pn);
	            }
	            else if(elem.getNodeName().equals("StateNode"))
	            {
	            	StateNode pn = StateNode.fromXML(elem);
	            	result.getElements().add(pn);
	            }
	            else if(elem.getNodeName().equals("StateBlock"))
	            {
	            	DiagramNode pn = StateDataNode.fromXML(elem);
	            	result.getElements().add(pn);
	            }
	            else if(elem.getNodeName().startsWith("StateTransition"))
	            {
	            	// inindex is the target (getIn) and outindex the source (getOut), and the
	            	// lookup methods take them in (elem, out, in) order.
	            	int io = Integer.parseInt(elem.getAttribute("inindex"));
	            	DiagramNode in = result.getElements().get(io);

	            	int oi = Integer.parseInt(elem.getAttribute("outindex"));
	            	DiagramNode out = result.getElements().get(oi);
	            	
	            	StateTransition tr = null;
	            	if(elem.getNodeName().equals("StateTransition"))
	            		tr = StateTransition.fromXML(elem, out, in);
	            	else
		            	if(elem.getNodeName().equals("StateTransitionCont"))
	            		tr = StateTransitionCont.fromXML(elem, out, in);
		            	else
			            	if(elem.getNodeName().equals("StateTransitionDisc"))
		            				tr = StateTransitionDisc.fromXML(elem, out, in);
				            else
				            	if(elem.getNodeName().equals("StateTransitionRep"))
			            				tr = StateTransitionRep.fromXML(elem, out, in);
					        		
					
	            	if(tr != null)
	            		result.getConnections().add(tr);
	            }
	        }
		}
    	
    	return result;
    }
    
    public Element getXML(Document doc)
    {
 		Element element = doc.createElement("StateMachine");
		// fromXML reads this flag back to choose the Disc or Cont subclass.
		element.setAttribute("isDiscrete", Boolean.toString(this instanceof StateMachineDisc));
    	element.setAttribute("id", Integer.toString(getId()));
		int i;

		element.setAttribute("name", getName());
		element.setAttribute("info", getInfo());
		
		i = 0;
		for(DiagramNode p : getElements())
		{
			Element el = p.getXML(doc);
				
			el.setAttribute("index", Integer.toString(i));
 			element.appendChild(el);
			i++;
		}
		
		Iterator it = connectionIter();
		while(it.hasNext())
	    {
			StateTransition trans = (StateTransition)it.next();
	    	Element el = trans.getXML(doc);
	    	int inIndex = getElements().indexOf(trans.getIn());
	    	int outIndex = getElements().indexOf(trans.getOut());
	    	el.setAttribute("inindex", Integer.toString(inIndex));
	    	el.setAttribute("outindex", Integer.toString(outIndex));
			element.appendChild(el);
			i++;
	    }

		return element;
	}
    
	
	/**
	 * Connections are matched to the node by reference, and every match is cast to
	 * StateTransition.
	 */
	public ArrayList<StateTransition> getTransitionsOut(DiagramNode node)
	{
		ArrayList<StateTransition> result = new ArrayList<StateTransition>();

		for(raConnection con : connections)
			if(con.getOut() == node)
				result.add((StateTransition)con);

		return result;
	}

	/**
	 * Counts every element, including blocks and connection nodes, so the result equals the size
	 * of the elements list.
	 */
	public int getStateCount()
	{
		int result = 0;
		int i = 0;
		
		for(; i < elements.size(); i++)
		{
			result++;
		}

		return result;
	}

	/**
	 * Returns the internal elements list itself, so changes to it change the machine.
	 */
	public List<DiagramNode> getStates()
	{return elements;}

    public StateNode getInitialState()
    {return (StateNode)getTop();}
    
    /**
     * Returns -1 when no initial state exists.
     */
    public int getInitialStateIndex()
    {return getStates().indexOf(getTop());}
    
	/**
	 * The truncation state is added before stepDown so it can be made a transition target. nodeMap
	 * stays null when noMap is set.
	 */
	public void createFromMinPath(IntListList minPaths, raEventBase eventBase, int level, boolean noMap)
	{
		IntList failables = getFailables(eventBase.getIdList(), minPaths);
		IntList done = new IntList();
		Map nodeMap = null;
		
		if(!noMap)
			nodeMap = new HashMap<String, StateNode>();
		
		IntList nodeIndices = new IntList();
		StateNode trunc = new StateNode();

		trunc.setFailed(true);
		trunc.setPosition(500, 100);
		trunc.setName("Trunc. States");

		elements.add(trunc);

		stepDown(getTop(), minPaths, failables, done, nodeMap, nodeIndices, level, trunc);
		
		// drop the truncation state if nothing leads to it
		if(getConnectedIn(trunc).size() == 0)
			remove(trunc);
		
		
	}

	protected void stepDown(raNode start, IntListList minPaths, IntList failables, 
			IntList done, Map<String, StateNode> nodeMap, IntList nodeIndices, 
			int level, StateNode trunc)
	{
	}

    /**
     * Keeps the event ids that appear in at least one minimal path, in the order of eventIds; the
     * scan stops at the first path containing the id. Example: ids [1,2,3] with paths [[1,2],[2]]
     * give [1,2].
     */
    protected IntList getFailables(IntList eventIds, IntListList minPaths)
    {
        IntList failables = new IntList();

		for(int i = 0; i < eventIds.size(); i++)
		{
			int id = eventIds.get(i);
	    	boolean contained = false;
	    	int ii = 0;
	    	
	    	while(!contained && ii < minPaths.size())
	    		contained = minPaths.get(ii++).containsValue(id);
	    	
	    	if(contained)
				failables.add(id);
		}

        return failables;
    }
	
	/**
	 * Merges every later state nn whose outgoing connection list equals that of an earlier state
	 * n: nn's incoming transitions are redirected to n, its outgoing transitions are copied to n,
	 * and nn is removed.
	 */
	public void collectStates()
	{
		List states = getStates();
		for(int i = 0; i < states.size(); i++)
		{
			DiagramNode n = (DiagramNode)states.get(i);
			for(int ii = i + 1; ii < states.size(); ii++)
			{
				DiagramNode nn = (DiagramNode)states.get(ii);
				if(getConnectionsOut(n).equals(getConnectionsOut(nn)))					
				{
					for(raConnection r : getConnectionsIn(nn))
					{
						connectStates(r.getOut(), n);
						
					}
					for(raConnection r : getConnectionsOut(nn))
					{
						connectStates(n, r.getIn());
					}
					remove(nn);
					// Steps ii back because removing nn shifts the following states down one slot,
					// so the state now at ii is checked too.
					ii--;
				}
			}
		}	
	
	}


}
