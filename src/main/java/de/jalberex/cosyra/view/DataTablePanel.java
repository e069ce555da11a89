package de.jalberex.cosyra.view;

import de.jalberex.AppFramework.MessageBus;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.model.raDataBase;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;

/**
 * RA DataTablePanel
 * 
 * A collumn panel that may represent a raDataBase by Id, Name and Info.
 * The dataviewer holds several communication methods to react to events
 * like updates or selections.
 */
public class DataTablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final raDataBase database;

	protected JTable table;

	private final boolean autoScroll;
	
	private MessageBus bus;
	
	/**
	 * Standard constructor
	 */
	public DataTablePanel(raDataBase database, boolean autoScroll, MessageBus bus) {
		
		this.bus = bus;
		
		this.database = database;
		this.autoScroll = autoScroll;
		this.initComponents();
	}
	

	private void initComponents() {

		this.table = new JTable();
		this.table.setModel(new MyDataTableModel());
		// Add selcetion announcer
		this.table.getSelectionModel().addListSelectionListener(
			// Set listener object
			new javax.swing.event.ListSelectionListener() {
				/**
				 * valueChanged
				 * 
				 * @param e ListSelectionEvent
				 */
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					
					// The anchor is the row last clicked or moved to. Nothing is sent while the
					// selection is empty, so clearSelection calls send no message.
					int row = ((DefaultListSelectionModel) e.getSource())
							.getAnchorSelectionIndex();
					if (row >= 0 && !((DefaultListSelectionModel) e.getSource()).isSelectionEmpty()) {
						bus.send(new de.jalberex.cosyra.messages.DataSM(DataTablePanel.this.getDataBase().getByIndex(row), database));
					}
				}

			});

		// Create layout
		this.setLayout(new java.awt.BorderLayout());

		// Automatically scroll viewport
		if (autoScroll == true) {
			javax.swing.JScrollPane jScrollView = new javax.swing.JScrollPane();
			// Add Table to jScrollPane
			jScrollView.setViewportView(this.table);
			// Add JScrollPane
			add(jScrollView, java.awt.BorderLayout.CENTER);
		} else {
			// Create BevelBorder
			this.setBorder(javax.swing.BorderFactory
					.createBevelBorder(BevelBorder.LOWERED));
			// Add single table
			add(this.table, java.awt.BorderLayout.CENTER);
			add(this.table.getTableHeader(), java.awt.BorderLayout.NORTH);
		}
	}

	/**
	 * deleteData
	 * 
	 * Removes the selected raData-Object from the viewer and the database.
	 */
	public void deleteData() {

		// Delete selected Data
		int row = this.table.getSelectedRow();
		if (row >= 0) {
			raData data = this.getDataBase().deleteByIndex(row);
			// The model fires no change events of its own, so the table is refreshed after the
			// database changed.
			this.table.addNotify();
			this.table.clearSelection();
			// change selection to last used line, or to none if no line is left
			if(row < this.getDataBase().size()) {
				this.table.changeSelection(row, 0, false, false);
			} else if (this.getDataBase().size() > 0) {
				this.table.changeSelection(0, 0, false, false);
			}
			// Update view
			this.revalidate();
			// The new selection has already sent its DataSM through the listener, so receivers see
			// it before this RemoveMessage.
			bus.send(new RemoveMessage(data));
		}
	}

	/**
	 * copyData
	 * 
	 * Copies the selected raData-Object and, after confirmation in the data
	 * dialog, adds the copy to the database.
	 */
	public void copyData() {

		// Copy selected Data
		int row = this.table.getSelectedRow();
		if (row >= 0) {
			// Get data for cloning
			raData data = this.getDataBase().getByIndex(row);
			// Get a copy of the data with next local id (id
			// automatically set by database)
			raData cdata = data.getCopy(data.getId() + 1);
			if (this.showDataDialog(cdata) == true) {
				// Add the copy
				
				int id = this.getDataBase().put(cdata);
				table.clearSelection();
				int[] mIntArray = this.getDataBase().getIdArray();
				int cRow;
				for (cRow = 0; cRow < mIntArray.length; cRow++) {
					if(id == mIntArray[cRow]) {
						break;
					}
				}
				table.addRowSelectionInterval(cRow, cRow);
				
				this.table.addNotify();
								
				bus.send(new PutMessage(this.getDataBase().getById(id)));
				// Update view
				this.revalidate();
			}
		}
	}

	/**
	 * showDataDialog
	 * 
	 * Shows a dialog to set the values of a given raData-Object.
	 * 
	 * @param data
	 *            raData-Object
	 */
	public boolean showDataDialog(raData data) {

		// Get values for enviromnent
		final StringBuffer button = new StringBuffer();
		// StringBuffers serve as mutable holders because the anonymous listeners can only capture
		// final locals.
		final StringBuffer parseError = new StringBuffer();
		
		// Get next unique id for this database
		data.setId( this.getDataBase().getNextID( data.getId() ) );

		// Final Values for nested classes
		final JDialog dia = new JDialog((Frame) null, "Data", true);
		final JPanel pc = new JPanel();
		final JTextField mTextFieldId, mTextFieldName, mTextFieldInfo;
		final JButton cancelButton, okButton;
		final JLabel message;

		// Set dialog properties
		dia.setSize(390, 120);

		// Create content pane	
		dia.setContentPane(pc);
		pc.setLayout(new java.awt.BorderLayout());
		pc.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));

		// Create botton panel
		final javax.swing.JPanel mButPanel = new javax.swing.JPanel();
		mButPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.RIGHT, 5, 0));

		// Create cancel button and add to button panel
		cancelButton = new javax.swing.JButton("Cancel");
		// Set listener routine
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				button.append(cancelButton.getText());
				// Close dialog
				dia.dispose();
			}
		});
		// Add button to button panel
		mButPanel.add(cancelButton);

		// Create okButton
		mButPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.RIGHT, 5, 5));
		okButton = new javax.swing.JButton("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Keep the dialog open while the ID is invalid
				if(parseError.length() > 0) {
					return;
				}
				// The result is recorded only by button text; Cancel or closing the window leaves
				// no match with "OK", so the method returns false.
				button.append(okButton.getText());
				// Close Dialog
				dia.dispose();
			}
		});
		mButPanel.add(okButton);

		// Add the button panel
		pc.add(mButPanel, java.awt.BorderLayout.SOUTH);

		// Create message panel
		javax.swing.JPanel mmessPanel = new javax.swing.JPanel();
		mmessPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT, 5, 5));
		message = new javax.swing.JLabel();
		message.setForeground(java.awt.Color.red);
		mmessPanel.add(message);
		
		// Add the message panel
		pc.add(mmessPanel, java.awt.BorderLayout.CENTER);

		// Create data panel
		javax.swing.JPanel mdataPanel = new javax.swing.JPanel();
		mdataPanel
				.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 5));
		// Id label and textfield
		mdataPanel.add(new javax.swing.JLabel("ID:"));
		mTextFieldId = new javax.swing.JTextField();
		// Set precalculated size
		int TextFieldHeight = (int) mTextFieldId.getPreferredSize().getHeight();
		mTextFieldId.setPreferredSize(new java.awt.Dimension(50,
				TextFieldHeight));
		// Get already used id at location
		mTextFieldId.setText(Integer.toString(data.getId()));
		// Check integer value and set listener routine
		mTextFieldId.addFocusListener(new java.awt.event.FocusAdapter() {
			// The error buffer is cleared on every focus loss, and OK stays blocked while it is
			// not empty. If the typed ID is taken, the next free ID is written into the field and
			// OK stays blocked until the field loses focus again with that now-free ID.
			@Override
			public void focusLost(java.awt.event.FocusEvent evt) {
				// Reset message label
				message.setText("");
				// Reset the error buffer
				parseError.delete(0, parseError.length());

				// Get old id value
				int id = data.getId();
				// Try to set value
				try {
					id = Integer.parseInt(mTextFieldId.getText());
				} catch (NumberFormatException e) {
					message.setText("ID must be an integer value.");
					mTextFieldId.requestFocus();
					// Set the error message for later feedback
					parseError.append(e.getMessage());
					return;
				}
				
				// Check for availability
				int nid = DataTablePanel.this.getDataBase().getNextID(id);
				if(nid != id) {
					message.setText("Changed ID to next available ID.");
					mTextFieldId.requestFocus();
					// Set the error message for later feedback
					parseError.append("ID not unique");
				}
				
				// Set data id
				data.setId(nid);
				mTextFieldId.setText(Integer.toString(data.getId()));
			}
		});
		mdataPanel.add(mTextFieldId);

		// Name label and textfield
		mdataPanel.add(new javax.swing.JLabel("   Name:"));
		mTextFieldName = new javax.swing.JTextField();
		// Set precalculated size
		int TextFieldWidth = 100;
		mTextFieldName
				.setPreferredSize(new java.awt.Dimension(TextFieldWidth, TextFieldHeight));
		// Get already used name
		mTextFieldName.setText(data.getName());
		// Set listener routine
		mTextFieldName.addFocusListener(new java.awt.event.FocusAdapter() {
			// Name and info are written into data when their field loses focus, whichever button
			// then closes the dialog.
			@Override
			public void focusLost(java.awt.event.FocusEvent evt) {
				// Set name value
				data.setName(mTextFieldName.getText());
			}
		});
		mdataPanel.add(mTextFieldName);

		// Info label and textfield
		mdataPanel.add(new javax.swing.JLabel("   Info:"));
		mTextFieldInfo = new javax.swing.JTextField();
		// Set precalculated size
		mTextFieldInfo
				.setPreferredSize(new java.awt.Dimension(TextFieldWidth, TextFieldHeight));
		// Get already used info
		mTextFieldInfo.setText(data.getInfo());
		// Set listener routine
		mTextFieldInfo.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent evt) {
				// Set info value
				data.setInfo(mTextFieldInfo.getText());
			}
		});
		mdataPanel.add(mTextFieldInfo);

		// Add data panel
		pc.add(mdataPanel, java.awt.BorderLayout.NORTH);

		// Position dialog next to data viewer on screen
		java.awt.Point location = this.getLocationOnScreen();
		int x, y;
		x = location.x + this.getSize().width;
		y = location.y;
		// Get actual screen size
		java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		// Get dialog size
		java.awt.Dimension pds = dia.getPreferredSize();
		// Check if new position is offscreen
		if (x + pds.width > d.width)
			x = d.width - pds.width;
		if (y + pds.height > d.height)
			y = d.height - pds.height;

		// Set the location
		dia.setLocation(x, y);

		// Focus ok button
		dia.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowActivated(java.awt.event.WindowEvent evt) {
				// Focus Ok-Button
				okButton.requestFocusInWindow();
			}
		});

		// Finalise dialog
		dia.setSize(Math.max(dia.getWidth(), dia.getPreferredSize().width), dia.getHeight());
		dia.setResizable(false);
		dia.setVisible(true);

		// Return results
		if (button.toString().equals(okButton.getText())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * update() Views a registred raDatabase object again in this viewer.
	 */
	public void update() {

		this.table.addNotify();
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * addData
	 * 
	 * Inputs the given raData-Object into the database.
	 * @param data
	 *            raData-Object to input
	 */
	public void addData(raData data) {

		// Show dialog
		if (this.showDataDialog(data) == true) {
			// Add data
			int id = this.getDataBase().put(data);
			this.table.addNotify();
			// Update view
			this.revalidate();
			// The message carries the object as stored in the database, looked up by the ID that
			// put returned.
			bus.send(new PutMessage(this.getDataBase().getById(id)));
		}
	}

	/**
	 * clearSelecton
	 * 
	 * Clears the selection made in this view.
	 */
	public void clearSelecton() {

		this.table.clearSelection();
	}

	/**
	 * setSelectedRow
	 * 
	 * Changes the selection made in this view to the given line.
	 * 
	 * @param line
	 *            int The line to changed the selection to.
	 */
	public void setSelectedRow(int line) {
		
		this.table.changeSelection(line, 0, false, false);
	}
	
	/**
	 * getSelectedRow
	 * 
	 * Returns the selection made in this view.
	 * 
	 * @return int The selected line.
	 */
	public int getSelectedRow() {
		return this.table.getSelectedRow();
	}

	/**
	 * getDataBase
	 * 
	 * Returns the database that is visualised in this panel.
	 * 
	 * @return A raDataBase-Object
	 */
	public raDataBase getDataBase() {

		return database;
	}

	/**
	 * print
	 * 
	 * @param g Graphics
	 * @param pf PageFormat
	 * @param pi int
	 * @return int
	 * @throws PrinterException 
	 */
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		// Not implemented for now
		return 0;
	}
	
	/* 
	 * DataTableModel
	 * 
	 * Default model for the jTable 
	 */
	class MyDataTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private String[] headings;
		
		/**
		 * Standard constructor
		 */
		public MyDataTableModel() {
			headings = new String[3];
			headings[0] = "ID";
			headings[1] = "Name";
			headings[2] = "Info";
		}
		
		/**
		 * getColumnCount
		 * 
		 * @return int
		 */
		public int getColumnCount() {
			return 3;
		}

		/**
		 * getRowCount
		 * 
		 * @return int
		 */
		public int getRowCount() {
			// The row count follows the database size on every call, and rows map to getByIndex.
			return DataTablePanel.this.getDataBase().size();
		}

		/**
		 * getColumnName
		 * 
		 * @param x int The column number
		 * @return String
		 */
		@Override
		public String getColumnName(int x) {
			return headings[x];
		}

		/**
		 * getColumnClass
		 * 
		 * @param x int
		 * @return Class
		 */
		@Override
		public Class<?> getColumnClass(int x) {
			switch (x) {
			case 0:
				// Declaring Integer for column 0 makes JTable edit it with its number editor, so
				// setValueAt receives an Integer for that column.
				return new Integer(0).getClass();
			case 1:
				return new String().getClass();
			case 2:
				return new String().getClass();
			default:
				return new String().getClass();
			}
		}

		/**
		 * getValueAt
		 * 
		 * @param r int 
		 * @param c int
		 * @return Object
		 */
		public Object getValueAt(int r, int c) {
			// Get values
			raData data = DataTablePanel.this.getDataBase().getByIndex(r);
			// An index without data shows as an empty string in every column.
			if(data == null) {
				return "";
			}
			
			// Return needed value
			switch (c) {
			case 0:
				return new Integer(data.getId());
			case 1:
				return data.getName();
			case 2:
				return data.getInfo();
			default:
				return "";
			}
		}

		/** 
		 * setValueAt
		 *  
		 * Here the values get set into the assosiated raData-Objects
		 * 
		 * @param aValue
		 * @param r. jTable-Row
		 * @param c. jTable-Collumn 
		 */
		public void setValueAt(Object aValue, int r, int c) {
			// Save new value into database
			raData opdata = DataTablePanel.this.getDataBase().getByIndex(r);
			// Handle database errors
			if(opdata == null) {
				return;
			}
			
			try {	
				// An ID edit is applied only when the new ID is not yet in the database; entering
				// an ID already in use, including the row's own, leaves the row unchanged. The
				// object is deleted and a copy is stored under the new ID, so references to the
				// old object no longer match the database. No Put or Remove message is sent here.
				switch (c) {
					case 0:
						// Database table ID 
						int nid = ((Integer)aValue).intValue();
						// Check for uniqueness
						if(DataTablePanel.this.getDataBase().containsId(nid) == false) {
							// Get and copy the raData-Object
							DataTablePanel.this.getDataBase().delete(opdata.getId());
							raData ndata = opdata.getCopy(nid);
							// Update the view
							int id = DataTablePanel.this.getDataBase().put(ndata);
							
							DataTablePanel.this.table.clearSelection();
							int[] mIntArray = DataTablePanel.this.getDataBase().getIdArray();
							int cRow;
							for (cRow = 0; cRow < mIntArray.length; cRow++) {
								if(id == mIntArray[cRow]) {
									break;
								}
							}
							DataTablePanel.this.table.addRowSelectionInterval(cRow, cRow);
							DataTablePanel.this.update();
						}
						break;
					case 1:
						// Set new value to raData
						opdata.setName((String) aValue);
						break;
					case 2:
						// Set new value to raData
						opdata.setInfo((String) aValue);
						break;
				} 
			} catch (NumberFormatException e) {
				throw new RuntimeException(e);
			} catch (NullPointerException e) {
				throw new RuntimeException(e);
			}
		}

		/** 
		 * isCellEditable
		 * 
		 * Defines the editable parameters for jTable-Module 
		 * 
		 * @param x. Rows
		 * @param y. Columns
		 */
		public boolean isCellEditable(int x, int y) {
			if (y == 3)
				return false;
			else
				return true;
		}

	}

	/**
 	 * TableChangedMessage
	 */
	public class TableChangedMessage {
		
		private raData data;
		
		/**
		 * Standard constructor
		 */
		public TableChangedMessage(raData data) {
			this.data = data;
		}
		
		public raData getData() {
			return data;
		}

		/**
		 * Messages report the database of the panel that created them.
		 */
		public raDataBase getSender() {
			return database;
		}
	}
	
	/**
	 * PutMessage
	 */
	public class PutMessage extends TableChangedMessage {

		/**
		 * Standard constructor
		 */
		public PutMessage(raData data) {
			super(data);
		}
		
	}
	
	/**
	 * RemoveMessage
	 */
	public class RemoveMessage extends TableChangedMessage {

		/**
		 * Standard constructor
		 */
		public RemoveMessage(raData data) {
			super(data);
		}
		
	}
}
