/*
 * Shows the entries of a raDataBase as a Swing JTree, either flat, in buckets of a fixed size, or
 * in runs of consecutive IDs, with a toolbar to copy or delete the selected entry and to pick the
 * grouping. The hidden root node computes its children from base on every call instead of storing
 * them, so update() only has to fire nodeStructureChanged and then reopen the path to the selected
 * entry. Selection goes from the tree listeners into setSelected, which stores the raData,
 * refreshes the toolbar and posts a DataSM on the document bus. The nested factories build the
 * Systems, Events and Markov instances and put creation buttons in front of the toolbar. The
 * Markov factory can also build state machines from minimal paths computed over the system and
 * event bases.
 */
package de.jalberex.cosyra.view;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.plugins.TaskComponent;
import de.jalberex.AppFramework.plugins.TaskView;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Markov.MarkovBase;
import de.jalberex.cosyra.Markov.StateMachine;
import de.jalberex.cosyra.Markov.StateMachineCont;
import de.jalberex.cosyra.Markov.StateMachineDisc;
import de.jalberex.cosyra.calculation.calcCalculation;
import de.jalberex.cosyra.messages.DataSM;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.diagram.raSystemFT;
import de.jalberex.cosyra.model.diagram.raSystemRBD;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.model.raDataBase;
import de.jalberex.cosyra.model.raDataList;
import de.jalberex.cosyra.model.raDataListList;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * TaskComponent showing the content of a Database
 * To use, insert or override:
 * - init
 * - addData, copyData, showDataDialog, showEditor
 */
public class DataBaseTaskComponent extends TaskComponent {
    /** the base */
    private final raDataBase base;
    /**
     * Currently selected entry, or null. The copy and delete buttons act on it, and getSubPath
     * looks for it by reference when update() restores the selection.
     */
    private transient raData selected;

    /**
     * -1 groups by runs of consecutive IDs, 1 shows a flat list, and any other value is a bucket
     * size. The constructor loads it from preferences and setGroupSize stores it back.
     */
    private int groupSize;

    /**
     * getToolBar creates the toolbar on first use. updateToolBar dereferences both buttons, so it
     * depends on getToolBar having run, which init ensures.
     */
    private JToolBar bar;
    private JButton copyButton, deleteButton;

    /** Selectable group sizes */
    private static final Integer GROUPSEL[] = {-1, 1, 5, 10, 30};

    private JTree tree;
    /**
     * Set by the selection listener and cleared after every left click. A single click that did
     * not change the selection can therefore still call setSelected and resend the bus message,
     * while a click that did change it is not handled twice.
     */
    private boolean selectionChanged = true;
    /**
     * Holds no stored children; its overridden getChildCount and getChildAt derive the groups from
     * base and groupSize on each call.
     */
    private DefaultMutableTreeNode root;

    /** Formatter for the IDs */
    private static final Format idForm = new DecimalFormat("######");

    /**
     * Creates a new DataBaseTaskComponent.
     */
    public DataBaseTaskComponent(TaskView parent, String title, raDataBase base, Color color, AppDocument document) {
        super(parent, document, title, color);

        this.base = base;
        // The key is built from the title, so "Systems", "Events" and "Markov" each keep their own
        // grouping; the default is the flat list (1).
        groupSize = Application.getPreferences().getInt(title + "_GroupSize", 1);

        // Must come after base and groupSize are set, because building the root and the toolbar
        // reads both.
        init();
    }

    /** Returns the node for this index */
    protected DefaultMutableTreeNode getNode(final int index) {
        // The node is created with allowsChildren false, so it is always a leaf. It captures the
        // raData found at this index when called.
        final raData data = base.getByIndex(index);
        return new DefaultMutableTreeNode(data, false) {
            public String toString() {
                // The label is built each time the tree renders the node, so it shows the current
                // name. For example, ID 42 named Pump shows as "42 : Pump".
                return idForm.format(data.getId()) + " : " + data.getName();
            }
        };
    }

