/*
 * Shows one state machine from the document's MarkovBase as an editable, scrollable
 * StateDiagramComponent, with a toolbar that picks the diagram's edit mode and popup menus for
 * blocks, nodes and transitions. The constructor builds menus and toolbar, shows the first
 * machine, restores a stored zoom, and subscribes to ZoomMessage on the application bus and DataSM
 * on the document bus, which feed setZoom and viewMachine. viewMachine replaces the diagram and
 * clears the parent-machine list, so stepDown and stepUp save that list around the call. Printing
 * runs through Pageable and Printable, where printcurrentpage chooses one page or one per machine.
 * Copy, cut and paste go through the diagram's copy buffer, and activation announces this view as
 * the paste target.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.ViewMainPanel;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.AppFramework.messages.PasteContextMessage;
import de.jalberex.AppFramework.plugins.CopyAndPastePlugin;
import de.jalberex.cosyra.messages.DataSM;
import de.jalberex.cosyra.messages.ZoomMessage;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.view.DIABlockDataSelector;
import de.jalberex.cosyra.view.DIAZoomChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class StateMachineView
	extends DocumentView 
	implements Printable, Pageable,
		CopyAndPastePlugin.CopySupport, CopyAndPastePlugin.PasteSupport
{
	/**
	 * Set from the printer job's default page by both print commands before printing;
	 * getPageFormat changes and returns this same object, so it must be set before any page is
	 * asked for.
	 */
	private PageFormat defaultPage;   
	/**
	 * The three popup menus are built once in initMenus, and each ends with a JLabel that the
	 * matching get...PopupMenu method overwrites with context text, so anything added after that
	 * label would break the cast there.
	 */
	private JPopupMenu BlockPopupMenu; 
	private JPopupMenu NodePopupMenu;
	private JPopupMenu transPopupMenu;
	/**
	 * Null until a machine is shown; most methods below call it directly, so they need a machine
	 * to have been shown first.
	 */
	protected StateDiagramComponent diagram;
	/**
	 * Kept here so that a diagram newly created in viewMachine starts at the current zoom factor.
	 */
	protected double zoom = 1;    
	private JPanel systempanel;   
	private JScrollPane ScrollPane;
	/**
	 * Looked up once in the constructor; it supplies the first machine shown and the page count
	 * when printing all machines.
	 */
	private final MarkovBase machinebase;
	public static String title = "State Machine";	
    
	public void setDefaultPage(PageFormat pageFormat) {
		defaultPage = pageFormat;
	}
	public PageFormat getDefaultPage() {
		return defaultPage;
	}
	
	/**
	 * Prints only the diagram now shown: with the flag set, getNumberOfPages reports 1 and print
	 * passes -1 to the diagram; the flag is cleared once the dialog has been answered.
	 */
	public final Command printCurrentSystemAction = new Command() {
		public boolean run() {
      PrinterJob pjob = PrinterJob.getPrinterJob();

			try {
		  setDefaultPage(pjob.defaultPage());
		  setPrintCurrentPage(true);
		  pjob.setPageable(StateMachineView.this);
		  if (pjob.printDialog()) {
				pjob.print();
		  }
			setPrintCurrentPage(false);
	    return true;
	  } catch (PrinterException pe) {
		  throw new RuntimeException(pe);
	  }      
	 }
  };	
  /**
   * Prints with the flag cleared, so the page count equals the number of machines in machinebase
   * and each page index goes to the diagram unchanged.
   */
  public final Command printAllSystemsAction = new Command() {
		public boolean run() {
      PrinterJob pjob = PrinterJob.getPrinterJob();
			try {
		  setDefaultPage(pjob.defaultPage());
		  setPrintCurrentPage(false);
		  pjob.setPageable(StateMachineView.this);
		  if (pjob.printDialog()) {
				pjob.print();
		  }
			return true;
	  } catch (PrinterException pe) {
		  throw new RuntimeException(pe);
	  }      
	 }
  };	
    /**
     * Kept as fields because their enabled state follows the selection (step down) and the
     * parent-machine list (step up).
     */
    private JMenuItem stepDownMenuItem;
	private JMenuItem stepUpMenuItem;

