/*
 * Creates a linked pair of gates between two sectors the user picks on two side-by-side GalaxyMap
 * panels, each with a combo box choosing the gate direction. Clicking a map only records that
 * map's sector; the OK button or addGatesTo then runs checkSectors, which rejects a missing or
 * identical pair and otherwise calls addGates. addGates picks gate ids from the two directions and
 * the ids already in both sectors, and createGates adds one Gate to each sector pointing at the
 * other. Afterwards sector-change listeners, sector-select listeners and both maps are told about
 * the source sector.
 */
package honk.x2.modding.views;

import honk.x2.modding.Messages;
import honk.x2.modding.events.interfaces.GalaxyChangeListener;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorChanger;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.events.interfaces.SectorSelector;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Gate;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GateCreator extends JPanel implements View, ActionListener,
        GalaxyChangeListener, SectorChangeListener, SectorSelector,
        SectorChanger {

    public static String[] getNames() {
        // read messages from properties file
        return new String[] { Messages.getString("GateCreator.name") };
    }

    public static int[] getConstFromName(String name) {
        return null; // doesn't support any constructor
    }

    /**
     * Left-hand map; its clicks set sourceSector.
     */
    GalaxyMap sourceMap;

    GalaxyMap targetMap;

    /**
     * Set by clicks or addGatesTo; holds null after a click on an empty cell, which checkSectors
     * treats as no selection.
     */
    Sector sourceSector;

    Sector targetSector;

    /**
     * Holds the localized direction names; getIntType turns the selected one back into a type
     * number.
     */
    JComboBox sourceType;

    JComboBox targetType;

    public GateCreator(Universe universe) {
        this.setLayout(new BorderLayout());
        JPanel innerContent = new JPanel(new GridLayout(1, 2));
        JPanel buttonContent = new JPanel(new FlowLayout());
        this.add(innerContent, BorderLayout.CENTER);
        this.add(buttonContent, BorderLayout.SOUTH);

        // The button's only action is to try to create the gate pair through actionPerformed.
        JButton okButton = (JButton) buttonContent.add(new JButton(
                Messages.getString("GateCreator.OKButton")));
        okButton.addActionListener(this);

        String[] dirs = new String[] {
                Messages.getString("GateCreator.North"),
                Messages.getString("GateCreator.South"),
                Messages.getString("GateCreator.East"),
                Messages.getString("GateCreator.West") };

        JPanel source = (JPanel) innerContent.add(new JPanel(
                new BorderLayout()));
        sourceMap = new GalaxyMap(universe);
        // Each map's listener only stores the clicked sector; the map draws its own selection
        // outline.
        sourceMap.addSectorSelectListener(new SectorSelectListener() {
            public void showSector(Sector sector, int x, int y) {
                sourceSector = sector;
            }
        });
        source.add(sourceMap, BorderLayout.CENTER);

        sourceType = new JComboBox(dirs);
        source.add(sourceType, BorderLayout.SOUTH);

        JPanel target = (JPanel) innerContent.add(new JPanel(
                new BorderLayout()));
        targetMap = new GalaxyMap(universe);
        targetMap.addSectorSelectListener(new SectorSelectListener() {
            public void showSector(Sector sector, int x, int y) {
                targetSector = sector;
            }
        });
        target.add(targetMap, BorderLayout.CENTER);

        targetType = new JComboBox(dirs);
        target.add(targetType, BorderLayout.SOUTH);
        this.setPreferredSize(new Dimension(700, 400));
    }

    public void updateGalaxy(Universe universe) {
        sourceMap.updateGalaxy(universe);
        targetMap.updateGalaxy(universe);
    }

    public void updateSector(Sector sector) {
        sourceMap.updateSector(sector);
        targetMap.updateSector(sector);
    }

    /**
     * A dialog appears only on failure; success returns the string "OK" and shows nothing.
     */
    public void actionPerformed(ActionEvent e) {
        String retVal = checkSectors();
        if (!retVal.equals("OK")) {
            JOptionPane.showMessageDialog(null, retVal);
        }
    }

    /**
     * Sets both sectors and both direction selections, then runs the same checks as the OK button
     * and returns the localized error message or "OK". g1 and g2 are later compared against the
     * localized direction names in getIntType.
     */
    public String addGatesTo(Sector s1, Sector s2, String g1, String g2) {
        sourceSector = s1;
        sourceType.setSelectedItem(g1);
        targetSector = s2;
        targetType.setSelectedItem(g2);
        return checkSectors();
    }

    private String checkSectors() {
        // Sectors count as the same when both their x and y attributes are equal, so a pair is
        // never created inside one sector.
        if (sourceSector == null || targetSector == null) {
            return Messages.getString("GateCreator.Error.SelectTwoSectors");
        } else if (sourceSector.getAttribute("x").equals(
                targetSector.getAttribute("x"))
                && sourceSector.getAttribute("y").equals(
                        targetSector.getAttribute("y"))) {
            return Messages.getString("GateCreator.Error.SameSector");
        } else {
            return addGates(sourceSector,
                    (String) sourceType.getSelectedItem(), targetSector,
                    (String) targetType.getSelectedItem());
        }
    }

    private String addGates(Sector source, String sourceType, Sector target,
            String targetType) {
        // Types are 0 to 3 for the four directions, or -1 for an unknown name.
        int sType = getIntType(sourceType);
        int tType = getIntType(targetType);
        int sX = (int) sourceSector.getIntAttribute("x");
        int sY = (int) sourceSector.getIntAttribute("y");
        int tX = (int) targetSector.getIntAttribute("x");
        int tY = (int) targetSector.getIntAttribute("y");

        // Sorted gid values of the gates already in each sector.
        int[] sGateIDs = getGateIDs(source);
        int[] tGateIDs = getGateIDs(target);

        int[][] links = new int[4][];
        links[0] = new int[] { 0, 1 };
        links[1] = new int[] { 1, 0 };
        links[2] = new int[] { 2, 3 };
        links[3] = new int[] { 3, 2 };

        // When the direction ids are free and the directions form an opposite pair, each gate's id
        // equals its type; otherwise both gates share a higher id.
        boolean highNumber = checkHighNumber(sType, sGateIDs, tType, tGateIDs);
        if (highNumber) {
            // find the lowest free id above the four standard gate ids
            int id = 3;
            boolean found = false;
            while (!found) {
                id++;
                found = true;
                for (int i = 0; i < sGateIDs.length; i++) {
                    if (sGateIDs[i] == id) {
                        found = false;
                    }
                }
                for (int i = 0; i < tGateIDs.length; i++) {
                    if (tGateIDs[i] == id) {
                        found = false;
                    }
                }
            }
            if (id > 5) {
                return Messages.getString("GateCreator.Error.IDTooHigh");
            } else {
                // Both gates get the same id here, so each one's gtid equals its own gid.
                return createGates(source, sType, id, target, tType, id);
            }
        }
        return createGates(source, sType, sType, target, tType, tType);
    }

    private String createGates(Sector source, int sType, int sID,
            Sector target, int tType, int tID) {
        // Each gate starts at 0, 0, 0 and then takes its x, z and rotation from tables indexed by
        // its own type; gx and gy point at the other sector, gid is its own id and gtid the
        // partner's id.
        Gate sGate = new Gate(source, new Long(0), new Long(0), new Long(0));
        sGate.setAttribute("gx", target.getIntAttribute("x"));
        sGate.setAttribute("gy", target.getIntAttribute("y"));
        sGate.setAttribute("s", sType);
        sGate.setAttribute("gid", sID);
        sGate.setAttribute("gtid", tID);
        sGate.setAttribute("x", getXCoord(sType));
        sGate.setAttribute("z", getZCoord(sType));
        sGate.setAttribute("a", getARot(sType));
        source.addObject(sGate);
        Gate tGate = new Gate(target, new Long(0), new Long(0), new Long(0));
        tGate.setAttribute("gx", source.getIntAttribute("x"));
        tGate.setAttribute("gy", source.getIntAttribute("y"));
        tGate.setAttribute("s", tType);
        tGate.setAttribute("gid", tID);
        tGate.setAttribute("gtid", sID);
        tGate.setAttribute("x", getXCoord(tType));
        tGate.setAttribute("z", getZCoord(tType));
        tGate.setAttribute("a", getARot(tType));
        target.addObject(tGate);
        // Only the source sector is reported to listeners and reselected; updateSector then
        // repaints both maps, which also shows the new target gate.
        notifySectorChangeListeners(source);
        notifySectorSelectListeners(source, (int) source.getIntAttribute("x"),
                (int) source.getIntAttribute("y"));
        updateSector(source);
        return "OK";
    }

    /**
     * Types outside 0 to 3, such as -1, fall to the default of 0 in this table and the next two.
     */
    private long getXCoord(int type) {
        switch (type) {
        case 0:
            return 0;
        case 1:
            return 0;
        case 2:
            return -9990000;
        case 3:
            return 9990000;
        default:
            return 0;
        }
    }

    private long getZCoord(int type) {
        switch (type) {
        case 0:
            return 9990000;
        case 1:
            return -9990000;
        case 2:
            return 0;
        case 3:
            return 0;
        default:
            return 0;
        }
    }

    private long getARot(int type) {
        switch (type) {
        case 0:
            return 0;
        case 1:
            return 32768;
        case 2:
            return 16384;
        case 3:
            return 49152;
        default:
            return 0;
        }
    }

    /**
     * Higher ids are needed when either sector already has a gate whose gid equals the requested
     * type, or when sType is 0 to 3 and tType is not its partner in the pairs 0 and 1 or 2 and 3.
     * Example: types 2 and 3 with no such gids give false; types 0 and 2 give true.
     */
    private boolean checkHighNumber(int sType, int[] sGateIDs, int tType,
            int[] tGateIDs) {
        for (int i = 0; i < sGateIDs.length; i++) {
            if (sGateIDs[i] == sType) {
                return true;
            }
        }
        for (int i = 0; i < tGateIDs.length; i++) {
            if (tGateIDs[i] == tType) {
                return true;
            }
        }
        if (sType == 0 && tType != 1) {
            return true;
        } else if (sType == 1 && tType != 0) {
            return true;
        } else if (sType == 2 && tType != 3) {
            return true;
        } else if (sType == 3 && tType != 2) {
            return true;
        }
        return false;
    }

    /**
     * Each gate's gid attribute is cast to a string and parsed, so a non-numeric gid makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int[] getGateIDs(Sector sector) {
        ArrayList idList = new ArrayList();
        XObject[] children = sector.getObjects();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Gate) {
                idList.add(children[i].getAttribute("gid"));
            }
        }
        int[] ids = new int[idList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Integer.parseInt((String) idList.get(i));
        }
        Arrays.sort(ids);
        return ids;
    }

    /**
     * Matching is by the localized strings, not combo box position: North gives 0, South 1, West
     * 2, East 3, and anything else -1.
     */
    private int getIntType(String type) {
        if (type.equals(Messages.getString("GateCreator.North"))) {
            return 0;
        } else if (type.equals(Messages.getString("GateCreator.South"))) {
            return 1;
        } else if (type.equals(Messages.getString("GateCreator.West"))) {
            return 2;
        } else if (type.equals(Messages.getString("GateCreator.East"))) {
            return 3;
        } else
            return -1;
    }

    // SectorChanger implementation

    private ArrayList sectorListeners = new ArrayList();

    public void addSectorChangeListener(SectorChangeListener s) {
        sectorListeners.add(s);
    }

    public void removeSectorChangeListener(SectorChangeListener s) {
        sectorListeners.remove(s);
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void notifySectorChangeListeners(Sector s) {
        long length = sectorListeners.size();
        for (int i = 0; i < length; i++) {
            SectorChangeListener listener = (SectorChangeListener) sectorListeners
                    .get(i);
            listener.updateSector(s);
        }
    }

    // SectorSelector implementation

    private ArrayList sectorSelectListeners = new ArrayList();

    public void addSectorSelectListener(SectorSelectListener s) {
        sectorSelectListeners.add(s);
    }

    public void removeSectorSelectListener(SectorSelectListener s) {
        sectorSelectListeners.remove(s);
    }

    /**
     * Notifies only outside listeners; the two inner maps are not in this list.
     */
    private void notifySectorSelectListeners(Sector sector, int x, int y) {
        long length = sectorSelectListeners.size();
        for (int i = 0; i < length; i++) {
            SectorSelectListener listener = (SectorSelectListener) sectorSelectListeners
                    .get(i);
            listener.showSector(sector, x, y);
        }
    }
}
