package honk.x2.modding;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import honk.x2.modding.views.GalaxyMap;
import honk.x2.modding.views.Options;
import honk.x2.modding.views.TreeView;
import honk.x2.modding.xobjects.XObject;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The views of the start layout, and how they tell each other of a selection. */
public class ViewsTest {

	GalaxyEditor editor;

	@Before
	public void start() throws Exception {
		editor = Editor.start();
	}

	@After
	public void close() throws Exception {
		Editor.close(editor);
	}

	private void clickSector(int x, int y) throws Exception {
		GalaxyMap map = Editor.find(editor, GalaxyMap.class);
		int px = 5 + (int)((map.getWidth() - 10) / 20f * (x + 0.5f));
		int py = 5 + (int)((map.getHeight() - 10) / 15f * (y + 0.5f));
		SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, px, py, 1, false)));
	}

	/** Chooses the row in the Tree View and gives its object. */
	private XObject chooseInTree(int row) throws Exception {
		JTree tree = (JTree)Editor.get(Editor.find(editor, TreeView.class), "tree");
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(row));
		return (XObject)((DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent()).getUserObject();
	}

	private String statusBar() throws Exception {
		return Editor.find((JPanel)Editor.get(editor, "statusBar"), JLabel.class).getText();
	}

	@Test
	public void showParentOfASectorLeavesTheTreeViewSelecting() throws Exception {
		clickSector(0, 0);
		Options options = Editor.find(editor, Options.class);
		assertTrue(Editor.press(options, Messages.getString("Options.ShowParent")));
		SwingUtilities.invokeAndWait(() -> { });
		assertSame(Editor.get(editor, "universe"), Editor.get(options, "active"));
		clickSector(0, 0);
		XObject chosen = chooseInTree(1);
		assertSame(chosen, Editor.get(options, "active"));
		assertTrue(statusBar(), statusBar().startsWith(chosen + " - x:"));
	}
}
