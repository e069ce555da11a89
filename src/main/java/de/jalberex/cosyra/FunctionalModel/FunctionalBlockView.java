/*
 * Shows one functional block in a scrollable panel and keeps the window title in step with it. The
 * constructor starts in the empty state, then listens on the document bus for FunctionalBlockSM
 * messages, such as the one a single click on a block in the diagram sends, and passes each
 * selection to viewBlock. The nested factory lets the view registry create the view under the
 * shared title.
 */
package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.ViewMainPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FunctionalBlockView extends DocumentView {
	
	public static final String title="Functional Block";

	private FunctionalBlockPanel blockPanel;

	
	/**
	 * Erzeugt die View.
	 * @param title
	 * @param doc
	 * @param parent
	 */
	public FunctionalBlockView(String title,AppDocument doc,ViewMainPanel parent) {
		
		super(title,doc,parent);

		JPanel mainPanel=new JPanel();
		mainPanel.setLayout(new BorderLayout());

		JScrollPane sc=new JScrollPane();
		blockPanel=new FunctionalBlockPanel();
		sc.setViewportView(blockPanel);

		mainPanel.add(sc,BorderLayout.CENTER);

		setContentPane(mainPanel);

		// Starting with null leaves the panel disabled and the title plain until a block is
		// selected.
		viewBlock(null);

		getDocument().getBus().addListener(new BusListener() {
			public void receive(Object o) {
				// The cast holds because the listener is registered only for FunctionalBlockSM
				// messages.
				viewBlock(((FunctionalBlockSM)o).getSelection());
			}
		}, FunctionalBlockSM.class);
	}
	
	public void viewBlock(Object b) {
		if (b==null) {
			super.setTitle(title);
			blockPanel.setBlock(null);
			blockPanel.setEnabled(false);
		}
		else if (b instanceof FunctionalBlock) {
			FunctionalBlock block=(FunctionalBlock) b;
			super.setTitle(title+": "+block.getName());
			blockPanel.setBlock(block);
			blockPanel.setEnabled(true);
		}
		// This runs on every call, so a value that is neither null nor a FunctionalBlock still
		// raises the window but leaves the title and the panel unchanged.
		toFront();
	}

	
	public static class FunctionalBlockViewFac implements DocumentViewFac {

		public DocumentView createView(AppDocument doc, ViewMainPanel parent) {
			return new FunctionalBlockView(title,doc,parent);
		}

		public Class getViewClass() {
			return FunctionalBlockView.class;
		}

		public String getTitle() {
			return title;
		}
	}
	
}