    /** Searches the n-th Gap in the Table and returns the index in base,
     * where the n-th gap is: x,x+1,x+2,GAP,... Returns base.size() if not found */
    private int getIDGap(int gap) {
        // Walks adjacent pairs and counts a gap wherever the IDs differ by more than 1. For IDs
        // [1,2,3,7,8,12]: gap 1 stops with i=4 and returns index 3 (ID 7), gap 2 returns index 5
        // (ID 12), and gap 3 runs off the end and returns 6, the size.
        int n = 0;
        int i = 1;
        while (n < gap && i < base.size()) {
            if ((base.getByIndex(i).getId() - base.getByIndex(i-1).getId()) > 1) {
                n++;
            }
            i++;
        }
        // Reached only when the scan ran out before finding the requested gap. Returning size lets
        // getChildAt compute the last run's end as size-1.
        if (i == base.size() && n < gap) {
            return i;
        }
        // i has already moved one past the pair that completed the count, so i-1 is the first
        // index after the gap; for gap 0 the loop never runs and this gives 0.
        return i-1;
    }

    /** Returns the number of gaps */
    private int getIDGapCount() {
        // An empty base has no runs; without this check, the n + 1 below would report one group
        // for no data.
        if (base.size() == 0) {
            return 0;
        }
        int n = 0;
        int i = 1;
        while (i < base.size()) {
            if ((base.getByIndex(i).getId() - base.getByIndex(i-1).getId()) > 1) {
                n++;
            }
            i++;
        }
        // Runs equal gaps plus one; for IDs [1,2,3,7,8,12] there are 2 gaps and 3 runs.
        return n + 1;
    }

