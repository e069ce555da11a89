/*
 * Displays one FMEA table in a document view as a grid with one row per failure mode, grouped
 * under the blocks that own those modes. A bus listener passes each FMEATableSM selection to
 * viewTable, which either disables the view or binds a new FMEATable and refreshes. The inner
 * ModesTableModel maps every flat row back to its block and to its index inside that block through
 * FMEATable. It shows the block columns only on a block's first row and locks them elsewhere.
 * Toolbar actions edit the bound table directly and then redraw. The selection listener keeps the
 * selected field on the mode under the selected row, and the Copy and Delete actions read that
 * field.
 */
package de.jalberex.cosyra.FMEA;

import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import other.MultiLineCellEditor;
import other.MultiLineCellRenderer;
import other.MultiLineTable;

/**
 * FMEAModesView
 * 
 * Table view of FMEA modes, effects, compensation and more
 */
public class FMEAModesView extends de.jalberex.AppFramework.DocumentView {

	private static final String EMPTY_STRING = "---";
	
	private static final Color colorC = new Color(235,255,235);
	private static final Color colorBlock = new Color(205,205,240);
	
    /**
     * Mode under the selected row, set by the selection listener and read by the Copy and Delete
     * actions; null when nothing is selected.
     */
    private transient FMEAMode selected;

    public static final String title = "FMEA";
    private JTable table;
    private JToolBar bar;
    
    /**
     * Table bound by the last viewTable call that received an FMEATable; it stays null until then,
     * and the model reports zero rows while it is null.
     */
    private FMEATable tableData = null;

    public FMEAModesView(de.jalberex.AppFramework.AppDocument doc,
                             de.jalberex.AppFramework.ViewMainPanel mainPanel) {
        super(title, doc, mainPanel);
        // layout
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        // tool bar
        panel.add(getToolBar(), BorderLayout.NORTH);

        // table
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(getTable());
        
        panel.add(scrollPane, BorderLayout.CENTER);
        
        this.setContentPane(panel);

        // Starts in the disabled state; getToolBar and getTable above must already have run,
        // because viewTable uses bar and table.
        viewTable(null);

        // Each selection message on the bus is routed through viewTable, so a selected FMEATable
        // fills this view and a null selection disables it.
        this.getDocument().getBus().addListener(new BusListener() {
            public void receive(Object value) {
                FMEATableSM sm = (FMEATableSM)value;
                Object obj = sm.getSelection();
                viewTable(obj);
            }
        }, FMEATableSM.class);
    }

    /**
     * A null argument resets the title and disables the table and every toolbar button, but keeps
     * tableData. An FMEATable is bound and shown. Any other object changes nothing except bringing
     * the view to the front.
     */
    public void viewTable(Object obj) {
        if(obj == null) {
            // deselect
            super.setTitle(title);
            
            Component[] c = bar.getComponents();
            for(int i = 0; i < c.length; i++) {
                c[i].setEnabled(false);
            }
            table.setEnabled(false);
        } else if(obj instanceof FMEATable) {
            tableData = (FMEATable)obj;
            // Clearing the selection fires the selection listener with row -1, which it ignores,
            // so selected is reset explicitly on the next line and no mode of the previous table
            // stays selected.
            table.clearSelection();
            setSelected(null);
            // For example, reference "1-1.1" and system "name" give the title "FMEA: 1-1.1, name".
            super.setTitle(title + ": " + tableData.getReferenceID() + ", " + tableData.getSystemName());
            Component[] c = bar.getComponents();
            for(int i = 0; i < c.length; i++) {
                c[i].setEnabled(true);
            }
            table.setEnabled(true);
            update();
        } 

        this.toFront();
    }

