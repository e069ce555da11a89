/*
 * Callback run with the pane and the tab index when that tab's close button is clicked.
 */
package de.jalberex.util.closabletabbedpane;

public interface CloseTabAction {
  
 public void act ( ClosableTabbedPane ct, int tabn ); 

}
