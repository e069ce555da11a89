package de.jalberex.AppFramework;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfWriter;

import java.util.zip.ZipOutputStream;

/**
 * Interface implemented by document parts for report generation.
 *
 */
public interface ReportProvider
{
	/**
	 * Gets the chapter for a document.
	 * @param document iText document.
	 * @param writer iText writer.
	 * @param appDoc the document to get a chapter for
	 * @param fonts the fonts
	 * @param chapterNumber the number of the chapter
	 * @throws DocumentException
	 */
	public void getChapter(Document document, PdfWriter writer, AppDocument appDoc, Font[] fonts, int chapterNumber) throws DocumentException ;
	/**
	 * Writes the images for the given document as entries into the given zip stream.
	 */
	public void getImages(AppDocument appDoc, ZipOutputStream zos);
	/**
	 * Same as getImages, but writes the document's tables.
	 */
	public void getTables(AppDocument appDoc, ZipOutputStream zos);
}
