/*
 * Swing panel for editing one failure event's reliability model: its distribution type, up to
 * three distribution parameters, and the check and maintenance intervals it belongs to. Every
 * control writes straight into the raEvent: combo boxes write on selection and parameter fields
 * write on focus loss. Switching the distribution relabels the parameter fields and sets new
 * ranges on them through updateDistiPanel. The Plot button asks DiaPlotSteps for a time range,
 * samples four reliability curves of the event over it using check and maintenance times from
 * CalcSettings, and shows them as a line chart in a separate window.
 */
package de.jalberex.cosyra.Event;

import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.util.DoubleRangeTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class EventPanel extends JPanel
{

	private static final long serialVersionUID = 1L;

	/**
	 * Built lazily by getDistiPanel and reused on later calls.
	 */
	protected JPanel distiPanel = null; 

	private JComboBox DistiComboBox = null;  

	private JLabel Para0Label = null;

	private JLabel Para1Label = null;

	private JLabel Para2Label = null;

	private DoubleRangeTextField Para0TextField = null;

	private DoubleRangeTextField Para1TextField = null;

	private DoubleRangeTextField Para2TextField = null;
	
	/**
	 * May be null; in that case initialize builds no editing controls.
	 */
	private raEvent event = null;
	private JButton plotButton = null;
	
	protected final raEventBase eventBase;
	protected final CalcSettings calcSettings;
	
	private PlotData plotData = new PlotData();
    
	/**
	 * Time range for a plot: samples start at tmin and advance by deltat up to and including tmax.
	 */
	public static class PlotData {
		public double tmin=1, deltat=1, tmax=10;
	}
    
	public EventPanel(raEvent extEvent, CalcSettings cSettings, raEventBase eb)
	{
		super();
		event = extEvent;
		eventBase = eb;
		calcSettings = cSettings;
		initialize();
	}

	private void initialize()
	{
		setLayout(new BorderLayout());

		// Every control reads from the event, so nothing is built without one.
		if( event != null )
			add(getDistiPanel(), BorderLayout.CENTER);
				
		setSize( 319, 209 );
	}



	protected JPanel getDistiPanel() 
	{
		if( distiPanel == null )
		{
			distiPanel = new JPanel();
			distiPanel.setLayout( new FlowLayout(FlowLayout.LEFT) );

			JPanel gridPanel = new JPanel();
			gridPanel.setLayout( new GridBagLayout() );
			distiPanel.add( gridPanel );

			GridBagConstraints gridConstr = new GridBagConstraints();
			gridConstr.gridx = 0;
			gridConstr.gridy = 0;
			gridConstr.insets = new Insets(5,5,5,5);
			gridConstr.anchor = GridBagConstraints.WEST;

			JLabel tmp = new JLabel();
			tmp.setText("Distribution Type:");
			gridPanel.add( tmp, gridConstr );

			gridConstr.gridx = 1;
			gridPanel.add( getDistiComboBox(), gridConstr );

			gridConstr.gridx = 2;
			gridConstr.anchor = GridBagConstraints.EAST;
			plotButton = new JButton();
			plotButton.setText( "Plot" );
			plotButton.addActionListener( new ActionListener() {

				public void actionPerformed(ActionEvent e)
				{
					plotDistribution();
				}	    	
			} );
			gridPanel.add( plotButton, gridConstr );
			
			
			// Second row: a parameter box that spans all three columns and stretches horizontally.
			gridConstr.gridx = 0;
			gridConstr.gridy = 1;
			gridConstr.gridwidth = 3;
			gridConstr.weightx = 1;
			gridConstr.anchor = GridBagConstraints.WEST;
			gridConstr.fill = GridBagConstraints.HORIZONTAL;
			gridConstr.insets = new Insets(5,0,5,0);

			JPanel paraPanel = new JPanel();
			paraPanel.setBorder( new TitledBorder("Parameters") );
			paraPanel.setLayout( new FlowLayout(FlowLayout.LEFT) );
			gridPanel.add( paraPanel, gridConstr );

			Para0Label = new JLabel();
			paraPanel.add(Para0Label);
			paraPanel.add(getPara0TextField());

			Para1Label = new JLabel();
			paraPanel.add(Para1Label);
			paraPanel.add(getPara1TextField());
			
			Para2Label = new JLabel();
			paraPanel.add(Para2Label);
			paraPanel.add(getPara2TextField());

			// The third row takes up the extra vertical space so the rows above stay at the top.
			gridConstr.gridy = 2;
			gridConstr.gridwidth = 3;	    
			gridConstr.weightx = 0;
			gridConstr.weighty = 1;
			gridConstr.anchor = GridBagConstraints.NORTHWEST;
			gridConstr.insets = new Insets(0,0,0,0);
	    
			JPanel intervalPanel = new JPanel();	    
			intervalPanel.setLayout( new FlowLayout(FlowLayout.LEFT) );
			gridPanel.add( intervalPanel, gridConstr );

			JLabel labelCheckInterval = new JLabel();
			labelCheckInterval.setText( "Check Interval: " );
			intervalPanel.add(labelCheckInterval);
			intervalPanel.add(getCheckComboBox());

			JLabel labelMaintenanceInterval = new JLabel();
			labelMaintenanceInterval.setText("   Maintenance Interval: ");
			intervalPanel.add(labelMaintenanceInterval);
			intervalPanel.add(getMaintenanceComboBox());
	    
			// Must come last, after the parameter labels and text fields exist, because it sets
			// their text, visibility and ranges.
			updateDistiPanel();
		
		}
		return distiPanel;	
	}

	private JComboBox getDistiComboBox()
	{
		if( DistiComboBox == null )
		{
			// distribution ids offered for selection
			final int distis[] = {raEvent.CFR, raEvent.CFP, raEvent.WEIBULL, raEvent.NORMAL, raEvent.LOGNORMAL};

			DistiComboBox = new JComboBox();
			DistiComboBox.setPreferredSize( new Dimension(150,25) );

			// Each item's index in the box equals its index in distis, which the listener relies
			// on to map a selection back to a distribution id.
			for(int i=0; i<distis.length; i++)
			{
				DistiComboBox.addItem(raEvent.getDistributionName( distis[i] ));
        
				if(distis[i] == event.getDistribution())
					DistiComboBox.setSelectedIndex(i);
			}
    
			// Attached only after the items are added and the current distribution is selected, so
			// filling the box does not call setDistribution.
			DistiComboBox.addActionListener(new java.awt.event.ActionListener(){ 
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					event.setDistribution(distis[DistiComboBox.getSelectedIndex()]);
					updateDistiPanel();
				}
			});

			DistiComboBox.setEnabled(true);
		}
		return DistiComboBox;
	}
	
	private JComboBox getCheckComboBox() {
		JComboBox checkComboBox = new JComboBox();
		checkComboBox.setPreferredSize(new Dimension(80, 25));
		checkComboBox.addItem( "none/evident" );
		// Entry 0 means no check interval and maps to check index -1. The letters a to z map to
		// indices 0 to 25, so selecting c stores 2.
		for (int i = 0; i < 26; i++)
			checkComboBox.addItem( new Character((char)(i+'a')).toString() );
		// Shifts the event's index up by one to get the box position, so check index -1 selects
		// the first entry.
		checkComboBox.setSelectedIndex(event.getCheckIndex()+1);
		checkComboBox.addActionListener(new java.awt.event.ActionListener(){
			
			public void actionPerformed(java.awt.event.ActionEvent e) {
				event.setCheckIndex( checkComboBox.getSelectedIndex()-1 );
			}
		});
		checkComboBox.setEnabled(true);
		return checkComboBox;
	}
	
	private JComboBox getMaintenanceComboBox() {
		JComboBox maintenanceComboBox = new JComboBox();
		maintenanceComboBox.setPreferredSize(new Dimension(80, 25));
		maintenanceComboBox.addItem( "none" );
		// Same scheme in capitals: none is -1, and A to Z are 0 to 25.
		for (int i = 0; i < 26; i++)
			maintenanceComboBox.addItem( new Character((char)(i+'A')).toString() );
		maintenanceComboBox.setSelectedIndex(event.getMaintIndex()+1);
		maintenanceComboBox.addActionListener(new java.awt.event.ActionListener(){
			
			public void actionPerformed(java.awt.event.ActionEvent e) {
				event.setMaintIndex( maintenanceComboBox.getSelectedIndex()-1 );
			}
		});
		maintenanceComboBox.setEnabled(true);
		return maintenanceComboBox;
	}
	
	/* Set Labels and TextFields to fit the selected Distribution. */
	private void updateDistiPanel()
	{
		// Hides all three label and field pairs first, so a distribution with fewer parameters
		// leaves no old field visible. For a two-parameter distribution, only the first two pairs
		// are shown again.
		int nParas = event.getDistributionParaCount();
		Para0Label.setVisible(false);
		Para0TextField.setVisible(false);
		Para1Label.setVisible(false);
		Para1TextField.setVisible(false);
		Para2Label.setVisible(false);
		Para2TextField.setVisible(false);
		
		if(nParas >= 1)
		{
			Para0Label.setText(event.getDistributionParaName(0));
			Para0Label.setVisible(true);
			Para0TextField.setVisible(true);
			// The ranges come from the event for each parameter and replace the placeholder range
			// of 0 to 1 given at construction.
			Para0TextField.setRange(event.getDistributionParaMin(0), event.getDistributionParaMax(0));
		}
		if(nParas >= 2)
		{
			// The leading spaces separate the later labels from the field before them in the flow
			// layout.
			Para1Label.setText("   "+event.getDistributionParaName(1));
			Para1Label.setVisible(true);
			Para1TextField.setVisible(true);
			Para1TextField.setRange(event.getDistributionParaMin(1), event.getDistributionParaMax(1));
		}
		if(nParas >= 3)
		{
			Para2Label.setText("   "+event.getDistributionParaName(2));
			Para2Label.setVisible(true);
			Para2TextField.setVisible(true);
			Para2TextField.setRange(event.getDistributionParaMin(2), event.getDistributionParaMax(2));
		}
	}

	/** This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getPara0TextField()
	{
		if(Para0TextField == null)
		{
			// Created with a placeholder range; updateDistiPanel sets the real range for the
			// current distribution.
			Para0TextField = new DoubleRangeTextField(0,1);
			Para0TextField.setPreferredSize(new Dimension(100, 20));
			Para0TextField.setText(Double.toString(event.getPara(0)));
			Para0TextField.addFocusListener( new FocusAdapter(){
				public void focusLost( FocusEvent e )
				{
					// The value is written back only when focus leaves the field, so typing alone
					// does not change the event.
					event.setPara(0, Para0TextField.getValue());
				}
			});
		}
		return Para0TextField;
	}

	/** This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getPara1TextField()
	{
		if(Para1TextField == null)
		{
			Para1TextField = new DoubleRangeTextField(0,1);
			Para1TextField.setPreferredSize(new Dimension(100, 20));
			Para1TextField.setText(Double.toString(event.getPara(1)));
			Para1TextField.setVisible(false);
			Para1TextField.addFocusListener( new FocusAdapter(){
				public void focusLost( FocusEvent e )
				{
					event.setPara(1, Para1TextField.getValue());
				}
			});
		}
		return Para1TextField;
	}

	/** This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getPara2TextField()
	{
		if(Para2TextField == null)
		{
			Para2TextField = new DoubleRangeTextField(0,1);
			Para2TextField.setPreferredSize(new Dimension(100, 20));
			Para2TextField.setText(Double.toString(event.getPara(2)));
			Para2TextField.setVisible(false);
			Para2TextField.addFocusListener( new FocusAdapter(){
				public void focusLost( FocusEvent e )
				{
					event.setPara(2, Para2TextField.getValue());
				}
			});
		}
		return Para2TextField;
	}

	protected void plotDistribution()
	{
		// Null when the dialog was cancelled, which skips the plot.
		final PlotData data = showPlotDialog();
		
		if(data != null) 
		{
			JFreeChart chart = createChart(createDataset(data));
			
			ChartPanel chartPanel = new ChartPanel(chart);
			chartPanel.setPreferredSize(new Dimension(500, 270));
			// Non-modal and disposed on close, so several plot windows can stay open next to the
			// editor.
			JDialog dia = new JDialog((Frame)null, "Distribution Event "+Integer.toString(event.getId()), false);
			dia.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dia.setContentPane(chartPanel);
			dia.setSize(600,400);
			dia.setVisible(true);
		}
	}
	
    public PlotData showPlotDialog()
	{
		// Places the data dialog at the Plot button. getLocationOnScreen requires the button to be
		// showing on screen.
		Point pos = plotButton.getLocationOnScreen();
		// The constructor shows the modal dialog and returns only once it is closed, so getData
		// already holds the user's choice.
		DiaPlotSteps dia = new DiaPlotSteps(pos);
		return dia.getData();
	}
	
	private XYDataset createDataset(PlotData data)
	{
		XYSeries seriesWC = new XYSeries("w/o Checks & Maint.");
		XYSeries series = new XYSeries("with Checks");
		XYSeries seriesWM = new XYSeries("with Checks & Maint.");
		XYSeries seriesM = new XYSeries("with Maintenance");
		double t;
		final double deltat = data.deltat;

		// Starts at Double.MIN_VALUE instead of zero when tmin is 0. With tmin 1, deltat 500 and
		// tmax 10000 it samples t = 1, 501, ..., 9501, which is twenty points, because the next
		// value, 10001, exceeds tmax.
		for(t=Math.max(Double.MIN_VALUE,data.tmin); t<=data.tmax; t += deltat)
		{
			// The interval times are looked up by the event's current check and maintenance
			// indices.
			double tCheck = calcSettings.getCheckTime( event.getCheckIndex() );
			double tMaint = calcSettings.getMaintenanceTime( event.getMaintIndex() );
			// Each reliability is floored at Double.MIN_VALUE so no sample is zero or negative.
			// The four series are: no checks or maintenance, checks only, checks and maintenance,
			// and maintenance only.
			seriesWC.add(t, Math.max(Double.MIN_VALUE, event.getReliability(t)));
			series.add(t, Math.max(Double.MIN_VALUE, event.getReliabilityWC(t, tCheck)));
			seriesWM.add(t, Math.max(Double.MIN_VALUE, event.getReliabilityWCM(t, tCheck, tMaint)));
			seriesM.add(t, Math.max(Double.MIN_VALUE, event.getReliabilityWM(t, tMaint)));
		}

		// The order in which series are added sets their order in the legend.
		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(seriesWC);
		dataset.addSeries(series);
		dataset.addSeries(seriesWM);
		dataset.addSeries(seriesM);

		return dataset;
	}

	private JFreeChart createChart(XYDataset dataset) 
	{
		JFreeChart chart = ChartFactory.createXYLineChart(
				"Reliability Distribution", // chart title
				"Time [h]", // x axis label
				"Reliability", // y axis label
				dataset, // data
				PlotOrientation.VERTICAL,
				true, // include legend
				true, // tooltips
				false // urls
				);

		XYPlot plot = chart.getXYPlot();
		LogarithmicAxis yAxis = new LogarithmicAxis("Reliability");
		plot.setRangeAxis(yAxis);
		plot.setRangeAxis(new NumberAxis("Reliability"));
		plot.setDomainAxis(new NumberAxis("Time [h]"));
		return chart;
	}

	public raEvent getEvent() {
		return event;
	}

}
