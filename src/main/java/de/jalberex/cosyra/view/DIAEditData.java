/*
 * Edits the ID, name and info of one raData in a modal dialog and reports whether the user
 * accepted. The constructor remembers the original values, builds the panel and blocks in
 * setVisible until OK or Cancel disposes the dialog, so isOK can be read once the constructor
 * returns. Each text field writes into the record as soon as it loses focus. The ID field also
 * checks the ID against the base and reports problems in a red message line, and a pending error
 * keeps OK from closing. Cancel and closing the window put the remembered values back into the
 * record.
 */
package de.jalberex.cosyra.view;

import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.model.raDataBase;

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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/** Dialog for editing data records.
  *
  */
public class DIAEditData extends JDialog
{
	
	
	
	
	
	
	/**
	 * Changed in place by the focus handlers; the org fields keep its values from construction so
	 * Cancel can restore them.
	 */
	private final raData data;
	private final raDataBase base;
	private final int orgID;
	private final String orgName;
	private final String orgInfo;
	private final boolean newData;
	private boolean ok = false;
	/**
	 * Used as an error flag: a non-empty buffer means the last ID check failed, and OK then does
	 * nothing.
	 */
	private StringBuffer parseError = new StringBuffer();
	private JButton okButton;

	
	/**
	  * Generates a new dialog.
	  * 
	  * @param data edited data set 
	  * @param base reference to data base in order to test if the id is unique.
	  * @param newData determines if an existing data set is edited or a new one.
	  * 
	  * 
	  */
	public DIAEditData(raData data, raDataBase base, boolean newData) throws HeadlessException 
	{
		// No owner frame, title "Data", modal.
		super((Frame)null,"Data",true );
		this.data = data;
		this.base = base;
		this.newData = newData;
		orgID = data.getId();
		orgName = data.getName();
		orgInfo = data.getInfo();

		initComponents();
		// Widens the dialog to at least its preferred width while keeping the 120 pixel height set
		// in initComponents.
		setSize(Math.max(getWidth(), getPreferredSize().width), getHeight());
		setResizable(false);

		Application.center(this);
		setVisible(true); // Blocks till dialog is released!
	}
	
	/**
	  * 
	  * 
	  * @return true if user accepted changes.
	  */
	public boolean isOK()
	{
		return ok;
	}
	
	public void initComponents()
	{
		setSize(390,120);

		JPanel mainPanel = new JPanel();
		setContentPane(mainPanel);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5,5,5,5));
		// |
		// '------> Button-Panel
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				data.setId(orgID);
				data.setName(orgName);
				data.setInfo(orgInfo);
				ok = false;
				dispose();
			}
		});
		btnPanel.add(cancelButton);
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clicking OK first takes focus from a text field, so that field's focusLost
				// handler has already stored or checked its value.
				if ( parseError.length() > 0 )
					return ;
				
				ok = true;
				dispose();
			}
		});
		btnPanel.add(okButton);
		mainPanel.add(btnPanel,BorderLayout.SOUTH);

		// |
		// '-------> Message-Panel
		JPanel msgPanel = new JPanel();
		msgPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		final JLabel messageLabel = new JLabel();
		messageLabel.setForeground(Color.red);
		msgPanel.add(messageLabel);
		mainPanel.add(msgPanel,BorderLayout.CENTER);

		// |
		// '-------> Data-Panel
		JPanel dataPanel = new JPanel(); // ID: <idField> Name: <nameField> Info: <infoField>
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		dataPanel.add(new JLabel("ID:"));
		final JTextField idField = new JTextField();
		int height = (int)idField.getPreferredSize().getHeight();
		idField.setPreferredSize(new Dimension(50,height));
		idField.setText(Integer.toString(data.getId()));
		idField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				messageLabel.setText("");
				// Clears the previous error so that a corrected ID unblocks OK.
				parseError.delete(0,parseError.length());

				int newID = data.getId();

				// On a parse failure the record keeps its ID, the field takes focus back and OK
				// stays blocked.
				try { newID = Integer.parseInt(idField.getText()); }
				catch ( NumberFormatException nf )
				{
					messageLabel.setText("ID must be an integer value.");
					idField.requestFocus();
					parseError.append(nf.getMessage());
					return;
				}

				// the original ID of an existing data set needs no uniqueness check
				if ( newData || newID != orgID )
				{
					// When getNextID returns another ID than the one typed, the record takes the
					// returned ID, and the error stays set until this field loses focus again and
					// the check passes.
					int nextID = base.getNextID(newID);
					if (  nextID != newID )
					{
						messageLabel.setText("Changed ID to next available ID.");
						idField.requestFocus();
						parseError.append("ID not unique");
					}
					data.setId(nextID);
				}
				else
					data.setId(newID);
				// Shows the ID actually stored, which can differ from the typed one.
				idField.setText(Integer.toString(data.getId()));
			}
		});
		dataPanel.add(idField);
		dataPanel.add(new JLabel("   Name:"));
		final JTextField nameField = new JTextField();
		final int fieldWidth = 100;
		nameField.setPreferredSize(new Dimension(fieldWidth,height));
		nameField.setText(data.getName());
		nameField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{ data.setName(nameField.getText()); }
		});
		dataPanel.add(nameField);
		dataPanel.add(new JLabel("   Info:"));
		final JTextField infoField = new JTextField();
		infoField.setPreferredSize(new Dimension(fieldWidth,height));
		infoField.setText(data.getInfo());
		infoField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{ data.setInfo(infoField.getText()); }
		});
		dataPanel.add(infoField);
		mainPanel.add(dataPanel,BorderLayout.NORTH);

		addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent e)
			{ okButton.requestFocusInWindow(); }

			// closing the window drops the edits, as Cancel does
			public void windowClosing(WindowEvent e)
			{ cancelButton.doClick(); }
		});
		
	}	

	
	
 
}
