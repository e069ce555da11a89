/*
 * Runs a reliability calculation for one or more diagram systems and reports the results as text,
 * tables and charts. Calculate sets the event base, system base and settings that every other
 * method reads. For each selected system it builds minimal path sets by expanding nested
 * subsystems, maps them to event indexes, and optionally expands and absorbs them with logical and
 * "k of n" constraints. It then orthogonalises the path sets, either locally or on a remote
 * server, and caches the result per system. The orthogonal terms feed the failure probability,
 * importance measures, performance degradation and minimal cut probability over the settings' time
 * array. All text passes through out(), which filters by importance into a result buffer and a
 * file log; tables and bar charts go into a ResultMessage.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.AppFramework.AbstractDocumentPartFac;
import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.CommandInterruptedException;
import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.commands.CommandControl;
import de.jalberex.AppFramework.commands.UnControlled;
import de.jalberex.cosyra.CosyraPlugin;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Results.ResultMessage;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.model.raDataList;
import de.jalberex.cosyra.model.raDataListList;
import de.jalberex.cosyra.remote.CalculationServer_Impl;
import de.jalberex.cosyra.remote.ServerComponent;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;
import de.jalberex.util.Integrator;

import java.awt.Color;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * One instance holds the state of a run, and CalculationFac creates it as a document part; the
 * path cache and result message outlive single runs, the transient fields are reset by Calculate.
 */
public class calcCalculation implements Logger, DocumentPart {


	/**
	 * Scientific notation with six fraction digits, e.g. 0.000123 prints as 1.230000E-04.
	 */
	protected static final DecimalFormat format = new DecimalFormat("0.000000E00");
	protected static final DecimalFormat timeformat = new DecimalFormat();
	
	/**
	 * Keyed by system id and input path set, so an identical path set for the same system is not
	 * orthogonalised again on later runs or performance levels.
	 */
	protected final OrthoPathCache pathcache;
	/**
	 * Receives status text and progress percentages; may be replaced through setControl before a
	 * run.
	 */
	protected transient CommandControl calccontrol = new UnControlled();
	
	protected transient CalcSettings settings;
	
	protected transient raEventBase eventBase;
	protected transient SystemBase sysBase;
	
	/**
	 * Collects tables, charts and text from every run until clearResultMessage is called.
	 */
	private transient ResultMessage resultMessage;
	
	protected transient FileLogger fileLogger;
	/**
	 * Non-null only while Calculate runs; out() stops buffering once the finally block sets it to
	 * null.
	 */
	transient StringBuffer resultBuffer;
	
