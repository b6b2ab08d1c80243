/*
 * Drives File > New, Open, Save and Save As through the editor's menus and checks the files they
 * write in the working directory. Each save writes a map file plus one names file per language
 * number, 44 and 49 here, named galaxyNN.lang or copyNN.lang. Dialog answers and file choices are
 * given through the Editor helpers. A test reads its result back either by parsing a names file or
 * by starting the editor again with Editor.launch, and the assertions after the relaunch expect
 * what Save wrote. Loading can finish after the menu call, so some tests poll or wait on the event
 * thread before asserting.
 */
package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import honk.x2.modding.views.SectorView;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Universe;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** File > New, Open, Save and Save As, and closing a view. */
public class SaveAndCloseTest {

	/**
	 * The changed English name must reach galaxy44.lang, the untouched German name must still be
	 * written to galaxy49.lang, and a relaunched editor must load the change.
	 */
	@Test
	public void saveWritesTheMapAndOneNamesFilePerLanguage() throws Exception {
		GalaxyEditor editor = Editor.start();
		((Universe)Editor.get(editor, "universe")).getSectors()[1][0].setName("44", "Renamed Current");
		Editor.choose(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.Save"));
		Editor.close(editor);
		assertTrue(new String(Files.readAllBytes(Paths.get("galaxy44.lang")), StandardCharsets.UTF_8).contains("Renamed Current"));
		assertTrue(new String(Files.readAllBytes(Paths.get("galaxy49.lang")), StandardCharsets.UTF_8).contains("Blaue Stroemung"));
		editor = Editor.launch();
		assertEquals("Renamed Current", ((Universe)Editor.get(editor, "universe")).getSectors()[1][0].getName("44"));
		Editor.close(editor);
	}

	/**
	 * Checks that &, < and quotes in names come back unchanged from an XML parse. It also checks
	 * that a names file holding only page 17 still renames the station, while the sector keeps its
	 * German name.
	 */
	@Test
	public void namesWithMarkupAreSavedAsXmlAndANamesFileWithoutSectorPagesKeepsTheSectorNames() throws Exception {
		GalaxyEditor editor = Editor.start();
		Sector harbor = ((Universe)Editor.get(editor, "universe")).getSectors()[0][0];
		harbor.setName("44", "Rock & <Roll>");
		// the sample's station with the names 6001 and 6002
		harbor.getObjects()[2].setName("44", "Yard & \"Dock\"");
		Editor.choose(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.Save"));
		Editor.close(editor);
		// Collects every t element by its id attribute. getTextContent gives the decoded text, and
		// an unescaped & or < in the file would make the parse fail.
		NodeList texts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("galaxy44.lang")).getElementsByTagName("t");
		Map saved = new HashMap();
		for (int i = 0; i < texts.getLength(); i++) {
			saved.put(((Element)texts.item(i)).getAttribute("id"), texts.item(i).getTextContent());
		}
		assertEquals("Rock & <Roll>", saved.get("1020101"));
		assertEquals("Yard & \"Dock\"", saved.get("6001"));

		// Replaces galaxy49.lang with a file that has only entry 6001 on page 17, before the
		// relaunch reads it.
		Files.write(Paths.get("galaxy49.lang"), ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<language id=\"49\">\n"
			+ "<page id=\"17\"><t id=\"6001\">Werft</t></page>\n</language>\n").getBytes(StandardCharsets.UTF_8));
		editor = Editor.launch();
		harbor = ((Universe)Editor.get(editor, "universe")).getSectors()[0][0];
		// The new file has no entry for the sector, so its earlier German name must survive.
		assertEquals("Hafenlicht", harbor.getName("49"));
		assertEquals("Werft", harbor.getObjects()[2].getName("49"));
		assertEquals("Rock & <Roll>", harbor.getName("44"));
		Editor.close(editor);
	}

	/**
	 * Opens a front sector view, checks that it is registered for position updates, and closes its
	 * frame. The view must then be gone from the editor's positionSelector list and from every
	 * remaining selector's listener list, and its own listener list must be empty.
	 */
	@Test
	public void aClosedSectorViewIsDetached() throws Exception {
		GalaxyEditor editor = Editor.start();
		Editor.choose(editor, "GalaxyEditor.AddViewMenu", Messages.getString("SectorView.name_Front"));
		JDesktopPane desktop = Editor.find(editor, JDesktopPane.class);
		JInternalFrame frame = desktop.getSelectedFrame();
		SectorView view = (SectorView)frame.getContentPane().getComponent(0);
		assertFalse(((List)Editor.get(view, "positionListeners")).isEmpty());
		// Closing on the event thread runs the frame's close handling the way its close button
		// would.
		SwingUtilities.invokeAndWait(() -> frame.doDefaultCloseAction());
		List selectors = (List)Editor.get(editor, "positionSelector");
		assertFalse(selectors.contains(view));
		for (int i = 0; i < selectors.size(); i++) {
			assertFalse(((List)Editor.get(selectors.get(i), "positionListeners")).contains(view));
		}
		assertEquals(0, ((List)Editor.get(view, "positionListeners")).size());
		Editor.close(editor);
	}

