package honk.x2.modding.events.interfaces;

import honk.x2.modding.xobjects.Sector;

/**
 * An event listener that other parts of the framework can host, that will be
 * notified when a Sector has been modified. Senders implementing
 * {@link SectorChanger} call updateSector on all registered listeners.
 */
public interface SectorChangeListener {

    /**
     * Updates the view with a Sector modified by the user.
     * 
     * @param s An object representing the modified Sector.
     */
    public void updateSector(Sector s);
}
