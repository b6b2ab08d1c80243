/*
 * Starts one editor for the whole class in a fresh program folder and reads its private universe
 * by reflection; all tests share them, so changes such as added default items stay for later
 * tests. assertNamed walks an object tree and fails on any display text that shows a missing
 * message key, a class name or null. The tests check new items and map objects for names, texts
 * from the language files, the subtype list in Options, filling with default items and the
 * Statistics view.
 */
package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import honk.x2.modding.views.Options;
import honk.x2.modding.views.Statistics;
import honk.x2.modding.xobjects.Content;
import honk.x2.modding.xobjects.Dock;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Ship;
import honk.x2.modding.xobjects.Station;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;
import honk.x2.modding.xobjects.XObjectFactory;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The object types of config/xobjects and the game's language files, as the editor uses them. */
public class ObjectTypesTest {

	/**
	 * Shared by every test: set once in start before any test and disposed in close after the
	 * last.
	 */
	static GalaxyEditor editor;
	static Universe universe;

	@BeforeClass
	public static void start() throws Exception {
		editor = Editor.start();
		universe = (Universe)Editor.get(editor, "universe");
	}

	@AfterClass
	public static void close() throws Exception {
		Editor.close(editor);
	}

	/**
	 * Messages wraps an unknown key in "!", so a "!" in a name means a missing text; the check
	 * recurses into all children.
	 */
	private static void assertNamed(XObject obj) {
		assertFalse(obj.toString(), obj.toString().contains("!"));
		assertFalse(obj.toString(), obj.toString().contains("class honk"));
		assertFalse(obj.toString(), obj.toString().contains("null"));
		XObject[] children = obj.getObjects();
		for (int i = 0; i < children.length; i++) {
			assertNamed(children[i]);
		}
	}

	@Test
	public void everyObjectOfTheMapAndEveryNewItemIsNamedByItsType() {
		assertNamed(universe);
		Sector sector = universe.getSectors()[0][0];
		// Every type in SECTOR_CONTENT is created in sector (0,0), and every CONTENT_CONTENT type
		// inside a Content of type 23; each must be named right after creation.
		for (int i = 0; i < XObjectFactory.SECTOR_CONTENT.length; i++) {
			assertNamed(XObjectFactory.create(sector, XObjectFactory.SECTOR_CONTENT[i], 0, 0, 0));
		}
		Content content = (Content)XObjectFactory.create(sector, 23, 0, 0, 0);
		for (int i = 0; i < XObjectFactory.CONTENT_CONTENT.length; i++) {
			assertNamed(XObjectFactory.create(content, XObjectFactory.CONTENT_CONTENT[i], 0, 0, 0));
		}
		// The sector's third object gives its name under keys 44 and 49 and its description under
		// 49, as the sector itself does.
		assertEquals("Founders Yard", sector.getObjects()[2].getName("44"));
		assertEquals("Gruenderwerft", sector.getObjects()[2].getName("49"));
		assertEquals("Die aelteste Werft der Argonen.", sector.getObjects()[2].getDescription("49"));
		assertEquals("Ein ruhiger Handelssektor am Rand der Karte.", sector.getDescription("49"));
	}

	@Test
	public void optionsOffersEverySubtypeAndAChoiceChangesTheObject() throws Exception {
		Sector sector = universe.getSectors()[2][0];
		// The first Station in (2,0); showObject builds Swing components, so it runs on the event
		// thread, and the one-element array hands the box named "s" out of the lambda.
		Station station = (Station)find(sector, Station.class);
		Options options = Editor.find(editor, Options.class);
		JComboBox[] box = {null};
		SwingUtilities.invokeAndWait(() -> {
			options.showObject(station);
			List boxes = Editor.all(options, JComboBox.class);
			for (int i = 0; i < boxes.size(); i++) {
				if ("s".equals(((JComboBox)boxes.get(i)).getClientProperty("name"))) {
					box[0] = (JComboBox)boxes.get(i);
				}
			}
		});
		// The subtype box offers 237 entries, and the one at index 131 ends with "Split Power
		// Plant"; choosing it writes "131" into the station's s attribute.
		assertEquals(237, box[0].getItemCount());
		assertTrue(box[0].getItemAt(131).toString(), box[0].getItemAt(131).toString().endsWith("Split Power Plant"));
		SwingUtilities.invokeAndWait(() -> box[0].setSelectedIndex(131));
		assertEquals("131", station.getAttribute("s"));
	}

	/**
	 * Returns the first direct child that is an instance of the given class, or null.
	 */
	private static XObject find(Sector sector, Class type) {
		XObject[] objects = sector.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (type.isInstance(objects[i])) {
				return objects[i];
			}
		}
		return null;
	}

	private static void addDefaultItems(XObject obj) throws Exception {
		// showObject makes obj the current object so Add Default Items acts on it; its first child
		// must then be a named Content holding at least one item.
		editor.showObject(obj);
		Editor.choose(editor, "GalaxyEditor.EditMenu", Messages.getString("GalaxyEditor.EditMenu.AddDefaultItems"));
		Content content = (Content)obj.getObjects()[0];
		assertNamed(content);
		assertTrue(content.getObjects().length > 0);
	}

	@Test
	public void defaultItemsFillShipyardsEquipmentDocksAndLargeShips() throws Exception {
		Sector argon = universe.getSectors()[0][0];
		addDefaultItems(find(argon, Station.class));
		Dock dock = (Dock)find(argon, Dock.class);
		// Preconditions on the sample map: the first Dock in (0,0) has subtype 6, and the first
		// Ship in (1,0) is of class M2.
		assertEquals("6", dock.getAttribute("s"));
		addDefaultItems(dock);
		Ship m2 = (Ship)find(universe.getSectors()[1][0], Ship.class);
		assertEquals("M2", m2.getShipClass());
		addDefaultItems(m2);
	}

	@Test
	public void statisticsListsRacesAndShipClasses() throws Exception {
		Statistics[] statistics = {null};
		// The Statistics view is built on the event thread; its first label holds one text naming
		// the races and ship classes found.
		SwingUtilities.invokeAndWait(() -> statistics[0] = new Statistics(universe));
		String text = Editor.all(statistics[0], JLabel.class).get(0).getText();
		assertTrue(text, text.contains("Xenon"));
		assertTrue(text, text.contains("Teladi"));
		assertTrue(text, text.contains("M1"));
		assertTrue(text, text.contains("M2"));
	}
}