	public calcCalculation()
	{
		pathcache = new OrthoPathCache();
		Calendar c = Calendar.getInstance();
		// Fields are not zero padded, so 9:05:03 shows as "9:5:3".
		String s = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND); 
		resultMessage = new ResultMessage("Calc started at " + s);		
	}

	public void out(String s) {
		out(s, 0);
	}

	/**
	 * Lower importance means more essential: 0 is the default, minimal path listings use 4 and
	 * orthogonal path listings 5. A message reaches each sink only if its importance is at or
	 * below that sink's level. With result level 3 and log level 5, a level 4 line goes only to
	 * the file. Settings must be set whenever either sink exists.
	 */
	public void out(String s, int importance) {
		
		if(resultBuffer != null && importance <= settings.getResultLevel())
		{
			resultBuffer.append(s);
		}
		
		if(fileLogger != null && importance <= settings.getLogLevel())
		{
			fileLogger.log(s);
		}
		
	}

	/**
	 * Writes every system's warnings to the output before any calculation starts.
	 */
	protected boolean checkData()
	{
		boolean ok = true;
		
		for(int i=0; i< sysBase.size(); i++)
		{
			Iterator warnings = sysBase.getSystemByIndex(i).getWarnings().iterator();
			while(warnings.hasNext())
			{
				out((String) warnings.next() + "\n");
			}
		}
		
		return ok;
	}
	
	/**
	 * Adds a table of per-time probability and running mean plus a bar chart for one system; with
	 * an empty time array only the header line is written.
	 */
	public void showMinCutProb(calcCombinationList comblist, int systemid)
	{
		out("Minimal Cut Probability :\n");
		
		double[] minCutProb = calcMinCutProb(comblist);
		
		if(minCutProb.length > 0)
		{
			double[] timeArray = settings.getTimeArray();	
			
			String[] timeStrings = new String[timeArray.length];
			/* Prepare Result Message data */
			String[] columnNames ={"Time", "Prob", "Mean Prob"};
			String[][] tableData = new String[timeArray.length][3];
			double[][] chartData = new double[2][timeArray.length];
			
			double mean = 0.0;
			
			for(int i=0; i<timeArray.length; i++)
			{							
				double p = minCutProb[i] ;
				timeStrings[i] = timeformat.format(timeArray[i]);
				mean += p;
				tableData[i][0] = timeStrings[i];
				tableData[i][1] = Double.toString(p);
				// Running mean up to step i, e.g. probabilities 0.1 and 0.3 give means 0.1 and
				// 0.2.
				tableData[i][2] = Double.toString(mean/(i+1.0));
				chartData[0][i] = p;
				chartData[1][i] = mean/(i+1.0);		
			}
			
			mean /=timeArray.length;
			
			JTable table = new JTable(tableData, columnNames);		
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setName("MinCut Prob. Sys." + Integer.toString(systemid));
			table.getTableHeader().setReorderingAllowed(false);
			resultMessage.addTable(table);
			
			JFreeChart chart = ChartFactory.createBarChart(
					"MinCut Prob. ", "Time t", "F(t)", createCategoryDataset(timeStrings, chartData, new String[]{"Flight", "Mean"}),
					PlotOrientation.VERTICAL, true, true, false);	            
			chart.setBackgroundPaint(Color.white);
	        CategoryPlot plot = chart.getCategoryPlot();
	        
	        // The log axis bounds use only values strictly between 0 and 1, widened by 10 %, e.g.
	        // 1e-5 and 2e-3 give bounds 9e-6 and 2.2e-3.
	        double min = 1.0;
	        double max = 0.0;
	        for(int i=0; i<minCutProb.length; i++)
	        {
	        	if(minCutProb[i] > 0 && minCutProb[i] < min) min = minCutProb[i];
	        	if(minCutProb[i] < 1 && minCutProb[i] > max) max = minCutProb[i];
	        }
	 
	        LogarithmicAxis probaxis = new LogarithmicAxis("F(t)");
	        probaxis.setLowerBound(min*0.9);
	        probaxis.setUpperBound(max*1.1);
	        probaxis.setExpTickLabelsFlag(true);
	        plot.setRangeAxis(probaxis);
	        
	        chart.setTitle("MinCut Prob. Sys." + Integer.toString(systemid));
	        resultMessage.addChart(chart);			
		}
	}
	
	/**
	 * For each time t, g is the minimal cut probability with event values at t, and pl is the same
	 * with pre-flight values at the previous time, which is 0 for the first step. The result is (g
	 * - pl) / (1 - pl), e.g. g=0.03 and pl=0.01 give 0.02/0.99 ≈ 0.0202.
	 */
	public double[] calcMinCutProb(calcCombinationList comblist)
	{
		double[] timeArray = settings.getTimeArray();	
	
		double[] minCutProb = new double[timeArray.length];
		
		calcCombinationList minCutList = comblist.getMinimalCuts();
		double tprev = 0.0;
		for(int i=0; i<timeArray.length; i++)
		{
			// Calculate failure probability
			double t = timeArray[i];
			double g = minCutList.getMinCutProb(eventBase.getEventReliabilities(t));
			//a. Calculate the failure probability up to the time loading time
			double pl = minCutList.getMinCutProb(eventBase.getPreFlightEventRel(tprev));						
			//b. Mission failure probability
			minCutProb[i] = (g - pl) / (1-pl);
			
			tprev = t;
		}
		
		return minCutProb;
	}
	
	/**
	 * Entry point of a run. It stores the bases and settings for all later methods, then processes
	 * each selected system id in order, and finally hands the collected text to the result
	 * message.
	 */
	public void Calculate(raEventBase eventbase, SystemBase systembase, CalcSettings calcsettings, File logfile)
	{
		this.eventBase = eventbase;
		this.sysBase = systembase;
		this.settings = calcsettings;		
		resultBuffer = new StringBuffer();
		
		// we need a system id to calculate a system, so chose the first system, if not set
		if(settings.getSystemids().size() == 0 && sysBase.size() > 0)		
		{    
			int anid = sysBase.getSystemByIndex(0).getId();
			settings.getSystemids().add(anid);
		}
			
		// Created before checkData so that system warnings also reach the log file.
		fileLogger = new FileLogger(logfile, settings.getLogSizeLimitM());
		
		if(!checkData()) return;
		
		try
		{
			// Build index array for logging
			String[] ind2String = eventBase.getInd2StringArray();
			
			out("\nCalculation started at " + Calendar.getInstance().getTime() + ".\n");
			long timestart = Calendar.getInstance().getTimeInMillis();
			
			// Loop through the systemids
			for(int systemid_index=0; systemid_index< settings.getSystemids().size(); systemid_index++)			
			{			
				// Each system is handled independently; results of finished systems stay in the
				// result message even if a later one is interrupted.
				int systemid = settings.getSystemids().get(systemid_index);
				
				out("Calculating system " + Integer.toString(systemid) + ".\n");
				
				calcCombinationList cons = null;				
				
				// Calculate minimal path
				cons = calculateMinPathConst(ind2String, systemid);				
				
				if(settings.isPerfDeg())
				{
					showPerfDeg(ind2String, cons, systemid);					
				}		
				// Expand orthogonal path
				
				calcPathList opb = calculateOrthoPath(cons, ind2String, systemid);
				
				if(settings.isFailprop())
				{
					showFailProb(opb, systemid);
				}
				
				if(settings.isMarginalImp())
				{
					showMargImp(ind2String, opb, systemid);
				}				
				
				if(settings.isCompetImp())
				{
					this.calcCompImp(ind2String, opb);
				}
				
				if(settings.isRedStructImp())
				{
					showRedStructImp(ind2String, opb, systemid);
				}
								
				if(settings.isMincuts())
				{
					this.showMinCutProb(cons,systemid);
				}
				
			}		
			
			out("Calculation finished at " + Calendar.getInstance().getTime() + ".\n");
			long timefinished = Calendar.getInstance().getTimeInMillis();
			double duration = (timefinished - timestart);
			out("Duration " + Double.toString(duration/1000.0) + " s.\n\n");						
		}
		catch(CommandInterruptedException cie)
		{
			out("Calculation Interrupted!\n");
		}
		finally
		{
			// Runs on success and on interruption: the log is closed, progress is reset and the
			// buffered text is moved into the result message before the buffer is dropped.
			fileLogger.closeLog();
			calccontrol.setProgress(0);
			resultMessage.addString(resultBuffer.toString());
			resultBuffer = null;
		}
		
	}
	
	/**
	 * Returns three rows per time step: row 0 is F = 1 - R at t, row 1 the residual failure
	 * probability and row 2 the residual relative to pre-flight reliability. Rows 1 and 2 are
	 * computed only when both the missionmode argument and the settings' mission mode are true;
	 * they stay 0 in mission mode otherwise and -1 outside it. A step whose reliability call
	 * throws ArithmeticException gets -1 in every row.
	 */
	public double[][] getFailProb(calcPathList opb, double[] timeArray, raEventBase eventbase, boolean missionmode)
	{
		double[][] results = new double[3][timeArray.length];		
		double g;
		double tprev = 0.0;
		for(int i=0; i<timeArray.length; i++)
		{
			// Calculate failure probability
			double t = timeArray[i];

			try
			{
				if(missionmode)
				{
					// In mission mode we calculate three probabilities
					
					//1. Failure rpobability over mission (that means point failures like gear failure, not residual failures while flight)					
					g = opb.getReliabilityNP(eventbase.getEventReliabilities(t));
					results[0][i] = 1.0 - g; // F
					results[1][i] = 0.0;   // Default residual flight failure probability !!!!!
					results[2][i] = 0.0;   // Default relative residual flight  failure probability !!!!!
					
					if(settings.isMissionMode())
					{
						// Calculate residual flight failure probability
						//a. Calculate the failure probability up to the time loading time
						double pl = opb.getReliabilityNP(eventbase.getPreFlightEventRel(tprev));
						
						//b. Mission failure probability
						results[1][i] = -g + pl;
						results[2][i] = (-g + pl) / pl;
					}				
				}
				else
				{
					g = opb.getReliabilityNP(eventbase.getEventReliabilities(t));
					results[0][i] = 1.0 - g; // F
					results[1][i] = -1.0;   // Default
					results[2][i] = -1.0;   // Default					
				}
			}
			catch(ArithmeticException e)
			{
				results[0][i] = -1.0; // Default
				results[1][i] = -1.0;   // Default
				results[2][i] = -1.0;   // Default	
				
				out("ArithmeticException: " + e.getMessage() + "\n");
			}
			
			// The pre-flight reliability of the next step is evaluated at this step's time.
			tprev = t;
		}
		
		return results;
	}	
	/**
	 * Reports row 2 of getFailProb in mission mode and row 0 otherwise, as text, a table and a
	 * log-scale chart.
	 */
	private void showFailProb(calcPathList opb, int systemid)
	{
		/* Print Failure probability */		
		out("Nominal failure probability :\n");
		
		StringBuffer out_timestring = new StringBuffer();
		StringBuffer out_Lstring = new StringBuffer();

		out_timestring.append("Time:");
		out_Lstring.append("F:\t");
		
		double[] timeArray = settings.getTimeArray();																																														
		int timesteps = timeArray.length;
		
		double[][] F = getFailProb(opb, timeArray, eventBase, settings.isMissionMode());
		double[] SF;
		
		if(settings.isMissionMode())
		{
			SF = F[2];
		}
		else
		{
			SF = F[0];
		}
		
		double sumpf =0.0;
		
		// Prepare Result Message data
		String[] columnNames;
		
		String[] timeStrings;
		
		if(settings.showTimeSteps)
		{
			timeStrings = new String[timeArray.length];		
			for(int i=0; i<timeArray.length; i++)
			{
				double t = timeArray[i];
				timeStrings[i] = timeformat.format(t);
				out_timestring.append("\t\t" + timeStrings[i]);						
				double p = SF[i] ;
				sumpf += p;
				// Non-positive values, such as the -1 marker of a failed step, are printed as
				// "AE".
				if(p>0)
				{
					out_Lstring.append("\t" + format.format(p));
				}
				else
				{
					out_Lstring.append("\t" + "AE");
				}			
			}
		}
		else
		{
			// Only the first and the last time step are shown
			int last = timeArray.length - 1;
			// The sum runs over all steps before the arrays are cut down to the first and last
			// step, so F_mean still averages every step; at least one time step is required.
			for(int i=0; i<timeArray.length; i++)
			{
				sumpf +=SF[i] ;
			}
			double[] timeArray1 = new double[2];
			timeArray1[0] = timeArray[0];
			timeArray1[1] = timeArray[last];
			timeArray = timeArray1;
			double[] g = new double[2];
			g[0] = SF[0];
			g[1] = SF[last];
			SF = g;
			
			timeStrings = new String[timeArray.length];		
			timeStrings[0] = timeformat.format(timeArray[0]);
			out_timestring.append("\t\t" + timeStrings[0]);									
			out_Lstring.append("\t" + format.format(SF[0]));			
			timeStrings[1] = timeformat.format(timeArray[1]);
			out_timestring.append("\t\t" + timeStrings[1]);									
			out_Lstring.append("\t" + format.format(SF[1]));			
		}
		
		out_timestring.append("\n");
		out_Lstring.append("\n");			
		out(out_timestring.toString());
		out(out_Lstring.toString());

		// Divides by the full step count saved before the cut, e.g. 0.01, 0.02 and 0.03 give 0.02.
		out("\nF_mean(" + Integer.toString(timesteps) + " steps): " + format.format(sumpf / timesteps) + "\n");
		
		columnNames = new String[]{"Time", "Prob", "Mean Prob"};
		String[][] tableData = new String[timeArray.length][3];
		double[][] chartData = new double[2][timeArray.length];
		
		double mean = 0.0;
		
		// Without showTimeSteps the table and chart hold only the two kept steps.
		for(int i=0; i<timeArray.length; i++)
		{							
			double p = SF[i] ;
			timeStrings[i] = timeformat.format(timeArray[i]);
			mean += p;
			tableData[i][0] = timeStrings[i];
			tableData[i][1] = Double.toString(p);
			tableData[i][2] = Double.toString(mean/(i+1.0));
			chartData[0][i] = p;
			chartData[1][i] = mean/(i+1.0);		
		}
		
		mean /=timeArray.length;
		
		JTable table = new JTable(tableData, columnNames);		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setName("F(t) Sys." + Integer.toString(systemid));
		table.getTableHeader().setReorderingAllowed(false);
		resultMessage.addTable(table);
		
		JFreeChart chart = ChartFactory.createBarChart(
				"Failure Probability", "Time t", "F(t)", createCategoryDataset(timeStrings, chartData, new String[]{"Flight", "Mean"}),
				PlotOrientation.VERTICAL, true, true, false);	            
		chart.setBackgroundPaint(Color.white);
        CategoryPlot plot = chart.getCategoryPlot();
        
        double min = 1.0;
        double max = 0.0;
        for(int i=0; i<SF.length; i++)
        {
        	if(SF[i] > 0 && SF[i] < min) min = SF[i];
        	if(SF[i] < 1 && SF[i] > max) max = SF[i];
        }
 
        LogarithmicAxis probaxis = new LogarithmicAxis("F(t)");
        probaxis.setLowerBound(min*0.9);
        probaxis.setUpperBound(max*1.1);
        probaxis.setExpTickLabelsFlag(true);
        plot.setRangeAxis(probaxis);
        
        chart.setTitle("F(t) Sys. " + Integer.toString(systemid));
        resultMessage.addChart(chart);			
	}
		
	/**
	 * Builds a one-row table with one column per event index; ind2String must have at least as
	 * many entries as there are events.
	 */
	private void showRedStructImp(String[] ind2String, calcPathList opb, int systemid)
	{
		out("Reduced Structural Importance :\n");

		double[] g = getRedStructImp(opb);

		if(g.length > 0)		
		{				
			/* Prepare Result Message data */
			String[] columnNames = new String[g.length];
			String[][] tableData = new String[1][g.length];
			
			int i = 0;
			for(double p : g)
			{							
				columnNames[i] = "Event " + ind2String[i];
				tableData[0][i] = format.format(p);
				i++;
			}
			
			JTable table = new JTable(tableData, columnNames);		
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setName("RSI Sys." + Integer.toString(systemid));
			table.getTableHeader().setReorderingAllowed(false);
			resultMessage.addTable(table);
			
			JFreeChart chart = ChartFactory.createBarChart(
					"Reduced Structural Imp.", "Event", "Importance", createCategoryDataset(ind2String, new double[][]{g}, new String[]{}),
					PlotOrientation.VERTICAL, false, true, false);	            
			chart.setBackgroundPaint(Color.white);
	        CategoryPlot plot = chart.getCategoryPlot();
	 
	        LogarithmicAxis axis = new LogarithmicAxis("Importance");
	        double min = 1.0;
	        double max = 0.0;
	        
	        for(int j=0; j<g.length; j++)
	        {
	        	if(g[j] > 0 && g[j] < min) min = g[j];
	        	if(g[j] < 1 && g[j] > max) max = g[j];
	        }
	        
	        axis.setLowerBound(min*0.9);
	        axis.setUpperBound(max*1.1);
	        axis.setExpTickLabelsFlag(true);
	        plot.setRangeAxis(axis);
	        
	        chart.setTitle("RSI Sys." + Integer.toString(systemid));
	        resultMessage.addChart(chart);			
		}			
	}	
	
	/**
	 * Table rows are time steps and columns are performance levels; the chart compares each
	 * level's probability at the first and last time step.
	 */
	private void showPerfDeg(String[] ind2String, calcCombinationList cons, int systemid) throws CommandInterruptedException
	{
		out("Performance degradation :\n");
		
		List<PerformListEntry> plist = calcPerfDeg(ind2String, cons, systemid);										
		
		double[] performTmax = new double[plist.size()];
		double[] performT0 = new double[plist.size()];
		String[] perform = new String[plist.size()];
		
		int i=0;
		
		for(PerformListEntry e : plist)
		{
			perform[i] = Double.toString(e.perform);
			performT0[i] = e.proba[0];
			// The last element of proba belongs to the last time step because proba is row 0 of
			// getFailProb over the same time array.
			performTmax[i] =  e.proba[e.proba.length - 1];
			i++;
		}
		
		if(plist.size() > 0)
		{
			/* Prepare Result Message data */
			double[] timeArray = settings.getTimeArray();	
			String[] columnNames = new String[plist.size() + 1];
			String[][] tableData = new String[timeArray.length][plist.size() + 1];
			
			int j=0;
			int k=0;
			
			columnNames[k] = "Time";
			for(double t : timeArray)
			{
				tableData[j][k] = Double.toString(t);
				j++;			
			}
			k++;
			
			for(PerformListEntry e : plist)
			{
				columnNames[k] = Double.toString(e.perform);						
				j=0;
				for(double t : e.proba)
				{
					tableData[j][k] = format.format(t);
					j++;
				}
				k++;
			}					
			
			JTable table = new JTable(tableData, columnNames);		
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setName("Perf.Deg. Sys." + Integer.toString(systemid));
			table.getTableHeader().setReorderingAllowed(false);
			resultMessage.addTable(table);
			
			JFreeChart chart = ChartFactory.createBarChart(
					"Performance Degradation", "Performance", "Probability", createCategoryDataset(perform, new double[][]{performT0, performTmax}, new String[]{"T0", "Tmax"}),
					PlotOrientation.VERTICAL, true, true, false);	            
			chart.setBackgroundPaint(Color.white);
	        CategoryPlot plot = chart.getCategoryPlot();
	 
	        LogarithmicAxis axis = new LogarithmicAxis("Probability");
	        double min = 1.0;
	        double max = 0.0;
	        for(i=0; i<(performT0.length); i++)
	        {
	        	if(performT0[i] > 0.0 && performT0[i] < min) min = performT0[i];
	        	if(performT0[i] < 1.0 && performT0[i] > max) max = performT0[i];
	        	if(performTmax[i] > 0.0 && performTmax[i] < min) min =performTmax[i];
	        	if(performTmax[i] < 1.0 && performTmax[i] > max) max = performTmax[i];
	        }
	 
	        axis.setLowerBound(min*0.9);
	        axis.setUpperBound(max*1.1);
	        axis.setExpTickLabelsFlag(true);
	        plot.setRangeAxis(axis);
	        
	        chart.setTitle("Perf.Deg. Sys." + Integer.toString(systemid));
	        resultMessage.addChart(chart);			
		}
	}
	
	/**
	 * Produces text only: one line of times and one line per event with a value for every time
	 * step.
	 */
	private void calcCompImp(String[] ind2String, calcPathList opb)
	{
		out("Competetive Importance :\n");
		
		StringBuffer out_timestring = new StringBuffer();
		StringBuffer[] out_Estring = new StringBuffer[ind2String.length];
		
		out_timestring.append("Time:");
		for(int i=0; i<out_Estring.length; i++)
		{
			out_Estring[i] = new StringBuffer();
			out_Estring[i].append("Event " +ind2String[i] + ":");			
		}
		
		double [] timeArray = settings.getTimeArray();
		
		double g;
		
		for(int i=0; i<timeArray.length; i++)
		{
			g = timeArray[i];
			out_timestring.append("\t\t" + Double.toString(g));
			double[] ci = getCompetImp(opb, g);
			for(int j=0; j<out_Estring.length; j++)
			{
				out_Estring[j].append("\t" + format.format(ci[j]));									
			}
		}
		
		out_timestring.append("\n");
		out(out_timestring.toString());
		for(int i=0; i<out_Estring.length; i++)
		{
			out_Estring[i].append("\n");
			out(out_Estring[i].toString());
		}		
	}
	
	/**
	 * Each configured degradation event adds its percent to every subset of events that contains
	 * it. For A=10, B=20 and C=30 the subsets give levels 10, 20, 30 ({C} and {A,B}), 40, 50 and
	 * 60. Subsets with equal sums share one group, because the map keys compare as exact doubles.
	 * Events are stored as event indexes, and a repeated event id keeps only its last percent.
	 */
	private java.util.List<PerformListEntry> calcPerfDeg(String[] ind2String, calcCombinationList cons_f, int systemid) throws CommandInterruptedException
	{
		int n = settings.getPerfDegradationSize();
		
		java.util.List<Integer> pde = new ArrayList<Integer>();
		Map<Integer, Double> percents = new HashMap<Integer, Double>();		
		
		for(int i=0; i < n; i++)
		{
			int k = settings.getPerfDegradationEvent(i);
			pde.add(k);			
			percents.put(k, settings.getPerfDegradationPercent(i));
		}
		
		java.util.List<java.util.List<Integer>> permuts = new ArrayList<java.util.List<Integer>>();
		
		this.createPermuts(0, pde, permuts, new ArrayList<Integer>());
		
		out("Permutation list:\n", 3);
		out(IntListList.toString(permuts, "\n", " "), 3);
		out("\n", 3);
		
		double sumperc = 1.0;
		
		Map<Double, IntListList> perfmap = new HashMap<Double, IntListList>();
		
		java.util.List<Double> performCDegs = new ArrayList<Double>();
		
		for(java.util.List<Integer> l : permuts)
		{
			double p = 0.0;
			IntList k = new IntList();
			
			for(int ind : l)
			{				
				p += percents.get(ind);
				k.add(eventBase.getIndex(ind));
			}
			
			IntListList plist;
			
			if(perfmap.containsKey(p))
			{				
				plist = perfmap.get(p);				
			}
			else
			{
				plist = new IntListList();
					
				perfmap.put(p, plist);
				
				performCDegs.add(p);
			}

			plist.add(k);			
		}
		
		Collections.sort(performCDegs);
		
		java.util.List<PerformListEntry> reslist = new ArrayList<PerformListEntry>();
		
		out("Perf. Step list:\n", 3);
		
		// Levels are walked from highest to lowest. Each group absorbs the already merged group of
		// the next higher level, so the group for level p covers every subset with sum of at least
		// p.
		for(int i=performCDegs.size()-1; i>=0; i--)
		{
			double p = performCDegs.get(i);
			IntListList listlist = perfmap.get(p);
			
			if(i< performCDegs.size()-1)
			{
				IntListList prevlist = perfmap.get(performCDegs.get(i+1));
				addAbsorb(listlist, prevlist);									
			}
			
			out(Double.toString(p) + ": ", 3);
			out(listlist.toString(";", " "), 3);
			out("(Index)\n" , 3);
			
			IntListList cons_f_expand = listlist;
			
			// Each level expands the constraint-applied paths with its group and gets its own
			// orthogonalisation, which the cache can reuse.
			calcPathList opb = calculateOrthoPath(cons_f.expandedPaths(cons_f_expand, false), ind2String, systemid);
			double[][] mprob = getFailProb(opb,  settings.getTimeArray(), eventBase, false);
			reslist.add(new PerformListEntry(p, mprob[0]));
		}
		
		// The result is sorted by ascending performance level, through PerformListEntry.compareTo.
		Collections.sort(reslist);
		
		return reslist;
	}
	
	/**
	 * Appends prevlist to listlist, then removes any list for which includes() is true against
	 * another list, keeping the other one. After removing position i, the index steps back and the
	 * inner scan breaks, so the list that moved into position i is checked again.
	 */
	private void addAbsorb(IntListList listlist, IntListList prevlist)
	{
		listlist.addAll(prevlist);
		
		// Absorb all entries existing in the list upon the listlist
		// Both ListLists are supposed to be described via indexes!
		
		for(int i=0; i<listlist.size(); i++)
		{
			IntList pl = listlist.get(i);
			
			for(int j=i+1; j< listlist.size(); j++)
			{
				IntList ll = listlist.get(j);
				if(ll.includes(pl))
				{
					listlist.remove(j);
					j--;
				}
				else if(pl.includes(ll))
				{
					listlist.remove(i);
					i--;
					break;
				}
			}					
		}		
	}
	
	/**
	 * Depth first, each entry from startentry on is appended to a copy of baseline, recorded and
	 * extended further. This yields all 2^n - 1 non-empty subsets, e.g. [a,b,c] gives [a], [a,b],
	 * [a,b,c], [a,c], [b], [b,c], [c]. Each recorded list is a fresh copy, so later extensions
	 * don't alter it.
	 */
	private void createPermuts(int startentry, java.util.List<Integer> entries, java.util.List<java.util.List<Integer>> permuts, java.util.List<Integer> baseline)
	{
		if(startentry == entries.size())
		{
			return;
		}
		
		for(int i=startentry; i<entries.size(); i++)
		{
			java.util.List<Integer> newbase = new ArrayList<Integer>();
			
			newbase.addAll(baseline);
			newbase.add(entries.get(i));
			permuts.add(newbase);
			createPermuts(i+1, entries, permuts, newbase);
		}
	}
	
	/**
	 * Marginal importance is computed for every time step and tabulated, one row per time and one
	 * column per event. The first and last rows are kept for the chart.
	 */
	private void showMargImp(String[] ind2String, calcPathList opb, int systemid)
	{
		out("Marginal Importance :\n");
					
		double[] timeArray = settings.getTimeArray();
		
		/* Marginal Performance */
		double[][] g = new double[timeArray.length][];
		
		double[] g_t0 = null;
		double[] g_tmax = null;
				
		for(int i=0; i<timeArray.length; i++)
		{
			double t =timeArray[i];
			double[] mi = getMarginalImp(opb, eventBase.getEventReliabilities(t));
			g[i] = mi;
			if(i==0) g_t0 = mi;
			if(i==timeArray.length - 1) g_tmax = mi;
		}

		// An empty time array leaves g empty and skips the table and chart.
		if(g.length > 0)
		{
			/* Prepare Result Message data */
			String[] columnNames = new String[g[0].length+1];
			String[][] tableData = new String[timeArray.length][g[0].length+1];
			int j=0;
			columnNames[j]="Time";
			
			for(int k=0; k<ind2String.length; k++)
			{
				columnNames[k+1] = ind2String[k];				
			}

			int i =0;
			for(double[] m : g)
			{
				int k=0;
				tableData[i][k] = Double.toString(timeArray[i]);
				k++;
				for(double n : m)
				{											
					tableData[i][k] = format.format(n);
					k++;
				}
				i++;				
			}
			
			JTable table = new JTable(tableData, columnNames);		
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setName("Marg.Imp. Sys." + Integer.toString(systemid));
			table.getTableHeader().setReorderingAllowed(false);
			resultMessage.addTable(table);
			
			JFreeChart chart = ChartFactory.createBarChart(
					"Marginal Importance", "Event", "Importance", createCategoryDataset(ind2String, new double[][]{g_t0, g_tmax}, new String[]{"T0", "Tmax"}),
					PlotOrientation.VERTICAL, true, true, false);	            
			chart.setBackgroundPaint(Color.white);
	        CategoryPlot plot = chart.getCategoryPlot();
	 
	        LogarithmicAxis axis = new LogarithmicAxis("Importance");
	        double min = 1.0;
	        double max = 0.0;
	        for(i=0; i<g_t0.length; i++)
	        {
	        	if(g_t0[i] > 0 && g_t0[i] < min) min = g_t0[i];
	        	if(g_t0[i] < 1 && g_t0[i] > max) max = g_t0[i];
	        	if(g_tmax[i] > 0 && g_tmax[i] < min) min = g_tmax[i];
	        	if(g_tmax[i] < 1 && g_tmax[i] > max) max = g_tmax[i];		 
	        }
	        axis.setLowerBound(min*0.9);
	        axis.setUpperBound(max*1.1);
	        
	        axis.setExpTickLabelsFlag(true);
	        plot.setRangeAxis(axis);
	        
	        SymbolAxis domain = new SymbolAxis("Event", ind2String);
	        chart.setTitle("Marg. Imp. Sys." + Integer.toString(systemid));
	        resultMessage.addChart(chart);	        
		}
	}	
	
	/**
	 * Logs the term count at importance 0 and the full orthogonal terms, written with event ids,
	 * at importance 5.
	 */
	private calcPathList calculateOrthoPath(calcCombinationList comblist, String[] ind2String, int systemid) throws CommandInterruptedException
	{		
		calcPathList opb = null;
		
		// Calculate orthogonal path
		opb = getOrthogonalPath(comblist, systemid);

		out("Orthogonal path set has " + Integer.toString(opb.size()) + " terms.\n");
		
		
		int[] val_array = eventBase.getIdArray();
		
		calccontrol.setStatus("Logging orthogonal paths");
		out(opb.ToString(val_array) + "\n", 5);

		return opb;
	}
	
	/**
	 * Starts from the diagram's minimal paths. If enabled, it expands them once with all logical
	 * constraints and absorbs the result. Then, if "k of n" is enabled, it expands and absorbs
	 * once per "k of n" level in order. Each level's unabsorbed set is printed at importance 0.
	 */
	public calcCombinationList calculateMinPathConst(String[] ind2String, int systemid)
	{		
		calcCombinationList cons_f = null;
			
		// Calculate minimal path
		cons_f = getMinimalPath(systemid);

		out("Minimal path set has " + Integer.toString(cons_f.size()) + " terms.\n");

		calccontrol.setStatus("Logging minimal paths");
		out(cons_f.ToString(ind2String) +"\n", 4);

		if(settings.isLogCon())
		{
			out("Applying logical constraints.\n");
					
			cons_f = cons_f.expandedPaths(getConstraints(), false);
			
			out("Expanded path set has " + Integer.toString(cons_f.size()) + " terms.\n");
			calccontrol.setStatus("Absorbation");
			
			cons_f.Absorb();
		
			out("Absorbed path set has " + Integer.toString(cons_f.size()) + " terms.\n");

			calccontrol.setStatus("Logging extended paths");
			out(cons_f.ToString(ind2String) +"\n", 4);								
		}

		if(settings.isKofN())
		{
			out("Applying \"k of n\" constraints.\n");
			
			for(int i=0; i< settings.getKofNSize(); i++)
			{
				
				out("\"k of n\" constraints number: " +  Integer.toString(i) + "\n");
				
				cons_f = cons_f.expandedPaths(getKofNConstraints(i), true);
			
				out("Expanded path set has " + Integer.toString(cons_f.size()) + " terms.\n");
			
				out(cons_f.ToString(ind2String) +"\n");
			
				calccontrol.setStatus("Absorbation");
			
				cons_f.Absorb();
		
				out("Absorbed path set has " + Integer.toString(cons_f.size()) + " terms.\n");

				calccontrol.setStatus("Logging extended paths");
				out(cons_f.ToString(ind2String) +"\n", 4);
			}			
		}
		
		return cons_f;
	}
	
	/** Return the logical constraints as lists of event indexes.
	 * Events without a valid index are skipped, empty constraints are dropped.
	 * @return Logical Constraints
	 */		
	protected IntListList  getConstraints()
	{		
		IntListList cons = new IntListList();				
		
		// Map the event ids of every logical constraint to event indexes
		for(int i=0; i< settings.getLogConstraints().size(); i++)
		{
			IntList cl = settings.getLogConstraints().get(i);
			IntList l = new IntList();
	
			for(int j=0; j< cl.size(); j++)
			{
				int k = cl.get(j);		
				
				int logindex = eventBase.getIndex(k);						
										
				// Event ids without an index are dropped from the constraint.
				if(logindex >= 0) l.add(logindex);
			}								
					
			if(l.size() > 0) cons.add(l);			
		}
		
		return cons;
	}
	
	/**
	 * Combines the "k of n" levels into one list by picking one entry from each level and merging
	 * them without duplicates. For example, {{1},{2}} with {{3}} gives {{1,3},{2,3}}. The
	 * combinations are then sorted and absorbed with the same removal rule as addAbsorb. With no
	 * levels it returns an empty list and logs nothing.
	 */
	protected IntListList convertKofN()
	{
		IntListList result = new IntListList();
		
		if(settings.getKofNSize() == 0) return result;
		
		result.addAll(settings.getKofN(0));
		
		for(int i=1; i<settings.getKofNSize(); i++)
		{
			IntListList nextlist = settings.getKofN(i);
			
			IntListList newlist = new IntListList();
			
			for(int j=0; j<result.size(); j++)
			{
				IntList base = result.get(j);
				
				for(int k=0; k<nextlist.size(); k++)
				{
					IntList newarg = new IntList();
					newarg.addAll(base);
					newarg.addAllUnique(nextlist.get(k));
					newlist.add(newarg);
				}				
			}			
			result = newlist;		
		}	
		
		// sort result
		result.sort();
		
		out("\"k of n\" constraints.\n");
		out(result.toString("\n", " ") + "\n");
		
		for(int i=0; i<result.size(); i++)
		{
			for(int j=i+1; j< result.size() && (i< result.size()); j++)
			{
				if(result.get(j).includes(result.get(i)))
				{
					result.remove(j);
					j--;
				}
				else if(result.get(i).includes(result.get(j)))
				{
					result.remove(i);
					i--;
					break;
				}				
			}
		}
		
		out("\"k of n\" constraints absorbed.\n");
		out(result.toString("\n", " ") + "\n");
		
		return result;
	}
	
	protected IntListList getKofNConstraints(int levelindex)
	{
		// Out-of-range levels return null; otherwise ids are mapped to indexes as in
		// getConstraints.
		if(levelindex<0 || levelindex >=settings.getKofNSize()) return null;
		IntListList cons = settings.getKofN(levelindex);
				
		IntListList result = new IntListList();
		for(int i=0; i< cons.size(); i++)
		{
			IntList cl = cons.get(i);
			IntList l = new IntList();
	
			for(int j=0; j< cl.size(); j++)
			{
				int k = cl.get(j);		
				
				int logindex = eventBase.getIndex(k);						
										
				if(logindex >= 0) l.add(logindex);
			}								
					
			if(l.size() > 0) result.add(l);			
		}
		
		return result;								
	}
	
	/**
	 * For each event i the entry is temporarily set to 0 and then 1, and the difference of the two
	 * reliabilities is stored. For example, 0.98 with 1 and 0.90 with 0 give 0.08. The caller's
	 * array is changed during the loop, but each entry gets its original value back before the
	 * next event.
	 */
	protected double[] getMarginalImp(calcPathList opb, double[] probs)
	{
		double[] marginalimp = new double[probs.length];
		double ff;
		for(int i=0; i<probs.length; i++)
		{
			double pi = probs[i];
			probs[i] = 0.0;									
			ff = opb.getReliabilityNP(probs);
			probs[i] = 1.0;
			ff = opb.getReliabilityNP(probs) - ff;
			probs[i] = pi;
			marginalimp[i] = ff;
			calccontrol.setProgress(i*100/probs.length);					
		}
		
		return marginalimp;
	}
	
	/**
	 * For each event, the reliability difference between the event at 1 and at 0, with all other
	 * events at x, is integrated over x from 1-p to 1. Dividing by p gives the mean, e.g. p=0.1
	 * averages over [0.9, 1] by multiplying by 10. Negative results are clamped to 0.
	 */
	protected double[] getRedStructImp(final calcPathList orthopath)
	{
		final double p = settings.redStructImpMaxF;
		
		Integrator integ = new Integrator(1e-15, 2);
		
		// Shared by all evaluations; every FofX call rewrites it completely before using it.
		final double[] failprob = new double[eventBase.size()];
		double RedStructImp[] = new double[failprob.length];
		
		double aRedStructImp;
		
		for(int i=0; i<failprob.length; i++)
		{
			final int j = i;
			aRedStructImp = 1.0 / p * integ.Integrate(new Integrator.Integrable() {
				public double FofX (double x)
				{
					for(int j=0; j<failprob.length; j++)
					{
						failprob[j] = x;
					}
					
					double f0,f1;
					
					// This j is the captured outer event index; the loop variable above is out of
					// scope here.
					failprob[j] = 0.0;
															
					try
					{
						f0 = orthopath.getReliabilityNP(failprob);
					}
					catch(ArithmeticException e)
					{
						// An arithmetic failure counts as reliability 1.0 for that evaluation.
						f0 = 1.0;
					}
					
					failprob[j] = 1.0;									
					
					try
					{
						f1 = orthopath.getReliabilityNP(failprob);
					}
					catch(ArithmeticException e)
					{
						f1 = 1.0;
					}
					
					return f1-f0;
				}				
			}, 1.0-p, 1.0);
			if(aRedStructImp >= 0.0)
			{
				RedStructImp[i] = aRedStructImp;
			}
			else
			{
				RedStructImp[i] = 0.0;
			}
			
			calccontrol.setProgress(i*100/failprob.length);
		}
		
		return RedStructImp;
	}
	
	/**
	 * Sizes the result by the event values returned for time t and reports progress per entry.
	 */
	protected double[] getCompetImp(calcPathList orthopath, double t)
	{
		double[] failprob = eventBase.getEventReliabilities(t);
		
		double[] competimp = new double[failprob.length];
		
		for(int k=0; k<failprob.length; k++)
		{
			competimp[k] = 1.0;
			calccontrol.setProgress(k*100/failprob.length);
		}
				
		return competimp;

	}

	/**
	 * An empty path set gives an empty term list of matching monomial size that is not cached.
	 * Otherwise the cache is checked first. On a miss, the terms come from the local Heidtmann
	 * expansion or, if a server component with a server exists, from the remote server. A non-null
	 * result is cached.
	 */
	protected calcPathList getOrthogonalPath(calcCombinationList path, int systemid) throws CommandInterruptedException
	{		
		calcPathList orthopath = null;
		
		// Check for existence
		if(path.size()==0)
		{
			orthopath = new calcPathList(path.getMonomialSize());
			calccontrol.setProgress (0);
			calccontrol.setStatus ("Ready");				
		}
		else
		{
			orthopath = pathcache.get(systemid, path);
			
			if(orthopath != null)
			{
				out("Reusing paths.\n");				
			}		
			
			else
			{		
				ServerComponent rs = CosyraPlugin.getServerComponent();
				CalculationServer_Impl server = null;
					
				if(rs != null && rs.getServer() != null)
				{
					server = rs.getServer();
				}
					
				if(server == null)
				{
					// Standard Calculation *******************							
					calccontrol.setStatus("Orthogonalising");
					orthopath = path.Heidtmann(calccontrol, null);
					calccontrol.setProgress(0);															
				}
				else
				{
					out("Starting distributed calculation.\n");
					String[] val_array = eventBase.getInd2StringArray();
					
					rs.getDia().setVisible(true);
					rs.getDia().toFront();
					
					// The server reports to this run's control only during the call; its previous
					// control is put back afterwards.
					CommandControl anOldControl = server.getCalcControl();
					server.setCalcControl(calccontrol);
					
					orthopath = server.startCalculation(path, val_array, eventBase.getIdArray());
					
					server.setCalcControl(anOldControl);
					
					rs.getDia().setVisible(false);
					
					if(orthopath != null)
					{
						out("Finished distributed calculation.\n");
					}
					else
					{
						out("Interrupted distributed calculation.\n");
						// A null remote result is treated as an interruption and ends the run.
						throw new CommandInterruptedException();
					}
				}
				// Store paths
				if(orthopath != null)
				{
					pathcache.set(systemid, path, orthopath);
				}															
			}
		}
			
		return orthopath;		
	}
		
	protected calcCombinationList getMinimalPath(int systemid)
	{		
		calccontrol.setStatus("Calculating Minpaths");

		raDataListList a = calculateMinpath(systemid);
		
		calccontrol.setStatus("Converting Minpaths");
		
		IntListList b = indexPath(a);

		// Converts diagram minimal paths into index lists and wraps them, sized by the event index
		// length.
		return new calcCombinationList(b, eventBase.getIndexLength(), calccontrol);
						
	}
	
	protected calcCombinationList getMinimalCuts(int systemid)
	{		
		calcCombinationList minpaths = this.getMinimalPath(systemid);
		
		String[] ind2String = eventBase.getInd2StringArray();		
		
		out("Minimal Path Set:\n");
		out(minpaths.ToString(ind2String) +"\n");		
		
		calcCombinationList mincuts = minpaths.getMinimalCuts();
				
		out("Minimal Cut Set:\n");
		out(mincuts.ToString(ind2String) +"\n");
		
		return mincuts;								
	}
	
	protected raDataListList getSystemDataListList(int systemid, HashMap<Integer, raDataListList> systemlists)
	{
		// Memoises each system's paths for one calculateMinpath call. An unknown id stores nothing
		// and returns null.
		if(systemlists.get(new Integer(systemid)) == null)
		{			
			// Check existence of the system			
			raSystem sys = sysBase.getSystemById(systemid);

			if(sys != null)
			{
				ArrayList<ArrayList<DiagramNode>> pathblocks = sys.calculateMinpath();
					
				// Put the new created datalistlist into the map
				systemlists.put(new Integer(sys.getId()), this.replaceBlocksWithData(pathblocks));				
			}
						
		}
		
		return systemlists.get(new Integer(systemid));
	}
	
