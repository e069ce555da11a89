/*
 * Keeps the latest ResultMessage and turns it into report output: a PDF "Results" chapter and zip
 * entries holding vector images and plain-text tables. Every export method returns without output
 * while no result is stored. Charts, components and tables are first written to temporary files,
 * which createZipEntry copies into the zip stream; each file is then deleted. ResultTaskComponent
 * fills the buffer through setLastResult, so reports always show the most recent message only.
 */
package de.jalberex.cosyra.Results;

import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AbstractDocumentPartFac;
import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.ReportProvider;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.freehep.graphicsio.AbstractVectorGraphicsIO;
import org.freehep.graphicsio.cgm.CGMGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;
import org.jfree.chart.JFreeChart;

public class ResultBuffer implements DocumentPart, ReportProvider {
  /**
   * Scientific pattern with six fraction digits and a two-digit exponent, so 12345.6 formats as
   * 1.234560E04.
   */
  protected final static DecimalFormat format = new DecimalFormat("0.000000E00");
  protected final static DecimalFormat timeformat = new DecimalFormat();

  /**
   * Empty because the buffer reads no other document part.
   */
  public void initDependencies(AppDocument document) {
  }
  /**
   * Null until the first setLastResult; while null, getChapter, getImages and getTables write
   * nothing.
   */
  private ResultMessage lastResult;

  public ResultBuffer() {
    this.lastResult = null;
  }

  public ResultMessage getLastResult() {
    return lastResult;
  }

  public void setLastResult(ResultMessage lastResult) {
     this.lastResult = lastResult;
  }
  /**
   * Fixed export size for every chart in getImages, independent of on-screen size; being public
   * static, a change affects all buffers.
   */
  public static Dimension graphSize = new Dimension(640, 480);

