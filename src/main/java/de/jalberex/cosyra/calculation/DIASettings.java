/*
 * Builds a modal Swing dialog that edits a CalcSettings object in place, spread over five tabs:
 * general time and analysis options, logical constraints, k of n constraints, performance
 * degradation entries, and check and maintenance intervals. Each control bound to a setting reads
 * its starting value from the settings when it is built and writes back from its own listener:
 * checkboxes and buttons on action, text fields on focus loss, table cells through setValueAt.
 * Most components are created lazily by getters that cache them in fields, and the whole tree is
 * assembled once, from initialize through getJContentPane downward. The Ok button only hides the
 * dialog, because edits are already in the settings by then.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.util.DoubleRangeTextField;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Each widget field starts null and is filled by its getter on first call, so repeated getter
 * calls hand back the same component and each component keeps a single parent.
 */
public class DIASettings extends javax.swing.JDialog {
	
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JTabbedPane jTabbedPane = null;
  private JPanel jPanel1 = null;
  private JPanel jPanel3 = null;
  private JPanel jPanel4 = null;
  private JLabel jLabel1 = null;
  private JTextField systemsTextField = null;
  private JCheckBox jCheckBox = null;
  private JPanel jPanel6 = null;
  private JPanel jPanel7 = null;
  private JPanel jPanel27 = null;
  private JButton jButton = null;
  private JButton jButton1 = null;
  private JButton jButton20 = null;
  private JButton jButton21 = null;
  private JPanel jPanel8 = null;
  private JButton jButton2 = null;
  private JButton jButton3 = null;
  private JScrollPane jScrollPane = null;
  private JTable jTable = null;
  private CalcSettings settings;
  private CalcSettings settingsOrg;
  private JTable jTable1 = null;
  private JTable jTable21 = null;
  private JScrollPane jScrollPane1 = null;
  private JScrollPane jScrollPane21 = null;
  private JCheckBox jCheckBox21 = null;
  private JPanel jPanel10 = null;
  private JPanel jPanel2 = null;
  private JLabel jLabel = null;
  private JSeparator jSeparator = null;
  private JPanel jPanel5 = null;
  private JLabel jLabel2 = null;
  private JSeparator jSeparator1 = null;
  private JPanel jPanel9 = null;
  private JPanel jPanel11 = null;
  private JCheckBox jCheckBox2 = null;
  private JCheckBox jCheckBox6 = null;
  private JPanel jPanel12 = null;
  private JLabel jLabel3 = null;
  private JSeparator jSeparator2 = null;
  /**
   * Unlike most fields here, this one is assigned unconditionally each time getMaintenanceTable
   * runs, and the focus listener set up there refers to it.
   */
  private JTable maintTable;
  private JCheckBox showTimeCheckBox = null;
  private JCheckBox jCheckBox7 = null;
	
	/**
	 * Creates the settings dialog for the given calculation settings.
	 */
	public DIASettings(final CalcSettings settings) {
		super();
		// The settings must be stored before initialize runs, because every getter reached from it
		// reads this object to seed its control.
		this.settings = settings;
		initialize();
	}

