/*
 * Drives the random generator two ways: through the editor's menus, answering its dialogs from the
 * test thread or from a helper thread, and directly on a Randomizer built on the event thread. The
 * direct tests reach private methods and static fields by reflection through Editor.call and
 * Field. Menu tests wait for the editor's universe field to change and then inspect the new grid
 * of sectors. Direct tests that change static distances put them back with setDefaultValues in a
 * finally block, since those fields are static and would otherwise carry into later tests. Calls
 * that might never return run on a daemon thread with a 20 second limit.
 */
package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import honk.x2.modding.views.GateValidator;
import honk.x2.modding.xobjects.Asteroid;
import honk.x2.modding.xobjects.Dock;
import honk.x2.modding.xobjects.Gate;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Ship;
import honk.x2.modding.xobjects.Station;
import honk.x2.modding.xobjects.Sun;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** File > New Random, Edit > Randomize Sector and the rules of the generator. */
public class RandomizerTest {

	/**
	 * Starts a daemon thread that waits for the generator's settings dialog and presses its OK
	 * button. Being a daemon, it cannot keep the JVM running if the dialog never opens. An
	 * exception ends only that thread, not the test.
	 */
	private static void pressOkWhenAsked() {
		Thread t = new Thread(() -> {
			try {
				Editor.press(Editor.waitForDialog(Messages.getString("Randomizer.title")), Messages.getString("Randomizer.OKButton"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Polls every 50 ms for at most 1200 rounds, about 60 seconds, until the editor's universe
	 * field no longer holds old. It returns whatever is there then, so a timeout shows up as old
	 * in the caller's assertions.
	 */
	private static Universe waitForNewUniverse(GalaxyEditor editor, Universe old) throws Exception {
		for (int i = 0; i < 1200 && Editor.get(editor, "universe") == old; i++) {
			Thread.sleep(50);
		}
		// The empty task runs only after every task already queued on the event thread, so work
		// posted before the swap was seen has finished before the universe is read.
		SwingUtilities.invokeAndWait(() -> { });
		return (Universe)Editor.get(editor, "universe");
	}

	/**
	 * Sets the text and fires the field's action listeners on the event thread, as typing and
	 * pressing Enter would, so the dialog's own check of the value runs.
	 */
	private static void enter(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			field.postActionEvent();
		});
	}

	/**
	 * Asks for 20 sectors and checks the whole result. Each sector has one name shared by
	 * languages 44 and 49, and no name repeats. Sectors in the same block of 5 columns by 4 rows
	 * share the first word of their names, while different blocks use different first words. Every
	 * gate passes GateValidator, every sector can be reached by gates, and the object kinds
	 * include stations, docks, ships, asteroids and suns. For example, the sector at x 7, y 9
	 * falls in block 1:2.
	 */
	@Test
	public void newRandomGivesAConnectedNamedAndFilledUniverse() throws Exception {
		GalaxyEditor editor = Editor.start();
		Universe old = (Universe)Editor.get(editor, "universe");
		Editor.chooseLater(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.NewRandom"));
		Editor.answer(Integer.valueOf(JOptionPane.YES_OPTION));
		JDialog settings = Editor.waitForDialog(Messages.getString("Randomizer.title"));
		JTextField sectorCount = Editor.all(settings, JTextField.class).get(0);
		String before = sectorCount.getText();
		// 500 is refused: after its action event the field must still show the text it had before.
		enter(sectorCount, "500");
		assertEquals(before, sectorCount.getText());
		enter(sectorCount, "20");
		Editor.press(settings, Messages.getString("Randomizer.OKButton"));
		Universe universe = waitForNewUniverse(editor, old);
		Editor.close(editor);

		Sector[][] sectors = universe.getSectors();
		Set kinds = new HashSet();
		Map mainNames = new HashMap();
		Set fullNames = new HashSet();
		int count = 0;
		Sector first = null;
		// The grid is read as 20 columns by 15 rows. first ends as the last sector found and is
		// where the gate walk below starts.
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 15; y++) {
				if (sectors[x][y] == null) {
					continue;
				}
				count++;
				first = sectors[x][y];
				String name = sectors[x][y].getName("44");
				assertEquals(name, sectors[x][y].getName("49"));
				assertTrue(fullNames.add(name));
				String block = (x / 5) + ":" + (y / 4);
				String main = name.substring(0, name.indexOf(' '));
				// The first sector seen in a block fixes that block's main name, and each later
				// sector in the block must match it.
				assertEquals(mainNames.containsKey(block) ? mainNames.get(block) : main, main);
				mainNames.put(block, main);
				XObject[] objects = sectors[x][y].getObjects();
				for (int i = 0; i < objects.length; i++) {
					kinds.add(objects[i].getClass());
					if (objects[i] instanceof Gate) {
						assertNull(GateValidator.validateGate((Gate)objects[i], sectors));
					}
				}
			}
		}
		// 20 sectors were asked for; the test accepts any count from 1 to 59.
		assertTrue(count > 0 && count < 60);
		// Equal sizes mean no two blocks got the same main name.
		assertEquals(mainNames.size(), new HashSet(mainNames.values()).size());
		// reach counts each sector it can get to through gates once, so a matching count means the
		// map is one connected piece.
		assertEquals(count, reach(sectors, first, new HashSet()));
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList(Station.class, Dock.class, Ship.class, Asteroid.class, Sun.class)));
	}

	/**
	 * Ten rounds ask for 0 sectors, where generation ends at once. Each round must still replace
	 * the universe within the polling limit instead of hanging.
	 */
	@Test
	public void newRandomEndsWhenAWorkerIsDoneBeforeTheDialogOpens() throws Exception {
		GalaxyEditor editor = Editor.start();
		for (int i = 0; i < 10; i++) {
			Universe old = (Universe)Editor.get(editor, "universe");
			Editor.chooseLater(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.NewRandom"));
			Editor.answer(Integer.valueOf(JOptionPane.YES_OPTION));
			JDialog settings = Editor.waitForDialog(Messages.getString("Randomizer.title"));
			enter(Editor.all(settings, JTextField.class).get(0), "0");
			Editor.press(settings, Messages.getString("Randomizer.OKButton"));
			assertNotSame(old, waitForNewUniverse(editor, old));
		}
		Editor.close(editor);
	}

	/**
	 * Depth-first walk over gates. seen stops a sector from being counted twice or from looping
	 * through gates that lead back. Each gate's gx and gy attributes give the grid cell of its
	 * target, so a gate with gx 3, gy 2 leads on to sectors[3][2].
	 */
	private static int reach(Sector[][] sectors, Sector sector, Set seen) {
		if (!seen.add(sector)) {
			return 0;
		}
		int count = 1;
		XObject[] objects = sector.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof Gate) {
				count += reach(sectors, sectors[(int)objects[i].getIntAttribute("gx")][(int)objects[i].getIntAttribute("gy")], seen);
			}
		}
		return count;
	}

