/*
 * Runs Cut, Copy and Paste by command id on a new system diagram. With nothing selected, Cut and
 * Copy are disabled, and selecting a block enables them. Copy then Paste adds one element, and Cut
 * removes one. enabled also checks that each menu item and its tool bar button agree.
 */
package de.jalberex.AppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.List;

import org.junit.Test;

import de.jalberex.cosyra.FTA.SystemView;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raSystem;

/** Edit > Cut, Copy and Paste, in the menu and the tool bar. */
public class CopyAndPasteTest {

	/**
	 * The commands are nested classes of the plugin, so a simple name appended here gives a binary
	 * name such as ...CopyAndPastePlugin$CopyCommand.
	 */
	static final String PLUGIN = "de.jalberex.AppFramework.plugins.CopyAndPastePlugin$";

	static boolean enabled(String id) {
		Application app = Application.getInstance();
		boolean item = app.getDocMenuBar().getMenuItem(id).isEnabled();
		assertEquals(id, item, app.getDocToolBar().getButton(id).isEnabled());
		return item;
	}

	@Test
	public void itemsFollowTheSelectionAndCopiedBlocksPaste() throws Exception {
		AppTestSupport.newDocument();
		final SystemView view = ViewsTest.view(SystemView.class);
		final raSystem system = view.getSystem();
		final List<DiagramNode> elements = system.getElements();
		final DiagramNode block = AppTestSupport.onEdt(() -> {
			system.addBlock(new Point(200, 120), 0);
			Application.getInstance().getActivePanel().setActive(view);
			view.getDiagram().getSelected().clear();
			// The block just added is taken as the last element of the list.
			return elements.get(elements.size() - 1);
		});
		// The enabled state is polled, up to 300 times 100 ms, until it holds.
		AppTestSupport.waitFor(() -> !enabled("Cut") && !enabled("Copy"));

		AppTestSupport.onEdt(() -> { view.getDiagram().getSelected().add(block); return null; });
		AppTestSupport.waitFor(() -> enabled("Cut") && enabled("Copy"));

		int before = elements.size();
		assertTrue(AppTestSupport.execute(PLUGIN + "CopyCommand"));
		assertTrue(AppTestSupport.onEdt(() -> enabled("Paste")));
		assertTrue(AppTestSupport.execute(PLUGIN + "PasteCommand"));
		// The count is read right after execute returns, so the paste must have run by then.
		assertEquals(before + 1, elements.size());

		assertTrue(AppTestSupport.execute(PLUGIN + "CutCommand"));
		assertEquals(before, elements.size());
		AppTestSupport.waitFor(() -> !enabled("Cut") && !enabled("Copy") && enabled("Paste"));
	}
}
