/*
 * Holds the document's raEvent objects and works over them in iterator order: lookups by id and
 * position, XML export, per-event reliability arrays and a PDF chapter listing each event.
 * Reliability goes through getEventReliability, which picks the plain, check, maintenance or
 * combined formula from the CalcSettings part. That part is bound only in initDependencies, which
 * must run before any reliability call.
 */
package de.jalberex.cosyra.Event;

import com.lowagie.text.Chapter;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.PersistantDocumentPart;
import de.jalberex.AppFramework.ReportProvider;
import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.model.raDataBase;

import java.util.Iterator;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class raEventBase extends raDataBase implements ReportProvider, 
																						PersistantDocumentPart {

	static final long serialVersionUID = 1L;
	private transient CalcSettings settings;

  public raEventBase() {}

  public raEvent getEventById(int id) {
		return (raEvent) super.getById(id);
	}

	public raEvent getEventByIndex(int index) {
		return (raEvent) super.getByIndex(index);
	}

	public String[] getInd2StringArray() {
		String[] array = new String[size()];
		int i = 0;
		// Position i follows the iterator order, which getIndex and the reliability arrays also
		// use.
		for (Iterator it = getValueIterator(); it.hasNext(); i++) {
			array[i] = Integer.toString(((raEvent) it.next()).getId());
		}
		return array;
	}

	public int getIndex(int id) {
		// This is a linear scan that returns -1 when no event has this id.
		int i = 0;
		for (Iterator it = getValueIterator(); it.hasNext(); i++) {
			if (((raEvent) it.next()).getId() == id)
				return i;
		}
		return -1;
	}

	public int getIndex(raData ev) {
		return getIndex(ev.getId());
	}

	public int getIndexLength() {
		return size();
	}

	/* (non-Javadoc)
	 * @see de.jalberex.cosyra.model.raDataBase#toXML(org.w3c.dom.Document, org.w3c.dom.Element)
	 */
	public void toXML(Document doc, Element elem) {
		// Each event appends its own raEvent element as a child of elem, in iterator order.
		for (Iterator it = getValueIterator(); it.hasNext();)
			elem.appendChild(((raEvent) it.next()).getXML(doc));
	}

	/* (non-Javadoc)
	 * @see de.jalberex.AppFramework.PersistantDocumentPart#initDependencies(de.jalberex.AppFramework.AppDocument)
	 */
	public void initDependencies(AppDocument doc) {
		settings =  doc.getPart(CalcSettings.class);
	}

	public double[] getEventReliabilities(double t) {
		int i = 0;
		double[] result = new double[this.size()];
		for (Iterator it = getValueIterator(); it.hasNext(); i++) {
			result[i] = getEventReliability(t, (raEvent) it.next());
		}
		return result;
	}

	public double[] getPreFlightEventRel(double t) {
		int i = 0;
		double[] result = new double[this.size()];
		for (Iterator it = getValueIterator(); it.hasNext(); i++) {
			raEvent event = (raEvent) it.next();
			// Events with no check index count as 1.0.
			if (event.getCheckIndex() == raEvent.UNCHECKED)
				result[i] = 1.0;
			else
				result[i] = getEventReliability(t + t * 0.0000000001, event);
		}
		return result;
	}

	protected double getEventReliability(double t, raEvent event) {
		// Two settings flags pick one of four formulas. Interval lengths come from CalcSettings by
		// the event's check and maintenance indices.
		boolean check = settings.isChecks();
		boolean maint = settings.isMaintenance();
		if (check == false && maint == false)
			return event.getReliability(t);
		else if (check == true && maint == false)
			return event.getReliabilityWC(t, settings.getCheckTime(event
					.getCheckIndex()));
		else if (check == false && maint == true)
			return event.getReliabilityWM(t, settings.getMaintenanceTime(event
					.getMaintIndex()));
		else
			return event.getReliabilityWCM(t, settings.getCheckTime(event
					.getCheckIndex()), settings.getMaintenanceTime(event
					.getMaintIndex()));
	}

	/* (non-Javadoc)
	 * @see de.jalberex.AppFramework.ReportProvider#getChapter(com.lowagie.text.Document, com.lowagie.text.pdf.PdfWriter, de.jalberex.AppFramework.AppDocument, com.lowagie.text.Font[], int)
	 */
	public void getChapter(com.lowagie.text.Document pdfdoc, PdfWriter pdfwriter, 
			AppDocument appdoc, Font[] fonts, int i) throws DocumentException {
		pdfdoc.newPage();
		// fonts needs at least three entries: 1 for the chapter title, 2 for section headings and
		// 0 for body text.
		Chapter chapter = new Chapter(new Paragraph("Events", fonts[1]), i);
		pdfdoc.add(chapter);
		// There is one section per event, at depth 2, headed by id and name and followed by the
		// info and the distribution summary.
		for (int j = 0; j < size(); j++) {
			raEvent evj = getEventByIndex(j);
			Section section = chapter.addSection(new Paragraph("ID: "
					+ Integer.toString(evj.getId()) + ", Name: " + evj.getName(),
					fonts[2]), 2);
			section.add(new Paragraph("Info : " + evj.getInfo(), fonts[0]));
      section.add(new Paragraph("Distribution : "
					+ evj.getDistributionStr(), fonts[0]));
			pdfdoc.add(section);
		}
	}

	/* (non-Javadoc)
	 * @see de.jalberex.AppFramework.ReportProvider#getImages(de.jalberex.AppFramework.AppDocument, java.util.zip.ZipOutputStream)
	 */
	public void getImages(AppDocument doc, ZipOutputStream zipstream) {
	}

	/* (non-Javadoc)
	 * @see de.jalberex.AppFramework.ReportProvider#getTables(de.jalberex.AppFramework.AppDocument, java.util.zip.ZipOutputStream)
	 */
	public void getTables(AppDocument doc, ZipOutputStream zipstream) {
	}
}
