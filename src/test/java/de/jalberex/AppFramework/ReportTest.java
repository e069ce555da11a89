/*
 * Checks File > Report. It writes a PDF whose top-level bookmarks include the Events, Systems and
 * Markov Diagrams chapters, and it writes a zip of diagram images in the background. Both files
 * are named after the document file. A second test runs the report on a CommandExecuter that was
 * stopped and started again, after a command that throws.
 */
package de.jalberex.AppFramework;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import de.jalberex.AppFramework.commands.LongCommand;
import de.jalberex.AppFramework.commands.Report;

/** File > Report writes the PDF and the zip of images and tables. */
public class ReportTest {

	@Test
	public void reportWritesPdfChaptersAndZip() throws Exception {
		AppDocument doc = DocumentFileTest.filledDocument();
		File dir = Files.createTempDirectory("report").toFile();
		doc.setFile(new File(dir, "reported.cos"));
		assertTrue(AppTestSupport.execute("de.jalberex.AppFramework.commands.Report"));

		File zip = new File(dir, "reported.zip");
		// zipEntries polls until the zip can be opened, since the zip is written in the
		// background.
		List<String> entries = AppTestSupport.zipEntries(zip);
		assertTrue(String.valueOf(entries), entries.contains("System_ID_1.svg") && entries.contains("System_ID_3.cgm"));

		// Top-level bookmark titles are joined with ";", so each chapter name is matched up to its
		// end.
		List<?> marks = SimpleBookmark.getBookmark(new PdfReader(new File(dir, "reported.pdf").getPath()));
		String titles = "";
		for (Object mark : marks) {
			titles += ((Map<?, ?>) mark).get("Title") + ";";
		}
		assertTrue(titles, titles.contains("Events;") && titles.contains("Systems;") && titles.contains("Markov Diagrams;"));
	}

	@Test
	public void reportRunsAfterStopAndStartAndAfterAFailedCommand() throws Exception {
		AppDocument doc = DocumentFileTest.filledDocument();
		File dir = Files.createTempDirectory("report").toFile();
		doc.setFile(new File(dir, "again.cos"));
		final Report report = new Report();
		report.initDependencies(doc);
		final CommandExecuter executer = AppTestSupport.onEdt(() -> new CommandExecuter(Application.getInstance().getMainFrame()));
		executer.stop();
		// join waits up to 10 seconds for the background thread to end after stop.
		executer.backgroundthread.join(10000);
		executer.start(); // as its documentation says, after stop
		// The failing command goes first, and && runs the report only if execute returned true for
		// it. The report's zip then shows that the executer still works after the exception.
		AppTestSupport.onEdt(() -> executer.execute(new LongCommand(false) {
			public boolean run() {
				throw new IllegalStateException("a command that fails");
			}
		}) && executer.execute(report));
		assertTrue(AppTestSupport.zipEntries(new File(dir, "again.zip")).contains("System_ID_1.svg"));
		executer.stop();
	}
}
