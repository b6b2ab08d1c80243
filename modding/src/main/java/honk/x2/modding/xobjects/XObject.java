/*
 * Holds a tree node made of a string attribute map and an ordered child list, built from DOM
 * nodes, edited through Swing panels and written back as indented XML. Child elements are created
 * through XObjectFactory and linked back with setParent. Name and description texts live in
 * NameReader under the id in attribute n and the id one above it. Static subtype tables, parsed at
 * class load from XML under config/xobjects, map id strings to Entry records that drive combo
 * boxes, icons and in-game images. Edits made in getVis panels come back through actionPerformed,
 * which stores the value and calls Options.updateObject.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Config;
import honk.x2.modding.Messages;
import honk.x2.modding.NameReader;
import honk.x2.modding.views.Options;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Basisklasse der X2-Objekte.
 * Ein XObject besteht aus seinen Attributen und seinen Kinderobjekten.
 */
public class XObject implements ActionListener
{
    /**
     * Tooltip-Texte der Attribute
     */
    static HashMap attribNames =initAttribNames();

    
    /**
     * Race table keyed by the decimal id of each race element, built when the class loads; a parse
     * or I/O error there ends the JVM with status -1.
     */
    static HashMap raceMap = parseObject("races.xml", "race");
    
    /**
     * Zeilenumbruch beim Speichern
     */
    final public static String lineFeed=System.getProperty("line.separator");

    /**
     * Null for a root; objects built from a DOM node stay null until the caller sets it, as the
     * node constructor does for each child.
     */
    private XObject parent;
    /**
     * getVis switches to the combo-box editor whenever this returns non-null; the base class maps
     * only "r" to the race table.
     */
    protected HashMap getSubTypeMap(String attrib)
    {
        if(attrib.equals("r"))
            return raceMap;
        else
            return null;
    }


    /*************************************************************************
     * Tooltip-Texte der bekannten Attribute
     *************************************************************************/
    private static HashMap initAttribNames()
    {
        // Keys are attribute names as they appear in getVis; an attribute with no entry here gets
        // no tooltip.
        HashMap result= new HashMap();
        result.put("a", Messages.getString("XObject.ToolTip.a")); //$NON-NLS-1$
        result.put("b", Messages.getString("XObject.ToolTip.b")); //$NON-NLS-1$
        result.put("g", Messages.getString("XObject.ToolTip.g")); //$NON-NLS-1$
        result.put("x", Messages.getString("XObject.ToolTip.x")); //$NON-NLS-1$
        result.put("y", Messages.getString("XObject.ToolTip.y")); //$NON-NLS-1$
        result.put("z", Messages.getString("XObject.ToolTip.z")); //$NON-NLS-1$
        result.put("color", Messages.getString("XObject.ToolTip.color")); //$NON-NLS-1$
        result.put("t", Messages.getString("XObject.ToolTip.t")); //$NON-NLS-1$
        result.put("s", Messages.getString("XObject.ToolTip.s")); //$NON-NLS-1$
        result.put("r", Messages.getString("XObject.ToolTip.r")); //$NON-NLS-1$
        result.put("id", Messages.getString("XObject.ToolTip.id")); //$NON-NLS-1$
        result.put("gid", Messages.getString("XObject.ToolTip.gid")); //$NON-NLS-1$
        result.put("gtid", Messages.getString("XObject.ToolTip.gtid")); //$NON-NLS-1$
        result.put("gx", Messages.getString("XObject.ToolTip.gx")); //$NON-NLS-1$
        result.put("gy", Messages.getString("XObject.ToolTip.gy")); //$NON-NLS-1$
        result.put("fc", Messages.getString("XObject.ToolTip.fc")); //$NON-NLS-1$
        result.put("fn", Messages.getString("XObject.ToolTip.fn")); //$NON-NLS-1$
        result.put("ff", Messages.getString("XObject.ToolTip.ff")); //$NON-NLS-1$
        result.put("aamount", Messages.getString("XObject.ToolTip.aamount")); //$NON-NLS-1$
        result.put("atype", Messages.getString("XObject.ToolTip.atype")); //$NON-NLS-1$
        
        return result;
    }

