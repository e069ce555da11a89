/*
 * Builds a Swing editor for one FunctionalBlock, laid out as four tabs: Main, Modes, Conditions
 * and Effects. Every component is created lazily by its getter on the first call and cached in a
 * field, so the constructor's call to initialize, which asks for the tabbed pane, builds the whole
 * component tree in one pass. Later calls to the same getters return the cached instances rather
 * than building new ones. setBlock is the only way data enters the panel: it stores the block and
 * copies the block's input and output counts into the two text fields on the Main tab.
 */
package de.jalberex.cosyra.FunctionalModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FunctionalBlockPanel extends JPanel {

	private JTabbedPane jTabbedPane = null;
	private JPanel mainPanel = null;
	private JPanel conditionPanel = null;
	private JPanel effectPanel = null;
	private JPanel inOutPanel = null;
	private JPanel effectToOutPanel = null;
	private JPanel condToEffectPanel = null;
	private JLabel inLabel = null;
	private JTextField inTextField = null;
	private JLabel outLabel = null;
	private JTextField outTextField = null;
	/**
	 * The block currently shown; it may be null, in which case setBlock leaves both count fields
	 * blank.
	 */
	private FunctionalBlock block;
	private JPanel modesPanel = null;
	private JPanel conditionButtonPanel = null;
	private JButton conditionsAddButton = null;
	private JButton conditionsDeleteButton = null;
	private JScrollPane conditionsScrollPane = null;
	private JTable conditionsTable = null;
	private JPanel effectSelectPanel = null;
	private JButton effectsPrevButton = null;
	private JComboBox effectsSelectComboBox = null;
	private JButton effectsNextButton = null;
	private JButton effectsAddButton = null;
	private JButton effectsDeleteButton = null;
	
	/**
	 * @return Returns the block.
	 */
	public FunctionalBlock getBlock() {
		return block;
	}
	/**
	 * @param block The block to set.
	 */
	public void setBlock(FunctionalBlock block) {
		this.block = block;
		// A null block writes empty strings; otherwise the counts are written as decimal text, so
		// a freshly constructed FunctionalBlock with inputsCount 2 shows "2". The getters return
		// the same fields that initialize already placed in the Main tab, so the text appears in
		// the visible components.
		getInTextField().setText(block == null ? "" : Integer.toString(block.getInputsCount()));
		getOutTextField().setText(block == null ? "" : Integer.toString(block.getOutputsCount()));
	}
	/**
	 * This is the default constructor
	 */
	public FunctionalBlockPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		// Initial size only; a parent layout manager may still resize the panel.
		this.setSize(488, 200);
		this.add(getJTabbedPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			// Tabs get indices in the order they are added, so Main is index 0 and is the one
			// shown first.
			jTabbedPane.addTab("Main", null, getMainPanel(), null);
			jTabbedPane.addTab("Modes", null, getModesPanel(), null);
			jTabbedPane.addTab("Conditions", null, getConditionPanel(), null);
			jTabbedPane.addTab("Effects", null, getEffectPanel(), null);
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			
			// Cell (1,1) holds the right-hand lower panel; like cell (0,1) it has weightx and
			// weighty 1.0, so the two lower panels split spare width equally and take all spare
			// height.
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.ipady = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.gridx = 1;
			
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.gridx = 0;
			
			// Row 0 spans both columns and fills only horizontally; its weighty stays 0, so the
			// count fields keep their preferred height and do not grow vertically.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 0;
			
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.setName("");
			mainPanel.add(getInOutPanel(), gridBagConstraints);
			mainPanel.add(getEffectToOutPanel(), gridBagConstraints1);
			mainPanel.add(getCondToEffectPanel(), gridBagConstraints2);
		}
		return mainPanel;
	}

	/**
	 * This method initializes conditionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getConditionPanel() {
		if (conditionPanel == null) {
			conditionPanel = new JPanel();
			conditionPanel.setLayout(new BorderLayout());
			// The buttons sit on the east edge at their preferred width, while the table's scroll
			// pane in the centre takes all remaining space.
			conditionPanel.add(getConditionButtonPanel(), BorderLayout.EAST);
			conditionPanel.add(getConditionsScrollPane(), BorderLayout.CENTER);
		}
		return conditionPanel;
	}

	/**
	 * This method initializes effectPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getEffectPanel() {
		if (effectPanel == null) {
			effectPanel = new JPanel();
			effectPanel.setLayout(new BorderLayout());
			// Only the NORTH region is filled, so the selector row keeps its preferred height at
			// the top and the rest of the tab stays empty.
			effectPanel.add(getEffectSelectPanel(), BorderLayout.NORTH);
		}
		return effectPanel;
	}

	/**
	 * This method initializes inOutPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInOutPanel() {
		// Left-aligned flow puts the components in insertion order, left to right: Inputs label,
		// its field, Outputs label, its field.
		if (inOutPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			outLabel = new JLabel();
			outLabel.setText("Outputs:");
			inLabel = new JLabel();
			inLabel.setText("Inputs:");
			inOutPanel = new JPanel();
			inOutPanel.setLayout(flowLayout);
			inOutPanel.add(inLabel, null);
			inOutPanel.add(getInTextField(), null);
			inOutPanel.add(outLabel, null);
			inOutPanel.add(getOutTextField(), null);
		}
		return inOutPanel;
	}

	/**
	 * This method initializes effectToOutPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getEffectToOutPanel() {
		if (effectToOutPanel == null) {
			effectToOutPanel = new JPanel();
		}
		return effectToOutPanel;
	}

	/**
	 * This method initializes condToEffectPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCondToEffectPanel() {
		if (condToEffectPanel == null) {
			condToEffectPanel = new JPanel();
		}
		return condToEffectPanel;
	}

	/**
	 * This method initializes inTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getInTextField() {
		if (inTextField == null) {
			inTextField = new JTextField();
			// A fixed preferred size of 30 by 20 pixels sets the field's width under FlowLayout,
			// which sizes components by their preferred size; without it an empty field with no
			// column count would be very narrow.
			inTextField.setPreferredSize(new Dimension(30, 20));
		}
		return inTextField;
	}

	/**
	 * This method initializes outTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getOutTextField() {
		if (outTextField == null) {
			outTextField = new JTextField();
			// Same 30 by 20 preferred size as the input field, so both count fields line up at
			// equal width.
			outTextField.setPreferredSize(new Dimension(30, 20));
		}
		return outTextField;
	}

	/**
	 * This method initializes modesPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getModesPanel() {
		if (modesPanel == null) {
			modesPanel = new JPanel();
		}
		return modesPanel;
	}

	/**
	 * This method initializes conditionButtonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getConditionButtonPanel() {
		if (conditionButtonPanel == null) {
			
			// Delete sits in row 1 with weighty 1.0 and anchor NORTH, so all spare vertical space
			// goes to its row and the button stays pinned directly under Add instead of drifting
			// to the middle.
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.ipady = 0;
			gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints4.anchor = GridBagConstraints.NORTH;
			gridBagConstraints4.weighty = 1.0;
			gridBagConstraints4.gridy = 1;
			
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.ipadx = 0;
			gridBagConstraints3.ipady = 0;
			// Add has no bottom inset and fills horizontally; together with the 5-pixel top inset
			// on Delete this gives a 5-pixel gap between the two buttons.
			gridBagConstraints3.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.anchor = GridBagConstraints.NORTH;
			gridBagConstraints3.gridy = 0;
			
			conditionButtonPanel = new JPanel();
			conditionButtonPanel.setLayout(new GridBagLayout());
			conditionButtonPanel.add(getConditionsAddButton(), gridBagConstraints3);
			conditionButtonPanel.add(getConditionsDeleteButton(), gridBagConstraints4);
		}
		return conditionButtonPanel;
	}

	/**
	 * This method initializes conditionsAddButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getConditionsAddButton() {
		if (conditionsAddButton == null) {
			conditionsAddButton = new JButton();
			conditionsAddButton.setText("Add");
		}
		return conditionsAddButton;
	}

	/**
	 * This method initializes conditionsDeleteButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getConditionsDeleteButton() {
		if (conditionsDeleteButton == null) {
			conditionsDeleteButton = new JButton();
			conditionsDeleteButton.setText("Delete");
		}
		return conditionsDeleteButton;
	}

	/**
	 * This method initializes conditionsScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getConditionsScrollPane() {
		if (conditionsScrollPane == null) {
			conditionsScrollPane = new JScrollPane();
			// Setting the table as the viewport view lets it scroll, and a JTable inside a
			// JScrollPane shows its column header automatically.
			conditionsScrollPane.setViewportView(getConditionsTable());
		}
		return conditionsScrollPane;
	}

	/**
	 * This method initializes conditionsTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getConditionsTable() {
		if (conditionsTable == null) {
			conditionsTable = new JTable();
		}
		return conditionsTable;
	}

	/**
	 * This method initializes effectSelectPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getEffectSelectPanel() {
		if (effectSelectPanel == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setAlignment(FlowLayout.LEFT);
			effectSelectPanel = new JPanel();
			effectSelectPanel.setLayout(flowLayout1);
			// Insertion order is display order: previous button, selector, next button, Add,
			// Delete.
			effectSelectPanel.add(getEffectsPrevButton(), null);
			effectSelectPanel.add(getEffectsSelectComboBox(), null);
			effectSelectPanel.add(getEffectsNextButton(), null);
			effectSelectPanel.add(getEffectsAddButton(), null);
			effectSelectPanel.add(getEffectsDeleteButton(), null);
		}
		return effectSelectPanel;
	}

	/**
	 * This method initializes effectsPrevButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getEffectsPrevButton() {
		if (effectsPrevButton == null) {
			effectsPrevButton = new JButton();
			effectsPrevButton.setText("<");
			// The previous button gets a fixed 41 by 23 preferred size, while the next button
			// keeps the size computed from its own text.
			effectsPrevButton.setPreferredSize(new Dimension(41, 23));
		}
		return effectsPrevButton;
	}

	/**
	 * This method initializes effectsSelectComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getEffectsSelectComboBox() {
		if (effectsSelectComboBox == null) {
			effectsSelectComboBox = new JComboBox();
			// A fixed 150-pixel preferred width keeps the selector from collapsing while it holds
			// no items, since FlowLayout uses preferred size.
			effectsSelectComboBox.setPreferredSize(new Dimension(150, 22));
		}
		return effectsSelectComboBox;
	}

	/**
	 * This method initializes effectsNextButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getEffectsNextButton() {
		if (effectsNextButton == null) {
			effectsNextButton = new JButton();
			effectsNextButton.setText(">");
		}
		return effectsNextButton;
	}

	/**
	 * This method initializes effectsAddButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getEffectsAddButton() {
		if (effectsAddButton == null) {
			effectsAddButton = new JButton();
			effectsAddButton.setText("Add");
		}
		return effectsAddButton;
	}

	/**
	 * This method initializes effectsDeleteButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getEffectsDeleteButton() {
		if (effectsDeleteButton == null) {
			effectsDeleteButton = new JButton();
			effectsDeleteButton.setText("Delete");
		}
		return effectsDeleteButton;
	}

}
