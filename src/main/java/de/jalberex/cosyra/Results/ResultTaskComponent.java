/*
 * A task panel that lists result windows. The bus listener turns each arriving ResultMessage into
 * a ResultDialog with one tab per item, adds the dialog to the list, shows it and stores the
 * message in the document's ResultBuffer for reports. A double-click or Enter on a list entry
 * brings that dialog back; the Delete button disposes it and removes it from the list. The report
 * methods here write nothing; exports go through ResultBuffer.
 */
package de.jalberex.cosyra.Results;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.plugins.TaskComponent;
import de.jalberex.AppFramework.plugins.TaskView;
import de.jalberex.cosyra.calculation.ResultDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class ResultTaskComponent extends TaskComponent {

     private JToolBar toolBar;
     /**
      * Registered only for ResultMessage.class in the constructor, so the cast matches the objects
      * it receives. Tabs are added in the order components, strings, charts, tables.
      */
     private BusListener busListener = new BusListener() {
        public void receive(Object object) {
          ResultMessage msg = (ResultMessage) object;
          ResultDialog window = new ResultDialog(de.jalberex.AppFramework.
                  Application.getInstance().getMainFrame(), msg.getName());
          // Scrolling tab layout keeps many tabs on one row instead of wrapping.
          JTabbedPane pane=new JTabbedPane();
          pane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
          window.setContent(pane);
               for (int i = 0; i < msg.getComponents().size(); i++) {
                 JComponent component=msg.getComponents().get(i);
                 // The component is placed in the tab as is. Swing allows one parent per
                 // component, so it is the same object that ResultBuffer later paints for export.
                 pane.addTab(component.getName(), component);
               }
          for (int i = 0; i < msg.getStrings().size(); i++) {
            String result = msg.getStrings().get(i);
            JTextArea area = new JTextArea(result);
             JScrollPane scrollPane = new JScrollPane();
            scrollPane.setViewportView(area);
            scrollPane.setName("Results " + Integer.toString(i));
            // String tabs are numbered from zero: "Results 0", "Results 1".
            pane.addTab(scrollPane.getName(), scrollPane);
          }
          for (int i = 0; i < msg.getCharts().size(); i++) {
            JFreeChart chart = msg.getCharts().get(i);
            ChartPanel panel=new ChartPanel(chart);
            panel.setName(chart.getTitle().getText());
            pane.addTab(panel.getName(),panel);
          }
          for (int i = 0; i < msg.getTables().size(); i++) {
            JTable table=msg.getTables().get(i);
            JScrollPane scrollPane=new JScrollPane(table);
            scrollPane.setName(table.getName());
            pane.addTab(scrollPane.getName(),scrollPane);
          }
          ( (DefaultListModel) list.getModel()).addElement(window);
          window.setVisible(true);
          // Replaces any earlier result, so reports cover only the latest message.
          ResultTaskComponent.this.
                  getDocument().getPart(ResultBuffer.class).setLastResult(msg);
        }
      };

      private static final ImageIcon rIcon = Application.getIcon("results_R.gif");
  /**
   * Shows each entry's window title with the results icon; each entry must be a JFrame, or the
   * cast fails.
   */
  class MyListCellRenderer extends JLabel implements ListCellRenderer {
    static final long serialVersionUID=1L;
    public Component getListCellRendererComponent( JList list,
                                                  Object value, int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      setText(((JFrame) value).getTitle());
      setIcon(rIcon);

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      // A JLabel is not opaque by default, and without this the selection background would not be
      // painted.
      setOpaque(true);
      return this;
    }
  }

  /**
   * init must run before the listener is added, because the listener writes into the list that
   * init creates.
   */
  public ResultTaskComponent(TaskView taskView, AppDocument document) {
    super(taskView, document, "Results", new Color(205, 240, 205));
    init();
    getDocument().getBus().addListener(busListener,ResultMessage.class);

  }
  /**
   * Created once on first call; init calls it while building the layout.
   */
  public JToolBar getToolBar(){
    if (toolBar==null){
      toolBar=new JToolBar();
      toolBar.setFloatable(false);

      JButton buttonDelete=new JButton();
      buttonDelete.setToolTipText("Delete");
      buttonDelete.setIcon(Application.getIcon("delete_edit.gif"));
      buttonDelete.setPreferredSize(buttonDimension);
      buttonDelete.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // The selected index is -1 when nothing is selected; the range check skips that case and
          // stale indices.
          int index=list.getSelectedIndex();
          if(index>=0&&index<list.getModel().getSize()){
             Object aObj=list.getModel().getElementAt(index);
            if(aObj instanceof ResultDialog){
              ((ResultDialog) aObj).dispose();
              ((DefaultListModel) list.getModel()).remove(index);

            }
          }
        }
      });
      toolBar.add(buttonDelete);
    }
    return toolBar;
  }
  public void clearSelection(){
    list.clearSelection();
  }
  private JList list;
  /**
   * Builds the list on an empty DefaultListModel, which the listener and the Delete button cast to
   * add and remove entries.
   */
  public void init(){
    list = new JList(new DefaultListModel());
    list.setCellRenderer(new MyListCellRenderer());
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() > 1) {
          showSelected();
        }
      }
    });
    list.addKeyListener(new KeyAdapter(){
      public void keyTyped(KeyEvent e){
        // Enter arrives in keyTyped as the character '\n'.
        if(e.getKeyChar()=='\n')showSelected();
      }
    });
    this.setLayout(new BorderLayout());
    this.add(list,BorderLayout.CENTER);
    this.add(getToolBar(), BorderLayout.NORTH);

  }

  /**
   * setVisible reopens a dialog that was closed, and toFront raises one hidden behind other
   * windows.
   */
  private void showSelected() {
    int index = list.getSelectedIndex();
    if (index < 0 || index >= list.getModel().getSize())return;
    Object obj = list.getModel().getElementAt(index);
    if (obj instanceof ResultDialog) {
      ResultDialog resDialog = (ResultDialog) obj;
      resDialog.setVisible(true);
      resDialog.toFront();
    }
  }

//-------inner classes---------------------------------------------------------
  public static class ResultTaskCompFac implements TaskView.TaskComponentFac {
    public ResultTaskCompFac() {
    }

    public TaskComponent createComponent(TaskView taskView, AppDocument document) {
      return new ResultTaskComponent(taskView, document);
    }
  }

  /**
   * Report hooks that add nothing; the results chapter, images and tables come from ResultBuffer.
   */
  public void getChapter(Document pdfdoc, PdfWriter writer, AppDocument appDoc,
                          Font[] fonts) throws DocumentException {
  }
  public void getImages(AppDocument document, ZipOutputStream stream) {
  }
  public void getTables(AppDocument document, ZipOutputStream stream) {
  }
}
