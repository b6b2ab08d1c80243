/*
 * Builds an HTML summary of the whole universe and shows it as one label inside a scroll pane.
 * refresh walks every sector, counts sectors per race, and counts stations, docks, gates,
 * asteroids by type and ships. It also tallies ship classes in a map. It then renders three tables
 * through showStats and showHashMap. Every selection or change event, and a galaxy swap, rebuilds
 * everything from scratch, so nothing is kept between calls.
 */
package honk.x2.modding.views;

import honk.x2.modding.Messages;
import honk.x2.modding.events.interfaces.GalaxyChangeListener;
import honk.x2.modding.events.interfaces.ObjectSelectListener;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Asteroid;
import honk.x2.modding.xobjects.Dock;
import honk.x2.modding.xobjects.Gate;
import honk.x2.modding.xobjects.Race;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Ship;
import honk.x2.modding.xobjects.Station;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Statistics extends JPanel implements 
  View,
  SectorSelectListener,
  ObjectSelectListener,
  SectorChangeListener,
  GalaxyChangeListener
{
    public static String[] getNames()
    {
        return new String[]{Messages.getString("Statistics.title")};
    }
    public static int[] getConstFromName(String name)
    {
        return null;
    }
    
    private Universe universe;
    
    JScrollPane jsp;
    JPanel content;
    /**
     * Shared formatter that always shows exactly two decimals, so 3 prints as 3.00. It uses the
     * default locale, so the decimal separator can be a comma.
     */
    static NumberFormat nf = NumberFormat.getNumberInstance();
    static
    {
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
    }
    public Statistics(Universe universe)
    {
        this.universe = universe;
        setLayout(new GridLayout(1, 1));
        content = new JPanel(new FlowLayout());
        jsp = new JScrollPane(content);
        add(jsp);
        
        // Fills the panel once so it is not blank before the first event arrives.
        refresh();
    }
    
    private void refresh()
    {
        Sector[][] sectors = universe.getSectors();
        
        // Indexed by the sector's "r" attribute, which must be 0 to 19 to fit.
        int[] races = new int[20];
        // The per-cell arrays use the index y times the column count plus x. With 20 columns, the
        // cell at x 3, y 2 lands at 43. The 300 slots fit a grid of up to 300 cells, such as 20 by
        // 15.
        int[] stations = new int[300];
        int[] asteroids = new int[300];
        int[] ore = new int[300];
        int[] silicon = new int[300];
        int[] nividium = new int[300];
        int[] docks = new int[300];
        int[] gates = new int[300];
        int[] ships = new int[300];
        HashMap shipTypes = new HashMap();
        
        int sectorCount = 0;
        for(int x = 0; x < sectors.length; x++)
        {
            // The row count is taken from the first column, so the grid is treated as rectangular.
            for(int y = 0; y < sectors[0].length; y++)
            {
                if(sectors[x][y] != null)
                {
                    sectorCount++;
                    
                    int race = (int)sectors[x][y].getIntAttribute("r");
                    races[race]++;
                    
                    XObject[] objs = sectors[x][y].getObjects();
                    for(int i = 0; i < objs.length; i++)
                    {
                        if(objs[i] instanceof Station)
                        {
                            // Later code uses only the totals of these arrays, so the per-cell
                            // split does not change the report.
                            stations[y * sectors.length + x]++;
                        }
                        
                        if(objs[i] instanceof Dock)
                        {
                            docks[y * sectors.length + x]++;
                        }
                        
                        if(objs[i] instanceof Gate)
                        {
                            gates[y * sectors.length + x]++;
                        }
                        
                        if(objs[i] instanceof Asteroid)
                        {
                            asteroids[y * sectors.length + x]++;
                            
                            // Asteroid type 0, 1 or 2 feeds the ore, silicon or nividium count.
                            // Any other type counts only toward asteroids.
                            if(objs[i].getIntAttribute("atype") == 0)
                            {
                                ore[y * sectors.length + x]++;
                            }
                            if(objs[i].getIntAttribute("atype") == 1)
                            {
                                silicon[y * sectors.length + x]++;
                            }
                            if(objs[i].getIntAttribute("atype") == 2)
                            {
                                nividium[y * sectors.length + x]++;
                            }
                        }
                        
                        if(objs[i] instanceof Ship)
                        {
                            ships[y * sectors.length + x]++;
                            
                            Ship ship = (Ship)objs[i];
                            
                            // Null classes are grouped under the localized "other" label. A
                            // trailing A is removed so that, for example, "M3A" is counted
                            // together with "M3".
                            String type = ship.getShipClass();
                            if(type == null)
                            {
                                type = Messages.getString("Statistics.ShipTypes.Other");
                            }
                            if(type.endsWith("A"))
                            {
                                type = type.substring(0, type.length() - 1);
                            }
                            
                            Integer classCount = (Integer)shipTypes.get(type);
                            int val = 0;
                            if(classCount != null)
                            {
                                val = classCount.intValue();
                            }
                            // Stores the class count incremented by one, starting from 0 for a
                            // class not seen before.
                            shipTypes.put(type, new Integer(val + 1));
                        }
                    }
                }
            }
        }

        String table = "<html><body>";
        table += "<table border=\"1\">";
        
        table += "<tr><th>" + Messages.getString("Statistics.Race") + "</th><th>" + Messages.getString("Statistics.SectorCount") + "</th></tr>";
        for(int i = 0; i < races.length; i++)
        {
            String raceStr;
            // The assignment is on the left of ||, so raceStr is always set before it is used
            // below. A row appears when the race has a name or owns at least one sector; unnamed
            // codes that have sectors are listed by number.
            if((raceStr = Race.stringFrom(i)) != null || races[i] > 0)
            {
                table += "<tr>";
                table += "<td>" + (raceStr != null ? raceStr : String.valueOf(i)) + "</td>";
                table += "<td>" + races[i] + "</td>";
                table += "</tr>";
            }
        }
        table += "<tr><td>" + Messages.getString("Statistics.Overall") + "</td><td>" + sectorCount + "</td></tr>";
        table += "</table>";
        
        table += "<br>";
        
        table += "<table border=\"1\">";
        table += "<tr><th></th><th>" + Messages.getString("Statistics.Overall") + "</th><th>" + Messages.getString("Statistics.PerSector") + "</th></tr>";
        table += showStats(Messages.getString("Statistics.Stations"), stations, sectorCount);
        table += showStats(Messages.getString("Statistics.Docks"), docks, sectorCount);
        table += showStats(Messages.getString("Statistics.Gates"), gates, sectorCount);
        table += showStats(Messages.getString("Statistics.Asteroids"), asteroids, sectorCount);
        table += showStats(Messages.getString("Statistics.Ore"), ore, sectorCount);
        table += showStats(Messages.getString("Statistics.Silicon"), silicon, sectorCount);
        table += showStats(Messages.getString("Statistics.Nividium"), nividium, sectorCount);
        table += showStats(Messages.getString("Statistics.Ships"), ships, sectorCount);
        table += "</table>";
        
        table += "<br>";
        
        table += showHashMap(shipTypes, Messages.getString("Statistics.ShipTypes"), Messages.getString("Statistics.ShipTypes.Other"), sectorCount);
        
        table += "</body></html>";
        
        // Swaps in the new label in place of the old one. revalidate lets the scroll pane take on
        // the new size.
        content.removeAll();
        content.add(new JLabel(table));
        jsp.revalidate();
    }
    
    /**
     * Renders the counts as rows sorted by name, with showLast forced to the end, each showing the
     * total and the total divided by sectorCount. Each entry goes through Map.Entry.toString,
     * which gives "key=value" for HashMap entries, and the cells are cut from that string. For
     * example, "M3=12" with 4 sectors becomes the row M3, 12, 3.00.
     */
    private String showHashMap(HashMap map, String name, String showLast, float sectorCount)
    {
        String text = "<table border=\"1\"><tr><th>";
        text += name;
        text += "</th><th>";
        text += Messages.getString("Statistics.Overall");
        text += "</th><th>";
        text += Messages.getString("Statistics.PerSector");
        text += "</th></tr>";
        
        Set set = map.entrySet();
        Object[] array = set.toArray();
        String[] strArray = new String[array.length];
        
        for(int i = 0; i < array.length; i++)
        {
            strArray[i] = array[i].toString();
        }
        Arrays.sort(strArray, new StringComparer(showLast));
        
        for(int i = 0; i < strArray.length; i++)
        {
            text += "<tr><td>";
            // Splits at the first "=", turning key and count into two cells.
            text += strArray[i].replaceFirst("=", "</td><td>");
            text += "</td><td>";
            // The greedy .* removes everything through the last "=", leaving only the count.
            String val = strArray[i].replaceFirst(".*=", "");
            // Integer divided by float is float division, so zero sectors gives infinity or NaN
            // instead of an exception.
            text += nf.format(new Float(Integer.parseInt(val) / sectorCount));
            text += "</td></tr>";
        }
        
        text += "</tr></table>";
        return text;
    }
    
    /**
     * Compares "key=value" strings by the part before the first "=" only. The showLast key sorts
     * after every other key, and equal keys fall through to compareTo, which returns 0.
     */
    class StringComparer implements Comparator
    {
        private String showLast;
        public StringComparer(String last)
        {
            showLast = last;
        }
        public int compare(Object o1, Object o2)
        {
            String s0 = (String)o1;
            s0 = s0.substring(0, s0.indexOf("="));
            String s1 = (String)o2;
            s1 = s1.substring(0, s1.indexOf("="));
            
            if(!s0.equals(s1))
            {
                if(s0.equals(showLast))
                {
                    return 1;
                }
                else if(s1.equals(showLast))
                {
                    return -1;
                }
            }
            return s0.compareTo(s1);
        }
    }
    
    /**
     * Sums all per-cell counts and divides by the sector count as floats. For example, 30 stations
     * over 8 sectors gives 3.75.
     */
    private String showStats(String name, int[] values, int sectors)
    {
        int overall = 0;
        float perSector = 0.0f;
        
        for(int i = 0; i < values.length; i++)
        {
            overall += values[i];
        }
        perSector = (float)overall / (float)sectors;
        
        String strPerSector = nf.format(new Float(perSector));
        return "<tr><td>" + name + "</td>" + 
               "<td>"   + overall  + "</td>" +
               "<td>"   + strPerSector   + "</td>" +
               "</tr>";
    }
    
    /**
     * Each listener callback recomputes the whole report; the sector or object it is given is not
     * used.
     */
    public void showSector(Sector sector, int x, int y)
    {
        refresh();
    }

    public void showObject(XObject obj)
    {
        refresh();
    }

    public void updateSector(Sector sector)
    {
        refresh();
    }
    public void updateGalaxy(Universe universe)
    {
        // The new universe is stored before refresh, because refresh reads its sectors from this
        // field.
        this.universe = universe;
        refresh();
    }
}
