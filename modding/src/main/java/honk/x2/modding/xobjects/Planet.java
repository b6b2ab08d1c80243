/*
 * Represents a planet. New planets get a race setup and type 4. The planets.xml table is used only
 * for in-game images, and toString returns the localized planet name whatever the subtype.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.SectorContent;

import java.util.HashMap;

import javax.swing.Icon;

import org.w3c.dom.Node;

public class Planet extends XObject implements SectorContent{
	static HashMap subTypes = XObject.parseObject("planets.xml","planet"); //$NON-NLS-1$
	
	public Planet(Node node){
		super(node);
	}
	
	public Planet(XObject parent, Long x, Long y, Long z){
		super(parent,x,y,z);
		setupRace();
		setTS(4);
	}
	
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){
		return Messages.getString("Planet.Name"); //$NON-NLS-1$
	}
	public Icon getIngameImage(boolean large){
		return super.getIngameImage(subTypes, large);
	}
}