    /**
     * Children in insertion order, which is also the order saveTo writes them; safeAddObject swaps
     * this list out on the added object.
     */
    protected ArrayList content = new ArrayList();

    /**
     * Attribute name to string value; numbers are stored as decimal strings, and HashMap order
     * decides the attribute order in saved XML.
     */
    private HashMap attributes=new HashMap();

    public XObject(XObject parent)
    {
        this.parent=parent;
    }

    /**
     * Setzt die Koordinaten x, y, z nur, wenn das Elternobjekt ein Sektor
     * oder ein Content mit s=9 ist.
     * @param parent
     * @param x
     * @param y
     * @param z
     */
    public XObject(XObject parent, Long x, Long y, Long z)
    {
        this.parent=parent;
        // Coordinates are only stored for a Sector parent or a Content parent whose s is "9";
        // otherwise x, y and z are ignored, but when stored they must be non-null.
        if(parent instanceof Sector || (parent instanceof Content && "9".equals(parent.getAttribute("s"))))
        {
            setAttribute("x",x.toString());
            setAttribute("y",y.toString());
            setAttribute("z",z.toString());
        }
    }

    /**
     * Copies every DOM attribute verbatim, then turns each element child into an XObject; text,
     * comment and other non-element children are dropped.
     */
    public XObject(Node node)
    {
        NamedNodeMap attributes=node.getAttributes();
        int len=attributes.getLength();
        for(int i=0;i<len;i++)
        {
            Node attrib=attributes.item(i);
            String name=attrib.getNodeName();
            String value=attrib.getNodeValue();
            setAttribute(name,value);
        }
        NodeList children=node.getChildNodes();
        if(children!=null)
        {
            int childCount=children.getLength();
            for(int i=0;i<childCount;i++)
            {
                Node child=children.item(i);
                if(child.getNodeType()==Node.ELEMENT_NODE)
                {
                    // The factory builds the child from its own node; setParent then links it
                    // here, since the node constructor leaves parent null.
                    XObject obj=XObjectFactory.create(child);
                    obj.setParent(this);
                    content.add(obj);
                }
            }
        }
    }
    
    /**
     * Returns a fresh array, so changing it leaves content untouched; saveTo calls this on each
     * loop pass.
     */
    public XObject[] getObjects()
    {
        return (XObject[]) content.toArray(new XObject[0]);
    }

    /**
     * A MultipleSelection hands itself over through addTo instead of being added; otherwise the
     * object is re-parented and appended without any duplicate check or removal from its old
     * parent.
     */
    public void addObject(XObject obj)
    {
        if(obj instanceof MultipleSelection)
        {
            ((MultipleSelection)obj).addTo(this);
            return;
        }
        if(obj.getParent()!=this)
            obj.setParent(this);
        content.add(obj);
    }
    
    /**
     * Removes the first equal child only and leaves its parent reference as it was.
     */
    public void removeObject(XObject obj)
    {
        if(obj instanceof MultipleSelection)
        {
            ((MultipleSelection)obj).removeFrom(this);
            return;
        }

        content.remove(obj);
    }

    public void setParent(XObject obj)
    {
        parent=obj;
    }

    public XObject getParent()
    {
        return parent;
    }

    /**
     * Attribute n is the text id in NameReader; returns null when the object has no n.
     */
    public String getName(String lang)
    {
        String n=getAttribute("n");
        if(n!=null)
        	return NameReader.getInstance().get(lang,n);
        return null;
    }
    public void setName(String lang,String name)
    {
        String n=getAttribute("n");
        if(n==null)
        {
            n=NameReader.getInstance().getFreeID();
            setAttribute("n",n);
        }
        
        NameReader.getInstance().put(lang,n,name);
    }

