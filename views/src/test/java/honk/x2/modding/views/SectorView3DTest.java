/*
 * Checks that SectorView3D, built on the event thread, fills its transform group with shapes,
 * labels and one model per asteroid, rebuilds that scene for a new sector, refuses a second view
 * while its window is open, and stops its repaint thread when the window closes. Private state is
 * read by reflection through get.
 */
package honk.x2.modding.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xith3d.scenegraph.Shape3D;

import honk.x2.modding.Messages;
import honk.x2.modding.xobjects.Asteroid;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Universe;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4f;

import org.junit.Test;

/** Sector View 3D: its scene, one view at a time, and its window. */
public class SectorView3DTest {

	/** The field of the owner's class or of the class it extends that declares it. */
	private static Object get(Object owner, String name) throws Exception {
		Class type = owner.getClass();
		// The lookup climbs superclasses because some fields are declared in a superclass, such as
		// children in Group rather than TransformGroup.
		while (Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
			type = type.getSuperclass();
		}
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static Sector sectorWithAsteroid(long x, long y, long z, long a) {
		Sector sector = new Sector(new Universe(), 0, 0);
		Asteroid asteroid = new Asteroid(sector, Long.valueOf(x), Long.valueOf(y), Long.valueOf(z));
		asteroid.setAttribute("a", a);
		sector.addObject(asteroid);
		return sector;
	}

	/** Made on the event thread, as Add View makes it. */
	private static SectorView3D open(Sector sector) throws Exception {
		SectorView3D[] view = {null};
		// invokeAndWait wraps anything the constructor throws in InvocationTargetException, so the
		// refusal below is caught as that and read through getCause.
		SwingUtilities.invokeAndWait(() -> view[0] = new SectorView3D(sector, 0, 0));
		return view[0];
	}

	@Test
	public void showsGridLabelsAndOneModelPerAsteroidInOneWindowAtATime() throws Exception {
		SectorView3D view = open(sectorWithAsteroid(1100000, 0, 0, 0));
		List scene = (List)get(get(view, "tg"), "children");
		// Anything that is neither Shape3D nor Text2D counts as a model.
		int shapes = 0, labels = 0, models = 0;
		for (int i = 0; i < scene.size(); i++) {
			if (scene.get(i) instanceof Shape3D) shapes++;
			else if (scene.get(i) instanceof org.xith3d.text.Text2D) labels++;
			else models++;
		}
		assertEquals(7, shapes);
		assertEquals(4, labels);
		assertEquals(1, models);

		view.showSector(sectorWithAsteroid(0, 2200000, 0, 16384), 0, 0);
		// Group clears and refills the same children list, so scene shows the rebuilt sector,
		// whose asteroid node is added last.
		Matrix4f placed = (Matrix4f)get(get(scene.get(scene.size() - 1), "transform"), "matrix");
		assertEquals(-10f, placed.m13, 0.001f);
		assertEquals(1f, placed.m02, 0.001f);

		try {
			// The same call must succeed at the end, after the window is closed, so this refusal
			// comes from the open window and not from the null sector.
			open(null);
			fail();
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertEquals(Messages.getString("SectorView3D.cannotShow"), e.getCause().getMessage());
		}

		Window window = ((com.xith3d.render.CanvasPeer)get(view, "cp")).getWindow();
		assertEquals(Messages.getString("SectorView3D.title"), ((Frame)window).getTitle());
		// The repaint thread may start after the constructor returns, so this polls up to 100
		// times at 50 ms, about 5 seconds.
		for (int i = 0; i < 100 && get(view, "repaintThread") == null; i++) {
			Thread.sleep(50);
		}
		Thread repaint = (Thread)get(view, "repaintThread");
		assertTrue(repaint.isAlive());
		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		repaint.join(2000);
		assertFalse(repaint.isAlive());
		open(null);
	}
}