    /**
     * Initialize Component
     */
    public void init() {
        root = new DefaultMutableTreeNode() {
            public int getChildCount() {
                if (groupSize == -1) {
                    return getIDGapCount();
                } else {
                    // Rounds up so a partial last bucket still gets a node, e.g. 12 entries with
                    // size 5 give 3 groups and size 1 gives 12 leaves.
                    return (int) Math.ceil((double) (base.size()) / groupSize);
                }
            }

            // Builds fresh node objects on every call, so nodes are not stable between calls.
            // update() therefore finds the selection through child indices and the user object
            // rather than through node references.
            public TreeNode getChildAt(int childIndex) {
                DefaultMutableTreeNode dmtn;
                // no grouping
                if (groupSize == 1) {
                    dmtn = getNode(childIndex);
                } else if (groupSize == -1) {
                    // With IDs [1,2,3,7,8,12], child 1 gets start=getIDGap(1)=3 and
                    // end=getIDGap(2)-1=4, so the label is "7-8" and it holds indices 3 and 4.
                    int start = getIDGap(childIndex);
                    int end = getIDGap(childIndex + 1) - 1;
                    int from = base.getByIndex(start).getId();
                    int to = base.getByIndex(end).getId();
                    dmtn = new DefaultMutableTreeNode(Integer.toString(from) + "-" + Integer.toString(to), true);
                    for (int j = start; j <= end; j++) {
                        dmtn.add(getNode(j));
                    }
                } else {
                    // first index to show
                    int start = childIndex * groupSize;
                    // last index to show
                    int end = Math.min((childIndex + 1) * groupSize - 1, base.size() - 1);
                    // get borders
                    int from = base.size() > start ? base.getByIndex(start).getId() : -1;
                    int to = base.getByIndex(end).getId();
                    dmtn = new DefaultMutableTreeNode(Integer.toString(from) + "-" + Integer.toString(to), true);
                    for (int j = start; j <= end; j++) {
                        dmtn.add(getNode(j));
                    }
                }
                return dmtn;
            }
        };
        tree = new JTree(root);
        tree.setEditable(false);
        // A single click toggles a group open or closed.
        tree.setToggleClickCount(1);
        // With the root hidden, groups or entries appear at the top level, and the row arithmetic
        // in update() starts at -1.
        tree.setRootVisible(false);
        // setSelected handles one object, so only one node can be selected at a time.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent tse) {
                if (tse.getNewLeadSelectionPath() != null) {
                    // getPath lists the nodes from the root down, so the last element is the node
                    // that was clicked; for a group node, setSelected clears the selection.
                    Object selected = tse.getNewLeadSelectionPath().getPath();
                    setSelected(((Object[]) selected)[((Object[]) selected).length - 1]);
                }
                // Also set when the selection was cleared, so the next left click is not treated
                // as a repeat.
                selectionChanged = true;
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if (me.getButton() == MouseEvent.BUTTON1) {
                    if (me.getClickCount() == 1) {
                        // A single click on the node that is already selected fires no selection
                        // event, so this path calls setSelected again to resend the DataSM.
                        if (!selectionChanged) {
                            if (tree.getSelectionPath() != null) {
                                Object selected = tree.getSelectionPath().getPath();
                                setSelected(((Object[]) selected)[((Object[]) selected).length - 1]);
                            }
                        }
                    } else if (me.getClickCount() == 2) {
                        // Opens the editor for whatever is selected; showEditor ignores group
                        // nodes because their user object is a String.
                        TreePath tp = tree.getSelectionPath();
                        if (tp != null) {
                            showEditor(tp.getLastPathComponent());
                        }
                    }
                    selectionChanged = false;
                }
            }
        });
        setLayout(new BorderLayout());
        add(tree, BorderLayout.CENTER);
        add(getToolBar(), BorderLayout.NORTH);
    }

    /** Sets selected */
    public void setSelected(Object obj) {
        selected = null;
        if (obj instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) (obj);
            if (dmtn.getUserObject() instanceof raData) {
                selected = (raData) dmtn.getUserObject();
            }
        }
        if (obj instanceof raData) {
            selected = (raData) obj;
        }
        updateToolBar();
        if (selected != null) {
            getDocument().getBus().send(new DataSM(selected, base));
        }
    }

    /** returns Toolbar, creating it if neccessary */
    public JToolBar getToolBar() {
        // The buttons and combo are created once; every call then falls through to updateToolBar
        // so the enabled state matches the current selection.
        if (bar == null) {
            bar = new JToolBar();
            bar.setFloatable(false);

            copyButton = new JButton();
            copyButton.setToolTipText("Copy Data");
            copyButton.setIcon(Application.getIcon("copy_edit_co.gif"));
            copyButton.setPreferredSize(buttonDimension);
            copyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // copyData selects the new copy, and update() then rebuilds the tree and
                    // reopens the path to it.
                    copyData(selected);
                    update();
                }
            });
            bar.add(copyButton);
            deleteButton = new JButton();
            deleteButton.setToolTipText("Delete Data");
            deleteButton.setIcon(Application.getIcon("delete_edit.gif"));
            deleteButton.setPreferredSize(buttonDimension);
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteData(selected);
                    // Clears the selection, which also disables both buttons, before the tree is
                    // rebuilt without the deleted entry.
                    setSelected(null);
                    update();
                }
            });
            bar.add(deleteButton);

            // The combo starts with the same items as GROUPSEL. The -1 entry is then replaced by
            // the "by gap" label at the same position, so combo index i still maps to GROUPSEL[i];
            // for example index 0 gives -1 and index 2 gives 5.
            final JComboBox cBox = new JComboBox(GROUPSEL);
            cBox.removeItemAt(0);
            cBox.insertItemAt("by gap", 0);

            cBox.setToolTipText("Select Group Size");
            cBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setGroupSize(GROUPSEL[cBox.getSelectedIndex()]);
                    update();
                }
            });
            int i = 0;
            // Finds the combo position of the stored group size; the comparison unboxes the
            // Integer. If the stored value is not in GROUPSEL, the combo's selection is not
            // changed here.
            while (i < GROUPSEL.length && GROUPSEL[i] != groupSize) {
                i++;
            }
            if (i < GROUPSEL.length) {
                cBox.setSelectedIndex(i);
            }
            // Keeps the combo from stretching across the toolbar.
            cBox.setMaximumSize(new Dimension(60,buttonDimension.height));
            bar.add(cBox);
        }
        updateToolBar();
        return bar;
    }

    /**
     * Both buttons are enabled exactly when an entry is selected; a group node or null disables
     * them.
     */
    public void updateToolBar() {
        if (selected == null) {
            deleteButton.setEnabled(false);
            copyButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
            copyButton.setEnabled(true);
        }
    }

    /**
     * Saves to preferences at once; the caller must call update() for the tree to regroup.
     */
    private void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
        Application.getPreferences().putInt(getTitle() + "_GroupSize", this.groupSize);
    }

    /** performed by ADD button:
     * brings up Dialog and adds New Data
     */
    public void addData(raData data) {
        // The dialog receives isNew, so it gets a free ID before it opens. put returns the ID
        // under which the entry was stored, and that ID is used to look the entry up for
        // selection; the tree itself is refreshed by the caller.
        if (showDataDialog(data, true)) {
            int id = base.put(data);
            setSelected(base.getById(id));
        }
    }

    /** performed by COPY button:
     * copies data, brings up Dialog and adds New Data
     */
    public void copyData(raData data) {
        if (data != null) {
            // The copy starts with the original ID plus 1, and showDataDialog then asks the base
            // for the next free ID from there.
            raData newData = data.getCopy(data.getId() + 1);
            if (showDataDialog(newData, true)) {
                int id = base.put(newData);
                int[] ids = base.getIdArray();
                int i = 0;
                while (i < ids.length && id != ids[i]) {
                    i++;
                }
                setSelected(base.getById(id));
            }
        }
    }

    /** performed by DELETE button: deletes selected Data */
    public void deleteData(raData data) {
        // A null entry is ignored, so pressing the button with nothing selected does nothing.
        if (data != null) {
            base.delete(data.getId());
        }
    }

    /**
     * Shows Dialog containing Data. For new data, a free ID is
     * assigned first.
     * @return true if OK pressed, false otherwise
     */
    public boolean showDataDialog(raData data, boolean isNew) {
        if (isNew) {
            // getNextID gets the current ID as its starting point; new entries from the factories
            // start at 1 and copies start at the original ID plus 1.
            data.setId(base.getNextID(data.getId()));
        }
        DIAEditData dia = new DIAEditData(data, base, isNew);
        return dia.isOK();
    }

    /**
     * performed on doubleclick: Shows Dialog containing Data to edit
     * @param selected expects a DefaultMutableTreeNode
     * edits system and updates Tables when OK pressed
     */
    public void showEditor(Object selected) {
        if (selected != null && selected instanceof DefaultMutableTreeNode) {
            TreeNode selNode = (TreeNode) selected;
            if (((DefaultMutableTreeNode) selNode).getUserObject() instanceof raData) {
                raData data = (raData) ((DefaultMutableTreeNode) selNode).getUserObject();
                // Saved before the dialog runs, because the dialog works on this same object and
                // may change its ID.
                int oldID = data.getId();
                tree.getSelectionPath();
                if (showDataDialog(data, false)) {
                    // if userchanged id:
                    //     delete old system, add new, trigger updatetables
                    if (oldID != data.getId()) {
                        // The base is keyed by ID, so a changed ID is applied by removing the old
                        // key and putting the entry again. If the ID is unchanged, nothing is
                        // re-put and the tree is not rebuilt here.
                        base.delete(oldID);
                        int newid = base.put(data);
                        setSelected(base.getById(newid));
                        update();
                    }
                }
            }
        }
    }

    /** Returns the child indices leading to the selected data, innermost first, or null if not found */
    private List<Integer> getSubPath(TreeNode n) {
        // Searches depth-first through the generated children and matches the selected entry by
        // reference. Each level appends its own index on the way back, so an entry at child 3 of
        // group 1 yields [3, 1].
        List<Integer> subPath = null;
        for (int child = 0; child < n.getChildCount(); child++) {
            TreeNode c = n.getChildAt(child);
            if (c instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) c;
                if (dmtn.getUserObject() instanceof raData) {
                    if (dmtn.getUserObject() == selected) {
                        subPath = new ArrayList<Integer>();
                        subPath.add(Integer.valueOf(child));
                        return subPath;
                    }
                } else {
                    // Any child whose user object is not a raData is treated as a group and
                    // searched.
                    subPath = getSubPath(dmtn);
                    if (subPath != null) {
                        subPath.add(child);
                        return subPath;
                    }
                }
            }
        }
        return subPath;
    }

    public void update() {
        ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(root);
        // nodeStructureChanged reloads everything from root, so previously expanded groups come
        // back collapsed. The selection has to be reopened by hand.
        if (selected != null) {
            List<Integer> path = getSubPath(root);
            if (path != null) {
                int row = -1;
                while (path.size() > 0) {
                    // Takes indices from the outermost level inward. Because all groups are
                    // collapsed, each earlier sibling takes exactly one row. For path [3, 1]: row
                    // = -1+1+1 = 1 expands group 1, then row = 1+3+1 = 5 is the entry; in flat
                    // mode, path [k] gives row k.
                    row += path.remove(path.size() - 1) + 1;
                    tree.expandRow(row);
                }
                tree.setSelectionRow(row);
            }
        }
    }

    /** Factory Create TaskComponents of type DataBaseTaskComponent */
    public static class SystemTaskCompFac implements TaskView.TaskComponentFac {
        public TaskComponent createComponent(TaskView tv, AppDocument document) {
            // The Systems view over the document's SystemBase.
            final DataBaseTaskComponent dmptc = new DataBaseTaskComponent(tv, "Systems", document.getPart(
                    SystemBase.class), new Color(180, 240, 240), document);

            /* add create System Button */
            JButton buttonCreateSystem = new JButton();
            buttonCreateSystem.setToolTipText("Add FT System");
            buttonCreateSystem.setIcon(Application.getIcon("new_sysft.gif"));
            buttonCreateSystem.setPreferredSize(TaskComponent.buttonDimension);
            buttonCreateSystem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new system starts with ID 1; addData replaces that with a free ID, and
                    // only a confirmed dialog stores the system.
                    raSystem system = new raSystemFT(1);
                    system.initialize();
                    dmptc.addData(system);
                    dmptc.update();
                }
            });
            // Inserted at position 0, so the RBD button added afterwards ends up to the left of
            // this one.
            dmptc.getToolBar().add(buttonCreateSystem, 0);
            JButton buttonCreateSystem2 = new JButton();
            buttonCreateSystem2.setToolTipText("Add RBD System");
            buttonCreateSystem2.setIcon(Application.getIcon("new_sysrbd.gif"));
            buttonCreateSystem2.setPreferredSize(TaskComponent.buttonDimension);
            buttonCreateSystem2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    raSystem system = new raSystemRBD(1);
                    system.initialize();
                    dmptc.addData(system);
                    dmptc.update();
                }
            });
            dmptc.getToolBar().add(buttonCreateSystem2, 0);
            return dmptc;
        }
    }

    /** Factory Create TaskComponents of type DataBaseTaskComponent */
    public static class EventTaskCompFac implements TaskView.TaskComponentFac {
        public TaskComponent createComponent(TaskView tv, AppDocument document) {
            // The Events view over the document's raEventBase; its single creation button goes in
            // front of copy and delete.
            final DataBaseTaskComponent dmptc = new DataBaseTaskComponent(tv, "Events", document.getPart(
                    raEventBase.class), new Color(240, 180, 240), document);

            /* add create Event Button */
            JButton buttonCreateEvent = new JButton();
            buttonCreateEvent.setToolTipText("Add Event");
            buttonCreateEvent.setIcon(Application.getIcon("new_event.gif"));
            buttonCreateEvent.setPreferredSize(TaskComponent.buttonDimension);
            buttonCreateEvent.setName("Add");
            buttonCreateEvent.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // As with systems, the starting ID 1 is replaced by a free one in addData.
                    raEvent event = new raEvent(1);
                    event.initialize();
                    dmptc.addData(event);
                    dmptc.update();
                }
            });

            dmptc.getToolBar().add(buttonCreateEvent, 0);
            return dmptc;
        }
    }

    /** Factory Create TaskComponents of type DataBaseTaskComponent */
    public static class MarkovTaskCompFac implements TaskView.TaskComponentFac {
        /**
         * Asks the user for a system and options, then fills the given machine from that system's
         * minimal paths. It returns false, leaving the machine untouched, if no system was chosen.
         */
        private boolean createMachineFromPath(final AppDocument document, StateMachine machine) {
            final SystemBase base = document.getPart(SystemBase.class);
            final raEventBase events = document.getPart(raEventBase.class);
            // Extends the system selector with a checkbox for failure order and a truncation
            // spinner; both values are read after the dialog closes.
            class MyDia extends DIABlockDataSelector {
                JCheckBox orderBox;
                JSpinner truncSpinner;
                SpinnerModel sModel;
                public MyDia(raDataBase base) {
                    super(base);
                }
                protected void initComponents() {
                    super.initComponents();
                    setTitle("Create State Machine");
                    Container contentPane = getContentPane();
                    FlowLayout fl = new FlowLayout();
                    fl.setAlignment(FlowLayout.LEFT);
                    JPanel pane = new JPanel();
                    pane.setLayout(fl);
                    pane.add(new JLabel("Consider order of failures"));
                    orderBox = new JCheckBox();
                    pane.add(orderBox);
                    JPanel pane2 = new JPanel();
                    pane2.setLayout(fl);
                    pane2.add(new JLabel("Truncation level: "));

                    // Truncation defaults to 2 and may range from 1 to 100 in steps of 1.
                    SpinnerNumberModel sNModel = new SpinnerNumberModel(2,1,100,1);
                    truncSpinner = new JSpinner(sNModel);
                    pane2.add(truncSpinner);
                    JSeparator s = new JSeparator(SwingConstants.HORIZONTAL);
                    s.setPreferredSize(new Dimension(150,1));
                    JPanel sepPan = new JPanel();
                    sepPan.add(s);
                    // Each insert goes before the current last component of the content pane. The
                    // separator, the order row and the truncation row thus appear in that order,
                    // all above the last component.
                    contentPane.add(sepPan,contentPane.getComponentCount()-1);
                    contentPane.add(pane,contentPane.getComponentCount()-1);
                    contentPane.add(pane2,contentPane.getComponentCount()-1);
                    pack();
                }
                public boolean isConsiderOrder() {
                    return orderBox.isSelected();
                }
                public int getTruncLevel() {
                    return ((Integer)truncSpinner.getModel().getValue()).intValue();
                }
            }

            MyDia dataSelector = new MyDia(base);
            Application.center(dataSelector);
            dataSelector.toFront();
            dataSelector.setVisible(true);
            // Read after setVisible returns; a negative value means nothing was chosen.
            int id = dataSelector.getDataID();
            if (id >= 0) {
                calcCalculation calc = new calcCalculation();
                // Returns the minimal paths as lists of raData; they are converted below into
                // lists of IDs, one IntList per path, keeping the path order.
                raDataListList minimumPaths = calc.calculateMinpath(id, events, base);
                IntListList pathsID = new IntListList();
                for (Iterator itPaths = minimumPaths.iterator();itPaths.hasNext(); ) {
                    raDataList path = (raDataList) itPaths.next();
                    IntList intList = new IntList();
                    for (Iterator iterator = path.iterator(); iterator.hasNext(); ) {
                        raData data = (raData) iterator.next();
                        intList.add(data.getId());
                    }
                    pathsID.add(intList);
                }

                // The machine is initialized here, which is why the "Create" handlers do not
                // initialize it themselves.
                machine.initialize();

                machine.createFromMinPath(pathsID, document.getPart(raEventBase.class),
                           dataSelector.getTruncLevel(),dataSelector.isConsiderOrder());

                return true;
            } else {
                return false;
            }
        }

        public TaskComponent createComponent(TaskView tv, final AppDocument document) {
            // The Markov view over the document's MarkovBase.
            final DataBaseTaskComponent dmptc = new DataBaseTaskComponent(tv, "Markov", document.getPart(
                    MarkovBase.class), new Color(240, 240, 180), document);

            /* add create Cont. Markov Button */
            JButton buttonCreateMarkov = new JButton();
            buttonCreateMarkov.setToolTipText("Add Continuous State Machine");
            buttonCreateMarkov.setIcon(Application.getIcon("new_machine.gif"));
            buttonCreateMarkov.setPreferredSize(TaskComponent.buttonDimension);
            buttonCreateMarkov.setName("Add");
            buttonCreateMarkov.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    StateMachine sm = new StateMachineCont(1);
                    sm.initialize();
                    dmptc.addData(sm);
                    dmptc.update();
                }
            });

            // The explicit positions 0 to 3 place the four buttons, in the order they are created,
            // ahead of copy, delete and the grouping combo.
            dmptc.getToolBar().add(buttonCreateMarkov, 0);

            /* add create Disc. Markov Button */
            JButton buttonCreateMarkov2 = new JButton();
            buttonCreateMarkov2.setToolTipText("Add Discrete State Machine");
            buttonCreateMarkov2.setIcon(Application.getIcon("new_machineD.gif"));
            buttonCreateMarkov2.setPreferredSize(TaskComponent.buttonDimension);
            buttonCreateMarkov2.setName("Add");
            buttonCreateMarkov2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    StateMachine sm = new StateMachineDisc(1);
                    sm.initialize();
                    dmptc.addData(sm);
                    dmptc.update();
                }
            });

            dmptc.getToolBar().add(buttonCreateMarkov2, 1);

            /* add create Cont. Machine Button */
            JButton buttonCreateMachine = new JButton();
            buttonCreateMachine.setToolTipText("Create Continuous State Machine from RBD/FT");
            buttonCreateMachine.setIcon(Application.getIcon("create_machine.gif"));
            buttonCreateMachine.setPreferredSize(TaskComponent.buttonDimension);
            buttonCreateMachine.setName("Create");
            buttonCreateMachine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    StateMachineCont machine = new StateMachineCont(1);
                    // The machine is added through addData, and so through the dialog, only when a
                    // system was chosen and the machine was built.
                    if (createMachineFromPath(document, machine)) {
                        dmptc.addData(machine);
                        dmptc.update();
                    }
                }
            });
            dmptc.getToolBar().add(buttonCreateMachine, 2);

            /* add create Disc. Machine Button */
            JButton buttonCreateMachine2 = new JButton();
            buttonCreateMachine2.setToolTipText("Create Discrete State Machine from RBD/FT");
            buttonCreateMachine2.setIcon(Application.getIcon("create_machineD.gif"));
            buttonCreateMachine2.setPreferredSize(TaskComponent.buttonDimension);
            buttonCreateMachine2.setName("Create");
            buttonCreateMachine2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    StateMachineDisc machine = new StateMachineDisc(1);
                    // Same as the continuous version, but builds a StateMachineDisc from the
                    // chosen system's minimal paths.
                    if (createMachineFromPath(document, machine)) {
                        dmptc.addData(machine);
                        dmptc.update();
                    }
                }
            });
            dmptc.getToolBar().add(buttonCreateMachine2, 3);
            return dmptc;
        }
    }
}
