/*
 * Prints the galaxy map on a single page and writes each sector's name, a line of notable stations
 * and a line of notable ship classes over it. print resizes the component to fit the page, paints
 * it through the overridden paint, and then restores the earlier size. paint draws the inherited
 * map first and then calls drawDescription. drawDescription calls getLongestText, which also sets
 * the shared maxY line count. It then chooses one font size at which that text fits the parent's
 * sizeX and sizeY cell size.
 */
package honk.x2.modding.views;

import honk.x2.modding.Messages;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Dock;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Ship;
import honk.x2.modding.xobjects.Station;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.AttributedString;
import java.util.Map;

public class PrintableGalaxyMap extends GalaxyMap implements View, Printable
{
    /**
     * Returns the single localized name under which this view is offered.
     */
    public static String[] getNames()
    {
        return new String[]{Messages.getString("PrintableGalaxyMap.name")};
    }
    /**
     * Returns null for every name.
     */
    public static int[] getConstFromName(String name)
    {
        return null;
    }
    /**
     * Language key passed to each Sector.getName call, so sector names come out in the language
     * this message resolves to.
     */
    private String lang = Messages.getString("GalaxyEditor.lang");
    
    public PrintableGalaxyMap(Universe universe)
    {
        super(universe, 5, 0.9f, false, false, true, false, Color.black, Color.white, Color.white, Color.white, Color.white);
    }
    
    /**
     * Only page index 0 exists, so the whole map prints on one page. Any later index returns
     * NO_SUCH_PAGE, which tells the print system to stop asking.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        if(pageIndex > 0)
        {
            return Printable.NO_SUCH_PAGE;
        }
        
        Dimension oldSize = getSize();
        // The height is capped at the imageable width, so on a page with a 468 by 648 point
        // printable area the map is sized 468 by 468. Both sizes are cut to int.
        setSize((int)pageFormat.getImageableWidth(), (int)Math.min(pageFormat.getImageableHeight(), pageFormat.getImageableWidth()));
        
        Graphics2D g2d = (Graphics2D)graphics;
        // Moves the origin to the corner of the printable area, so painting at 0,0 lands inside
        // the margins.
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        paint(g2d);
        
        // Puts back the size the component had on screen before printing.
        setSize(oldSize);
        return Printable.PAGE_EXISTS;
    }
    
    String font = Messages.getString("PrintableGalaxyMap.Font");
    /**
     * Point size that drawDescription starts from when it searches downward for a font that fits.
     */
    int maxFontSize = 30;
    
    /**
     * Largest number of text rows any sector needs. getLongestText sets it and drawDescription
     * reads it. It is only ever raised and never reset.
     */
    private int maxY = 0;
    /**
     * Measures at maxFontSize each space-separated word of every sector name, plus the two full
     * summary strings, and returns whichever is widest. Words are measured rather than whole names
     * because drawDescription prints one word per row. The default " " is returned only if nothing
     * measures wider than zero.
     */
    private String getLongestText(Graphics2D g2d)
    {
        String max = " ";
        double maxSize = 0;
        
        Font f = new Font(Messages.getString("PrintableGalaxyMap.Font"), Font.PLAIN, maxFontSize);
        
        // Scans a fixed 20 by 15 grid of the inherited sectors array.
        for(int x = 0; x < 20; x++)
        {
            for(int y = 0; y < 15; y++)
            {
                if(sectors[x][y] != null && sectors[x][y].getName(lang) != null)
                {
                    String[] names = sectors[x][y].getName(lang).split(" ");
                    for(int i = 0; i < names.length; i++)
                    {
                        if(f.getStringBounds(names[i], g2d.getFontRenderContext()).getWidth() > maxSize)
                        {
                            max = names[i];
                            maxSize = f.getStringBounds(names[i], g2d.getFontRenderContext()).getWidth();
                        }
                    }
                    // A sector needs one row per word plus two more for the station and ship
                    // lines, so a three-word name needs 5 rows.
                    if(names.length + 2 > maxY)
                    {
                        maxY = names.length + 2;
                    }
                }
            }
        }
        // The station line is widest when all three station names appear, so that full string is
        // measured. The ship line below is handled the same way.
        String maxStationString = Messages.getString("PrintableGalaxyMap.ShipYard") +
                                  " " + Messages.getString("PrintableGalaxyMap.DryDock") +
                                  " " + Messages.getString("PrintableGalaxyMap.EquipmentDock");
        
        if(f.getStringBounds(maxStationString, g2d.getFontRenderContext()).getWidth() > maxSize)
        {
            max = maxStationString;
            maxSize = f.getStringBounds(maxStationString, g2d.getFontRenderContext()).getWidth();
        }
        String maxShipString = Messages.getString("PrintableGalaxyMap.M1") +
                               " " + Messages.getString("PrintableGalaxyMap.M2") +
                               " " + Messages.getString("PrintableGalaxyMap.TL");
        
        if(f.getStringBounds(maxShipString, g2d.getFontRenderContext()).getWidth() > maxSize)
        {
            max = maxShipString;
            maxSize = f.getStringBounds(maxShipString, g2d.getFontRenderContext()).getWidth();
        }
        return max;
    }
    
