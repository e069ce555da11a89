package de.jalberex.AppFramework;

import de.jalberex.util.MouseListeningPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.border.EmptyBorder;

import uk.co.elvibex.docking.DockingDnDPanel;
import uk.co.elvibex.docking.DockingDnDTabPane;
import uk.co.elvibex.docking.DockingPaneHolder;
import uk.co.elvibex.docking.DockingSplitPane;

/**
 * Displays the docking area of a document and the views within it.
 * A view is activated by clicking on it or on one of its child components.
 */
public class ViewMainPanel extends DockingDnDPanel {
	boolean maxView = false;

	/**
	 * Document, this view belongs to
	 */
	private final AppDocument doc;
	
	/**
	 * Reference to factory.
	 */
	private ViewFacRegistry facRegistry;

	/**
	 * Reference to cached views.
	 */
	private Map<String, View> viewCache;
	
	/**
	 * Attached recursively to every added view. A click walks up to the enclosing View and
	 * activates it. The walk stops at this panel, so clicks outside any view do nothing.
	 */
	private MouseListener activationMouseListener = new MouseAdapter()
	{
		public void mouseClicked(final MouseEvent arg0)
		{
			//search for wrapping View Object
			Component c = (Component) arg0.getSource();
			while(c != null && c != ViewMainPanel.this && !(c instanceof View)) {
				c = c.getParent();
			}
			if(c instanceof View) {
				View v = (View)c;
				ViewMainPanel.this.setActive(v);
			}
		}
	};
	View activeView = null;

	/**
	 * Creates the panel and restores the views shown before.
	 * 
	 * @param doc
	 *            the document which is displayed
	 */
	public ViewMainPanel(final AppDocument doc) {
		super();
		this.doc = doc;
				
		// Must be set before restoreState, which the constructor calls last.
		facRegistry = Application.getInstance().getViewFacRegistry();
		viewCache = new HashMap<String, View>();
		
		setBorder(new EmptyBorder(0, 0, 0, 0));

		
		restoreState();
	}
	
	/**
	 * Adds the view to this main view of the document.
	 * @param viewClassName classname to show.
	 */
	public void showView(String viewClassName) {
		View v = null;
		
	    // The key is stored before creation, so a class whose view comes back null stays cached
	    // and is not retried. A nested showView for the same class during creation also gets null.
	    if(!viewCache.containsKey(viewClassName)) {
	    	viewCache.put(viewClassName, null);
	    	v = facRegistry.createView(viewClassName, doc, this);
			viewCache.put(viewClassName, v);
	    }
	    else {
	    	v = viewCache.get(viewClassName);
	    }
	    
	    if(v != null)
	    	addView(v);
	}
	
	/**
	 * Sets the view to active state.
	 * @param v the View to activate
	 */
	public void setActive(View v) {
		// Always makes this panel's document the active one, even if the view is already active.
		Application.getInstance().setActiveDocument(this.getDocument());

		// Deactivates the previous view before activating the new one; passing null clears the
		// active view.
		if(activeView != v) {
			if(activeView != null) {
				activeView.setActive(false);
			}
			activeView = v;
			if(activeView != null) {
				activeView.setActive(true);
			}		
		}
	}
	
	/**
	 * Gets the Title for this document to show in the DoucmentTab.
	 */
	public String getTitle()
	{
		// A trailing asterisk marks unsaved changes, e.g. "report" becomes "report*".
		if(doc.isModified()) {
			return doc.getName() + "*";			
		}
		else {
			return doc.getName();						
		}
		
	}

