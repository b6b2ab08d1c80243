/*
 * Starts the editor in a fresh copy of the program folder, calls its private export(String,
 * String) by reflection with a target folder and a mod name, closes it, and then checks the packed
 * mod on disk. The catalogue and data file are checked against the sizes of the source files in
 * the working folder.
 */
package honk.x2.modding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Export: the map packed as a game mod with base/x2build.exe. */
public class ExportTest {

	@Rule
	public TemporaryFolder target = new TemporaryFolder();

	@Test
	public void exportPacksTheMapItsNamesAndTheDistribFiles() throws Exception {
		GalaxyEditor editor = Editor.start();
		// The folder name holds a space; the listings below check that exactly this folder was
		// made, with just the mod folder mymap inside.
		File folder = new File(target.getRoot(), "exp C");
		Editor.call(editor, "export", new Class[] {String.class, String.class},
			new Object[] {folder.getPath(), "mymap"});
		Editor.close(editor);
		assertEquals("[exp C]", Arrays.toString(target.getRoot().list()));
		assertEquals("[mymap]", Arrays.toString(folder.list()));
		File mod = new File(folder, "mymap");
		assertTrue(new File(mod, "scripts/setup.map.loadnames.xml").isFile());
		// The catalogue's first line names the data file, and every later line ends in a space and
		// a byte size, for example "maps/mymap.xml" followed by the length of galaxy.xml; those
		// sizes summed must equal the length of mymap.dat.
		List cat = Files.readAllLines(new File(mod, "mods/mymap.cat").toPath());
		assertEquals("mymap.dat", cat.get(0));
		long size = 0;
		for (int i = 1; i < cat.size(); i++) {
			size += Long.parseLong(((String)cat.get(i)).replaceAll(".* ", ""));
		}
		String files = cat.toString();
		assertTrue(files, files.contains("maps/mymap.xml " + new File("galaxy.xml").length()));
		assertTrue(files, files.contains("t/442904.xml"));
		assertTrue(files, files.contains("t/492904.xml"));
		assertTrue(files, files.contains("t/440001.pck " + new File("distrib/440001.pck").length()));
		assertTrue(files, files.contains("scripts/setup.map.loadnames.xml"));
		assertTrue(files, files.contains("readme.txt"));
		assertEquals(size, new File(mod, "mods/mymap.dat").length());
		// Export must leave no workingdir folder behind in the working folder.
		assertFalse(new File("workingdir").exists());
	}
}
