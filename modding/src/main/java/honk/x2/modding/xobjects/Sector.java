/*
 * Represents a sector within a universe. The coordinate constructor sets default attributes (race
 * 1, type 1, the given x and y, and zeros for the rest) and then adds a Background child. Names
 * and descriptions are held per language and written as text entries whose ids are derived from
 * the sector's coordinates. The sector's colour comes from the hex "color" attribute of its race
 * entry.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import org.w3c.dom.Node;

public class Sector extends XObject {
	public Sector(Node node){
		super(node);
	}
	
	public Sector(XObject parent){
		super(parent);
	}
	
	public Sector(XObject universe, int x, int y){
		super(universe);
		setAttribute("color", 0L); //$NON-NLS-1$
		setAttribute("fc", 0L); //$NON-NLS-1$
		setAttribute("ff", 0L); //$NON-NLS-1$
		setAttribute("fn", 0L); //$NON-NLS-1$
		setAttribute("id", 0L); //$NON-NLS-1$
		setAttribute("r", 1L); //$NON-NLS-1$
		setAttribute("t", 1L); //$NON-NLS-1$
		setAttribute("x", x); //$NON-NLS-1$
		setAttribute("y", y); //$NON-NLS-1$
		addDefaultItems();
	}
	
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){
		return Messages.getString("Sector.Name"); //$NON-NLS-1$
	}
	/**
	 * The "r" value is a key into the shared race map, and the entry's "color" is parsed as hex,
	 * so "ff0000" gives red. A missing race, entry or colour, or one that cannot be parsed, falls
	 * back to the inherited colour.
	 */
	public Color getColor(){
		String race = getAttribute("r"); //$NON-NLS-1$
		if(race == null){
			return super.getColor();
		}
		XObject.Entry raceEntry = (XObject.Entry)XObject.raceMap.get(race);
		if(raceEntry == null){
			return super.getColor();
		}
		String raceColor = (String)raceEntry.attributes.get("color"); //$NON-NLS-1$
		if(raceColor == null){
			return super.getColor();
		}
		try {
			int color = Integer.parseInt(raceColor, 16);
			return new Color(color);
		} catch (NumberFormatException e) {
			return super.getColor();
		}
	}
	
    /**
     * Writes nothing when there is no name for this language. Otherwise it writes one indented
     * element whose id comes from getNameID, containing the escaped name and ending with the
     * shared line feed.
     */
    protected void saveSectorName(Writer nameWriter, String lang) throws IOException {
		if(getName(lang) == null){
    		return;
    	}
		XObject.indent(nameWriter,2);
        nameWriter.write(new StringBuffer("<t id=\"") //$NON-NLS-1$
				.append(getNameID())
				.append("\">").toString() //$NON-NLS-1$
			     );
        nameWriter.write(XObject.escape(getName(lang)));        
        nameWriter.write(new StringBuffer("</t>") //$NON-NLS-1$
				.append(XObject.lineFeed).toString()
			     );        
    }

    /**
     * Uses the same layout as the name entry, but with getDescID and the description text.
     */
    protected void saveSectorDescription(Writer nameWriter, String lang) throws IOException {
		if(getDescription(lang) == null){
    		return;
    	}
		XObject.indent(nameWriter,2);
        nameWriter.write(new StringBuffer("<t id=\"") //$NON-NLS-1$
				.append(getDescID())
				.append("\">").toString() //$NON-NLS-1$
			     );
        nameWriter.write(XObject.escape(getDescription(lang)));        
        nameWriter.write(new StringBuffer("</t>") //$NON-NLS-1$
				.append(XObject.lineFeed).toString()
			     );        
    }
    
	/**
	 * Keyed by language string; removeNames clears both maps together.
	 */
	private HashMap names = new HashMap();
	private HashMap descriptions = new HashMap();
	public String getName(String lang){
		return (String)names.get(lang);
	}
	public void setName(String lang, String name){
		names.put(lang, name);
	}
	public String getDescription(String lang){
		return (String)descriptions.get(lang);
	}
	public void setDescription(String lang, String desc){
		descriptions.put(lang, desc);
	}
	public void removeNames(){
		names.clear();
		descriptions.clear();
	}
    /**
     * The id is the prefix "102", then y, then x, each from getXMLCoord. For x=4 and y=0 the parts
     * are "05" and "01", giving "1020105"; getDescID uses the prefix "103" instead.
     */
    public String getNameID() {
        String xStr = getXMLCoord(getIntAttribute("x")); //$NON-NLS-1$
        String yStr = getXMLCoord(getIntAttribute("y")); //$NON-NLS-1$
        return new StringBuffer().append("102").append(yStr).append(xStr).toString(); //$NON-NLS-1$
    }
    public String getDescID() {
        String xStr = getXMLCoord(getIntAttribute("x")); //$NON-NLS-1$
        String yStr = getXMLCoord(getIntAttribute("y")); //$NON-NLS-1$
        return new StringBuffer().append("103").append(yStr).append(xStr).toString(); //$NON-NLS-1$
    }
    
    /**
     * Adds one so that zero-based coordinates become one-based, then pads a single digit with a
     * leading zero. For example, 0 gives "01" and 9 gives "10".
     */
    private String getXMLCoord(long coord) {
        String coordStr = String.valueOf(coord+1);
        if (coordStr.length() == 1) {
            coordStr = new StringBuffer().append("0").append(coordStr).toString(); //$NON-NLS-1$
        }
        return coordStr;
    }
	/**
	 * Called at the end of the coordinate constructor, so each new sector starts with one
	 * Background.
	 */
	public void addDefaultItems() {
		safeAddObject(new Background(this,new Long(0),new Long(0),new Long(0)));
	}

}
