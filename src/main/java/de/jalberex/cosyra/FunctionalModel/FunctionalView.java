/*
 * Shows one functional system of the document as an editable diagram and switches between systems
 * on request. A DataSM message on the document bus, or initModel at start, feeds viewSystem, which
 * rebuilds the diagram component only when the system changes and then refreshes the title. The
 * popup menus and the block type submenu act on the diagram's current selection, changing the data
 * source of data nodes or removing connections. The zoom level is read from the application
 * preferences and is updated by ZoomMessage broadcasts addressed to this view class.
 */
package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.ViewMainPanel;
import de.jalberex.cosyra.FTA.SystemView;
import de.jalberex.cosyra.messages.DataSM;
import de.jalberex.cosyra.messages.ZoomMessage;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.view.DIABlockDataSelector;
import de.jalberex.cosyra.view.DiagramComponent;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class FunctionalView extends SystemView {
	
	public FunctionalView(String title, AppDocument doc, ViewMainPanel parent, FunctionalSystemBase parts) {
		super(title, doc, parent, parts);

		// Any DataSM posted on the document bus switches this view to the data it carries;
		// viewSystem ignores data that is not a FunctionalSystem.
		getDocument().getBus().addListener(
		new BusListener() {
			public void receive(Object obj) {
				viewSystem(((DataSM)obj).getData());
			}
		}, DataSM.class);
	}
	
	protected void initZommListener() {
		int idx = FunctionalView.class.getName().lastIndexOf(".");
		// substring keeps the dot, so name is ".FunctionalView" and the key read is
		// "DocumentPanel.FunctionalView.zoom", falling back to 1.0 when it is unset.
		String name = FunctionalView.class.getName().substring(idx);
		setZoom(Application.getPreferences().getDouble("DocumentPanel"+name+".zoom", 1.0));

		// Zoom messages go out application-wide, so only those naming this exact class by its
		// fully qualified name change this view's zoom.
		Application.getInstance().getBus().addListener(
				new BusListener() {
					public void receive(Object arg) {
						if ( ((ZoomMessage)arg).getViewClassName().equals(FunctionalView.class.getName()) ) {
							setZoom(((ZoomMessage)arg).getFact());
						}
					}
				}, ZoomMessage.class);
	}

	protected JMenu getBlockTypeMenu() {
		// Built once and cached; initMenus inserts it into the block popup menu.
		if (blockTypeMenu == null) {
			blockTypeMenu = new JMenu("Set Data Type");
			
			// The group keeps at most one of the two radio items selected.
			ButtonGroup group = new ButtonGroup(); 

			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem();
			menuItem.setText("Event");
			menuItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					setBlockDataType(DataNode.EVENTBASE);
				}
			});
			blockTypeMenu.add(menuItem);
			group.add(menuItem);
			menuItem = new JRadioButtonMenuItem();
			menuItem.setText("System");
			menuItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					setBlockDataType(DataNode.SYSTEMBASE);
				}
			});
			blockTypeMenu.add(menuItem);
			group.add(menuItem);
		}
		return blockTypeMenu;
	}

	private void initMenus() {
		// As built here, NodePopupMenu holds five components in order: Delete, separator,
		// Unconnect, separator, label. getNodePopupMenu counts positions from the end, so
		// inserting items shifts which ones it disables.
		BlockPopupMenu = new JPopupMenu();
		NodePopupMenu = new JPopupMenu();
		

		JMenuItem menuItem;
		menuItem = new JMenuItem();
		menuItem.setText("Select Data");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				selectData();
			}
		});
		BlockPopupMenu.add(menuItem);
		BlockPopupMenu.add(getBlockTypeMenu());
		BlockPopupMenu.add(new JSeparator());
		
		stepDownMenuItem = new JMenuItem();
		stepDownMenuItem.setText("Step down");
		stepDownMenuItem.setToolTipText("show child system");
		stepDownMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				stepDown();
			}
		});
		BlockPopupMenu.add(stepDownMenuItem);
		stepUpMenuItem = new JMenuItem();
		stepUpMenuItem.setText("Step up");
		stepUpMenuItem.setToolTipText("show parent system");
		stepUpMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				stepUp();
			}
		});
		BlockPopupMenu.add(stepUpMenuItem);
		
		BlockPopupMenu.add(new JSeparator());
		menuItem = new JMenuItem();
		menuItem.setText("Delete");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				diagram.deleteSelected();
			}
		});
		BlockPopupMenu.add(menuItem);

		BlockPopupMenu.add(new JSeparator());
		menuItem = new JMenuItem();
		menuItem.setText("Unconnect In");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				diagram.deleteConnection(raSystem.IN);
			}
		});
		BlockPopupMenu.add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText("Unconnect Out");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				diagram.deleteConnection(raSystem.OUT);
			}
		});
		BlockPopupMenu.add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText("Unconnect");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				diagram.deleteConnection(raSystem.IN_OUT);
			}
		});
		BlockPopupMenu.add(menuItem);

		BlockPopupMenu.add(new JSeparator());
		menuItem = new JMenuItem();
		menuItem.setText("Unmask System");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				maskSystem(false);
			}
		});
		BlockPopupMenu.add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText("Mask System");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				maskSystem(true);
			}
		});
		BlockPopupMenu.add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText("Block Scale");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setBlockScale();
			}
		});
		BlockPopupMenu.add(menuItem);



		menuItem = new JMenuItem();
		menuItem.setText("Delete");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				diagram.deleteSelected();
			}
		});
		NodePopupMenu.add(menuItem);

		NodePopupMenu.add(new JSeparator());

		menuItem = new JMenuItem();
		menuItem.setText("Unconnect");
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				diagram.deleteConnection(raSystem.IN_OUT);
			}
		});
		NodePopupMenu.add(menuItem);

		// The label closes each menu; getNodePopupMenu casts the node menu's last component to
		// JLabel and rewrites its text, so it must stay last.
		JLabel label = new JLabel("Block");
		label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		label.setFont(new Font(null, Font.ITALIC, 11));
		BlockPopupMenu.add(new JSeparator());
		BlockPopupMenu.add(label);

		label = new JLabel("Node");
		label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		label.setFont(new Font(null, Font.ITALIC, 11));
		NodePopupMenu.add(new JSeparator());
		NodePopupMenu.add(label);

	}

	/**
	 * Click the block type menu -> set type
	 * @param type
	 */
	protected void setBlockDataType(int type) {
		// Applies to every selected DataNode; other node kinds and null entries are skipped.
		for(int k=0; k<diagram.getSelected().size(); k++) {

			DiagramNode selected = diagram.getSelected().get(k);
			if (selected == null) continue;
			if (selected instanceof DataNode) {

				DataNode dataSelected = (DataNode)selected;
				// Changing the source invalidates the bound data, so the id is reset to -1 and the
				// system is masked; choosing the node's current type leaves it untouched.
				if (type != dataSelected.getDataSource()) {
					dataSelected.setDataId(-1);
					dataSelected.setMaskSystem(true);
					dataSelected.setDataSource(type);
				}
				// Repaints once per DataNode in the selection, including unchanged ones.
				repaintDiagram();
			}
		}
		
	}

	public void selectData() {
		DiagramNode selected = diagram.getSingleSelected();
		if (selected == null) return;
		if (selected instanceof DataNode) {
			DataNode dataSelected = (DataNode)selected;
			
			// Only a single selected data node with a system source gets the selector dialog; an
			// empty or multiple selection, a non-data node or an event-sourced node does nothing.
			if ( dataSelected.getDataSource() == DataNode.SYSTEMBASE) {
				
				DIABlockDataSelector blockDataSelector = new DIABlockDataSelector(sysbase, dataSelected);
				Rectangle r = getParent().getBounds();
				// The dialog is first placed at the centre of the parent's bounds, then
				// Application.center is applied to it.
				blockDataSelector.setLocation(r.x + r.width/2, r.y + r.height/2);
				Application.center(blockDataSelector);
				blockDataSelector.toFront();
				blockDataSelector.setVisible(true);
				
				repaintDiagram();
			}
		}
	}

	public void viewSystem(raData systemToView) {
		if (systemToView instanceof FunctionalSystem) {
			FunctionalSystem sys = (FunctionalSystem) systemToView;
			// Rebuilding only for a different system keeps the existing component and its state
			// when the same system is requested again; the title is refreshed and the view raised
			// in both cases.
			if (diagram == null || diagram.getSystem() != sys) {
				systempanel.removeAll();
				// The old component goes with the cleared panel contents; the renderer is
				// initialised before updateView shows the new one.
				diagram = new FunctionalDiagramComponent(this,sys,getDocument());
				diagram.initRenderer(getDocument());
				updateView();
			}
			setTitle(getTitleText());
			this.toFront();
		}
	}

	protected String getTitleText() {
		String t;
		// Requires diagram to be set. Example: a system with id 3 named Main yields "Func. System:
		// 3, Main".
		raData curSys = diagram.getSystem();
		if (curSys == null) {
			t = "Func. System";
		} else {
			t = "Func. System" +": "+ Integer.toString(curSys.getId());
			t += ", " + curSys.getName();
		}
		return t;
	}

	public void initModel() {
		if (diagram == null) {
			systempanel.removeAll();
			// With an empty system base no diagram is created, so diagram stays null and
			// getToolBar keeps the toolbar hidden.
			if ( sysbase.size() > 0 ) {
				viewSystem(sysbase.getSystemByIndex(0));
			}
			repaintDiagram();
		}
	}

	public JPopupMenu getNodePopupMenu(raNode selected) {
		// Nodes without a gate cannot use Unconnect. With the five components from initMenus,
		// index-3 is the Unconnect item and index-4 the separator above it, so both are greyed
		// out, and they are re-enabled for gated nodes. The last component, the label, then shows
		// the node position, e.g. "Node x=40,y=12".
		if (selected.getGate() == raNode.NOGATE) {
			int index = NodePopupMenu.getComponentCount();
			NodePopupMenu.getComponent(index - 3).setEnabled(false);
			NodePopupMenu.getComponent(index - 4).setEnabled(false);
		} else {
			int index = NodePopupMenu.getComponentCount();
			NodePopupMenu.getComponent(index - 3).setEnabled(true);
			NodePopupMenu.getComponent(index - 4).setEnabled(true);
		}
		((JLabel) NodePopupMenu.getComponent(NodePopupMenu.getComponentCount() - 1)).setText("Node x=" + Integer.toString(selected.getXPosition()) + ",y=" + Integer.toString(selected.getYPosition()));
		return NodePopupMenu;
	}

	@Override
	protected SystemViewToolBar getToolBar() {
		// Created and filled once; init is not run again, so its buttons are added only one time.
		if (toolBar == null) {
			toolBar = new FunctionalViewToolBar();
			((FunctionalViewToolBar)toolBar).init();
		}
		// Visibility is recomputed on every call, so the toolbar stays hidden until a diagram
		// exists.
		toolBar.setVisible( diagram != null);
		return toolBar;
	}
	
	/**
	 * Maps a one-letter mode to a toolbar button: e edit, b event block, s system block, n node, c
	 * connect. doClick fires the button's listeners as a user click would, and any other character
	 * is ignored.
	 */
	public void setMode(char mode) {
		if (mode == 'e') { getToolBar().editToggleButton.doClick(); }
		if (mode == 'b') { getToolBar().blockEventToggleButton.doClick(); }
		if (mode == 's') { getToolBar().blockSystemToggleButton.doClick(); }
		if (mode == 'n') { getToolBar().nodeToggleButton.doClick(); }
		if (mode == 'c') { getToolBar().connectToggleButton.doClick(); }
	}

	protected class FunctionalViewToolBar extends SystemViewToolBar {
		public FunctionalViewToolBar() {
			super();
		}

		public void init() {
			// Only the five mode toggles join the group, so at most one mode is selected at a
			// time, while the step buttons act independently.
			ButtonGroup group = new ButtonGroup(); 

			add(getEditToggleButton(), null);
			add(getBlockEventToggleButton(), null);
			add(getBlockSystemToggleButton(), null);
			add(getNodeToggleButton(), null);
			add(getConnectToggleButton(), null);
			// A 20-pixel gap separates the mode toggles from the navigation buttons.
			addSeparator(new Dimension(20, 0) );
			add(getStepDownButton());
			add(getStepUpButton());
			group.add(getEditToggleButton());
			group.add(getBlockEventToggleButton());
			group.add(getBlockSystemToggleButton());
			group.add(getNodeToggleButton());
			group.add(getConnectToggleButton());
		}
	}
	
	/**
	 * Creates views bound to the document's FunctionalSystemBase part; the cast expects the
	 * document to hold that part.
	 */
	public static class FunctionalViewFac implements DocumentViewFac {
		public final static String title = "Functional System";
		public DocumentView createView(AppDocument doc, ViewMainPanel mainPanel) {
			return new FunctionalView(title,
					doc, mainPanel, (FunctionalSystemBase)doc.getPart(FunctionalSystemBase.class));
		}
		public Class getViewClass() {return FunctionalView.class;}
		public String getTitle() {return title;}
	};
	
	public boolean allowsPaste(Object obj) {
		// Only diagram copy buffers can be pasted into this view.
		return obj instanceof DiagramComponent.DiagramCopyBuffer;
	}
	
}
