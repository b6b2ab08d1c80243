/*
 * Mineral wares: the table from "ware minerals.xml" (elements "ware") backs the "s" attribute. New
 * ones pass 15 to Ware.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import java.util.HashMap;

import org.w3c.dom.Node;

public class WareMinerals extends Ware {

    public static HashMap subTypes = parseObject("ware minerals.xml", "ware");

    public WareMinerals (Node node) {
        super(node);
    }

    public WareMinerals(XObject parent, Long x, Long y, Long z) {
        super(parent, x, y, z, 15);
    }

    protected HashMap getSubTypeMap(String name) {
        if (name.equals("s"))
            return subTypes;
        else
            return super.getSubTypeMap(name);
    }

    /**
     * Gives the localized prefix, ": " and the entry name. With no entry, the raw "s" value takes
     * the place of the name.
     */
    public String toString() {
        Entry ware = (Entry) subTypes.get(getAttribute("s"));
        if ( ware != null)
            return Messages.getString("WareMinerals.Name") + ": " + ware.name;
        else
            return Messages.getString("WareMinerals.Name") + ": " + getAttribute("s");
    }
}
