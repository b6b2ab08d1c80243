package honk.x2.modding;

import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to parse X2 .xml or .lang files.
 * 
 */
public class NameReader {
	
	// The NameReader instance - to make sure we only have one
	private static NameReader nameReaderInstance = new NameReader();

	// Store the parsed object names in here
	// key is language, value is a Map containing <objectID, Friendly_Name> pairs 
	Map objectNames = new HashMap();
	
	/**
	 * Access the NameReader singleton.
	 * 
	 * @return the NameReader
	 */
	public static NameReader getInstance() {
		// Returns whichever instance is current; a reference obtained before reset() keeps the old
		// names.
		return nameReaderInstance;
	}
	
	/**
	 * All-purpose singleton constructor.
	 */
	private NameReader() { }
	
	/**
	 * Parse a universe and store its names.
	 * 
	 * One <code>Sector</code> is associated with two <code>String</code>s:
	 * Its name and its description. They are not ipmlicitly available
	 * in a <code>Sector</code> so the <code>String</code> IDs have to
	 * be looked up in their <code>.lang</code>s or <code>.xml</code>s.
	 * <code>NameReader</code> will parse all names, descriptions and all other
	 * names and store <code>Strings</code> in its unique singleton instance.
	 * They can be picked up as needed.
	 * If a file cannot be read or parsed, the program exits.
	 * 
	 * @param univ the universe whose sectors get names
	 * @param universeFilename the universe file
	 * @see Sector#getDescription()
	 * @see Sector#getName()
	 * @see Sector#getNameID()
	 * @see Sector#getDescID()
	 */
	public void putNamesTo(Universe univ,
			String universeFilename)  {
		// universeFilename must contain a '.', or the substring call throws. Any read or parse
		// failure in any language file ends the program with exit status -1.
		try {
		// Cut off the extension
		String filename = universeFilename.substring(
				0,
				universeFilename.lastIndexOf('.'));

		// Current language
		String lang;		
		
		// Parse all different languages supported by .lang and internal files
		for (int i=0; (lang = Config.getString("lang"+i)) != null; i++) {
			// First try to parse X2's own language file
			URL url = getClass().getResource(
				"/config/"+lang+"0001.xml");
			// The built-in string file is optional; a language without one only gets the user
			// files.
			if (url != null)
				try {
					// Files are read in a fixed order: built-in first, then the user .xml, then
					// the user .lang. Object names from a later file replace those with the same
					// ID. For "maps/x2universe.xml" and language ENG the user files are
					// "maps/x2universeENG.xml" and "maps/x2universeENG.lang".
					parseNames(new URI(url.toString()), univ, lang);
				} catch (URISyntaxException ex) {
					// Not going to happen: We're passing a valid URL as URI, doesn't need to be parsed
				}
			// Then parse user-specific files
			parseNames(filename+lang+".xml", univ, lang);
			// Each parse sets the sector names and descriptions for this language that the file
			// holds, so a later file replaces only the IDs it has.
			parseNames(filename+lang+".lang", univ, lang);
		}
		} catch (IOException e) { System.err.println( e.getMessage() ); System.exit(-1); }
		catch (SAXException e) { System.err.println( e.getMessage() ); System.exit(-1); }
	}
	
	/**
	 * Reset the NameReader singleton.
	 * 
	 * This will clear all names and allows subsequent calls
	 * of <code>putNamesTo(Universe, String)</code> to put different names to
	 * <code>XObject</code>s.
	 * 
	 */
	public static void reset() {
		// Replaces rather than clears the instance, so callers must fetch it again through
		// getInstance().
		nameReaderInstance = new NameReader();
	}
	
	/**
	 * Get an object name in a specific language.
	 * 
	 * Convenience method that looks up the matching <code>String</code>
	 * in the ITEMS table of the respective language.
	 * 
	 * @param lang the language code, e.g. <code>"ENG"</code>
	 * @param objectID the object ID to get the name of
	 * @return the name or <code>null</code> if not found
	 */
	public String get(
			String lang,
			int objectID) {

		// return get(String, String)
		return get(
				lang,
				String.valueOf(objectID));
	}

	/**
	 * Get an object name in a specific language.
	 * 
	 * This method allows to get any type of name (ITEM, MACRO)
	 * from the respective table.
	 * 
	 * @param lang the language code, e.g. <code>"ENG"</code>
	 * @param objectID the object ID to get the name of
	 * @return the name or <code>null</code> if not found
	 */
	public String get(
			String lang,
			String objectID) {

		// Table for the respective language does not exist
		if (objectNames.get(lang) == null)
			return null;
		
		// Table for the respective language
		Map names = (Map)objectNames.get(lang);
		
		// Return name stored in table
		return (String)names.get(objectID);
	}
	