	/**
	 * A No answer must leave the very same Universe object in place; Yes must put in one with no
	 * objects.
	 */
	@Test
	public void newEmptiesTheMapOnlyOnYes() throws Exception {
		GalaxyEditor editor = Editor.start();
		Universe start = (Universe)Editor.get(editor, "universe");
		Editor.chooseLater(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.New"));
		Editor.answer(Integer.valueOf(JOptionPane.NO_OPTION));
		assertSame(start, Editor.get(editor, "universe"));
		Editor.chooseLater(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.New"));
		Editor.answer(Integer.valueOf(JOptionPane.YES_OPTION));
		assertEquals(0, ((Universe)Editor.get(editor, "universe")).getObjects().length);
		Editor.close(editor);
	}

	/**
	 * Old copies are deleted first so the isFile checks prove this Save As wrote them. The chosen
	 * name is copy with no extension, so .xml is expected to be added, with one names file per
	 * language beside it.
	 */
	@Test
	public void saveAsAddsXmlAndOpenLoadsTheMapWithItsNamesButNoFolder() throws Exception {
		GalaxyEditor editor = Editor.start();
		String[] written = {"copy.xml", "copy44.lang", "copy49.lang"};
		for (int i = 0; i < written.length; i++) {
			new File(written[i]).delete();
		}
		((Universe)Editor.get(editor, "universe")).getSectors()[1][0].setName("49", "Umbenannt");
		Editor.chooseLater(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.SaveAs"));
		Editor.approve(new File("copy").getAbsoluteFile());
		// Lets tasks already queued on the event thread finish before the files are checked.
		SwingUtilities.invokeAndWait(() -> { });
		for (int i = 0; i < written.length; i++) {
			assertTrue(written[i], new File(written[i]).isFile());
		}
		Editor.chooseLater(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.New"));
		Editor.answer(Integer.valueOf(JOptionPane.YES_OPTION));
		Editor.chooseLater(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.Open"));
		Editor.approve(new File("copy.xml").getAbsoluteFile());
		// New left the universe empty, so polling every 50 ms for up to 30 seconds ends once the
		// opened map has objects.
		for (int i = 0; i < 600 && ((Universe)Editor.get(editor, "universe")).getObjects().length == 0; i++) {
			Thread.sleep(50);
		}
		Universe opened = (Universe)Editor.get(editor, "universe");
		// The German name edited before Save As must come back, and the English one, never edited,
		// keeps the sample's value.
		assertEquals("Umbenannt", opened.getSectors()[1][0].getName("49"));
		assertEquals("Blue Current", opened.getSectors()[1][0].getName("44"));

		Editor.chooseLater(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.Open"));
		// The absolute form of the empty path is the working directory itself, a folder. Open must
		// reject it with its error message and keep the loaded universe.
		Editor.approve(new File("").getAbsoluteFile());
		assertEquals(Messages.getString("GalaxyEditor.FileMenu.Open.ErrorMessage"), Editor.answer(Integer.valueOf(0)));
		assertSame(opened, Editor.get(editor, "universe"));
		Editor.close(editor);
	}

	/**
	 * Thirty rounds open a one-sector map. Each doClick runs on the event thread and counts the
	 * latch down only after the click handler returns, so a hang shows up as a 20 second timeout.
	 * After each round, no loading dialog may still be showing.
	 */
	@Test
	public void openOfASmallMapEndsEveryTime() throws Exception {
		GalaxyEditor editor = Editor.start();
		File small = new File("small.xml").getAbsoluteFile();
		// The map holds one sector object at 3, 2 with one child, and the test expects exactly one
		// object in the loaded universe.
		Files.write(small.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<universe xmlns=\"XUNIVERS.xsd\" id=\"2\">\n"
			+ "<o t=\"1\" x=\"3\" y=\"2\" r=\"1\" color=\"0\" fc=\"0\" ff=\"0\" fn=\"0\" id=\"0\"><o t=\"2\" s=\"41\"/></o>\n</universe>\n").getBytes(StandardCharsets.UTF_8));
		JMenuItem open = Editor.menuItem(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.Open"));
		String loading = Messages.getString("GalaxyEditor.FileMenu.Open.LoadingDialog.title");
		for (int i = 0; i < 30; i++) {
			Universe old = (Universe)Editor.get(editor, "universe");
			CountDownLatch returned = new CountDownLatch(1);
			SwingUtilities.invokeLater(() -> {
				open.doClick(0);
				returned.countDown();
			});
			Editor.approve(small);
			assertTrue("open " + i + " did not return", returned.await(20, TimeUnit.SECONDS));
			assertNotSame(old, Editor.get(editor, "universe"));
			assertEquals(1, ((Universe)Editor.get(editor, "universe")).getObjects().length);
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				assertFalse(windows[w] instanceof JDialog && windows[w].isShowing() && loading.equals(((JDialog)windows[w]).getTitle()));
			}
		}
		Editor.close(editor);
	}
}
