package honk.x2.modding.views.interfaces;

/**
 * Simple interface marking the GUI components as "View"s.
 */
public interface View {
}
