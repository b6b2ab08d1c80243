/*
 * Root of the object tree: it has no parent, is written as the "universe" element, and holds the
 * sectors among its children. saveNames writes one name file per configured language. Each file
 * holds three pages: object names from NameReader, then every Sector child's name, then every
 * Sector child's description. getSectors places the Sector children into a fixed grid by their x
 * and y attributes.
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Config;
import honk.x2.modding.Messages;
import honk.x2.modding.NameReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.w3c.dom.Node;

public class Universe extends XObject {

    public Universe(Node node) {
        super (node);
    }

    /**
     * The cast picks the XObject(XObject) constructor, because a bare null would be ambiguous with
     * the Node one.
     */
    public Universe() {
        super((XObject)null);

        setAttribute("xmlns", "XUNIVERS.xsd");
        setAttribute("id", "2");
    }

    public String toString () {
        return Messages.getString("Universe.Name");
    }

    protected String getXMLName() {
        return "universe";
    }

    public void saveNames(String path, String mapName, boolean storeAsXML) throws IOException {

        // Adds the platform separator so the file names join onto the folder, e.g. "maps" becomes
        // "maps/" on Unix.
        if (!path.endsWith(System.getProperty("file.separator")))
            path += System.getProperty("file.separator");

        String[] langs = Config.getLanguages();

        for (int i=0;i<langs.length;i++) {
            // With language "L" and map "m", XML mode gives "Lm.xml", and the other mode gives
            // "mL.lang".
            String name;
            if (storeAsXML)
                name = path + langs[i] + mapName + ".xml";
            else
                name = path + mapName + langs[i] + ".lang";
            // Each file is UTF-8 to match the header. finally closes it even when writing throws,
            // and such an exception stops the remaining languages.
            Writer w = new OutputStreamWriter(new FileOutputStream(name), "UTF-8");

            try {
                saveNames(w, langs[i]);
                w.flush();
            } finally {
                w.close();
            }
        }
    }

    /**
     * Writes one complete document for one language: the header, then the three pages in fixed
     * order with fixed ids, each page indented one level inside the language element.
     */
    private void saveNames(Writer nameWriter, String lang) throws IOException {
        // write xml header
        nameWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + lineFeed);
        nameWriter.write("<language id=\"" + lang + "\">" + lineFeed);
        indent(nameWriter,1);
        nameWriter.write("<page id=\"17\" title=\"Boardcomp. objects\" descr=\"Created by X2 Galaxy Editor\">" + lineFeed);
        storeObjectNames(nameWriter, lang);
        indent(nameWriter,1);
        nameWriter.write("</page>" + lineFeed);
        indent(nameWriter,1);
        nameWriter.write("<page id=\"7\" title=\"Boardcomp. Sectornames\" descr=\"Created by X2 Galaxy Editor\">" + lineFeed);
        storeSectorNames(nameWriter, lang);
        indent(nameWriter,1);
        nameWriter.write("</page>" + lineFeed);
        indent(nameWriter,1);
        nameWriter.write("<page id=\"19\" title=\"Sectordescription\" descr=\"Created by X2 Galaxy Editor\">" + lineFeed);
        storeSectorDescription(nameWriter, lang);
        indent(nameWriter,1);
        nameWriter.write("</page>" + lineFeed);
        nameWriter.write("</language>");
    }

    private void storeObjectNames(Writer nameWriter, String lang) throws IOException {
        NameReader.getInstance().saveObjectNames(nameWriter, lang);
    }

    /**
     * Only Sector children are written, in getObjects order; other children are skipped.
     */
    private void storeSectorNames(Writer nameWriter, String lang) throws IOException {
        XObject[] sectors = getObjects();
        for (int i=0;i<sectors.length;i++) {
            if (sectors[i] instanceof Sector) {
                ((Sector)sectors[i]).saveSectorName(nameWriter, lang);
            }
        }
    }

    /**
     * Only Sector children are written, in the same order as their names.
     */
    private void storeSectorDescription(Writer nameWriter, String lang) throws IOException {
        XObject[] sectors = getObjects();
        for (int i=0;i<sectors.length;i++) {
            if (sectors[i] instanceof Sector) {
                ((Sector)sectors[i]).saveSectorDescription(nameWriter, lang);
            }
        }
    }

    /**
     * The grid is indexed [x][y]. x must be 0 to 19 and y 0 to 14, or indexing throws. Cells
     * without a sector stay null, and when two sectors share a position the later one wins.
     */
    public Sector[][] getSectors() {
        Sector[][] sectors = new Sector[20][15];
        XObject[] objects = getObjects();
        for (int i=0;i<objects.length;i++) {
            if (objects[i] instanceof Sector) {
                sectors[(int)objects[i].getIntAttribute("x")][(int)objects[i].getIntAttribute("y")] = (Sector) objects[i];
            }
        }
        return sectors;
    }
}