    private JToolBar getToolBar() {
        if (bar == null) {
            bar = new JToolBar();
            bar.setFloatable(false);
            
            JButton button;

            button = new JButton();
            button.setToolTipText("Add Block");
            button.setIcon(de.jalberex.AppFramework.Application.getIcon("new_fmea_b.gif"));
            button.setName("Add");
            button.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				// detect selected index and add block at that index
    				int selIndex = table.getSelectedRow();
    				// With no row selected the new block goes to the end. Otherwise it is inserted
    				// at the position of the selected row's block, which moves that block and all
    				// later blocks down.
    				if(selIndex == -1) {
   						tableData.addBlock(new FMEABlock());
    				} else {
    					FMEABlock block = tableData.getBlockForRow(selIndex);
    					int index = tableData.blocks.indexOf(block);
   						tableData.addBlock(index, new FMEABlock());
    				}
   					// The model fires no change events, so addNotify and repaint are what make the
   					// table pick up the changed row count.
   					table.addNotify();
   					table.repaint();
    			}
            });
            
            bar.add(button);

            button = new JButton();
            button.setToolTipText("Add Mode");
            button.setIcon(de.jalberex.AppFramework.Application.getIcon("new_fmea_m.gif"));
            button.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				// detect selected index and add mode at that index
    				int selIndex = table.getSelectedRow();
    				// Without a selected row the button does nothing. The new mode is inserted at
    				// the selected mode's index in its block, so it appears directly above the
    				// selected row; selecting the second mode of a block inserts at index 1.
    				if(selIndex != -1) {
        					// is there a row selected?
	    					FMEABlock block = tableData.getBlockForRow(selIndex);
	   						int blockInd = tableData.getModeBlockIndex(selIndex);
	    					block.getModes().add(blockInd, new FMEAMode());
	    				   	table.addNotify();
	    				   	table.repaint();
    				}
    			}
            });
            
            bar.add(button);

            // edit
            button = new JButton();
            button.setToolTipText("Copy");
            button.setIcon(de.jalberex.AppFramework.Application.getIcon("copy_edit_co.gif"));
            button.setName("Copy");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Does nothing when no mode is selected; otherwise the copy goes to the end of
                    // the selected mode's block.
                    FMEAModesView.this.copyData(selected);
                    update();
                }
            });
            bar.add(button);
            button = new JButton();
            button.setToolTipText("Delete");
            button.setIcon(de.jalberex.AppFramework.Application.getIcon("delete_edit.gif"));
            button.setName("Delete");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    FMEAModesView.this.deleteData(selected);
                    // The deleted mode, and possibly its emptied block, no longer exist, so both
                    // the row selection and selected are cleared.
                    table.clearSelection();
                    setSelected(null);
                    update();
                }
            });
            bar.add(button);
        }
        return bar;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Table
    private JTable getTable() {
        if (table == null) {
            MultiLineTable t = new MultiLineTable(new ModesTableModel());
            
            //-----------------------------------------------------------------
            // set editor
            MultiLineCellRenderer cellRenderer;
            
            MultiLineCellEditor cellEditor;
            cellRenderer = new MultiLineCellRenderer();
            cellEditor = new MultiLineCellEditor();
            // Text columns that get the multi-line renderer and editor; some of these are replaced
            // further down by the block renderer and by the effect-ID editor.
            int[] rows = new int[]{ 
            		ModesTableModel.n_BLOCKDESC,
            		ModesTableModel.n_FUNCTION,
            		ModesTableModel.n_MODE,
            		ModesTableModel.n_MODEEFFECTS,
            		ModesTableModel.n_NEXT,
            		ModesTableModel.n_DETECTION,
            		ModesTableModel.n_COMPENSATION,
            		ModesTableModel.n_REMARKS
            		};
            for(int r = 0; r < rows.length; r++) {
                t.getColumnModel().getColumn(rows[r]).setCellRenderer(cellRenderer);
                t.getColumnModel().getColumn(rows[r]).setCellEditor(cellEditor);
            }
            
            // --------------------------------------------------------------------------
            table = t;
            this.table.setDragEnabled(false);
            this.table.getTableHeader().setReorderingAllowed(false);
            // Maps the selected flat row back to its mode through the block and the mode's index
            // within that block.
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent lsEvent) {
                    int row = table.getSelectedRow();
                    // ignore rows outside the table
                    if(row >= 0 && row < tableData.getModeSize()) {
                        FMEABlock block = tableData.getBlockForRow(row);
						int blockInd = tableData.getModeBlockIndex(row);

						FMEAMode mode = block.getModes().get(blockInd);
                        
                        setSelected(mode);
                   }
                }
            });

            // ----------------------- background colors ------------------------------------
            ColoredTableCellRenderer renderer;
            // Columns 0 to 4 are Block ID, Entry ID, Block Description, Function and Qty; this
            // call replaces the multi-line renderer set above for columns 2 and 3.
            renderer = new ColoredTableCellRenderer(colorBlock);
            for(int i = 0; i <= 4; i++) {
                this.table.getColumnModel().getColumn(i).setCellRenderer(renderer);
            }
            
            // -----------------------------------------------------------------------------

            JComboBox combo2;

            // severity
            combo2 = new JComboBox();
            for(int i = 1; i <= 10; i++) {
                combo2.addItem(Integer.toString(i));
            }
            this.table.getColumnModel().getColumn(ModesTableModel.n_SEVERITY).setCellEditor(new DefaultCellEditor(combo2));

            // phase
            combo2 = new JComboBox();
            // Flight phase choices come from FMEAMode.phaseNames in order; the chosen String is
            // stored through setFlightPhaseStr in setValueAt.
            for(int i = 0; i < FMEAMode.phaseNames.length; i++) {
                combo2.addItem(FMEAMode.phaseNames[i]);
            }
            this.table.getColumnModel().getColumn(ModesTableModel.n_PHASE).setCellEditor(new DefaultCellEditor(combo2));

            // effects
            this.table.getColumnModel().getColumn(ModesTableModel.n_NEXT).setCellEditor(
            		new DefaultCellEditor(new JTextField()) {
                    // The cell displays effect descriptions built in getValueAt. This editor
                    // replaces that text with the mode's raw next-level effect ID string, so
                    // setValueAt writes IDs back rather than descriptions. It also replaces the
                    // multi-line editor set earlier for this column.
                    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                        Component ret = super.getTableCellEditorComponent( table, value, isSelected, row, column);

                        if (ret instanceof JTextField) {
                            // edit the effect IDs instead of the shown descriptions
		                    FMEABlock block = tableData.getBlockForRow(row);
		                    int blockInd = tableData.getModeBlockIndex(row);

		                    FMEAMode mode = block.getModes().get(blockInd);
				            String effIDs = mode.getNextLevelEffects();

                            (( JTextField)ret ).setText(effIDs);
                        }
                        return ret;
                    }
                }
            );
        }
        return table;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // operations
    public void copyData(FMEAMode data) {
        // Appends a copy made by FMEAMode.getCopy to the end of the original mode's block; a null
        // mode is ignored.
        if(data != null) {
            FMEAMode box = data.getCopy();

            FMEABlock block = this.tableData.getBlockForMode(data);
            block.getModes().add(box);
        }
    }
    
    /**
     * Removes the mode from the bound table; FMEATable.deleteMode also drops the block once it has
     * no modes left.
     */
    public void deleteData(FMEAMode data) {
        if(data != null) {
            this.tableData.deleteMode(data);
    	}
    }
    
    /**
     * Redraws the table from the model; it is called after each structural change because the
     * model itself fires no change events.
     */
    public void update() {
        this.table.addNotify();
        this.table.repaint();
    }

    ///////////////////////////////////////////////////////////////////////////
    // other
    public void setSelected(FMEAMode data) {
        // Only records the selection; nothing else in the view reacts to it here.
        this.selected = data;
        if(this.selected != null) {
            // nothing to update
        }
    }
   
    ///////////////////////////////////////////////////////////////////////////
    // inner classes

    class ColoredTableCellRenderer extends DefaultTableCellRenderer {
        static final long serialVersionUID = 1L;
        private Color color = Color.white;

        /**
         * Renders cells in bold. An unselected cell gets the given color on a block's first row
         * and white on the block's other rows.
         */
        public ColoredTableCellRenderer(Color color) {
            this.color = color;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected,boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, 
                isSelected,  hasFocus, row, column);
	                // Selected cells keep the selection background set by the superclass. Each
	                // unselected cell is given its color explicitly, because the same component is
	                // reused for every cell.
	                int modeInd = tableData.getModeBlockIndex(row);
	                if (!isSelected && modeInd == 0) {
	                    c.setBackground(this.color);
	                } else if (!isSelected) {
	                    c.setBackground(Color.white);
	                }

	                // bold
	                c.setFont(c.getFont().deriveFont(Font.BOLD));
	            return c;
	        }
	    }
	    
	    ///////////////////////////////////////////////////////////////////////////
	    class ModesTableModel extends AbstractTableModel {
	
	        /**
	         * cNames and cClass run parallel to the n_ column indexes below; changing the column
	         * order means changing all three together.
	         */
	        private final String[] cNames = new String[] { 
	        		"Block ID", "Entry ID", "Block Description", "Function", "Qty", 
	        		"Failure Mode", "Rate",
					"Flight Phase", "Effects", "Next Level Eff.", "Severity", "Detection", "Compensation", "Remarks"
	                };
	        private final Class[] cClass = new Class[] { String.class, Integer.class, 
	        		String.class, String.class, Integer.class, 
	        		String.class,Double.class, 
	        		Integer.class, String.class, String.class, Integer.class, String.class, String.class, String.class			  		 
	        		};

	        private static final int n_BLOCK = 0;
	        private static final int n_ENTRY = 1;
	        private static final int n_BLOCKDESC = 2;
	        private static final int n_FUNCTION = 3;
	        private static final int n_QUANTITY = 4;
	        private static final int n_MODE = 5;
	        private static final int n_RATE = 6;
	        private static final int n_PHASE = 7;
	        private static final int n_MODEEFFECTS = 8;
	        private static final int n_NEXT = 9;
	        private static final int n_SEVERITY = 10;
	        private static final int n_DETECTION = 11;
	        private static final int n_COMPENSATION = 12;
	        private static final int n_REMARKS = 13;
        

        public ModesTableModel() {
        	// nothing to do
        }

        public int getColumnCount() {
            return cNames.length;
        }
        
        public String getColumnName(int col) {
            return cNames[col];
        }
        
        /**
         * The row count is the total number of modes across all blocks, or zero before any table
         * is bound.
         */
        public int getRowCount() {
            if(tableData == null) {
                return 0;
            }
            
            return tableData.getModeSize();
        }
        
        public Class<?> getColumnClass(int columnIndex) {
            return cClass[columnIndex];
        }
        
        public Object getValueAt(int row, int col) {
            if(row < 0 || col < 0) {
                return null;
            }
            // Each call scans the blocks twice to turn the flat row into a block and a mode index;
            // with blocks of 2 and 3 modes, row 3 is the second block at index 1.
            FMEABlock box = tableData.getBlockForRow(row);
            int modeInd = tableData.getModeBlockIndex(row);
            FMEAMode mode = null;
            mode = box.getModes().get(modeInd);
            String[] nextLevEffIDs = mode.getNextLevelEffectsArray();
            // If ID not valid: write ID even if not in effect list
            FMESEffect[] endEff = tableData.getEffects(nextLevEffIDs);
            StringBuffer sbEff = new StringBuffer();
            int rating = 5; // default rating
            // A known ID shows its description and lowers the rating to the smallest severity
            // found, starting from 5; an unknown ID is shown as given. IDs "E1" and "X9", with
            // only E1 known at severity 3, give E1's description, then "; X9", and rating 3. With
            // no known IDs the rating stays 5.
            for(int i = 0; i < nextLevEffIDs.length; i++) {
                if(endEff[i] == null) {
                    sbEff.append(nextLevEffIDs[i] + "; ");
                } else {
                    sbEff.append(endEff[i].getDescription() + "; ");
                    rating = Math.min(rating, endEff[i].getSeverity());
                }
            }
            // delete trailing "; "
            if(sbEff.length() > 1) {
                // Removes the separator after the last entry; an empty list leaves the buffer at
                // length 0, so nothing is removed.
                sbEff.delete(sbEff.length() - 2, sbEff.length());
            }
            String eff = sbEff.toString();
            
            // print strings only in first row when multiple failure modes for the same component
            if(modeInd != 0) {
                // Non-first modes of a block show empty strings in the block columns, so block
                // data appears once per group.
                switch(col) {
                case n_BLOCK: // block ID
                case n_BLOCKDESC:
                case n_FUNCTION:
                case n_QUANTITY:
                    return "";
                }
            }
            
            switch(col) {
            case n_BLOCK: // block ID
                return box.getID();
            case n_ENTRY: // entry ID
                // Entry ID is the 1-based position of the mode in its block, returned as a String.
                return Integer.toString(modeInd + 1);
            case n_BLOCKDESC:
                return box.getDescription();
            case n_FUNCTION:
                return box.getFunction();
            case n_QUANTITY:
                return box.getQuantity();
            case n_MODE:
                return mode.getName();
            case n_RATE:
                return mode.getRate();
            case n_PHASE:
                return mode.getFlightPhaseStr();
            case n_MODEEFFECTS:
                return mode.getEffects(); 
            case n_NEXT:
                return eff;
            case n_SEVERITY:
                return rating;
            case n_DETECTION:
                return mode.getDetectionMethod();
            case n_COMPENSATION:
                return mode.getCompensProv();
            case n_REMARKS:
                return mode.getRemarks();
            default: 
                return null;
            }
        }
        
        /**
         * Mirrors getValueAt. Block columns are written only from a block's first row, Entry ID
         * and Severity inputs are dropped, and each value is cast to the type that its column's
         * editor delivers.
         */
        public void setValueAt(Object aValue, int row, int col) {
            FMEABlock box = tableData.getBlockForRow(row);
            int modeInd = tableData.getModeBlockIndex(row);
            FMEAMode mode = null;
            mode = box.getModes().get(modeInd);
            
            // dont paste strings other than in first row when multiple failure modes for the same component
            if(modeInd != 0) {
                switch(col) {
                case n_BLOCK: // block ID
                case n_BLOCKDESC:
                case n_FUNCTION:
                case n_QUANTITY:
                    return;
                }
            }
            
            switch(col) {
            case n_BLOCK: // block ID
                box.setID((String)aValue);
                
                // Changing a block ID re-sorts the blocks, so the edited block's rows can move to
                // another position in the table.
                tableData.sortBlocks();
            	break;
            case n_ENTRY:
            	 break;
            case n_BLOCKDESC:
                box.setDescription((String)aValue);
                break;
            case n_FUNCTION:
                box.setFunction((String)aValue);
                break;
            case n_QUANTITY:
                box.setQuantity((Integer)aValue);
                break;
            case n_MODE:
                mode.setName((String)aValue);
                break;
            case n_RATE:
                mode.setRate((Double)aValue);
                break;
            case n_PHASE:
                String s = (String)aValue;
		         mode.setFlightPhaseStr(s);
                break;
            case n_MODEEFFECTS:
                mode.setEffects(((String)aValue)); 
                break;
            case n_NEXT:
                mode.setNextLevelEffects(((String)aValue));
                break;
            case n_SEVERITY:
            	break;
            case n_DETECTION:
                mode.setDetectionMethod((String)aValue);
				break;
            case n_COMPENSATION:
                mode.setCompensProv((String)aValue);
				break;
			case n_REMARKS:
			    mode.setRemarks((String)aValue);
            default:
            }
        }

        public boolean isCellEditable(int row, int col) {
            // Severity is read-only because getValueAt derives it from the next-level effects.
            if(col == n_SEVERITY) {
                // calculated
                return false;
            }
            int modeInd = tableData.getModeBlockIndex(row);
            // Block columns are editable only on the first row of each block, matching where
            // getValueAt shows them; Entry ID stays editable even though setValueAt ignores it.
            if(modeInd != 0) {
	            switch(col) {
	                // except list:
	                case n_BLOCK: // block ID
	                case n_BLOCKDESC:
	                case n_FUNCTION:
	                case n_QUANTITY:
	                return false;
	            }
            }
            return true;
        }
        
    }
    
    /**
     * Implements DocumentViewFac; each createView call builds a new FMEAModesView for the given
     * document and panel.
     */
    public static class FMEAModesViewFac implements DocumentViewFac {
        
        public DocumentView createView(de.jalberex.AppFramework.AppDocument doc,
                            de.jalberex.AppFramework.ViewMainPanel mainPanel) {
            return new FMEAModesView(doc, mainPanel);
        }

        public String getTitle() {
            return FMEAModesView.title;
        }

        public Class getViewClass() {
            return FMEAModesView.class;
        }
    }
}
