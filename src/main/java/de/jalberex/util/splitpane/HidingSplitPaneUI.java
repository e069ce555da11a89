package de.jalberex.util.splitpane;

import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class HidingSplitPaneUI extends BasicSplitPaneUI
{

	/**
	 * Starts true so the splitter is drawn until the owning pane reports a hidden side.
	 */
	private boolean	paintSplitter	= true;

	public HidingSplitPaneUI()
	{
		super();
	}

	public void setPaintSplitter(boolean paintSplitter)
	{
		// Set by the pane on every paint, before painting.
		this.paintSplitter = paintSplitter;
	}

	/**
	 * If <code>paintSplitter</code> is true, the superclass method is
	 * executed, otherwise nothing is painted after the children.
	 */
	public void finishedPaintingChildren(JSplitPane jc, Graphics g)
	{
		if (paintSplitter)
			super.finishedPaintingChildren(jc, g);
	}

}
