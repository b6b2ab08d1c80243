/*
 * Common base for ware kinds; each subclass passes its own number to setTS.
 */
package honk.x2.modding.xobjects;

import org.w3c.dom.Node;

abstract class Ware extends XObject {

    public Ware(Node node) {
        super(node);
    }

    public Ware(XObject parent, Long x, Long y, Long z, int ts) {
        super(parent, x, y, z);
        setTS(ts);
    }
}
