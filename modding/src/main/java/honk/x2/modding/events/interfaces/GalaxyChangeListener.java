package honk.x2.modding.events.interfaces;

import honk.x2.modding.xobjects.Universe;

/**
 * An event listener that other parts of the framework can host, that respond
 * when a new Galaxy/Universe is selected by the user. Senders implementing
 * {@link GalaxyChanger} call updateGalaxy on all registered listeners.
 */
public interface GalaxyChangeListener {

    /**
     * Updates the view with a Galaxy selected by the user.
     * 
     * @param u An object representing the Galaxy selected by the user.
     */
    public void updateGalaxy(Universe u);
}
