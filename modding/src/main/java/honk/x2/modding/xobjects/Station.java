/*
 * Models a station whose subtype table comes from stations.xml, keyed by the "s" attribute, and
 * feeds its label, icon, race lookup, default contents and model name. The new-object constructor
 * checks the parent: under a Content parent it only calls setTS(6), elsewhere it also runs
 * setupAngles and setupDefault(6).
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.ContainingObject;
import honk.x2.modding.xobjects.interfaces.SectorContent;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;

import org.w3c.dom.Node;

public class Station extends XObject implements SectorContent, ContainingObject {

    static HashMap subTypes = parseObject("stations.xml", "station");

    public Station(Node node) {
        super(node);
    }

    protected HashMap getSubTypeMap(String name) {
        if (name.equals("s"))
            return subTypes;
        else
            return super.getSubTypeMap(name);
    }

    public Station(XObject parent, Long x, Long y, Long z) {
        super(parent, x, y, z);

        if (parent instanceof Content)
            setTS(6);
        else {
            setupAngles();
            setupDefault(6);
        }
    }

    public Color getColor() {
        return Color.orange;
    }

    public String toString() {
        return getSubTypeName(subTypes, getAttribute("s"));
    }

    /**
     * Only the station table is resolved here; other maps go to XObject. A found entry gives its
     * race and name joined by a space. A missing one gives the localized station name with the key
     * in brackets.
     */
    protected String getSubTypeName(HashMap subTypes, String stype) {
        if (subTypes != Station.subTypes)
            return super.getSubTypeName(subTypes, stype);
        Entry station = (Entry) subTypes.get(stype);
        if (station != null)
            return "" + station.attributes.get("race") + " " + station.name;
        else
            return Messages.getString("Station.Name") + " (" + stype + ")";
    }

    public Image getIcon() {
        return super.getIcon(subTypes);
    }

    /**
     * Looks up the decimal string of stype, e.g. 5 looks up "5". It returns 0 when there is no
     * entry, else Race.intFrom of the entry's race.
     */
    public static int getRace(int stype) {
        int race = 0;
        Entry type = (Entry) subTypes.get(String.valueOf(stype));
        if (type != null) {
            String r = (String) type.attributes.get("race");
            race = Race.intFrom(r);
        }
        return race;
    }

    /**
     * Creates one child per default item node of the entry through XObjectFactory and adds each
     * with safeAddObject. "s" must match an entry.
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
     * Returns the entry's "model" attribute, or null when the entry or the attribute is missing.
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
