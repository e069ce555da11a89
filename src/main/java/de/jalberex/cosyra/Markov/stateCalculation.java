package de.jalberex.cosyra.Markov;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.DocumentPartFac;
import de.jalberex.AppFramework.PersistantDocumentPart;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.Results.ResultMessage;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.util.IntList;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class stateCalculation implements PersistantDocumentPart {
	final static protected DecimalFormat format= new DecimalFormat("0.000000E00");
	final static protected DecimalFormat timeformat= new DecimalFormat();
	private transient ResultMessage resultMessage;
	

	public transient MarkovBase machineBase;

	public transient raEventBase eventBase;
	
	//a list of state machine ids
	private IntList systemIDs;
	private double tStepCont, tFinalCont;
	private double tIntervalDisc, tFinalDisc;
	
	public stateCalculation() {
		super();
		this.tStepCont= 1;
		this.tFinalCont= 1;
		this.tIntervalDisc= 1;
		this.tFinalDisc= 1000;
		Calendar c= Calendar.getInstance();
		// Fields are not zero-padded, e.g. 9:5:3.
		String time= c.get(Calendar.HOUR_OF_DAY) + ":" +
		             c.get(Calendar.MINUTE) + ":" +
		             c.get(Calendar.SECOND);
		resultMessage= new ResultMessage("Calc started at " + time);
		systemIDs= new IntList();
	}

	public void initDependencies(AppDocument doc){
		// Must run before showCalculate, which reads both bases.
		machineBase= (MarkovBase)doc.getPart(MarkovBase.class);
		eventBase= (raEventBase)doc.getPart(raEventBase.class);
	}

	static public final String name="State Calculation Component";
	
	public String getName(){
		return name;
	}

	private CategoryDataset createCategoryDataset(Comparable[] xvalues, double[][] values, String[] seriesNames){
		DefaultCategoryDataset data= new DefaultCategoryDataset();
		//create a datarow for all rows of the matrix
		for(int i=0; i< values.length; i++){
			double[] row= values[i];
			String seriesname= Integer.toString(i);
			// Rows past the supplied names are labelled with their index; xvalues needs an entry
			// for every column.
			if(i < seriesNames.length)
				seriesname= seriesNames[i];
			for(int j=0; j<row.length; j++){
				data.addValue(row[j], seriesname, xvalues[j]);
			}
		}
		return data;
	}
	
	public void showCalculate(){
		StringBuffer buf= new StringBuffer();
		
		Map<Integer, Double> lValues= new HashMap<Integer, Double>();
		Map<Integer, Double> reliabilities= new HashMap<Integer, Double>();
		//create a map with the current reliabilities and notification probabilities
		//fill it with the relationships
		for(int i=0; i<eventBase.size(); i++){
			raEvent event= eventBase.getEventByIndex(i);
			// Discrete machines use reliabilities over one check interval, continuous ones use the
			// L values; both maps are keyed by event id.
			reliabilities.put(event.getId(), event.getReliability(tIntervalDisc));
			lValues.put(event.getId(), event.getL(true));
		}
		
		//iterate over all assigned machines
		
		for(int i=0; i<systemIDs.size(); i++){
			StateMachine machine= machineBase.getMachineById(systemIDs.get(i));
			if(machine == null)
				continue;
			double[][] transitionMatrix;
			if(machine instanceof StateMachineDisc)
				transitionMatrix= machine.getInTransitionMatrix(reliabilities);
			else
				transitionMatrix= machine.getInTransitionMatrix(lValues);
			List<DiagramNode> stateList= machine.getStates();
			String[] stateNames= new String[transitionMatrix.length];
			for(int j=0; j<transitionMatrix.length; j++){
				// Matrix index j must line up with position j in the state list.
				stateNames[j]= getStateName(stateList.get(j));
			}
			if(machine instanceof StateMachineDisc)
				buf.append("In Transition Probabilities:\n");
			else
				buf.append("In Transition Rates:\n");
			buf.append(printMatrix(transitionMatrix, null, null, 11));
			buf.append("----------------------------------------\n");
			
			//start vector: the initial state has probability one
			Matrix pi= null;
			raNode initialNode= machine.getInitialState();
			buf.append("Initial State: " + initialNode.getName() + "\n");
			pi= new Matrix(transitionMatrix.length, 1);			
			// Start vector is a unit vector; the initial index must lie inside the matrix.
			pi.set(machine.getInitialStateIndex(), 0, 1);
			double[] failValue= null;
			if(machine instanceof StateMachineDisc){
				double[][] repInTransMatrix= ((StateMachineDisc)machine).getRepInTransitionMatrix();
				buf.append("----------------------------------------\n");
				buf.append("Check/Repair Intervals:\n");
				buf.append(printMatrix(repInTransMatrix, null, null, 11));
				failValue= this.calculateDiscrete(buf, stateList, pi, transitionMatrix, repInTransMatrix, stateNames);
			}
			else{
				failValue= this.calculateContinuos(buf, stateList, pi, transitionMatrix, stateNames);
			}

			//print the failure propability
			double[][] values= new double[1][failValue.length];
			values[0]= failValue;
			buf.append("Failure Probability:\n");
			buf.append(printMatrix(values, null, null, 11));
			buf.append("----------------------------------------\n");
			
			String[] xvalues= new String[failValue.length];
			if(machine instanceof StateMachineDisc){
				for(int idx=0; idx<xvalues.length; idx++){
					xvalues[idx]= Integer.toString(idx+1);
				}
			}
			else{
				// Same array the continuous solver used, so its length matches failValue.
				double[] rawdata= this.getTimeArray();
				for(int idx=0; idx<rawdata.length; idx++){
					double d= rawdata[idx];
					xvalues[idx]= timeformat.format(d);
				}
			}
			CategoryDataset graphData= this.createCategoryDataset(xvalues, values, new String[0]);
			
			JFreeChart chart= ChartFactory.createBarChart("Probability of Fail State",
				 "Time t",
				 "P(FS)",
				 graphData,
				 PlotOrientation.VERTICAL,
				 false, // no legend
				 true,  //tooltips
				 false);  //urls
			chart.setBackgroundPaint(Color.white);
			//get a reference to the plot for further customisation
			CategoryPlot plot= chart.getCategoryPlot();
			double minvalue= 1;
			double maxvalue= 0;
			//find the min and max value
			for(int j=0; j<failValue.length; j++){
				// Only values strictly between 0 and 1 set the bounds, since a logarithmic axis
				// cannot show zero.
				if(failValue[j] > 0 && failValue[j] < minvalue){
					minvalue= failValue[j];
				}
				if(failValue[j] < 1 && failValue[j] > maxvalue){
					maxvalue= failValue[j];
				}
			}
			LogarithmicAxis logAxis= new LogarithmicAxis("P(FS)");
			// Bounds are widened by 10% so the extreme bars stay visible.
			logAxis.setLowerBound(minvalue*0.9);
			logAxis.setUpperBound(maxvalue*1.1);
			logAxis.setExpTickLabelsFlag(true);
			//adjust the y axis, using real logarithmic scaling
			plot.setRangeAxis(logAxis);
			
			chart.setTitle("P(Fail State) Sys. " + Integer.toString(machine.getId()));
			this.resultMessage.addChart(chart);
		}
		
		this.resultMessage.addString(buf.toString());
	}
	
	
	
	private double[] calculateContinuos(StringBuffer buf, List<DiagramNode> stateList, Matrix pi, double[][] in_transitions, String[] stateNames){
		int size= pi.getRowDimension();
		
		//compute the transition matrix
		Matrix Q= new Matrix(in_transitions);
		//every element on the diagonal is set as the negative sum of the corresponding
		//column elements
		for(int state=0; state<size; state++){
			double sum= 0;
			for(int otherstate=0; otherstate<size; otherstate++){
				if(otherstate == state)
					continue;
				// Column index is the source state; the diagonal takes the negative total outflow
				// rate, making each column of Q sum to zero.
				sum+= Q.get(otherstate, state);
			}
			//the column sum must be zero
			Q.set(state, state, -sum);
		}
		buf.append("Transition Rates:\n");
		buf.append(printMatrix(Q.getArray(), null, stateNames, 11));
		buf.append("----------------------------------------\n");
		
		double[] timeline= this.getTimeArray();
		Matrix pt= new Matrix(size, timeline.length);
		
		//eigenvalue decomposition
		//Q= V * D * VINV
		//V... matrix with the eigenvectors as columns
		//D... diagonal matrix with the eigenvalues
		//VINV= V^-1 (V inverse)
		EigenvalueDecomposition sol= Q.eig();
		double d[][]= new double[1][size];
		for(int i=0; i< size; i++){
			d[0][i]= sol.getD().get(i, i);
		}
		buf.append("Eigenvalues:\n");
		buf.append(this.printMatrix(d, null, null, 11));
		buf.append("----------------------------------------\n");

		Matrix V, VINV;
		V= sol.getV();
		VINV= V.inverse();
		
		//find the time independent component of the solution
		Matrix c_components= VINV.times(pi);
		for(int i=0; i<timeline.length; i++){
			double t= timeline[i];
			Matrix t_dependent= new Matrix(size, size);
			for(int j=0; j<size; j++){
				// Diagonal of exp(D*t); the constant part c_components is reused for every time
				// point.
				t_dependent.set(j,j, Math.exp(t*sol.getD().get(j, j)));
			}
			//get the probabilities for this point in time
			Matrix p= V.times(t_dependent.times(c_components));
			pt.setMatrix(0, size -1, i, i, p);
			
		}
		buf.append("Probabilities:\n");
		buf.append(printMatrix(pt.getArray(), null, null, 11));
		buf.append("----------------------------------------\n");
		
		double[] failprob= new double[timeline.length];
		
		double statesum=0;
		//calculate the sum of the failure probabilities of the system
		for(int t=0; t < timeline.length; t++){
			//find the failure states in the transition matrix
			failprob[t]= 0;
			for(int state=0; state < size; state++){
				DiagramNode node= stateList.get(state);
				// Only raNode states marked failed add to the failure probability.
				if(node instanceof raNode && ((raNode)node).isFailed()){
					failprob[t]+= pt.get(state, t);
				}
			}
			statesum+= failprob[t];
		}
		
		//print the mean value of the failure propability
		buf.append("Mean failure prob. (" + Integer.toString(timeline.length)+ " steps): " + 
					Double.toString(statesum / timeline.length) + "\n");
		
		buf.append("----------------------------------------\n");
		

		return failprob;
	}

	private String getStateName(DiagramNode node){
		String name= "";
		if(node instanceof raNode){
			name= ((raNode)node).getName();
		}
		else{
			// Any node that is not an raNode must be a StateDataNode or the cast throws.
			name= "SM " + Integer.toString(((StateDataNode)node).getDataId());
		}
		return name;
	}
	
	public static String printMatrix(double[][] matrix,
	                                 String[] colLabel,
	                                 String[] rowLabel,
	                                 int cellsize){
		// Needs at least one row, and no row may be longer than the first one.
		String[][] strings= new String[matrix.length][matrix[0].length];
		for(int i=0; i<matrix.length; i++){
			for(int j=0; j<matrix[i].length; j++){
				// Per-cell scientific format with up to five fraction digits, e.g. 0.00012 becomes
				// 1.2E-4.
				Format fmt= new DecimalFormat("0.#####E0");
				strings[i][j]= fmt.format(matrix[i][j]);
			}
		}
		return printMatrix(strings, colLabel, rowLabel, cellsize);
	}

	public static String printMatrix(Object[][] matrix,
								 	 String[] colLabel,
                                 	 String[] rowLabel,
                                 	 int cellsize){
		StringBuffer buf= new StringBuffer();
		// A non-positive width falls back to 10 characters.
		if(cellsize < 1)
			cellsize= 10;

		//write the column lables, if there are some
		if(colLabel != null){
			if(rowLabel != null){
				//fill the fields created by the rowlable column
				buf.append(constLengthStr(" ", cellsize));
				buf.append(" ");
			}
			for(int j=0; j< colLabel.length; j++){
				buf.append(constLengthStr(colLabel[j], cellsize));
				buf.append(" ");
			}
			buf.append("\n");
		}

		//for each row
		for(int r=0; r<matrix.length; r++){
			//write the row label
 			if(rowLabel != null){
	 			// rowLabel needs an entry for every matrix row.
	 			buf.append(constLengthStr(rowLabel[r], cellsize));
	 			buf.append("|");
			}
			//for each column in this row
			for(int c=0; c<matrix[r].length; c++){
				//write the cell value
				String strvalue= matrix[r][c].toString();
				String allignedvalue= constLengthStr(strvalue, cellsize);
				buf.append(allignedvalue);
				buf.append(" ");
			}
			buf.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Pads with blanks on the right or truncates to exactly newLength; e.g. "abc" at 5 gives "abc
	 * ", null gives blanks.
	 */
	private static String constLengthStr(String source, int newLength){
		if(source == null)
			source= "";
		if(source.length() > newLength){
			return source.substring(0, newLength);
		}
		
		StringBuffer res= new StringBuffer(newLength);

		for(int k=0; k<newLength; k++){
			res.append(" ");
		}
		res.replace(0, source.length(), source);
		return res.toString();
	}
	
	
	private double[] calculateDiscrete(StringBuffer buf, List<DiagramNode> stateList, Matrix pi, double[][] in_transitions, double[][] repIntervals, String[] stateNames){
		int size= pi.getRowDimension();
		
		//compute the transition matrix
		Matrix P= new Matrix(in_transitions);
		Matrix R= new Matrix(repIntervals);

		//compute the diagonal elements of the transition matrix
		//as one minus the sum of each column
		for(int state=0; state<size; state++){
			double sum= 0;
			//the diagonal element with same indices are not included in the summation
			for(int otherstate=0; otherstate<size; otherstate++){
				if(otherstate == state)
					continue;
				sum+= P.get(otherstate, state);
			}
			// Column sums of P are one, so column j is the distribution after leaving state j and
			// P times a column vector is one step.
			P.set(state, state, 1-sum);
		}
		//print the transitions matrix
		buf.append("Transition Probabilities:\n");
		buf.append(printMatrix(P.getArray(), null, stateNames, 11));
		buf.append("----------------------------------------\n");

		//time horizontal axis
		double[] timevector= new double[(int) Math.ceil(tFinalDisc/tIntervalDisc)];
		for(int i=0; i<timevector.length; i++){
			timevector[i]= i+1;
		}
		//take first the inizial state
		Matrix pn_state= new Matrix(size, timevector.length);
		if(timevector.length > 0)
			pn_state.setMatrix(0, size-1, 0, 0, P.times(pi));
		//repair labels for each time step; the first step has no repair
		String[] repr= new String[timevector.length];
		if(timevector.length > 0)
			repr[0]="-";

		
		//start with time=1; the first value is already computed (see before)
		for(int time=1; time < timevector.length; time++){
			Matrix pn_before= pn_state.getMatrix(0, size-1, time-1, time-1);
			//check all integer multiples of z[t] periodically and calculate the corresponding RM matrix
			StringBuffer repeated_components= new StringBuffer();
			// n is the zero-based column index, so the check for column k tests the time
			// tIntervalDisc*k.
			Matrix RM= this.getRepairMatrix(repIntervals, tIntervalDisc, time, repeated_components);
			repr[time]= repeated_components.toString();
			// The repair matrix acts on the previous distribution before the ordinary step P is
			// applied.
			Matrix Pn= P.times(RM.times(pn_before));
			pn_state.setMatrix(0, size-1, time, time, Pn);
		}

		buf.append("Probabilities:\n");
		buf.append(printMatrix(pn_state.getArray(), null, null, 11));

		String[][] repr1= new String[1][repr.length];
		repr1[0]= repr;

		buf.append("Repairs: \n");
		buf.append(printMatrix(repr1, null, null, 11));
		buf.append("----------------------------------------\n");
		
		
		double[] failprob= new double[timevector.length];
		double statesum=0;
		for(int time=0; time < timevector.length; time++){
			//find the failure states in the transition matrix
			failprob[time]= 0;
			for(int state=0; state < size; state++){
				DiagramNode node= stateList.get(state);
				if(node instanceof raNode && ((raNode)node).isFailed()){
					failprob[time]+= pn_state.get(state, time);
				}
			}
			statesum+= failprob[time];
		}
		
		buf.append("Mean failure prob. (" + Integer.toString(timevector.length)+ " steps, " + 
				   Double.toString(this.tFinalDisc) + "hours): " +
				   Double.toString(statesum / timevector.length) + "\n");
		buf.append("----------------------------------------\n");

		return failprob;
	}
	
	
	//based on a time step n and an arbitrary real number z[i] the fracture part 
	//is calculated. If the fracture part z - (n * z[i]) is smaller that z
	//then a reapair of the concerned p transition matrix element will take place
	private Matrix getRepairMatrix(double[][] z, double t, int  n, StringBuffer str){
		int dimension= z.length;
		Matrix RV= new Matrix(dimension, dimension);
		//for each repair parameter
		for(int col=0; col<dimension; col++){
			int rep_count= 0;
			//for transitions that are zero but intentionually changed to 1 we set a flag
			for(int row=0; row< dimension; row++){
				int flag= 0;
				// A repair fires when a multiple of z falls in the interval (t*(n-1), t*n], i.e.
				// (t*n) mod z < t. Example t=1, z=24: n=48 gives 48-48=0<1 (repair), n=49 gives 1,
				// not below 1. A zero z gives an infinite quotient, so the subtracted product is 0
				// and nothing is flagged for n>=1.
				if( (t*n) - ((int) Math.floor((t*n)/z[row][col])*z[row][col]) < t ){
					flag= 1;
					str.append(Integer.toString(col) + "->" + Integer.toString(row) + ",");
					rep_count++;
				}
				RV.set(row, col, flag);
			}
			if(rep_count == 0){
				//if there was no transition thats means no repair took place until now
				RV.set(col, col, 1);
			}
			else if(rep_count > 1){
				//more than one repair is (currently) not allowed
				throw new RuntimeException("Repair matrix is ambigously. Column sum is larger than one.");
			}
		}	
		//add a dash as a lable
		if(str.length() == 0)
			str.append("-");

		return RV;
	}

	public double[] getTimeArray(){
		// Count is ceil(tFinalCont/tStepCont). Example final 1, step 0.3: 4 points 0.3, 0.6, 0.9,
		// then 1.0.
		int s=(int) Math.ceil((this.tFinalCont / this.tStepCont));
		// A count below one still yields one point so callers never receive an empty array.
		if(s < 1){
			double time[]= new double[1];
			time[0]= this.tStepCont;
			return time;
		}
		double[] time= new double[s];
		//first entry
		double value= this.tStepCont;
		for(int i=0; i<time.length; i++){
				time[i]= value;
				value+= this.tStepCont;
		}
		//set the last column to the final value
		//this.tfinal is not accurate enough
		time[time.length-1]= this.tFinalCont;
		return time;
	}
		
	/**
	 * Attribute names must match those read back in fromXML.
	 */
	public void toXML(Document doc, Element parent){
		parent.setAttribute("tIntervalDisc", Double.toString(this.tIntervalDisc));
		parent.setAttribute("tFinalDisc", Double.toString(this.tFinalDisc));
		parent.setAttribute("tFinalCont", Double.toString(this.tFinalCont));
		parent.setAttribute("tStepCont", Double.toString(this.tStepCont));
		parent.setAttribute("SystemIDs", this.systemIDs.toString(","));
	}
	
	static public class StateCalculationFac implements DocumentPartFac{
		static final long serialVersionUID=1;
		
		public String getTagName(){
			return "StateCalculation";
		}
		public Class getPartClass(){
			return stateCalculation.class;
		}
		public DocumentPart createPart(){
			return new stateCalculation();
		}
	
		public DocumentPart fromXML(Element elem){
			stateCalculation part= new stateCalculation();
			// Parsing stops at the first failing attribute; a missing one is read as "" and
			// throws. Fields after it keep the constructor values, e.g. a missing tStepCont leaves
			// tStepCont=1, tFinalCont=1 and an empty id list.
			try{
				part.tIntervalDisc= Double.parseDouble(elem.getAttribute("tIntervalDisc"));
				//if the attribute cannot be found use a default of 10000
				part.tFinalDisc= Application.readDouble(elem, "tFinalDisc", 10000);
				part.tStepCont= Double.parseDouble(elem.getAttribute("tStepCont"));
				part.tFinalCont= Double.parseDouble(elem.getAttribute("tFinalCont"));
				//the system ids are in a vektor that should be converted
				part.systemIDs= new IntList(elem.getAttribute("SystemIDs"), ",");
			} catch(Exception ex){
				//the values not read keep their defaults
			}
			
			return part;	
		}
		
	}

	public double getTFinalDisc(){
		return this.tFinalDisc;
	}

	public void setTFinallDisc(double d){
		tFinalDisc= d;
	}
	
	public double getTFinalCont(){
		return this.tFinalCont;
	}

	public void setTFinalCont(double d){
		tFinalCont= d;
	}

	public double getTIntervalDisc(){
		return this.tIntervalDisc;
	}

	public void setTIntervalDisc(double tIntervalDisc){
		this.tIntervalDisc= tIntervalDisc;
	}

	public double getTStepCont(){
		return this.tStepCont;
	}
	
	public void setTStepCont(double tStepCont){
		this.tStepCont= tStepCont;
	}
	
	public ResultMessage getResultMessage(){
		return this.resultMessage;
	}
	
	public void clearResultMessage(){
		this.resultMessage.clear();
	}
	
	public IntList getSystemIDs(){
		return this.systemIDs;
	}
	
	public void setSystemIDs(IntList ids){
		this.systemIDs= ids;
	}
}
