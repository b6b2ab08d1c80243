/*
 * Represents a laser whose "s" attribute indexes a table parsed from lasers.xml at class load, and
 * new lasers get type 8. toString shows just the entry name when one matches; otherwise it shows
 * the localized laser word with the raw "s" value in parentheses.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import java.util.HashMap;

import org.w3c.dom.Node;

public class Laser extends XObject {
	public static HashMap subTypes = XObject.parseObject("lasers.xml","laser"); //$NON-NLS-1$
	
	public Laser(Node node){
		super(node);
	}

	protected HashMap getSubTypeMap(String name){
		if(name.equals("s")){ //$NON-NLS-1$
			return subTypes;
		}
		return super.getSubTypeMap(name);
	}

	public Laser(XObject parent, Long x, Long y, Long z){
		super(parent,x,y,z);			
		setTS(8);
	}
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){
		Entry laser = (Entry)subTypes.get(getAttribute("s")); //$NON-NLS-1$
		if(laser == null){
			return new StringBuffer()
					.append(Messages.getString("Laser.Name")) //$NON-NLS-1$
					.append(" (") //$NON-NLS-1$
					.append(getAttribute("s")) //$NON-NLS-1$
					.append(")") //$NON-NLS-1$
					.toString();
		}
		return laser.name;
	}
}
