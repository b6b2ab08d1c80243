/*
 * Represents a sector background. The positional constructor ignores its coordinates, passes only
 * the parent up and sets type 2; toString always gives the localized name.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.SectorContent;

import org.w3c.dom.Node;

public class Background extends XObject implements SectorContent{
	public Background(Node node){
		super(node);
	}
	public Background(XObject parent, Long x, Long y, Long z){
		super(parent);
		setTS(2);
	}
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){
		return Messages.getString("Background.Name"); //$NON-NLS-1$
	}
}
