package honk.x2.modding;

import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Universe;

import org.junit.After;
import org.junit.Before;

/** Test base: each test starts the editor on the sample map and closes it afterwards. */
public abstract class OpenEditor {

	GalaxyEditor editor;
	Sector[][] sectors;

	@Before
	public void start() throws Exception {
		editor = Editor.start();
		sectors = ((Universe)Editor.get(editor, "universe")).getSectors();
	}

	@After
	public void close() throws Exception {
		Editor.close(editor);
	}
}
