/*
 * Shows the end effects of the FMEA table most recently announced on the document bus, as an
 * editable multi-line table with add, copy and delete buttons. Each FMEATableSM received calls
 * viewTable, which switches tableData, retitles the view and enables the controls; a null
 * selection disables them instead. The table model reads the effects from tableData and computes
 * each effect's Rate and Root Causes by scanning every block's modes for references to the
 * effect's ID. The constructor builds the toolbar and the table before calling viewTable(null),
 * because viewTable works on both fields.
 */
package de.jalberex.cosyra.FMEA;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.ViewMainPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import other.MultiLineCellEditor;
import other.MultiLineCellRenderer;
import other.MultiLineTable;

public class FMESEffectsView extends DocumentView {
    
    /**
     * Effect of the selected row; the target of copy and delete.
     */
    private transient FMESEffect selected;
    
    private static final String EMPTY_STRING="---";
    private static final Color colorC = new Color(235,255,235);
    private static final Color colorBlock = new Color(205,205,205);
    
    public final static String title="FMES";
    
    private JTable table;
    
    private JToolBar bar;
    
    /**
     * Null until the first table message arrives; the model then reports zero rows.
     */
    private FMEATable tableData = null;
    
    public FMESEffectsView(AppDocument data, ViewMainPanel parent) {
        super(title, data, parent);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(getToolBar(),BorderLayout.NORTH);
         
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView(getTable());
        panel.add(scroll,BorderLayout.CENTER);
        setContentPane(panel);
        
        // Starts with the toolbar and the table disabled until a table is announced.
        viewTable(null);
        
        getDocument().getBus().addListener(
            new BusListener() {
                public void receive(Object bo) {
                    // The listener is registered for FMEATableSM, so each message it receives is
                    // cast to that type.
                    FMEATableSM sm = (FMEATableSM)bo;
                    Object selection = sm.getSelection();
                    viewTable(selection);
                }
            },FMEATableSM.class
        );
    }
    
    /**
     * Null disables the controls but keeps the previous tableData; an FMEATable becomes the shown
     * table; any other object changes nothing except bringing the view to the front.
     */
    public void viewTable(Object selection) {
        Component[] c=null;
        if(selection == null) {
            super.setTitle(title);
            c = bar.getComponents();
            for(int i=0; i<c.length; i++) {
                c[i].setEnabled(false);
            }
            table.setEnabled(false);
        } else if (selection instanceof FMEATable) {
            tableData = (FMEATable) selection;
            // The row selection and the selected effect are cleared first, so an effect or row
            // index from the previous table is not carried over.
            table.clearSelection();
            setSelected(null);
            // For example, ID "A1" and system name "Pump" give the title "FMES: A1, Pump".
            super.setTitle(title+": "+tableData.getReferenceID()+", "+tableData.getSystemName());
            c = bar.getComponents();
            for(int i=0; i<c.length; i++) {
                c[i].setEnabled(true);
            }
            table.setEnabled(true);
            update();
        }
        toFront();
    }
    