	/**
	 * Add an object name to the list.
	 * 
	 * @param lang the language code, e.g. <code>"ENG"</code>
	 * @param objectID the object ID to store the name for
	 * @param name the object name
	 */
	public void put(String lang, int objectID, String name) {

		// IDs are keyed as decimal strings, so 6001 and "6001" address the same entry.
		put(lang, String.valueOf(objectID), name);
	}
	
	/**
	 * Add an object name to the list.
	 * 
	 * @param lang the language code, e.g. <code>"ENG"</code>
	 * @param objectID the object ID to store the name for
	 * @param name the object name
	 */
	public void put(String lang, String objectID, String name) {

		// Table for the respective language does not exist
		if (objectNames.get(lang) == null)
			objectNames.put(
					lang,
					new HashMap());
		
		// Table for the respective language
		Map names = (Map)objectNames.get(lang);
		
		// Put name in table
		names.put(
				objectID,
				name);
	}
	
	/**
	 * Remove an object name.
	 * 
	 * @param lang the language code, e.g. <code>"ENG"</code>
	 * @param objectID the object ID to remove the name from
	 */
	public void remove(String lang, int objectID) {
		remove(lang, String.valueOf(objectID));
	}
	
	/**
	 * Remove an object name.
	 * 
	 * @param lang the language code, e.g. <code>"ENG"</code>
	 * @param objectID the object ID to remove the name from
	 */
	public void remove(String lang, String objectID) {
		// Table for the respective language
		Map names = (Map)objectNames.get(lang);
		
		// Not found...
		if (names == null)
			return;
		
		// Remove name in table
		names.remove(objectID);
	}
	
	/**
	 * Find a non-used ID to which a string table can be added.
	 * 
	 * <p>This method looks for a free ID that can be assigned
	 * to a new page.
	 * All languages are checked (by scanning through the config.properties
	 * and looking for "<code>lang<id></code>" properties).
	 * IDs are checked in steps of 10, starting at 6001. An ID is free if
	 * neither it nor the following ID is used in any language.
	 * <p>NOTE: This method does not modify the table, it just
	 * returns a free ID as a <code>String</code>.
	 * 
	 * @return the ID that is free and the page ID can be set to
	 */
	public String getFreeID() {
		// Candidates run 6001, 6011, 6021, ...; each reserves the pair page and page+1, e.g. 6001
		// for the name and 6002 for the description.
		int page = 6001;
		// Ends because the tables are finite; with nothing loaded the result is 6001.
		while (true) {
			String name = String.valueOf(page);
			String desc = String.valueOf(page+1);
		
			// Assume name and description are not used (but aren't we optimists?)
			boolean candidate = true;

			// Go through all languages
			String languages[] = Config.getLanguages();
			// Stops checking at the first language that uses either ID.
			for (int i = 0; i < languages.length && candidate; i++) {
					// Table for the respective language
					Map names = (Map)objectNames.get(languages[i]);
					// A language without a loaded table cannot conflict.
					if (names == null)
						continue;
					
					// Check if it exists in lang table
					candidate = (names.get(name) == null) &&
						(names.get(desc) == null);
			}
		
			// No language contains the string for this name or description
			if (candidate)
				return String.valueOf(page);

			// Rejected candidates move on by 10, so the returned ID always ends in the digit 1.
			page += 10;
		}
	}
	
	/**
	 * Write the strings to a writer.
	 * 
	 * Will only write strings in one
	 * language, e.g. <code>"ENG"</code>
	 * 
	 * @param out the writer to write to
	 * @param lang the language to write
	 * @throws IOException if an I/O error occured
	 */
	public void saveObjectNames(Writer out, String lang) throws IOException {
		// Table for the respective language
		Map names = (Map)objectNames.get(lang);
		// Doesn't exist => no error, just return
		if (names == null)
			return;
		
		// Get all <t> entries of the language
		Set objectNames1 = names.entrySet();
		// Convert to list for sorting
		ArrayList objectNames = new ArrayList();
		// A copy is sorted, so the stored map is left as it was.
		objectNames.addAll(objectNames1);
		// Sort by key - i.e. sort strutins in ascending IDs
		Collections.sort(objectNames, new Comparator() {
			public int compare(Object o1, Object o2) {
				Map.Entry e1 = (Map.Entry)o1;
				Map.Entry e2 = (Map.Entry)o2;
				// Every key must be a decimal integer string; a non-numeric or null key (from a
				// <t> without id) makes parseInt throw NumberFormatException and nothing is
				// written.
				return Integer.parseInt((String)e1.getKey()) -
					Integer.parseInt((String)e2.getKey());
			}
		});
		
		// Now create <t> entries
		for (int i = 0; i < objectNames.size(); i++) {
			// Each <t> line is indented two levels and ended with XObject.lineFeed.
			XObject.indent(out, 2);
			Map.Entry e = (Map.Entry)objectNames.get(i);
			out.write("<t id=\""+e.getKey()+"\">"+XObject.escape((String)e.getValue())+
					"</t>"+XObject.lineFeed);
		}
	}

