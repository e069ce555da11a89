/*
 * A named container of calculation results in four lists: Swing components, tables, text strings
 * and charts. ResultBuffer exports it and ResultTaskComponent shows it. The getters hand out the
 * live lists, so changes through them or the add methods alter the message; setters replace a list
 * outright.
 */
package de.jalberex.cosyra.Results;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.jfree.chart.JFreeChart;

public class ResultMessage{

  private String name;
  private List<JComponent> compos;
  private List<JTable> tables;
  private List<String> strings;
  private List<JFreeChart> charts;

  public ResultMessage(String name) {
    this.name = name;
    this.compos = new ArrayList<JComponent>();
    this.charts = new ArrayList<JFreeChart>();
    this.strings = new ArrayList<String>();
    this.tables = new ArrayList<JTable>();
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the same list as getCompos.
   */
  public List<JComponent> getComponents() {
    return compos;
  }

  public List<JFreeChart> getCharts() {
    return charts;
  }

  public void setCharts(List<JFreeChart> charts) {
    this.charts = charts;
  }
  
  public void addChart(JFreeChart chart){
    charts.add(chart);
  }

  public List<JComponent> getCompos() {
    return compos;
  }

  public void setCompos(List<JComponent> compos) {
    this.compos = compos;
  }
  public void addCompo(JComponent component) {
    compos.add(component);
  }

  public List<String> getStrings() {
    return strings;
  }

  public void setStrings(List<String> strings) {
    this.strings = strings;
  }

  public void addString(String aString) {
    strings.add(aString);
  }

  public List<JTable> getTables() {
    return tables;
  }

  public void setTables(List<JTable> tables) {
    this.tables = tables;
  }

  public void addTable(JTable aTable) {
    tables.add(aTable);
  }

  public void setName(String name) {
    this.name = name;
  }
  /**
   * Empties the four lists in place, so anyone holding one of them also sees it empty.
   */
  public void clear() {
    compos.clear();
    tables.clear();
    strings.clear();
    charts.clear();
  }

  /**
   * Total count across all four lists: two charts and one table give 3. A list set to null makes
   * this throw.
   */
  public int size() {
    return compos.size()+tables.size()+strings.size()+charts.size();
  }

}
