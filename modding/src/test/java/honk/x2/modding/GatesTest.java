/*
 * Exercises the Gate Creator dialog and the Gate Validator view on the sample map, through the
 * editor and sectors the test inherits. Gates are found by their gid attribute and compared
 * through link, which joins the attributes a connection depends on into one string. The
 * validator's entries are taken to be its buttons that carry a "gate" client property, so other
 * buttons in the view are left out.
 */
package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import honk.x2.modding.views.GalaxyMap;
import honk.x2.modding.views.GateCreator;
import honk.x2.modding.views.GateValidator;
import honk.x2.modding.views.Options;
import honk.x2.modding.xobjects.Gate;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.XObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Add Gates (the Gate Creator) and the Gate Validator. */
public class GatesTest extends OpenEditor {

	/**
	 * Returns the first Gate directly in the sector whose gid equals the given text, or null if
	 * there is none.
	 */
	private static Gate gate(Sector sector, String gid) {
		XObject[] objects = sector.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof Gate && gid.equals(objects[i].getAttribute("gid"))) {
				return (Gate)objects[i];
			}
		}
		return null;
	}

	/**
	 * The result reads like "3 2 1:0 9990000 0 49152": s, gtid, the target sector as gx:gy, then
	 * x, z and a.
	 */
	private static String link(Gate gate) {
		return gate.getAttribute("s") + " " + gate.getAttribute("gtid") + " " + gate.getAttribute("gx") + ":" + gate.getAttribute("gy")
			+ " " + gate.getAttribute("x") + " " + gate.getAttribute("z") + " " + gate.getAttribute("a");
	}

	/** The texts of the validator's entries. */
	private static String entries(GateValidator validator) {
		List entries = new ArrayList();
		List buttons = Editor.all(validator, JButton.class);
		for (int i = 0; i < buttons.size(); i++) {
			if (((JButton)buttons.get(i)).getClientProperty("gate") != null) {
				entries.add(((JButton)buttons.get(i)).getText());
			}
		}
		return entries.toString();
	}

	@Test
	public void gateCreatorJoinsTwoNeighboursAndAsksForTwoSectors() throws Exception {
		// The sample's own East-West pair between (0,0) and (1,0) is taken out first.
		sectors[0][0].removeObject(gate(sectors[0][0], "3"));
		sectors[1][0].removeObject(gate(sectors[1][0], "2"));
		// The creator has two maps, one for each end of the pair; clicking a sector on the first
		// map only and pressing OK must give the select-two-sectors error.
		Editor.choose(editor, "GalaxyEditor.AddItemMenu", Messages.getString("GalaxyEditor.AddItemMenu.AddGates"));
		GateCreator creator = Editor.waitFor(GateCreator.class);
		List maps = Editor.all(creator, GalaxyMap.class);
		Editor.clickSector((GalaxyMap)maps.get(0), 0, 0);
		Editor.press(creator, Messages.getString("GateCreator.OKButton"));
		assertEquals(Messages.getString("GateCreator.Error.SelectTwoSectors"), Editor.answer(Integer.valueOf(0)));

		Editor.clickSector((GalaxyMap)maps.get(1), 1, 0);
		List directions = Editor.all(creator, JComboBox.class);
		// Combo box 0 sets the direction in the first sector and box 1 in the second, so East on
		// (0,0) and West on (1,0) form the pair.
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox)directions.get(0)).setSelectedItem(Messages.getString("GateCreator.East"));
			((JComboBox)directions.get(1)).setSelectedItem(Messages.getString("GateCreator.West"));
		});
		Editor.press(creator, Messages.getString("GateCreator.OKButton"));
		SwingUtilities.invokeAndWait(() -> { });
		// The new gates get gids 3 and 2, each names the other in gtid and the other's sector in
		// gx:gy, and their x positions are opposite.
		Gate east = gate(sectors[0][0], "3");
		Gate west = gate(sectors[1][0], "2");
		assertEquals("3 2 1:0 9990000 0 49152", link(east));
		assertEquals("2 3 0:0 -9990000 0 16384", link(west));
		// validateGate returns null when a gate's link is consistent with the sector grid.
		assertNull(GateValidator.validateGate(east, sectors));
		assertNull(GateValidator.validateGate(west, sectors));
	}

	@Test
	public void gateValidatorListsAGateLeadingElsewhereAndSelectsIt() throws Exception {
		Editor.choose(editor, "GalaxyEditor.AddViewMenu", Messages.getString("GateValidator.name"));
		GateValidator validator = Editor.waitFor(GateValidator.class);
		// The list starts empty because every gate of the sample map is consistent.
		assertEquals("[]", entries(validator));

		Gate east = gate(sectors[0][0], "3");
		Editor.select(editor, east);
		// enter types into the Options field named gx and presses Enter; the empty invokeAndWait
		// waits for it. The East gate now leads to (2,0), so it and the West gate in (1,0), which
		// still points back to it, are both listed.
		Editor.enter(editor, "gx", "2");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("2", east.getAttribute("gx"));
		assertEquals("[(0:0) East Gate, (1:0) West Gate]", entries(validator));

		// a target outside the 20 x 15 grid is listed as a missing sector
		Editor.enter(editor, "gx", "25");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("[(0:0) East Gate, (1:0) West Gate]", entries(validator));
		// The first label gives the reason for the listing, here the message for a missing target
		// sector.
		List labels = Editor.all(validator, JLabel.class);
		assertEquals(Messages.getString("GateValidator.NotExists.tsec"), ((JLabel)labels.get(0)).getText());

		// A different sector is shown first, so pressing the entry has to select the gate itself,
		// making it the editor's selection and the Options view's active object.
		Editor.clickSector(editor, 1, 1);
		Editor.press(validator, "(0:0) " + east);
		SwingUtilities.invokeAndWait(() -> { });
		assertSame(east, Editor.get(editor, "selected"));
		assertSame(east, Editor.get(Editor.find(editor, Options.class), "active"));
	}
}
