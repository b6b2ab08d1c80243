package honk.x2.modding.events.interfaces;

/**
 * An event-handling interface for firing events with a
 * {@link GalaxyChangeListener}.
 */
public interface GalaxyChanger {
    /**
     * Adds a listener to this sender.
     */
    public void addGalaxyChangeListener(GalaxyChangeListener v);

    /**
     * Removes a listener from this sender.
     */
    public void removeGalaxyChangeListener(GalaxyChangeListener v);
}
