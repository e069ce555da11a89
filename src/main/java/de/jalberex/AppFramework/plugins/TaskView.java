package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.AppFramework.ViewMainPanel;
import de.jalberex.util.MouseListeningPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

/**
 * Box with buttons for "Tasks".
 * 
 * 
 */
public class TaskView extends DocumentView {

	private String root = "Document";

	/** task components, created by the registered factories */
	private List<TaskComponent> taskComp;

	/** the panel with the components */
	private JPanel viewPanel;

	/** the active compo */
	TaskComponent activeCompo = null;

	/**
	 * Create a TaskView
	 * 
	 * @param document
	 *            the document
	 * @param vp
	 *            the panel
	 */
	public TaskView(AppDocument document, ViewMainPanel vp) {
		// TITLE is a static field, so it is already set when this constructor runs, even though it
		// is declared further down.
		super(TITLE, document, vp);

		// initialize components
		List tcf = Application.getInstance().getViewFacRegistry()
				.getTaskComponents();

		taskComp = new LinkedList<TaskComponent>();
		// One component per registered factory, kept in registry order; getComps turns that order
		// into row order. A registry entry that is not a TaskComponentFac throws
		// ClassCastException here.
		for (Iterator it = tcf.iterator(); it.hasNext();) {
			TaskComponentFac factory = (TaskComponentFac) it.next();
			TaskComponent tc = factory.createComponent(this, document);
			taskComp.add(tc);
		}

		// Clicks anywhere in the panel go to mouseClickedInPanel, which finds the task component
		// that holds the click.
		viewPanel = new MouseListeningPanel() {
			public void mouseClicked(MouseEvent e) {
				TaskView.this.mouseClickedInPanel(e);
			}
		};
		viewPanel.setLayout(new BorderLayout());

		JScrollPane scroller = new JScrollPane();
		// Must run after taskComp is filled, because getComps builds one pane per entry.
		JPanel h = getComps();
		scroller.setViewportView(h);
		scroller.setBorder(new LineBorder(Color.GRAY, 1));

		viewPanel.add(scroller, BorderLayout.CENTER);

		setContentPane(viewPanel);

		refresh();
	}

	/**
	 * create a component with all TaskComponents inside
	 * 
	 * @return the panel
	 */
	private JPanel getComps() {
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());

		// constraints for the check-box
		final GridBagConstraints topConst = new GridBagConstraints();
		// Both pane constraints leave gridy RELATIVE, so the order of the two add calls decides
		// that the check box sits above the component.
		topConst.gridx = 1;
		topConst.weightx = 1;
		topConst.insets = new Insets(0, 3, 0, 3);
		topConst.anchor = GridBagConstraints.NORTHWEST;
		topConst.fill = GridBagConstraints.HORIZONTAL;

		// constraints for the task components
		final GridBagConstraints dtConst = new GridBagConstraints();
		dtConst.gridx = 1;
		dtConst.weightx = 1;
		dtConst.weighty = 1;
		dtConst.insets = new Insets(1, 3, 3, 3);
		dtConst.anchor = GridBagConstraints.NORTH;
		dtConst.fill = GridBagConstraints.HORIZONTAL;

