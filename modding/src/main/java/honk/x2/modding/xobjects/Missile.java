/*
 * Represents a missile whose "s" attribute indexes a table parsed from missiles.xml at class load,
 * and new missiles get type 10. Naming goes through an override of getSubTypeName, so the same
 * format applies wherever the inherited code asks for a subtype name.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import java.util.HashMap;

import org.w3c.dom.Node;

public class Missile extends XObject {
	public static HashMap subTypes = XObject.parseObject("missiles.xml","missile"); //$NON-NLS-1$
	
	protected HashMap getSubTypeMap(String name){
		if(name.equals("s")){ //$NON-NLS-1$
			return subTypes;
		}
		return super.getSubTypeMap(name);
	}
		
	public Missile(Node node){
		super(node);
	}
	public Missile(XObject parent, Long x, Long y, Long z){
		super(parent,x,y,z);
		setTS(10);
	}
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){		
		return getSubTypeName(subTypes,getAttribute("s")); //$NON-NLS-1$
	}
	
	protected String getSubTypeName(HashMap subTypes, String stype) {
		// Only this class's own table gets the missile format; any other map is passed to the
		// inherited naming. Both branches below produce the localized missile word followed by a
		// value in parentheses, which is either the entry name or the raw subtype.
		if(subTypes != Missile.subTypes){
			return super.getSubTypeName(subTypes,stype);
		}
		Entry missile = (Entry)subTypes.get(stype);
		if(missile != null){
			return new StringBuffer()
					.append(Messages.getString("Missile.Name"))  //$NON-NLS-1$
					.append(" (") //$NON-NLS-1$
					.append(missile.name)
					.append(")") //$NON-NLS-1$
					.toString();
		}
		return new StringBuffer()
				.append(Messages.getString("Missile.Name")) //$NON-NLS-1$
				.append(" (") //$NON-NLS-1$
				.append(stype)
				.append(")") //$NON-NLS-1$
				.toString();
	}
}