protected transient boolean printcurrentpage = false;    
	/**
	 * The menus and the toolbar must exist before initModel, because viewMachine enables and
	 * disables stepUpMenuItem, stepDownMenuItem and the toolbar buttons.
	 */
	public StateMachineView(AppDocument doc, ViewMainPanel dpn) {
		super(title, doc, dpn);
		machinebase = (MarkovBase) doc.getPart(MarkovBase.class); 		
		systempanel = new JPanel();
		initMenus();
		JPanel jPanel = new JPanel();
		jPanel.setLayout(new BorderLayout());
		jPanel.add(systempanel, BorderLayout.CENTER);
		jPanel.add(getToolBar(), BorderLayout.NORTH);
		setContentPane(jPanel);
		initModel();
		// Keeps the leading dot of the class name, so the key becomes
		// "DocumentPanel.StateMachineView.zoom" for this class, with 1 when nothing is stored.
		int i = this.getClass().getName().lastIndexOf(".");
		String classname = this.getClass().getName().substring(i); 
		setZoom(Application.getPreferences().getDouble("DocumentPanel" + classname + ".zoom", 1));
		// Every ZoomMessage is cast and checked against the name of StateMachineView itself, not
		// the runtime class, so only messages aimed at this view class change the zoom.
		Application.getInstance().getBus().addListener(new BusListener() {
				public void receive(Object argBusobjekt) {
					  if( ((ZoomMessage)argBusobjekt).getViewClassName().equals(StateMachineView.class.getName())) {
					  	setZoom( ((ZoomMessage)argBusobjekt).getFact() );
					  }
				}
			}, ZoomMessage.class
		);
		// Any DataSM payload is handed to viewMachine, which ignores data that is not a
		// StateMachine.
		getDocument().getBus().addListener(new BusListener() {
				public void receive(Object argBusobjekt) {
					viewMachine(((DataSM)argBusobjekt).getData());
				}
			}, DataSM.class
		);
	}
	
	/**
	 * Builds the block menu (data selection, stepping, deleting, unconnecting, masking, scale),
	 * the node menu (name, fail flag, deleting, unconnecting) and the one-item transition menu,
	 * each finished by its info label.
	 */
	private void initMenus() {
		BlockPopupMenu = new JPopupMenu();             
		NodePopupMenu = new JPopupMenu();             
		transPopupMenu = new JPopupMenu();             
		JMenuItem menuItem;
		menuItem = new JMenuItem();
		menuItem.setText("Select Data");           
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					selectData();
				} 
			}
		);
		BlockPopupMenu.add(menuItem);                  
		BlockPopupMenu.add(new JSeparator());
		stepDownMenuItem = new JMenuItem();
		stepDownMenuItem.setText("Step down");
		stepDownMenuItem.setToolTipText("show child system");
		stepDownMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					stepDown();
				} 
			}
		);
		BlockPopupMenu.add(stepDownMenuItem);
		stepUpMenuItem = new JMenuItem();
		stepUpMenuItem.setText("Step up");
		stepUpMenuItem.setToolTipText("show parent system");
		stepUpMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					stepUp();
				} 
			}
		);
		BlockPopupMenu.add(stepUpMenuItem);
		BlockPopupMenu.add(new JSeparator());
		menuItem = new JMenuItem();
		menuItem.setText("Delete");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteSelected();
				} 
			}
		);
		BlockPopupMenu.add(menuItem);                  
		BlockPopupMenu.add(new JSeparator());
		menuItem = new JMenuItem();
		menuItem.setText("Unconnect In");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteConnection(raSystem.IN);
				} 
			}
		);
		BlockPopupMenu.add(menuItem);                  
		menuItem = new JMenuItem();
		menuItem.setText("Unconnect Out");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteConnection(raSystem.OUT);
				} 
			}
		);
		BlockPopupMenu.add(menuItem);                  
		menuItem = new JMenuItem();
		menuItem.setText("Unconnect");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteConnection(raSystem.IN_OUT);
				} 
			}
		);
		BlockPopupMenu.add(menuItem);                  
		BlockPopupMenu.add(new JSeparator());
		menuItem = new JMenuItem();
		menuItem.setText("Unmask System");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					maskSystem(false);
				} 
			}
		);
		BlockPopupMenu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setText("Mask System");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					maskSystem(true);
				} 
			}
		);
		BlockPopupMenu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setText("Block Scale");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					setBlockScale();
				} 
			}
		);
		BlockPopupMenu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setText("Set Name");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
				  // Renaming applies only when exactly one node is selected and it is a StateNode
				  // or an raNode of the initial-state type; any other selection does nothing.
				  DiagramNode node = diagram.getSingleSelected();
				  if( (node != null) && (node instanceof raNode) ) {
				  	raNode ranode = (raNode)node;
				  	if( (ranode instanceof StateNode) || (ranode.getType() == raNode.TYPEINITIALSTATE) ) {
				  		diagram.setStateName(ranode);
				  	}	
				  }
				}
			}
		);
		NodePopupMenu.add(menuItem);
		
		menuItem = new JMenuItem();
		menuItem.setText("Toggle Fail State");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
				  DiagramNode node = diagram.getSingleSelected();
				  if( (node != null) && (node instanceof raNode) ) {
				  	raNode ranode = (raNode)node;
				  	if( (ranode instanceof StateNode) || (ranode.getType() == raNode.TYPEINITIALSTATE) ) {
				  		// Flips the failed flag on the same kinds of node as Set Name, then
				  		// repaints so the change shows at once.
				  		ranode.setFailed( !ranode.isFailed() );
				  		diagram.repaint();
				  	}	
				  }
				}
			}
		);
		NodePopupMenu.add(menuItem);
		
		NodePopupMenu.add(new JSeparator());
		menuItem = new JMenuItem();
		menuItem.setText("Delete");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteSelected();
				} 
			}
		);
		NodePopupMenu.add(menuItem);                  
		NodePopupMenu.add(new JSeparator());
		menuItem = new JMenuItem();
		menuItem.setText("Unconnect In");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteConnection(raSystem.IN);
				} 
			}
		);
		NodePopupMenu.add(menuItem);                  
		menuItem = new JMenuItem();
		menuItem.setText("Unconnect Out");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteConnection(raSystem.OUT);
				} 
			}
		);
		NodePopupMenu.add(menuItem);                  
		menuItem = new JMenuItem();
		menuItem.setText("Unconnect");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteConnection(raSystem.IN_OUT);
				} 
			}
		);
		NodePopupMenu.add(menuItem); 
		// The info labels go in after all items, which keeps each one the last component of its
		// menu.
		JLabel jLabel = new JLabel("Block");
		jLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		jLabel.setFont(new Font(null, Font.ITALIC, 11));
		BlockPopupMenu.add(new JSeparator());
		BlockPopupMenu.add(jLabel);
		jLabel = new JLabel("Node");
		jLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		jLabel.setFont(new Font(null, Font.ITALIC, 11));
		NodePopupMenu.add(new JSeparator());
		NodePopupMenu.add(jLabel);
		menuItem = new JMenuItem();
		menuItem.setText("Delete");
		menuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					diagram.deleteTransition();
				} 
			}
		);
		transPopupMenu.add(menuItem);
		jLabel = new JLabel("Trans");
		jLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		jLabel.setFont(new Font(null, Font.ITALIC, 11));
		transPopupMenu.add(new JSeparator());
		transPopupMenu.add(jLabel);
	}
	
	/**
	 * For each selected DataNode whose source differs from datatype, the data id is reset to -1
	 * and the system masked before the source switches, so the block no longer points at an id
	 * from the old source. The diagram is repainted for each DataNode, changed or not.
	 */
	private void setBlockDataType(int datatype) {
		for(int i=0; i<diagram.getSelected().size(); i++) {
			DiagramNode dn = diagram.getSelected().get(i);
			if( (dn != null) && (dn instanceof DataNode) ) {
				DataNode node = (DataNode)dn;
				if( datatype != node.getDataSource() ) {
					node.setDataId(-1);
					node.setMaskSystem(true);
					node.setDataSource(datatype);
				}
				diagram.repaint();
			}
		}
	}	
	/**
	 * Works on a single selected DataNode only; the selector is placed at the centre of the
	 * parent's bounds, so bounds (100, 50, 800, 600) put it at (500, 350).
	 */
	public void selectData() {
		DiagramNode node = diagram.getSingleSelected();
		if( (node != null) && (node instanceof DataNode) ) {
			DataNode dataNode = (DataNode)node;
			DIABlockDataSelector form = new DIABlockDataSelector(getDocument(), dataNode);
			Rectangle rec = this.getParent().getBounds();
			form.setLocation( rec.x + (rec.width / 2) , rec.y + (rec.height / 2) );
			form.toFront();
			form.setVisible(true);
			diagram.repaint();
		}
	}	
	
	/**
	 * Resolves the selected block's id in MarkovBase (only for the MASCHINEBASE source), pushes
	 * the shown machine onto systemHirar and shows the child. Because viewMachine sets systemHirar
	 * to null, the list is held in xstore and restored afterwards. Example: viewing A and stepping
	 * into B leaves [A]; stepping on into C leaves [A, B]. If the child is the machine already
	 * shown, the diagram is kept but the current machine is still pushed.
	 */
	public void stepDown() {
		 if(diagram == null) return;
		 DiagramNode node = diagram.getSingleSelected();
		 if( (node != null) && (node instanceof DataNode) ) {
			 DataNode datanode = (DataNode)node;
			 StateMachine machine = null;
			 if( datanode.getDataSource() == DataNode.MASCHINEBASE ) {
				machine = ((MarkovBase)getDocument().getPart(MarkovBase.class)).getMachineById(datanode.getDataId());
			 }	
			 if(machine == null) return;
			 if(systemHirar == null) {
				 systemHirar = new LinkedList<raSystem>();
			 }
			 if(diagram.getMachine() != null) systemHirar.add(diagram.getMachine());
			 // viewMachine resets the hierarchy, so keep it across the call
			 List<raSystem> xstore = systemHirar;
			 viewMachine(machine);
			 systemHirar = xstore;
			 stepUpMenuItem.setEnabled(true);
			 toolBar.getStepUpButton().setEnabled(true);
		 }
	}
	/**
	 * Pops the last parent and shows it, again keeping the list across viewMachine. With [A, B]
	 * while C is shown, B is shown and [A] remains, so the step-up controls stay enabled; popping
	 * A empties the list and disables them.
	 */
	public void stepUp() {
		if ((systemHirar != null) && (systemHirar.size() > 0)) {
			raSystem systemstore = systemHirar.remove(systemHirar.size()-1);
			if(systemstore != null) {
				List<raSystem> xstore = systemHirar;
				viewMachine(systemstore);
				systemHirar = xstore;
			}			 
			stepUpMenuItem.setEnabled( systemHirar.size() > 0 );
			toolBar.getStepUpButton().setEnabled( systemHirar.size() > 0 );
		}	
	}
	
	/**
	 * With no diagram yet, only the value is stored; viewMachine applies it to the next diagram it
	 * creates.
	 */
	public void setZoom(double arg) {
		zoom = arg;
		if(diagram != null) diagram.setZoom(arg);
	}
	
	public boolean isPrintCurrentPage() {
		return printcurrentpage;
	}

	
	public void setPrintCurrentPage(boolean bool) {
		printcurrentpage = bool;
	}
	/**
	 * One page in current-page mode, otherwise one page per machine in machinebase.
	 */
	public int getNumberOfPages() {
		return isPrintCurrentPage() ? 1 : machinebase.size();
	}
  /**
   * Every page index gets the same shared defaultPage object, switched to landscape.
   */
  public PageFormat getPageFormat(int n)
  {
 	PageFormat page = getDefaultPage();
 	page.setOrientation(PageFormat.LANDSCAPE);
 	return page;
  }
	public Printable getPrintable(int n) {
		return this;
	}
	/**
	 * In current-page mode the diagram receives -1 instead of the job's page index; otherwise the
	 * index is passed on as is.
	 */
	public int print(Graphics g, PageFormat pf, int pageN) throws PrinterException {
		if (pageN > getNumberOfPages()) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2d = (Graphics2D)g;
		if(isPrintCurrentPage()) {
		  diagram.print(g2d, pf, -1);
		} else {
		  diagram.print(g2d, pf, pageN);
		}  		
		return PAGE_EXISTS;
	}

	/**
	 * A new diagram is built only when no diagram exists or a different machine arrives.
	 * Rebuilding clears the parent list, disables both step controls, applies the stored zoom and
	 * wraps the diagram in a white scroll pane that moves 20 pixels per unit. The title is
	 * refreshed and the view brought to front even when the same machine is passed again.
	 */
	public void viewMachine( raData source ) {
		if( source instanceof StateMachine ) {
			StateMachine sm = (StateMachine)source;
			if( (diagram == null) || (diagram.getMachine() != sm) ) {
				systempanel.removeAll();
				diagram = new StateDiagramComponent(this, sm, doc);
				systemHirar = null;
				stepUpMenuItem.setEnabled(false);
				toolBar.getStepUpButton().setEnabled(false);
				stepDownMenuItem.setEnabled(false);
				toolBar.getStepDownButton().setEnabled(false);
				setZoom(zoom);
				ScrollPane = new JScrollPane();
				ScrollPane.getViewport().setBackground(java.awt.Color.white);
				ScrollPane.setViewportView(diagram);
				ScrollPane.getHorizontalScrollBar().setUnitIncrement(20);
				ScrollPane.getVerticalScrollBar().setUnitIncrement(20);
				systempanel.setLayout(new BorderLayout());
				systempanel.add(ScrollPane, BorderLayout.CENTER);
				systempanel.validate();
				// setSelected, unlike doClick, fires no action listener, so this only marks Edit
				// as the selected button in the group.
				toolBar.getEditToggleButton().setSelected(true);
				// Repair transitions can be drawn only in StateMachineDisc machines.
				toolBar.getConnectRepToggleButton().setEnabled(sm instanceof StateMachineDisc);
			}
			setTitle(getTitleText());
			this.toFront();
		}
	}
	/**
	 * Needs a diagram; for a machine with id 3 and name "Pump" the result is "State Machine: 3,
	 * Pump".
	 */
	private String getTitleText() {
		String sResult = "";
		raData machine = diagram.getMachine();
		if(machine == null) {
			sResult = "State Machine";
		} else {
			sResult = "State Machine: " + Integer.toString(machine.getId());
			sResult += ( ", " + machine.getName() );
		}	
		return sResult;
	}
	/**
	 * Shows the machine at index 0 only while no diagram exists and the base is not empty;
	 * otherwise the panel stays empty. An existing diagram is just repainted.
	 */
	public void initModel() {
	    if(diagram == null) {
	      systempanel.removeAll();
		  if((getDocument() != null) && (machinebase.size() > 0)) {
		  	viewMachine(machinebase.getMachineByIndex(0));
		  } 
		}  
		if(diagram != null) diagram.repaint();
	}

	/**
	 * The last component is the "Trans" label added in initMenus; its text is replaced by the
	 * transition's own string each time the menu is requested.
	 */
	public JPopupMenu getTransPopupMenu(StateTransition trans) {
		JLabel jLabel = (JLabel)transPopupMenu.getComponent(transPopupMenu.getComponentCount() - 1);
		jLabel.setText( trans.getTransitionString() );
		return transPopupMenu;
	}	
	
	/**
	 * The label shows the node position, for example "Node x=120,y=40" for a node at (120, 40).
	 */
	public JPopupMenu getNodePopupMenu(raNode source) {
		JLabel jLabel = (JLabel)NodePopupMenu.getComponent(NodePopupMenu.getComponentCount() - 1);
		jLabel.setText( "Node x=" + Integer.toString(source.getXPosition()) + ",y=" + Integer.toString(source.getYPosition()) );
		return NodePopupMenu;
  }
  
	/**
	 * Same pattern as the node menu, giving for example "Block x=120,y=40".
	 */
	public JPopupMenu getBlockPopupMenu(DataNode source) {
		JLabel jLabel = (JLabel)BlockPopupMenu.getComponent(BlockPopupMenu.getComponentCount() - 1);
		jLabel.setText( "Block x=" + Integer.toString(source.getXPosition()) + ",y=" + Integer.toString(source.getYPosition()) );
		return BlockPopupMenu;
	}	
  
	public void deleteSelected() {
	  diagram.deleteSelected();
	}
  
	/**
	 * The point is the centre of the parent's bounds: bounds (0, 0, 600, 400) place the node at
	 * (300, 200).
	 */
	public void addNode() {
		Rectangle rec = this.getParent().getBounds();
	  diagram.addConnectionNode( new Point( rec.x + (rec.width / 2) , rec.y + (rec.height / 2) ));
	}
  
	/**
	 * Created on the first getToolBar call in the constructor; viewMachine, stepDown, stepUp and
	 * setSelection reach its buttons through this field.
	 */
	private StateMachineToolBar toolBar = null;
  
	private StateMachineToolBar getToolBar() {
	  if( toolBar == null ) toolBar = new StateMachineToolBar();
	  return toolBar;
	}
  
	/**
	 * The five mode buttons share one ButtonGroup, so only one mode is selected at a time;
	 * collect, step down and step up are plain buttons. Each getter creates its button on first
	 * call and returns that same instance afterwards, so the constructor can call them twice.
	 */
	private class StateMachineToolBar extends JToolBar {
		private JToggleButton editToggleButton = null;
		private JToggleButton blockEventToggleButton = null;
		private JToggleButton blockSystemToggleButton = null;
		private JToggleButton connectToggleButton = null;
		private JToggleButton connectRepToggleButton = null;
		private JButton stepDownButton = null;
		private JButton collectButton = null;
		private JButton stepUpButton = null;
		public StateMachineToolBar() {
			super();
			ButtonGroup toolGroup = new ButtonGroup();
			add(getEditToggleButton(), null);
			add(getBlockEventToggleButton(), null);
			add(getBlockSystemToggleButton(), null);
			add(getConnectToggleButton(), null);
			add(getConnectRepToggleButton(), null);
			this.addSeparator(new Dimension(20, 0));
			add(getCollectButton());
			this.addSeparator(new Dimension(20, 0));
			add(getStepDownButton());
			add(getStepUpButton());
			toolGroup.add(getEditToggleButton());
			toolGroup.add(getBlockEventToggleButton());
			toolGroup.add(getBlockSystemToggleButton());
			toolGroup.add(getConnectToggleButton());
			toolGroup.add(getConnectRepToggleButton());
		}
		private JToggleButton getEditToggleButton() {
			if (editToggleButton == null) {
				editToggleButton = new JToggleButton();
				editToggleButton.setToolTipText("Edit");
				editToggleButton.setIcon(Application.getIcon("arrow16.gif"));
				editToggleButton.setSelected(true);
				editToggleButton.setMinimumSize(new Dimension(28, 28));
				editToggleButton.setMaximumSize(new Dimension(28, 28));
				editToggleButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							// Each mode button skips the call while no diagram exists, so clicking
							// before any machine is shown only changes the button group.
							if(diagram != null) diagram.setMode(StateDiagramComponent.EDIT);
						} 
					}
				);
			}
			return editToggleButton;
		}
		private JToggleButton getBlockEventToggleButton() {
			if (blockEventToggleButton == null) {
				blockEventToggleButton = new JToggleButton();
				blockEventToggleButton.setToolTipText("State");
				blockEventToggleButton.setIcon(Application.getIcon("node_state.gif"));
				blockEventToggleButton.setMinimumSize(new Dimension(28, 28));
				blockEventToggleButton.setMaximumSize(new Dimension(28, 28));
				blockEventToggleButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							if(diagram != null) diagram.setMode(StateDiagramComponent.BLOCK);
						} 
					}
				);
			}
			return blockEventToggleButton;
		}
		private JToggleButton getBlockSystemToggleButton() {
			if (blockSystemToggleButton == null) {
				blockSystemToggleButton = new JToggleButton();
				blockSystemToggleButton.setToolTipText("Child Diagram");
				blockSystemToggleButton.setIcon(Application.getIcon("block_machine.gif"));
				blockSystemToggleButton.setMinimumSize(new Dimension(28, 28));
				blockSystemToggleButton.setMaximumSize(new Dimension(28, 28));
				blockSystemToggleButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							if(diagram != null) diagram.setMode(StateDiagramComponent.BLOCK_SYSTEM);
						} 
					}
				);
			}
			return blockSystemToggleButton;
		}
		private JToggleButton getConnectToggleButton() {
			if (connectToggleButton == null) {
				connectToggleButton = new JToggleButton();
				connectToggleButton.setToolTipText("Transition");
				connectToggleButton.setIcon(Application.getIcon("connection16.gif"));
				connectToggleButton.setMinimumSize(new Dimension(28, 28));
				connectToggleButton.setMaximumSize(new Dimension(28, 28));
				connectToggleButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							if(diagram != null) diagram.setMode(StateDiagramComponent.CONNECT);
						} 
					}
				);
			}
			return connectToggleButton;
		}
		private JToggleButton getConnectRepToggleButton() {
			if (connectRepToggleButton == null) {
				connectRepToggleButton = new JToggleButton();
				connectRepToggleButton.setToolTipText("Repair Transition");
				connectRepToggleButton.setIcon(Application.getIcon("connectionRep16.gif"));
				connectRepToggleButton.setMinimumSize(new Dimension(28, 28));
				connectRepToggleButton.setMaximumSize(new Dimension(28, 28));
				connectRepToggleButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							if(diagram != null) diagram.setMode(StateDiagramComponent.CONNECT_REP);
						} 
					}
				);
			}
			return connectRepToggleButton;
		}
		private JButton getStepDownButton() {
			if (stepDownButton == null) {
				stepDownButton = new JButton();
				stepDownButton.setToolTipText("show child diagram");
				stepDownButton.setIcon(Application.getIcon("stepdown.gif"));
				stepDownButton.setMinimumSize(new Dimension(28, 28));
				stepDownButton.setMaximumSize(new Dimension(28, 28));
				stepDownButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							stepDown();
						} 
					}
				);
			}
			return stepDownButton;
		}
		private JButton getCollectButton() {
			if (collectButton == null) {
				collectButton = new JButton();
				collectButton.setToolTipText("Collect equivalent states");
				collectButton.setIcon(Application.getIcon("collect.gif"));
				collectButton.setMinimumSize(new Dimension(28, 28));
				collectButton.setMaximumSize(new Dimension(28, 28));
				collectButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							if(diagram == null) return;
							// Runs the machine's collectStates, then empties the selection and
							// repaints.
							diagram.getMachine().collectStates();
							diagram.getSelected().clear();
							diagram.repaint();
						} 
					}
				);
			}
			return collectButton;
		}
		private JButton getStepUpButton() {
			if (stepUpButton == null) {
				stepUpButton = new JButton();
				stepUpButton.setToolTipText("show parent diagram");
				stepUpButton.setIcon(Application.getIcon("stepup.gif"));
				stepUpButton.setMinimumSize(new Dimension(28, 28));
				stepUpButton.setMaximumSize(new Dimension(28, 28));
				stepUpButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							stepUp();
						} 
					}
				);
			}
			return stepUpButton;
		}
	}
	/**
	 * doClick fires the button's listener as well as selecting it, so 'e', 'b', 's', 'c' and 'r'
	 * change both the group and the diagram mode; any other character does nothing.
	 */
	public void setMode(char mode) {
		if(mode == 'e') toolBar.editToggleButton.doClick();
		if(mode == 'b') toolBar.blockEventToggleButton.doClick();
		if(mode == 's') toolBar.blockSystemToggleButton.doClick();
		if(mode == 'c') toolBar.connectToggleButton.doClick();
		if(mode == 'r') toolBar.connectRepToggleButton.doClick();
	}
  
	public raSystem getSystem() {
	  return diagram.getMachine();
	}
  
	public StateDiagramComponent getDiagram() {
	  return diagram;
	}
	
	/**
	 * Parent machines reached through stepDown, the last entry being the direct parent of the
	 * shown machine; null after viewMachine builds a new diagram.
	 */
	private List<raSystem> systemHirar;

	/**
	 * The mask flag changes only for a single selected DataNode with the MASCHINEBASE source; any
	 * single DataNode is repainted either way.
	 */
	public void maskSystem(boolean mask) {
	  DiagramNode node = diagram.getSingleSelected();
	  if( (node != null) && (node instanceof DataNode) ) {
	  	DataNode dn = (DataNode)node;
	  	if( dn.getDataSource() == DataNode.MASCHINEBASE ) {
	  		dn.setMaskSystem(mask);
	  	}	
			diagram.repaint();
	  }	
	}  
  
  /**
   * The chooser starts at the current block scale cut to an int, with 1 and 51 as its further
   * arguments; its value is read as soon as setVisible returns and stored as the new scale.
   */
  public void setBlockScale() {
	  DiagramNode node = diagram.getSingleSelected();
	  if( (node != null) && (node instanceof DataNode) ) {
	    DataNode datanode = (DataNode)node;
			
			DIAZoomChooser form = 
				new DIAZoomChooser( (int)(datanode.getBlockScale()), 1, 51);
			Rectangle rec = this.getParent().getBounds();
			form.setLocation( rec.x + (rec.width / 2) , rec.y + (rec.height / 2) );
      form.setVisible(true);
			datanode.setBlockScale( form.getZoom() );
	  	diagram.repaint();
		}
	}   
	
	/**
	 * Step down starts disabled and is re-enabled only for a single selected DataNode with a data
	 * id of 0 or more and the MASCHINEBASE source, matching what stepDown can resolve.
	 */
	public void setSelection(StateDiagramComponent.DiagramSelection selection) {
		super.setSelection(selection); 
		stepDownMenuItem.setEnabled(false);
    toolBar.getStepDownButton().setEnabled(false);
    DiagramNode dn = selection.getFirst();
    if( (selection.size() == 1) && (dn instanceof DataNode) ) {
      DataNode datanode = (DataNode)dn;
      if(
      	(datanode.getDataId() >= 0) &&
      	(datanode.getDataSource() == DataNode.MASCHINEBASE)				
      )	{
        stepDownMenuItem.setEnabled(true);
        toolBar.getStepDownButton().setEnabled(true);
      }
	  }
  }
  
  /**
   * The buffer holds the current selection together with the machine it belongs to.
   */
  public Object copySelection() {
  	return ( new StateDiagramComponent.DiagramCopyBuffer(diagram.getSelected(), diagram.getMachine()) );
  }
  
  /**
   * The buffer is built before deleteSelected runs, so it still holds the nodes that the delete
   * removes.
   */
  public Object cutSelection() {
  	StateDiagramComponent.DiagramCopyBuffer cb = new StateDiagramComponent.DiagramCopyBuffer(diagram.getSelected(), diagram.getMachine()); 
  	diagram.deleteSelected();  
  	return cb;
  }
 
  /**
   * The buffer pastes into the shown machine using the current selection; the instanceof test
   * already turns away null.
   */
  public void paste(Object pasteContext) {
  	if( (pasteContext != null) && (pasteContext instanceof StateDiagramComponent.DiagramCopyBuffer) ) {
  	  ((StateDiagramComponent.DiagramCopyBuffer)pasteContext).paste(diagram.getSelected(), diagram.getMachine());	
  	  diagram.repaint();
  	}	
  }
 
	public boolean allowsPaste(Object pasteContext) {
  	return pasteContext instanceof StateDiagramComponent.DiagramCopyBuffer;
  }
  
	public boolean allowsCopy() {
  	return diagram.getSelected().size() > 0;
  }

	public boolean allowsCut() {
  	return diagram.getSelected().size() > 0;
  } 
  
  /**
   * On activation this view is sent on the bus as the paste context, and on deactivation null is
   * sent, clearing it.
   */
  public void setActive(boolean active) {
  	super.setActive(active);
  	if( active ) {
			Application.getInstance().getBus().send(new PasteContextMessage(this));
	  } else {
			Application.getInstance().getBus().send(new PasteContextMessage(null));
	  }
  }
}
