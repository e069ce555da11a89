package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Diagram node with a fixed number of input and output ports, plus failure modes, conditions and
 * effects linking them.
 */
public class FunctionalBlock extends DataNode{

	/** declares that this SubSystem can be serialised*/
	static final long serialVersionUID = 1;

    /** A named failure mode of this block */
    class FailureMode implements Serializable {
        String name;
        public FailureMode(String name){
            this.name = name;
        }
    }

    /** A condition made of a {@link FailureMode} and a list of
     *  {@link InputSignal}s.
     *  The Index of this object is the index of the condition.
     */
    class Condition implements Serializable {
      String name = "name";
      FailureMode failureMode;
      List<InputSignal> inputSignals;

      //the index is known by the position in the List
      Condition(FailureMode failureMode, List<InputSignal> inputSignals){
        this.failureMode = failureMode;
        this.inputSignals = inputSignals;
      }
    }

    /** A signal on an input port, given by the port index and the signal index
     */
    class InputSignal implements Serializable {
        /** The index of the inputPort of this */
        int portIndex;
        int signalIndex;
        public InputSignal(int portIndex, int signalIndex){
            this.portIndex = portIndex;
            this.signalIndex = signalIndex;
        }
    }

    /**
    * A named effect that can lie on an output
    */
    class CondEffect implements Serializable {
        String name;
        public CondEffect(String name){
            this.name = name;
        }
    }

    protected List<FailureMode> failureModes = new ArrayList<FailureMode>();
    protected List<Condition> conditions = new ArrayList<Condition>();
    protected List<CondEffect> condEffects = new ArrayList<CondEffect>();

    //maps to conditions
    protected Map<CondEffect, List<Condition>> effectConditions = new HashMap<CondEffect, List<Condition>>();
    //maps to effectConditions, key is output Index
    protected Map<Integer, List<CondEffect>> outputEffect = new HashMap<Integer, List<CondEffect>>();

    /** the amount of inputs and outputs on this vertex */
    protected int inputsCount, outputsCount;
    protected String name;

	public FunctionalBlock(){
		super();
		init();
	}

	public void init(){
        name = "Functional Block";

        // Defaults for a new block; fromXML replaces them only when the saved element has a name
        // attribute.
        inputsCount = 2;
        outputsCount = 2;

        // init only appends to these lists, so each extra call adds another copy of every default
        // entry.
        failureModes.add(new FailureMode("Mode 1"));
        failureModes.add(new FailureMode("Mode 2"));

        //no inputs for cond0
        List<InputSignal> inputs = new ArrayList<InputSignal>();
        // A condition's index is its position in this list, so removing an entry renumbers every
        // later one.
        conditions.add(new Condition(failureModes.get(0),inputs));
        inputs = new ArrayList<InputSignal>();
        // Port 0, signal 1.
        inputs.add(new InputSignal(0, 1));
        conditions.add(new Condition(failureModes.get(1), inputs));
        inputs = new ArrayList<InputSignal>();
        inputs.add(new InputSignal(0, 1));
        inputs.add(new InputSignal(1, 0));
        conditions.add(new Condition(failureModes.get(1), inputs));

        condEffects.add(new CondEffect("kein Signal"));
        condEffects.add(new CondEffect("234 Volt"));
        // "ground" is given no conditions in effectConditions and is placed on no output below.
        condEffects.add(new CondEffect("ground"));

        //effekt0 liegt am Ausgang an wenn cond0
        List<Condition> condList = new ArrayList<Condition>();
        condList.add(this.conditions.get(0));
        this.effectConditions.put(condEffects.get(0), condList);
        //effekt1 liegt am Ausgang an wenn cond0 oder cond1
        condList = new ArrayList<Condition>();
        condList.add(this.conditions.get(0));
        condList.add(this.conditions.get(1));
        this.effectConditions.put(condEffects.get(1), condList);

        //effects for output0
        List<CondEffect> effList = new ArrayList<CondEffect>();
        effList.add(this.condEffects.get(1));
        // The keys of outputEffect are output indexes, here 0 and 1, matching outputsCount 2.
        this.outputEffect.put(0, effList);

        //effects for output1
        effList = new ArrayList<CondEffect>();
        effList.add(this.condEffects.get(0));
        effList.add(this.condEffects.get(1));
        this.outputEffect.put(1, effList);
    }

