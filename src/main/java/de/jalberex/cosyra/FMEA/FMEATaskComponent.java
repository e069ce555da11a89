/*
 * Shows the FMEA tables of the document's FMEAData as a flat list of tree rows under a hidden
 * root, with a toolbar to add, copy and delete tables. The root node asks FMEAData for its count
 * and children whenever the tree queries it, so update() only has to tell the tree model that the
 * structure changed. Selecting a table stores it in selected, refreshes the button state and sends
 * an FMEATableSM on the document bus. A double click on a table row opens its properties dialog.
 * The constructor resolves fdata before init(), because the root node's callbacks read it.
 */
package de.jalberex.cosyra.FMEA;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.plugins.TaskComponent;
import de.jalberex.AppFramework.plugins.TaskView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.Format;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FMEATaskComponent extends TaskComponent {
    
    private final FMEAData fdata;
    
    /**
     * Table behind the current tree selection, or null; it is the target of the copy and delete
     * buttons and decides whether they are enabled.
     */
    private transient FMEATable selected;
    
    /**
     * Group size chosen in the toolbar combo box, one of the GROUPSEL values; starts at 1.
     */
    private int groupSize=1;
    
    private JToolBar bar;
    private JButton addButton;
    private JButton copyButton;
    private JButton deleteButton;
    
    private JTree tree;
    
    /**
     * Set to true by the selection listener and reset to false after each left click. A click that
     * has just changed the selection is then not handled a second time, while a single click on
     * the row that is already selected sends the selection again.
     */
    private boolean selectionChanged=true;
    
    private DefaultMutableTreeNode root;
    
    /**
     * Choices offered by the group size combo box.
     */
    private static final Integer[] GROUPSEL = {1,5,10,30};
    
    private static final Format idForm = new DecimalFormat("######");
    
    public FMEATaskComponent(TaskView parent, AppDocument data) {
        super(parent,data,"FMEA", new Color(205,205,240));
        // The document must hold an FMEAData part; the cast throws ClassCastException if getPart
        // returns another type.
        fdata = (FMEAData) data.getPart(FMEAData.class);
        init();
    }
    
    public void init() {
        
        // ROOT NODE
        root = new DefaultMutableTreeNode() {
            // Reads the live count from fdata, so added or deleted tables show up after the next
            // structure refresh without any cached child list.
            public int getChildCount() {
                return fdata.getTableCount();
            } 
            
            public TreeNode getChildAt(int i) {
                // Builds a new leaf node (allowsChildren false) on each call, so node identity is
                // not stable; selection and editing work through the user object instead.
                DefaultMutableTreeNode inode = new DefaultMutableTreeNode(fdata.getTable(i),false) {
                    
                    // @overwrite
                    public String toString() {
                        // The label is one underscore per indenture level, then a space, the
                        // reference ID, a comma and the system name; for example level 2, ID "A1"
                        // and name "Pump" give "__ A1, Pump".
                        if(getUserObject() instanceof FMEATable) {
                            FMEATable table = (FMEATable)getUserObject();
                            StringBuffer b = new StringBuffer();
                            for(int j=0; j<table.getIndentureLevel(); j++)
                                b.append("_");
                            b.append(" ");
                            b.append(table.getReferenceID());
                            b.append(", "+table.getSystemName());
                            return b.toString();        
                        }
                        return null;
                    }
                };
                
                
                return inode; 
            }
        };
        
        // TREE
        tree = new JTree(root);
        tree.setEditable(false);
        tree.setToggleClickCount(1);
        // With the root hidden, tables appear as top-level rows, and the path to a table has
        // exactly two parts (root and table).
        tree.setRootVisible(false);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                if(e.getNewLeadSelectionPath() != null) {
                    Object[] nodes = e.getNewLeadSelectionPath().getPath();
                    // The last path component is the node that was selected.
                    Object selection = nodes[nodes.length-1];
                    setSelected(selection);
                }
                // Set even when the selection was cleared, so the next click is treated as
                // following a selection change.
                selectionChanged=true;
            }
        });
       
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev) {
                if(ev.getButton() == MouseEvent.BUTTON1) {
                    if(ev.getClickCount() == 1) {
                        if(selectionChanged)
                            ;
                        else {
                            if(tree.getSelectionPath() != null) {
				Object[] nodes = tree.getSelectionPath().getPath();
				Object selection = nodes[nodes.length-1];
				setSelected(selection);
                            }
                        }
                    }
                    else if(ev.getClickCount() == 2) {
                        TreePath path = tree.getSelectionPath();
                        if(path != null) {
                            int len = path.getPathCount();
                            // A length of 2 means a table node directly under the root.
                            if(len == 2)
                                showEditor(path.getLastPathComponent());
                        }
                    }
                    
                    selectionChanged=false;
                }
            }
        });
        
        // BUILD LAYOUT
        setLayout(new BorderLayout());
        add(tree, BorderLayout.CENTER);
        add(getToolBar(),BorderLayout.NORTH);
    }
    
    /**
     * Stores the table held by a tree node and broadcasts it. Any other input, including null,
     * clears selected without sending a message. In both cases the toolbar buttons are then
     * re-enabled or disabled.
     */
    public void setSelected(Object o) {
        
        boolean success=false;
        if(o instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
		if(node.getUserObject() instanceof FMEATable) {
                    FMEATable v = (FMEATable) node.getUserObject();
                    selected = v;
                    success=true;
                    // Listeners registered for FMEATableSM, such as the effects view, switch to
                    // this table.
                    super.getDocument().getBus().send(new FMEATableSM(v,fdata));
                }
            }
        if(!success)
            selected = null;
        // Called for its side effect of syncing the button enablement with selected.
        getToolBar();
    }
    
    /**
     * Opens DIATableProps for the table behind a node; when its isOK reports true, the tree is
     * refreshed to show the edited ID or name.
     */
    public void showEditor(Object o) {
        
        if(o != null) {
            if(o instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)o;
                if(node.getUserObject() instanceof FMEATable) {
                    FMEATable v = (FMEATable) node.getUserObject();
                    DIATableProps props = new DIATableProps(v,fdata);
                    if(props.isOK())
                        update();
                }
            }	
        }
    }
    
    /**
     * Builds the toolbar and its buttons on the first call only. Every call, including later ones
     * from setSelected, enables copy and delete exactly when a table is selected.
     */
    public JToolBar getToolBar() {
        
        if(bar == null) {
            bar = new JToolBar();
            bar.setFloatable(false);
            
            addButton = new JButton();
            addButton.setToolTipText("Add Event");
            addButton.setIcon(Application.getIcon("new_fmea_m.gif"));
            addButton.setPreferredSize(TaskComponent.buttonDimension);
            addButton.setName("Add");
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // A new empty table is appended, and addTable also broadcasts it.
                    FMEATable table = new FMEATable();
                    addTable(table);
                    update();
                }
            });
            bar.add( addButton );
            
            copyButton = new JButton();
            copyButton.setToolTipText("Copy");
            copyButton.setIcon(Application.getIcon("copy_edit_co.gif"));
            copyButton.setPreferredSize(TaskComponent.buttonDimension);
            copyButton.setName("Copy Event");
            copyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // copyData ignores a null selection; the copy is appended but is neither
                    // selected nor broadcast.
                    copyData(selected);
                    update();
                }
            });
            bar.add(copyButton);
            
            deleteButton = new JButton();
            deleteButton.setToolTipText("Delete");
            deleteButton.setIcon(Application.getIcon("delete_edit.gif"));
            deleteButton.setPreferredSize(TaskComponent.buttonDimension);
            deleteButton.setName("Delete Event");
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    deleteData(selected);
                    // Clears selected after the delete, which also disables copy and delete; no
                    // bus message is sent for the cleared selection.
                    setSelected(null);
                    update();
                }
            });
            bar.add( deleteButton );
            
             JComboBox cBox = new JComboBox(GROUPSEL);
             cBox.setToolTipText("Select Group Size");
             // Thirty pixels wide and as tall as the toolbar buttons.
             cBox.setPreferredSize(new Dimension(30,(int)TaskComponent.buttonDimension.getHeight()));
             cBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    
                    // The item is always one of the GROUPSEL Integers and is unboxed here.
                    setGroupSize((Integer)cBox.getSelectedItem());
                    update();
                }
            });
        }
        if(selected == null) {
            deleteButton.setEnabled(false);
            copyButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
            copyButton.setEnabled(true);
        }
        return bar;
    }
    
    /**
     * Makes the tree drop its view of the root's children and ask getChildCount and getChildAt
     * again.
     */
    public void update() {
        ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(root);
    }
    
    /**
     * Only stores the new size; an equal value returns early.
     */
    private void setGroupSize(int n) {
        if(n == groupSize)
            return;
        else
            groupSize=n;
    }
    
    /**
     * Appends the table and announces it on the bus so listening views can show it.
     */
    public void addTable(FMEATable table) {
        fdata.addTable(table);
        super.getDocument().getBus().send(new FMEATableSM(table,fdata));
    }
    
    public void copyData(FMEATable table) {
        if(table != null) {
            FMEATable copy = table.getCopy();
            fdata.addTable(copy);
        }
    }
    
    public void deleteData(FMEATable table) {
        if(table != null) {
            fdata.deleteTable(table);
        }
    }
    
    /**
     * Factory through which a TaskView creates this component for a document.
     */
    public static class FMEATaskCompFac implements TaskView.TaskComponentFac {
        public TaskComponent createComponent(TaskView tview, AppDocument data) { 
            return new FMEATaskComponent(tview,data);
        }
    }
    
}
