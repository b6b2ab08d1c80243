package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import honk.x2.modding.views.SectorView;
import honk.x2.modding.xobjects.Universe;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** File > Save of the start map, and closing a view. */
public class SaveAndCloseTest {

	@Test
	public void saveWritesTheMapAndOneNamesFilePerLanguage() throws Exception {
		GalaxyEditor editor = Editor.start();
		((Universe)Editor.get(editor, "universe")).getSectors()[1][0].setName("44", "Renamed Current");
		Editor.choose(editor, "GalaxyEditor.FileMenu", Messages.getString("GalaxyEditor.FileMenu.Save"));
		Editor.close(editor);
		assertTrue(new String(Files.readAllBytes(Paths.get("galaxy44.lang")), StandardCharsets.UTF_8).contains("Renamed Current"));
		assertTrue(new String(Files.readAllBytes(Paths.get("galaxy49.lang")), StandardCharsets.UTF_8).contains("Blaue Stroemung"));
		editor = Editor.launch();
		assertEquals("Renamed Current", ((Universe)Editor.get(editor, "universe")).getSectors()[1][0].getName("44"));
		Editor.close(editor);
	}

	@Test
	public void aClosedSectorViewIsDetached() throws Exception {
		GalaxyEditor editor = Editor.start();
		Editor.choose(editor, "GalaxyEditor.AddViewMenu", Messages.getString("SectorView.name_Front"));
		JDesktopPane desktop = Editor.find(editor, JDesktopPane.class);
		JInternalFrame frame = desktop.getSelectedFrame();
		SectorView view = (SectorView)frame.getContentPane().getComponent(0);
		assertFalse(((List)Editor.get(view, "positionListeners")).isEmpty());
		SwingUtilities.invokeAndWait(() -> frame.doDefaultCloseAction());
		List selectors = (List)Editor.get(editor, "positionSelector");
		assertFalse(selectors.contains(view));
		for (int i = 0; i < selectors.size(); i++) {
			assertFalse(((List)Editor.get(selectors.get(i), "positionListeners")).contains(view));
		}
		assertEquals(0, ((List)Editor.get(view, "positionListeners")).size());
		Editor.close(editor);
	}
}
