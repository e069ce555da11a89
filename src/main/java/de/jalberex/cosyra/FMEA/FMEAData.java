/*
 * Holds a document's ordered FMEA tables and handles their XML persistence and PDF report chapter.
 * The nested factory builds an instance either fresh, with one empty table, or from XML,
 * rebuilding tables, blocks, failure modes and end effects from nested elements. toXML writes the
 * same element and attribute names back, so both directions must be changed together. containsID
 * backs the uniqueness check of the table properties dialog.
 */
package de.jalberex.cosyra.FMEA;

import com.lowagie.text.Chapter;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.DocumentPartFac;
import de.jalberex.AppFramework.PersistantDocumentPart;
import de.jalberex.AppFramework.ReportProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the FMEA tables of a document.
 */
public class FMEAData
	implements ReportProvider, PersistantDocumentPart
{
	/**
	 * Order here is the order of tables in saved XML and in the report sections.
	 */
	List<FMEATable> tables = new ArrayList<FMEATable>();

	public static class FMEAPartFac
		implements DocumentPartFac
	{
		public DocumentPart createPart()
		{
			FMEAData result = new FMEAData();
			// Only new parts get a starting empty table; fromXML skips initialize, so loaded data
			// holds exactly the stored tables, possibly none.
			result.initialize();
			return result;
		}

		public DocumentPart fromXML(Element root)
		{
			FMEAData result = new FMEAData();
			// getElementsByTagName matches descendants at any depth, in document order.
			NodeList tl = root.getElementsByTagName("FMEATable");
			for (int i = 0; i < tl.getLength(); i++) {
				Element te = (Element)tl.item(i);
				FMEATable table = new FMEATable();
				table.setReferenceID(te.getAttribute("id"));
				table.setSystemName(te.getAttribute("name"));
				table.setIndentureLevel(Application.readInt(te, "indenture", 1));
				NodeList bl = te.getElementsByTagName("FMEABlock");
				for (int j = 0; j < bl.getLength(); j++) {
					Element be = (Element)bl.item(j);
					FMEABlock block = new FMEABlock();
					block.setID(be.getAttribute("id"));
					block.setDescription(be.getAttribute("description"));
					block.setFunction(be.getAttribute("function"));
					block.setQuantity(Application.readInt(be, "quantity", 1));
					// Empties the mode list first so the block ends up holding only the modes read
					// below.
					block.getModes().clear();
					NodeList ml = be.getElementsByTagName("FMEAMode");
					for (int k = 0; k < ml.getLength(); k++) {
						Element me = (Element)ml.item(k);
						FMEAMode mode = new FMEAMode();
						mode.setName(me.getAttribute("name"));
						mode.setRate(Application.readDouble(me, "rate", 0));
						// A name not in phaseNames leaves the mode at phase index 0.
						mode.setFlightPhaseStr(me.getAttribute("phase"));
						mode.setEffects(me.getAttribute("effects"));
						// The attribute holds the joined list from getNextLevelEffects, which the
						// setter splits again; "A; B; " becomes the entries A and B.
						mode.setNextLevelEffects(me.getAttribute("next"));
						mode.setDetectionMethod(me.getAttribute("detection"));
						mode.setCompensProv(me.getAttribute("compensation"));
						mode.setRemarks(me.getAttribute("remarks"));
						block.getModes().add(mode);
					}
					table.addBlock(block);
				}
				NodeList el = te.getElementsByTagName("FMESEffect");
				for (int j = 0; j < el.getLength(); j++) {
					Element ee = (Element)el.item(j);
					FMESEffect effect = new FMESEffect();
					effect.setID(ee.getAttribute("id"));
					effect.setDescription(ee.getAttribute("description"));
					effect.setSeverity(Application.readInt(ee, "severity", 5));
					effect.setRemarks(ee.getAttribute("remarks"));
					table.addEndEffect(effect);
				}
				result.addTable(table);
			}
			return result;
		}

		public String getTagName()
		{ return "FMEAData"; }

		public Class getPartClass()
		{ return FMEAData.class; }
	}

	public void initialize()
	{
		tables.add(new FMEATable());
	}

	public void addTable(FMEATable table)
	{
		tables.add(table);
	}

	public void deleteTable(FMEATable table)
	{
		tables.remove(table);
	}


	public void addTable(int i, FMEATable table)
	{
		tables.add(i, table);
	}

	public int getTableCount()
	{ return tables.size(); }

	public FMEATable getTable(int i)
	{ return tables.get(i); }

	/**
	 * Linear scan with exact, case-sensitive matching; the table being edited is included, which
	 * is why the dialog skips an unchanged ID.
	 */
	public boolean containsID(String refID)
	{
		for (FMEATable t : tables)
			if (t.getReferenceID().equals(refID))
				return true;
		return false;
	}

	public void toXML(Document doc, Element root)
	{
		for (FMEATable table : tables) {
			Element te = doc.createElement("FMEATable");
			te.setAttribute("id", table.getReferenceID());
			te.setAttribute("name", table.getSystemName());
			te.setAttribute("indenture", Integer.toString(table.getIndentureLevel()));
			// Reads the blocks and effects lists of the table directly.
			for (FMEABlock block : table.blocks) {
				Element be = doc.createElement("FMEABlock");
				be.setAttribute("id", block.getID());
				be.setAttribute("description", block.getDescription());
				be.setAttribute("function", block.getFunction());
				be.setAttribute("quantity", Integer.toString(block.getQuantity()));
				for (FMEAMode mode : block.getModes()) {
					Element me = doc.createElement("FMEAMode");
					me.setAttribute("name", text(mode.getName()));
					me.setAttribute("rate", Double.toString(mode.getRate()));
					me.setAttribute("phase", mode.getFlightPhaseStr());
					me.setAttribute("effects", text(mode.getEffects()));
					// Written in the "A; B; " form, including the trailing separator, which the
					// reader drops.
					me.setAttribute("next", mode.getNextLevelEffects());
					me.setAttribute("detection", text(mode.getDetectionMethod()));
					me.setAttribute("compensation", text(mode.getCompensProv()));
					me.setAttribute("remarks", text(mode.getRemarks()));
					be.appendChild(me);
				}
				te.appendChild(be);
			}
			for (FMESEffect effect : table.effects) {
				Element ee = doc.createElement("FMESEffect");
				ee.setAttribute("id", effect.getID());
				ee.setAttribute("description", effect.getDescription());
				ee.setAttribute("severity", Integer.toString(effect.getSeverity()));
				ee.setAttribute("remarks", effect.getRemarks());
				te.appendChild(ee);
			}
			root.appendChild(te);
		}
	}

	/** Text of an attribute, empty for a value never set. */
	private static String text(String s)
	{ return (s == null) ? "" : s; }

	public void initDependencies(AppDocument doc)
	{
	}

	/**
	 * Starts a new page, adds a chapter titled "FMEA", then one depth-2 section per table naming
	 * its ID and name, with its indenture level below. fonts needs at least three entries: index 1
	 * for the chapter title, 2 for section titles and 0 for body text.
	 */
	public void getChapter(
		com.lowagie.text.Document doc,
		PdfWriter writer,
		AppDocument app,
		Font[] fonts,
		int chapterIndex
	)
		throws DocumentException
	{
		doc.newPage();
		Paragraph title = new Paragraph("FMEA", fonts[1]);
		Chapter c = new Chapter(title, chapterIndex);
		doc.add(c);
		for (int i = 0; i < getTableCount(); i++) {
			FMEATable table = getTable(i);
			Section s;
			s = c.addSection(
				new Paragraph(
					"FMEA: " + table.referenceID + ", "+ table.systemName,
					fonts[2]
				)
			,2
			);
			s.add(new Paragraph("Indenture Level: " + Integer.toString(table.indentureLevel),  fonts[0]));
			doc.add(s);
		}
	}

	public void getImages(AppDocument app, ZipOutputStream out)
	{
	}

	public void getTables(AppDocument app, ZipOutputStream out)
	{
	}
}
