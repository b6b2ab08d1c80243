/*
 * Represents a dock whose "s" attribute selects an entry in a table parsed from docks.xml at class
 * load. That entry supplies the race-prefixed display name, the icon, the 3D model name and the
 * default child items. getTypeRace gives static access to the same table by subtype number.
 * Creation depends on the parent: inside a Content only the type is set, while elsewhere angles
 * and the default setup run as well.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.ContainingObject;
import honk.x2.modding.xobjects.interfaces.SectorContent;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;

import org.w3c.dom.Node;

public class Dock extends XObject implements SectorContent,ContainingObject{
	static HashMap subTypes = XObject.parseObject("docks.xml","dock");
	
	protected HashMap getSubTypeMap(String name){
		if(name.equals("s")){
			return subTypes;
		}
		return super.getSubTypeMap(name);
	}
	
	public Dock(Node node){
		super(node);
	}	
	public Dock(XObject parent, Long x, Long y, Long z){
		super(parent,x,y,z);
		// A dock created inside a Content only gets setTS(5). A standalone dock also goes through
		// setupAngles and setupDefault(5).
		if(!(parent instanceof Content)){
			setupAngles();
			setupDefault(5);
		}else{
			setTS(5);
		}
	}

	public Color getColor(){
		return Color.orange;
	}
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){
		return getSubTypeName(subTypes,getAttribute("s"));
	}
	protected String getSubTypeName(HashMap subTypes, String stype){
		// Only the docks table gets the race-prefixed format. Any other map is passed to the
		// inherited naming, so the override leaves other lookups unchanged.
		if(subTypes != Dock.subTypes){
			return super.getSubTypeName(subTypes,stype);
		}
		Entry station = (Entry)subTypes.get(stype);
		if(station != null){
		    // A known entry gives its "race" attribute text, a space and the entry name. An
		    // unknown subtype gives the localized dock name with the raw subtype in parentheses.
		    return new StringBuffer()
		    		.append(station.attributes.get("race")).append(" ") //$NON-NLS-1$
		    		.append(station.name).toString();
		}
		return new StringBuffer()
				.append(Messages.getString("Dock.Name")) //$NON-NLS-1$
				.append(" (") //$NON-NLS-1$
				.append(stype)
				.append(")") //$NON-NLS-1$
				.toString();
	}
	/**
	 * Keys in the table are strings, so the number is converted before lookup. An unknown subtype
	 * returns null.
	 */
	public static String getTypeRace(int stype){
	    Entry station = (Entry)subTypes.get(String.valueOf(stype));
	    if(station != null){
		    return station.attributes.get("race").toString(); //$NON-NLS-1$
	    }
	    return null;
	}
	public Image getIcon() {
	    return super.getIcon(subTypes);
	}
	/**
	 * Builds each default child node stored on the current "s" entry into an object and adds it
	 * with safeAddObject. The entry must exist, because the lookup result is used without a null
	 * check.
	 */
	public void addDefaultItems() {
		Entry entry = (Entry)subTypes.get(getAttribute("s"));
		for (int i = 0; i < entry.defaultItemNodes.size(); i++) {
			Node node = (Node)entry.defaultItemNodes.get(i);
			XObject obj = XObjectFactory.create(node);
			safeAddObject(obj);
		}
	}
	/**
	 * Returns the entry's "model" attribute. Returns null when either the subtype or its model
	 * attribute is unknown.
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