  /**
   * Writes one section per chart, each on its own page, then one per table, all inside a chapter
   * numbered startNumber. Uses fonts[0], [1], [3] and [4], so the array needs at least five
   * entries. A DocumentException is logged as a warning and stops the chapter instead of
   * propagating.
   */
  public void getChapter(Document pdfdoc, PdfWriter writer,
          AppDocument document, Font[] fonts, int startNumber) throws
          DocumentException {
    if (lastResult == null)
      return;
    try {
      Paragraph title = new Paragraph("Results", fonts[1]);
      Chapter chapter = new Chapter(title, startNumber);
      Section section;
      Chunk chunk;
      pdfdoc.add(chapter);
      for (int i = 0; i < lastResult.getCharts().size(); i++) {
        JFreeChart chart = lastResult.getCharts().get(i);
        Rectangle dim = pdfdoc.getPageSize();
        // Usable area inside the margins, minus 100 points of height kept for the heading; a 595 x
        // 842 page with 36-point margins gives width 523 and height 670.
        int width = (int) (dim.width() - pdfdoc.leftMargin() -
                           pdfdoc.rightMargin());
        //for landscapewidth=devheight
        int height = (int) (dim.height() - pdfdoc.topMargin() -
                            pdfdoc.bottomMargin()) - 100;
        //for landscape heigth=devwidth
        if (i == lastResult.getCharts().size() - 1)
          pdfdoc.setPageSize(pdfdoc.getPageSize().rotate());
        // The chart title becomes a local destination, RESULTID_CHART_0 for the first chart, so
        // internal links can jump to its section.
        chunk = new Chunk(chart.getTitle().getText(), fonts[3]);
        chunk.setLocalDestination("RESULTID_CHART_" + Integer.toString(i));
        section = chapter.addSection(new Paragraph(chunk), 3);
        pdfdoc.add(section);
        DefaultFontMapper fontmap = new DefaultFontMapper();
        PdfContentByte cb = writer.getDirectContent();
        //-----------Draw as image----------------------//
        PdfTemplate tp = cb.createTemplate(width, height);
        Graphics2D g2 = tp.createGraphics(width, height, fontmap);
        // Moving the origin to the bottom edge and then rotating by -90 degrees makes the chart's
        // x axis run up the page. This is why the chart is drawn into a height-by-width rectangle:
        // it then fills the width-by-height template exactly.
        g2.translate(0, height);
        g2.rotate( -Math.PI / 2.0);
        tp.setWidth(width);
        tp.setHeight(height);
        chart.draw(g2, new java.awt.Rectangle(height, width));
        g2.dispose();
        // Placed at the left margin, 30 points above the bottom margin, below the section heading
        // that the 100-point reserve leaves room for.
        cb.addTemplate(tp, pdfdoc.leftMargin(), pdfdoc.bottomMargin()+30);
        //----------------End draw as image-----------------
        pdfdoc.newPage();
      }

      // Each JTable becomes a full-width PdfPTable with one column per JTable column. Null cells
      // print as empty text.
      for (int i = 0; i < lastResult.getTables().size(); i++) {
        JTable table = lastResult.getTables().get(i);
        chunk = new Chunk(table.getName(), fonts[3]);
        chunk.setLocalDestination("RESULTID_TABLE_" + Integer.toString(i));
        section = chapter.addSection(new Paragraph(chunk), 3);
        // Spacer line between the heading and the table.
        section.add(new Chunk("   ",fonts[0]));
        int columns = table.getColumnCount();
        PdfPTable table2 = new PdfPTable(columns);
        table2.setWidthPercentage(100f);
        for (int col = 0; col < table.getColumnCount(); col++) {
          String header = table.getColumnName(col);
          table2.addCell(new Phrase(0, header, fonts[4]));
        }
        // Marks the column names as header row, which iText repeats when the table breaks across
        // pages.
        table2.setHeaderRows(1);
        for (int r = 0; r < table.getRowCount(); r++) {
          for (int c = 0; c < table.getColumnCount(); c++) {
            Object cellValue=table.getValueAt(r, c);
            table2.addCell(new Phrase(0, Objects.toString(cellValue, ""), fonts[4]));
          }
        }
        section.add(table2);
        pdfdoc.add(section);
        pdfdoc.newPage();
      }
      // When at least one chart was written, this undoes the rotation applied before the last
      // chart's page break, so later chapters get the original orientation.
      pdfdoc.setPageSize(pdfdoc.getPageSize().rotate());
    } catch (DocumentException e) {
      Application.getLogger(this).warning(e.getMessage());
    }
  }

  /**
   * Copies the file into a new entry in 1 KB blocks; the input is closed by try-with-resources. An
   * IOException propagates before closeEntry. Entry names must be unique within one zip stream,
   * which the callers' running index provides.
   */
  private void createZipEntry(String name, ZipOutputStream stream, File file) throws
          IOException {
    stream.putNextEntry(new ZipEntry(name));
    try (FileInputStream in = new FileInputStream(file)) {
      byte[] buf = new byte[1024];
      int len;
      while ( (len = in.read(buf)) > 0) {
        stream.write(buf, 0, len);
      }
    }
    stream.closeEntry();
  }

