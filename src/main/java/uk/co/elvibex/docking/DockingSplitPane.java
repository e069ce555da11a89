package uk.co.elvibex.docking;

import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Borderless split pane whose divider location can be set as a proportion
 * that is applied on the next paint.
 */

public class DockingSplitPane extends JSplitPane {
	
	/**
	 * This is a proportion. JSplitPane accepts 0.0 to 1.0 and throws outside that range. It is
	 * applied at paint time, once the pane has a size to take the proportion of.
	 */
	private double bufferedDividerLocation;
	private boolean dividerBufferChanged;
	
	public DockingSplitPane (){
		this(JSplitPane.HORIZONTAL_SPLIT);
	}
	
	
	public DockingSplitPane (int orientation){
		super(orientation);
		removeBorders ();
		setBufferDividerLocation(0.5);
	}
	
	private void removeBorders ()
	{
		this.setBorder (null);

		// Only the basic UI exposes its divider.
		if (!(getUI () instanceof BasicSplitPaneUI))
			return;
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI ()).getDivider ();
		if (divider != null)
		{
			divider.setBorder (null);
		}
	}
	
	public void setBufferDividerLocation(double loc){
		bufferedDividerLocation = loc;
		dividerBufferChanged = true;
	}
	
	@Override
	public void paint(Graphics g) {
		
		if(dividerBufferChanged){
			setDividerLocation(bufferedDividerLocation);
			dividerBufferChanged = false;
			repaint();
		}else {
			super.paint(g);
		}
		
		//when the buffered divider location changes, this paint is skipped
		//and a repaint is requested with the new location applied
	}
	
	
}
