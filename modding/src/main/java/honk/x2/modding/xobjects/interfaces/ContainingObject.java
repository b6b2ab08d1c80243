package honk.x2.modding.xobjects.interfaces;

/**
 * A plugin, which can contain other plugins must implement this interface.
 */
public interface ContainingObject {
}
