/*
 * Holds a document's functional systems, seeds a new document with one sample diagram, and writes
 * every system into a PDF chapter. getChapter walks the systems by index. For each one it adds a
 * section with its id, name and info, draws the diagram into a template sized to the printable
 * page area, and places it on a page of its own. Image and table export do nothing here.
 */
package de.jalberex.cosyra.FunctionalModel;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.cosyra.FTA.SystemBase;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.zip.ZipOutputStream;

/**
 * Ist ein ModelPart, das allg. DiagramNodes beinhalten kann
 */
public class FunctionalSystemBase extends SystemBase {
	
	/**
	 * Erzeugt ein FunctionalSystem-Objekt.
	 */
	public void initialize() {
		
		// Id 1 is used for the seed system; its initialize adds In and Out nodes, two blocks and
		// two connections between them.
		FunctionalSystem sy=new FunctionalSystem(1);
		sy.initialize();
		sy.setName("Functional Diagram 1");
		this.put(sy);
		
	}

	public FunctionalSystem getSystemById(int id) {
		return (FunctionalSystem)getById(id);
	}
	
    public FunctionalSystem getSystemByIndex(int index) {
        return (FunctionalSystem)getByIndex(index);
    }
	
	public void getChapter(Document doc, PdfWriter writer,AppDocument appdoc, Font[] font, int chapternumber) throws DocumentException {
		Chapter chapter=new Chapter(new Paragraph("Functional Systems",font[1]),chapternumber);
		doc.add(chapter);
		Section list=chapter.addSection(new Paragraph("System List",font[2]),2);
		doc.add(list);
		doc.newPage();
		FunctionalDiagramRenderer renderer=new FunctionalDiagramRenderer(this);
		for (int i=0;i<size();i++) {
			FunctionalSystem sy=getSystemByIndex(i);
			Section sec=list.addSection(new Paragraph("ID: "+sy.getId()+", Name: "+sy.getName(),font[3]),3);
			sec.add(new Paragraph(sy.getInfo()));
			doc.add(sec);
			// Diagramm auf die Seite eingepasst
			Rectangle r=doc.getPageSize();
			int w=(int)(r.width()-doc.leftMargin()-doc.rightMargin());
			// 100 points are held back for the section heading; the template is later placed 30
			// points above the bottom margin.
			int h=(int)(r.height()-doc.topMargin()-doc.bottomMargin())-100;
			PdfTemplate tp=writer.getDirectContent().createTemplate(w,h);
			Graphics2D g2=tp.createGraphics(w,h,new DefaultFontMapper());
			Point max=sy.getMaxPoint();
			// The zoom fits the diagram plus 200 by 150 units of margin and is capped at 0.3. For
			// w=500, h=600 and max=(800,450), the ratios are 0.5 and 1.0, so the cap of 0.3
			// applies; for max=(2300,450) the zoom becomes 500/2500=0.2.
			double zoom=Math.min(0.3d,Math.min(w/(max.x+200d),h/(max.y+150d)));
			g2.scale(zoom,zoom);
			renderer.print(g2,sy,null);
			g2.dispose();
			writer.getDirectContent().addTemplate(tp,doc.leftMargin(),doc.bottomMargin()+30);
			doc.newPage();
		}
	}
	
	public void getImages(AppDocument doc,ZipOutputStream zip) {
	}

	public void getTables(AppDocument doc,ZipOutputStream zip) {
	}
}