		// Iterate over all task components
		int row = 0;
		for (Iterator it = taskComp.iterator(); it.hasNext();) {
			final TaskComponent dtc = (TaskComponent) it.next();
			final JComponent compo = dtc;

			// Row constraints are created per row, because the listener below applies the same
			// object again after its gridy has been fixed.
			final GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.weightx = 1;
			c.weighty = 0;
			c.insets = new Insets(1, 0, 0, 0);
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.HORIZONTAL;

			// collapsable pane
			final JPanel pane = new JPanel();
			pane.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			pane.setLayout(new GridBagLayout());
			pane.setBackground(dtc.getColor());

			final JCheckBox cb = new JCheckBox();
			cb.setFocusPainted(false);
			cb.setBackground(dtc.getColor());
			cb.setText(dtc.getTaskName());
			cb.setFont(new Font(null, Font.BOLD, 12));
			cb.setIcon(Application.getIcon("plus.gif"));
			cb.setSelectedIcon(Application.getIcon("minus.gif"));
			cb.setSelected(false);
			cb.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Expanding a task also makes it the active one. Collapsing leaves the active
					// one unchanged.
					compo.setVisible(cb.isSelected());
					if (cb.isSelected())
						TaskView.this.setActive(dtc);
					((GridBagLayout) (mainPanel.getLayout())).setConstraints(
							pane, c);
					mainPanel.repaint();
				}
			});
			// Starts collapsed, to match the unselected check box.
			compo.setVisible(false);

			pane.add(cb, topConst);
			pane.add(compo, dtConst);

			// Rows are numbered from 0 in registry order, and the filler takes the next free row.
			c.gridy = row++;
			mainPanel.add(pane, c);
		}

		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row++;
		// Every task row has weighty 0, so this tiny weight is the only one in the column. All
		// spare height goes to the filler, and the panes stay packed at the top.
		c.weighty = 0.0001;
		c.fill = GridBagConstraints.BOTH;
		JPanel fillerPanel = new JPanel();
		// Zero preferred height, so the filler adds no height when there is no spare space.
		fillerPanel.setPreferredSize(new Dimension(10, 0));
		mainPanel.add(fillerPanel, c);

		return mainPanel;
	}

	public void refresh() {
		for (Iterator it = taskComp.iterator(); it.hasNext();) {
			TaskComponent tc = (TaskComponent) it.next();
			tc.invalidate();
		}
	}

	/**
	 * Called by the mouse listener of the panel. Iterates upwards the tree of
	 * components searching for a TaskComponent
	 * 
	 * @param ev
	 *            the event
	 */
	public void mouseClickedInPanel(MouseEvent ev) {
		Component c = (Component) ev.getSource();
		// Walks up the parents until it reaches a TaskComponent, this view, or the top of the
		// tree.
		while ((c != null) && (c != this) && !(c instanceof TaskComponent)) {
			c = c.getParent();
		}
		// A click outside every task component leaves the active one unchanged.
		if (c instanceof TaskComponent) {
			setActive((TaskComponent) c);
		}

	}

	/**
	 * Set a component to active. only one component is active at one time
	 * 
	 * @param tc
	 *            the TaskComponent to be set to active
	 */
	public void setActive(TaskComponent tc) {
		// Choosing the active component again does nothing, so setActive(true) is not repeated.
		// Passing null only deactivates the current one.
		if (activeCompo != tc) {
			if (activeCompo != null) {
				// getParent is the pane built in getComps. The 1px black border is restored on it,
				// and the active pane gets a 3px blue one.
				activeCompo.setActive(false);
				((JComponent) activeCompo.getParent()).setBorder(new LineBorder(
						Color.BLACK, 1));
			}
			activeCompo = tc;
			if (activeCompo != null) {
				activeCompo.setActive(true);
				((JComponent) activeCompo.getParent()).setBorder(new LineBorder(
						Color.BLUE, 3));
			}
		}
	}

	// text for the plugin
	public static final String TITLE = "Tasks";

	/**
	 * Factory class for ViewElement
	 */
	public static class TaskViewFac implements DocumentViewFac {
		public DocumentView createView(AppDocument document, ViewMainPanel vmp) {
			return new TaskView(document, vmp);
		}

		public Class getViewClass() {
			return TaskView.class;
		}

		public String getTitle() {
			return TITLE;
		}
	}

	/** class to load this plugin */
	public static class TaskViewPlugin implements Plugin {
		/**
		 * Registers the view factory; finalizePlugin does nothing to undo this.
		 */
		public void initializePlugin() {
			Application.getInstance().getViewFacRegistry().add(
					new TaskViewFac());
		}

		public void finalizePlugin() {
		}
	}

	/**
	 * Factory to create task components.
	 * 
	 * 
	 */
	public interface TaskComponentFac {
		/**
		 * Create a component for a TaskView
		 * 
		 * @param tv
		 *            the view
		 * @param doc
		 *            the document
		 * @return the component
		 */
		public TaskComponent createComponent(TaskView tv, AppDocument doc);
	}

}
