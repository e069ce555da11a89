package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.model.diagram.DiagramNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog that picks one open output port on outItem and one open input port on inItem. Show
 * it, then read isOk, getOutIndex and getInIndex once it has closed.
 */
public class DIAInOutSelector extends JDialog {

	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JButton cancelButton = null;
	private JButton okButton = null;
	private JPanel centerPanel = null;
	private JLabel outLabel = null;
	private JLabel inLabel = null;
	private JComboBox outComboBox = null;
	private JComboBox inComboBox = null;
	
	private DiagramNode outItem;
	private DiagramNode inItem;
	private FunctionalSystem system;
	//isOk wird true, wenn der Ok-Button gedrückt wird
	private boolean isOk = false;
	/**
	 * Creates the dialog for selecting the ports between outItem and inItem
	 */
	public DIAInOutSelector(DiagramNode outItem, DiagramNode inItem, FunctionalSystem system) {
		super();
		this.inItem = inItem;
		this.outItem = outItem;
		this.system = system;
		initialize();
	}
	
	
	/**
	 * <p>Returns the selected Index of the outComboBox
	 * <p>the returned value lies between [0...n-1] => Index NOT number
	 */
	public int getOutIndex(){
		// The box holds 1-based port numbers, so subtracting 1 gives the 0-based index. With open
		// outputs [0, 2] the box shows 1 and 3, and picking 3 returns 2. If the box is empty,
		// getSelectedItem gives null and this line throws, so only call it when a port was
		// offered.
		return ((Integer)(getOutComboBox().getSelectedItem())).intValue()-1;
	}
	
	/**
	 * <p>Returns the selected Index of the inComboBox
	 * <p>the returned value lies between [0...n-1] => Index NOT number
	 */
	public int getInIndex(){
		// Same 1-based to 0-based shift as getOutIndex. For a node that is not a FunctionalBlock
		// the box only holds 1, so this returns 0.
		return ((Integer)(getInComboBox().getSelectedItem())).intValue()-1;
	}

	/**
	 * 
	 * @return true if ok-button=>ok
	 */
	public boolean isOk(){
		return isOk;
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(180, 119);
		this.setTitle("Select Ports");
		this.setContentPane(getJContentPane());
		// Being modal makes setVisible(true) block until OK or Cancel calls dispose(), so the
		// caller reads the choices only after the user has decided.
		this.setModal(true);
		this.setResizable(false);
		{
			JComboBox box = getOutComboBox();
			//solange outItem ein funktionaler Block ist, kann der Ausgang von diesem
			//gesetzt werden, sonst nicht
			if(outItem instanceof FunctionalBlock){
				// The list comes back sorted ascending, so the box shows free ports in port order.
				Iterator it = ((FunctionalBlock)outItem).getOpenOutputs(system).iterator();
				while(it.hasNext())
					box.addItem(new Integer(((Integer)it.next()).intValue()+1));
			}else{
				// A node that is not a FunctionalBlock has a single fixed port. It is shown as 1
				// and locked, so getOutIndex still yields 0.
				box.addItem(new Integer(1));
				box.setEnabled(false);
			}
			// Preselect the first free port so OK returns a value without the user touching the
			// box. If every port is taken the box stays empty.
			if(box.getItemCount()>0)
				box.setSelectedIndex(0);
		}
		
		{
			JComboBox box = getInComboBox();
			//solange inItem ein funktionaler Block ist, kann der Eingang von diesem
			//gesetzt werden, sonst nicht
			if(inItem instanceof FunctionalBlock){
				// Mirrors the output side with the free inputs of inItem.
				Iterator it = ((FunctionalBlock)inItem).getOpenInputs(system).iterator();
				while(it.hasNext())
					box.addItem(new Integer(((Integer)it.next()).intValue()+1));
			}else{
				box.addItem(new Integer(1));
				box.setEnabled(false);
			}
			if(box.getItemCount()>0)
				box.setSelectedIndex(0);
		}
		
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
			jContentPane.add(getCenterPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(flowLayout);
			buttonPanel.add(getCancelButton(), null);
			buttonPanel.add(getOkButton(), null);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leaves isOk false, so the caller treats Cancel the same as closing the
					// window.
					dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Set before dispose() so the flag is already true when the blocked setVisible
					// call returns.
					isOk = true;
					dispose();
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes centerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
		
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints4.gridx = 1;
			
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.gridx = 0;
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints2.gridy = 0;
			
			inLabel = new JLabel();
			inLabel.setText("Input port:");
			
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints1.gridy = 0;
			
			outLabel = new JLabel();
			outLabel.setText("Output port:");
			
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			centerPanel.add(outLabel, gridBagConstraints1);
			centerPanel.add(inLabel, gridBagConstraints2);
			// The boxes come from the same lazy getters that initialize() fills later, so the
			// filled boxes are the ones shown here.
			centerPanel.add(getOutComboBox(), gridBagConstraints3);
			centerPanel.add(getInComboBox(), gridBagConstraints4);
		}
		return centerPanel;
	}

	/**
	 * This method initializes outComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getOutComboBox() {
		if (outComboBox == null) {
			outComboBox = new JComboBox();
		}
		return outComboBox;
	}

	/**
	 * This method initializes inComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getInComboBox() {
		if (inComboBox == null) {
			inComboBox = new JComboBox();
		}
		return inComboBox;
	}
}
