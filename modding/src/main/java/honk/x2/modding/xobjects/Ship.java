/*
 * Models a ship: its subtype table is read from ships.xml when the class initializes, and the "s"
 * attribute of each instance selects the entry that drives its label, class, icons, 3D model name
 * and default contents. The new-object constructor picks its setup from the parent, then sets up
 * race and puts id to 0.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.ContainingObject;
import honk.x2.modding.xobjects.interfaces.SectorContent;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;

import javax.swing.Icon;

import org.w3c.dom.Node;

public class Ship extends XObject implements SectorContent, ContainingObject {

    static HashMap subTypes = parseObject("ships.xml", "ship");

    public Ship(Node node) {
        super(node);
    }

    public Ship(XObject parent, Long x, Long y, Long z) {
        super(parent, x, y, z);

        // A Sector parent, or a parent whose "s" is "9", gets setupDefault(7); any other parent
        // only gets setTS(7).
        if ((parent instanceof Sector) || ("9".equals(parent.getAttribute("s"))))
            setupDefault(7);
        else
            setTS(7);

        setupRace();
        setAttribute("id", 0L);
    }

    public Color getColor() {
        return Color.green;
    }

    protected HashMap getSubTypeMap(String name) {
        if (name.equals("s"))
            return subTypes;
        else
            return super.getSubTypeMap(name);
    }

    /**
     * Joins race, class and name with single spaces and skips any that are absent, e.g. race "R",
     * class "C" and name "N" give "R C N". An entry with none of them gives an empty string. An
     * unknown key gives the localized ship name with the key in brackets.
     */
    protected String getSubTypeName(HashMap subTypes, String stype) {
        Entry ship = (Entry) subTypes.get(stype);
        if (ship == null)
            return Messages.getString("Ship.Name") + " (" + stype + ")";
        else {
            String subTypeName = "";
            String race;
            if ((race = (String) ship.attributes.get("race")) != null)
                subTypeName += race;

            String type;
            if ((type = (String) ship.attributes.get("class")) != null) {
                if (!subTypeName.equals(""))
                    subTypeName += " ";
                subTypeName += type;
            }
            if (ship.name != null) {
                if (!subTypeName.equals(""))
                    subTypeName += " ";
                subTypeName += ship.name;
            }
            return subTypeName;
        }
    }

    public String toString() {
        return getSubTypeName(subTypes, getAttribute("s"));
    }

    /**
     * Returns the entry's "class" attribute, or null when "s" matches no entry or the entry has no
     * class.
     */
    public String getShipClass () {
        Entry ship = (Entry) subTypes.get(getAttribute("s"));
        if (ship == null)
            return null;
        else
            return (String)ship.attributes.get("class");
    }

    public Image getIcon() {
        return super.getIcon(subTypes);
    }

    public Icon getIngameImage(boolean large) {
        return super.getIngameImage(subTypes, large);
    }

    /**
     * Creates one child per default item node of the entry through XObjectFactory and adds each
     * with safeAddObject, in node order. "s" must match an entry here.
     */
    public void addDefaultItems() {
        Entry entry = (Entry) subTypes.get(getAttribute("s"));
        for (int i=0;i<entry.defaultItemNodes.size();i++) {
            Node node = (Node) entry.defaultItemNodes.get(i);
            XObject obj = XObjectFactory.create(node);
            safeAddObject(obj);
        }
    }

    /**
     * Returns the entry's "model" attribute, or null when either the entry or that attribute is
     * missing.
     */
    public String get3DName() {
        String stype = getAttribute("s");
        Entry ship = (Entry) subTypes.get(stype);
        if (ship == null)
            return null;
        else {
            String name3ds;
            if ((name3ds = (String) ship.attributes.get("model")) != null)
                return name3ds;
        }
        return null;
    }
}