/**
 * Runs the minimal path search against other bases by swapping them in and restoring the previous
 * bases afterwards.
 */
public raDataListList calculateMinpath(int systemid, raEventBase eventbase, SystemBase systembase)
{
	raEventBase oldbase = this.eventBase;
	SystemBase oldsysbase = this.sysBase;
	
	this.eventBase = eventbase;
	this.sysBase = systembase;
	
	raDataListList b = calculateMinpath(systemid);
	
	this.eventBase = oldbase;
	this.sysBase = oldsysbase;

	return b;
}
	
	/**
	 * Repeatedly replaces the first subsystem in a path with that subsystem's own minimal paths
	 * until no path holds a system. For example, [A, S, B] with S having [[C],[D,E]] becomes
	 * [A,C,B] and [A,D,E,B]. Stepping i back re-examines the first replacement, which may hold
	 * further systems.
	 */
	protected raDataListList calculateMinpath(int systemid)
	{
		HashMap<Integer, raDataListList> systemlists = new HashMap<Integer, raDataListList>();
		
		calccontrol.setStatus("Generating System Minpaths");
		
		raDataListList minpaths = this.getSystemDataListList(systemid, systemlists);
		
		/* Do automatic expansion. 
		 * If there is no subpath found, we just don't expand
		 */							
		raDataListList flatpaths = new raDataListList();
		// Works on a copy so that removals don't alter the memoised list of the top system.
		flatpaths.addAll(minpaths);
				
		//Now expand flat path system by system
		calccontrol.setStatus("Expanding subsystem Minpaths");

		for(int i=0; i<flatpaths.size(); i++)
		{
			raDataList path = flatpaths.get(i);
		
			int j = findSystem(path);
			
			if(j>=0)
			{
				// System found!! Replace it by it's successors!
				raDataListList replist = replace(path, j, getSystemDataListList(((raSystem)path.get(j)).getId(), systemlists));
				flatpaths.remove(i);
				flatpaths.addAll(i, replist);
				i--;
			}
			// A replacement with no paths can empty the list and leave i at -1; the max keeps the
			// divisor at least 1.
			calccontrol.setProgress(i*100/Math.max(flatpaths.size(),1));
		} //loop through system-list to replace systems
		calccontrol.setProgress(0);
			
		return flatpaths;		
	}
	
	/**
	 * Consumes its input: each path is removed from the front of minpaths, which ends up empty,
	 * and its elements are mapped to event indexes.
	 */
	protected IntListList indexPath(raDataListList minpaths)
	{
		IntListList paths = new IntListList();

		raEventBase anEventBase = eventBase;
		
		while(minpaths.size() > 0)
		{
			IntList path = new IntList();
			raDataList sourcepath = minpaths.get(0);
			
			minpaths.remove(0);
						
			for(int k=0; k<sourcepath.size(); k++)
			{
				path.add( anEventBase.getIndex(sourcepath.get(k)) );
			}
			
			paths.add(path);
		}
		
		return paths;
	}
	
	protected int findSystem(raDataList path)
	{
		for(int i=0; i<path.size(); i++)
		{
			if(path.get(i) instanceof raSystem)
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Builds one new path per replacement path, keeping the elements before and after index in
	 * place. An empty replacement list drops the base path entirely.
	 */
	protected raDataListList replace(raDataList basepath, int index, raDataListList replpaths)
	{
		raDataList before = basepath.subList(0, index);
		raDataList behind = basepath.subList(index + 1, basepath.size());
		
		raDataListList newpaths = new raDataListList();
		
		for(int i=0; i<replpaths.size(); i++)
		{
			raDataList replpath = replpaths.get(i);
			raDataList newpath = new raDataList();

			newpath.addAll(before);
			newpath.addAll(replpath);
			newpath.addAll(behind);
			
			newpaths.add(newpath);
		}
		
		return newpaths;
	}
	
	/**
	 * Every node must be a DataNode, since each one is cast before lookup.
	 */
	protected raDataListList replaceBlocksWithData(ArrayList<ArrayList<DiagramNode>> blocklistlist)
	{
		raDataListList datalistlist = new raDataListList();
		
		for(int i=0; i<blocklistlist.size(); i++)
		{
			raDataList datalist = new raDataList();
			ArrayList<DiagramNode> blocklist = blocklistlist.get(i);
			for(int j=0; j< blocklist.size(); j++)
			{
				datalist.add(getData((DataNode)blocklist.get(j)));
			}
			datalistlist.add(datalist);		
		}
		
		return datalistlist;
	}
	
	public raData getData(DataNode block)
	{
		// A negative data id, or a source that is neither base, yields null.
		if(block.getDataId() < 0) return null;
		
		raData data = null;
		
		if(block.getDataSource() == DataNode.SYSTEMBASE)
		{
			data = sysBase.getSystemById(block.getDataId());
		}
		else if(block.getDataSource() == DataNode.EVENTBASE)
		{
			data = eventBase.getEventById(block.getDataId());
		}
		
		return data;
	}
	
	public CommandControl getControl()
	{
		return calccontrol;
	}
	
	public void setControl(CommandControl control)
	{
		calccontrol = control;
	}
	
	/**
	 * Ordered by ascending performance level; proba holds row 0 of getFailProb, one value per time
	 * step.
	 */
	private class PerformListEntry implements Comparable
	{
		public PerformListEntry(double perform, double[] proba)
		{
			this.perform = perform;
			this.proba = proba;
		}
		
		public int compareTo(Object c)
		{
			PerformListEntry b = (PerformListEntry)c;
			return Double.compare(this.perform, b.perform);
		}
		
		double perform;
		double[] proba;
	}
	
	public ResultMessage getResultMessage()
	{
		return resultMessage;
	}
	
	public void clearResultMessage()
	{
		resultMessage.clear();
	}
	
	public CalcSettings getSettings()
	{
		return settings;
	}
	
	/**
	 * Nothing to wire up; the bases arrive through Calculate.
	 */
	public void initDependencies(AppDocument doc)
	{
		
	}

	/**
	 * One series per row of y, named from names or "-" when names runs out; each row must have at
	 * least as many values as x.
	 */
	private XYDataset createXYDataset( double[] x, double[][] y, String[] names)
	{
		XYSeriesCollection dataset = new XYSeriesCollection();
		
		for(int i=0; i<y.length; i++)
		{
			XYSeries s;
			if(i< names.length)
			{
				s = new XYSeries(names[i]);
			}
			else
			{
				s = new XYSeries("-");
			}
			
			double[] yi = y[i];
			for(int j=0; j<x.length; j++)
			{
				s.add(x[j], yi[j]);
			}
			
			dataset.addSeries(s);
		}
		
		return dataset;
	}

	/**
	 * Rows are keyed by names[i], or by the row number as text when names runs out; columns are
	 * keyed by x. In DefaultCategoryDataset a repeated column key updates the existing cell rather
	 * than adding a new one.
	 */
	private CategoryDataset createCategoryDataset(Comparable[] x, double[][] y, String[] names)
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		for(int i=0; i<y.length; i++)
		{
			double[] yi = y[i];
			String rowkey ="" + i;
			
			if(i< names.length) rowkey = names[i];
				
			for(int j=0; j<x.length; j++)
			{
				dataset.addValue(yi[j], rowkey, x[j]);
			}
		}
		
		return dataset;
	}

	/**
	 * Lets the application framework create a fresh calculation part per document.
	 */
	public static class CalculationFac extends AbstractDocumentPartFac
	{
		static final long serialVersionUID = 1L;	
		public Class getPartClass()
		{
			return calcCalculation.class;
		}
		
		public DocumentPart createPart()
		{
			return new calcCalculation();
		}
	}	
}
