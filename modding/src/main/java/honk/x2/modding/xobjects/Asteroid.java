/*
 * Models an asteroid whose subtype comes from its "atype" attribute, looked up in a table parsed
 * once from asteroids.xml when the class loads. A new asteroid placed at a position gets angles,
 * type 17, and zeroed id, amount and type. Both toString and getIcon resolve the "atype" entry;
 * when no entry matches, they fall back to a generic localized name or the inherited icon.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.SectorContent;

import java.awt.Color;
import java.awt.Image;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

public class Asteroid extends XObject implements SectorContent{
	public static HashMap mineralTypes = XObject.parseObject("asteroids.xml","asteroid");
	
	protected HashMap getSubTypeMap(String attrib){
		if(attrib.equals("atype")){
			return mineralTypes;
		}
		return super.getSubTypeMap(attrib);
	}
	
	public Asteroid(Node node){
		super(node);
	}
	
	public Asteroid(XObject parent, Long x, Long y, Long z){
		super(parent,x,y,z);
		setupAngles();
		setAttribute("id", "0");
		setTS(17);
		setAttribute("aamount", "0");
		setAttribute("atype", "0");
	}
	
	public Color getColor(){
		return Color.blue;
	}
	
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){
		Entry asteroid = (Entry)mineralTypes.get(getAttribute("atype"));
		if(asteroid == null){
			return Messages.getString("Asteroid.Name"); //$NON-NLS-1$
		}
		return asteroid.name;
	}
	
	public Image getIcon(){
	    String stype = getAttribute("atype");
	    Entry station = (Entry)mineralTypes.get(stype);
	    if(station != null){
	        String iconName = (String)station.attributes.get("icon");
	        // The entry's icon file name is resolved as a classpath resource under /img/icons/. A
	        // missing resource leaves url null and falls through to the default icon below.
	        URL url = this.getClass().getResource( new StringBuffer("/img/icons/").append(iconName).toString());
	        if(url != null){
	            ImageIcon icon = new ImageIcon(url);		    
	            return icon.getImage();
	        }
	    }
	    // use the default image
	    return super.getIcon();
	}
	
	public String get3DName() {
		return "3d/asteroid.3ds"; //$NON-NLS-1$
	}
}
