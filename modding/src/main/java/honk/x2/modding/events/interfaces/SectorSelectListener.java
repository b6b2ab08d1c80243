package honk.x2.modding.events.interfaces;

import honk.x2.modding.xobjects.Sector;

/**
 * An event listener that other parts of the framework can host, that will be
 * notified when the user has selected a Sector to show. Senders implementing
 * {@link SectorSelector} call showSector on all registered listeners.
 */
public interface SectorSelectListener {

    /**
     * Messages the view that a Sector has been selected by the user, with the x
     * and y position of the selection.
     * 
     * @param s An object representing the Sector selected or clicked on.
     * @param x The x coordinate of the sector in the map.
     * @param y The y coordinate of the sector in the map.
     */
    public void showSector(Sector s, int x, int y);
}
