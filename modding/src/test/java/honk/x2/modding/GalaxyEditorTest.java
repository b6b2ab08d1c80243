/*
 * Checks the editor's state after start and its window-level menus, using the editor and sector
 * grid this test inherits. The Window, Image store and Add View menus are compared by their item
 * texts, collected in order by titles. Dialogs are opened with chooseLater and handled from the
 * test thread through the Editor helper, whose waits poll up to 600 times, 50 ms apart, before
 * failing.
 */
package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/** The start, the menus that list the views, Help, Look&Feel and Image store. */
public class GalaxyEditorTest extends OpenEditor {

	private List titles(JMenu menu) {
		List titles = new ArrayList();
		for (int i = 0; i < menu.getItemCount(); i++) {
			titles.add(menu.getItem(i).getText());
		}
		return titles;
	}

	@Test
	public void startShowsTheMapInFiveViewsWithItsNames() throws Exception {
		JDesktopPane desktop = Editor.find(editor, JDesktopPane.class);
		// Five internal frames, one per view; the Window menu lists the same five, and the Image
		// store menu must match it item for item.
		assertEquals(5, desktop.getAllFrames().length);
		// Sector names come from the map under the keys 44 and 49; the neighbouring sectors (0,0)
		// and (1,0) must get different colours.
		assertEquals("Harbor Light", sectors[0][0].getName("44"));
		assertEquals("Hafenlicht", sectors[0][0].getName("49"));
		assertEquals("Grey Silence", sectors[2][1].getName("44"));
		assertNotEquals(sectors[0][0].getColor(), sectors[1][0].getColor());
		List views = titles(Editor.menu(editor, "GalaxyEditor.Window"));
		assertEquals(5, views.size());
		assertTrue(views.contains(Messages.getString("Options.name")));
		assertEquals(views, titles(Editor.menu(editor, "GalaxyEditor.ImageStorer")));
		assertEquals(2, Editor.menu(editor, "GalaxyEditor.Print").getItemCount());
		assertTrue(titles(Editor.menu(editor, "GalaxyEditor.AddViewMenu")).contains(Messages.getString("Statistics.title")));
	}

	@Test
	public void helpShowsAboutFaqAndWho() throws Exception {
		Editor.chooseLater(editor, "GalaxyEditor.HelpMenu", Messages.getString("GalaxyEditor.HelpMenu.About"));
		// answer closes the About message and returns its text, which starts with the About
		// message but may go on after it.
		assertTrue(Editor.answer(Integer.valueOf(0)).startsWith(Messages.getString("GalaxyEditor.HelpMenu.About.Message")));
		JDesktopPane desktop = Editor.find(editor, JDesktopPane.class);
		// choose waits for each handler, so the FAQ and WHO frames already exist when the desktop
		// is listed below.
		Editor.choose(editor, "GalaxyEditor.HelpMenu", Messages.getString("GalaxyEditor.HelpMenu.Readme.FAQ"));
		Editor.choose(editor, "GalaxyEditor.HelpMenu", Messages.getString("GalaxyEditor.HelpMenu.Readme.WHO"));
		List pages = new ArrayList();
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			JEditorPane page = Editor.find(frames[i], JEditorPane.class);
			if (page != null) {
				// Cuts each page's URL path to the part after "/readme/", so
				// ".../readme/faq_44.html" becomes "faq_44.html", and pairs it with the frame's
				// title.
				pages.add(frames[i].getTitle() + " " + page.getPage().getPath().replaceAll(".*/readme/", ""));
			}
		}
		assertTrue(pages.toString(), pages.contains(Messages.getString("GalaxyEditor.HelpMenu.Readme.FAQ") + " faq_44.html"));
		assertTrue(pages.toString(), pages.contains(Messages.getString("GalaxyEditor.HelpMenu.Readme.WHO") + " who_44.html"));
	}

	@Test
	public void lookAndFeelSwitches() throws Exception {
		// Look and Feel items are named by the look and feel's own name, not a message key;
		// switching there and back checks that UIManager follows each choice.
		Editor.choose(editor, "GalaxyEditor.LookAndFeel", "Nimbus");
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		Editor.choose(editor, "GalaxyEditor.LookAndFeel", "Metal");
		assertEquals("Metal", UIManager.getLookAndFeel().getName());
	}

	@Test
	public void imageStoreAsksUntilTheSizeIsNumbers() throws Exception {
		File png = new File("map-image").getAbsoluteFile();
		// A file left from an earlier run is deleted first, so the read below sees only this run's
		// image; the editor adds ".png" to the chosen name.
		new File(png + ".png").delete();
		Editor.chooseLater(editor, "GalaxyEditor.ImageStorer", Messages.getString("GalaxyMap.name"));
		Editor.approve(png);
		// A width that is not a number brings the size dialog back, and the second fill, 300 by
		// 200, is accepted and sets the image's size.
		fillSize("wide", "200");
		fillSize("300", "200");
		BufferedImage image = ImageIO.read(new File(png + ".png"));
		assertEquals(300, image.getWidth());
		assertEquals(200, image.getHeight());
	}

	/** Fills the size dialog and presses OK; the editor then has handled it. */
	private void fillSize(String width, String height) throws Exception {
		// The dialog is found by its title; text fields 0 and 1, in component order, take the
		// width and the height.
		JDialog dialog = Editor.waitForDialog(Messages.getString("GalaxyEditor.ImageStorer.Settings.Title"));
		List fields = Editor.all(dialog, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField)fields.get(0)).setText(width);
			((JTextField)fields.get(1)).setText(height);
		});
		// press clicks through invokeLater, so the empty invokeAndWait after it waits until the
		// click and its handling have run.
		Editor.press(dialog, Messages.getString("GalaxyEditor.ImageStorer.OK"));
		SwingUtilities.invokeAndWait(() -> { });
	}
}
