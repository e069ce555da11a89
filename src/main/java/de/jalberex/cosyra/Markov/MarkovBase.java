/*
 * Holds the Markov state machines in the raDataBase base. It seeds a new document with one
 * machine, writes each machine to XML, and renders every machine into a PDF chapter. getChapter
 * walks the machines by index. For each one it writes a linkable heading and its info text, then
 * draws the diagram with StateDiagramRenderer onto a PDF template scaled to fit the page.
 */
package de.jalberex.cosyra.Markov;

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
import de.jalberex.cosyra.model.raDataBase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MarkovBase extends raDataBase implements ReportProvider, PersistantDocumentPart{

	public MarkovBase() {
		super();
	}
	
	/**
	 * Seeds the base with a single StateMachineCont built with 1 and named "State Machine 1". The
	 * machine is initialized before it is stored.
	 */
	public void initialize(){
		raSystem msystem = new StateMachineCont(1);
		msystem.initialize();
		msystem.setName("State Machine 1");
		put(msystem);
	}

	public void initDependencies(AppDocument document) {
	}

	/**
	 * Both lookups cast the stored entry to StateMachine, so an entry of any other type raises
	 * ClassCastException here.
	 */
	public StateMachine getMachineById(int id) {
		return (StateMachine) getById(id);
	}
	public StateMachine getMachineByIndex(int index) {
		return (StateMachine) getByIndex(index);
	}
	
	public void getImages(AppDocument reportet, ZipOutputStream zipFile) {
	}

	public void getTables(AppDocument reportet, ZipOutputStream zipFile) {
	}

	public void getChapter(com.lowagie.text.Document pdfdocument, PdfWriter writer, AppDocument document, Font[] cFont, int chapternumber) throws DocumentException {
		raEventBase events = (raEventBase) document.getPart(raEventBase.class);
		Paragraph p;
		try {
			p = new Paragraph("Markov Diagrams",cFont[1]);
			Chapter chapter = new Chapter(p,chapternumber);
			pdfdocument.add(chapter);
			
			Section section = chapter.addSection(new Paragraph("Diagram List",cFont[2]),2);
			pdfdocument.add(section);
			pdfdocument.newPage();						

			for (int i = 0; i < size(); i++) {
				raSystem system = getMachineByIndex(i);
				Chunk info = new Chunk("ID: " + Integer.toString(system.getId()) + ", Name: " + system.getName(),cFont[3]);
				// The local destination "SYSTEMID_" followed by the id lets other parts of the PDF
				// link to this machine's heading.
				info.setLocalDestination("SYSTEMID_" + Integer.toString(system.getId()));
				Section blockinfo = section.addSection(new Paragraph(info),3);
				blockinfo.add(new Paragraph(system.getInfo()));
				pdfdocument.add(blockinfo);
								
				DefaultFontMapper mapper = new DefaultFontMapper();
		        Rectangle mediabox = pdfdocument.getPageSize();
		        // The drawing area is the page size minus the margins, with a further 100 points
		        // taken off the height.
		        int w = (int) (mediabox.width() - pdfdocument.leftMargin() - pdfdocument.rightMargin());
				int h = (int) (mediabox.height() - pdfdocument.topMargin() - pdfdocument.bottomMargin()) - 100;
				PdfContentByte cb = writer.getDirectContent();
				PdfTemplate tp = cb.createTemplate(w, h);
	            Graphics2D g2 = tp.createGraphics(w, h, mapper);
	            tp.setWidth(w);
	            tp.setHeight(h);
				
				
				raSystem machine = getMachineByIndex(i);
				Point dim = machine.getMaxPoint();
				// Adds a margin of 200 by 150 around the furthest drawn point before the fit to
				// the page is computed.
				dim.x += 200;
				dim.y += 150;
				double pageWidth = w;
				double pageHeight = h;
				double scalelimit = 0.30;
				// The scale is the smaller of the two fit ratios, capped at 0.30. For example,
				// with w=500, h=650 and padded size 3000 by 1000, the fit ratio is min(0.167,
				// 0.65), so the scale is 0.167 and the diagram is drawn upright.
				double scaleview = Math.min(scalelimit,Math.min(pageWidth / dim.x, pageHeight / dim.y));
				g2.setColor(Color.black);
				// wide diagrams that would be scaled down too far are drawn rotated to landscape
				if (scaleview < (scalelimit / 2) && (dim.x > dim.y)){
					// With w=500, h=650 and padded size 4000 by 1000, the scale 0.125 is below
					// 0.15 and the diagram is wider than tall, so it is turned. The translate is
					// 500-(500-650)=650=h, and rotating by -90 degrees then makes x run up the
					// page. The new scale is min(0.30, 650/4000, 500/1000)=0.1625.
					g2.translate(0,pageWidth - (w - h));
					g2.rotate(-Math.PI / 2);
					scaleview = Math.min(scalelimit,Math.min(pageHeight / dim.x, pageWidth / dim.y));
				}
				g2.scale(scaleview, scaleview);
				new StateDiagramRenderer(events,this).paint(g2, machine,null);
				g2.dispose();
				// The template is placed at the left margin, 30 points above the bottom margin,
				// and each machine then gets its own page.
				cb.addTemplate(tp,pdfdocument.leftMargin(), pdfdocument.bottomMargin()+30);
				pdfdocument.newPage();						
				
			}
			
		} catch (DocumentException e) {
			Application.getLogger(this).warning(e.getMessage());
		}
		
		
	}
	
//	 Persistancy
	
	public void toXML(Document doc, Element parent) {
		// Appends one element per system to the parent, in index order.
		for (int i = 0; i < size(); i++) {
			raSystem diagram = (raSystem) getByIndex(i);
			Element nodexml = diagram.getXML(doc);
			parent.appendChild(nodexml);
		}
	}
	
}
