/*
 * Drives the Edit and Add Item menus on the editor and sector grid this test inherits, always
 * selecting an object in the Tree View first, because each menu action works on the current
 * selection. Results are checked by counting objects in sectors and by reading private fields of
 * the editor and its Options view through reflection. Items that open a message or list are chosen
 * with chooseLater and the dialog is then answered from the test thread, since choose waits on the
 * event thread and would not return while a modal dialog is open.
 */
package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import honk.x2.modding.views.Options;
import honk.x2.modding.views.SectorView;
import honk.x2.modding.xobjects.Asteroid;
import honk.x2.modding.xobjects.Content;
import honk.x2.modding.xobjects.XObject;
import honk.x2.modding.xobjects.XObjectFactory;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Edit menu and the Add Item menu, on objects chosen in the Tree View. */
public class EditTest extends OpenEditor {

	/**
	 * Only direct children are counted, and only on an exact toString match, so a count of 1 after
	 * Paste means exactly one copy landed directly in that sector.
	 */
	private static int count(XObject in, String name) {
		int count = 0;
		XObject[] objects = in.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].toString().equals(name)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The key is resolved through Messages to the item's shown text; choose waits until the
	 * handler has run, so callers can check results right after.
	 */
	private void edit(String key) throws Exception {
		Editor.choose(editor, "GalaxyEditor.EditMenu", Messages.getString(key));
	}

	@Test
	public void copyCutAndPasteIntoAnotherSectorButNoLaser() throws Exception {
		XObject plant = Editor.object(sectors[0][0], "Argon Power Plant");
		Editor.select(editor, plant);
		edit("GalaxyEditor.EditMenu.Copy");
		// Selecting an object in the target sector is what makes Paste put the plant into that
		// sector, as the count below shows.
		Editor.select(editor, Editor.object(sectors[1][0], "Sun"));
		edit("GalaxyEditor.EditMenu.Paste");
		assertEquals(1, count(sectors[1][0], "Argon Power Plant"));
		// Copy leaves the original in place: the same instance is still in sector (0,0), so Paste
		// added a separate object to (1,0).
		assertSame(plant, Editor.object(sectors[0][0], "Argon Power Plant"));

		Editor.select(editor, plant);
		// Cut removes the plant from (0,0) at once, and the later Paste into (2,0) shows that it
		// is still held for pasting.
		edit("GalaxyEditor.EditMenu.Cut");
		assertEquals(0, count(sectors[0][0], "Argon Power Plant"));
		Editor.select(editor, Editor.object(sectors[2][0], "Sun"));
		edit("GalaxyEditor.EditMenu.Paste");
		assertEquals(1, count(sectors[2][0], "Argon Power Plant"));

		// Builds a ship that holds a Content with a type 8 item (the laser), two levels below the
		// sector; copying that item must be refused with a message.
		XObject ship = Editor.object(sectors[0][0], "Argon M3 Fighter");
		XObject content = XObjectFactory.create(ship, 23, 0, 0, 0);
		ship.addObject(content);
		XObject laser = XObjectFactory.create(content, 8, 0, 0, 0);
		content.addObject(laser);
		Editor.select(editor, laser);
		// chooseLater, because Copy answers this selection with a message; answer waits for it,
		// closes it with 0 and returns its text.
		Editor.chooseLater(editor, "GalaxyEditor.EditMenu", Messages.getString("GalaxyEditor.EditMenu.Copy"));
		assertEquals(Messages.getString("GalaxyEditor.CopyPaste.InvalidSelection"), Editor.answer(Integer.valueOf(0)));
	}

	@Test
	public void deleteRemovesAndMoveToMovesTheSelection() throws Exception {
		XObject plant = Editor.object(sectors[0][0], "Argon Power Plant");
		Editor.select(editor, plant);
		edit("GalaxyEditor.EditMenu.Delete");
		assertEquals(0, count(sectors[0][0], "Argon Power Plant"));
		// After Delete, the Options view's active object falls back to the sector that held the
		// plant.
		assertSame(sectors[0][0], Editor.get(Editor.find(editor, Options.class), "active"));

		XObject ship = Editor.object(sectors[0][0], "Argon M3 Fighter");
		Editor.select(editor, ship);
		SectorView view = Editor.find(editor, SectorView.class);
		// validate lays out the sector view so the viewer has a size before the click; both run on
		// the event thread.
		SwingUtilities.invokeAndWait(() -> view.validate());
		Component viewer = (Component)Editor.get(view, "sv");
		// A single left click at (10,10) on the viewer records a picked position in selectedX,
		// selectedY and selectedZ while the ship stays selected, and that position must differ
		// from the ship's, so Move To has to change something.
		SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(
			new MouseEvent(viewer, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1)));
		assertSame(ship, Editor.get(editor, "selected"));
		String picked = Editor.get(editor, "selectedX") + " " + Editor.get(editor, "selectedY") + " " + Editor.get(editor, "selectedZ");
		assertNotEquals(picked, ship.getAttribute("x") + " " + ship.getAttribute("y") + " " + ship.getAttribute("z"));
		edit("GalaxyEditor.EditMenu.MoveTo");
		// Move To copies the picked position into the ship's x, y and z attributes.
		assertEquals(picked, ship.getAttribute("x") + " " + ship.getAttribute("y") + " " + ship.getAttribute("z"));
	}

	@Test
	public void addItemOffersWhatTheSelectionHoldsAndAddItemToSectorAddsToItsSector() throws Exception {
		// With nothing selected, Add Item gives an error message instead of a list.
		Editor.chooseLater(editor, "GalaxyEditor.AddItemMenu", Messages.getString("GalaxyEditor.AddItemMenu.AddItem"));
		assertEquals(Messages.getString("GalaxyEditor.AddItemMenu.AddItem.ErrorMessage"), Editor.answer(Integer.valueOf(0)));

		XObject ship = Editor.object(sectors[0][0], "Argon M3 Fighter");
		Editor.select(editor, ship);
		Editor.chooseLater(editor, "GalaxyEditor.AddItemMenu", Messages.getString("GalaxyEditor.AddItemMenu.AddItem"));
		// For a ship only the Content entry is offered, shown as "23=Content", and pick chooses it
		// by that prefix.
		assertEquals("[23=Content]", Arrays.toString(Editor.pick("23=")));
		// The empty invokeAndWait waits until the event thread has run what follows the closed
		// dialog, so the new Content is in place before the check.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(ship.getObjects()[ship.getObjects().length - 1] instanceof Content);

		int before = sectors[0][0].getObjects().length;
		Editor.select(editor, Editor.object(sectors[0][0], "Argon Power Plant"));
		Editor.chooseLater(editor, "GalaxyEditor.AddItemMenu", Messages.getString("GalaxyEditor.AddItemMenu.AddItemToSector"));
		// Add Item To Sector offers every SECTOR_CONTENT type; the entry starting "17=" adds an
		// Asteroid at the end of the sector's objects and makes it the editor's selection.
		assertEquals(XObjectFactory.SECTOR_CONTENT.length, Editor.pick("17=").length);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(before + 1, sectors[0][0].getObjects().length);
		assertTrue(sectors[0][0].getObjects()[before] instanceof Asteroid);
		assertSame(sectors[0][0].getObjects()[before], Editor.get(editor, "selected"));
	}
}