    /**
     * The description sits under id n+1, e.g. n "4000" gives 4001; a non-numeric n makes
     * Integer.parseInt throw NumberFormatException.
     */
    public String getDescription(String lang)
    {
        String n=getAttribute("n");
        if(n!=null)
        	return NameReader.getInstance().get(lang,Integer.parseInt(n)+1);
        return null;
    }
    public void setDescription(String lang,String desc)
    {
        // A missing n is allocated from NameReader and stored first, so setName and setDescription
        // share one id pair.
        String n=getAttribute("n");
        if(n==null)
        {
            n=NameReader.getInstance().getFreeID();
            setAttribute("n",n);
        }        
        NameReader.getInstance().put(lang,Integer.parseInt(n)+1,desc);
    }
    /**
     * Clears both the name id and the description id for every configured language, then drops n;
     * does nothing when n is absent.
     */
    public void removeNames()
    {
        String[] langs=Config.getLanguages();
        String n=getAttribute("n");
        if(n==null)
            return;
        String descN=String.valueOf(Integer.parseInt(n)+1);
        for(int i=0;i<langs.length;i++)
        {
        	NameReader.getInstance().remove(langs[i], n);
        	NameReader.getInstance().remove(langs[i], descN);
        }
        removeAttribute("n");
    }
    
    public Sector getSector()
    {
        // Starts at this object itself, so a Sector returns itself; returns null when no ancestor
        // is a Sector.
        XObject sector=this;
        while(!(sector instanceof Sector) && sector !=null)
            sector=sector.getParent();
        return (Sector) sector;
    }

    public void setAttribute(String name,String value)
    {
        attributes.put(name,value);
    }
    public void setAttribute(String name,long value)
    {
        attributes.put(name,String.valueOf(value));
    }

    public String getAttribute(String name)
    {
		return (String) attributes.get(name);
    }

    /**
     * A missing attribute reaches Long.parseLong as null and throws NumberFormatException, as does
     * any non-numeric value.
     */
    public long getIntAttribute(String name)
    {
    	return Long.parseLong((String)attributes.get(name));
    }

    /**
     * Live entry-set view of the attribute map, read directly by saveTo.
     */
    public Set getAttributes()
    {
    	return this.attributes.entrySet();
    }

    public void removeAttribute(String name)
    {
    	this.attributes.remove(name);
    }
    
    /**
     * Fill colour of the 6x6 default tree icon.
     */
    public Color getColor()
    {
    	return Color.white;
    }
    
