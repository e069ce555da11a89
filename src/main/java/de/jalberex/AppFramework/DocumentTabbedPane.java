/*
 * Shows one closable tab per open document; each tab's component is a ViewMainPanel, and that
 * panel's document identifies the tab. A tab selection change, or setActiveDocument, passes the
 * tab index to setActive. Closing a tab hands its document to the Application's closeDocument.
 */
package de.jalberex.AppFramework;

import de.jalberex.util.closabletabbedpane.ClosableTabbedPane;
import de.jalberex.util.closabletabbedpane.CloseTabAction;

import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A specialized tabbed pane holding one tab per document.
 * 
 */
public class DocumentTabbedPane extends ClosableTabbedPane {

	/**
	 * Constructor
	 */
	public DocumentTabbedPane() {
		super();
		// Any selection change, including a user click, forwards the new index to setActive.
		// JTabbedPane reports -1 when no tab is selected.
		super.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				setActive(getSelectedIndex());
			}
		});

		setCloseTabAction(new CloseTabAction() {
			public void act(ClosableTabbedPane source, int index) {
				// The cast relies on every tab holding a ViewMainPanel, which addDocumentTab
				// ensures.
				ViewMainPanel main = (ViewMainPanel) getComponentAt(index);
				Application.getInstance().closeDocument(main.getDocument());
			}
		});


		// no border for the tabbed view.
		this.setBorder(new EmptyBorder(0, 0, 0, 0));

	}

	public void removeDocumentTab(int index) {
		// The panel's state is saved while it can still be reached by index, before the tab is
		// removed.
		getDocumentPanelAt(index).saveState();
		remove(index);
	}

	public void removeDocumentTab(AppDocument doc) {
		removeDocumentTab(getDocumentIndex(doc));
	}

	public AppDocument getDocumentAt(int pIndex) {
		return getDocumentPanelAt(pIndex).getDocument();
	}
	public ViewMainPanel getDocumentPanelAt(int pIndex) {
		return (ViewMainPanel) getComponentAt(pIndex);
	}

	public int getDocumentIndex(AppDocument doc) {
		// Documents are matched by identity (==), not equals; -1 means the document has no tab.
		for (int i = 0; i < getComponentCount(); i++) {
			if (getDocumentAt(i) == doc) {
				return i;
			}
		}
		return -1;
	}

	

	public AppDocument getActiveDocument() {
		if (this.getSelectedComponent() != null)
			return ((ViewMainPanel) this.getSelectedComponent()).getDocument();
		else
			return null;
	}

	public void setActiveDocument(AppDocument doc) {
		for (int i = 0; i < this.getTabCount(); i++)
			if (((ViewMainPanel) this.getComponentAt(i)).getDocument() == doc) {
				this.setSelectedIndex(i);
				// setSelectedIndex notifies listeners only when the index changes, so setActive is
				// also called directly for a tab that is already selected.
				setActive(i);
				break;
			}
	}

	public ViewMainPanel getActivePanel() {
		return (ViewMainPanel) this.getSelectedComponent();
	}

	public void addDocumentTab(ViewMainPanel panel) {
		super.addTab(panel.getTitle(), panel);
	}

	public void updateTitle(AppDocument doc) {
		setTitleAt(getDocumentIndex(doc), doc.getName());
		repaint();
	}

}