	/**
	 * Docks the view at the path stored in preferences, rebuilding splits along the way. Falls
	 * back to the default holder when there is no path or replaying fails. Always records the view
	 * as visible.
	 */
	public void addView(View view) {
		if(view != null) {
			MouseListeningPanel.addListenerRecursive(view, activationMouseListener);
		
			//get former location of the view from options
			String defaultPath = "XXX";
			// A path is replayed only when stored and longer than one character. An empty path,
			// from a view docked directly in the root, uses the fallback.
			String path = Application.getPreferences().get("View.Path."+view.getClass().getName(), defaultPath);
			
			//restore the view at its former path
			try {
				if(path != defaultPath && path.length() > 1) {
					Container selectedPane = (Container)getComponent(0);
					// Starting at the panel's first child, each part splits the current holder and
					// descends into the side the part names.
					for(ViewPathPart vpp : (new ViewPath(path)).getPartList()) {
						if (selectedPane instanceof DockingPaneHolder) {
							DockingPaneHolder dph = (DockingPaneHolder)selectedPane;
							// Fractions strictly between 0 and 1 set the divider; others, like the
							// default 10.0, use the split without a fixed location.
							if(vpp.splitLocation > 0.0 && vpp.splitLocation<1.0) {
								dph.split(vpp.splitOrientation, vpp.splitLocation, vpp.splitSide == ViewPathPart.LEFT);	
							}
							else {
								dph.split(vpp.splitOrientation, vpp.splitSide == ViewPathPart.LEFT);									
							}
							selectedPane = dph.getJPanel().getParent();
						}
						DockingSplitPane splitPane = (DockingSplitPane)selectedPane;
						if(vpp.splitSide == ViewPathPart.LEFT) { 
							selectedPane = (Container)splitPane.getLeftComponent();														
						}
						else {
							selectedPane = (Container)splitPane.getRightComponent();
						}				
					}
						((DockingPaneHolder)selectedPane).addTab(view.getTitle(), view);
				}
			} catch (Exception e)	{
				// Any exception while replaying, such as a failed cast on an unexpected layout, is
				// only logged; the fallback below then docks the view.
				Application.getLogger(this).warning("Exception while restoring path for view: " + view.getTitle());				
			}
			// A null parent means the replay above did not dock the view.
			if(view.getParent() == null) { //restoring failed
				getDockingPaneHolder().addTab(view.getTitle(), view);
				
				Application.getLogger(this).warning("Could not restore path for view: " + view.getTitle());				
			}
			
			
			Application.getPreferences().putBoolean("View.Visible."+view.getClass().getName(), true);		
		}
	}

	/**
	 * Split steps from the panel down to a view, written as parts joined by ';', e.g.
	 * "left,horiz,0.5;right,verti,0.25;". addPart prepends because getPath collects parts from the
	 * view upward.
	 */
	public class ViewPath {
		private List<ViewPathPart> list;
		
		public ViewPath() {
			list = new ArrayList<ViewPathPart>();
		}
		
		public void addPart(ViewPathPart part) {
			list.add(0, part);
		}

		public String toString() {
		    StringBuffer buffer = new StringBuffer();
		    for (ViewPathPart part : list) {
		      String coord = part.toString() + ";";
		      buffer.append(coord);
		    }
		    return buffer.toString();			
		}
		
		public ViewPath(String text) {
			this();
			
			// Empty tokens, such as the one after the trailing ';', are skipped.
			String[] tokens = text.split(";");
			list.clear();
			for(int i = 0; i < tokens.length; i++) {
				if(tokens[i].length() > 0)
					list.add(new ViewPathPart(tokens[i]));
			}
		}

		public List<ViewPathPart> getPartList() {
			return list;
		}
		
	}
	
	/**
	 * One split step: side, orientation and divider fraction. getPath copies getOrientation
	 * unchanged, so HORIZONTAL and VERTICAL must equal the split pane's orientation values.
	 */
	public class ViewPathPart {
		public static final int LEFT = 0;
		public static final int RIGHT = 1;
		public static final int HORIZONTAL = 1;
		public static final int VERTICAL   = 0;

		public int splitSide, splitOrientation;
		public double splitLocation;
		
		public ViewPathPart() {
			super();
			//defaults
			splitSide = LEFT;
			splitOrientation = HORIZONTAL;
			// 10.0 lies outside 0..1, so a part that was never measured splits without a fixed
			// divider.
			splitLocation = 10.0;
		}
		
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			if(splitSide == LEFT) {
				buffer.append("left,");
			}
			else {
				buffer.append("right,");								
			}
			if(splitOrientation == HORIZONTAL) {
				buffer.append("horiz,");
			}
			else {
				buffer.append("verti,");
			}
			buffer.append(Double.toString(splitLocation));
			return buffer.toString();
		}
		
