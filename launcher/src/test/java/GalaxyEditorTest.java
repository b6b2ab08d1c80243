/*
 * Runs the launcher in a child JVM from a temporary folder holding a stub editor compiled under x,
 * then reads the log files the launcher wrote. The stub prints its own class path, which shows how
 * the launcher built it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The launcher, run as a new user runs it in a program folder. */
public class GalaxyEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsTheEditorWithEveryClassFolderAndLogsItsOutput() throws Exception {
		// an editor that prints its class path and one error line
		File source = new File(folder.newFolder("src"), "GalaxyEditor.java");
		Files.write(source.toPath(), ("package honk.x2.modding; public class GalaxyEditor { public static void main(String[] a) {"
			+ " System.out.println(System.getProperty(\"java.class.path\")); System.err.println(\"started\"); } }").getBytes());
		File classes = folder.newFolder("x");
		// The stub lands in x/honk/x2/modding, so x holds honk and becomes a class path root.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), source.getPath()));

		String launcherClasses = new File(GalaxyEditor.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process launcher = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", launcherClasses, "GalaxyEditor")
			.directory(folder.getRoot()).inheritIO().start();
		// The launcher's main returns at once, but its two copying threads keep its JVM alive
		// until the stub's output closes.
		assertEquals(0, launcher.waitFor());

		List log = Files.readAllLines(new File(folder.getRoot(), "log.txt").toPath());
		String[] classPath = ((String)log.get(0)).split(File.pathSeparator);
		assertEquals(".", classPath[0]);
		// MYCLASSPATH is unset, so the jar scan supplies the next entry.
		assertEquals(launcherClasses, classPath[1]);
		assertEquals("." + File.separator + "x", classPath[2]);
		assertTrue(Files.readAllLines(new File(folder.getRoot(), "errorlog.txt").toPath()).contains("started"));
	}
}
