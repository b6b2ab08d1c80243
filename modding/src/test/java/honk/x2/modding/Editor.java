package honk.x2.modding;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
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

import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import honk.x2.modding.views.GalaxyMap;
import honk.x2.modding.views.Options;
import honk.x2.modding.views.TreeView;
import honk.x2.modding.xobjects.XObject;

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

	/** The menu bar menu named by its message key. */
	public static JMenu menu(GalaxyEditor editor, String menuKey) {
		for (int i = 0; i < editor.getJMenuBar().getMenuCount(); i++) {
			if (editor.getJMenuBar().getMenu(i).getText().equals(Messages.getString(menuKey))) {
				return editor.getJMenuBar().getMenu(i);
			}
		}
		return null;
	}

	/** The item of a menu bar menu, named by the menu's message key and the item's text. */
	public static JMenuItem menuItem(GalaxyEditor editor, String menuKey, String item) {
		JMenu menu = menu(editor, menuKey);
		for (int j = 0; j < menu.getItemCount(); j++) {
			JMenuItem menuItem = menu.getItem(j);
			if (menuItem != null && menuItem.getText().equals(item)) {
				return menuItem;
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

	/** Waits for the file chooser, picks the file and approves it. */
	public static void approve(File file) throws Exception {
		JFileChooser chooser = waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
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
		SwingUtilities.invokeAndWait(() -> { });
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

	/** Clicks the sector's cell on the editor's (first) Galaxy Map. */
	public static void clickSector(GalaxyEditor editor, int x, int y) throws Exception {
		clickSector(find(editor, GalaxyMap.class), x, y);
	}

	public static void clickSector(GalaxyMap map, int x, int y) throws Exception {
		int px = 5 + (int)((map.getWidth() - 10) / 20f * (x + 0.5f));
		int py = 5 + (int)((map.getHeight() - 10) / 15f * (y + 0.5f));
		SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, px, py, 1, false)));
	}

	/** Clicks the object's sector on the Galaxy Map, then the object in the Tree View. */
	public static void select(GalaxyEditor editor, XObject obj) throws Exception {
		clickSector(editor, (int)obj.getSector().getIntAttribute("x"), (int)obj.getSector().getIntAttribute("y"));
		JTree tree = (JTree)get(find(editor, TreeView.class), "tree");
		Enumeration nodes = ((DefaultMutableTreeNode)tree.getModel().getRoot()).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			if (node.getUserObject() == obj) {
				SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(node.getPath())));
				return;
			}
		}
		throw new AssertionError(obj + " not in the Tree View");
	}

	/** The text of the editor's status bar. */
	public static String statusBar(GalaxyEditor editor) throws Exception {
		return find((JPanel)get(editor, "statusBar"), JLabel.class).getText();
	}

	/**
	 * Waits for a question with a list, picks the entry whose text starts with the given text and
	 * gives the entries offered.
	 */
	public static Object[] pick(String text) throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		Object[] values = pane.getSelectionValues();
		for (int i = 0; i < values.length; i++) {
			if (String.valueOf(values[i]).startsWith(text)) {
				Object value = values[i];
				SwingUtilities.invokeAndWait(() -> {
					pane.setInputValue(value);
					pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
				});
				return values;
			}
		}
		throw new AssertionError("no " + text + " offered");
	}

	/** The Options field of the attribute. */
	public static JTextField field(GalaxyEditor editor, String attribute) {
		List fields = all(find(editor, Options.class), JTextField.class);
		for (int i = 0; i < fields.size(); i++) {
			if (attribute.equals(((JTextField)fields.get(i)).getClientProperty("name"))) {
				return (JTextField)fields.get(i);
			}
		}
		return null;
	}

	/** Types into the Options field of the attribute and presses Enter, without waiting. */
	public static void enter(GalaxyEditor editor, String attribute, String text) {
		JTextField field = field(editor, attribute);
		SwingUtilities.invokeLater(() -> {
			field.setText(text);
			field.postActionEvent();
		});
	}

	/** The first object directly in the given one that shows the given text. */
	public static XObject object(XObject in, String name) {
		XObject[] objects = in.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].toString().equals(name)) {
				return objects[i];
			}
		}
		return null;
	}
}
