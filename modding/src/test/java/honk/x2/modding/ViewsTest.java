/*
 * Checks the editor's views on a fresh editor with the sample map from OpenEditor. It covers how a
 * selection in one view reaches the options panel and the status bar, mouse and zoom handling in
 * the sector view, input checks and the names dialog in options, the Add View, Window and Print
 * menus, and the memory display's thread. Events are sent or posted on the Swing event thread. An
 * empty invokeAndWait after an action lets its queued follow-up work finish before fields reached
 * by name through Editor.get and Editor.call are asserted.
 */
package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import honk.x2.modding.views.MemoryDisplay;
import honk.x2.modding.views.Options;
import honk.x2.modding.views.SectorView;
import honk.x2.modding.xobjects.XObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The views: how they tell each other of a selection, and what each one does. */
public class ViewsTest extends OpenEditor {

	/**
	 * Show Parent on a sector must move options to the universe. Selecting the Background object
	 * afterwards must move both options and the status bar to that object, and the status text
	 * must start with the object's string followed by " - x:".
	 */
	@Test
	public void treeViewSelectsInOptionsAndTheStatusBarAlsoAfterShowParentOfASector() throws Exception {
		Editor.clickSector(editor, 0, 0);
		Options options = Editor.find(editor, Options.class);
		assertTrue(Editor.press(options, Messages.getString("Options.ShowParent")));
		SwingUtilities.invokeAndWait(() -> { });
		assertSame(Editor.get(editor, "universe"), Editor.get(options, "active"));
		XObject chosen = Editor.object(sectors[0][0], "Background");
		Editor.select(editor, chosen);
		assertSame(chosen, Editor.get(options, "active"));
		assertTrue(Editor.statusBar(editor), Editor.statusBar(editor).startsWith(chosen + " - x:"));
	}

