/*
 * Modal dialog that edits a table's indenture level, reference ID and name in place, writing each
 * field into the FMEATable as soon as its control loses focus. The constructor snapshots the three
 * original values, builds the controls and then shows the dialog, which blocks until it is
 * disposed, so callers read isOK right after construction. Cancel writes the snapshot back. The ID
 * field checks uniqueness against the FMEAData and records a clash in parseError, which OK checks
 * before it will close.
 */
package de.jalberex.cosyra.FMEA;

import de.jalberex.AppFramework.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DIATableProps extends JDialog
{
	private final FMEATable data;
	private final FMEAData base;

	/**
	 * Originals taken before any edit; because the focus listeners change the table immediately,
	 * Cancel needs these to undo them.
	 */
	private final int orgIndentLevel;
	private final String orgName;
	private final String orgID;

	private boolean	ok = false;
	/**
	 * Holds text only while the entered ID clashes with another table's ID; it is emptied on every
	 * focus loss of the ID field, and OK does nothing while it is non-empty.
	 */
	private StringBuffer parseError = new StringBuffer();

	private JButton okButton;

	public DIATableProps(FMEATable data, FMEAData base) throws HeadlessException {
		// A null owner and the modal flag make setVisible at the end of this constructor block
		// until dispose is called.
		super((Frame)null, "Data", true);
		this.data = data;
		this.base = base;
		orgID = data.getReferenceID();
		orgName = data.getSystemName();
		orgIndentLevel = data.getIndentureLevel();
		initComponents();
		// Widens the dialog to its preferred width when the laid-out controls need more than the
		// 390 pixels set in initComponents, keeping the height.
		setSize(Math.max(getWidth(), getPreferredSize().width), getHeight());
		setResizable(false);
		Application.center(this);
		setVisible(true);
	}

	public boolean isOK()
	{ return ok; }

    public void initComponents()
    {
    	setSize(390, 120);

    	JPanel p = new JPanel();
    	setContentPane(p);
    	p.setLayout(new BorderLayout());
       	p.setBorder(new EmptyBorder(5,5,5,5));

    	JPanel panel6 = new JPanel();
    	panel6.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

    	JButton button2 = new JButton("Cancel");
    	button2.addActionListener(
    		new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    				// The edits were already applied on focus loss, so cancelling must restore the
    				// snapshot rather than just close.
    				data.setReferenceID(orgID);
    				data.setSystemName(orgName);
    				data.setIndentureLevel(orgIndentLevel);
    				ok = false;
    				dispose();
    			}
    		}
    	);
    	panel6.add(button2);
   		panel6.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    	okButton = new JButton("OK");
    	okButton.addActionListener(
    		new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    				// A pending duplicate-ID error keeps the dialog open.
    				if (parseError.length() > 0)
    					return;
    				ok = true;
    				dispose();
    			}
    		}
    	);
    	panel6.add(okButton);
    	p.add(panel6, BorderLayout.SOUTH);

    	JPanel panel7 = new JPanel();
    	panel7.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    	final JLabel messageLabel = new JLabel();
    	messageLabel.setForeground(Color.red);
    	panel7.add(messageLabel);
    	p.add(panel7, BorderLayout.CENTER);

    	JPanel panel8 = new JPanel();
    	panel8.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    	JLabel label8 = new JLabel("Indenture Level:");
    	panel8.add(label8);
    	final JComboBox indentCombo = new JComboBox();
    	int indentHeight = (int)indentCombo.getPreferredSize().getHeight();
    	indentCombo.setPreferredSize(new Dimension(50, indentHeight));
    	// Items "0" to "5" in order, so a selected index equals the indenture level it shows.
    	for (int i = 0; i <= 5; i++)
    		indentCombo.addItem(Integer.toString(i));
    	// Swing's setSelectedIndex throws IllegalArgumentException for an index below -1 or above
    	// 5, so the stored level must lie in that range.
    	indentCombo.setSelectedIndex(data.getIndentureLevel());
    	indentCombo.addFocusListener(
    		new FocusAdapter() {
    			public void focusLost(FocusEvent e) {
    				data.setIndentureLevel(indentCombo.getSelectedIndex());
    			}
    		}
    	);
    	panel8.add(indentCombo);

    	panel8.add(new JLabel("   ID:"));
    	final JTextField tf = new JTextField();
    	tf.setPreferredSize(new Dimension(50, indentHeight));
    	tf.setText(data.getReferenceID());
    	tf.addFocusListener(
    		new FocusAdapter() {
    			public void focusLost(FocusEvent e) {
    				messageLabel.setText("");
    				parseError.delete(0, parseError.length());
					String name = tf.getText();
					// An unchanged ID is not checked, because the table being edited would
					// otherwise match itself; keeping "T1" as "T1" raises no error.
					if (!name.equals(orgID)) {
						if (base.containsID(name)) {
							messageLabel.setText("ID must be unique.");
							// Sends focus back to the field so the user corrects the ID.
							tf.requestFocus();
							parseError.append("ID not unique");
						}
					}
					// The ID is stored even when it clashes; the error only blocks OK, and Cancel
					// restores the original.
					data.setReferenceID(name);
					// Shows the value as the table stored it.
					tf.setText(data.getReferenceID());
    			}
    		}
    	);
    	panel8.add(tf);
    	panel8.add(new JLabel("   Name:"));
    	final JTextField nf = new JTextField();
    	nf.setPreferredSize(new Dimension(100, indentHeight));
    	nf.setText(data.getSystemName());
    	nf.addFocusListener(
    		new FocusAdapter() {
    			public void focusLost(FocusEvent e) {
    				data.setSystemName(nf.getText());
    			}
    		}
    	);
    	panel8.add(nf);
    	p.add(panel8, BorderLayout.NORTH);

    	addWindowListener(new WindowAdapter() {
    		public void windowActivated(WindowEvent we) {
    			// focus the OK button when the dialog becomes active
    			okButton.requestFocusInWindow();
    		}
    	});
    }

}
