/*
 * Shows a modal, fixed-size settings dialog that collects a list of system numbers and two pairs
 * of time values: step size and final time under a "Continous" heading, and interval size and
 * final time under a "Discrete" heading. The constructor builds the whole component tree through
 * lazily creating getters, so every field exists once construction returns. A caller shows the
 * dialog, which blocks until OK or Cancel disposes it. The caller then checks isOkState and reads
 * the entered values through the public text-field getters.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.util.DoubleRangeTextField;
import de.jalberex.util.IntListTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class DiaSettings extends JDialog {

	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JButton cancelButton = null;
	private JButton okButton = null;
	
	private JPanel discPanel = null;
	
	private JTextField tStepTextField = null;
	private JTextField tFinalTextField = null;
	private JLabel tIntervalLabel = null;
	private JTextField tIntervalTextField = null;
	private JLabel tFinalDiscLabel = null;
	private JTextField tFinalDiscTextField = null;
	private JLabel tStepLabel = null;
	private JLabel tFinalLabel = null;
	/**
	 * Set to true only in the OK handler; Cancel and closing the window leave it false. Nothing
	 * resets it, so after one OK this instance keeps reporting true.
	 */
	private boolean okState = false;
	private JLabel systemsLabel = null;
	private IntListTextField systemsTextField = null;
	private JPanel discSepPanel = null;
	private JSeparator jSeparator = null;
	private JLabel jLabel1 = null;
	private JPanel jPanel = null;
	private JLabel jLabel2 = null;
	private JSeparator jSeparator2 = null;

	/**
	 * Both constructors end in initialize, so the components are built before any public getter
	 * can be reached from outside.
	 */
	public DiaSettings() {
		super();
		initialize();
	}
	
	public DiaSettings(Frame owner) {
		super(owner);
		initialize();
	}

	private void initialize() {
		// The dialog is not packed: it keeps exactly 283 by 186 pixels and cannot be resized, so
		// any row added to the grid must fit inside this area.
		this.setSize(283, 186);
		// Modality makes setVisible(true) block until a button handler calls dispose, which is
		// what lets the caller read okState and the fields right afterward.
		this.setModal(true);
		this.setResizable(false);
		this.setTitle("State Calculation Settings");
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if(jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// The input grid takes the centre and stretches with the dialog; the buttons stay at
			// the bottom at their preferred height.
			jContentPane.add(getDiscPanel(), BorderLayout.CENTER);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JPanel getButtonPanel() {
		if(buttonPanel == null) {
			FlowLayout flowLayout21 = new FlowLayout();
			// Right alignment plus the add order below puts Cancel to the left of OK at the right
			// edge.
			flowLayout21.setAlignment(FlowLayout.RIGHT);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(flowLayout21);
			buttonPanel.add(getCancelButton(), null);
			buttonPanel.add(getOkButton(), null);
		}
		return buttonPanel;
	}

	private JButton getCancelButton() {
		if(cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Disposes without touching okState, so a cancelled dialog reports false from
					// isOkState.
					DiaSettings.this.dispose();
				}
			});
		}
		return cancelButton;
	}

	private JButton getOkButton() {
		if(okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The flag is set before dispose because dispose releases the modal block, and
					// the caller reads okState immediately after that.
					DiaSettings.this.okState = true;
					DiaSettings.this.dispose();
				}
			});
		}
		return okButton;
	}

	/**
	 * Builds the input grid on a GridBagLayout. Row 0 holds the systems label and field, row 3 the
	 * "Continous" heading, row 4 step size and final time, row 6 the "Discrete" heading, and row 7
	 * interval size and final time. Column 0 holds the left labels, column 2 the first field,
	 * column 3 the second label and column 4 the second field. The unused rows and column 1
	 * collapse to nothing, so the spacing comes only from the insets and the border.
	 */
	private JPanel getDiscPanel() {
		if(discPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridwidth = 5;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			// A 10-pixel top inset on each heading panel separates it from the row above; headings
			// span all five columns so their separator line runs the full width.
			gridBagConstraints11.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints11.gridy = 3;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.weightx = 1.0D;
			gridBagConstraints10.gridwidth = 5;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints10.gridy = 6;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.weightx = 1.0D;
			// The systems field spans columns 2 to 4, so it lines up with the left edge of the
			// first field and the right edge of the second field in the rows below.
			gridBagConstraints9.gridwidth = 3;
			gridBagConstraints9.gridx = 2;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints8.gridy = 0;
			systemsLabel = new JLabel();
			systemsLabel.setText("Systems: ");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridwidth = 3;
			gridBagConstraints4.gridy = 4;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 3;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			// A 5-pixel left inset keeps each second label from touching the field to its left.
			gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints5.gridy = 4;
			tFinalLabel = new JLabel();
			tFinalLabel.setText("Final time: ");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 4;
			tStepLabel = new JLabel();
			tStepLabel.setText("Step size: ");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 4;
			// Both fields in a row carry weightx 1.0, so spare width is split evenly between
			// columns 2 and 4.
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.gridx = 4;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 4;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.gridx = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 7;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints1.gridy = 7;
			gridBagConstraints1.gridx = 3;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.gridy = 7;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 0);
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints12.gridy = 7;
			gridBagConstraints12.gridx = 0;
			tFinalDiscLabel = new JLabel();
			tFinalDiscLabel.setText("Final time: ");
			tIntervalLabel = new JLabel();
			tIntervalLabel.setText("Interval size: ");
			discPanel = new JPanel();
			discPanel.setLayout(new GridBagLayout());
			// Empty border adds 5 pixels at the top and 10 on each side; there is no bottom
			// padding because the button panel follows directly.
			discPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
			discPanel.add(tIntervalLabel, gridBagConstraints12);
			discPanel.add(getTIntervalTextField(), gridBagConstraints3);
			discPanel.add(tFinalDiscLabel, gridBagConstraints1);
			discPanel.add(getTFinalDiscTextField(), gridBagConstraints);
			discPanel.add(getTStepTextField(), gridBagConstraints2);
			discPanel.add(getTFinalTextField(), gridBagConstraints7);
			discPanel.add(tStepLabel, gridBagConstraints6);
			discPanel.add(tFinalLabel, gridBagConstraints5);
			discPanel.add(systemsLabel, gridBagConstraints8);
			discPanel.add(getSystemsTextField(), gridBagConstraints9);
			discPanel.add(getDiscSepPanel(), gridBagConstraints10);
			discPanel.add(getJPanel(), gridBagConstraints11);
		}
		return discPanel;
	}

	/**
	 * This method initializes tStepTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTStepTextField() {
		// Public so the caller can read the value after the dialog closes. The field is created on
		// the first call, which happens while initialize builds the grid, so later calls return
		// that same instance.
		if(tStepTextField == null) {
			// All four time fields are built identically, with bounds 1.0e-30 and 1.0e+30 and a
			// preferred size of 50 by 20. Their final width comes from the horizontal fill and the
			// weights of their cells.
			tStepTextField = new DoubleRangeTextField(1.0e-30, 1.0e+30);
			tStepTextField.setPreferredSize(new Dimension(50, 20));
		}
		return tStepTextField;
	}

	/**
	 * This method initializes tFinalTextField	
	 * 	
	 * @return JTextField	
	 */
	public JTextField getTFinalTextField() {
		if(tFinalTextField == null) {
			tFinalTextField = new DoubleRangeTextField(1.0e-30, 1.0e+30);
			tFinalTextField.setPreferredSize(new Dimension(50, 20));
		}
		return tFinalTextField;
	}

	/**
	 * This method initializes tIntervalTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTIntervalTextField() {
		if(tIntervalTextField == null) {
			tIntervalTextField = new DoubleRangeTextField(1.0e-30, 1.0e+30);
			tIntervalTextField.setPreferredSize(new Dimension(50, 20));
		}
		return tIntervalTextField;
	}

	/**
	 * This method initializes tFinalDiscTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTFinalDiscTextField() {
		if(tFinalDiscTextField == null) {
			tFinalDiscTextField = new DoubleRangeTextField(1.0e-30, 1.0e+30);
			tFinalDiscTextField.setPreferredSize(new Dimension(50, 20));
		}
		return tFinalDiscTextField;
	}

	/**
	 * @return Returns the okState.
	 */
	public boolean isOkState() {
		// Meaningful only after the modal dialog has returned; before that it is false.
		return okState;
	}
	/**
	 * This method initializes systemsTextField	
	 * 	
	 * @return de.jalberex.util.IntListTextField	
	 */
	public IntListTextField getSystemsTextField() {
		if(systemsTextField == null) {
			// Unlike the time fields, it gets no preferred size; its width comes from spanning
			// columns 2 to 4 with horizontal fill.
			systemsTextField = new IntListTextField(",");
		}
		return systemsTextField;
	}

	/**
	 * This method initializes discSepPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDiscSepPanel() {
		// Builds a heading row with the label in column 0 and the separator in column 1. The
		// separator cell has weightx 1.0, horizontal fill and a 5-pixel left gap, so the line runs
		// from just after the label to the right edge.
		if(discSepPanel == null) {
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.gridx = 1;
			gridBagConstraints51.ipadx = 0;
			gridBagConstraints51.ipady = 0;
			gridBagConstraints51.weightx = 1.0D;
			gridBagConstraints51.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints51.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints51.gridy = 0;
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText("Discrete");
			discSepPanel = new JPanel();
			discSepPanel.setLayout(new GridBagLayout());
			discSepPanel.add(jLabel1, gridBagConstraints41);
			discSepPanel.add(getJSeparator(), gridBagConstraints51);
		}
		return discSepPanel;
	}

	/**
	 * This method initializes jSeparator	
	 * 	
	 * @return javax.swing.JSeparator	
	 */
	private JSeparator getJSeparator() {
		if(jSeparator == null) {
			jSeparator = new JSeparator();
			// The preferred size gives the separator a 2-pixel height in the grid; its width is
			// taken over by the fill of its cell.
			jSeparator.setPreferredSize(new Dimension(10, 2));
		}
		return jSeparator;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Same structure as getDiscSepPanel, for the heading placed in row 3 above the step size
		// and final time fields.
		if(jPanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.ipadx = 0;
			gridBagConstraints4.ipady = 0;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 0;
			jLabel2 = new JLabel();
			jLabel2.setText("Continous");
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel2, gridBagConstraints3);
			jPanel.add(getJSeparator2(), gridBagConstraints4);
		}
		return jPanel;
	}

	/**
	 * This method initializes jSeparator2	
	 * 	
	 * @return javax.swing.JSeparator	
	 */
	private JSeparator getJSeparator2() {
		if(jSeparator2 == null) {
			jSeparator2 = new JSeparator();
			jSeparator2.setPreferredSize(new Dimension(10, 2));
		}
		return jSeparator2;
	}

}