    public String toString()
    {
		return Messages.getString("XObject.UnknownType")+": "+getAttribute("t"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected String getSubTypeName(HashMap map,String sVal)
    {
        // Falls back to the class name plus the value, e.g. "class
        // honk.x2.modding.xobjects.XObject (7)", when the value has no entry; an entry whose
        // element had no text yields a null name.
        Entry entry=(Entry)map.get(sVal);
        if(entry==null)
            return getClass().toString()+" ("+sVal+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        else
        return entry.name;
    }
    
    public String getRaceName()
    {
        // Narrows the long value to int before the lookup.
        int race=(int)getIntAttribute("r");
        return Race.stringFrom(race);
    }

    private String getToolTip(String name)
    {
        if(name==null)
            return null;
        else
        return (String) attribNames.get(name);
    }
    
    /**
     * Label and text field share a one-row grid; client properties name and parent are what
     * actionPerformed reads back, and pressing Enter in the field fires it.
     */
    private void addAttributeField(JPanel panel,String attrib,Options parent)
    {
        panel.setLayout(new GridLayout(1,0));
        JLabel lb=new JLabel(attrib);
        JTextField tf=new JTextField(getAttribute(attrib));
        String attribName=getToolTip(attrib);
        if(attribName!=null)
        {
            tf.setToolTipText(attribName);
            lb.setToolTipText(attribName);
        }

        // t and n cannot take focus, so they are shown but not typed into here.
        if(attrib.equals("t"))
            tf.setFocusable(false);
        if(attrib.equals("n"))
            tf.setFocusable(false);
        
        tf.putClientProperty("name",attrib); //$NON-NLS-1$
        tf.putClientProperty("parent",parent); //$NON-NLS-1$
        tf.addActionListener(this);
        
        panel.add(lb);
        panel.add(tf);
    }
    
    public JPanel getVis(String attrib, Options parent)
    {
		// An attribute with a subtype table gets the combo-box editor instead of the plain text
		// field.
		if(getSubTypeMap(attrib)!=null)
			return getVis(attrib,parent,getSubTypeMap(attrib));
		JPanel panel = new JPanel();
		addAttributeField(panel,attrib,parent);

		if("fc".equals(attrib) || "color".equals(attrib)) //$NON-NLS-1$ //$NON-NLS-2$
		{
            JButton bt=new JButton();
            // The value must be numeric, since the button colour is parsed from it through
            // getIntAttribute.
            int color=(int)getIntAttribute(attrib);
            bt.setBackground(new Color(color));
            bt.addActionListener(this);
            bt.putClientProperty("name",attrib); //$NON-NLS-1$
            bt.putClientProperty("parent",parent); //$NON-NLS-1$
            panel.add(bt);
		}
		else if ("a".equals(attrib)) //$NON-NLS-1$
		{
			// Create a combobox with the 4 heading directions north, south, east, and west.
			int nintyDegrees=1<<14;
			// One turn is 65536 units with a quarter at 16384, so North is 32768, South 0, East
			// 16384 and West 49152, matching the order of angleNames.
			int[] angles={2*nintyDegrees,0*nintyDegrees,1*nintyDegrees,3*nintyDegrees};
			String[] angleNames={Messages.getString("XObject.North"), //$NON-NLS-1$
                    Messages.getString("XObject.South"), //$NON-NLS-1$
                    Messages.getString("XObject.East"), //$NON-NLS-1$
                    Messages.getString("XObject.West")}; //$NON-NLS-1$
			Item[] angleItems;

			angleItems = new Item[4];
			for(int i=0;i<4;i++)
			{
				angleItems[i] = new Item(String.valueOf(angles[i]),angleNames[i]);
			}
			JComboBox cb = new JComboBox(angleItems);
			
			panel.add(cb);

			// Settings to the combobox
			cb.setToolTipText(Messages.getString("XObject.ToolTip.a.Heading")); //$NON-NLS-1$
			cb.putClientProperty("name",attrib); //$NON-NLS-1$
			cb.putClientProperty("parent",parent); //$NON-NLS-1$

			//Find your heading direction
			Item selection=null;
			long angle=getIntAttribute(attrib);
			
			for(int i=0;i<angles.length;i++)
			{
				// Picks the heading within 8192 units, e.g. 30000 is 2768 from 32768 and selects
				// North; 60000 is 10848 from West and selects nothing, and values do not wrap
				// round past 65536 to South.
				if(Math.abs(angles[i]-angle)<nintyDegrees/2)
				{
					selection=angleItems[i];
				}
			}
			// The listener is attached only after the initial selection, so setting it does not
			// write the attribute back.
			cb.setSelectedItem(selection);

			// Add listener
			cb.addActionListener(this);

			return panel;
		}
		return panel;
    }
    
    /********************************************************************
     * Erzeuge eine Oberfläche für Objekte vom sub type typ
     ********************************************************************/
    public JPanel getVis(String attrib, Options parent, HashMap subTypes)
    {
        // The attribute's text field stays on a grey inner panel next to the combo box, so a raw
        // value can still be typed.
        JPanel panel=new JPanel();
        JPanel innerPanel=new JPanel();
        addAttributeField(innerPanel,attrib,parent);
        panel.add(innerPanel);
        innerPanel.setBackground(Color.lightGray);

        Object[] keyArray=subTypes.keySet().toArray();
        // Keys are compared as numbers, so "10" sorts after "2"; a non-numeric key makes new
        // Integer throw NumberFormatException.
        Arrays.sort(keyArray,new Comparator()
        {
            public int compare(Object first, Object second)
            {
                Integer val1=new Integer((String)first);
                Integer val2=new Integer((String)second);
                return val1.compareTo(val2);
            }
        });

        Item selection=null;
        
        Vector items=new Vector();
        for(int i=0;i<keyArray.length;i++)
        {
            String key=(String)keyArray[i];
            Item item=new Item(key,getSubTypeName(subTypes,key));              
            items.add(item);
            // The current value is matched by string equality; with no match the box starts with
            // no selection.
            if(key.equals(getAttribute(attrib)))
                selection=item;
        }

        JComboBox box=(JComboBox)panel.add(new JComboBox(items.toArray()));
        // Selecting before adding this as listener keeps the initial choice from firing an update.
        box.setSelectedItem(selection);
        box.addActionListener(this);
        box.putClientProperty("name",attrib); //$NON-NLS-1$
        box.putClientProperty("parent",parent); //$NON-NLS-1$

        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        return panel;
    }
    
    /********************************************************************
     * Auf dieses Objekt reagieren.
     * Reagiere auf Farbbuttons, einfache Textfelder und ComboBoxen.
     ********************************************************************/
	public void actionPerformed(ActionEvent e)
	{
        // The colour button opens a chooser seeded with the stored colour; cancelling returns null
        // and changes nothing.
        if(e.getSource() instanceof JButton)
        {
            JButton bt=(JButton)e.getSource();
            String attrib=(String)bt.getClientProperty("name"); //$NON-NLS-1$
            Options parent=(Options)bt.getClientProperty("parent"); //$NON-NLS-1$
            Color initialColor=new Color((int)getIntAttribute(attrib));
            
            Color newColor=JColorChooser.showDialog(parent,"",initialColor); //$NON-NLS-1$
            if(newColor!=null)
            {
                int color=newColor.getRGB();
                // Keeps the low 24 bits, e.g. opaque red 0xFFFF0000 is stored as 16711680.
                color&=(1<<24)-1;   //remove high alpha channel byte
                setAttribute(attrib,color);
                parent.updateObject(this);
            }
        }            
	    else if(e.getSource() instanceof JTextField)
		{
			JTextField tf = (JTextField)e.getSource();
			String propertyName=(String)tf.getClientProperty("name"); //$NON-NLS-1$
			Options opt = (Options)tf.getClientProperty("parent"); //$NON-NLS-1$
			String value=e.getActionCommand();
			long lvalue;
			try
			{
				// Only int-range values pass, e.g. "3000000000" is rejected even though the
				// attribute is stored as a long.
				lvalue=Integer.parseInt(value);

				setAttribute(propertyName,lvalue);
				opt.updateObject(this);
			}
			catch(NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(null,Messages.getString("XObject.Error.InvalidInput.Message")+e.getActionCommand(), //$NON-NLS-1$
                        Messages.getString("XObject.Error.InvalidInput.Title"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE );
                // On bad input the field shows the stored value again.
                tf.setText(getAttribute(propertyName));
			}
		}
		else if(e.getSource() instanceof JComboBox)
		{
			JComboBox cb=(JComboBox)e.getSource();

			String newVal;
			String attrib=(String)cb.getClientProperty("name"); //$NON-NLS-1$
			Options parent=(Options)cb.getClientProperty("parent"); //$NON-NLS-1$
			Item item=(Item)cb.getSelectedItem();
			// The item's type string is stored as-is, e.g. "16384" for East in the heading box.
			newVal=item.type;

			// Save your new value in the hash map
			setAttribute(attrib,newVal);
			parent.updateObject(this);
		}
	}    
	
	
    /**
     * One subtype record: the id attribute becomes sid (0 when absent), other attributes go into
     * the map, text is resolved to a display name, and the children of a defaultItems element are
     * kept as DOM nodes.
     */
    static class Entry
    {
        public HashMap attributes=new HashMap();
        public String name;
        public int sid;
        public ArrayList defaultItemNodes=new ArrayList();
        
        public Entry(Node node,String className)
        {
            int sid=0;
            String race=null;
            String name = null;

            NamedNodeMap attributes=node.getAttributes();
            for(int i=0;i<attributes.getLength();i++)
            {
                Node attrib=attributes.item(i);
                String attribname=attrib.getNodeName();
                String value=attrib.getNodeValue();
              	if(attribname.equals("id")) //$NON-NLS-1$
                    sid=Integer.parseInt(value);
                else
                    this.attributes.put(attribname,value);
            }
            NodeList children=node.getChildNodes();
            if(children!=null)
            {
                for(int i=0;i<children.getLength();i++)
                {
                    // Each text child overwrites name, so the last text node, trimmed, decides the
                    // display name.
                    if(children.item(i).getNodeType()==Node.TEXT_NODE)
                    {
                        String type=children.item(i).getNodeValue().trim();
                        name=XObjectNames.getString(type,className);
                    }
                    else if(children.item(i).getNodeType()==Node.ELEMENT_NODE
                       && children.item(i).getLocalName().equals("defaultItems")) //$NON-NLS-1$
                    {
                        defaultItemNodes=parseDefaultItems(children.item(i));
                    }
                }
            }

            this.sid=sid;
            this.name=name;
        }
        
        /**
         * Collects only element children, skipping whitespace text between them.
         */
        private ArrayList parseDefaultItems(Node node)
        {
            ArrayList items = new ArrayList();

            NodeList children=node.getChildNodes();
            if(children!=null)
            {
                for(int i=0;i<children.getLength();i++)
                {
                    if(children.item(i).getNodeType()==Node.ELEMENT_NODE)
                        items.add(children.item(i));
                }
                return items;
            }
            return items;
        }
    }
    /**
     * Reads the file from the class path and exits the JVM with -1 on a SAX or I/O error; entries
     * are keyed by String.valueOf(sid), so a repeated id keeps the later entry.
     */
    public static HashMap parseObject(String subtypeFilename,String optionName)
    {
        DOMParser parser=new DOMParser();
        try
        {
        	String relativePath="config/xobjects/"+subtypeFilename; //$NON-NLS-1$
        	InputStream is=ClassLoader.getSystemResourceAsStream(relativePath);
        	parser.parse(new InputSource(is));
        	is.close();
        }
        catch (SAXException e)
        {
            System.err.println( e.getMessage() );
            System.exit( -1 );
        }
        catch (IOException e)
        {
            System.err.println( e.getMessage() );
            System.exit( -1 );
        }

        Document document = parser.getDocument();

        Vector objectVector=new Vector();
        XObject.parseObjectNode(document,objectVector,optionName);
        HashMap objects=new HashMap();
        for(int i=0;i<objectVector.size();i++)
        {
            Entry obj=(Entry)objectVector.elementAt(i);
            objects.put(String.valueOf(obj.sid),obj);
        }
        return objects;
    }
    /**
     * Descends through the document and any element named optionName plus "s"; an element named
     * optionName becomes an Entry without descent, and any other element is skipped with its
     * subtree, e.g. races containing race id="1" yields one Entry.
     */
    private static void parseObjectNode(Node node,Vector items, String optionName)
    {
        int nodetype = node.getNodeType();
        if(nodetype==Node.ELEMENT_NODE && node.getNodeName().equals(optionName))
        {
            // The plural name, e.g. "races", is the class name passed to XObjectNames.
            items.add(new Entry(node,optionName+"s")); //$NON-NLS-1$
            return;
        }
        else if (nodetype==Node.ELEMENT_NODE
           && (!node.getNodeName().equals(optionName+"s"))) //$NON-NLS-1$
        	return;

        NodeList children=node.getChildNodes();
        if(children!=null)
        {
            for(int i=0;i<children.getLength();i++)
            {
                parseObjectNode(children.item(i),items,optionName);
            }
        }
    }
    
    void setTS(int t)
	{
	    // s is always set to "1" with the given type t.
	    setAttribute("s","1"); //$NON-NLS-1$ //$NON-NLS-2$
        setAttribute("t",String.valueOf(t)); //$NON-NLS-1$
	}
	void setupDefault(int t)
	{
	    // Fresh object with id 0, an inherited race, s "1" and the given t.
	    setAttribute("id","0"); //$NON-NLS-1$ //$NON-NLS-2$
        setupRace();
        setAttribute("s","1"); //$NON-NLS-1$ //$NON-NLS-2$
	    setAttribute("t",String.valueOf(t)); //$NON-NLS-1$
	}
	void setupRace()
	{
        // Starts from the parent, not this object, and takes the nearest ancestor's r; with none
        // the race is 1.
        String race=null;
        XObject parent=getParent();
        while(parent!=null &&
              (race=parent.getAttribute("r"))==null) //$NON-NLS-1$
            parent=parent.getParent();
        if(race==null)
            setAttribute("r",1L); //$NON-NLS-1$
        else
            setAttribute("r",race); //$NON-NLS-1$
	}
	void setupAngles()
	{
	    setAttribute("a","0"); //$NON-NLS-1$ //$NON-NLS-2$
	    setAttribute("b","0"); //$NON-NLS-1$ //$NON-NLS-2$
	    setAttribute("g","0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

    /******************************************************************************
     * Ein Dropdownmenüeintrag aus Typ und Name.
     ******************************************************************************/
    class Item
    {
        /**
         * Value written into the attribute when chosen.
         */
        public String type;

		/** Anzeigename des Eintrags */
        public String name;
        
        public Item(String type,String name)
        {
            this.type=type;
            this.name=name;
        }
        
        /**
         * Shown in the combo box, e.g. "0: South".
         */
        public String toString()
        {
        	return type+": "+name; //$NON-NLS-1$
        }
    }

    public static void indent(Writer fw, int depths) throws IOException
    {
        // One tab per depth level.
        for(int i=0;i<depths;i++)
        	fw.write('\t');

    }

    /**
     * The text as XML content or attribute value: &amp;, &lt;, &gt; and &quot; become entities,
     * which the parser turns back, and null becomes no text.
     */
    public static String escape(String text)
    {
        if(text==null)
            return ""; //$NON-NLS-1$
        // Ampersand is replaced first so entities made by the later replacements are not escaped
        // again, e.g. a<b becomes a&lt;b, not a&amp;lt;b.
        return text.replace("&","&amp;").replace("<","&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .replace(">","&gt;").replace("\"","&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
    protected String getXMLName()
	{
		// saveTo writes this as the element tag.
		return "o"; //$NON-NLS-1$
	}
    
	public void saveTo(Writer fw) throws IOException
	{
	    // Root call starts at depth 0 with no name writer.
	    saveTo(fw,0,null);
	}
    protected void saveTo(Writer fw, int depths,
            Writer nameWriter) throws IOException
    {
	    // Each element begins on its own line, indented by depth tabs.
	    indent(fw, depths);
        fw.write("<" + getXMLName()); //$NON-NLS-1$
        
        Set attribs=getAttributes();        

        Map.Entry[] attribsArray=(Map.Entry[]) attribs.toArray(
            new Map.Entry[attribs.size()]);

        for(int i=0;i<attribsArray.length;i++)
        {
            Map.Entry entry=attribsArray[i];
            // Values are escaped and quoted, keys are written unescaped, and null values become
            // the text "null" through String.valueOf.
            fw.write(" "+entry.getKey()+"=\""+escape(String.valueOf(entry.getValue()))+"\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        // Children are written at depth+1 between an opening and closing tag; a leaf ends as a
        // self-closing tag, e.g. <o t="5" s="1"/>.
        if(getObjects().length != 0)
        {
            fw.write(">"+lineFeed); //$NON-NLS-1$
        	for(int i=0;i<getObjects().length;i++)
            {
        	    getObjects()[i].saveTo(fw, depths+1,nameWriter);
            }
    	    indent(fw, depths);
            fw.write("</"+getXMLName()+">"+lineFeed); //$NON-NLS-1$ //$NON-NLS-2$
    
        }
        else
        {
            fw.write("/>"+lineFeed); //$NON-NLS-1$
        }
    }

    /**
     * Erzeuge das Icon, welches im Objektbaum als Bild erscheinen soll.
     * Im Normalfall wird wie hier die Farbe des Objekts verwendet.
     */
    public Image getIcon()
	{
	    // Falls back to the colour square from getColor.
	    return getDefaultIcon();
	}
	/**
	 * Liefert das Spielbild des Objekts, hier keines.
	 * @param large true für das große, false für das kleine Bild
	 */
	public Icon getIngameImage(boolean large)
	{
	    return null;
	}
    private Image getDefaultIcon()
    {
        Color c=getColor();
        // A 6x6 RGB image filled with getColor.
        Image img=new BufferedImage(6,6,BufferedImage.TYPE_INT_RGB);
        Graphics g=img.getGraphics();
        g.setColor(c);
        g.fillRect(0,0,6,6);
        return img;
    }
    /**
     * Liefert das Spielbild zum sub type s des Objekts.
     * @param subTypes die sub types mit ihren Bildnamen
     * @param large true für das große, false für das kleine Bild
     */
    protected Icon getIngameImage(HashMap subTypes, boolean large)
	{
        // Attribute s picks the Entry, and its image attribute names a resource under the small or
        // large image folder; returns null when there is no entry or no resource, and builds a new
        // ImageIcon on each call.
        String stype=getAttribute("s"); //$NON-NLS-1$
        Entry type=(Entry)subTypes.get(stype);
        if(type!=null)
        {
            String iconName=(String)type.attributes.get("image"); //$NON-NLS-1$

        	URL url;
        	if (!large) {
        		url=getClass().getResource("/img/images/small/" //$NON-NLS-1$
        	                                                  +iconName);
        	}
        	else
        	{
        		url=getClass().getResource("/img/images/large/" //$NON-NLS-1$
        	                                                  +iconName);
        	}
        	
        	if (url!=null)
        	{
            	ImageIcon icon;
            	icon=new ImageIcon(url);
        	    return icon;
        	}
        }
	    return null;
	}

    /**
     * Icon cache shared by all instances and keyed by resource URL; entries are only added here.
     */
    protected static HashMap icons=new HashMap();
    /**
     * Liefert das Icon zum sub type s des Objekts.
     * Geladene Icons werden nach ihrer URL zwischengespeichert,
     * um Dopplung zu vermeiden.
     * @param subTypes die sub types mit ihren Iconnamen
     */
	protected Image getIcon(HashMap subTypes)
	{
        String stype=getAttribute("s"); //$NON-NLS-1$
        Entry station=(Entry)subTypes.get(stype);
        // With no entry or no icon resource the default colour square is returned instead.
        if(station!=null)
        {
            String iconName=(String)station.attributes.get("icon"); //$NON-NLS-1$
            URL url=getClass().getResource("/img/icons/"+iconName); //$NON-NLS-1$
        	if (url!=null) {
                Image image;
                // A cached image for the same URL is returned without loading it again.
                if((image =(Image) icons.get(url))!=null)
                    return image;

            	ImageIcon icon;
            	icon=new ImageIcon(url);
                image=icon.getImage();
                icons.put(url,image);
                return image;
        	}
        }
        return getDefaultIcon();
	}

    public String get3DName()
	{
	    return null;
	}
    /**
     * Does nothing in this class.
     */
    public void addDefaultItems() { }
    
    
    
    /**
     * Fügt ein XObject hinzu.
     * Gibt es (außer bei Schiffen) schon ein Kinderobjekt mit gleichem t und s,
     * werden nur die Kinder von obj rekursiv in dieses Objekt eingefügt.
     * @param obj
     */
    public void safeAddObject(XObject obj)
    {
        // A MultipleSelection merges itself through safeAddTo.
        if(obj instanceof MultipleSelection)
        {
            ((MultipleSelection)obj).safeAddTo(this);
            return;
        }
        
        // Ships skip the search and are always appended.
        if(!(obj instanceof Ship))
        {
            // Suche nach einem Objekt mit gleichem t und s
            int i=0;
            while(i<content.size())
            {
                XObject curItem=(XObject)content.get(i);

                String curT=curItem.getAttribute("t");
                String curS=curItem.getAttribute("s");
                String objT=obj.getAttribute("t");
                String objS=obj.getAttribute("s");
                // Prüfe parallel die Attribute t und s
                if((curT==objT || (curT!=null && curT.equals(objT)))
                        && (curS==objS || (curS!=null && curS.equals(objS))))
                {
                    // obj selbst wird nicht übernommen, nur seine Kinder
                    for(int j=0;j<obj.content.size();j++)
                    {
                        // Merges the children into the existing match; obj itself is dropped.
                        curItem.safeAddObject((XObject)obj.content.get(j));
                    }
                    return;
                }
                i++;
            }
        }

        // Kept before obj.content is cleared so the old children can be merged back one at a time,
        // e.g. two children with t "3" and s "1" end up as one.
        ArrayList objContent=obj.content;

        addObject(obj);
        obj.setParent(this);
        // A race of "default" is replaced by the nearest ancestor's race, which works because the
        // parent is set just before.
        if("default".equals(obj.getAttribute("r")))
            obj.setupRace();

        // A fresh list is needed so the re-added children are matched against each other rather
        // than against themselves.
        obj.content=new ArrayList();
        for(int i=0;i<objContent.size();i++)
        {
            obj.safeAddObject((XObject)objContent.get(i));
        }
    }
}
