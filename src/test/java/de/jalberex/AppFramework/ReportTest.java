package de.jalberex.AppFramework;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

/** File > Report writes the PDF and the zip of images and tables. */
public class ReportTest {

	@Test
	public void reportWritesPdfChaptersAndZip() throws Exception {
		AppDocument doc = DocumentFileTest.filledDocument();
		File dir = Files.createTempDirectory("report").toFile();
		doc.setFile(new File(dir, "reported.cos"));
		assertTrue(AppTestSupport.execute("de.jalberex.AppFramework.commands.Report"));

		File zip = new File(dir, "reported.zip");
		List<String> entries = AppTestSupport.zipEntries(zip);
		assertTrue(String.valueOf(entries), entries.contains("System_ID_1.svg") && entries.contains("System_ID_3.cgm"));

		List<?> marks = SimpleBookmark.getBookmark(new PdfReader(new File(dir, "reported.pdf").getPath()));
		String titles = "";
		for (Object mark : marks) {
			titles += ((Map<?, ?>) mark).get("Title") + ";";
		}
		assertTrue(titles, titles.contains("Events;") && titles.contains("Systems;") && titles.contains("Markov Diagrams;"));
	}
}
