/*
 * Tech wares: the table from "ware tech.xml" (elements "ware") backs the "s" attribute. New ones
 * pass 16 to Ware.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import java.util.HashMap;

import org.w3c.dom.Node;

public class WareTech extends Ware {

    public static HashMap subTypes = parseObject("ware tech.xml", "ware");

    public WareTech (Node node) {
        super(node);
    }

    public WareTech(XObject parent, Long x, Long y, Long z) {
        super(parent, x, y, z, 16);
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
            return Messages.getString("WareTech.Name") + ": " + ware.name;
        else
            return Messages.getString("WareTech.Name") + ": " + getAttribute("s");
    }
}
