package honk.x2.modding.events.interfaces;

/**
 * An event-handling interface for firing events with a
 * {@link SectorChangeListener}.
 */
public interface SectorChanger {
    /**
     * Adds a listener to this sender.
     */
    public void addSectorChangeListener(SectorChangeListener v);

    /**
     * Removes a listener from this sender.
     */
    public void removeSectorChangeListener(SectorChangeListener v);
}