  /**
   * This method initializes this
   */
  private void initialize() {
    // The size is set first because the centering below reads it back with getSize.
    this.setSize(334, 407);
    this.setContentPane(getJContentPane());
    this.setTitle("Calculation Settings");
    this.setResizable(false);
    // Modal, so a caller's setVisible(true) blocks until the Ok button hides the dialog again.
    this.setModal(true);
    // Centers on the default screen using integer halves: a 1920 by 1080 screen and the 334 by 407
    // size give x = 960 - 167 = 793 and y = 540 - 203 = 337.
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = this.getSize();
    this.setLocation(screen.width/2 - size.width/2, screen.height/2 - size.height/2);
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
      // The Ok button row sits at the bottom, and the tabs take all the remaining space.
      jContentPane.add(getDialogButtonPanel(), BorderLayout.SOUTH);
      jContentPane.add(getJTabbedPane(), BorderLayout.CENTER);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanel	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getDialogButtonPanel() {
    if (jPanel == null) {
      jPanel = new JPanel();
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.gridx = 0;
      gridBagConstraints11.gridy = 0;
      gridBagConstraints11.insets = new Insets(5, 5, 5, 5);
      // weightx 1 gives this single cell all spare width, and the EAST anchor pushes the button to
      // the right edge.
      gridBagConstraints11.anchor = GridBagConstraints.EAST;
      gridBagConstraints11.weightx = 1;
      jPanel.setLayout(new GridBagLayout());
      JButton okbutton = new JButton();
      okbutton.setText("Ok");
      okbutton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Only hides the dialog. Nothing is copied or checked here, since each control has
          // already written its value into the settings.
          DIASettings.this.setVisible(false);
        }
      });
      jPanel.add(okbutton, gridBagConstraints11);
    }
    return jPanel;
  }

  /**
   * This method initializes jTabbedPane	
   * 	
   * @return javax.swing.JTabbedPane	
   */
  private JTabbedPane getJTabbedPane() {
    if (jTabbedPane == null) {
      // The order of these calls sets each tab's index. Every tab panel is built at this point,
      // including the uncached maintenance panel, which is built only here.
      jTabbedPane = new JTabbedPane();
      jTabbedPane.addTab("General", null, getGeneralPanel(), null);
      jTabbedPane.addTab("Logic", null, getLogicPanel(), null);
      jTabbedPane.addTab("k of n", null, getKofNPanel(), null);
      jTabbedPane.addTab("Performance", null, getPerformancePanel(), null);
      jTabbedPane.addTab("Maintenance", null, getMaintenancePanel(), null);
    }
    return jTabbedPane;
  }

  /**
   * This method initializes jPanel1	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getGeneralPanel() {
    if (jPanel1 == null) {
      // Rows of the General tab: the time panel on row 0, the Systems label and field on row 1,
      // then the Path Generation section on row 3, Time at Risk on row 6 and Analysis on row 7.
      // GridBagLayout gives empty rows no height, so the gaps in gridy add no space.
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridwidth = 2;
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints8.gridy = 7;
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints7.gridwidth = 2;
      gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
      gridBagConstraints7.weighty = 0;
      gridBagConstraints7.gridy = 6;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.gridwidth = 2;
      gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
      gridBagConstraints2.gridy = 3;
      jPanel1 = new JPanel();
      GridBagConstraints gbc_systemsTextField = new GridBagConstraints();
      GridBagConstraints gbc_scrollPane = new GridBagConstraints();
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 1;
      gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
      gbc_systemsTextField.weightx = 1;
      gbc_systemsTextField.fill = GridBagConstraints.HORIZONTAL;
      gbc_systemsTextField.gridx = 1;
      gbc_systemsTextField.gridy = 1;
      gbc_systemsTextField.insets = new Insets(5, 5, 5, 5);
      gbc_scrollPane.weightx = 1;
      gbc_scrollPane.anchor = GridBagConstraints.WEST;
      gbc_scrollPane.fill = GridBagConstraints.HORIZONTAL;
      gbc_scrollPane.gridx = 0;
      gbc_scrollPane.gridwidth = 2;
      gbc_scrollPane.gridy = 0;
      jPanel1.setLayout(new GridBagLayout());
      jPanel1.add(getJLabel1(), gridBagConstraints4);
      // gridwidth 2 lets the time panel span both the label column and the field column.
      jPanel1.add(getTimePanel(), gbc_scrollPane);
      jPanel1.add(getSystemsTextField(), gbc_systemsTextField);
      jPanel1.add(getJPanel2(), gridBagConstraints2);
      jPanel1.add(getJPanel5(), gridBagConstraints7);
      jPanel1.add(getJPanel12(), gridBagConstraints8);
    }
    return jPanel1;
  }

  
  /**
   * Builds the Time row: two number fields bound to entries 1 and 2 of the array returned by
   * settings.getTime(), captions under them on row 2, and the show-timesteps checkbox at column 3.
   * It is not cached, so each call builds a new panel; it is called once, from the cached
   * getGeneralPanel.
   */
  private JPanel getTimePanel() {
  	GridBagConstraints gbc_showTimeCheckBox = new GridBagConstraints();
  	gbc_showTimeCheckBox.gridx = 3;
  	gbc_showTimeCheckBox.weightx = 0;
  	gbc_showTimeCheckBox.insets = new Insets(0, 10, 0, 0);
  	gbc_showTimeCheckBox.gridy = 0;
    JPanel thePanel = new JPanel();
    thePanel.setLayout(new GridBagLayout());
    thePanel.setPreferredSize(new Dimension(80,34));
    
    JLabel label = new JLabel();
    label.setText("Time:");
    GridBagConstraints gbc_label = new GridBagConstraints();
    gbc_label.gridx = 0;
    gbc_label.anchor = GridBagConstraints.WEST;
    gbc_label.gridy = 0;
    gbc_label.insets = new Insets(0, 5, 0, 0);
    
    GridBagConstraints gbc_tf = new GridBagConstraints();
    gbc_tf.gridx = 1;
    gbc_tf.gridy = 0;
    gbc_tf.weightx = 1.0;
    gbc_tf.insets = new Insets(0, 10, 0, 0);
    gbc_tf.fill = GridBagConstraints.HORIZONTAL;
    gbc_tf.anchor = GridBagConstraints.WEST;

    // The range field gets 0 as lower bound and Double.MAX_VALUE as upper bound. Its text is
    // seeded from entry 1 of the time array, which carries the stepsize caption below.
    final JTextField t1textField = new DoubleRangeTextField(0,Double.MAX_VALUE);
    t1textField.setText(Double.toString(settings.getTime()[1]));
    t1textField.setPreferredSize(new Dimension(80,20));
    // On focus loss the text is parsed and written into both entry 1 and entry 0 of the array
    // getTime() returns, so the two entries hold the same value after an edit. For example, typing
    // 0.5 sets time[0] and time[1] to 0.5.
    t1textField.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent e) {
      	double[] time = settings.getTime();
      	time[1] = Double.parseDouble(t1textField.getText());
      	time[0] = Double.parseDouble(t1textField.getText());
      }
		});

    
    GridBagConstraints gbc_tf2 = new GridBagConstraints();
    gbc_tf2.gridx = 2;
    gbc_tf2.gridy = 0;
    gbc_tf2.weightx = 1.0;
    gbc_tf2.insets = new Insets(0, 10, 0, 0);
    gbc_tf2.fill = GridBagConstraints.HORIZONTAL;
    gbc_tf2.anchor = GridBagConstraints.WEST;
    
    // Entry 2, captioned endtime, is edited the same way, but only that entry is written on focus
    // loss.
    final JTextField t2textField = new DoubleRangeTextField(0,Double.MAX_VALUE);
    t2textField.setText(Double.toString(settings.getTime()[2]));
    t2textField.setPreferredSize(new Dimension(80,20));
    t2textField.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent e) {
      	double[] time = settings.getTime();
      	time[2] = Double.parseDouble(t2textField.getText());
      }
		});

    
    // The captions go on row 2 in columns 1 and 2, so each sits under its field; no component is
    // placed on row 1.
    JLabel tf1label = new JLabel();
    tf1label.setText("stepsize");
    GridBagConstraints gbc_tf1label = new GridBagConstraints();
    gbc_tf1label.gridy = 2;
    gbc_tf1label.anchor = GridBagConstraints.WEST;
    gbc_tf1label.insets = new Insets(0, 10, 0, 0);
    gbc_tf1label.gridx = 1;
    JLabel tf2label = new JLabel();
    tf2label.setText("endtime");

    GridBagConstraints gbc_tf2label = new GridBagConstraints();
    gbc_tf2label.gridy = 2;
    gbc_tf2label.anchor = GridBagConstraints.WEST;
    gbc_tf2label.insets = new Insets(0, 10, 0, 0);
    gbc_tf2label.gridx = 2;
    
    thePanel.add( label, gbc_label);
    thePanel.add( t1textField, gbc_tf);
    thePanel.add( t2textField, gbc_tf2);
    thePanel.add(tf1label, gbc_tf1label);
    thePanel.add(tf2label, gbc_tf2label);
    // The checkbox sits at column 3 with a left inset of 10, after both fields, and takes no spare
    // width because its weightx is 0.
    thePanel.add( getShowTimeCheckBox(), gbc_showTimeCheckBox);
    return thePanel;
  }
  
  /**
   * This method initializes jPanel3	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getLogicPanel() {
    // Logic tab: the logical constraint table fills the center, and the Add and Delete button
    // column sits on the east side.
    if (jPanel3 == null) {
      jPanel3 = new JPanel();
      jPanel3.setLayout(new BorderLayout());
      jPanel3.add(getJPanel7(), BorderLayout.EAST);
      jPanel3.add(getJScrollPane1(), BorderLayout.CENTER);
    }
    return jPanel3;
  }

  /**
   * This method initializes jPanel4	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getPerformancePanel() {
    // Performance tab, with the same arrangement as Logic: the degradation table in the center and
    // its buttons to the east.
    if (jPanel4 == null) {
      jPanel4 = new JPanel();
      jPanel4.setLayout(new BorderLayout());
      jPanel4.add(getJPanel8(), BorderLayout.EAST);
      jPanel4.add(getJScrollPane(), BorderLayout.CENTER);
    }
    return jPanel4;
  }

  /**
   * Builds the Maintenance tab: a form at the top with the standard check and maintenance
   * intervals and the sync checkbox, and the 26-row interval table below. The two standard fields
   * use index -1 with getCheckTime/setCheckTime and getMaintenanceTime/setMaintenanceTime, while
   * the table uses row indexes 0 to 25. Not cached; called once from getJTabbedPane.
   */
  private JPanel getMaintenancePanel() {
  	// The sync checkbox takes row 0 across both columns; the two interval rows follow on rows 1
  	// and 2.
  	GridBagConstraints gbc_syncTimestepsChecksCheckBox = new GridBagConstraints();
  	gbc_syncTimestepsChecksCheckBox.gridx = 0;
  	gbc_syncTimestepsChecksCheckBox.insets = new Insets(5, 5, 0, 0);
  	gbc_syncTimestepsChecksCheckBox.weightx = 0;
  	gbc_syncTimestepsChecksCheckBox.gridwidth = 2;
  	gbc_syncTimestepsChecksCheckBox.anchor = GridBagConstraints.WEST;
  	gbc_syncTimestepsChecksCheckBox.gridy = 0;
		JPanel jPanel = new JPanel();
  	jPanel.setLayout( new BorderLayout());
  	final JPanel intervalPanel = new JPanel();
  	intervalPanel.setLayout( new GridBagLayout());
  	
  	// These local labels shadow the jLabel1 and jLabel2 fields, which are left untouched here.
  	JLabel jLabel1 = new JLabel();
  	jLabel1.setText("Standard Check Interval : ");
  	
  	JLabel jLabel2 = new JLabel();
  	jLabel2.setText("Standard Maintenance Interval : ");
  	
    // The lower bound is Double.MIN_VALUE, the smallest positive double, so zero lies below it. On
    // focus loss the field's getValue() goes to setCheckTime at index -1.
    final DoubleRangeTextField checktf = new DoubleRangeTextField( Double.MIN_VALUE,Double.MAX_VALUE); 
    checktf.setPreferredSize( new Dimension(80,20));
    checktf.setText(Double.toString(settings.getCheckTime(-1)));
    checktf.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent e) {
      	settings.setCheckTime(-1,checktf.getValue());
      }
  	});

    // Same pattern for the standard maintenance interval, written with setMaintenanceTime at index
    // -1.
    final DoubleRangeTextField mainttf = new DoubleRangeTextField( Double.MIN_VALUE,Double.MAX_VALUE);
    mainttf.setPreferredSize( new Dimension(80,20));
    mainttf.setText(Double.toString(settings.getMaintenanceTime(-1)));
    mainttf.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent e) {
      	settings.setMaintenanceTime(-1,mainttf.getValue());
      }
  	});

    GridBagConstraints gbc_checkLabel = new GridBagConstraints();
    gbc_checkLabel.gridx = 0;
    gbc_checkLabel.gridy = 1;
    gbc_checkLabel.insets = new Insets(0, 5, 0, 0);
    gbc_checkLabel.anchor = GridBagConstraints.WEST;
    
    GridBagConstraints gbc_mainLabel = new GridBagConstraints();
    gbc_mainLabel.gridx = 0;
    gbc_mainLabel.gridy = 2;
    gbc_mainLabel.insets = new Insets(0, 5, 0, 0);
    gbc_mainLabel.anchor = GridBagConstraints.WEST;
    
    GridBagConstraints gbc_checktf = new GridBagConstraints();
    gbc_checktf.gridx = 1;
    gbc_checktf.gridy = 1;
    gbc_checktf.anchor = GridBagConstraints.WEST;
    // The right inset of 50 stops the field short of the panel edge. Column 1 gets its extra width
    // from the weightx on the maintenance field below, and both fields fill it horizontally.
    gbc_checktf.insets = new Insets(5, 5, 0, 50);
    gbc_checktf.fill = GridBagConstraints.HORIZONTAL;
    
    intervalPanel.add( jLabel1, gbc_checkLabel);
    intervalPanel.add( jLabel2, gbc_mainLabel);

    GridBagConstraints gbc_mainttf = new GridBagConstraints();
    gbc_mainttf.gridx = 1;
    gbc_mainttf.gridy = 2;
    gbc_mainttf.anchor = GridBagConstraints.WEST;
    gbc_mainttf.weightx = 1;
    gbc_mainttf.insets = new Insets(5, 5, 5, 50);
    gbc_mainttf.fill = GridBagConstraints.HORIZONTAL;
    final JCheckBox jCheckBoxsync = new JCheckBox();
    jCheckBoxsync.setSelected(settings.isSyncChecksTimeSteps());
    jCheckBoxsync.setText("Synchronize Standard Checks with Timesteps");
    boolean sync = settings.isSyncChecksTimeSteps();
    jCheckBoxsync.setSelected( sync );
    // If syncing is on at build time, the check field is disabled and shows the step size (time
    // entry 1) instead of the stored standard check interval. Only the display changes: a disabled
    // field cannot take focus, so its focus listener does not write the shown value back.
    if ( sync ) {
    	checktf.setEnabled( !sync );
    	checktf.setText(Double.toString(settings.getTime()[1]));
    }
    // Toggling stores the flag at once, then switches the check field. Selected disables it and
    // shows time[1]; cleared enables it and reloads getCheckTime(-1). The step size is read only
    // when the box changes or the panel is built, so a later edit in the stepsize field shows up
    // here only after that.
    jCheckBoxsync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean selected = jCheckBoxsync.isSelected();
	    	settings.setSyncChecksTimeSteps(selected);
	    	checktf.setEnabled( !selected);
	    	double d;
	    	if ( selected )
	    		d = settings.getTime()[1];
	    	else
	    		d = settings.getCheckTime(-1);
	    	checktf.setText(Double.toString(d));
			}});
    
    intervalPanel.add( checktf, gbc_checktf);
    intervalPanel.add( mainttf, gbc_mainttf);
    intervalPanel.add( jCheckBoxsync, gbc_syncTimestepsChecksCheckBox);

    // The form goes north at its preferred height, and the table's scroll pane gets the remaining
    // space.
    jPanel.add( intervalPanel, BorderLayout.NORTH);
  	JScrollPane scrollPane = new JScrollPane();
  	scrollPane.setViewportView( getMaintenanceTable());
  	jPanel.add( scrollPane, BorderLayout.CENTER);
  	return jPanel;
  }
  
  /**
   * This method initializes jLabel1	
   * 	
   * @return javax.swing.JLabel	
   */
  private JLabel getJLabel1() {
    if (jLabel1 == null) {
      jLabel1 = new JLabel();
      jLabel1.setText("Systems :");
    }
    return jLabel1;
  }

  /**
   * This method initializes systemsTextField	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getSystemsTextField() {
    // On focus loss the comma-separated text is parsed into an IntList, stored as the system ids,
    // and written back with toString(","), so the field then shows the parsed list rather than the
    // raw typing. The initial text uses the same toString(",") form.
    if (systemsTextField == null) {
      systemsTextField = new JTextField();
      systemsTextField.addFocusListener(new java.awt.event.FocusAdapter() {
        public void focusLost(java.awt.event.FocusEvent e) {
        	IntList l = new IntList(systemsTextField.getText(),",");
          settings.setSystemids(l);
          systemsTextField.setText(l.toString(","));
        }
      });
      systemsTextField.setText(settings.getSystemids().toString(","));
    }
    return systemsTextField;
  }

  /**
   * This method initializes jCheckBox	
   * 	
   * @return javax.swing.JCheckBox	
   */
  private JCheckBox getJCheckBox() {
    if (jCheckBox == null) {
      jCheckBox = new JCheckBox();
      jCheckBox.setText("Use Logical Constraints");
      // Seeded from isLogCon, and each click writes the new state through setLogCon.
      jCheckBox.setSelected(settings.isLogCon());
      jCheckBox.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setLogCon(jCheckBox.isSelected());
        }
      });
    }
    return jCheckBox;
  }
  
  /**
   * Builds the Analysis checkbox grid and caches it in jPanel6. Each checkbox is seeded from its
   * getter and calls its setter on every click. Rows run from 2 to 7: failure probability and
   * mission mode side by side, then marginal importance, the reduced structural importance row,
   * competitive importance, performance degradation and minimal cuts. Rows 0 and 1 are empty and
   * take no height.
   */
  private JPanel getCheckBoxPanel() {
    if (jPanel6 == null) {
    	// This zero-gap FlowLayout is used only for the reduced structural importance row below,
    	// so its checkbox, caption and field sit tightly together.
    	FlowLayout flowLayout = new FlowLayout();
    	flowLayout.setHgap( 0);
    	flowLayout.setVgap( 0);
      jPanel6 = new JPanel();
      jPanel6.setLayout(new GridBagLayout());
      final JCheckBox failpropCheckBox = new JCheckBox();
      failpropCheckBox.setText("Failure Probability");
      failpropCheckBox.setSelected(settings.isFailprop());
      failpropCheckBox.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setFailprop(failpropCheckBox.isSelected());
        }
      });
      GridBagConstraints gbc_failpropCheckBox = new GridBagConstraints();
      gbc_failpropCheckBox.gridy = 2;
      gbc_failpropCheckBox.anchor = GridBagConstraints.WEST;
      jPanel6.add(failpropCheckBox, gbc_failpropCheckBox);
      final JCheckBox jCheckBoxMission = new JCheckBox();
      jCheckBoxMission.setText("Mission Mode");
      jCheckBoxMission.setSelected(settings.isMissionMode());
      jCheckBoxMission.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setMissionMode(jCheckBoxMission.isSelected());
        }
      });
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridy = 2;
      gridBagConstraints3.gridx = 1;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      jPanel6.add(jCheckBoxMission, gridBagConstraints3);
      final JCheckBox marginalImpCheckBox = new JCheckBox();
      marginalImpCheckBox.setText("Marginal Importance");
      marginalImpCheckBox.setSelected(settings.isMarginalImp());
      marginalImpCheckBox.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setMarginalImp(marginalImpCheckBox.isSelected());
        }
      });
      // Places marginal importance on row 3, anchored west. The add calls come later, after the
      // structural importance row has been built.
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridy = 3;
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      // Sub-panel that pairs the reduced structural importance checkbox with its max. F value. The
      // field takes a range from 0 to 1 and writes setRedStructImpMaxF on focus loss.
      JPanel rsip = new JPanel();
      final JCheckBox redStructImpCheckBox = new JCheckBox();
      redStructImpCheckBox.setText("Red. Strutural Importance");
      redStructImpCheckBox.setSelected(settings.isRedStructImp());
      rsip.setLayout( flowLayout);
      redStructImpCheckBox.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          settings.setRedStructImp( redStructImpCheckBox.isSelected());
        }
      });
      rsip.add( redStructImpCheckBox);
      rsip.add( new JLabel(" max. F: "));
      final JTextField rsImpTF = new DoubleRangeTextField( 0,1);
      rsImpTF.setPreferredSize(new Dimension(60,20));
      rsImpTF.setText(Double.toString(settings.getRedStructImpMaxF()));
      rsImpTF.addFocusListener(new FocusAdapter() {
        public void focusLost(final FocusEvent e) {
          settings.setRedStructImpMaxF(Double.parseDouble(rsImpTF.getText()));
        }
      });
      rsip.add( rsImpTF);
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridy = 4;
      gridBagConstraints9.gridx = 0;
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      // gridwidth 5 lets this wider row span across the checkbox columns instead of being sized
      // into column 0 alone.
      gridBagConstraints9.gridwidth = 5;
      final JCheckBox competImpCheckBox = new JCheckBox();
      competImpCheckBox.setText("Competetive Importance");
      competImpCheckBox.setSelected(settings.isCompetImp());
      competImpCheckBox.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setCompetImp(competImpCheckBox.isSelected());
        }
      });
      // Rows 5 and 6 use constraints without an anchor, so those checkboxes are centered in their
      // cell, unlike the WEST-anchored rows.
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridy = 5;
      jPanel6.add(marginalImpCheckBox, gridBagConstraints4);
      jPanel6.add(rsip, gridBagConstraints9);
      final JCheckBox perfDegCheckBox = new JCheckBox();
      perfDegCheckBox.setText("Performance Degradation");
      perfDegCheckBox.setSelected(settings.isPerfDeg());
      perfDegCheckBox.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setPerfDeg(perfDegCheckBox.isSelected());
        }
      });
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.gridy = 6;
      jPanel6.add(competImpCheckBox, gridBagConstraints10);
      // Disabled right after being added: it still shows the value from isCompetImp, but it cannot
      // be toggled from this dialog while disabled.
      competImpCheckBox.setEnabled(false);
      GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
      gridBagConstraints16.gridy = 7;
      gridBagConstraints16.anchor = GridBagConstraints.WEST;
      final JCheckBox minCutsCheckBox = new JCheckBox();
      minCutsCheckBox.setText("Minimal Cuts");
      minCutsCheckBox.setSelected(settings.isMincuts());
      minCutsCheckBox.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setMincuts(minCutsCheckBox.isSelected());
        }
      });
      jPanel6.add(perfDegCheckBox, gridBagConstraints12);
      jPanel6.add(minCutsCheckBox, gridBagConstraints16);
    }
    return jPanel6;
  }

  /**
   * This method initializes jPanel7	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel7() {
    // Button column for the Logic tab. Add is on row 0 and fills its width; Delete is on row 1
    // with weighty 1 and a NORTH anchor, so it takes all spare height and keeps both buttons at
    // the top.
    if (jPanel7 == null) {
      jPanel7 = new JPanel();
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.gridy = 1;
      gridBagConstraints6.insets = new Insets(0, 5, 5, 5);
      gridBagConstraints6.anchor = GridBagConstraints.NORTH;
      gridBagConstraints6.weightx = 0;
      gridBagConstraints6.weighty = 1;
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 0;
      gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints5.anchor = GridBagConstraints.NORTH;
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      jPanel7.setLayout(new GridBagLayout());
      jPanel7.add(getJButton(), gridBagConstraints5);
      jPanel7.add(getJButton1(), gridBagConstraints6);
    }
    return jPanel7;
  }

  /**
   * This method initializes jPanel27	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel27() {
    // The same top-packed Add and Delete arrangement, for the k of n tab.
    if (jPanel27 == null) {
      jPanel27 = new JPanel();
      GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
      gridBagConstraints27.gridx = 0;
      gridBagConstraints27.gridy = 1;
      gridBagConstraints27.insets = new Insets(0, 5, 5, 5);
      gridBagConstraints27.anchor = GridBagConstraints.NORTH;
      gridBagConstraints27.weightx = 0;
      gridBagConstraints27.weighty = 1;
      gridBagConstraints26.gridx = 0;
      gridBagConstraints26.gridy = 0;
      gridBagConstraints26.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints26.anchor = GridBagConstraints.NORTH;
      gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
      jPanel27.setLayout(new GridBagLayout());
      jPanel27.add(getJButton20(), gridBagConstraints26);
      jPanel27.add(getJButton21(), gridBagConstraints27);
    }
    return jPanel27;
  }

  /**
   * This method initializes jButton	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJButton() {
    if (jButton == null) {
      jButton = new JButton();
      jButton.setText("Add");
      jButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Appends an empty IntList directly into the list returned by getLogConstraints. The
          // model reads size() from that same call, so the blank row shows once the table asks the
          // model again. No model event is fired here; only the table's addNotify follows the
          // change.
          IntList i = new IntList();
          settings.getLogConstraints().add(i);
          jTable1.addNotify();
        }
      });
    }
    return jButton;
  }

  private JButton getJButton20() {
    if (jButton20 == null) {
      jButton20 = new JButton();
      jButton20.setText("Add");
      jButton20.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Adds an empty IntListList through addKofN; getKofNSize then counts it, which gives a
          // blank row to fill in.
          IntListList i = new IntListList();
          settings.addKofN(i);
          jTable21.addNotify();
        }
      });
    }
    return jButton20;
  }

  /**
   * This method initializes jButton1	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJButton1() {
    if (jButton1 == null) {
      jButton1 = new JButton();
      jButton1.setText("Delete");
      jButton1.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // getSelectedRow gives -1 when no row is selected, and the guard then does nothing.
          // Otherwise the same index is removed from the constraint list; this works because the
          // model reads rows by list position. The selection is cleared afterwards so it does not
          // land on the row that moved into the removed position.
          int index = jTable1.getSelectedRow();
          if ( index != -1 ) {
            settings.getLogConstraints().remove(index);
            jTable1.addNotify();
            jTable1.clearSelection();
          }
        }

      });
    }
    return jButton1;
  }

  private JButton getJButton21() {
    if (jButton21 == null) {
      jButton21 = new JButton();
      jButton21.setText("Delete");
      jButton21.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Like the Logic Delete button, but the selected row index is removed through
          // removeKofN.
          int index = jTable21.getSelectedRow();
          if ( index != -1 ) {
            settings.removeKofN(index);
            jTable21.addNotify();
            jTable21.clearSelection();
          }
        }

      });
    }
    return jButton21;
  }
  
  /**
   * This method initializes jPanel8	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel8() {
    // Button column for the Performance tab, with the same top-packed arrangement.
    if (jPanel8 == null) {
      jPanel8 = new JPanel();
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridy = 1;
      gridBagConstraints8.insets = new Insets(0, 5, 5, 5);
      gridBagConstraints8.weighty = 1;
      gridBagConstraints8.anchor = GridBagConstraints.NORTH;
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridy = 0;
      gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints7.anchor = GridBagConstraints.NORTH;
      gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
      jPanel8.setLayout(new GridBagLayout());
      jPanel8.add(getJButton2(), gridBagConstraints7);
      jPanel8.add(getJButton3(), gridBagConstraints8);
    }
    return jPanel8;
  }

  /**
   * This method initializes jButton2	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJButton2() {
    if (jButton2 == null) {
      jButton2 = new JButton();
      jButton2.setText("Add");
      jButton2.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // New entries start as event -1 with performance 0, shown in the table as -1 and 0.0
          // until edited.
          settings.addPerfDegradation(-1,0);
          jTable.addNotify();
        }
      });
    }
    return jButton2;
  }

  /**
   * This method initializes jButton3	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJButton3() {
    if (jButton3 == null) {
      jButton3 = new JButton();
      jButton3.setText("Delete");
      jButton3.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Removes the selected degradation entry by row index; -1 means nothing is selected, and
          // removal is skipped.
          int index = jTable.getSelectedRow();
          if ( index != -1 ) {
            settings.removePerfDegradation(index);
            jTable.addNotify();
            jTable.clearSelection();
          }
        }
      });
    }
    return jButton3;
  }

  /**
   * This method initializes jTable	
   * 	
   * @return javax.swing.JTable	
   */
  private JTable getJTable() {
    // Performance degradation table read directly from the settings. The row count is
    // getPerfDegradationSize; column 0 is the event id and column 1 the percent, both read by row
    // index whenever the table asks for them.
    if (jTable == null) {
      jTable = new JTable();
      AbstractTableModel model = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;
        private final String[] headings = { "ID","Performance" };
        public int getColumnCount() {
          return 2;
        }
        public int getRowCount() {
          return settings.getPerfDegradationSize();
        }
        public String getColumnName(final int column) {
          return headings[column];
        }
        // Declaring Integer for column 0 makes JTable use its number editor there, which passes
        // setValueAt an Integer; the cast in setValueAt depends on this. Column 1 is edited as a
        // String and parsed.
        public Class<?> getColumnClass(final int column) {
          switch ( column ) {
            case 0: return new Integer(0).getClass();
            case 1: return new String().getClass();
            default : return new String().getClass();
          }    
        }
        public Object getValueAt(final int row, final int column) {
          switch ( column ) {
            case 0: return settings.getPerfDegradationEvent(row);
            case 1: return Double.toString(settings.getPerfDegradationPercent(row));
            default: return "";
          }
        }
        // Each edit rewrites the whole entry with setPerfDegradation and keeps the other field at
        // its current value. For example, editing column 1 of row 0 to 12.5 calls
        // setPerfDegradation(0, currentEvent, 12.5). Text that is not a double is dropped by the
        // catch, and fireTableDataChanged then reloads the old value into the cell.
        public void setValueAt(final java.lang.Object value, final int row,
                               final int column) {
          switch ( column ) {
            case 0: int i =((Integer) value).intValue();
              settings.setPerfDegradation(row, i, settings.getPerfDegradationPercent(row));
              break;
            case 1: try {
              double d = Double.parseDouble((String)value);
              settings.setPerfDegradation(row, settings.getPerfDegradationEvent(row), d);
              }
              catch ( final NumberFormatException nfe ) {
              }
              break;
          }
          fireTableDataChanged();
        }
        public boolean isCellEditable(final int row, final int column) {
            return true;
        }
      };
      jTable.setModel(model);
      // Column selection together with single-selection mode still leaves getSelectedRow available
      // to the Delete button.
      jTable.setColumnSelectionAllowed(true);
      // Reordering is off, so the column order on screen stays the order of the headings array.
      jTable.getTableHeader().setReorderingAllowed(false);
      jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // editCellAt(-1, -1) first stops any running cell editor, which commits the typed value
      // through setValueAt, and then returns false for the invalid cell. So focus leaving the
      // table commits a half-typed cell.
      jTable.addFocusListener(new java.awt.event.FocusAdapter() {
        public void focusLost(java.awt.event.FocusEvent e) {
          jTable.editCellAt(-1, -1);
        }
      });
    }
    return jTable;
  }

  /**
   * This method initializes maintTable	
   * 	
   * @return javax.swing.JTable	
   */
  private JTable getMaintenanceTable() {
    // Builds a new table on every call and stores it in maintTable; only getMaintenancePanel calls
    // it. The model has a fixed 26 rows: columns 0 and 2 hold row letters, and columns 1 and 3
    // hold the check and maintenance intervals stored at that row index.
    maintTable = new JTable();
    AbstractTableModel model = new AbstractTableModel() {
      private static final long serialVersionUID = 1L;
      private final String[] headings = { "Check", "Time", "Mainten.", "Time" };
      public int getColumnCount() {
        return 4;
      }
      public int getRowCount() {
        return 26;
      }
      public String getColumnName(final int column) {
        return headings[column];
      }
      public Class<?> getColumnClass(final int column) {
        switch ( column ) {
          case 0: return new String().getClass();
          case 1: return new String().getClass();
          case 2: return new String().getClass();
          case 3: return new String().getClass();
          default : return new String().getClass();
        }    
      }
      public Object getValueAt(final int row, final int column) {
        switch ( column ) {
          // Letters come from the row index: row 0 gives a and A, row 3 gives d and D, and row 25
          // gives z and Z.
          case 0: return (new Character( (char) ( 'a'+ row))).toString();
          case 1: return Double.toString( settings.getCheckTime(row));
          case 2: return (new Character( (char) ( 'A'+ row))).toString();
          case 3: return Double.toString( settings.getMaintenanceTime(row));
        }
        return "";
      }
      // Only columns 1 and 3 are written, through setCheckTime and setMaintenanceTime at the row
      // index. Text that does not parse leaves the setting unchanged. No change event is fired,
      // and the cell shows the stored value from getValueAt when next painted.
      public void setValueAt(final Object value, final int row,
                             final int column) {
        try {
          switch ( column ) {
            case 1: settings.setCheckTime( row, Double.parseDouble(value.toString()));break;
            case 3: settings.setMaintenanceTime( row, Double.parseDouble(value.toString()));break;
          }
        }
        catch ( final NumberFormatException nfe ) {
        }
      }
      // The letter columns are read-only; only the two interval columns can be edited.
      public boolean isCellEditable(final int row, final int column) {
        if ( column == 0 || column == 2 )
          return false;
        else
          return true;
      }
    };
    maintTable.setModel( model );
    maintTable.getTableHeader().setReorderingAllowed(false);
    maintTable.setCellSelectionEnabled(true);
    maintTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    maintTable.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent e) {
        maintTable.editCellAt(-1, -1);
      }
    });
    DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
    dtcr.setHorizontalAlignment(SwingConstants.CENTER);
    // i takes the values 0 and 2, so only the two letter columns get the narrow preferred width of
    // 20 and the centered renderer.
    for ( int i = 0; i < 3; i+=2 ) {
      TableColumn col = maintTable.getColumnModel().getColumn(i);
      col.setPreferredWidth(20);
      col.setCellRenderer( dtcr);
    }
    return maintTable;
  }

  /**
   * This method initializes jScrollPane	
   * 	
   * @return javax.swing.JScrollPane	
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setViewportView(getJTable());
    }
    return jScrollPane;
  }

  /**
   * This method initializes jTable1	
   * 	
   * @return javax.swing.JTable	
   */
  private JTable getJTable1() {
    // Logical constraint table with one String column and one row per IntList in
    // getLogConstraints. Each row is shown with a single space as separator.
    if (jTable1 == null) {
      jTable1 = new JTable();

      AbstractTableModel model = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;
        private final String[] headings = { "Logical Constraints" };
        public int getColumnCount() {
          return 1;
        }
        public int getRowCount() {
          return settings.getLogConstraints().size();
        }
        public String getColumnName(final int column) {
          return headings[column];
        }
        public Class<?> getColumnClass(final int column) {
          return new String().getClass();
        }
        public Object getValueAt(final int row, final int column) {
          if (column == 2) {
            return " ";
          }

          return settings.getLogConstraints().get(row).toString(" ");
        }
        public void setValueAt(final java.lang.Object value, final int row,
                               final int column) {
          if (column == 2) {
            return;
          }
          // An edit replaces the row with a new IntList parsed from the cell text, using a space
          // as separator (for example the text 3 7 12), stored with set at the same index in the
          // list from getLogConstraints.
          IntList l = new IntList( (String)value," ");
          settings.getLogConstraints().set( row, l );
          fireTableDataChanged();
        }
        public boolean isCellEditable(final int row, final int column) {
          if (column  == 2)
            return false;
          else
            return true;
        }
      };
      jTable1.setModel(model);
      jTable1.getTableHeader().setReorderingAllowed( false );
      jTable1.addFocusListener(new java.awt.event.FocusAdapter() {
        public void focusLost(java.awt.event.FocusEvent e) {
          jTable1.editCellAt(-1, -1);
        }
      });
      jTable1.setCellSelectionEnabled(true);
      jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    return jTable1;
  }
  
  /**
   * This method initializes jTable21	
   * 	
   * @return javax.swing.JTable	
   */
  private JTable getJTable21() {
    // k of n table with one String column over getKofNSize entries. Each IntListList is shown with
    // toString(", ", " "), and an edit is parsed back with "," and " " into a new IntListList.
    if (jTable21 == null) {
      jTable21 = new JTable();

      AbstractTableModel model = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;
        private final String[] headings = { "\"k of n\" Constraints" };
        public int getColumnCount() {
          return 1;
        }
        public int getRowCount() {
          return settings.getKofNSize();
        }
        public String getColumnName(final int column) {
          return headings[column];
        }
        public Class<?> getColumnClass(final int column) {
          return new String().getClass();
        }
        public Object getValueAt(final int row, final int column) {
          if (column == 2) {
            return " ";
          }

          return settings.getKofN(row).toString(", "," ");
        }
        public void setValueAt(final java.lang.Object value, final int row,
                               final int column) {
          if (column == 2) {
            return;
          }
          // setKofN(row, l) is the list overload that replaces one entry, not the boolean setKofN
          // called by the Use k of n checkbox.
          IntListList l = new IntListList( (String)value,",", " ");
          settings.setKofN(row, l );
          fireTableDataChanged();
        }
        public boolean isCellEditable(final int row, final int column) {
          if (column  == 2)
            return false;
          else
            return true;
        }
      };
      jTable21.setModel(model);
      jTable21.getTableHeader().setReorderingAllowed( false );
      jTable21.addFocusListener(new java.awt.event.FocusAdapter() {
        public void focusLost(java.awt.event.FocusEvent e) {
          jTable21.editCellAt(-1, -1);
        }
      });
      jTable21.setCellSelectionEnabled(true);
      jTable21.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    return jTable21;
  }
  
  /**
   * This method initializes jScrollPane1	
   * 	
   * @return javax.swing.JScrollPane	
   */
  private JScrollPane getJScrollPane1() {
    if (jScrollPane1 == null) {
      jScrollPane1 = new JScrollPane();
      jScrollPane1.setViewportView(getJTable1());
    }
    return jScrollPane1;
  }
  
  private JScrollPane getJScrollPane21() {
    if (jScrollPane21 == null) {
      jScrollPane21 = new JScrollPane();
      jScrollPane21.setViewportView(getJTable21());
    }
    return jScrollPane21;
  }
  
  /**
   * This method initializes jCheckBox21	
   * 	
   * @return javax.swing.JCheckBox	
   */
  private JCheckBox getJCheckBox21() {
    if (jCheckBox21 == null) {
      jCheckBox21 = new JCheckBox();
      jCheckBox21.setText("Use k of n");
      jCheckBox21.setSelected(settings.isKofN());
      // Calls the boolean setKofN overload, the flag, not the row-replacing one used by the k of n
      // table.
      jCheckBox21.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setKofN(jCheckBox21.isSelected());
        }
      });
    }
    return jCheckBox21;
  }
  
  /**
   * This method initializes jPanel10	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getKofNPanel() {
    // k of n tab, laid out like the Logic tab: table in the center, Add and Delete to the east.
    if (jPanel10 == null) {
      jPanel10 = new JPanel();
      jPanel10.setLayout(new BorderLayout());
      jPanel10.add(getJPanel27(), BorderLayout.EAST);
      jPanel10.add(getJScrollPane21(), BorderLayout.CENTER);
    }
    return jPanel10;
  }
  
  /**
   * This method initializes jPanel2	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel2() {
    // Path Generation section: a caption on row 0, a separator that fills the rest of that row
    // through weightx 1 and HORIZONTAL fill, and the logical constraint and k of n checkboxes on
    // row 1 across both columns.
    if (jPanel2 == null) {
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.anchor = GridBagConstraints.WEST;
      gridBagConstraints13.gridx = 0;
      gridBagConstraints13.gridy = 1;
      gridBagConstraints13.gridwidth = 2;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.weightx = 1;
      gridBagConstraints1.gridx = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(0, 5, 0, 5);
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.gridx = 0;
      jLabel = new JLabel();
      jLabel.setText("Path Generation");
      jPanel2 = new JPanel();
      jPanel2.setLayout(new GridBagLayout());
      jPanel2.add(jLabel, gridBagConstraints);
      jPanel2.add(getJSeparator(), gridBagConstraints1);
      jPanel2.add(getJPanel9(), gridBagConstraints13);
    }
    return jPanel2;
  }

  /**
   * This method initializes jSeparator	
   * 	
   * @return javax.swing.JSeparator	
   */
  private JSeparator getJSeparator() {
    if (jSeparator == null) {
      jSeparator = new JSeparator();
    }
    return jSeparator;
  }

  /**
   * This method initializes jPanel5	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel5() {
    // Time at Risk section, with the same caption-and-separator pattern as Path Generation and the
    // apply checks and apply maintenance checkboxes on the row below.
    if (jPanel5 == null) {
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.gridx = 0;
      gridBagConstraints12.gridwidth = 2;
      gridBagConstraints12.anchor = GridBagConstraints.WEST;
      gridBagConstraints12.gridheight = 2;
      gridBagConstraints12.gridy = 1;
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints6.gridx = 1;
      gridBagConstraints6.gridy = 0;
      gridBagConstraints6.weightx = 1;
      gridBagConstraints6.insets = new Insets(0, 0, 0, 0);
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.anchor = GridBagConstraints.WEST;
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 0;
      gridBagConstraints5.insets = new Insets(0, 5, 0, 5);
      jLabel2 = new JLabel();
      jLabel2.setText("Time at Risk");
      jPanel5 = new JPanel();
      jPanel5.setLayout(new GridBagLayout());
      jPanel5.add(jLabel2, gridBagConstraints5);
      jPanel5.add(getJSeparator1(), gridBagConstraints6);
      jPanel5.add(getJPanel11(), gridBagConstraints12);
    }
    return jPanel5;
  }

  /**
   * This method initializes jSeparator1	
   * 	
   * @return javax.swing.JSeparator	
   */
  private JSeparator getJSeparator1() {
    if (jSeparator1 == null) {
      jSeparator1 = new JSeparator();
    }
    return jSeparator1;
  }

  /**
   * This method initializes jPanel9	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel9() {
    if (jPanel9 == null) {
      // JPanel's default FlowLayout places the two checkboxes side by side, centered.
      jPanel9 = new JPanel();
      jPanel9.add(getJCheckBox(), null);
      jPanel9.add(getJCheckBox21(), null);
    }
    return jPanel9;
  }

  /**
   * This method initializes jPanel11	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel11() {
    // Apply Checks goes in column 0 and Apply Maintenance in column 1 of one row, both anchored
    // west with a 5-pixel left inset.
    if (jPanel11 == null) {
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.insets = new Insets(0, 5, 0, 0);
      gridBagConstraints11.gridy = 0;
      gridBagConstraints11.anchor = GridBagConstraints.WEST;
      gridBagConstraints11.gridx = 1;
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.insets = new Insets(0, 5, 0, 0);
      gridBagConstraints10.gridy = 0;
      gridBagConstraints10.anchor = GridBagConstraints.WEST;
      gridBagConstraints10.weightx = 0;
      gridBagConstraints10.gridx = 0;
      jPanel11 = new JPanel();
      jPanel11.setLayout(new GridBagLayout());
      jPanel11.add(getJCheckBox2(), gridBagConstraints10);
      jPanel11.add(getJCheckBox6(), gridBagConstraints11);
    }
    return jPanel11;
  }

  /**
   * This method initializes jCheckBox2	
   * 	
   * @return javax.swing.JCheckBox	
   */
  private JCheckBox getJCheckBox2() {
    if (jCheckBox2 == null) {
      jCheckBox2 = new JCheckBox();
      // These flags are separate from the interval fields on the Maintenance tab; nothing in this
      // dialog enables or disables those fields based on them.
      jCheckBox2.setSelected(settings.isChecks());
      jCheckBox2.setText("Apply Checks");
      jCheckBox2.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setChecks(jCheckBox2.isSelected());
        }
      });
    }
    return jCheckBox2;
  }

  /**
   * This method initializes jCheckBox6	
   * 	
   * @return javax.swing.JCheckBox	
   */
  private JCheckBox getJCheckBox6() {
    if (jCheckBox6 == null) {
      jCheckBox6 = new JCheckBox();
      jCheckBox6.setSelected(settings.isMaintenance());
      jCheckBox6.setText("Apply Maintenance");
      jCheckBox6.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setMaintenance(jCheckBox6.isSelected());
        }
      });
    }
    return jCheckBox6;
  }

  /**
   * This method initializes jPanel12	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel12() {
    // Analysis section: a caption and separator on row 0, then the checkbox grid from
    // getCheckBoxPanel on row 1 across two columns with a bottom inset of 5.
    if (jPanel12 == null) {
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.anchor = GridBagConstraints.WEST;
      gridBagConstraints14.gridwidth = 2;
      gridBagConstraints14.gridx = 0;
      gridBagConstraints14.gridy = 1;
      gridBagConstraints14.insets = new Insets(0, 5, 5, 5);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.weightx = 1;
      gridBagConstraints.insets = new Insets(0, 0, 0, 0);
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
      jLabel3 = new JLabel();
      jLabel3.setText("Analysis");
      jPanel12 = new JPanel();
      jPanel12.setLayout(new GridBagLayout());
      jPanel12.add(jLabel3, gridBagConstraints1);
      jPanel12.add(getJSeparator2(), gridBagConstraints);
      jPanel12.add(getCheckBoxPanel(), gridBagConstraints14);
    }
    return jPanel12;
  }

  /**
   * This method initializes jSeparator2	
   * 	
   * @return javax.swing.JSeparator	
   */
  private JSeparator getJSeparator2() {
    if (jSeparator2 == null) {
      jSeparator2 = new JSeparator();
    }
    return jSeparator2;
  }

  /**
   * Cached in a field, unlike the time panel that holds it. The flag is written through
   * setShowTimeSteps on each click, and no other control here reads it.
   */
  private JCheckBox getShowTimeCheckBox() {
    if (showTimeCheckBox == null) {
    	showTimeCheckBox = new JCheckBox();
    	showTimeCheckBox.setText("show Timesteps");
    	showTimeCheckBox.setSelected( settings.isShowTimeSteps() );
    	showTimeCheckBox.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          settings.setShowTimeSteps(showTimeCheckBox.isSelected());
        }
      });
    }
    return showTimeCheckBox;
  }
}
