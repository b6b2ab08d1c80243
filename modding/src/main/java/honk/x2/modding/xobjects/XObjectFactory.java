/*
 * Maps integer type codes to simple class names and builds XObject subclasses from the
 * honk.x2.modding.xobjects package by reflection. Both create methods resolve a code through
 * getNameByType, load the class, look up a public constructor and invoke it. One takes a parent
 * and coordinates, the other a DOM node. Any reflection failure prints the error and ends the
 * process. The *_CONTENT arrays group codes from the same map.
 */
package honk.x2.modding.xobjects;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XObjectFactory {

    /**
     * Built once when the class initializes; getXObjectClasses hands out this same map, so changes
     * made through it also change later lookups.
     */
    private static HashMap classes = initClasses();
    
    /**
     * Each entry is a key of the classes map; for example, SECTOR_CONTENT's 3 resolves to Sun and
     * 17 to Asteroid.
     */
    public final static int UNIVERSE_CONTENT[] = {1};
    public final static int SECTOR_CONTENT[] = {3,4,5,6,7,17,18,20,21};
    public final static int SHIP_CONTENT[] = {23};
    public final static int STATION_CONTENT[] = {23};
    public final static int CONTENT_CONTENT[] = {5,6,7,8,9,10,11,12,13,14,15,16};
    

    public static HashMap getXObjectClasses() {
        return classes;
    }

    private static HashMap initClasses() {
        HashMap classes = new HashMap();
        
        // Codes 19 and 22 are never put, so they resolve to the base XObject class through
        // getNameByType.
        classes.put(new Integer(1), "Sector");
        classes.put(new Integer(2), "Background");
        classes.put(new Integer(3), "Sun");
        classes.put(new Integer(4), "Planet");
        classes.put(new Integer(5), "Dock");
        classes.put(new Integer(6), "Station");
        classes.put(new Integer(7), "Ship");
        classes.put(new Integer(8), "Laser");
        classes.put(new Integer(9), "Shield");
        classes.put(new Integer(10), "Missile");
        classes.put(new Integer(11), "WareEnergy");
        classes.put(new Integer(12), "WareN");
        classes.put(new Integer(13), "WareBasic");
        classes.put(new Integer(14), "WareF");
        classes.put(new Integer(15), "WareMinerals");
        classes.put(new Integer(16), "WareTech");
        classes.put(new Integer(17), "Asteroid");
        classes.put(new Integer(18), "Gate");
        classes.put(new Integer(20), "Special");
        classes.put(new Integer(21), "Nebula");
        classes.put(new Integer(23), "Content");

        /////////////////////////////////////////////////////////////////////////
        // special
        /////////////////////////////////////////////////////////////////////////
        classes.put(new Integer(100), "MultipleSelection");

        return classes;
    }

    /**
     * Creates and returns an internal XObject object.
     */
    public static XObject create(XObject parent, int type, long x, long y, long z) {
        try {
        		// An unmapped code yields honk.x2.modding.xobjects.XObject, so the base class is
        		// built instead.
        		Class objClass = 
        			Class.forName("honk.x2.modding.xobjects." + getNameByType(type));
        		
        		// The target class needs a public constructor declared with boxed Long parameters;
        		// one declared with primitive long does not match, and getConstructor throws.
        		Class[] paramTypes = new Class[4];
        		paramTypes[0] = XObject.class;
        		paramTypes[1] = Long.class;
        		paramTypes[2] = Long.class;
        		paramTypes[3] = Long.class;
        		Constructor constr = objClass.getConstructor(paramTypes);
            Object[] params = new Object[4];
            params[0] = parent;
            params[1] = new Long(x);
            params[2] = new Long(y);
            params[3] = new Long(z);
            XObject obj = (XObject)constr.newInstance(params);
            return obj;
        } catch (Exception e) {
            // Any failure, such as a missing class or constructor, exits with status 1; the return
            // null only satisfies the compiler.
            System.err.println(e.getMessage());
            e.printStackTrace();
            System.exit(1);
            return null;
        }
    }

    /**
     * Creates and returns an internal XObject object.
     */
    public static XObject create(Node node) {
    	
    	NamedNodeMap attributes = node.getAttributes();
    	// Only the first attribute named "t" is used; a value like "abc" makes parseInt throw
    	// NumberFormatException, which is outside the try and reaches the caller.
    	for (int i = 0; i < attributes.getLength(); i ++) {
    		Node attrib = attributes.item(i);
    		if (attrib.getNodeName().equals("t")) {
    			int type = Integer.parseInt(attrib.getNodeValue());
    			try {
    				Class objClass = 
    					Class.forName(
    							"honk.x2.modding.xobjects." + getNameByType(type));
    				
    				// Every mapped class needs a public constructor that takes a single Node.
    				Class[] paramClasses = new Class[1];
    				paramClasses[0] = Node.class;
    				Constructor constr = objClass.getConstructor(paramClasses);
    				
    				Object[] params = new Object[1];
    				params[0] = node;
    				
    				XObject obj = (XObject)constr.newInstance(params);
    				return obj;
    			} catch (Exception e) {
    				System.err.println(e.getMessage());
    				e.printStackTrace();
    				System.exit(1);
    			}
    		}
    	}
    	// Reached only when the node has no "t" attribute.
    	return new XObject(node);
    }
    
    /**
     * Returns the name of the class by type number.
     */
    public static String getNameByType(int type) {
        String className = (String) classes.get(new Integer(type));
        if (className == null) {
            className = "XObject";
        }

        return className;
    }
}