    public Element getXML(Document doc){
        // Only layout, data, name and port counts are written. Modes, conditions and effects are
        // not saved, so a block read back from XML has the init defaults.
        Element e = doc.createElement("FunctionalBlock");
        e.setAttribute("x",(Integer.toString(getXPosition())));
        e.setAttribute("y",(Integer.toString(getYPosition())));

        e.setAttribute("dataid",(Integer.toString(getDataId())));
        e.setAttribute("type",(Integer.toString(getDataSource())));
        e.setAttribute("masksystem",(Boolean.toString(isMaskSystem())));
        e.setAttribute("blockscale",(Double.toString(getBlockScale())));
        e.setAttribute("name",name);
        e.setAttribute("inputs",(Integer.toString(inputsCount)));
        e.setAttribute("outputs",(Integer.toString(outputsCount)));
        return e;
    }


    /** Return true if the maximum of outputs isn't reached
     */
    public boolean allowsOutgoing(raSystem s){
        //if Outgoings count is smaller than the given outputs, return true
        return s.getConnectedOut(this).size() < outputsCount;
    }
    /** Return true if the maximum of inputs isn't reached
     */
    public boolean allowsIncoming(raSystem s){
        //if Incomings count is smaller than the given inputs, return true
        return s.getConnectedIn(this).size() < inputsCount;
    }


    /** returns a sorted list of open Outputs on this system
	 */
	public List<Integer> getOpenOutputs(FunctionalSystem system){
		List<Integer> openOutputs = new ArrayList<Integer>();
		// Every outgoing connection of a block must be a FuncConnection, or the cast below throws.
		List currentOuts = system.getConnectionsOut(this);
		List<Integer> usedOutputs = new ArrayList<Integer>();
		Iterator it = currentOuts.iterator();
		while(it.hasNext())
			usedOutputs.add(new Integer(((FuncConnection)it.next()).getOutInd()));

		// Scanning 0 to outputsCount-1 keeps the result sorted and ignores used indexes at or
		// above the count. With outputsCount 3 and used {1}, the result is [0, 2].
		for(int i=0;i<outputsCount;i++)
			if(!usedOutputs.contains(i))
				openOutputs.add(new Integer(i));
		return openOutputs;
	}


    /** returns a sorted list of open Inputs on this system
	 */
	public List<Integer> getOpenInputs(FunctionalSystem system){
		List<Integer> openInputs = new ArrayList<Integer>();
		// Every incoming connection must be a FuncConnection, or the cast below throws.
		List currentIns = system.getConnectionsIn(this);
		List<Integer> usedInputs = new ArrayList<Integer>();
		Iterator it = currentIns.iterator();
		while(it.hasNext())
			usedInputs.add(new Integer(((FuncConnection)it.next()).getInInd()));

		for(int i=0;i<inputsCount;i++)
			if(!usedInputs.contains(i))
				openInputs.add(new Integer(i));
		return openInputs;
	}



	public static DiagramNode fromXML(Element e){
		FunctionalBlock sm = new FunctionalBlock();
		//Read Pos and data attributes
		sm.setPosition(Integer.parseInt(e.getAttribute("x")),Integer.parseInt(e.getAttribute("y")));
		sm.setDataId(Integer.parseInt(e.getAttribute("dataid")));
		sm.setDataSource(Integer.parseInt(e.getAttribute("type")));
		// Yields true only for "true" in any letter case; any other text gives false.
		sm.setMaskSystem(new Boolean((e.getAttribute("masksystem"))).booleanValue());
		sm.setBlockScale(Double.parseDouble(e.getAttribute("blockscale")));
		// files written before name and port counts were saved keep the defaults
		if(e.hasAttribute("name")){
			sm.setName(e.getAttribute("name"));
			sm.setInputsCount(Integer.parseInt(e.getAttribute("inputs")));
			sm.setOutputsCount(Integer.parseInt(e.getAttribute("outputs")));
		}
		return sm;
	}


	

	public int getInputsCount() {
		return inputsCount;
	}


	/**
	 * Existing connections are left alone. After lowering the count, ports at or above it simply
	 * stop being listed as open.
	 */
	public void setInputsCount(int inputsCount) {
		this.inputsCount = inputsCount;
	}


	public int getOutputsCount() {
		return outputsCount;
	}


	public void setOutputsCount(int outputsCount) {
		this.outputsCount = outputsCount;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}
}
