package honk.x2.modding;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs the editor as its users do, in a copy of the program's folder (the working
 * folder the build gives the tests), and finds the windows and dialogs it opens.
 */
public class Editor {

	/** Lays the program's folder anew, without names files, and starts the editor in it. */
	public static GalaxyEditor start() throws Exception {
		Path root = Paths.get(System.getProperty("programFolder"));
		Path here = Paths.get("").toAbsolutePath();
		try (Stream<Path> old = Files.list(here)) {
			old.filter(p -> p.toString().endsWith(".lang")).forEach(p -> p.toFile().delete());
		}
		Files.copy(root.resolve("galaxy.xml"), here.resolve("galaxy.xml"), StandardCopyOption.REPLACE_EXISTING);
		copyTree(root.resolve("distrib"), here.resolve("distrib"));
		Files.createDirectories(here.resolve("base"));
		Path packer = here.resolve("base/x2build.exe");
		Files.deleteIfExists(packer);
		Files.createSymbolicLink(packer, root.resolve("stubs/x2build"));
		return launch();
	}

	/** Starts the editor as main does, in the folder as it is. */
	public static GalaxyEditor launch() throws Exception {
		GalaxyEditor.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		for (int i = frames.length - 1; i >= 0; i--) {
			if (frames[i] instanceof GalaxyEditor && frames[i].isShowing()) {
				return (GalaxyEditor)frames[i];
			}
		}
		throw new IllegalStateException("no editor window");
	}

	public static void close(GalaxyEditor editor) throws Exception {
		SwingUtilities.invokeAndWait(() -> editor.dispose());
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>)files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** The item of a menu bar menu, both named by their message keys or texts. */
	public static JMenuItem menuItem(GalaxyEditor editor, String menuKey, String item) {
		for (int i = 0; i < editor.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = editor.getJMenuBar().getMenu(i);
			if (menu.getText().equals(Messages.getString(menuKey))) {
				for (int j = 0; j < menu.getItemCount(); j++) {
					JMenuItem menuItem = menu.getItem(j);
					if (menuItem != null && menuItem.getText().equals(item)) {
						return menuItem;
					}
				}
			}
		}
		return null;
	}

	/** Chooses the item and waits until the editor has handled it. */
	public static void choose(GalaxyEditor editor, String menuKey, String item) throws Exception {
		JMenuItem menuItem = menuItem(editor, menuKey, item);
		SwingUtilities.invokeAndWait(() -> menuItem.doClick(0));
	}

	/** Chooses the item without waiting, for items that open a dialog. */
	public static void chooseLater(GalaxyEditor editor, String menuKey, String item) {
		JMenuItem menuItem = menuItem(editor, menuKey, item);
		SwingUtilities.invokeLater(() -> menuItem.doClick(0));
	}

	/** Waits for a component of the given class in any showing window. */
	public static <T extends Component> T waitFor(Class<T> type) throws InterruptedException {
		for (int tries = 0; tries < 600; tries++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].isShowing()) {
					T found = find(windows[i], type);
					if (found != null) {
						return found;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Waits for a dialog with the given title. */
	public static JDialog waitForDialog(String title) throws InterruptedException {
		for (int tries = 0; tries < 600; tries++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing() && title.equals(((JDialog)windows[i]).getTitle())) {
					return (JDialog)windows[i];
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Every component of the given class inside c, in order. */
	public static <T extends Component> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			Component[] children = ((Container)c).getComponents();
			for (int i = 0; i < children.length; i++) {
				found.addAll(all(children[i], type));
			}
		}
		return found;
	}

	public static <T extends Component> T find(Component c, Class<T> type) {
		if (type.isInstance(c) && c.isShowing()) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			Component[] children = ((Container)c).getComponents();
			for (int i = 0; i < children.length; i++) {
				T found = find(children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a message or question, answers it with the given value and gives its message. */
	public static String answer(Object value) throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
		return message;
	}

	/** Presses the button with the given text. */
	public static boolean press(Container in, String text) throws Exception {
		Component[] children = in.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof AbstractButton && text.equals(((AbstractButton)children[i]).getText())) {
				AbstractButton button = (AbstractButton)children[i];
				SwingUtilities.invokeLater(() -> button.doClick(0));
				return true;
			}
			if (children[i] instanceof Container && press((Container)children[i], text)) {
				return true;
			}
		}
		return false;
	}

	public static Object get(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static Object call(Object owner, String name, Class[] types, Object[] args) throws Exception {
		Method m = (owner instanceof Class ? (Class)owner : owner.getClass()).getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(owner instanceof Class ? null : owner, args);
	}
}
