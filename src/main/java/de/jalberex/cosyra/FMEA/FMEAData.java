package de.jalberex.cosyra.FMEA;

import com.lowagie.text.Chapter;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.DocumentPartFac;
import de.jalberex.AppFramework.PersistantDocumentPart;
import de.jalberex.AppFramework.ReportProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the FMEA tables of a document.
 */
public class FMEAData
	implements ReportProvider, PersistantDocumentPart
{
	List<FMEATable> tables = new ArrayList<FMEATable>();

	public static class FMEAPartFac
		implements DocumentPartFac
	{
		public DocumentPart createPart()
		{
			FMEAData result = new FMEAData();
			result.initialize();
			return result;
		}

		public DocumentPart fromXML(Element root)
		{
			FMEAData result = new FMEAData();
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

	public boolean containsID(String refID)
	{
		for (FMEATable t : tables)
			if (t.getReferenceID().equals(refID))
				return true;
		return false;
	}

	public void toXML(Document doc, Element root)
	{
	}

	public void initDependencies(AppDocument doc)
	{
	}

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
			StringBuffer sb = new StringBuffer();
			Section s;
			s = c.addSection(
				new Paragraph(
					sb.toString() + "FMEA: " + table.referenceID + ", "+ table.systemName,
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