	/**
	 * With no sector shown, the menu item only reports CreateSectorFirst, which the first answer
	 * checks. After showSector, and with OK pressed by the helper thread, the item must replace
	 * sectors[1][1] with a new sector whose attribute r is still 5 and that holds more than two
	 * objects.
	 */
	@Test
	public void randomizeSectorNeedsASelectionAndKeepsTheRace() throws Exception {
		GalaxyEditor editor = Editor.start();
		Editor.chooseLater(editor, "GalaxyEditor.EditMenu", Messages.getString("GalaxyEditor.EditMenu.RandomizeSector"));
		assertEquals(Messages.getString("GalaxyEditor.EditMenu.RandomizeSector.CreateSectorFirst"), Editor.answer(Integer.valueOf(0)));
		Universe universe = (Universe)Editor.get(editor, "universe");
		Sector old = universe.getSectors()[1][1];
		editor.showSector(old, 1, 1);
		pressOkWhenAsked();
		Editor.choose(editor, "GalaxyEditor.EditMenu", Messages.getString("GalaxyEditor.EditMenu.RandomizeSector"));
		Editor.close(editor);
		Sector sector = universe.getSectors()[1][1];
		assertNotSame(old, sector);
		assertEquals("5", sector.getAttribute("r"));
		assertTrue(sector.getObjects().length > 2);
	}

	// Made on the event thread, as the editor makes it, so OK cannot come before the dialog waits.
	private static Randomizer randomizer() throws Exception {
		pressOkWhenAsked();
		Randomizer[] made = new Randomizer[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new Randomizer(null));
		return made[0];
	}

	@Test
	public void pirateSectorsGetMilitaryStations() throws Exception {
		// Asks for the stations for 8 and expects 5 * 27 = 135 entries.
		int[] stations = (int[])Editor.call(randomizer(), "getMilitaryStations", new Class[] {int.class}, new Object[] {Integer.valueOf(8)});
		assertEquals(5 * 27, stations.length);
	}

	/**
	 * Calls isGoodGateCoords with coordinates x, 0, z. The middle coordinate is always 0 here, so
	 * only x and z decide the result.
	 */
	private static boolean goodGate(Randomizer r, long xOffset, long yOffset, long x, long z) throws Exception {
		return ((Boolean)Editor.call(r, "isGoodGateCoords", new Class[] {long.class, long.class, Long[].class},
			new Object[] {Long.valueOf(xOffset), Long.valueOf(yOffset), new Long[] {Long.valueOf(x), Long.valueOf(0), Long.valueOf(z)}})).booleanValue();
	}

