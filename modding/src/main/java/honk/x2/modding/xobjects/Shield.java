/*
 * Gives shields their own subtype table, read once from shields.xml when the class initializes.
 * getSubTypeMap sends the "s" attribute to that table, and toString labels the object from it.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import java.util.HashMap;

import org.w3c.dom.Node;

public class Shield extends XObject {

    public static HashMap subTypes = parseObject("shields.xml", "shield");

    protected HashMap getSubTypeMap(String name) {
        if (name.equals("s"))
            return subTypes;
        else
            return super.getSubTypeMap(name);
    }

    public Shield (Node node) {
        super (node);
    }

    public Shield(XObject parent, Long x, Long y, Long z) {
        super(parent, x, y, z);

        setTS(9);
    }

    public String toString() {
        return getSubTypeName(subTypes, getAttribute("s"));
    }

    /**
     * Only the shield table is resolved here; other maps go to XObject. A key with no entry still
     * gets a label, e.g. key "3" gives the localized shield name plus " (3)".
     */
    protected String getSubTypeName(HashMap subTypes, String stype) {
        if (subTypes != Shield.subTypes)
            return super.getSubTypeName(subTypes, stype);
        Entry shield = (Entry) subTypes.get(stype);
        if (shield != null)
            return Messages.getString("Shield.Name") + " (" + shield.name + ")";
        else
            return Messages.getString("Shield.Name") + " (" + stype + ")";
    }
}
