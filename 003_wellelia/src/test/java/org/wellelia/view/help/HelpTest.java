/*
 * Tests the help model and the help browser against the help set shipped in the help folder: the
 * table of contents, the index, full-text search, and a HelpMainGui that opens a page at a target.
 * Swing objects are created and read on the event thread through onEdt, which returns the
 * callable's result to the test thread. One test adds help entries from a temporary extension and
 * builds a private HelpModel, because the shared instance has already read its extensions. The
 * shipped extensions are reread after each test.
 */
package org.wellelia.view.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.extensions.ExtensionManager;
import org.wellelia.help.AreaSelection;
import org.wellelia.help.HelpMappingFilterObject;
import org.wellelia.help.HelpMappingObject;
import org.wellelia.help.HelpModel;

/**
 * The help browser on the help set shipped in help/.
 */
public class HelpTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void readShippedExtensions() {
		ExtensionManager.getInstance().readExtensions(new File("extensions"));
	}

	@Test
	public void theShippedHelpSetIsSearchedAndOpensAtATarget() throws Exception {
		// The shipped help set has nine top-level contents entries and nine index roots, and
		// templateCut sits under Options.
		HelpModel model = HelpModel.getInstance();
		List<HelpMappingObject> contents = model.getRootTocObjects();
		assertEquals(9, contents.size());
		assertEquals("Start", contents.get(0).getText());
		assertEquals("Options", model.getTocMappingObjects().get("templateCut").getParentObject().getText());
		List<HelpMappingObject> index = model.getRootIndexObjects();
		assertEquals(9, index.size());
		assertEquals(2, index.get(0).getChildObjects().size());

		// The search ignores case: nodata and NoData both find the single page templateCut, with
		// two matches each.
		List<HelpMappingFilterObject> hits = model.findString("nodata");
		assertEquals(1, hits.size());
		HelpMappingFilterObject hit = hits.get(0);
		assertEquals("templateCut", hit.getMappingObj().getTarget());
		assertEquals(2, hit.getCount().intValue());
		assertEquals(2, model.findString("NoData").get(0).getCount().intValue());

		HelpMainGui gui = onEdt(() -> new HelpMainGui((Frame) null, false));
		JEditorPane pane = find(gui, JEditorPane.class);
		// The page loads asynchronously. The semaphore is released on each page property change,
		// so the test can wait up to 10 s for the load.
		Semaphore pages = new Semaphore(0);
		pane.addPropertyChangeListener("page", e -> pages.release());
		onEdt(() -> {
			// The target id template_cut_settings opens the page templateCut.html.
			gui.setTarget("template_cut_settings");
			return null;
		});
		assertTrue(pages.tryAcquire(10, TimeUnit.SECONDS));
		Document page = onEdt(pane::getDocument);
		assertTrue(pane.getPage().toString().endsWith("/templateCut.html"));
		// Each match area from the search holds offsets into the loaded document that span the
		// text nodata.
		for (AreaSelection area : hit.getAreaList()) {
			assertEquals("nodata", page.getText(area.offset, area.end - area.offset));
		}
		HelpContentTreePanel contentPanel = find(gui, HelpContentTreePanel.class);
		// Opening the target also selects its entry in the contents tree.
		assertEquals("Template cut", contentPanel.getTreeContent().getSelectionPath().getLastPathComponent().toString());
		onEdt(() -> {
			gui.dispose();
			return null;
		});
	}

	@Test
	public void theContentsFilterKeepsAParentWhoseChildMatches() throws Exception {
		HelpContentTreePanel panel = onEdt(HelpContentTreePanel::new);
		JTextField filter = find(panel, JTextField.class);
		TreeModel filtered = onEdt(() -> {
			// Filtering on TEMPLATE in capitals keeps only Options and its child Template cut, so
			// the filter ignores case and keeps the parent of a match.
			filter.setText("TEMPLATE");
			return panel.getTreeContent().getModel();
		});
		assertEquals(1, filtered.getChildCount(filtered.getRoot()));
		Object options = filtered.getChild(filtered.getRoot(), 0);
		assertEquals("Options", options.toString());
		assertEquals("Template cut", filtered.getChild(options, 0).toString());

		// An empty filter restores all nine top-level entries.
		TreeModel cleared = onEdt(() -> {
			filter.setText("");
			return panel.getTreeContent().getModel();
		});
		assertEquals(9, cleared.getChildCount(cleared.getRoot()));
	}

	@Test
	public void aPluginHelpWithAnUnknownParentBecomesARootEntry() throws Exception {
		// The extension declares more with an unknown parent and one nested child, and moreOptions
		// under the existing options entry.
		File folder = temp.newFolder("extensions", "more");
		Files.write(new File(folder, "extension.xml").toPath(), ("<extension>"
				+ "<help id=\"more\" parent=\"unknown\" title=\"More\" file=\"more.html\">"
				+ "<help id=\"moreDetail\" title=\"More detail\" file=\"detail.html\"/></help>"
				+ "<help id=\"moreOptions\" parent=\"options\" title=\"More options\" file=\"options.html\"/>"
				+ "</extension>").getBytes(StandardCharsets.UTF_8));
		ExtensionManager.getInstance().readExtensions(folder.getParentFile());
		// A model of its own: the shared instance has read the extensions already.
		Constructor<HelpModel> constructor = HelpModel.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		HelpModel model = constructor.newInstance();

		List<HelpMappingObject> contents = model.getRootTocObjects();
		// The entry without a parent is appended last, which raises the top-level count from nine
		// to ten.
		HelpMappingObject more = contents.get(contents.size() - 1);
		assertEquals(10, contents.size());
		assertEquals("More", more.getText());
		assertNull(more.getParentObject());
		assertEquals("More detail", more.getChildObjects().get(0).getText());
		// The entry is also registered under its id in the target map.
		assertSame(more, model.getTargetMapMappingObjects().get("more"));
		assertEquals("options", model.getTocMappingObjects().get("moreOptions").getParentObject().getTarget());
	}

	/**
	 * Runs the callable on the event thread and blocks the caller until it finishes, then returns
	 * its result. An exception thrown there comes back from get wrapped in an ExecutionException.
	 * If called from the event thread itself, get would wait forever, because the queued task
	 * could never run.
	 */
	private static <T> T onEdt(final Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeLater(task);
		return task.get();
	}

	/**
	 * Searches the component tree depth first and returns the first child of the given type in
	 * child order, or null when there is none. The container passed in is never tested itself.
	 */
	private static <T> T find(final Container container, final Class<T> type) {
		for (Component iComponent : container.getComponents()) {
			if (type.isInstance(iComponent)) {
				return type.cast(iComponent);
			}
			if (iComponent instanceof Container) {
				T found = find((Container) iComponent, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