	/**
	 * The x offset must have the same sign as the gate's x, while the y offset must have the
	 * opposite sign to its z: offset 0,-1 accepts z 5, and offset 0,1 accepts z -5.
	 */
	@Test
	public void gatesSitOnTheSideThatFacesTheirTarget() throws Exception {
		Randomizer r = randomizer();
		assertTrue(goodGate(r, 1, 0, 5, 0));
		assertFalse(goodGate(r, 1, 0, -5, 0));
		assertTrue(goodGate(r, -1, 0, -5, 0));
		assertFalse(goodGate(r, -1, 0, 5, 0));
		assertTrue(goodGate(r, 0, -1, 0, 5));
		assertFalse(goodGate(r, 0, -1, 0, -5));
		assertTrue(goodGate(r, 0, 1, 0, -5));
		assertFalse(goodGate(r, 0, 1, 0, 5));
	}

	/**
	 * Writes a static long field of Randomizer, hence the null owner; callers reset it with
	 * setDefaultValues.
	 */
	private static void setLong(String name, long value) throws Exception {
		Field f = Randomizer.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setLong(null, value);
	}

	/** Calls the method on a thread of its own, so that a call that never ends fails the test. */
	private static Object callWithin20Seconds(Object owner, String name, Class[] types, Object[] args) throws Exception {
		// The result goes through a one-element array because the lambda cannot assign a local. If
		// the call throws, the thread dies and null is returned.
		Object[] result = new Object[1];
		Thread caller = new Thread(() -> {
			try {
				result[0] = Editor.call(owner, name, types, args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		caller.setDaemon(true);
		caller.start();
		// join waits at most 20000 ms. A thread still alive after that means the call did not
		// return, and the assertion fails.
		caller.join(20000);
		assertFalse(caller.isAlive());
		return result[0];
	}

	/**
	 * sizeFactor 4 makes farDist 4 * 666000000 = 2664000000, which is above Integer.MAX_VALUE
	 * (2147483647), so it must be held as a long. Building a second Randomizer must leave farDist
	 * at that value, not scale it again to 16 times.
	 */
	@Test
	public void theSizeFactorScalesTheDistancesOnceAlsoPastTheIntRange() throws Exception {
		Field factor = Randomizer.class.getDeclaredField("sizeFactor");
		factor.setAccessible(true);
		Field farDist = Randomizer.class.getDeclaredField("farDist");
		farDist.setAccessible(true);
		try {
			factor.setDouble(null, 4);
			randomizer();
			assertEquals(4 * 666000000L, farDist.getLong(null));
			Randomizer r = randomizer();
			assertEquals(4 * 666000000L, farDist.getLong(null));
			// a sun is placed between half the far distance and the far distance
			Long[] sun = (Long[])callWithin20Seconds(r, "getCoordsFar", new Class[0], new Object[0]);
			// Euclidean length of the returned x, y and z, computed in double so that squares of
			// values in the billions do not overflow.
			double dist = Math.sqrt(Math.pow(sun[0].doubleValue(), 2) + Math.pow(sun[1].doubleValue(), 2) + Math.pow(sun[2].doubleValue(), 2));
			assertTrue(String.valueOf(dist), dist >= 2 * 666000000L && dist <= 4 * 666000000L);
		} finally {
			Editor.call(Randomizer.class, "setDefaultValues", new Class[0], new Object[0]);
		}
	}

	/**
	 * Only requires that moveOverlapping returns within 20 seconds for this sector; nothing about
	 * the moved positions is asserted.
	 */
	@Test
	public void theFarDistanceEasesUntilFarObjectsFit() throws Exception {
		Randomizer r = randomizer();
		Sector sector = new Sector(new Universe(), 0, 0);
		sector.addObject(new Sun(sector, Long.valueOf(1000), Long.valueOf(0), Long.valueOf(0)));
		sector.addObject(new Sun(sector, Long.valueOf(-1000), Long.valueOf(0), Long.valueOf(0)));
		// two far objects can lie at most 2000 apart, and the far distance starts above that
		setLong("farDist", 1000);
		setLong("minDistFar", 2100);
		setLong("minDist", 3);
		try {
			callWithin20Seconds(r, "moveOverlapping", new Class[] {Sector.class}, new Object[] {sector});
		} finally {
			Editor.call(Randomizer.class, "setDefaultValues", new Class[0], new Object[0]);
		}
	}
}
