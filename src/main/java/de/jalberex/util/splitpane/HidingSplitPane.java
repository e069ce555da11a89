/*
 * Hides the divider and the pane's border whenever either side component is null or invisible, and
 * brings them back once both sides show. Each paint works out whether both sides show, passes that
 * to HidingSplitPaneUI, and changes divider size, visibility and borders only when that state has
 * changed. init captures the original borders after installing the custom UI.
 */
package de.jalberex.util.splitpane;

import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * This class implements a JSplitPane, that hides the divider and the divider
 * graphics in case one of the components is invisible.
 */
public class HidingSplitPane extends JSplitPane
{

	private static final long	serialVersionUID	= 1L;

	private HidingSplitPaneUI	hidingUI;

	private Border				panelBorder;

	private Border				dividerBorder;

	/**
	 * Divider width last set through setDividerSize; it is restored when the divider reappears.
	 */
	private int					dividerSize;

	private BasicSplitPaneDivider	divider;

	public HidingSplitPane()
	{
		super();
		init();
	}

	public HidingSplitPane(int direction)
	{
		super(direction);
		init();
	}

	private void init()
	{
		hidingUI = new HidingSplitPaneUI();
		setUI(hidingUI);
		panelBorder = getBorder();
		divider = ((BasicSplitPaneUI)getUI()).getDivider();
		// Kept because the divider's border is set to null while hidden.
		dividerBorder = divider.getBorder();
	}

	public void setDividerSize(int size)
	{
		this.dividerSize = size;
		super.setDividerSize(dividerSize);
	}

	public void paint(Graphics g)
	{
		boolean paintSplitter = getRightComponent() != null &&	getLeftComponent() != null
								&& getRightComponent().isVisible()
								&& getLeftComponent().isVisible();

		hidingUI.setPaintSplitter(paintSplitter);

		// Acting only on a change of state keeps repeated paints from resetting the divider
		// location each time.
		if (paintSplitter && !divider.isVisible())
		{
			super.setDividerSize(dividerSize);
			divider.setVisible(true);
			divider.setBorder(dividerBorder);
			setBorder(panelBorder);
			// Each reappearance puts the divider at 80% of the pane, dropping any earlier user
			// position.
			setDividerLocation(0.8);
		}
		else if (!paintSplitter && divider.isVisible())
		{
			// The superclass setter is called so the stored dividerSize keeps its value for later
			// restoring.
			super.setDividerSize(0);
			divider.setVisible(false);
			divider.setBorder(null);
			setBorder(null);
		}

		super.paint(g);
	}

}
