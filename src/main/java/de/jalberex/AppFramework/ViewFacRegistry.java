package de.jalberex.AppFramework;

import de.jalberex.AppFramework.plugins.TaskView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A central registry that keeps a set of all viewFactory objects.
 * A View can be created by requesting a view for a document from the viewFac.
 *  
 * 
 */
public class ViewFacRegistry 
{		
	/**
	 * Map of all ViewFacs of type DocumentView categorized by their classes.
	 */
	private Map<String, DocumentViewFac> docViewFac;
	
	/**
	 * Map of all ViewFacs of type ApplicationView categorized by their classes.
	 */
	private Map<String, ApplicationViewFac> appViewFac;
	
	/**
	 * List of all TaskComponentFac s.
	 */
	private List<TaskView.TaskComponentFac> taskCompFac;
	
	/**
	 * Indicates, whether we added the seperator to the view menu.
	 */
	private boolean sepAdded = false;

	/**
	 * Both maps are keyed by view class name. Registering a second factory for the same class
	 * replaces the first in the map but still adds another menu item.
	 */
	public ViewFacRegistry()
	{
		docViewFac = new HashMap<String, DocumentViewFac>();
		appViewFac = new HashMap<String, ApplicationViewFac>();
		taskCompFac = new ArrayList<TaskView.TaskComponentFac>();
	}
	
	public void add(TaskView.TaskComponentFac taskComponentFac) {
		taskCompFac.add(taskComponentFac);
	}
	
	/**
	 * Gets all task components. 
	 * @return all task components created by plugins.
	 */
	public List<TaskView.TaskComponentFac> getTaskComponents() {
		// Returns the live list, not a copy.
		return taskCompFac;
	}
	
	/**
	 * Adds a new ViewFac to the registry.
	 * @param fac ViewFac to add
	 */
	public void add(DocumentViewFac fac)
	{
		docViewFac.put(fac.getViewClass().getName(), fac);
		addMenuItem(fac);
	}
	
	/**
	 * Adds a new ViewFac to the registry.
	 * @param fac ViewFac to add
	 */
	public void add(ApplicationViewFac fac)
	{
		appViewFac.put(fac.getViewClass().getName(), fac);
		addMenuItem(fac);
	}
	
	/**
	 * Gets a list of the titles of all registerd Views.
	 * @return List of titles as String objects.
	 */
	public List<String> getViewTitles() {
		// Document view titles come first, then application view titles. Order within each group
		// follows the HashMap and is not stable.
		List<String> titles = new ArrayList<String>();
		for(DocumentViewFac fac : docViewFac.values()) {
			titles.add(fac.getTitle());
		}
		for(ApplicationViewFac fac : appViewFac.values()) {
			titles.add(fac.getTitle());
		}

		return titles;
	}
	
	/**
	 * Gets a list of class names of all registerd Views.
	 * @return List of Class names as String objects.
	 */
	public List<String> getViewClassNames() {
		List<String> titles = new ArrayList<String>();
		for(DocumentViewFac fac : docViewFac.values()) {
			titles.add(fac.getViewClass().getName());
		}
		for(ApplicationViewFac fac : appViewFac.values()) {
			titles.add(fac.getViewClass().getName());
		}

		return titles;
	}
	
	
	/**
	 * Creates a view for a document by using the corresponding ViewFac. 
	 * @param className class name of the desired View
	 * @param document the document to create a view for
	 * @param viewManager the panel the view is shown in
	 * @return the View created or null, if View couldn't be created.
	 */
	public View createView(String className, AppDocument document, ViewMainPanel viewManager) {
		// Application factories win when both maps hold the class name. They are not given the
		// document.
		ApplicationViewFac appFac = appViewFac.get(className);
		
		if(appFac != null) {
			return appFac.createView(viewManager);
		}

		DocumentViewFac docFac = docViewFac.get(className);
		
		if(docFac != null) {
			return docFac.createView(document, viewManager);
		}
		
		Application.getLogger(this).warning("Could not create view: " + className);
		return null;
	}
	
	private void addMenuItem(final DocumentViewFac viewFac) {
		JMenuItem item = new JMenuItem(viewFac.getTitle());
		
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ViewMainPanel doc = Application.getInstance().getActivePanel();
				if(doc != null) {
					doc.showView(viewFac.getViewClass().getName());	
				}
			}			
		});
		
		item.setEnabled(true);
		
		// Needs a "View" menu in the document menu bar; otherwise the item is built but never
		// shown.
		JMenu viewMenu = Application.getInstance().getDocMenuBar().getMenu("View");
		if(viewMenu != null) {
			if(! sepAdded) {
				// Indexes past the end append. So document view items collect at the bottom, after
				// a single separator, while application view items go to the top.
				viewMenu.insertSeparator(999);
				// Ensures the separator is added only once, before the first document view item.
				sepAdded = true;
			}
			viewMenu.setEnabled(true);
			viewMenu.insert(item, 1000);

			// Also enables the menu's container, so the menu can be reached.
			if(viewMenu.getParent() != null)
				viewMenu.getParent().setEnabled(true);
		}
	}

	private void addMenuItem(final ApplicationViewFac viewFac) {
		JMenuItem item = new JMenuItem(viewFac.getTitle());
		
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ViewMainPanel doc = Application.getInstance().getActivePanel();
				if(doc != null) {
					doc.showView(viewFac.getViewClass().getName());	
				}
			}			
		});
		
		item.setEnabled(true);
		
		JMenu viewMenu = Application.getInstance().getDocMenuBar().getMenu("View");
		if(viewMenu != null) {
			viewMenu.setEnabled(true);
			// Index 0 puts each new application view item above the previous ones.
			viewMenu.insert(item, 0);

			if(viewMenu.getParent() != null)
				viewMenu.getParent().setEnabled(true);
		}
	}
}
