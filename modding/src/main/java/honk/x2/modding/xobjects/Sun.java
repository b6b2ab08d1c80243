/*
 * Models a sun. Its table from suns.xml is used only for ingame images, and its label is always
 * the localized sun name. New suns get "color" set to "0" and setTS(3).
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.SectorContent;

import java.util.HashMap;

import javax.swing.Icon;

import org.w3c.dom.Node;

public class Sun extends XObject implements SectorContent {

    static HashMap subTypes = parseObject("suns.xml", "sun");

    public Sun(Node node) {
        super(node);
    }

    public Sun(XObject parent, Long x, Long y, Long z) {
        super(parent, x, y, z);

        setAttribute("color", "0");
        setTS(3);
    }

    public String toString() {
        return Messages.getString("Sun.Name");
    }

    public Icon getIngameImage(boolean large) {
        return super.getIngameImage(subTypes, large);
    }
}
