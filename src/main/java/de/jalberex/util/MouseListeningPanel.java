package de.jalberex.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * A panel that reports mouse clicks on itself and on all its descendants,
 * also on those added later. Override <code>mouseClicked</code>.
 */
public class MouseListeningPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public MouseListeningPanel() {
		// One listener object serves the whole tree, so every click ends in this panel's own
		// mouseClicked.
		addListenerRecursive(this, new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				MouseListeningPanel.this.mouseClicked(e);
			}
		});
	}

	/**
	 * Called when the panel or one of its descendants is clicked.
	 * 
	 * @param e The mouse event, its source is the clicked component.
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Adds <code>listener</code> to <code>c</code> and to all its descendants,
	 * also to those added later.
	 * 
	 * @param c The component.
	 * @param listener The mouse listener to add.
	 */
	public static void addListenerRecursive(Component c, final MouseListener listener) {
		c.removeMouseListener(listener); // once only, also when added again
		c.addMouseListener(listener);
		if (c instanceof Container) {
			Container container = (Container) c;
			// Every call adds one more container listener, even for a container handled before;
			// the mouse listener still stays single because it is removed before it is added.
			container.addContainerListener(new ContainerListener() {
				public void componentAdded(ContainerEvent e) {
					addListenerRecursive(e.getChild(), listener);
				}

				public void componentRemoved(ContainerEvent e) {
				}
			});
			// Children present now; children added later are reached through componentAdded.
			for (Component child : container.getComponents()) {
				addListenerRecursive(child, listener);
			}
		}
	}
}
