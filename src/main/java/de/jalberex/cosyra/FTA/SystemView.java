/*
 * Shows one raSystemRBD or raSystemFT of the document in a DiagramComponent, and turns popup
 * menus, toolbar buttons and bus messages into edits on that diagram's selection. The constructor
 * builds the menus and the toolbar, shows the first system of the SystemBase, and then listens for
 * DataSM messages (which show another system) and ZoomMessages (which rescale the diagram).
 * Showing a new system rebuilds the diagram and resets all navigation state. stepDown and stepUp
 * walk into a block's child system and back by keeping a stack of parent systems. The class also
 * serves as its own Pageable and Printable for printing, and wraps the selection in a
 * DiagramCopyBuffer for copy, cut and paste.
 */
package de.jalberex.cosyra.FTA;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.ViewMainPanel;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.AppFramework.messages.PasteContextMessage;
import de.jalberex.AppFramework.messages.ViewSelectionMessage;
import de.jalberex.AppFramework.plugins.CopyAndPastePlugin;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.messages.DataSM;
import de.jalberex.cosyra.messages.ZoomMessage;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.diagram.raSystemFT;
import de.jalberex.cosyra.model.diagram.raSystemRBD;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.view.DIABlockDataSelector;
import de.jalberex.cosyra.view.DIAZoomChooser;
import de.jalberex.cosyra.view.DiagramComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class SystemView extends DocumentView 
                        implements Printable, Pageable, CopyAndPastePlugin.CopySupport, CopyAndPastePlugin.PasteSupport
{
	/**
	 * One size shared by every toolbar button, so all buttons get the same 28 by 28 preferred
	 * size.
	 */
	protected static Dimension BUTTON_SIZE = new Dimension(28, 28);

	/**
	 * Page format for printing; each print command reloads it from the printer job's default page
	 * before printing.
	 */
	protected PageFormat defaultPage;
	protected JPopupMenu BlockPopupMenu;
	protected JPopupMenu NodePopupMenu;
	/**
	 * The diagram being shown; it stays null until a system is first viewed, and it is replaced
	 * each time a different system is shown.
	 */
	protected DiagramComponent diagram;
	/**
	 * Last zoom factor that was requested; it is kept here so that updateView can apply it again
	 * to each newly built diagram.
	 */
	protected double zoom = 1;
	protected JPanel systempanel;
	protected JScrollPane ScrollPane;
	protected final SystemBase sysbase;
	protected JMenuItem stepDownMenuItem;
	protected JMenuItem stepUpMenuItem;
	/**
	 * Stack of parent systems that stepDown has left, with the nearest parent last; it is null or
	 * empty at top level, and updateView clears it to null.
	 */
	protected java.util.List<raSystem> systemHirar;
	protected SystemViewToolBar toolBar = null;

	public SystemView (String title,
					  AppDocument doc, 
					  ViewMainPanel mainpanel,
					  SystemBase sysbase)
	{
		// Menus must exist before initModel runs, because viewSystem calls updateView, and
		// updateView enables and disables the step menu items.
		super (title, doc, mainpanel);
		this.sysbase = sysbase;
		systempanel = new JPanel();

		initMenus();

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(systempanel,BorderLayout.CENTER);
		// At this point diagram is still null, so getToolBar hides the toolbar; the first
		// updateView call makes it visible again.
		panel.add(getToolBar(), BorderLayout.NORTH);
		setContentPane (panel);		
		initModel();
		initZommListener();

		//register listener for view redraw cmd
		getDocument().getBus().addListener(new BusListener() {
			public void receive(Object message)
			{
				// Every message sent to this listener is cast to DataSM; viewSystem then ignores
				// any data that is neither an RBD nor an FT system.
				DataSM msg = (DataSM)message;
				viewSystem (msg.getData());
			}
		}, DataSM.class);
	}

	/**
	 *	Registers a BusListener to react on zoom messages.
	 *	The view listens only to messages of the zoom class name of the current view
	 */
	protected void initZommListener ()
	{
		// The substring keeps the leading dot, so the preference key below becomes
		// "DocumentPanel.SystemView.zoom", and 1 is used when nothing is stored.
		int i = SystemView.class.getName().lastIndexOf(".");
		String cn = SystemView.class.getName().substring(i);

		// get the stored zoom
		setZoom(Application.getPreferences().getDouble("DocumentPanel" + cn + ".zoom", 1));

		// The listener is registered on the application-wide bus rather than on the document bus,
		// so zoom changes reach every open SystemView at once.
		Application.getInstance().getBus().addListener(new BusListener() {
			public void receive (Object message)
			{
				// The check compares against the full class name of SystemView, so a message meant
				// for any other view class is ignored.
				if (((ZoomMessage)message).getViewClassName().equals(SystemView.class.getName()))
				{
					setZoom (((ZoomMessage)message).getFact());
				}
			}
		}, ZoomMessage.class);
	}

	public void setDefaultPage (PageFormat pageformat)
	{
		defaultPage = pageformat;
	}

	public PageFormat getDefaultPage ()
	{
		return defaultPage;
	}


	/**
	 * Created lazily by getBlockTypeMenu; its radio items sit at index 0 for Event and index 1 for
	 * System, and the block popup relies on those positions.
	 */
	protected JMenu blockTypeMenu;

	protected JMenu getBlockTypeMenu ()
	{
	    if (blockTypeMenu == null)
	    {
	        blockTypeMenu = new JMenu ("Set Data Type");
	        // The button group makes the two radio items exclusive; getBlockPopupMenu selects the
	        // one that matches the clicked block's data source.
	        ButtonGroup blockTypeGroup = new ButtonGroup();

	        JRadioButtonMenuItem eventMenu = new JRadioButtonMenuItem ();
	        eventMenu.setText ("Event");
	        eventMenu.addActionListener (new ActionListener ()
	        {
			    public void actionPerformed(ActionEvent e)
			    {
					setBlockDataType (DataNode.EVENTBASE);
				}
			});	        
	        blockTypeMenu.add(eventMenu);
	        blockTypeGroup.add (eventMenu);

	        JRadioButtonMenuItem systemMenu = new JRadioButtonMenuItem ();
	        systemMenu.setText ("System");
	        systemMenu.addActionListener (new ActionListener ()
	        {
			    public void actionPerformed(ActionEvent e)
			    {
					setBlockDataType (DataNode.SYSTEMBASE);
				}
			});	        
	        blockTypeMenu.add(systemMenu);
	        blockTypeGroup.add (systemMenu);
	    }
	    return blockTypeMenu;
	}

	/**
	 * Builds both popup menus once; the item order matters, because getNodePopupMenu and
	 * getBlockPopupMenu find their items and the trailing label by counting back from the end.
	 */
	private void initMenus ()
	{
		// Create the block popup menu
		//
		BlockPopupMenu = new JPopupMenu();

		JMenuItem mi = BlockPopupMenu.add("Select Data");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				selectData();
			}
		});

		BlockPopupMenu.add(getBlockTypeMenu());

		BlockPopupMenu.add(new JSeparator());
		stepDownMenuItem = BlockPopupMenu.add("Step down");
		stepDownMenuItem.setToolTipText("show child system");
		stepDownMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				stepDown();
			}
		});

		stepUpMenuItem = BlockPopupMenu.add("Step up");
		stepUpMenuItem.setToolTipText("show parent system");
		stepUpMenuItem.addActionListener
		(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				stepUp();
			}
		});
		BlockPopupMenu.add(new JSeparator());

		mi = BlockPopupMenu.add ("Delete");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				diagram.deleteSelected();
			}
		});
		BlockPopupMenu.add(new JSeparator());

		mi = BlockPopupMenu.add ("Unconnect In");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				diagram.deleteConnection(raSystem.IN);
			}
		});

		mi = BlockPopupMenu.add ("Unconnect Out");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				diagram.deleteConnection(raSystem.OUT);
			}
		});

		mi = BlockPopupMenu.add("Unconnect");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				diagram.deleteConnection(raSystem.IN_OUT);
			}
		});

		BlockPopupMenu.add(new JSeparator());

		mi = BlockPopupMenu.add("Unmask System");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				maskSystem(false);
			}
		});
		
		mi = BlockPopupMenu.add("Mask System");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				maskSystem(true);
			}
		});

		mi = BlockPopupMenu.add("Block Scale");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				setBlockScale();
			}
		});

		// Create the node popup menu
		//
		NodePopupMenu = new JPopupMenu();

		mi = NodePopupMenu.add ("Delete");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				diagram.deleteSelected();
			}
		});
		NodePopupMenu.add(new JSeparator());


		mi = NodePopupMenu.add("Unconnect");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				diagram.deleteConnection(raSystem.IN_OUT);
			}
		});

		NodePopupMenu.add(new JSeparator());

		mi = NodePopupMenu.add("And Gate");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				selectGate(raNode.GATEAND);
			}
		});

		mi = NodePopupMenu.add("Or Gate");
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				selectGate(raNode.GATEOR);
			}
		});

		JLabel lbl;

		// The label is always added last to each popup menu; the popup getters overwrite its text
		// with the position of the clicked element.
		lbl = new JLabel("Block");
		lbl.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		lbl.setFont(new Font(null,Font.ITALIC,11));
		BlockPopupMenu.add(new JSeparator());
		BlockPopupMenu.add(lbl);

		lbl = new JLabel("Node");
		lbl.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		lbl.setFont(new Font(null,Font.ITALIC,11));
		NodePopupMenu.add(new JSeparator());
		NodePopupMenu.add(lbl);
	}

	/**
	 * Sets the given gate on every raNode in the selection and skips any other kind of node; it
	 * repaints once for each node it changes.
	 */
	private void selectGate (int gate)
	{
		DiagramComponent.DiagramSelection sel = diagram.getSelected();
		for (int i = 0; i < diagram.getSelected().size(); i++)
		{
			DiagramNode nd = sel.get(i);
			if (nd != null)
			{
				if (nd instanceof raNode)
				{
					((raNode)nd).setGate(gate);
					repaintDiagram();
				}
			}
		}
	}

	/**
	 * Changing the source of a block also resets its data id to -1 and masks it, since the old id
	 * belongs to the other source; selecting the source a block already has leaves that block
	 * unchanged.
	 */
	protected void setBlockDataType (int datatype)
	{
		DiagramComponent.DiagramSelection sel = diagram.getSelected();
		for (int i = 0; i < diagram.getSelected().size(); i++)
		{
			DiagramNode nd = sel.get(i);
			if (nd != null)
			{
				if (nd instanceof DataNode)
				{
					DataNode dat = (DataNode)nd;
					if (datatype != dat.getDataSource())
					{
						dat.setDataId(-1);
						dat.setMaskSystem(true);
						dat.setDataSource (datatype);
					}
					repaintDiagram();
				}
		    }
		}
	}

	public void selectData ()
	{
		// Acts only when exactly one element is selected and that element is a DataNode.
		DiagramNode nd = diagram.getSingleSelected();
		if (nd != null) 
		{
			if (nd instanceof DataNode) 
			{
				DataNode blk = (DataNode) nd;
				DIABlockDataSelector selector = new DIABlockDataSelector(getDocument(), blk);
				Rectangle r = getParent().getBounds();
				// The dialog is first placed at the center of the parent's bounds, then
				// Application.center moves it again.
				selector.setLocation(r.x + r.width / 2, r.y + r.height / 2);
				Application.center(selector);
				selector.toFront();
				selector.setVisible(true);
				// Repaints once setVisible has returned, so the diagram picks up any data the
				// selector assigned to the block.
				repaintDiagram();
			}
		}
	}

	/**
	 * Opens the child system of a single selected block whose source is SYSTEMBASE. The system
	 * that was being shown is pushed onto systemHirar, and then the step-up controls are enabled.
	 */
	public void stepDown()
	{
		DiagramNode nd = diagram.getSingleSelected();
		if (nd != null)
		{
			if (nd instanceof DataNode)
			{
				DataNode dat = (DataNode)nd;
				raSystem system = null;

				if (dat.getDataSource() == DataNode.SYSTEMBASE)
				{
					// Looks the id up in the document's SystemBase part; if no system has that id
					// the result is null and nothing changes.
					system = getDocument().getPart(SystemBase.class).getSystemById(dat.getDataId());
				}
				if (system != null)
				{
					if (systemHirar == null)
						systemHirar = new LinkedList<raSystem>();
					if (diagram.getSystem() != null)
						systemHirar.add (diagram.getSystem());

					// viewSystem resets the hierarchy, so keep it across the call
					java.util.List parentStack = systemHirar;
					viewSystem(system);
					this.systemHirar = parentStack;

					stepUpMenuItem.setEnabled(true);
					getToolBar().getStepUpButton().setEnabled(true);
				}
			}
		}
	}

	/**
	 * Pops the nearest parent and shows it again, keeping the rest of the stack. For example, if
	 * the stack is [A, B] while C is shown, this shows B, leaves [A], and step up stays enabled.
	 */
	public void stepUp()
	{
		if (systemHirar != null && systemHirar.size() > 0)
		{
			raSystem system = systemHirar.remove(systemHirar.size()-1);
			if (system != null)
			{
				java.util.List parentStack = systemHirar;
				viewSystem(system);
				this.systemHirar = parentStack;
			}
			// Runs even when the popped entry was null, so the controls always match the size of
			// the stack that is left.
			stepUpMenuItem.setEnabled(systemHirar.size() > 0);
			getToolBar().getStepUpButton().setEnabled(systemHirar.size() > 0);
		}
	}

	/**
	 * The factor is stored even when no diagram exists yet; updateView applies it later.
	 */
	public void setZoom (double fact)
	{
		this.zoom = fact;

		if (diagram != null)
			diagram.setZoom (fact);
	}

	/**
	 * When true, printing treats the job as a single page and asks the diagram to print the page
	 * it is showing.
	 */
	protected transient boolean printcurrentpage = false;
	public boolean isPrintCurrentPage() { return printcurrentpage;}
	public void setPrintCurrentPage (boolean flag) { printcurrentpage = flag;}

	// Pageable
	public int getNumberOfPages()
	{
		if (isPrintCurrentPage())
			return 1;
		else
			return sysbase.size();
	}

	/**
	 * Sets landscape orientation on the shared default page object itself and returns it for every
	 * page index, so setDefaultPage must have been called first.
	 */
	public PageFormat getPageFormat(int pageIndex) 
	{
		PageFormat pf1 = getDefaultPage();
		pf1.setOrientation(PageFormat.LANDSCAPE);
		return pf1;
	}

	public Printable getPrintable(int pageIndex)
	{
		return this;
	}

	public int print(Graphics grp, PageFormat pf, int pageIndex) throws PrinterException
	{
		// Reports NO_SUCH_PAGE only when the index is greater than the page count.
		if (pageIndex > getNumberOfPages())
		{
			return Printable.NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) grp;

		// A page index of -1 asks the diagram for its current page; otherwise the page index is
		// passed through unchanged.
		if (isPrintCurrentPage())
			diagram.print(g2, pf, -1);
		else
			diagram.print(g2, pf, pageIndex);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Prints just the shown system. The single-page flag is set before the job reads the Pageable,
	 * and it is cleared again once printing or the dialog has finished.
	 */
	public final Command printCurrentSystemAction = new Command ()
	{
		public boolean run ()
		{
			PrinterJob printJob = PrinterJob.getPrinterJob();
			try
			{
				setDefaultPage (printJob.defaultPage());
				setPrintCurrentPage (true);
				printJob.setPageable(SystemView.this);

				// If the user cancels the dialog nothing is printed, but the flag is still reset.
				if (printJob.printDialog())
					printJob.print();

				setPrintCurrentPage (false);

			} catch (PrinterException ex)
			{
				// Printer failures are rethrown unchecked, because Command.run does not declare
				// PrinterException.
				throw new RuntimeException (ex);
			}
			return true;
		}
	};

	/**
	 * Prints every system in the SystemBase, with page count and page contents taken from this
	 * view through the Pageable callbacks.
	 */
	public final Command printAllSystemsAction = new Command ()
	{
		public boolean run ()
		{
			PrinterJob printJob = PrinterJob.getPrinterJob();
			try
			{
				setDefaultPage (printJob.defaultPage());
				setPrintCurrentPage (false);
				printJob.setPageable(SystemView.this);
				if (printJob.printDialog())
					printJob.print();

			} catch (PrinterException ex)
			{
				throw new RuntimeException (ex);
			}
			return true;
		}
	};


	/**
	 * Puts the freshly built diagram into a new scroll pane and sets all controls back to their
	 * top-level state. viewSystem calls this after it empties systempanel.
	 */
	public void updateView()
	{
		// Pushes the stored zoom into the new diagram, which otherwise would not know it.
		setZoom(zoom);

		ScrollPane = new JScrollPane ();
		ScrollPane.getViewport().setBackground (Color.white);
		ScrollPane.setViewportView (diagram);
		ScrollPane.getHorizontalScrollBar().setUnitIncrement (20);
		ScrollPane.getVerticalScrollBar().setUnitIncrement (20);

		systempanel.setLayout(new BorderLayout());
		systempanel.add(ScrollPane, BorderLayout.CENTER);
		systempanel.validate();

		// Showing a system through this path forgets any navigation history; stepDown and stepUp
		// restore it afterwards themselves.
		systemHirar = null;

		stepUpMenuItem.setEnabled(false);
		getToolBar().getStepUpButton().setEnabled(false);

		stepDownMenuItem.setEnabled(false);
		getToolBar().getStepDownButton().setEnabled(false);

		// The And and Or gate tools are offered only when the shown system is a fault tree.
		if (diagram.getSystem() instanceof raSystemFT)
		{
			getToolBar().getAndToggleButton().setEnabled(true);
			getToolBar().getOrToggleButton().setEnabled(true);
		}
		else
		{
			getToolBar().getAndToggleButton().setEnabled(false);
			getToolBar().getOrToggleButton().setEnabled(false);
		}
		getToolBar().getBlockSystemToggleButton().setEnabled(true);

		if (getBlockTypeMenu().getItemCount() == 3)
		{
		    getBlockTypeMenu().getItem(1).setEnabled(true);
		    getBlockTypeMenu().getItem(2).setEnabled(true);
		}

		// Selecting the edit button only marks it as active in the toolbar; the diagram's mode is
		// set through the button's action listener, not here.
		getToolBar().getEditToggleButton().setSelected(true);
	}

	/**
	 * Accepts only raSystemRBD or raSystemFT data. It rebuilds the diagram only when no diagram
	 * exists yet or a different system is requested; either way it refreshes the title and brings
	 * the view to the front.
	 */
	public void viewSystem (raData data)
	{
		if (data instanceof raSystemRBD || data instanceof raSystemFT)
		{
			raSystem system = (raSystem)data;
			// This is an identity comparison, so showing the same system object again keeps the
			// existing diagram, along with its selection and history.
			if (diagram == null || diagram.getSystem() != system)
			{
				systempanel.removeAll();
				diagram = new DiagramComponent(this, system, getDocument());
				diagram.initRenderer(getDocument());
				updateView();
			} 

			setTitle (getTitleText());
			toFront();
		}
	}

	/**
	 * For example, a system with id 3 named "Pump" gives "System: 3, Pump"; without a system the
	 * title is just "System".
	 */
	protected String getTitleText()
	{
		String result;

		raData sys = diagram.getSystem();
		if (sys == null)
		{
			result ="System";
		}
		else
		{
			result = "System: " + Integer.toString(sys.getId());
			result += ", " + sys.getName();
		}
		return result;
	}

	/**
	 * Runs only while no diagram exists; it shows the first system of the SystemBase if there is
	 * one, and otherwise leaves the panel empty.
	 */
	public void initModel()
	{
		if (diagram == null)
		{
			systempanel.removeAll();

			if (getDocument() != null)
			{
				if (sysbase.size() > 0)
					viewSystem (sysbase.getSystemByIndex(0));
			}
			repaintDiagram();
		}
	}

	/**
	 * Null-safe, because menu actions and the constructor can reach this before any system has
	 * been shown.
	 */
	public void repaintDiagram()
	{
		if (diagram != null)
			diagram.repaint();
	}

	/**
	 * The node menu has 8 components: Delete, separator, Unconnect, separator, And Gate, Or Gate,
	 * separator, label. With nCount 8, nCount-3 is Or Gate at index 5 and nCount-4 is And Gate at
	 * index 4, and both are disabled for a node without a gate.
	 */
	public JPopupMenu getNodePopupMenu (raNode nd)
	{
		// the node has no gate, so the gate items are disabled
		if (nd.getGate() == raNode.NOGATE)
		{
			int nCount = NodePopupMenu.getComponentCount();
			NodePopupMenu.getComponent(nCount-3).setEnabled(false);
			NodePopupMenu.getComponent(nCount-4).setEnabled(false);
		}
		else
		{
			int nCount = NodePopupMenu.getComponentCount();
			NodePopupMenu.getComponent(nCount-3).setEnabled(true);
			NodePopupMenu.getComponent(nCount-4).setEnabled(true);
		}
		((JLabel)NodePopupMenu.getComponent(NodePopupMenu.getComponentCount()-1)).setText
		("Node x="+Integer.toString(nd.getXPosition()) + ",y="+Integer.toString(nd.getYPosition())); 

		return NodePopupMenu;
	}

	/**
	 * Writes the block's position into the trailing label and selects the radio item that matches
	 * its data source before the menu is returned.
	 */
	public JPopupMenu getBlockPopupMenu (DataNode blk)
	{
		((JLabel)BlockPopupMenu.getComponent(BlockPopupMenu.getComponentCount()-1)).setText
		("Block x="+Integer.toString(blk.getXPosition()) + ",y="+Integer.toString(blk.getYPosition())); 

		switch (blk.getDataSource())
		{
			case DataNode.EVENTBASE:getBlockTypeMenu().getItem(0).setSelected(true);break;
			case DataNode.SYSTEMBASE:getBlockTypeMenu().getItem(1).setSelected(true);break;
			case DataNode.MODULEBASE:
				if (getBlockTypeMenu().getItemCount() == 3)
					getBlockTypeMenu().getItem(2).setSelected(true);
				break;
			default:break;
		}
		return BlockPopupMenu;
	}

	public void deleteSelected()
	{
		diagram.deleteSelected();
	}

	/**
	 * Creates the toolbar on first use, and on every call shows it only while a diagram exists.
	 */
	protected SystemViewToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = new SystemViewToolBar(); 
			toolBar.init();
		}
		toolBar.setVisible (diagram != null);
		return toolBar;
	}

	/**
	 * Maps one character to a toolbar tool: e edit, b event block, s system block, n node, a And,
	 * o Or, c connect. doClick fires the button's listener, so the diagram's mode changes as well;
	 * any other character does nothing.
	 */
	public void setMode(char cMode)
	{
		if (cMode=='e') getToolBar().editToggleButton.doClick();
		if (cMode=='b') getToolBar().blockEventToggleButton.doClick();
		if (cMode=='s') getToolBar().blockSystemToggleButton.doClick();
		if (cMode=='n') getToolBar().nodeToggleButton.doClick();
		if (cMode=='a') getToolBar().jToggleButtonAnd.doClick();
		if (cMode=='o') getToolBar().jToggleButtonOr.doClick();
		if (cMode=='c') getToolBar().connectToggleButton.doClick();
	}

	/**
	 * Works as a toggle: applying the state an event already has clears it to NONE, and any other
	 * state replaces the current one. A null event is ignored.
	 */
	public void setFaileState (raEvent ev, int failstate)
	{
		if (ev != null)
		{
			if (ev.getFailState() == failstate)
				ev.setFailState(raEvent.NONE);
			else
				ev.setFailState (failstate);
			repaintDiagram();
		}
	}

	/**
	 * Toolbar with the drawing tools, the fail-state tools and the navigation buttons; every
	 * button calls back into the enclosing view and its current diagram.
	 */
	protected class SystemViewToolBar extends JToolBar
	{
		public JToggleButton editToggleButton = null;
		public JToggleButton blockEventToggleButton = null;
		public JToggleButton blockSystemToggleButton = null;
		public JToggleButton nodeToggleButton = null;
		public JToggleButton jToggleButtonAnd = null;
		public JToggleButton jToggleButtonOr = null;
		public JToggleButton connectToggleButton = null;
		public JButton stepDownButton = null;
		public JButton stepUpButton = null;

		public SystemViewToolBar() { }

		/**
		 * Must be called once right after construction. The seven mode toggles and the two
		 * fail-state toggles share one ButtonGroup, so only one tool is active at a time; reset
		 * and the step buttons are plain buttons outside the group.
		 */
		private void init()
		{
			ButtonGroup bg = new ButtonGroup();

			add (getEditToggleButton(), null);
			add (getBlockEventToggleButton(), null);
			add (getBlockSystemToggleButton(), null);
			add (getNodeToggleButton(), null);
			add (getAndToggleButton(), null);
			add (getOrToggleButton(), null);
			add (getConnectToggleButton(), null);
			addSeparator(new java.awt.Dimension(20,0));

			JToggleButton jbutton = getFailedToggleButton();
			add (jbutton);
			bg.add (jbutton);

			jbutton = getUnFailableToggleButton();
			add (jbutton);
			bg.add (jbutton);

			add (getResetFaileStateButton());
			addSeparator(new java.awt.Dimension(20,0));
			add (getStepDownButton());
			add (getStepUpButton());

			bg.add (getEditToggleButton());
			bg.add (getBlockEventToggleButton());
			bg.add (getBlockSystemToggleButton());
			bg.add (getNodeToggleButton());
			bg.add (getAndToggleButton());
			bg.add (getOrToggleButton());
			bg.add (getConnectToggleButton());
		}

		/**
		 * Each lazy getter creates its button once and returns the same instance afterwards, so
		 * init and the enclosing view both work on the same buttons.
		 */
		protected JToggleButton getEditToggleButton()
		{
			if (editToggleButton == null)
			{
				editToggleButton = new JToggleButton();
				editToggleButton.setToolTipText("Edit");
				editToggleButton.setIcon(Application.getIcon("arrow16.gif"));

				// Edit starts out selected, matching the edit mode that updateView shows after
				// each system is loaded.
				editToggleButton.setSelected(true);
				editToggleButton.setPreferredSize(BUTTON_SIZE);
				editToggleButton.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						diagram.setMode(DiagramComponent.EDIT);
					}
				});
			}
			return editToggleButton;
		}

		protected JToggleButton getBlockEventToggleButton()
		{
			if (blockEventToggleButton == null)
			{
				blockEventToggleButton = new JToggleButton();
				blockEventToggleButton.setToolTipText("Block");
				blockEventToggleButton.setIcon(Application.getIcon("block_event.gif"));

				blockEventToggleButton.setPreferredSize(BUTTON_SIZE);
				blockEventToggleButton.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						diagram.setMode(DiagramComponent.BLOCK);
					}
				});
			}
			return blockEventToggleButton;
		}

		protected JToggleButton getBlockSystemToggleButton()
		{
			if (blockSystemToggleButton == null)
			{
				blockSystemToggleButton = new JToggleButton();
				blockSystemToggleButton.setToolTipText("Block");
				blockSystemToggleButton.setIcon(Application.getIcon("block_system.gif"));

				blockSystemToggleButton.setPreferredSize(BUTTON_SIZE);
				blockSystemToggleButton.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						diagram.setMode(DiagramComponent.BLOCK_SYSTEM);
					}
				});
			}
			return blockSystemToggleButton;
		}

		protected JToggleButton getNodeToggleButton()
		{
			if (nodeToggleButton == null)
			{
				nodeToggleButton = new JToggleButton();
				nodeToggleButton.setToolTipText("Node");
				nodeToggleButton.setIcon(Application.getIcon("element.gif"));
				nodeToggleButton.setPreferredSize(BUTTON_SIZE);
				nodeToggleButton.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						diagram.setMode(DiagramComponent.NODE);
					}
				});
			}
			return nodeToggleButton;
		}

		protected JToggleButton getAndToggleButton() 
		{
			if (jToggleButtonAnd == null) 
			{
				jToggleButtonAnd = new JToggleButton();
				jToggleButtonAnd.setToolTipText("And");
				jToggleButtonAnd.setIcon(Application.getIcon("and.gif"));

				jToggleButtonAnd.setPreferredSize(BUTTON_SIZE);
				jToggleButtonAnd.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) 
					{
						diagram.setMode(DiagramComponent.AND);
					}
				});
			}
			return jToggleButtonAnd;
		}

		protected JToggleButton getOrToggleButton()
		{
			if (jToggleButtonOr == null) 
			{
				jToggleButtonOr = new JToggleButton();
				jToggleButtonOr.setToolTipText("Or");
				jToggleButtonOr.setIcon(Application.getIcon("or.gif"));

				jToggleButtonOr.setPreferredSize(BUTTON_SIZE);
				jToggleButtonOr.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) 
					{
						diagram.setMode(DiagramComponent.OR);
					}
				});
			}
			return jToggleButtonOr;
		}

		protected JToggleButton getConnectToggleButton()
		{
			if (connectToggleButton == null)
			{
				connectToggleButton = new JToggleButton();
				connectToggleButton.setToolTipText("Connect");
				connectToggleButton.setIcon (Application.getIcon("connection16.gif"));

				connectToggleButton.setPreferredSize(BUTTON_SIZE);
				connectToggleButton.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						diagram.setMode(DiagramComponent.CONNECT);
					}
				});
			}
			return connectToggleButton;
		}

		/**
		 * Unlike the mode getters, this creates a new button on every call, so it is meant to be
		 * called once, from init.
		 */
		protected JToggleButton getFailedToggleButton ()
		{
			JToggleButton jButtonFailed = new JToggleButton();
			jButtonFailed.setToolTipText("Set failed (F=1)");
			jButtonFailed.setIcon (Application.getIcon("fail2.gif"));

			jButtonFailed.setPreferredSize (BUTTON_SIZE);
			jButtonFailed.addActionListener (new java.awt.event.ActionListener()
			{
				public void actionPerformed (java.awt.event.ActionEvent e)
				{
					diagram.setMode(DiagramComponent.FAILED);
				}
			});
			return jButtonFailed;
		}

		protected JButton getStepDownButton ()
		{
			if (stepDownButton == null)
			{
				stepDownButton = new JButton();
				stepDownButton.setToolTipText("show child system");
				stepDownButton.setIcon(Application.getIcon("stepdown.gif"));
				stepDownButton.setPreferredSize(BUTTON_SIZE);

				stepDownButton.addActionListener (new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						stepDown();
					}
				});
			}
			return 	stepDownButton;
		}


		protected JButton getStepUpButton ()
		{
			if (stepUpButton == null)
			{
				stepUpButton = new JButton();
				stepUpButton.setToolTipText("show parent system");
				stepUpButton.setIcon(Application.getIcon("stepup.gif"));
				stepUpButton.setPreferredSize(BUTTON_SIZE);

				stepUpButton.addActionListener (new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						stepUp();
					}
				});
			}
			return stepUpButton;
		}

		/**
		 * Clears the fail state of every event the diagram reports, then repaints once; a new
		 * button is created on every call.
		 */
		protected JButton getResetFaileStateButton ()
		{
			JButton jButtonReset = new JButton();
			jButtonReset.setToolTipText("Reset fail-state");
			jButtonReset.setIcon(Application.getIcon("resetfail.gif"));
			jButtonReset.setPreferredSize (BUTTON_SIZE);

			jButtonReset.addActionListener (new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					java.util.List<raEvent> lst = diagram.getEvents();
					java.util.Iterator it = lst.iterator();
					while (it.hasNext()) 
					{
						raEvent event = (raEvent) it.next();
						event.setFailState(raEvent.NONE);
					}
					repaintDiagram();
				}
			});
			return jButtonReset;
		}

		protected JToggleButton getUnFailableToggleButton ()
		{
			JToggleButton jButtonUnFail = new JToggleButton();
			jButtonUnFail.setToolTipText("Set unfailable (F=0)");
			jButtonUnFail.setIcon(Application.getIcon("unfail2.gif"));

			jButtonUnFail.setPreferredSize(BUTTON_SIZE);
			jButtonUnFail.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed (java.awt.event.ActionEvent e)
				{
					diagram.setMode(DiagramComponent.UNFAILABLE);
				}
			});
			return jButtonUnFail;
		}

	} // toolbar class

	public raSystem getSystem()
	{
		return diagram.getSystem();
	}

	public DiagramComponent getDiagram()
	{
		return diagram;
	}

	/**
	 * Changes the mask flag only on a single selected block whose source is SYSTEMBASE or
	 * MODULEBASE; other blocks are just repainted.
	 */
	public void maskSystem(boolean mask)
	{
		DiagramNode nd = diagram.getSingleSelected();
		if (nd != null)
		{
			if (nd instanceof DataNode)
			{
				DataNode dat = (DataNode)nd;
				if (dat.getDataSource() == DataNode.SYSTEMBASE || dat.getDataSource() == DataNode.MODULEBASE)
				{
					dat.setMaskSystem (mask);
				}
				repaintDiagram();
			}
		}
	}

	/**
	 * Opens a DIAZoomChooser with the block's current scale cast to int, and after setVisible
	 * returns stores whatever value the chooser reports.
	 */
	public void setBlockScale()
	{
		DiagramNode nd = diagram.getSingleSelected();
		if (nd != null)
		{
			if (nd instanceof DataNode)
			{
				DataNode dat = (DataNode)nd;
				DIAZoomChooser zoomChooser = new DIAZoomChooser((int)dat.getBlockScale(), 1, 51);
				Rectangle r = getParent().getBounds();
				zoomChooser.setLocation(r.x + r.width / 2, r.y + r.height / 2);
				zoomChooser.setVisible(true);
				dat.setBlockScale (zoomChooser.getZoom());
				repaintDiagram();
			}
		}
	}

	/**
	 * Enables step down only for one selected block with a data id of zero or more and a source of
	 * MODULEBASE or SYSTEMBASE; any other selection leaves it disabled. Listeners on the
	 * application bus are then told that the selection changed.
	 */
	public void setSelection (DiagramComponent.DiagramSelection selection)
	{
		super.setSelection (selection);

		stepDownMenuItem.setEnabled (false);
		getToolBar().getStepDownButton().setEnabled (false);
		
		DiagramNode nd = selection.getFirst();
		if (selection.size() == 1 && nd instanceof DataNode)
		{
			DataNode dat = (DataNode)nd;
			if (dat.getDataId() >= 0)
			{
				if (dat.getDataSource() == DataNode.MODULEBASE ||
				    dat.getDataSource() == DataNode.SYSTEMBASE
				)
				{
					stepDownMenuItem.setEnabled (true);
					getToolBar().getStepDownButton().setEnabled (true);
				}
			}
		}
		
		Application.getInstance().getBus().send(new ViewSelectionMessage (this));
	}

	/**
	 * A paste action can be enabled now.
	 */
	public void setActive (boolean active)
	{
		// An active view offers itself as the paste target on the bus; an inactive one sends null
		// so that the paste context is cleared.
		super.setActive (active);
		if (active)
			Application.getInstance().getBus().send(new PasteContextMessage (this));
		else
			Application.getInstance().getBus().send(new PasteContextMessage (null));
	}

	/**
	 * The buffer pairs the current selection with the system it came from.
	 */
	public Object copySelection ()
	{
		return new DiagramComponent.DiagramCopyBuffer (diagram.getSelected(), 
		                         diagram.getSystem()
		);
	}

    public Object cutSelection () 
    {
		// The buffer is built before deleteSelected runs, so it still holds the nodes that are
		// about to be removed from the diagram.
		DiagramComponent.DiagramCopyBuffer buffer = new DiagramComponent.DiagramCopyBuffer (diagram.getSelected(), 
		                         diagram.getSystem()
		);
		diagram.deleteSelected();
        return buffer;
    }
				
	public void paste (Object buffer)
	{
		// Buffers of any other type are ignored; a matching buffer is pasted against the current
		// selection and system, and then the diagram is repainted.
		if (buffer != null && buffer instanceof DiagramComponent.DiagramCopyBuffer)
		{
			((DiagramComponent.DiagramCopyBuffer)buffer).paste (
				diagram.getSelected(),
				diagram.getSystem()
			);
			repaintDiagram();
		}
	}
	
	public boolean allowsPaste (Object buffer)
	{
		return buffer instanceof DiagramComponent.DiagramCopyBuffer;
	}
	
	public boolean allowsCopy ()
	{
		// Copy, and cut below, are allowed only while at least one element is selected.
		return diagram.getSelected().size() > 0;
	}

	public boolean allowsCut ()
    {
		return diagram.getSelected().size() > 0;
    }
}
