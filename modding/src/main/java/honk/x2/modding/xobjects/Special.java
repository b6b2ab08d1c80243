/*
 * Models a special object with a fixed localized label; new ones get id "0" and setTS(20).
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import org.w3c.dom.Node;

public class Special extends XObject {

    public Special(Node node) {
        super(node);
    }

    public Special(XObject parent, Long x, Long y, Long z) {
        super(parent, x, y, z);

        setAttribute("id", "0");
        setTS(20);
    }

    public String toString() {
        return Messages.getString("Special.Name");
    }
}
