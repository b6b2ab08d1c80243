package honk.x2.modding.events.interfaces;

/**
 * An event listener that other parts of the framework can host, that will be
 * notified when the user has selected a position to show. Senders
 * implementing {@link PositionSelector} call selectPosition() on all
 * registered listeners.
 */
public interface PositionSelectListener {
    /**
     * Messages the view that a location has been selected by the user.
     * 
     * @param x The x position of the object
     * @param y The y position of the object
     * @param z The z position of the object
     */
    public void selectPosition(long x, long y, long z);
}