	/**
	 * Builds one event with click count 1 and no popup trigger, and delivers it synchronously on
	 * the event thread, so its effects are done when this returns.
	 */
	private static void mouse(Component on, int id, int button, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> on.dispatchEvent(new MouseEvent(on, id, 0, 0, x, y, 1, false, button)));
	}

	/**
	 * Reads the view's pixel coordinate for obj through the named private converter,
	 * getInternalXFromGame or getInternalYFromGame.
	 */
	private static int pixel(SectorView view, XObject obj, String method) throws Exception {
		return ((Integer)Editor.call(view, method, new Class[] {XObject.class}, new Object[] {obj})).intValue();
	}

	@Test
	public void sectorViewSelectsOnClickMovesOnRightDragAndZooms() throws Exception {
		Editor.clickSector(editor, 0, 0);
		SectorView view = Editor.find(editor, SectorView.class);
		// The new sector's viewer is laid out on the event thread after the click.
		SwingUtilities.invokeAndWait(() -> view.validate());
		Component viewer = (Component)Editor.get(view, "sv");
		XObject ship = Editor.object(sectors[0][0], "Argon M3 Fighter");
		int x = pixel(view, ship, "getInternalXFromGame");
		int y = pixel(view, ship, "getInternalYFromGame");
		// A left click on the ship's own pixel must select it.
		mouse(viewer, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, x, y);
		assertSame(ship, Editor.get(editor, "selected"));

		// A right-button drag of 40 pixels right and 30 down must move the ship by that much on
		// screen, within 2 pixels.
		mouse(viewer, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, x, y);
		mouse(viewer, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, x + 40, y + 30);
		assertEquals(x + 40, pixel(view, ship, "getInternalXFromGame"), 2);
		assertEquals(y + 30, pixel(view, ship, "getInternalYFromGame"), 2);

		// curSize is compared before and after zooming: Plus must lower it, and two Minus presses,
		// one undoing Plus, must raise it above the start.
		long size = ((Long)Editor.get(view, "curSize")).longValue();
		Editor.press(view, Messages.getString("SectorView.Button.Plus"));
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(((Long)Editor.get(view, "curSize")).longValue() < size);
		Editor.press(view, Messages.getString("SectorView.Button.Minus"));
		Editor.press(view, Messages.getString("SectorView.Button.Minus"));
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(((Long)Editor.get(view, "curSize")).longValue() > size);
	}

	/**
	 * A number typed into the x field must be stored. Text must bring the invalid-input message
	 * with that text appended and leave both the attribute and the field at 1234. The names dialog
	 * must change only the name whose field was edited, here field 1, which the assertions tie to
	 * language 49.
	 */
	@Test
	public void optionsTakesNumbersRefusesTextAndNamesOneLanguage() throws Exception {
		XObject ship = Editor.object(sectors[0][0], "Argon M3 Fighter");
		Editor.select(editor, ship);
		Editor.enter(editor, "x", "1234");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("1234", ship.getAttribute("x"));
		Editor.enter(editor, "x", "east");
		assertEquals(Messages.getString("XObject.Error.InvalidInput.Message") + "east", Editor.answer(Integer.valueOf(0)));
		assertEquals("1234", ship.getAttribute("x"));
		assertEquals("1234", Editor.field(editor, "x").getText());

		Editor.clickSector(editor, 0, 0);
		Editor.press(Editor.find(editor, Options.class), Messages.getString("Options.Names.Button"));
		JDialog names = Editor.waitForDialog(Messages.getString("Options.Names.Dialog.Title"));
		List fields = Editor.all(names, JTextField.class);
		SwingUtilities.invokeAndWait(() -> ((JTextField)fields.get(1)).setText("Neues Licht"));
		Editor.press(names, Messages.getString("Options.Names.Dialog.Button.OK"));
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Neues Licht", sectors[0][0].getName("49"));
		assertEquals("Harbor Light", sectors[0][0].getName("44"));
	}

	/**
	 * Deleting the plant after a Yes must remove it from the sector and leave options showing the
	 * sector itself, recognised by its Delete Sector button.
	 */
	@Test
	public void optionsDeleteObjectShowsItsSectorAsASector() throws Exception {
		XObject plant = Editor.object(sectors[0][0], "Argon Power Plant");
		Editor.select(editor, plant);
		Options options = Editor.find(editor, Options.class);
		Editor.press(options, Messages.getString("Options.DeleteObject"));
		Editor.answer(Integer.valueOf(JOptionPane.YES_OPTION));
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(Arrays.asList(sectors[0][0].getObjects()).contains(plant));
		assertSame(sectors[0][0], Editor.get(options, "active"));
		List buttons = Editor.all(options, JButton.class);
		Set texts = new HashSet();
		for (int i = 0; i < buttons.size(); i++) {
			texts.add(((JButton)buttons.get(i)).getText());
		}
		assertTrue(texts.toString(), texts.contains(Messages.getString("Options.DeleteSector")));
	}

	/**
	 * The expected set is every view named in Config under keys 0, 1, 2 and so on until a key is
	 * missing, less SectorView3D. Each menu item's new frames are found by comparing with the
	 * frames open before, recorded by class name, and closed at once so they are not seen again.
	 */
	@Test
	public void addViewOpensEachConfiguredView() throws Exception {
		Set configured = new HashSet();
		for (int i = 0; Config.getString(String.valueOf(i)) != null; i++) {
			configured.add(Config.getString(String.valueOf(i)));
		}
		configured.remove("SectorView3D");
		JDesktopPane desktop = Editor.find(editor, JDesktopPane.class);
		Editor.clickSector(editor, 0, 0);
		Set opened = new HashSet();
		JMenu menu = Editor.menu(editor, "GalaxyEditor.AddViewMenu");
		for (int i = 0; i < menu.getItemCount(); i++) {
			List before = Arrays.asList(desktop.getAllFrames());
			Editor.choose(editor, "GalaxyEditor.AddViewMenu", menu.getItem(i).getText());
			JInternalFrame[] frames = desktop.getAllFrames();
			for (int j = 0; j < frames.length; j++) {
				if (!before.contains(frames[j])) {
					opened.add(frames[j].getContentPane().getComponent(0).getClass().getSimpleName());
					JInternalFrame frame = frames[j];
					SwingUtilities.invokeAndWait(() -> frame.doDefaultCloseAction());
				}
			}
		}
		assertEquals(configured, opened);
	}

	/**
	 * The galaxy map is iconified first, so choosing it in the Window menu must restore it, select
	 * it and put it at z-order 0, the front of its desktop.
	 */
	@Test
	public void windowBringsAViewToTheFront() throws Exception {
		JInternalFrame[] frames = Editor.find(editor, JDesktopPane.class).getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].getTitle().equals(Messages.getString("GalaxyMap.name"))) {
				JInternalFrame map = frames[i];
				SwingUtilities.invokeAndWait(() -> {
					try {
						map.setIcon(true);
					} catch (java.beans.PropertyVetoException e) {
						throw new IllegalStateException(e);
					}
				});
				Editor.choose(editor, "GalaxyEditor.Window", map.getTitle());
				assertFalse(map.isIcon());
				assertTrue(map.isSelected());
				assertEquals(0, map.getParent().getComponentZOrder(map));
			}
		}
	}

	/** Prints the page onto a 1000 x 1000 image and gives the image's pixels. */
	private static String page(Printable printable, int index, int[] result) throws Exception {
		// The paper and its imageable area match the 1000 by 1000 image, so the page is drawn over
		// the whole image. result[0] takes print's return code, and the pixels come back as one
		// string for comparison.
		BufferedImage image = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
		Paper paper = new Paper();
		paper.setSize(1000, 1000);
		paper.setImageableArea(0, 0, 1000, 1000);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		result[0] = printable.print(image.createGraphics(), format, index);
		return Arrays.toString(image.getRGB(0, 0, 1000, 1000, null, 0, 1000));
	}

	/**
	 * Page 0 must exist and must change when a sector name changes; page 1 must not exist.
	 */
	@Test
	public void printPrintsThePrintableGalaxyMapWithTheSectorNamesOnPageZeroOnly() throws Exception {
		Editor.choose(editor, "GalaxyEditor.AddViewMenu", Messages.getString("PrintableGalaxyMap.name"));
		JMenuItem item = Editor.menuItem(editor, "GalaxyEditor.Print", Messages.getString("PrintableGalaxyMap.name"));
		Printable printable = (Printable)Editor.get(item.getActionListeners()[0], "printable");
		int[] result = {-1};
		page(printable, 0, result);
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		// The first print sizes the map for the page; the second is compared with one where a name
		// has the same letters in another order, so it measures the same and only its pixels change.
		String named = page(printable, 0, result);
		sectors[0][0].setName("44", "Harbor Lihgt");
		assertNotEquals(named, page(printable, 0, result));
		page(printable, 1, result);
		assertEquals(Printable.NO_SUCH_PAGE, result[0]);
	}

	/**
	 * Waits up to 100 rounds of 50 ms for at least 3 readings, then closes the frame and gives the
	 * updater thread 2 seconds to end.
	 */
	@Test
	public void memoryDisplayReadsWhileOpenAndStopsWhenClosed() throws Exception {
		Editor.choose(editor, "GalaxyEditor.AddViewMenu", Messages.getString("MemoryDisplay.name"));
		MemoryDisplay display = Editor.waitFor(MemoryDisplay.class);
		Thread updater = (Thread)Editor.get(display, "updater");
		Object readings = Editor.get(display, "data");
		for (int i = 0; i < 100 && ((Integer)Editor.get(readings, "end")).intValue() < 3; i++) {
			Thread.sleep(50);
		}
		assertTrue(((Integer)Editor.get(readings, "end")).intValue() >= 3);
		JInternalFrame frame = (JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, display);
		SwingUtilities.invokeAndWait(() -> frame.doDefaultCloseAction());
		updater.join(2000);
		assertFalse(updater.isAlive());
	}
}