	/**
	 * Parse a .lang file.
	 * 
	 * Uses the <code>DOMParser</code> of Apache Xerces to parse the XML.
	 * 
	 * @param filename the file to read
	 * @throws IOException if an I/O error occured
	 * @throws SAXException if the file cannot be parsed
	 * @see DOMParser
	 * @see #parseNames(URI, Universe, String)
	 */
	private void parseNames(
		String filename,
		Universe univ,
		String lang) throws IOException, SAXException {
	
		// A user file that does not exist is skipped without error; only existing files reach the
		// parser.
		File f = new File(filename);
		// Don't try if we know it won't work
		if (!f.exists())
			return;
	
		parseNames(f.toURI(), univ, lang);
	}
	
	/**
	 * Parse a .lang file.
	 * 
	 * Uses the <code>DOMParser</code> of Apache Xerces to parse the XML.
	 * 
	 * @param uri the URI of the file to read
	 * @throws IOException if an I/O error occured
	 * @throws SAXException if the file cannot be parsed
	 * @see DOMParser
	 * @see #parseNames(String, Universe, String)
	 */
	private void parseNames(
		URI uri,
		Universe univ,
		String lang) throws IOException, SAXException {

		// This hash's map IDs to Strings
		HashMap sectorNames = new HashMap();
		HashMap sectorDescs = new HashMap();
		// These locals shadow the field of the same name; the field is reached through
		// this.objectNames below.
		HashMap objectNames = new HashMap();

		// .xml to parse
		DOMParser parser = new DOMParser();
		// Don't resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// With external entities and DTD loading off, parsing reads nothing beyond the given
		// document.
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Parsing by URI string lets the same code read both classpath resources and plain files.
		parser.parse(uri.toString());
		Document doc = parser.getDocument();
	
		// Parse the doc recursively
		// A language-name pair is stored in this hash
		parseNamesDocument(doc, sectorNames, sectorDescs, objectNames);

		// Sectors collection that will have names put in that image
		// If the param "univ" is the universe the parsed strings are from, it's the image => names & desc's will be added to universe when parsing
		// If not, they can be added with the strings from the universe later
		putSectorNames(univ, lang, sectorNames, sectorDescs);
	
		// Store the object names/descriptions
		if (this.objectNames.get(lang) == null)
			this.objectNames.put(
					lang,
					objectNames);
		else // Language code already exists (two .xml/.lang with names in same language?): Combine the Maps
			((Map)this.objectNames.get(lang)).putAll(objectNames);
	}
	
	/**
	 * Add a language name to a string table to a sector.
	 * 
	 * This will associate each <code>Sector</code> of a
	 * <code>Universe</code> with a row from a <code>HashMap</code>
	 * with a language name.
	 * 
	 * @param univ the universe whose sectors get names
	 * @param lang the language code, e.g. <code>"ENG"</code>
	 * @param sectorNames the table to get names from
	 * @param sectorDesriptions the table to get descriptions from
	 */
	private void putSectorNames(
			Universe univ,
			String lang,
			HashMap sectorNames,
			HashMap sectorDesriptions) {

			// Only Sector objects get names; each receives this language's name and description
			// from the given tables where a table holds its ID, and keeps its own otherwise.
			XObject sectors[] = univ.getObjects();
		for (int i = 0; i < sectors.length; i++) {
			if (sectors[i] instanceof Sector) {
				Sector sector = (Sector)sectors[i];
				String id;
				if (sectorNames.containsKey(id = sector.getNameID()))
					sector.setName(
							lang,
							(String)(sectorNames.get(id)));
				if (sectorDesriptions.containsKey(id = sector.getDescID()))
					sector.setDescription(
							lang,
							(String)(sectorDesriptions.get(id)));
			}
		}
	}