  /**
   * Exports each component, then each chart, as SVG and CGM. One index counts from 1 across both
   * loops, so a component "Plot" followed by a chart "Costs" yields Plot_1.svg, Plot_1.cgm,
   * Costs_2.svg and Costs_2.cgm. An IOException on one item is logged and the loop moves on to the
   * next.
   */
  public void getImages(AppDocument document, ZipOutputStream stream) {
    if (lastResult == null)
      return;
    int index = 1;
    
    //write images
    for (int i = 0; i < lastResult.getComponents().size(); i++) {
      JComponent component=lastResult.getComponents().get(i);
      String name = component.getName() + "_" + Integer.toString(index++);
      try {
      //---create svg in temp file--------------------------------
      File file = File.createTempFile("~"+name, ".svg");
      // Sized from the component itself; painting must happen between startExport and endExport
      // for the file to be complete.
      SVGGraphics2D g2d = new SVGGraphics2D(file, component);
      g2d.startExport();
      component.paint(g2d);
      g2d.endExport();
      createZipEntry(name + ".svg", stream, file);
      file.delete();
      
      //---create cgm in temp file--------------------------------
      File cgmfile = File.createTempFile("~"+name, ".cgm");
      CGMGraphics2D cg2d = new CGMGraphics2D(cgmfile, component);
      cg2d.startExport();
      component.paint(cg2d);

      cg2d.endExport();
      createZipEntry(name + ".cgm", stream, cgmfile);
      cgmfile.delete();

      } catch (IOException e2) {
        Application.getLogger(this).warning(e2.getMessage());
      }

    }
    
    for (int i = 0; i < lastResult.getCharts().size(); i++) {
      JFreeChart chart = lastResult.getCharts().get(i);
      String name = chart.getTitle().getText() + "_" + Integer.toString(index++);
      try {
        //-------export svg------------------------------------
        java.awt.Rectangle rect = new java.awt.Rectangle(graphSize);
        File file = File.createTempFile("~"+name, ".svg");

        AbstractVectorGraphicsIO g2d = new SVGGraphics2D(file, graphSize);
        g2d.startExport();
        chart.draw(g2d, rect);
        g2d.endExport();
        createZipEntry(name + ".svg", stream, file);
        file.delete();
        
        //-------export cgm------------------------------------
        File cgmfile = File.createTempFile("~"+name, ".cgm");
        AbstractVectorGraphicsIO cg2d = new CGMGraphics2D(cgmfile, graphSize);
        cg2d.startExport();
        chart.draw(cg2d, rect);
        cg2d.endExport();
        createZipEntry(name + ".cgm", stream, cgmfile);
        cgmfile.delete();
        
      } catch (IOException e2) {
        Application.getLogger(this).warning(e2.getMessage());
      }
    }
  }

  /**
   * Writes each table as semicolon-separated text, then each string result verbatim. Headers A, B
   * with a row holding 1 and null give "A; B; \n1; ; \n". The temp file ends in .csv, but the zip
   * entry gets .txt. Strings continue the same index, so after two tables the first string is
   * Result_3.
   */
  public void getTables(AppDocument document, ZipOutputStream stream) {
    if (lastResult == null)
      return;
    int index = 1;
    for (int i = 0; i < lastResult.getTables().size(); i++) {
      JTable table = lastResult.getTables().get(i);
      String name = table.getName() + "_" + Integer.toString(index++);
      try {
        File file = File.createTempFile("~"+name, ".csv");
        FileWriter writer = new FileWriter(file);
        for (int col = 0; col < table.getColumnCount(); col++) {
          String header = table.getColumnName(col);
          writer.write(header + "; ");
        }
        writer.write("\n");
        for (int r = 0; r < table.getRowCount(); r++) {
          for (int c = 0; c < table.getColumnCount(); c++)
            writer.write(Objects.toString(table.getValueAt(r, c), "") + "; ");
          writer.write("\n");

        }
        writer.close();
        createZipEntry(name + ".txt", stream, file);
        file.delete();

      } catch (IOException e) {
        Application.getLogger(this).warning(e.getMessage());
      }
    }
    // String results have no name of their own, so they are numbered Result_<index>.
    for (int i = 0; i < lastResult.getStrings().size(); i++) {
      String table = lastResult.getStrings().get(i);
      String name = "Result_" + Integer.toString(index++);
      try {
        File file = File.createTempFile("~"+name, ".csv");
        FileWriter writer = new FileWriter(file);
        writer.write(table);
        writer.close();
        createZipEntry(name + ".txt", stream, file);
        file.delete();

      } catch (IOException e) {
        Application.getLogger(this).warning(e.getMessage());
      }
    }
  }

    /**
     * Factory the framework uses to create the part; getPartClass reports ResultBuffer.class, the
     * same key ResultTaskComponent passes to getPart.
     */
    public static class ResultBufferFac extends AbstractDocumentPartFac {
      
      static final long serialVersionUID=1L;
      public ResultBufferFac() {
      }
      public Class getPartClass() {
          return ResultBuffer.class;
      }
      
      public DocumentPart createPart() {
          return new ResultBuffer();
      }
  }
    
    
    
}