    /**
     * The font is chosen once for all sectors, so every label on the page shares one size.
     */
    private void drawDescription(Graphics g)
    {
        int border = 2;
        g.setColor(Color.black);
        Graphics2D g2d = (Graphics2D)g;
        String longest = getLongestText(g2d);
        
        Font f = null;
        // Tries sizes from maxFontSize down to 2 and stops at the first one where the longest
        // string plus the border fits sizeX and maxY rows fit sizeY. For example, with sizeY 100,
        // border 2 and maxY 5, size 20 needs 102 and fails, while 19 needs 97 and fits if the
        // width also fits. If no size fits, f is left at size 2 from the last pass.
        for(int i = maxFontSize; i > 1; i--)
        {
            f = new Font(Messages.getString("PrintableGalaxyMap.Font"), Font.PLAIN, i);
            Rectangle2D textSize = f.getStringBounds(longest, g2d.getFontRenderContext());
            if(textSize.getWidth() + border < sizeX && maxY * f.getSize() + border < sizeY)
            {
                break;
            }
        }
        
        int fontSize = f.getSize();
        // The font travels as attributes on each AttributedString, so drawString uses it without
        // changing the Graphics font.
        Map fontAttributes = f.getAttributes();
        for(int x = 0; x < 20; x++)
        {
            for(int y = 0; y < 15; y++)
            {
                if(sectors[x][y] != null)
                {
                    int xPos = getInnerX(x) + border;
                    // fontSize is added because drawString places text by its baseline; without it
                    // the first row would sit above the cell.
                    int yPos = getInnerY(y) + fontSize + border;
                    
                    String text = sectors[x][y].getName(lang);
                    // i is declared outside the loop so the station line lands on the row after
                    // the last name word. With a null name, i stays 0 and the station line takes
                    // the first row.
                    int i = 0;
                    if(text != null)
                    {
                        String[] lines = text.split(" ");
                        for(i = 0; i < lines.length; i++)
                        {
                            // Empty pieces from doubled spaces are not drawn but still use up a
                            // row, since i still advances.
                            if(!lines[i].equals(""))
                            {
                                AttributedString str = new AttributedString(lines[i], fontAttributes);
                                g.drawString(str.getIterator(), xPos, yPos + i * fontSize);
                            }
                        }
                    }
                    String stations = getStationString(sectors[x][y]);
                    AttributedString str = new AttributedString(stations, fontAttributes);
                    g.drawString(str.getIterator(), xPos, yPos + i * fontSize);
                    
                    i++;
                    String ships = getShipString(sectors[x][y]);
                    str = new AttributedString(ships, fontAttributes);
                    g.drawString(str.getIterator(), xPos, yPos + i * fontSize);
                }
            }
        }
    }
    
    /**
     * Reads the subtype attribute "s" of each child object. A Dock with subtype 6 to 10 sets the
     * equipment-dock flag. A Station with 0 to 4 sets the shipyard flag, and a Station with 179 to
     * 183 sets the dry-dock flag.
     */
    private String getStationString(Sector sector)
    {
        boolean shipYard = false;
        boolean dryDock = false;
        boolean equipmentDock = false;
        XObject[] objects = sector.getObjects();
        for(int i = 0; i < objects.length; i++)
        {
            if(objects[i] instanceof Dock)
            {
                long subtype = objects[i].getIntAttribute("s");
                if(subtype >= 6 && subtype <= 10)
                {
                    equipmentDock = true;
                }
            }
            if(objects[i] instanceof Station)
            {
                long subtype = objects[i].getIntAttribute("s");
                if(subtype >= 0 && subtype <= 4)
                {
                    shipYard = true;
                }
                if(subtype >= 179 && subtype <= 183)
                {
                    dryDock = true;
                }
            }
        }
        
        // Names are appended in the order shipyard, equipment dock, dry dock, each followed by a
        // space except the last.
        String returnVal = "";
        if(shipYard)
        {
            returnVal += Messages.getString("PrintableGalaxyMap.ShipYard") + " ";
        }
        if(equipmentDock)
        {
            returnVal += Messages.getString("PrintableGalaxyMap.EquipmentDock") + " ";
        }
        if(dryDock)
        {
            returnVal += Messages.getString("PrintableGalaxyMap.DryDock");
        }
        
        // A single space replaces an empty result because AttributedString rejects empty text when
        // attributes are given. It also keeps the row in place.
        if(returnVal.equals(""))
        {
            returnVal = " ";
        }
        
        return returnVal;
    }
    
    /**
     * Marks the M1, M2 and TL ship classes, matched case-insensitively. A null class matches none,
     * since equalsIgnoreCase returns false for null. The result is built the same way as the
     * station line.
     */
    private String getShipString(Sector sector)
    {
        boolean m1 = false;
        boolean m2 = false;
        boolean tl = false;
        XObject[] objects = sector.getObjects();
        for(int i = 0; i < objects.length; i++)
        {
            if(objects[i] instanceof Ship)
            {
                Ship ship = (Ship)objects[i];
                String shipClass = ship.getShipClass();
                if("M1".equalsIgnoreCase(shipClass))
                {
                    m1 = true;
                }
                else if("M2".equalsIgnoreCase(shipClass))
                {
                    m2 = true;
                }
                else if("TL".equalsIgnoreCase(shipClass))
                {
                    tl = true;
                }
            }
        }
        
        String returnVal = "";
        if(m1)
        {
            returnVal += Messages.getString("PrintableGalaxyMap.M1") + " ";
        }
        if(m2)
        {
            returnVal += Messages.getString("PrintableGalaxyMap.M2") + " ";
        }
        if(tl)
        {
            returnVal += Messages.getString("PrintableGalaxyMap.TL");
        }
        
        if(returnVal.equals(""))
        {
            returnVal = " ";
        }
        
        return returnVal;
    }
    
    /**
     * The inherited map is painted first so the text ends up on top. print goes through this same
     * method.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        drawDescription(g);
    }
}