    private JToolBar getToolBar() {
        if(bar == null) {
            bar = new JToolBar();
            bar.setFloatable(false);
         
            JButton b = new JButton();
            b.setToolTipText("Add Effect");
            b.setIcon(Application.getIcon("new_fmea_e.gif"));
            b.setName("Add");
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // Row -1 means no selection, so the new effect is appended; otherwise the
                    // selected row index is passed to addEndEffect.
                    int row = table.getSelectedRow();
                    if(row == -1)
                        tableData.addEndEffect(new FMESEffect());
                    else
                        tableData.addEndEffect(row,new FMESEffect());
                    
                    // The table is refreshed with addNotify and repaint, not with model change
                    // events; update() does the same.
                    table.addNotify();
                    table.repaint();
                }
            });
            bar.add(b);
            
            b = new JButton();
            b.setToolTipText("Copy");
            b.setIcon(Application.getIcon("copy_edit_co.gif"));
            b.setName("Copy Effect");
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    copyData(selected);
                    update();
                }
            });
            bar.add(b);
            
            
            b = new JButton();
            b.setToolTipText("Delete");
            b.setIcon(Application.getIcon("delete_edit.gif"));
            b.setName("Delete Effect");
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    deleteData(selected);
                    // The row selection is cleared so it does not point at a row that has shifted
                    // after the delete.
                    table.clearSelection();
                    setSelected(null);
                    update();
                }
            });
            bar.add(b);
        }
        return bar;
    }
    
    private JTable getTable() {
        if(table == null) {
            MultiLineTable mltable = new MultiLineTable(new EffectsTableModel());
            MultiLineCellRenderer cellRend = new MultiLineCellRenderer();
            MultiLineCellEditor cellEd = new MultiLineCellEditor();
            
            // Columns 1, 4 and 5 (Description, Root Causes, Remarks) get the multi-line renderer
            // and editor.
            int[] cols = {1,4,5};
            for(int i=0; i<cols.length; i++) {
                mltable.getColumnModel().getColumn(cols[i]).setCellRenderer(cellRend);
                mltable.getColumnModel().getColumn(cols[i]).setCellEditor(cellEd);
            }
            
            table = mltable;
            table.setDragEnabled(false);
            table.getTableHeader().setReorderingAllowed(false);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent ev) {
                    int f = table.getSelectedRow();
                    // Rows exist only when tableData is set, so a non-negative row index means
                    // tableData is not null; row -1 after a cleared selection leaves selected
                    // unchanged.
                    if(f>=0 && f<tableData.getEffectsCount())
                        setSelected(tableData.getEffect(f));
                }
            });
            // The Severity column is edited through a combo box of the strings "1" to "5", which
            // setValueAt parses to an int.
            JComboBox box = new JComboBox();
            for(int i=1; i<=5; i++) {
                box.addItem(Integer.toString(i));
            }
            table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(box));
        }
        return table;
    }
    
    public void copyData(FMESEffect e) {
        if(e != null) {
            FMESEffect copy = e.getCopy();
            tableData.addEndEffect(copy);
        }
    }
    
    /**
     * Only stores the effect.
     */
    public void setSelected(FMESEffect item) {
        selected = item;
        if(selected != null) {
        }
    }
    
    public void deleteData(FMESEffect e) {
        if(e != null) {
            tableData.deleteEffect(e);
        }
    }
    
    public void update() {
        table.addNotify();
        table.repaint();
    }
    
    /**
     * Paints cells in a fixed background color, except selected cells, which keep the selection
     * color; the default color is white.
     */
    class ColoredTableCellRenderer extends DefaultTableCellRenderer {
        static final long serialVersionUID=1;
        private Color color=Color.white;
        
        public ColoredTableCellRenderer(Color c) {
            super();
            color=c;
        }
        
        public Component getTableCellRendererComponent(
                                   JTable table,
                                   Object value,
                                   boolean isSelected,
                                   boolean hasFocus,
                                   int row,
                                   int column)
        {
            Component c = super.getTableCellRendererComponent(table,
		        value, isSelected, hasFocus, row, column);
      
            if (!isSelected)
                c.setBackground(color);
           
            
            return c;
        }
    }
    
    class EffectsTableModel extends AbstractTableModel {
        private final String[] cNames = {"Effect ID","Description","Severity","Rate","Root Causes","Remarks"};
        /**
         * Rate is a Double; the other columns, Severity included, are declared as String.
         */
        private final Class[] cClass = {String.class,String.class,String.class, Double.class, String.class,String.class};
    
        public EffectsTableModel() { }
        public int getColumnCount()                 { return cNames.length; }
        public String getColumnName(int col)        { return cNames[col]; }
        public int getRowCount()                    { 
            if(tableData==null)
                return 0; 
            return tableData.getEffectsCount(); 
        }
        public Class<?> getColumnClass(int i)             { return cClass[i]; }
        
        
        /**
         * Root causes and rate are recomputed on every call, whichever column is asked for.
         */
        public Object getValueAt(int row, int col) {
            if(tableData == null || row <0)
                return null;
            
            FMESEffect effect = tableData.getEffect(row);
            
            StringBuffer rootCauses = new StringBuffer();
            double rate=0;
            
            // The block size is used as the number of blocks to scan.
            int block = tableData.getBlockSize();
            for(int i=0; i<block; i++) {
                FMEABlock fblock = tableData.getBlock(i);
                // k is the 1-based position of the mode within its block and forms the reference
                // "blockID.k".
                int k=1;
                for(FMEAMode mode : fblock.getModes()) {
                    String[] arr = mode.getNextLevelEffectsArray();
                    for(String a : arr) {
                        // Each matching entry adds one reference and the mode's rate. For example,
                        // effect E1 listed by mode 2 of block B2 (rate 0.5) and by mode 1 of block
                        // B3 (rate 0.25) gives "B2.2;B3.1" and a rate of 0.75.
                        if(a.equals(effect.getID())) {
                            rootCauses.append(fblock.getID()+"."+Integer.toString(k)+";");
                            rate+=mode.getRate();
                        }
                    }
                    k++;
                }
            }
            // Removes the trailing semicolon; an effect with no references keeps an empty string.
            if(rootCauses.length()>1)
                rootCauses.delete(rootCauses.length()-1,rootCauses.length());
            
            switch(col) {
                case 0:
                    return effect.getID();
                case 1:
                    return effect.getDescription();
                case 2:
                    return effect.getSeverity();
                case 3:
                    return rate;
                case 4:
                    return rootCauses.toString();
                case 5:
                    return effect.getRemarks();
                default:  
                    return null;
            }
        }
        
        /**
         * Edited values arrive as Strings. Columns 3 and 4 are computed, so they are not editable
         * and are ignored here.
         */
        public void setValueAt(Object o, int row, int col) {
            if(tableData == null || row <0)
                return;
            
            FMESEffect it = tableData.getEffect(row);
            String s=null;
            switch(col) {
                case 0:
                    s = (String) o;
                    it.setID(s);
                    // Changing an ID re-sorts the effects, so the edited effect can move to
                    // another row.
                    tableData.sortEffects();
                    break;
                case 1:
                    s = (String) o;
                    it.setDescription(s);
                    break;
                case 2:
                    s = (String) o;
                    // Only the combo box values "1" to "5" reach this editor, so parseInt receives
                    // a digit.
                    it.setSeverity(Integer.parseInt(s));
                    break;
                case 5:
                    s = (String) o;
                    it.setRemarks(s);
                    break;
            }
            return;
        }
    
        /**
         * Rate and Root Causes are derived from the blocks' modes and are read-only.
         */
        public boolean isCellEditable(int row, int col) {
            if(col==3 || col==4)
                return false;
            return true;
        }
    }

    /**
     * Factory that registers this view under the FMES title.
     */
    public static class FMEAEffectsViewFac implements DocumentViewFac {
        public DocumentView createView(AppDocument data, ViewMainPanel parent) {
            return new FMESEffectsView(data,parent);
        }
        public String getTitle()                    { return title; }
        public Class getViewClass()                 { return FMESEffectsView.class; }   
    }
}
