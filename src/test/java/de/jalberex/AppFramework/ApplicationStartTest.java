package de.jalberex.AppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Markov.MarkovBase;
import de.jalberex.cosyra.calculation.CalcSettings;

public class ApplicationStartTest {

	@Test
	public void newCreatesDocumentWithAllPartsAndViews() throws Exception {
		Application app = AppTestSupport.start();
		assertTrue(app.getMainFrame().isVisible());
		assertEquals("Cosyra", app.getMainFrame().getTitle());

		AppDocument doc = AppTestSupport.newDocument();
		assertNotNull(doc);
		assertNotNull(doc.getPart(raEventBase.class));
		assertNotNull(doc.getPart(SystemBase.class));
		assertNotNull(doc.getPart(CalcSettings.class));
		assertNotNull(doc.getPart(MarkovBase.class));
		assertSame(app.getDocMenuBar(), app.getMainFrame().getJMenuBar());

		Set<String> shown = new HashSet<String>();
		for (View v : AppTestSupport.find(app.getActivePanel(), View.class)) {
			shown.add(v.getClass().getName());
		}
		assertTrue(shown.containsAll(app.getViewFacRegistry().getViewClassNames()));
	}
}
