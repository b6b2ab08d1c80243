/*
 * Represents a nebula whose "s" attribute indexes a table parsed from nebulas.xml at class load.
 * New nebulas get angles, id 0 and type 21. The display name always shows the localized nebula
 * word and the raw subtype, adding the inherited subtype name when one is found. The in-game image
 * and the 3D name come from the same table.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.SectorContent;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.Icon;

import org.w3c.dom.Node;

public class Nebula extends XObject implements SectorContent{
	static HashMap subTypes = XObject.parseObject("nebulas.xml","nebula"); //$NON-NLS-1$
	
	protected HashMap getSubTypeMap(String name){
		if(name.equals("s")){ //$NON-NLS-1$
			return subTypes;
		}
		return super.getSubTypeMap(name);
	}
	
	public Nebula(Node node){
		super(node);
	}
	
	public Nebula(XObject parent, Long x, Long y, Long z){
		super(parent,x,y,z);
		setupAngles();
		setAttribute("id", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		setTS(21);
	}
	public Color getColor(){
		return Color.lightGray;
	}

	public Icon getIngameImage(boolean large){
		return super.getIngameImage(subTypes, large);
	}
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){	
		// Uses the inherited getSubTypeName, since this class does not override it. A null result
		// selects the shorter format without a type name.
		String type = getSubTypeName(subTypes,getAttribute("s")); //$NON-NLS-1$
		if(type == null){
			return new StringBuffer()
					.append(Messages.getString("Nebula.Name")) //$NON-NLS-1$
					.append(" (") //$NON-NLS-1$
					.append(getAttribute("s")) //$NON-NLS-1$
					.append(")") //$NON-NLS-1$
					.toString();
		}
		return new StringBuffer()
				.append(Messages.getString("Nebula.Name")) //$NON-NLS-1$
				.append(" (") //$NON-NLS-1$
				.append(getAttribute("s")) //$NON-NLS-1$
				.append("): ") //$NON-NLS-1$
				.append(type) 
				.toString();
	}
	public String get3DName() {
		String stype = getAttribute("s"); //$NON-NLS-1$
		Entry ship = (Entry)subTypes.get(stype);
		if(ship == null){
			return null;
		}
		String name3ds;
		// Unlike the gate and dock lookups, the 3D name here is read from the entry's "image"
		// attribute; it is null when the subtype or the attribute is missing.
		if( (name3ds = (String)ship.attributes.get("image")) != null){ //$NON-NLS-1$
			return name3ds;
		}		
		return null;
	}
}
