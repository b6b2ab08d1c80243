/*
 * Basic wares: the table from "ware basic.xml" (elements "ware") backs the "s" attribute. New ones
 * pass 13 to Ware.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import java.util.HashMap;

import org.w3c.dom.Node;

public class WareBasic extends Ware {

    public static HashMap subTypes = parseObject("ware basic.xml", "ware");

    protected HashMap getSubTypeMap(String name) {
        if (name.equals("s"))
            return subTypes;
        else
            return super.getSubTypeMap(name);
    }

    public WareBasic (Node node) {
        super (node);
    }

    public WareBasic(XObject parent, Long x, Long y, Long z) {
        super(parent, x, y, z, 13);
    }

    /**
     * Gives the localized prefix, ": " and the entry name. With no entry, the raw "s" value takes
     * the place of the name.
     */
    public String toString() {
        Entry ware = (Entry) subTypes.get(getAttribute("s"));
        if ( ware != null)
            return Messages.getString("WareBasic.Name") + ": " + ware.name;
        else
            return Messages.getString("WareBasic.Name") + ": " + getAttribute("s");
    }
}