	/**
	 * Parse a <code>Document</code> recursively.
	 * 
	 * Will iterate through all <code>Element</code>s of the XML file and
	 * store the names of sectors, object and descriptions. Will ignore
	 * all other data.
	 * 
	 * @param node the node to parse and all of its children
	 * @param sectorNames the <code>HashMap</code> to store the sector names to
	 * @param sectorDescs the <code>HashMap</code> to store the sector descriptions to
	 * @param objectNames the <code>HashMap</code> to store the object names to
	 */
	private void parseNamesDocument(
			Node node,
			HashMap sectorNames,
			HashMap sectorDescs,
			HashMap objectNames) {
		int type = node.getNodeType();
		if (type == Node.ELEMENT_NODE) {
			// Non-language elements are not descended into, so <language> is only found as the
			// document's root element.
			if (node.getNodeName().equals("language")) {
				NodeList children = node.getChildNodes();
				if (children != null) {
					for (int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);
						int cType = child.getNodeType();
						if (cType == Node.ELEMENT_NODE) {
							// Only <page> children are read; other elements and text between them
							// are skipped.
							if (child.getLocalName().equals("page"))
								parseNamesPage(child, sectorNames, sectorDescs, objectNames);
						}
					}
					return;
				}
			}
		} else {
			NodeList children = node.getChildNodes();
			if (children != null) {
				for (int i = 0; i < children.getLength(); i++)
					parseNamesDocument(children.item(i), sectorNames, sectorDescs, objectNames);
				return;
			}
		}
	}
	
	/**
	 * Parse a <code>Node</code> that contains a <code>Document</code>'s page.
	 * 
	 * Will look for whether this is the page with the sector
	 * names or descriptions or the ITEMS table and store its data.
	 * 
	 * @param node the node to parse and all of its children
	 * @param forNames the <code>HashMap</code> to store the language-name pairs for the names to
	 * @param forDescs the <code>HashMap</code> to store the language-name pairs for the descriptions to
	 * @param forObjects the <code>HashMap</code> to store the ID-string pairs for objects to
	 */
	private void parseNamesPage(
			Node node,
			HashMap forNames,
			HashMap forDescs,
			HashMap forObjects) {
		// Go through all attributes of the page
		NamedNodeMap children = node.getAttributes();
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			String key = child.getNodeName();
			String val = child.getNodeValue();
			// Attributes of interest: ID
			if ("id".equals(key)) { 
				// Page ids select the target table: 7 sector names, 17 objects, 19 sector
				// descriptions; any other page is ignored.
				if ("7".equals(val)) // Name
					parseNamesNode(node, forNames);
				else if ("17".equals(val)) // Object
					parseNamesNode(node, forObjects);
				else if ("19".equals(val))	// Description
					parseNamesNode(node, forDescs);
			}
		}
	}
	
	/**
	 * Parse a <code>Node</code> that contains text to be shown in-game.
	 * 
	 * IMPORTANT: This will only store names under a specific ID.
	 * 
	 * @param node the node to parse and all of its children
	 * @param forNames the ID-string <code>Map</code> to store the language-name pairs to
	 */
	private void parseNamesNode(
			Node node,
			HashMap forNames) {

		NodeList parentNode = node.getChildNodes();
		for (int j = 0; j < parentNode.getLength(); j++) {
			Node parent = parentNode.item(j);
			// Only elements (<t>) carry the texts
			if (parent.getNodeType() == Node.ELEMENT_NODE) {
				String text = null;
				String id = null;
				// Find the <t>'s text block
				NodeList children = parent.getChildNodes();
				if (children != null) {
					for (int i = 0; i < children.getLength(); i++) {
						// Look for the text child, ignore the rest
						if (children.item(i).getNodeType() == Node.TEXT_NODE) {
							String s = children.item(i).getNodeValue();
							// When a <t> has several text children only the last is kept; a <t>
							// with none stores null text.
							text = s;
						}
					}
				}
				NamedNodeMap attribs = parent.getAttributes();
				for (int i = 0; i < attribs.getLength(); i++) {
					Node attrib = attribs.item(i);
					String key = attrib.getNodeName();
					String val = attrib.getNodeValue();
					if ("id".equals(key)) {
						// A <t> without an id attribute is stored under a null key.
						id = val;
						break;
					}
				}
				// A repeated id within the same page overwrites the earlier entry.
				forNames.put(
						id,
						text);
			}
		}
	}
}
