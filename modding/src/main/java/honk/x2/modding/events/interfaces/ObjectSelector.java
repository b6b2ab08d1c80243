package honk.x2.modding.events.interfaces;

/**
 * An event-handling interface for firing events with an
 * {@link ObjectSelectListener}.
 */
public interface ObjectSelector {
    /**
     * Adds a listener to this sender.
     */
    public void addObjectSelectListener(ObjectSelectListener v);

    /**
     * Removes a listener from this sender.
     */
    public void removeObjectSelectListener(ObjectSelectListener v);
}