		/**
		 * Expects "side,orientation,location". Anything but "left" or "horiz" reads as right or
		 * vertical. Fewer tokens or a non-numeric location throw.
		 */
		public ViewPathPart(String text) {
			this();
			
			String[] tokens = text.split(",");
			if(tokens[0].equals("left"))
				splitSide = LEFT;
			else
				splitSide = RIGHT;
			
			if(tokens[1].equals("horiz"))
				splitOrientation = HORIZONTAL;
			else
				splitOrientation = VERTICAL;
			
			splitLocation = Double.parseDouble(tokens[2]);
		}
	}
	
	/**
	 * Walks from the view up to this panel, adding one part per split pane passed. The side is the
	 * split's child that contains the view.
	 */
	public ViewPath getPath(View view) {
		ViewPath viewPath = new ViewPath();
		
		if(view != null) {
			Container component = view;
			Container parent = component.getParent();
			while(parent != null && parent != this) {
				
				while(parent != null && parent != this && !(parent instanceof DockingSplitPane)) {				
					component = parent;
					parent = component.getParent();
				}
				if (parent instanceof DockingSplitPane) {
					DockingSplitPane splitPane = (DockingSplitPane)parent;
					ViewPathPart part = new ViewPathPart();
					if(splitPane.getLeftComponent() == component)
						part.splitSide= ViewPathPart.LEFT;
					else
						part.splitSide= ViewPathPart.RIGHT;
					part.splitOrientation = splitPane.getOrientation();
					if(part.splitOrientation == ViewPathPart.HORIZONTAL) {
						// Divider position as a fraction of width or height, e.g. a divider at 300
						// in a 600-wide split gives 0.5.
						part.splitLocation = ((double)(splitPane.getDividerLocation())) / ((double)splitPane.getWidth());					
					}
					else {
						part.splitLocation = ((double)(splitPane.getDividerLocation())) / ((double)(splitPane.getHeight()));												
					}
					viewPath.addPart(part);
				}
				if(parent != null) {
					component = parent;
					parent = component.getParent();
				}
			}
		}
		return viewPath;
	}
	
	/**
	 * Gets the current docuemtn object.
	 * @return the document object
	 */
	public AppDocument getDocument() {
		return doc;
	}
	
	/**
	 * To be called on shut down of the application.
	 * Saves the shown views and their paths for later use on next startup.
	 */
	public void saveState() {
		//for every shown view, save path and state
		for(View v : viewCache.values()) {
			// Only docked views are saved; closed views keep what closeView stored.
			if(v != null && v.getParent() != null) {
				Application.getPreferences().put("View.Path."+v.getClass().getName(), getPath(v).toString());
				Application.getPreferences().putBoolean("View.Visible."+v.getClass().getName(), true);
			}
		}
	}
	
	/**
	 * Sets the active views back to the state they were on the last start up
	 * of the application.
	 */
	public void restoreState() {
		List<String> classNames = facRegistry.getViewClassNames();

		for(String viewClassName : classNames) {
			// Views with no stored flag default to visible, so a newly registered view type shows
			// on first start.
			if(Application.getPreferences().getBoolean("View.Visible."+viewClassName, true)) {
				showView(viewClassName);
			}
		}			
	}
	
	/**
	 * Path and hidden flag are stored before undocking, because getPath needs the view still in
	 * the hierarchy.
	 */
	public void closeView(View view) {
		//save last path of views
		Application.getPreferences().put("View.Path."+view.getClass().getName(), getPath(view).toString());
		Application.getPreferences().putBoolean("View.Visible."+view.getClass().getName(), false);
		
		if(view != null) {
			Container parent = view.getParent();
			Container childRemoved = view;
			
			if(parent instanceof DockingDnDTabPane) {
				DockingDnDTabPane tabPane = (DockingDnDTabPane)parent;
				tabPane.removeDocked(view);
				// An emptied tab pane is collapsed by reversing its holder's split, except when
				// the holder sits in the root container.
				if (tabPane.getTabCount() == 0) { //remove pane, if it is empty
					while(parent != null && !(parent instanceof DockingPaneHolder)) {
						parent = parent.getParent();							
					}
					if(parent instanceof DockingPaneHolder
							&& parent.getParent().getParent() != this) { //dont close for root container
						((DockingPaneHolder)parent).reverseSplit();	
					}
				}
			}	
			
			repaint();
		}		
	}
}
