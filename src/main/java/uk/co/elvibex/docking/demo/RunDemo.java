/*
 * Builds a demo window whose content pane is a DockingDnDPanel, then carves that panel's root pane
 * holder into nested panes by calling split on holders, each call returning a new holder. Each
 * holder then gets tabs of sample Swing components: labels, a tree, a text area, a table and a
 * composite panel. The text area and list have drag enabled. The frame is sized, centered and
 * shown only after all panes and tabs exist.
 */
package uk.co.elvibex.docking.demo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;

import uk.co.elvibex.docking.DockingDnDPanel;
import uk.co.elvibex.docking.IDockingPaneHolder;

public class RunDemo {

   public static void main(final String[] args) {
    	
	  final JFrame frame = new JFrame("test card");
	  frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	  final DockingDnDPanel container = new DockingDnDPanel();	  
      frame.setContentPane(container);
      
      IDockingPaneHolder rootPanel = container.getDockingPaneHolder();
      // Each split returns a new holder. The chain nests the panes: leftUp is split from rigth,
      // and leftUp2 from leftUp, so later splits depend on the earlier ones having run.
      IDockingPaneHolder rigth = rootPanel.split(JSplitPane.HORIZONTAL_SPLIT,true);
      IDockingPaneHolder leftUp = rigth.split(JSplitPane.VERTICAL_SPLIT, .7d, true);
      IDockingPaneHolder leftUp2 = leftUp.split(JSplitPane.HORIZONTAL_SPLIT, .4d, false); 

      // Only rigth gets setDisposable(false); the other holders keep whatever setting the holder
      // starts with.
      rigth.setDisposable(false);
      
      JLabel tmpComponent = new JLabel("lable1 1", JLabel.CENTER);
      rootPanel.addTab("label 1", tmpComponent);
      // Setting the color after addTab still affects the shown tab, because tmpComponent refers to
      // the same label instance that was added.
      tmpComponent.setForeground(Color.RED);
      rootPanel.addTab("lable1 2", new JLabel("lable1 2", JLabel.CENTER));
      rootPanel.addTab("tree tab", new JScrollPane(new JTree()));
      
      tmpComponent = new JLabel("label 3", JLabel.CENTER);
      rigth.addTab("label 3", tmpComponent);
      tmpComponent.setForeground(Color.BLUE);
      rigth.addTab("label 4", new JLabel("label 4", JLabel.CENTER));
   
      tmpComponent = new JLabel("label 5", JLabel.CENTER);
      leftUp.addTab("label 5", tmpComponent);
      tmpComponent.setForeground(Color.GREEN);
      leftUp.addTab("label 6", new JLabel("label 6", JLabel.CENTER));
      
      JTextArea txtArea = null;
      // txtArea is assigned inside the argument so the next line can reach the area wrapped in the
      // scroll pane. Calling setDragEnabled before this assignment would hit null.
      leftUp.addTab("txt1", new JScrollPane(txtArea = new JTextArea()));
      txtArea.setDragEnabled(true);
      
      tmpComponent = new JLabel("label 7", JLabel.CENTER);
      leftUp2.addTab("label 7", tmpComponent);
      tmpComponent.setForeground(Color.RED);
      leftUp2.addTab("label8", new JLabel("lable8", JLabel.CENTER));
     
      // The model always reports 5 rows and 5 columns, and each cell shows its own indices. For
      // example, row 2, column 3 shows "c(2,3)".
      leftUp2.addTab("table", new JTable(new AbstractTableModel() {
        
            @Override
            public Object getValueAt(final int row, final int col) {
              return "c("+row+","+col+")";
            }
        
            @Override
            public int getRowCount() {
              return 5;
            }
        
            @Override
            public int getColumnCount() {
              return 5;
            }
          }));
      leftUp2.addTab("components", new JScrollPane(RunDemo.createTestPanel()));
                  
        // Passing null to setLocationRelativeTo centers the window on the screen. setVisible comes
        // last so the frame appears already sized and filled.
        frame.setSize(700, 600);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
   
    }
   
   /**
    * Fills a BorderLayout with 5-pixel gaps: bordered components on the four edges and a 2x2 grid
    * in the center holding a text area, a button, a label and a list.
    */
   private static JPanel createTestPanel() {
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        JButton northButton = null;        
        panel.add(northButton = new JButton("North Button"), BorderLayout.NORTH);
        northButton.setBorder(BorderFactory.createRaisedBevelBorder());
        JLabel southLabel = null;
        panel.add(southLabel = new JLabel("South Label"), BorderLayout.SOUTH);
        southLabel.setBorder(BorderFactory.createEtchedBorder());
        JButton eastButton = null;        
        panel.add(eastButton = new JButton("Button"), BorderLayout.EAST);
        eastButton.setBorder(BorderFactory.createRaisedBevelBorder());
        JLabel westLabel = null;
        panel.add(westLabel= new JLabel("West Label"), BorderLayout.WEST);
        westLabel.setBorder(BorderFactory.createEtchedBorder());
        JTextArea textArea = null;
        JPanel centerPanel = new JPanel (new GridLayout (2,2,5,5));
        panel.add(centerPanel, BorderLayout.CENTER);
        // textArea is assigned inline here; the setDragEnabled call at the end depends on that
        // assignment having happened.
        centerPanel.add (new JScrollPane (textArea = new JTextArea("This is a  text area, you can dnd ")));
        centerPanel.add (new JButton("Button"));
        centerPanel.add (new JLabel ("another label"));
        final JList list = new JList<Object>(new Object[] {"item list 1", "item list 2", "item list 3"});
        centerPanel.add (new JScrollPane (list));
        list.setDragEnabled(true);
        textArea.setDragEnabled(true);

        return panel;
   }
    
}
