/*
 * Builds a Swing toolbar from the child elements of an XML element. Button children become
 * buttons, and Seperator children become fixed-width gaps. Any other node is ignored. Each created
 * button is kept in buttonMap under its ID so that getButton can look it up later. Buttons that
 * share a Group name are toggle buttons joined in one ButtonGroup, so at most one of them is
 * selected. Clicking a button runs the application command named by its CommandID.
 */
package de.jalberex.AppFramework;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A ToolBar that creates its items from descriptions given in a XML Element.
 *
 */
public class ToolBarXML extends JToolBar {
	/**
	 * These names are compared case-sensitively with element and attribute names, so "button"
	 * would not match.
	 */
	public static String BUTTON_TAG = "Button";
	public static String SEPERATOR_TAG = "Seperator";

	public static String ID_ATT = "ID"; //ID and default text and tooltip
	public static String TEXT_ATT = "Text";
	public static String TOOLTIP_ATT = "ToolTip";
	public static String ICON_ATT = "Icon";
	public static String COMMANDID_ATT = "CommandID";
	
	public static String GROUP_ATT = "Group";
	
	public static String WIDTH_ATT = "Width";
	
	/**
	 * Every button gets this preferred size, whether it shows text or an icon.
	 */
	private static Dimension BUTTON_SIZE = new Dimension(28,28);
			
	private Application app;
	/**
	 * Keys are ID attribute values. The first element with a given ID wins, and later duplicates
	 * are logged and skipped.
	 */
	private Map<String, AbstractButton> buttonMap;
	/**
	 * Keys are Group attribute values. A ButtonGroup is created on first use of each name and
	 * shared by all later buttons with that name.
	 */
	private Map<String, ButtonGroup> buttonGroups;

	public ToolBarXML(Application app, Element barElement) {
		super();
		
		this.app = app;
		buttonMap = new HashMap<String, AbstractButton>();
		buttonGroups = new HashMap<String, ButtonGroup>();
		
		// With no definition the bar stays empty, disabled and hidden, so getButton returns null
		// for every ID.
		if(barElement == null) {
			this.setEnabled(false);
			this.setVisible(false);
			Application.getLogger(this).warning("Could not find toolbar definition.");
			return;
		}
		
		buildBar(barElement);
	}
	
	/**
	 * Logs a warning and returns null when no button has this ID, so callers must check the result
	 * for null.
	 */
	public AbstractButton getButton(String commandID) {
		AbstractButton rv = buttonMap.get(commandID);
		
		if(rv == null) {
			Application.getLogger(this).warning("Could not find button. ID: " + commandID);
		}
		
		return rv;
	}
	
	private void buildBar(Element barElement) {
		NodeList nodelist = barElement.getChildNodes();
		// Children are handled in document order, so the toolbar order follows the XML.
		for(int i = 0; i < nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			if(node instanceof Element) {
				Element element = (Element)node;
				
				String tag = element.getNodeName();
				if(tag.equals(BUTTON_TAG)) {
					if(! element.hasAttribute(ID_ATT)) {
						Application.getLogger(this).warning(
								BUTTON_TAG + " element does not define "
								+ ID_ATT + " attribute. Element: " + element.toString());
						continue;
					}
					String id = element.getAttribute(ID_ATT);
					
					if(! buttonMap.containsKey(id)) { //create new button only if id is unused
						AbstractButton button = null;
						
						// The mere presence of Group, even with an empty value, makes the button a
						// toggle button.
						if(element.hasAttribute(GROUP_ATT)) {
							String group = element.getAttribute(GROUP_ATT);
							
							button = new JToggleButton();
							
							ButtonGroup btnGrp = buttonGroups.get(group);
							if(btnGrp == null) {
								btnGrp = new ButtonGroup();
								buttonGroups.put(group, btnGrp);
							}
							
							btnGrp.add(button);
						}
						else { //not a group button
							button = new JButton();
						}
							
						button.setPreferredSize(BUTTON_SIZE);
						
						String text;
						// Text and tooltip fall back to the ID. For example, ID "save" with no
						// Text attribute shows "save".
						if(element.hasAttribute(TEXT_ATT)) {
							text = element.getAttribute(TEXT_ATT);
						}
						else {
							text = id;
						}
						button.setText(text);

						element.getAttribute(TOOLTIP_ATT);
						String tooltip;
						if(element.hasAttribute(TOOLTIP_ATT)) {
							tooltip = element.getAttribute(TOOLTIP_ATT);
						}
						else {
							tooltip = id;
						}
						button.setToolTipText(tooltip);
						
						if(element.hasAttribute(ICON_ATT)) {
							button.setIcon(Application.getIcon(element.getAttribute(ICON_ATT)));
						}
						
						if(element.hasAttribute(COMMANDID_ATT)) {
							// The command ID is captured as final so the listener can use it after
							// buildBar returns.
							final String comID = element.getAttribute(COMMANDID_ATT);
							button.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent actionEvent) {
									app.executeCommand(comID);
								}
							});
						}
						else {
							// Without a CommandID the button is still added but cannot be clicked.
							button.setEnabled(false);
						}
						
						this.add(button);
						buttonMap.put(id, button);
					}
					else { //id not unique
						Application.getLogger(this).warning(
								BUTTON_TAG + " element, " 
								+ ID_ATT +" attribute must be unique. ID: " + id);
						continue;
					}
				}
				else if(tag.equals(SEPERATOR_TAG)) {
					if(! element.hasAttribute(WIDTH_ATT)) {
						Application.getLogger(this).warning(
								SEPERATOR_TAG + " element does not define "
								+ WIDTH_ATT + " attribute. Element: " + element.toString());
						continue;
					}
					String widthText = element.getAttribute(WIDTH_ATT);
					try {
						// Width must be a decimal integer. For example, Width="8" adds a separator
						// 8 pixels wide with zero height, while "8px" is logged and skipped.
						int width = Integer.parseInt(widthText);
						addSeparator(new Dimension(width, 0));
					} catch (NumberFormatException e) {
						Application.getLogger(this).warning(
								SEPERATOR_TAG + " element, " 
								+ WIDTH_ATT +" attribute is not an Integer. Element: " 
								+ element.toString());
						continue;				
					}
				}
			}
		}
	}
}
