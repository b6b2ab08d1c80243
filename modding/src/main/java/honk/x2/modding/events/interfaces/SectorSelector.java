package honk.x2.modding.events.interfaces;

/**
 * An event-handling interface for firing events with a
 * {@link SectorSelectListener}. It is implemented, for example, by the
 * GalaxyMap class, which displays all the sectors in a galaxy.
 */
public interface SectorSelector {
    /**
     * Adds a listener to this sender.
     */
    public void addSectorSelectListener(SectorSelectListener v);

    /**
     * Removes a listener from this sender.
     */
    public void removeSectorSelectListener(SectorSelectListener v);
}
