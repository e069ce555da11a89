/*
 * A JTabbedPane using the scrolling tab layout and a ClosableTabbedPaneUI, which draws a close
 * button on each tab. A click on that button runs the pane's CloseTabAction, which by default
 * removes the tab; setActive forwards the highlighted tab index to the UI.
 */
package de.jalberex.util.closabletabbedpane;

import javax.swing.JTabbedPane;

public class ClosableTabbedPane extends JTabbedPane{
  private static final long serialVersionUID = 1L;

  private CloseTabAction closeTabAction = null;

   private static final  CloseTabAction defaultCloseAction = new CloseTabAction() {
    public void act( ClosableTabbedPane ctab, int tabIdx ) {
      ctab.removeTabAt(tabIdx);
    }
  };

  
 
 public ClosableTabbedPane( int tabplacement, int tablayout ) {
  super(tabplacement, tablayout);
  init();
 }

 
 public ClosableTabbedPane( int tabplacement ) {
  super(tabplacement);
  init();
 }
 
 public ClosableTabbedPane(  ) {
  super();
  init();
 }
 
 /**
  * Needs the ClosableTabbedPaneUI from init; after setUI with any other UI, the cast throws
  * ClassCastException.
  */
 public void setActive( int i ) {
   ((ClosableTabbedPaneUI)getUI()).setActive( i );
   repaint();
 }
 
 /**
  * resets the close action for the close button
  * on the tabs to the default action, which
  * removes the tab
  */
 public void setDefaultCloseTabAction( ) {
   closeTabAction = defaultCloseAction;
 }
 
 private void init(){
  this.setTabLayoutPolicy(  JTabbedPane.SCROLL_TAB_LAYOUT);
  this.setUI( new ClosableTabbedPaneUI() );
  closeTabAction = defaultCloseAction;
 }

 /**
  * Left empty so that look-and-feel updates, including the call made from the JTabbedPane
  * constructor, never replace the UI installed by init.
  */
 @Override
public void updateUI() {
  // do nothing here...
 }
 
 public CloseTabAction getCloseTabAction() {
   return closeTabAction;
 }


 public void setCloseTabAction(CloseTabAction closeTabAction) {
  this.closeTabAction = closeTabAction;
}
 

}
