/*
 * Draws a galaxy as a 20 by 15 grid of sector squares with gate links drawn as lines, and turns
 * mouse clicks into sector selections. Each paint first recomputes cell sizes from the panel size
 * in refreshFactors, then fills the background and draws sectors, the selection outline and gates
 * in that order, so gates appear on top. A click is mapped to a grid cell with the same factors
 * and sent to every registered SectorSelectListener, then to the map's own showSector, which
 * stores the selection and repaints. Galaxy, sector and gate object events only swap the sector
 * array or trigger a repaint.
 */
package honk.x2.modding.views;

import honk.x2.modding.Messages;
import honk.x2.modding.events.interfaces.GalaxyChangeListener;
import honk.x2.modding.events.interfaces.ObjectSelectListener;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.events.interfaces.SectorSelector;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Gate;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class GalaxyMap extends JPanel implements View, MouseListener,
        SectorSelector, GalaxyChangeListener, SectorChangeListener,
        ObjectSelectListener, SectorSelectListener {

    public static String[] getNames() {
        // read messages from properties file
        return new String[] { Messages.getString("GalaxyMap.name") };
    }

    /**
     * Always returns null, whatever the name.
     */
    public static int[] getConstFromName(String name) {
        return null; // doesn't support any constructor
    }

    /**
     * Indexed [column][row]; drawing and click handling assume at least 20 columns and 15 rows,
     * and a null entry means no sector at that cell. updateGalaxy replaces this array with the
     * universe's own.
     */
    Sector[][] sectors = new Sector[20][15];

    /**
     * Uses a 5 pixel border and squares half a cell wide, and turns on filled sectors, the
     * selection outline and both valid and invalid gates.
     */
    public GalaxyMap(Universe universe) {
        this(universe, 5, 0.5f, true, true, true, true, Color.WHITE,
                Color.RED, new Color(0x141414), Color.MAGENTA, Color.BLACK);
    }

    /**
     * Holds only SectorSelectListener instances, since addSectorSelectListener is the only place
     * that adds to it.
     */
    ArrayList listeners = new ArrayList();

    Sector selectedSector;

    int selectedSectorX;

    int selectedSectorY;

    /**
     * Stays false until the first showSector call, so no outline is drawn before a selection.
     */
    boolean selected = false;

    private Color validGateColor;
    private Color invalidGateColor;
    private Color backgroundColor;
    private Color noSectorColor;
    private Color selectionColor;

    private int border = 5;

    private float sectorSize = 0.5f;

    /**
     * Pixel width of one grid cell, recomputed on each paint and click.
     */
    private float factorX;

    private float factorY;

    /**
     * Pixel width of the drawn sector square inside a cell, sectorSize times factorX.
     */
    protected int sizeX;

    protected int sizeY;

    /**
     * Gap in pixels between a cell's left edge and its square.
     */
    private int sizeEmptyX;

    private int sizeEmptyY;

    private boolean fillSectors;

    private boolean drawSelection;

    private boolean drawValidGates;

    private boolean drawInvalidGates;

    private float borderPlusEmptyX;

    private float borderPlusEmptyY;

    protected GalaxyMap(Universe universe, int border, float sectorSize,
            boolean fillSectors, boolean drawSelection, boolean drawValidGates,
            boolean drawInvalidGates, Color validGateColor,
            Color invalidGateColor, Color noSectorColor, Color selectionColor,
            Color backgroundColor) {
        // updateGalaxy runs before the drawing fields below are assigned; repaint only queues a
        // paint, so drawing later sees the assigned values.
        this.addMouseListener(this);
        updateGalaxy(universe);
        this.border = border;
        this.sectorSize = sectorSize;
        this.fillSectors = fillSectors;
        this.drawSelection = drawSelection;
        this.drawValidGates = drawValidGates;
        this.drawInvalidGates = drawInvalidGates;
        this.validGateColor = validGateColor;
        this.invalidGateColor = invalidGateColor;
        this.noSectorColor = noSectorColor;
        this.selectionColor = selectionColor;
        this.backgroundColor = backgroundColor;
    }

    public void updateGalaxy(Universe universe) {
        // A null universe throws a NullPointerException here.
        sectors = universe.getSectors();
        repaint();
    }

    public void addSectorSelectListener(SectorSelectListener s) {
        listeners.add(s);
    }

    public void removeSectorSelectListener(SectorSelectListener s) {
        listeners.remove(s);
    }

    /**
     * Registered listeners are notified first, in the order they were added, and then the map
     * updates its own selection, so a map highlights clicks even with no listeners.
     */
    private void notifySectorSelectListeners(Sector sector, int x, int y) {
        int length = listeners.size();
        for (int i = 0; i < length; i++) {
            SectorSelectListener listener = (SectorSelectListener) listeners
                    .get(i);
            listener.showSector(sector, x, y);
        }
        this.showSector(sector, x, y);
    }

    protected void refreshFactors() {
        // The width minus 10 is split into 20 columns and the height minus 10 into 15 rows.
        // Example: a 410 by 310 panel gives factorX and factorY of 20; with sectorSize 0.5 that
        // gives sizeX and sizeY of 10 and gaps of round(10) / 2 = 5.
        factorX = (this.getSize().width - 10) / 20f;
        factorY = (this.getSize().height - 10) / 15f;
        sizeX = Math.round(factorX * sectorSize);
        sizeY = Math.round(factorY * sectorSize);
        sizeEmptyX = Math.round(factorX * (1 - sectorSize)) / 2;
        sizeEmptyY = Math.round(factorY * (1 - sectorSize)) / 2;
        borderPlusEmptyX = border + sizeEmptyX;
        // Y offset of a square's vertical middle within a row: with the numbers above, 5 + 5 + 5 =
        // 15, so getMidY(2) is 40 + 15 = 55.
        borderPlusEmptyY = border + sizeEmptyY + sizeY / 2f;
    }

    /**
     * Left edge of a column's cell; getInnerX adds the gap to reach the square and getMidX adds
     * half the square to reach its centre. With factorX 20, border 5, gap 5 and sizeX 10, column 2
     * gives 45, 50 and 55.
     */
    protected int getX(int sector) {
        return Math.round(sector * factorX + border);
    }

    protected int getInnerX(int sector) {
        return Math.round(sector * factorX + border + sizeEmptyX);
    }

    protected int getMidX(int sector) {
        return Math
                .round(sector * factorX + border + sizeEmptyX + sizeX / 2f);
    }

    /**
     * Row counterparts of the x helpers, using factorY and the y gap.
     */
    protected int getY(int sector) {
        return Math.round(sector * factorY + border);
    }

    protected int getInnerY(int sector) {
        return Math.round(sector * factorY + border + sizeEmptyY);
    }

    protected int getMidY(int sector) {
        return Math.round(sector * factorY + borderPlusEmptyY);
    }

    protected void drawSectors(Graphics g) {
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 15; y++) {
                Sector curSec = sectors[x][y];
                if (curSec != null) {
                    g.setColor(curSec.getColor());
                } else {
                    g.setColor(noSectorColor);
                }
                if (fillSectors) {
                    g.fillRect(getInnerX(x), getInnerY(y), sizeX, sizeY);
                } else {
                    g.drawRect(getInnerX(x), getInnerY(y), sizeX, sizeY);
                }
            }
        }
    }

    /**
     * The outline sits 2 pixels outside the square on every side, hence the -2 offsets and +4
     * sizes.
     */
    protected void drawSelection(Graphics g) {
        if (selected && drawSelection) {
            g.setColor(selectionColor);
            g.drawRect(getInnerX(selectedSectorX) - 2,
                    getInnerY(selectedSectorY) - 2, sizeX + 4, sizeY + 4);
        }
    }

    /**
     * Each Gate in each sector is drawn from its own sector's square towards the cell named by its
     * gx and gy attributes.
     */
    protected void drawGates(Graphics g) {
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 15; y++) {
                Sector curSec = sectors[x][y];
                if (curSec != null) {
                    XObject[] objs = curSec.getObjects();
                    for (int i = 0; i < objs.length; i++) {
                        if (objs[i] instanceof Gate) {
                            Gate gate = (Gate) objs[i];
                            int gx = (int) gate.getIntAttribute("gx");
                            int gy = (int) gate.getIntAttribute("gy");
                            // Validity is decided against the whole sector array; gates in a
                            // hidden category are skipped after their colour is chosen.
                            if (gateIsValid(gate)) {
                                g.setColor(validGateColor);
                                if (!drawValidGates) {
                                    continue;
                                }
                            } else {
                                g.setColor(invalidGateColor);
                                if (!drawInvalidGates) {
                                    continue;
                                }
                            }

                            int fromX = getMidX(x);
                            int fromY = getMidY(y);
                            int toX = getMidX(gx);
                            int toY = getMidY(gy);
                            // On each axis where the two centres differ, both ends move towards
                            // each other by half the square minus 2 pixels, so the line starts and
                            // ends just inside the squares. With sizeX 10 each end moves 3 pixels;
                            // an axis with equal coordinates is left unchanged.
                            if (fromX > toX) {
                                fromX -= sizeX / 2 - 2;
                                toX += sizeX / 2 - 2;
                            } else if (fromX < toX) {
                                fromX += sizeX / 2 - 2;
                                toX -= sizeX / 2 - 2;
                            }
                            if (fromY > toY) {
                                fromY -= sizeY / 2 - 2;
                                toY += sizeY / 2 - 2;
                            } else if (fromY < toY) {
                                fromY += sizeY / 2 - 2;
                                toY -= sizeY / 2 - 2;
                            }

                            // A gate whose target is its own sector is shown as a 4 by 4 dot at
                            // the square's centre; a gid of -1 suppresses drawing in both cases.
                            if (gx == x && gy == y) {
                                if (gate.getIntAttribute("gid") != -1) {
                                    g.fillRect(getMidX(x) - 2, getMidY(y) - 2,
                                            4, 4);
                                }
                            } else if (gate.getIntAttribute("gid") != -1) {
                                g.drawLine(fromX, fromY, toX, toY);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Valid exactly when the validator returns null, meaning no error message.
     */
    protected boolean gateIsValid(Gate gate) {
        String msg = GateValidator.validateGate(gate, sectors);
        if (msg == null) { // no error message
            return true;
        } else {
            return false;
        }
    }

    public void paint(Graphics g) {
        // Factors are recomputed on every paint so the grid follows resizing; the background fill
        // clears the previous frame.
        this.refreshFactors();
        int maxX = this.getSize().width;
        int maxY = this.getSize().height;

        g.setColor(backgroundColor);
        g.fillRect(0, 0, maxX, maxY);

        this.drawSectors(g);
        this.drawSelection(g);
        this.drawGates(g);
    }

    public void mouseClicked(MouseEvent ev) {
        int mouseX = ev.getX();
        int mouseY = ev.getY();
        this.refreshFactors();
        // The cell is the floor of the offset from the border divided by the cell size, so clicks
        // in the gap around a square also select it. Example: with factorX 20 and border 5, mouseX
        // 47 gives 42 / 20 = 2.1, column 2; mouseX 3 gives -0.1, floored to -1, and is ignored.
        int x = (int) Math.floor((mouseX - border) / factorX);
        int y = (int) Math.floor((mouseY - border) / factorY);
        if (x < 0 || y < 0) {
            return;
        } else if (x >= 20 || y >= 15) {
            return;
        } else {
            // The cell's entry may be null, in which case listeners receive a null sector with
            // valid coordinates.
            this.notifySectorSelectListeners(sectors[x][y], x, y);
        }
    }

    public void mousePressed(MouseEvent event) {}

    public void mouseReleased(MouseEvent event) {}

    public void mouseEntered(MouseEvent event) {}

    public void mouseExited(MouseEvent event) {}

    /**
     * The argument is ignored; the whole map repaints since sector colours and gates may have
     * changed.
     */
    public void updateSector(Sector sector) {
        repaint();
    }

    /**
     * Gates are the only objects drawn on the map, so other objects need no repaint.
     */
    public void showObject(XObject obj) {
        if (obj instanceof Gate) {
            repaint();
        }
    }

    /**
     * Runs for clicks on this map and as a listener for other selectors; any sector, null
     * included, is outlined at x and y.
     */
    public void showSector(Sector sector, int x, int y) {
        this.selected = true;
        this.selectedSector = sector;
        selectedSectorX = x;
        selectedSectorY = y;
        repaint();
    }
}
