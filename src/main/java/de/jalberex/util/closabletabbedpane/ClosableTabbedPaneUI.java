/*
 * A tab-pane UI that adds a close cross to each tab and can highlight one active tab. With more
 * than one tab it paints normal tabs, widened for the button; with exactly one it draws a flat
 * title bar TITLE_HEIGHT high instead. mouseClicked recomputes the button rectangle that paintTab
 * and paintSingleTab draw, so that geometry must change in all three places together. A hit on the
 * button calls the owning ClosableTabbedPane's CloseTabAction.
 */
package de.jalberex.util.closabletabbedpane;

import de.jalberex.AppFramework.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class ClosableTabbedPaneUI extends BasicTabbedPaneUI {
   
 /**
  * Side of the close button in pixels; BORDER_SIZE is both the inset of the cross and the
  * single-tab button's distance from the top.
  */
 public static final int BUTTON_SIZE = 10;
 public static final int BORDER_SIZE = 3;
 
 public boolean paintContentBorder = true;
 
 public static final Color ACTIVEBACKGROUND = 
  UIManager.getColor( "Tree.selectionBackground" );
 
 public static final Color ACTIVEFOREGROUND = 
  UIManager.getColor( "Tree.selectionForeground" );

 public static final Color PASSIVEBACKGROUND = 
  UIManager.getColor( "TabbedPane.background" );

 public static final Color PASSIVEFOREGROUND = 
  UIManager.getColor( "TabbedPane.foreground" );


 public final static int TITLE_HEIGHT = 16;
 public final static int FONT_HEIGHT = 12;
 public final static Font TITLEFONT =  
  new Font( "SansSerif", Font.BOLD, FONT_HEIGHT );
 
 
 
 /**
  * Index of the highlighted tab, -1 for none.
  */
 private int active = -1;

 
 public ClosableTabbedPaneUI() {
  super();
 }

 public void setActive( int active ) {
  this.active = active;
 }
 

 @Override
protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight) {
  // rects holds the base class's tab bounds; with zero or one tab, the tab area shrinks to the
  // title bar height.
  if ( rects.length <= 1 ) {
   return TITLE_HEIGHT ;
  } else {
   return super.calculateTabAreaHeight(tabPlacement, horizRunCount, maxTabHeight);
  }
 
 }

 @Override
protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
  if ( rects.length <= 1 ) {
   return TITLE_HEIGHT ;
  } else {
   return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
  } 
 }

 @Override
protected int calculateMaxTabHeight(int tabPlacement) {
  if ( rects.length <= 1 ) {
   return TITLE_HEIGHT ;
  } else {
   return super.calculateMaxTabHeight(tabPlacement);
  }
 }

 @Override
protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
  if ( rects.length > 1 ) { 
   super.paintContentBorder(g, tabPlacement, selectedIndex);
  }  else if ( rects.length == 1 ) {
   paintSingleTab(g);
  }  
 }

 @Override
protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
  // Adds 15 pixels per tab: 10 for the button plus a 5 pixel gap.
  return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + BUTTON_SIZE + 5;
 }

 // BEGIN tab painting methods--------------------------------------------------------
 @Override
