/*
 * Represents a gate whose "s" attribute selects an entry in a table parsed from gates.xml at class
 * load. A new gate gets angles, the default setup with type 18, and link attributes gid, gtid and
 * gx set to 0 and gy set to 7. The display name, the icon, the in-game image and the 3D model name
 * are all resolved through that same subtype table.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.SectorContent;
import honk.x2.modding.xobjects.interfaces.UniverseChanger;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;

import javax.swing.Icon;

import org.w3c.dom.Node;

public class Gate extends XObject implements SectorContent, UniverseChanger{
	private static HashMap subTypes = XObject.parseObject("gates.xml","gate"); //$NON-NLS-1$
	public Gate(Node node){
		super(node);
	}
	protected HashMap getSubTypeMap(String name){
		if(name.equals("s")){ //$NON-NLS-1$
			return subTypes;
		}
		return super.getSubTypeMap(name);
	}
	public Gate(XObject parent, Long x, Long y, Long z){
		super(parent,x,y,z);
		setupAngles();
		setupDefault(18);
		setAttribute("gid", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		setAttribute("gtid", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		setAttribute("gx", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		setAttribute("gy", "7"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Color getColor(){
		return Color.red;
	}

	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){
		Entry gate = (Entry)subTypes.get(getAttribute("s")); //$NON-NLS-1$
		// With no matching entry, the result is the localized gate word followed by the raw "s"
		// value in parentheses.
		if(gate == null){
			return new StringBuffer()
					.append(Messages.getString("Gate.Name")) //$NON-NLS-1$
					.append(" (") //$NON-NLS-1$
					.append(getAttribute("s"))	 //$NON-NLS-1$
					.append(")")	 //$NON-NLS-1$
					.toString();
		}
		// A known entry named N reads as N, a space, then the localized gate word, so the subtype
		// name comes first.
		return new StringBuffer()
		    .append(gate.name)
		    .append(" ")//$NON-NLS-1$
		    .append(Messages.getString("Gate.Name")) //$NON-NLS-1$
		    .toString();
	}
    public Image getIcon(){
        return super.getIcon(subTypes);
    }
    
    public Icon getIngameImage(boolean large){
        return super.getIngameImage(subTypes, large);
    }
	/**
	 * Returns the entry's "model" attribute, or null when the subtype or its model attribute is
	 * unknown.
	 */
	public String get3DName() {
		String stype = getAttribute("s"); //$NON-NLS-1$
		Entry ship = (Entry)subTypes.get(stype);
		if(ship == null){
			return null;
		}
		String name3ds;
		if( (name3ds = (String)ship.attributes.get("model")) != null){ //$NON-NLS-1$
			return name3ds;
		}		
		return null;
	}
}
