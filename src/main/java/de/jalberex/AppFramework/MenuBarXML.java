/*
 * Builds a Swing menu bar from a DOM element by walking its children recursively. Menu elements
 * become JMenus, MenuItem elements become items, and Seperator elements become separators; other
 * elements are ignored. Menus and items are stored by ID for getMenu and getMenuItem, which log a
 * warning and return null for an unknown ID. Clicking an item that has a CommandID runs that
 * command through the Application.
 */
package de.jalberex.AppFramework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MenuBar specialized to use a xmlDocument as menu definition.
 * 
 * 
 * 
 */
public class MenuBarXML extends JMenuBar {

	/**
	 * Element and attribute names are compared exactly, with case, while the bar is built in the
	 * constructor.
	 */
	public static String MENU_TAG = "Menu";

	public static String MENU_ITEM_TAG = "MenuItem";

	public static String ID_ATT = "ID";

	public static String TEXT_ATT = "Text";

	public static String TOOLTIP_ATT = "ToolTip";

	public static String COMMANDID_ATT = "CommandID";

	public static String GROUP_ATT = "Group";
	
	private Application app;

	/**
	 * Menus and items are kept in separate maps, so a Menu and a MenuItem may share an ID.
	 */
	private Map<String, JMenu> menuMap;

	private Map<String, JMenuItem> menuItemMap;

	/**
	 * Groups are keyed by the Group value across the whole bar, so items with the same value in
	 * different menus still exclude each other.
	 */
	private Map<String, ButtonGroup> buttonGroups;

	public MenuBarXML(Application pApp, Element menuBar) {

		this.app = pApp;

		menuMap = new HashMap<String, JMenu>();
		menuItemMap = new HashMap<String, JMenuItem>();
		buttonGroups = new HashMap<String, ButtonGroup>();

		// A missing definition gives an empty, disabled, hidden bar.
		if (menuBar == null) {
			this.setEnabled(false);
			this.setVisible(false);
			Application.getLogger(this).warning("Could not find menubar definition.");
		} else {
			buildMenu(menuBar, this);
		}

	}

	/**
	 * 
	 * @param ID
	 *            menu ID
	 * @return menu with given ID
	 */
	public JMenu getMenu(String ID) {
		JMenu menu = menuMap.get(ID);
		if (menu == null) {
			Application.getLogger(this).warning("Could not find menu. ID: " + ID);
		}
		return menu;
	}

	/**
	 * 
	 * @param ID
	 *            menuItem ID
	 * @return menuItem with given ID
	 */
	public JMenuItem getMenuItem(String ID) {
		JMenuItem item = menuItemMap.get(ID);
		if (item == null) {
			Application.getLogger(this).warning("Could not find menu item. ID: " + ID);
		}
		return item;
	}

	private void buildMenu(final Element element, JComponent parent) {
		NodeList list = element.getChildNodes();
		// Only direct child elements are read here; text and comment nodes are skipped, and nested
		// menus are reached by recursion.
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				Element actElement = (Element) node;
				String elTagName = actElement.getNodeName();
				if (elTagName.equals(MENU_TAG)) {
					// An element without an ID is dropped together with its whole subtree, because
					// recursion happens only after the ID is accepted.
					if (!actElement.hasAttribute(ID_ATT)) {
						Application.getLogger(this).warning(
								MENU_TAG + " element does not define " + ID_ATT + " attribute. Element: " + actElement.toString());
					} else {
						String ID = actElement.getAttribute(ID_ATT);
						if (menuMap.containsKey(ID)) {
							Application.getLogger(this).warning(
									MENU_TAG + " element, " + ID_ATT + " attribute must be unique. ID: " + ID);
						} else {
							JMenu menu = new JMenu();
							// Text and tooltip fall back to the ID; for example, <Menu ID="File"/>
							// shows "File".
							String text = actElement.hasAttribute(TEXT_ATT) ? actElement.getAttribute(TEXT_ATT) : ID;
							menu.setText(text);
							actElement.getAttribute(TOOLTIP_ATT);
							String tooltip = actElement.hasAttribute(TOOLTIP_ATT) ? actElement.getAttribute(TOOLTIP_ATT) : ID;
							menu.setToolTipText(tooltip);
							// if it has childs, create them
							buildMenu(actElement, menu);
							// if no items are in the menu, disable it!
							if (menu.getItemCount() == 0) {
								menu.setEnabled(false);
							}
							parent.add(menu);
							// The menu is registered after its children, so a nested Menu reusing
							// its parent's ID passes the duplicate check and is then replaced in
							// menuMap by the parent.
							menuMap.put(ID, menu);
						}
					}
				} else if (elTagName.equals(MENU_ITEM_TAG)) {
					if (!actElement.hasAttribute(ID_ATT)) {
						Application.getLogger(this).warning(
								MENU_ITEM_TAG + " element does not define " + ID_ATT + " attribute. Element: " + actElement.toString());
					} else {
						String ID = actElement.getAttribute(ID_ATT);
						if (menuItemMap.containsKey(ID)) {
							Application.getLogger(this).warning(
									MENU_ITEM_TAG + " element, " + ID_ATT + " attribute must be unique. ID: " + ID);
						} else {
							JMenuItem menuItem;
							// A Group attribute makes a check-box item inside a ButtonGroup, so at
							// most one item of that group is checked; a group is created on first
							// use.
							if (actElement.hasAttribute(GROUP_ATT)) {
								// checked menuItem.
								String group = actElement.getAttribute(GROUP_ATT);
								menuItem = new JCheckBoxMenuItem();
								// create group accordingly
								ButtonGroup bg = buttonGroups.get(group);
								if (bg == null) {
									bg = new ButtonGroup();
									buttonGroups.put(group, bg);
								}
								bg.add(menuItem);
							} else {
								menuItem = new JMenuItem();
							}
							String text = actElement.hasAttribute(TEXT_ATT) ? actElement.getAttribute(TEXT_ATT) : ID;
							menuItem.setText(text);
							actElement.getAttribute(TOOLTIP_ATT);
							String tooltip = actElement.hasAttribute(TOOLTIP_ATT) ? actElement.getAttribute(TOOLTIP_ATT) : ID;
							menuItem.setToolTipText(tooltip);

							if (actElement.hasAttribute(COMMANDID_ATT)) {
								final String comID = actElement.getAttribute(COMMANDID_ATT);
								menuItem.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										// Only the command ID is stored; the Application resolves
										// the command at click time.
										app.executeCommand(comID);
									}
								});
							} else {
								// An item without a CommandID has no action and is shown disabled.
								menuItem.setEnabled(false);
							}

							parent.add(menuItem);
							menuItemMap.put(ID, menuItem);
						}
					}

				} else if (elTagName.equals("Seperator")) {
					// The tag is matched in this exact spelling.
					parent.add(new JSeparator());
				}
			}
		}
	}

}
