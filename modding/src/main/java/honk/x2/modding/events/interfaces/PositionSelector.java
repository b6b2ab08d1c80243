package honk.x2.modding.events.interfaces;

/**
 * An event-handling interface for firing events with a
 * {@link PositionSelectListener}.
 */
public interface PositionSelector {
    /**
     * Adds a listener to this sender.
     */
    public void addPositionSelectListener(PositionSelectListener v);

    /**
     * Removes a listener from this sender.
     */
    public void removePositionSelectListener(PositionSelectListener v);
}
