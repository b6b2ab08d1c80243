package honk.x2.modding.events.interfaces;

import honk.x2.modding.xobjects.XObject;

/**
 * An event listener that other parts of the framework can host, that will be
 * notified when the user has selected an {@link XObject} to show. Senders
 * implementing {@link ObjectSelector} call showObject on all registered
 * listeners.
 */
public interface ObjectSelectListener {
    /**
     * Messages the view that an object has been selected by the user.
     * 
     * @param o The Object selected or clicked.
     */
    public void showObject(XObject o);
}
