/*
 * Holds the document's systems, keyed by id, and supplies them to the diagram renderer, the XML
 * writer, the PDF report and the image export. A new part is seeded with one RBD system with id 1.
 * getChapter writes a "Systems" chapter with one section per system and draws each diagram into a
 * PDF template through RBDDiagramRenderer. getImages writes each system into a zip stream as an
 * SVG entry and a CGM entry. Both report methods fetch the document's raEventBase part so that the
 * renderer can resolve event blocks.
 */
package de.jalberex.cosyra.FTA;

import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.PersistantDocumentPart;
import de.jalberex.AppFramework.ReportProvider;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.diagram.raSystemRBD;
import de.jalberex.cosyra.model.raDataBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.freehep.graphicsio.cgm.CGMGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SystemBase extends raDataBase implements ReportProvider, PersistantDocumentPart {

  public raSystem getSystemById(int Id) {
    // The result of getById is cast straight to raSystem.
    return (raSystem) getById(Id);
  }

  public raSystem getSystemByIndex(int index) {
    return (raSystem) super.getByIndex(index);
  }

    /**
     * initialisiert dieses Teil. wird aufgerufen, wenn das Teil
     * neu erstellt wird
     */
    public void initialize() {
        // The default system gets id 1 and the name "System 1".
        raSystem sys = new raSystemRBD(1);
        sys.initialize();
        sys.setName("System 1");
        put(sys);
    }

  /**
   * hängt das XML Element zusammen, das das raDataBase repräsentiert
   */
  public void toXML(Document doc, Element xmlRoot) {
      // Appends one child element per system, in index order.
      for (int i = 0; i < this.size(); i++) {
          xmlRoot.appendChild(this.getSystemByIndex(i).getXML(doc));
      }
  }

    /**
     * holt alle benoetigten Komponenten des Documents
     *
     * @param doc das Document, von dem die Komponenten geholt werden
     *            sollen
     */
    public void initDependencies(AppDocument doc) {

    }

    /**
	 * gibt einen Report dieses DocumentPart als Kapitel eines iText Documents zurück. 
	 */
	public void getChapter(com.lowagie.text.Document reportDoc, PdfWriter writer,
			AppDocument doc, Font[] fonts, int level) throws DocumentException {

		
		// The event base is needed by the renderer to resolve the event blocks inside each
		// diagram.
		raEventBase eventBase = doc.getPart(raEventBase.class);

		
		try {
		    Chunk token;
		    Section sec1, sec2;
		    
			Paragraph chapterPar = new Paragraph("Systems",fonts[1]);
			
			Chapter chapter = new Chapter(chapterPar, level);
		    reportDoc.add(chapter);
		    
		    reportDoc.add(chapter.addSection(new Paragraph("System Tree", fonts[2]),2));
		    // hier baume rein
		    
		    sec1 = chapter.addSection(new Paragraph("System List", fonts[2]), 2);
		    reportDoc.add(sec1);
		    // Starts a new page so that the first system's heading and diagram begin on a fresh
		    // page.
		    reportDoc.newPage();
            
		    RBDDiagramRenderer renderer = new RBDDiagramRenderer(eventBase, this);
		    
		    raSystem sys;
		    for(int i = 0; i < this.size(); i++) {
		         // system unit
		        sys = getSystemByIndex(i);
				token = new Chunk("ID: "+ Integer.toString(sys.getId()) + ", Name: " +
						sys.getName(), fonts[3]);
				
				// Gives the heading an anchor named "SYSTEMID_" plus the id, for example
				// "SYSTEMID_7", which links elsewhere in the report can target.
				token.setLocalDestination("SYSTEMID_"+Integer.toString(sys.getId()));
		        sec2 = sec1.addSection(new Paragraph(token), 3);
		        
		        // Kommetar
		        sec2.add(new Paragraph(sys.getInfo()));
				
		        reportDoc.add(sec2);

		        // Diagramm
		        DefaultFontMapper mapper = new DefaultFontMapper();
		        
		        Rectangle r = reportDoc.getPageSize();
		        int width = (int) (r.width() - reportDoc.leftMargin() - reportDoc.rightMargin());
		        // Takes 100 units off the usable height to leave room for the heading above the
		        // diagram. The template is placed 30 units above the bottom margin.
		        int height = (int) (r.height() - reportDoc.topMargin() - reportDoc.bottomMargin()) -100;
		        PdfContentByte cb = writer.getDirectContent();
		        PdfTemplate tp = cb.createTemplate(width, height);
		        Graphics2D g2 = tp.createGraphics( width, height, mapper);
		        tp.setWidth(width);
		        tp.setHeight(height);
		        Point prefSize = sys.getMaxPoint();
		        prefSize.x += 200;
		        prefSize.y += 150;
		        // Fits the system plus its margin into the page area, with the zoom capped at 0.3.
		        // For example, a 523x600 area and an extent of 2000x800 give min(0.2615, 0.75) =
		        // 0.2615.
		        double zoom = Math.min(0.3d, Math.min(width/(double)prefSize.x, height/(double)prefSize.y));
		        
		        g2.setColor(Color.black);
		        
		        // wide diagrams that would get too small are rotated to landscape
		        if((zoom < 0.15) && (prefSize.x > prefSize.y)) {
					// Translating by the height and rotating by -90 degrees turns the drawing to
					// landscape, so the fit is recomputed with width and height swapped. For
					// example, an extent of 5000x1000 first gives 0.1046; after rotation it gives
					// min(600/5000, 523/1000) = 0.12.
					g2.translate(0,height);
					g2.rotate(-0.5d*java.lang.Math.PI);
					zoom = Math.min(0.3d, Math.min(height/(double)prefSize.x, width/(double)prefSize.y));
				}
				g2.scale(zoom, zoom);
				renderer.print(g2, sys, null);
				// The graphics are disposed before the template is placed on the page.
				g2.dispose();
				
				cb.addTemplate(tp, reportDoc.leftMargin(), reportDoc.bottomMargin() + 30);
		        
		        reportDoc.newPage();
		    }
		}
		catch (DocumentException ex) {
			// A DocumentException ends the loop, so the systems that follow are left out of the
			// report and only a warning is logged.
			Application.getLogger(this).warning(ex.getMessage());
		}
	}
	
	/**
	 * Renders each system twice, as SVG and then as CGM. Each export is written to a temporary
	 * file, then copied into the zip as System_ID_<id>.svg or .cgm. I/O errors are rethrown as
	 * RuntimeException.
	 */
	public void getImages(AppDocument doc, ZipOutputStream stream) {
		raEventBase eventBase = doc.getPart(raEventBase.class);
		
		RBDDiagramRenderer renderer = new RBDDiagramRenderer(eventBase, this);
		
		try {
			raSystem sys;
			
			for(int i = 0; i < this.size(); i++) {
				sys = getSystemByIndex(i);
				
				Point prefSize = sys.getMaxPoint();
		        prefSize.x += 200;
		        prefSize.y += 150;
		        String fileName = "System_ID_"+Integer.toString(sys.getId());
		        
		        File tempFile = File.createTempFile("~"+fileName, ".svg");
		        // Marks the file for deletion on exit, in case the explicit delete below does not
		        // remove it.
		        tempFile.deleteOnExit();
		        
		        Graphics2D g2 = new SVGGraphics2D(tempFile, new Dimension(prefSize.x, prefSize.y));
		        ((SVGGraphics2D) g2).startExport();
		        
		        renderer.print(g2, sys, null);
		        
		        ((SVGGraphics2D) g2).endExport();
		        
		        stream.putNextEntry(new ZipEntry(fileName+".svg"));
		        
		        FileInputStream fInp = new FileInputStream(tempFile);
		        int len;
		        // The file is copied in 1 KB chunks. The loop ends when read returns -1 at the end
		        // of the file.
		        byte[] buffer = new byte[1024];
		        try {
		        while((len = fInp.read(buffer)) > 0) stream.write(buffer, 0, len);   
		        } finally {
		        fInp.close();
		        }
		        // The entry is closed only after the whole file has been copied.
		        stream.closeEntry();
		        
		        
		        tempFile.delete();
		        
		        
		        tempFile = File.createTempFile("~"+fileName, ".cgm");
		        tempFile.deleteOnExit();
		        
		        g2 = new CGMGraphics2D(tempFile, new Dimension(prefSize.x, prefSize.y));
		        ((CGMGraphics2D) g2).startExport();
		        renderer.print(g2, sys, null);
		        
		        ((CGMGraphics2D) g2).endExport();
		        
		        stream.putNextEntry(new ZipEntry(fileName+".cgm"));
		        
		        fInp = new FileInputStream(tempFile);
		        try {
		        while((len = fInp.read(buffer)) > 0) stream.write(buffer, 0, len);   
		        } finally {
		        fInp.close();
		        }
		        stream.closeEntry();
		        
		        tempFile.delete();
		        }
		}
		catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	/**
	 * No tables are exported for systems.
	 */
	public void getTables(AppDocument doc, ZipOutputStream stream) {}

}
