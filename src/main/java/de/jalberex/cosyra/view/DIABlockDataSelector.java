/*
 * Shows a modal dialog that lists the IDs of all records in a raDataBase in a combo box and
 * returns the chosen one. Each combo change parses the selected ID string into dataid and
 * refreshes three labels with that record's ID, name and info. The record is looked up by combo
 * index, which matches the base index because the items are added in base order. OK keeps the
 * selection and, when a DataNode was given, writes the data source type and the ID into it. Cancel
 * or closing the window sets dataid to -1, and callers read the result with getDataID after the
 * modal dialog returns.
 */
package de.jalberex.cosyra.view;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Markov.MarkovBase;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.model.raDataBase;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Dialog for selecting a data set by its ID.
  *
  */

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DIABlockDataSelector extends JDialog 
{
	
	
	
	private static final long serialVersionUID = 1L;
	
	// Selected record ID; -1 means nothing chosen, cancelled or closed.
	protected int dataid = -1;
	// Data source written back into the block on OK; keeps this EVENTBASE default when no block is
	// given.
	protected int type = DataNode.EVENTBASE;
	protected raDataBase base;
	protected DataNode block;
	protected JComboBox DataComboBox;
	protected JLabel jLabel2 = null;
	protected JLabel jLabel3 = null;
	protected JLabel jLabel4 = null;
	
	// Leaves base null; since getComboPanel calls base.size(), a subclass must set base before it
	// calls initComponents.
	protected DIABlockDataSelector()
	{}

	// The base has to be chosen before initComponents runs, because the combo is filled from it.
	public DIABlockDataSelector(AppDocument doc,DataNode block)
	{
		this.block = block;
		type = block.getDataSource();
		// the data source decides which data base is offered
		if ( block.getDataSource() == DataNode.SYSTEMBASE)
			base = doc.getPart(SystemBase.class);
		else if ( block.getDataSource() == DataNode.EVENTBASE)
			base = doc.getPart(raEventBase.class);
		else 
			if ( block.getDataSource() == DataNode.MASCHINEBASE)
			base = doc.getPart(MarkovBase.class);
					
		initComponents();
	}
	
	
	// Uses the given base whatever the block's data source is; on OK the block still gets its own
	// source type back together with the chosen ID.
	public DIABlockDataSelector(raDataBase base,DataNode block)
	{
		this.block = block;
		type = block.getDataSource();
		this.base = base;
		
		initComponents();
		
		
	}	
	
	
	
	
	// Without a block, OK only sets dataid and nothing is written elsewhere.
	public DIABlockDataSelector(raDataBase base)
	{
		this.base = base;
		
		initComponents();
	}
	
/**
  * This method initializes this
  * 
  * @return void
  */
	protected void initComponents() {
		this.setModal(true);
		this.setSize(250, 140);
		this.setTitle("Select Data");
		this.setName("dialog");
		this.setResizable(false);
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				// Closing through the window frame counts as cancel, so getDataID returns -1.
				dataid = -1;
				setVisible(false);
			}
		});
		this.setContentPane(getJContentPane());
		this.setSize(251, 194);
		// pack() resizes the dialog to the preferred sizes of its panels, so the final size comes
		// from the layout.
		this.pack();
	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getJContentPane() {
		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BoxLayout(jContentPane,BoxLayout.Y_AXIS));
		// The combo panel is built first, so its setSelectedIndex(0) calls updateDiscription while
		// jLabel2 is still null; that call returns early, and getDataInfoPanel fills the labels
		// once they exist.
		jContentPane.add(getComboPanel(), null);
		jContentPane.add(getDataInfoPanel(), null);
		jContentPane.add(getButtonPanel(), null);
		return jContentPane;
	}
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	protected JPanel getButtonPanel() {
		JPanel cmdPanel = new JPanel();
		FlowLayout flowLayout2 = new FlowLayout();
		flowLayout2.setAlignment(FlowLayout.RIGHT);
		cmdPanel.setLayout(flowLayout2);
		javax.swing.JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");
		cancelButton.setPreferredSize(new Dimension(70, 26));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dataid = -1;
				setVisible(false);
			
			}
		});
		cmdPanel.add(cancelButton, null);
		javax.swing.JButton OkButton2 = new JButton();
		OkButton2.setText("OK");
		OkButton2.setPreferredSize(new Dimension(70, 26));
		OkButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The selection is null when the base is empty, which leaves dataid at -1.
				Object selItem = DataComboBox.getSelectedItem();
				if ( selItem != null )
				{
					// Items are decimal ID strings made by Integer.toString, so parsing gives back
					// the record ID, e.g. "12" gives 12.
					dataid = Integer.parseInt((String)selItem);

					if ( block != null )
					{
						block.setDataSource(type);
						block.setDataId(dataid);
					}
				}
				else
					dataid = -1;
				
				setVisible(false);
			}
		});
		cmdPanel.add(OkButton2, null);
		return cmdPanel;
	}
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	
	

	


	protected JPanel getComboPanel() 
	{
		JPanel cmbPanel = new JPanel();
		JLabel dataLabel = new JLabel();
		dataLabel.setText("Data ID:");
		dataLabel.setPreferredSize(new Dimension(45, 13));
		dataLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
		dataLabel.setHorizontalAlignment(SwingConstants.LEADING);
		DataComboBox = new JComboBox();
		DataComboBox.setPreferredSize(new Dimension(90, 22));
		DataComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Object selItem = DataComboBox.getSelectedItem();
				if ( selItem != null )
					dataid = Integer.parseInt((String)selItem);
				else
					dataid = -1;
				updateDiscription();
			}
		});
		cmbPanel.add(dataLabel, null);
		cmbPanel.add(DataComboBox, null);
				
		// An empty base leaves the combo with no items and no selection, so the labels stay
		// "unknown" and OK returns -1.
		int size = base.size();
		String str_id;
		for ( int i = 0; i < size; i ++ )
		{
			str_id = Integer.toString( base.getByIndex(i).getId() );
			DataComboBox.addItem(str_id);				
		}
		if(base.size() > 0)
		{
			DataComboBox.setSelectedIndex(0);
		}
		
		return cmbPanel;
	}
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	protected JPanel getDataInfoPanel() {
		JPanel dataPanel = new JPanel();
		jLabel2 = new JLabel();
		jLabel2.setText("Id: unknown");
		jLabel3 = new JLabel();
		jLabel3.setText("Name: unknown");
		jLabel4 = new JLabel();
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.setRows(3);
		gridLayout3.setColumns(1);
		gridLayout3.setHgap(5);
		gridLayout3.setVgap(5);
		jLabel2.setHorizontalAlignment(SwingConstants.LEADING);
  	    jLabel4.setText("Info: unknown");

		dataPanel.setLayout(gridLayout3);
		dataPanel.add(jLabel2, null);
		dataPanel.add(jLabel3, null);
		dataPanel.add(jLabel4, null);

		dataPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
 	   
		// Fills the labels from the selection made in getComboPanel, because the call made there
		// returned before the labels existed.
		updateDiscription();
		return dataPanel;
	}

	
	

	protected void updateDiscription() 
	{
		// Returns until getDataInfoPanel has created the labels.
		if ( jLabel2 == null )
			return;
		
		String id="ID: unknown";
		String name="Name: unknown";
		String info="Info: unknown";

		// Index -1 means an empty combo; otherwise the combo index doubles as the base index, e.g.
		// the third item shows base.getByIndex(2).
		if(  base != null &&  DataComboBox.getSelectedIndex() >= 0 )
		{
			int ind = DataComboBox.getSelectedIndex();

			raData d = base.getByIndex(ind);

			if(d !=null )
			{
				id = "ID: " + Integer.toString(d.getId());
				name = "Name: " + d.getName();
				info = "Info: " + d.getInfo();
			}
		}
		jLabel2.setText(id);
		jLabel3.setText(name);
		jLabel4.setText(info);

		this.repaint();
	}
	
	public int getDataID ()
	{
		return dataid;
	}
}
