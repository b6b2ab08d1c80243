/*
 * Groups several objects so they can be moved or edited as one. A reference member is chosen as
 * the member nearest, by summed axis distance, to the centre of the group's bounding box.
 * Attribute reads come from that reference. Writes to x, y or z shift every member by the same
 * offset, so their relative layout is kept, while other numeric attributes are copied to each
 * member. After every write the reference is chosen again, and the group's own type is fixed at
 * 100.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.interfaces.SectorContent;
import honk.x2.modding.xobjects.interfaces.UniverseChanger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultipleSelection extends XObject implements SectorContent, UniverseChanger{
    /**
     * Every attribute read delegates to this member, so reads need getFirst to have found at least
     * one member.
     */
    XObject first;
    long x,y,z;  // the position of the reference object (the one set by setFirst())
    
    public MultipleSelection(XObject[] o){
        // The array must be non-empty, because the group's parent is taken from its first element
        // before any member is stored.
        super(o[0].getParent());
        // The super call writes the type onto the group itself; this class's own long overload
        // would instead copy the value to every member.
        super.setAttribute("t", 100L); //$NON-NLS-1$
        for (int i = 0; i < o.length; i++) {
            content.add(o[i]);
        }
        getFirst();
    }
    public MultipleSelection(Node node){
        super(node);
        super.setAttribute("t", 100L); //$NON-NLS-1$
        getFirst();
    }
    
    /**
     * Worked example: members at x 0, 10 and 4 (y and z are 0) give a centre of 5, so the
     * distances are 5, 5 and 1 and the third member is chosen. Because the comparison is strict, a
     * tie keeps the lower index. An empty group returns without changing the reference.
     */
    private void getFirst(){
        XObject[] o = getObjects();
        if(o.length == 0){
            return;
        }
        long minx = findMin("x",o);
        long miny = findMin("y",o);
        long minz = findMin("z",o);
        long maxx = findMax("x",o);
        long maxy = findMax("y",o);
        long maxz = findMax("z",o);

        long m1 = (minx + maxx) / 2;
        long m2 = (miny + maxy) / 2;
        long m3 = (minz + maxz) / 2;

        
        XObject nearest = null;
        long []entfernung = new long[o.length];
        for (int i = 0; i < entfernung.length; i++) {
            entfernung[i] = 
                            Math.abs(o[i].getIntAttribute("x") - m1)
                            + Math.abs(o[i].getIntAttribute("y") - m2)
                            + Math.abs(o[i].getIntAttribute("z") - m3);
        }
        int best = 0;
        for (int i = 1; i < entfernung.length; i++) {
            if(entfernung[i] < entfernung[best]){
                best = i;
            }
        }
        setFirst(o[best]);
    }
    
    /**
     * Requires a non-empty array, which getFirst ensures before calling this and findMax.
     */
    private long findMin(String coord, XObject[] o){
        long m = o[0].getIntAttribute(coord);
        for (int i = 1; i < o.length; i++) {
            if(o[i].getIntAttribute(coord) < m){
                m = o[i].getIntAttribute(coord);
            }
        }
        return m;
    }
    private long findMax(String coord, XObject[] o){
        long m = o[0].getIntAttribute(coord);
        for (int i = 1; i < o.length; i++) {
            if(o[i].getIntAttribute(coord) > m){
                m = o[i].getIntAttribute(coord);
            }
        }
        return m;
    }
    /**
     * z is only refreshed when the member has a "z" attribute, so otherwise it keeps its earlier
     * value. A parse failure stops the assignments at that point, leaving any later fields
     * unchanged.
     */
    private void setFirst(XObject o){
        first = o;
        try {
            x = first.getIntAttribute("x"); //$NON-NLS-1$
            y = first.getIntAttribute("y"); //$NON-NLS-1$
            if(first.getAttribute("z") != null){//$NON-NLS-1$
                z = first.getIntAttribute("z"); //$NON-NLS-1$
            }
        } catch (NumberFormatException e) {
        }
    }
    
    /**
     * Attributes are applied before children are read, and each goes through this class's string
     * setter. Each element child is built by the factory, parented to this group and appended to
     * content.
     */
    protected void parseNode(Node node){
        {
            NamedNodeMap namedNodeMap = node.getAttributes();		
            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                Node item = namedNodeMap.item(i);
                String name = item.getNodeName();
                String value = item.getNodeValue();
                setAttribute(name, value);
            }
        }

        {
            NodeList nl = node.getChildNodes();
            if(nl != null){
                for (int i = 0; i < nl.getLength(); i++) {
                    if(nl.item(i).getNodeType() == Node.ELEMENT_NODE){
                        XObject o = XObjectFactory.create(nl.item(i));
                        o.setParent(this);
                        content.add(o);
                    }
                }
            }
        }	    
    }

    public String toString(){
        return Messages.getString("MultipleSelection.name"); //$NON-NLS-1$
    }
    /**
     * Adds or removes each member individually, never the group object itself; safeAddTo uses the
     * parent's safeAddObject for each member instead.
     */
    public void addTo(XObject parent){
        XObject[] o = getObjects();
        for (int i= 0; i < o.length; i++) {
            parent.addObject(o[i]);
        }
    }
    public void safeAddTo(XObject parent){
        XObject[] o = getObjects();
        for (int i= 0; i < o.length; i++) {
            parent.safeAddObject(o[i]);
        }
    }
    public void removeFrom(XObject parent){
        XObject[] o = getObjects();
        for (int i= 0; i < o.length; i++) {
            parent.removeObject(o[i]);
        }
    }
    /**
     * The parent reported is that of the first member in content order, so a group must have at
     * least one member.
     */
    public XObject getParent(){
        XObject[] o = getObjects();
        return o[0].getParent();
    }
    
    /**
     * Merging another selection adds its members one by one through addTo(this), which calls back
     * into this method. Members already present, compared by identity, are skipped. The reference
     * member is not recomputed here.
     */
    public void addObject(XObject o) {
        if(o instanceof MultipleSelection){
            MultipleSelection ms = (MultipleSelection)o;
            ms.addTo(this);
        }else if(!contains(o)){
            content.add(o);
        }
    }
    
    public void invertIn(MultipleSelection parent){
        XObject[] o = getObjects();
        for (int i= 0; i < o.length; i++) {
            parent.invertSelection(o[i]);
        }
    }
    
    /**
     * Toggles membership by identity; a group argument toggles each of its members. For example,
     * {A, B} inverted with {B, C} becomes {A, C}.
     */
    public void invertSelection(XObject o) {
        if(o instanceof MultipleSelection){
            MultipleSelection ms = (MultipleSelection)o;
            ms.invertIn(this);
        }else if(!contains(o)){
            content.add(o);
        }else{
            content.remove(o);
        }
    }

    
    /**
     * Values must parse as a long; a non-numeric value only prints a message to standard error and
     * changes nothing.
     */
    public void setAttribute(String name, String val) {
        try {
            setAttribute(name, Long.parseLong(val));
        } catch (NumberFormatException e) {
            // This is no number. give up
            System.err.println(Messages.getString("MultipleSelection.unsupported")); //$NON-NLS-1$;
        }    
    }
    /**
     * Uses identity (==), so two distinct objects with equal content are not treated as the same
     * member.
     */
    public boolean contains(XObject o) {
        XObject[] all = getObjects();
        for (int i = 0; i < all.length; i++) {
            if(o == all[i]){
                return true;
            }
        }
        return false;
    }
    public String getAttribute(String name) {
        return first.getAttribute(name);
    }
    public long getIntAttribute(String name) {
        return first.getIntAttribute(name);
    }
    
    /**
     * Making o the reference first means a coordinate value is measured from o. For example, with
     * o at x=10, setting x to 15 moves every member by +5.
     */
    public void setObjectDependendAttribute(XObject o, String name, long val){
        setFirst(o);
        setAttribute(name, val);
    }
    /**
     * Worked example: members at x 2 and 6 with the reference at 2 and val 5 shift by 5 - 2 = 3,
     * ending at 5 and 9.
     */
    public void setAttribute(String name, long val) {
        XObject[] all = getObjects();
        if(all == null){
            return;
        }
        if("x".equals(name)) //$NON-NLS-1$
        {
            for (int i = 0; i < all.length; i++) {
                long alt = all[i].getIntAttribute("x"); //$NON-NLS-1$
                all[i].setAttribute(name, alt + val - x);
            }
        }else if("y".equals(name)) //$NON-NLS-1$
        {
            for (int i = 0; i < all.length; i++) {
                long alt = all[i].getIntAttribute("y"); //$NON-NLS-1$
                all[i].setAttribute(name, alt + val - y);
            }
        }else if("z".equals(name)) //$NON-NLS-1$
        {
            for (int i = 0; i < all.length; i++) {
                long alt = all[i].getIntAttribute("z"); //$NON-NLS-1$
                all[i].setAttribute(name, alt + val - z);
            }
        }else{
            for (int i = 0; i < all.length; i++) {
                all[i].setAttribute(name, val);
            }
        }
        // Choosing the reference again refreshes the cached x, y and z, so the next coordinate
        // write is measured from the new positions.
        getFirst();
    }
}
