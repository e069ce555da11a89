/*
 * Lets the user edit three CalcSettings values in a modal dialog: the log file size limit in MB,
 * the log level and the result level. Every control writes into the settings object as soon as it
 * changes or loses focus, so there is no undo and Ok only hides the dialog. The dialog is centred
 * on the screen using the size set before the content is added.
 */
package de.jalberex.cosyra.view;

import de.jalberex.cosyra.calculation.CalcSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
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
import javax.swing.SwingConstants;

public class DIALogSettings extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	/**
	 * Shared with the caller and changed directly by the controls.
	 */
	private CalcSettings settings;


	public DIALogSettings( CalcSettings settings ) {
		super();
		
		this.settings = settings;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(230, 200);
		this.setContentPane(getJContentPane());
		this.setTitle("Log Settings");
		this.setResizable(false);
		
		this.setModal(true);
		
		// Centres by subtracting half the dialog size from half the screen size, e.g. a 1920x1080
		// screen and the 230x200 dialog give the location (845, 440).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		this.setLocation(screenSize.width/2 - frameSize.width/2,
		                 screenSize.height/2 - frameSize.height/2);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Builds the content once; later calls return the same panel.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getDialogButtonPanel(), BorderLayout.SOUTH);
			jContentPane.add(getLogPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDialogButtonPanel() {
		JPanel jPanel = new JPanel();
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5,5,5,5);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		// The weight gives the single cell the full width, and the EAST anchor then pushes the
		// button to the right edge.
		gridBagConstraints.weightx = 1.0;
		
		jPanel.setLayout(new GridBagLayout());
		
		JButton button = new JButton();
		button.setText("Ok");
		button.addActionListener(new ActionListener() {
 
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		jPanel.add(button,gridBagConstraints);
		
		return jPanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getLogPanel() {
		JPanel jPanel = new JPanel();
		

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5,5,5,5);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		jPanel.setLayout(new GridBagLayout());
		
		
		// -- build log file limit
		JLabel label = new JLabel();
		label.setText("Log File Limit :");
		jPanel.add(label, gridBagConstraints);
		
		
		final JTextField textField = new JTextField();
		textField.setPreferredSize(new Dimension(60,20));
		textField.setText(Double.toString( settings.getLogSizeLimitM() ) );
		textField.setHorizontalAlignment(SwingConstants.TRAILING);
		textField.addFocusListener(new FocusAdapter() {

			// Parses the text as a double; on success the limit is stored, otherwise the input is
			// dropped. In both cases the field is reset to the stored value, so typing "abc" over
			// 5.0 shows 5.0 again.
			public void focusLost(FocusEvent e) {
				
				double size = 5;
				try {
					size = Double.parseDouble(textField.getText());
					
					settings.setLogSizeLimitM( size );
				} catch (NumberFormatException ex) {}
			

				textField.setText(Double.toString( settings.getLogSizeLimitM() ) );
					
			}
			
		});
		
		gridBagConstraints.gridx = 1;
		jPanel.add(textField, gridBagConstraints);
		
		
		label = new JLabel();
		label.setText(" MB");
		gridBagConstraints.gridx = 2;
		jPanel.add(label, gridBagConstraints);

		// -- debug level
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;

		label = new JLabel();
		label.setText("Log Level: ");
		// The two level labels sit in column 0, rows 2 and 3, beside their combos.
		gridBagConstraints.gridy = 2;
		jPanel.add(label, gridBagConstraints);


		label = new JLabel();
		label.setText("Result Level: ");
		gridBagConstraints.gridy = 3;
		jPanel.add(label, gridBagConstraints);
		
		// The item index is the level itself, so levels 0 to 5 map to indexes 0 to 5; a stored
		// level outside that range makes setSelectedIndex throw IllegalArgumentException.
		Object[] items = {"0", "1","2","3","4","5"};
		
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		// The combos span columns 1 and 2, so they line up with the text field and the MB label
		// above them.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		final JComboBox box2 = new JComboBox(items);
		box2.setSelectedIndex( settings.getLogLevel());
		box2.addActionListener(new ActionListener() {
 
			public void actionPerformed(ActionEvent e) {
				// Stores the level at once, with no wait for Ok.
				settings.setLogLevel(box2.getSelectedIndex());
			}
		});
		
		gridBagConstraints.gridy = 2;
		jPanel.add(box2,gridBagConstraints);
		
		final JComboBox box3 = new JComboBox(items);
		box3.setSelectedIndex( settings.getResultLevel());
		box3.addActionListener(new ActionListener() {
 
			public void actionPerformed(ActionEvent e) {
				settings.setResultLevel(box3.getSelectedIndex());
			}
		});
		
		gridBagConstraints.gridy = 3;
		jPanel.add(box3,gridBagConstraints);
		
		return jPanel;
	}

 
}