protected void paintTab(Graphics g, int tab_placement, Rectangle[] rects, int idx, Rectangle icon_r, Rectangle text_r ) {
  if ( rects.length > 1 ) {
   // Colors are set on the tab on every paint, so the highlight follows the active index.
   if ( active == idx ){
    tabPane.setBackgroundAt( idx, ACTIVEBACKGROUND);
    tabPane.setForegroundAt( idx, ACTIVEFOREGROUND);
   } else {
    tabPane.setBackgroundAt( idx, PASSIVEBACKGROUND);
    tabPane.setForegroundAt( idx, PASSIVEFOREGROUND);
   }
   super.paintTab(g, tab_placement, rects, idx, icon_r, text_r);
   Rectangle r = rects[idx];
   // Centers the button vertically, then drops it 2 pixels on the selected tab or 4 on others;
   // e.g. height 20 gives 5, then 7 or 9.
   int y = (r.height - BUTTON_SIZE ) / 2;
   if ( idx == tabPane.getSelectedIndex() ) {
    y += 2;
   } else {
    y += 4;
   }
   // x is the tab's right edge minus 15 (10 + 3 + 2).
   drawButton ( g, r.x + r.width - Math.round( BUTTON_SIZE + BORDER_SIZE + 2 * 1.0f), y, active == idx);
  } else if ( rects.length == 1 ) {
   paintSingleTab(g);
  }
 }

 private void paintSingleTab(Graphics g) {
  if ( g instanceof Graphics2D ) {
   
   Graphics2D g2 = (Graphics2D) g;
   // The bar spans the pane width; the filled rectangle is inset 1 pixel so its dark gray outline
   // falls inside the clip.
   Rectangle area = new Rectangle ( 0, 0, tabPane.getWidth(), TITLE_HEIGHT);
   Shape old = g2.getClip();
   g2.clip( area );
   area.x++;
   area.y++;
   area.width-=2;
   area.height-=2;
   if ( active == 0 ) {
    g2.setColor( ACTIVEBACKGROUND );
   } else {
    g2.setColor( PASSIVEBACKGROUND ); 
   }
   g2.fill( area );
   g2.setColor( Color.DARK_GRAY );
   g2.draw ( area );
   if ( active == 0 ) {
    g2.setColor( ACTIVEFOREGROUND );
   } else {
    g2.setColor( PASSIVEFOREGROUND ); 
   }
   g2.drawString( tabPane.getTitleAt(0) , 5, 13 );
   int y = BORDER_SIZE; 
   // The button sits 3 pixels from the top and 15 from the right edge, the rectangle that
   // mouseClicked tests.
   drawButton ( g, tabPane.getWidth() - Math.round( BUTTON_SIZE + BORDER_SIZE + 2 * 1.0f), y, active == 0);
   g2.clip ( old );
  }
 }

 /**
  * Draws a gray square with a cross running from inset 3 to 7; each diagonal is drawn twice, 1
  * pixel apart, to make it 2 pixels thick.
  */
 private void drawButton(Graphics g, int x, int y, boolean active ) {
  g.setColor(Color.gray);
  g.drawRect(x, y, BUTTON_SIZE, BUTTON_SIZE);
  if ( active ) {
   g.setColor ( ACTIVEFOREGROUND );
  } else { 
   g.setColor ( PASSIVEFOREGROUND );
  }
  
  g.drawLine( x + BORDER_SIZE, y + BORDER_SIZE,  x + BUTTON_SIZE - BORDER_SIZE, y - BORDER_SIZE + BUTTON_SIZE );
  g.drawLine( 1+x + BORDER_SIZE, y + BORDER_SIZE,  1+x + BUTTON_SIZE - BORDER_SIZE, y - BORDER_SIZE + BUTTON_SIZE );
  g.drawLine( x + BORDER_SIZE, y - BORDER_SIZE + BUTTON_SIZE, x + BUTTON_SIZE - BORDER_SIZE, y + BORDER_SIZE );
  g.drawLine( 1+x + BORDER_SIZE, y - BORDER_SIZE + BUTTON_SIZE, 1+ x + BUTTON_SIZE - BORDER_SIZE, y + BORDER_SIZE );
  
 }

 
 // END tab painting methods--------------------------------------------------------


 
 
 @Override
protected int getTabLabelShiftX(int tab_placement, int tab_index, boolean selected ) {

  // Shifts labels left by the button width so the text moves away from the button on the right.
  return super.getTabLabelShiftX(tab_placement, tab_index, selected) - BUTTON_SIZE;
 }
 
 /**
  * Keeps the base handler's behavior and adds only the handling of clicks on the close button.
  */
 class MyMouseHandler extends MouseHandler {
  public MyMouseHandler() {
   super();
  }

  @Override
public void mouseClicked(MouseEvent e) {
   int x = e.getX();
   int y = e.getY();
   int by = -1;
   int bx = -1;
   int tab = -1; 
   
   if ( rects.length > 1 ){
    // scrolled tabs: rects are in the coordinates of the viewport's view
    for ( Component c : tabPane.getComponents() ) {
     if ( c instanceof JViewport ) {
      Point p = SwingUtilities.convertPoint( tabPane, x, y, ((JViewport) c).getView() );
      x = p.x;
      y = p.y;
     }
    }
    int tabcount = tabPane.getTabCount();
    // The first tab whose bounds contain the click wins; tab stays -1 when no tab is hit.
    for ( int i = 0; i < tabcount; i ++ ){
     if ( rects[i].contains(x, y)) {
      tab = i;
      break;
     }
    }
    if ( tab >= 0 ){
     Rectangle r = rects[tab];
     by = ( r.height - BUTTON_SIZE ) / 2;
     if ( tab == tabPane.getSelectedIndex() ) {
      by += 2;
     } else {
      by += 4;
     }
     bx = r.x + r.width - Math.round( BUTTON_SIZE + BORDER_SIZE + 2 * 1.0f);
           
    } 
   } else {
    by = BORDER_SIZE;
    bx = tabPane.getWidth() - Math.round( BUTTON_SIZE + BORDER_SIZE + 2 * 1.0f);
    tab = 0;
   }
   Rectangle r = new Rectangle ( bx, by, BUTTON_SIZE, BUTTON_SIZE );  
   
   // A hit on the button runs the close action with the tab index; a null action is ignored, and a
   // pane that is not a ClosableTabbedPane is only logged.
   if ( tab >= 0 ){
    if ( r.contains( x, y ) ) {
     if ( tabPane instanceof ClosableTabbedPane ) {
      
      ClosableTabbedPane ctab = (ClosableTabbedPane) tabPane;
      CloseTabAction cta = ctab.getCloseTabAction();
      if ( cta != null ) {
       cta.act ( ctab, tab );
      }
     } else {
      Application.getLogger( this ).info( "Error: tabPane must be instance of ClosableTabbedPane"); 
      Application.getLogger( this ).info( tabPane.getClass().getName() );
     }
    }
   }
  }

 }
 
 @Override
protected MouseListener createMouseListener() {
  return new MyMouseHandler();
 }
 
 
}
