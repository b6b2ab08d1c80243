package honk.x2.modding.views;

import com.xith3d.loaders.texture.TextureLoader;
import com.xith3d.render.CanvasPeer;
import com.xith3d.render.Option;
import com.xith3d.render.RenderOptions;
import com.xith3d.render.RenderPeer;
import com.xith3d.render.jogl.RenderPeerImpl;
import com.xith3d.scenegraph.AmbientLight;
import com.xith3d.scenegraph.Appearance;
import com.xith3d.scenegraph.Background;
import com.xith3d.scenegraph.Billboard;
import com.xith3d.scenegraph.BranchGroup;
import com.xith3d.scenegraph.Canvas3D;
import com.xith3d.scenegraph.ColoringAttributes;
import com.xith3d.scenegraph.LineArray;
import com.xith3d.scenegraph.Locale;
import com.xith3d.scenegraph.Material;
import com.xith3d.scenegraph.Node;
import com.xith3d.scenegraph.Shape3D;
import com.xith3d.scenegraph.Texture2D;
import com.xith3d.scenegraph.Transform3D;
import com.xith3d.scenegraph.TransformGroup;
import com.xith3d.scenegraph.TransparencyAttributes;
import com.xith3d.scenegraph.VirtualUniverse;

import honk.x2.modding.Messages;
import honk.x2.modding.events.interfaces.ObjectSelectListener;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.XObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.beans.PropertyVetoException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.newdawn.loaders.resourcepools.ResourceLoadFailedException;
import org.newdawn.xith3d.loaders.ac3d.AC3DLoader;
import org.newdawn.xith3d.loaders.ac3d.AC3DModel;
import org.newdawn.xith3d.threeds.TDSLoader;
import org.newdawn.xith3d.threeds.model.TDSModel;
import org.xith3d.text.Text2D;

/**
 * Shows planets and stations (3Dmodels)
 */

public class SectorView3D extends JPanel implements View, SectorSelectListener, ObjectSelectListener, SectorChangeListener, WindowListener, InternalFrameListener {

	/**
	 * This method is used by the ViewFactory, and is
	 * mandatory for all views.
	 * 
	 * @return a list of label names used for this view when shown
	 * in menus etc. Multiple names can be given in order to allow
	 * multiple views when more than one like this is loaded into
	 * one view factory.
	 */
	public static String[] getNames() {
		return new String[] { Messages.getString("SectorView3D.title") }; //$NON-NLS-1$
	}

	/**
	 * @param name
	 * @return returns the constants representing the show type (see View) for this
	 * view implementation if the name is one of those given in
	 * getNames() for this. May be null.
	 */
	public static int[] getConstFromName(String name) {
		return null;
	}

	/** the objects that should be painted */
	protected XObject[] paintableObjects;

	private com.xith3d.scenegraph.View view;

	/** current rotation angle of the whole scene around the y axis */
	private double modelAngle;

	private TransformGroup tg = new TransformGroup();

	private CanvasPeer cp;
	private Canvas3D canvas;

	/**
	 * a static flag shared by all instances of
	 * this class preventing multiple instances/Universes/Canvases
	 */
	private static boolean running = false;
	private int fps = 30;
	private BranchGroup root;
	/**
	 * Creates a new SectorView3D
	 * @throws IllegalStateException if the class or instance is already running.
	 */
	public SectorView3D(Sector sector, int cameraMode, int detailMode) {
		// Only one instance may exist at a time. The static flag is set here and cleared only in
		// stop(), so a second view can be made only after the first window has closed.
		if (running) {
			throw new IllegalStateException(Messages.getString("SectorView3D.cannotShow")); //$NON-NLS-1$
		}
		running = true;
		createUniverse();
		cp = createCanvasPeer(640, 480);

		canvas = new Canvas3D();
		canvas.set3DPeer(cp);
		add(canvas);
		view.addCanvas3D(canvas);

		TDSLoader.setDebug(false);

		if (sector != null) {
			showSector(sector, cameraMode, detailMode);
		}
	}

	private void createUniverse() {
		VirtualUniverse universe = new VirtualUniverse();
		view = new com.xith3d.scenegraph.View();
		view.setProjectionPolicy(1);
		universe.addView(view);
		Locale locale = new Locale();
		universe.addLocale(locale);
		setPointOfView(view);

		root = new BranchGroup();
		root.addChild(new Background(new Color3f(Color.black)));
		locale.addBranchGraph(root);

		Color3f ambientColor = new Color3f(1.0f, 1.0f, 1.0f);
		AmbientLight ambientLightNode = new AmbientLight(ambientColor);
		root.addChild(ambientLightNode);

		root.addChild(tg);
	}

	private CanvasPeer createCanvasPeer(int width, int height) {
		RenderPeer rp;
		rp = new RenderPeerImpl();
		CanvasPeer cp = rp.makeCanvas(null, width, height, 32, false);
		
		RenderOptions options = new RenderOptions();
		options.setOption(Option.USE_LIGHTING, false);
		options.setOption(Option.USE_TEXTURES, true);
		options.setOption(Option.USE_VERTEX_BUFFER_CACHING, true);
		cp.setRenderOptions(options);
		
		// Existing listeners on the canvas window are removed so that closing it reaches
		// windowClosing() here, which stops the repaint thread and clears the running flag.
		WindowListener wl[] = cp.getWindow().getWindowListeners();
		for (int i = 0; i < wl.length; i++)
			cp.getWindow().removeWindowListener(wl[i]);
		cp.setTitle(Messages.getString("SectorView3D.title")); //$NON-NLS-1$
		// Registering this view makes opening the window start the rotation thread, and closing it
		// stop everything.
		cp.getWindow().addWindowListener(this);
		
		return cp;
	}

	private void setPointOfView(com.xith3d.scenegraph.View pov) {
		pov.getTransform().lookAt(new Vector3f(0.0f, -80.0f, -80.0f), new Vector3f(0.0f, 0.0f, 0.0f), new Vector3f(0.0f, -1.0f, 0.0f));
	}

	/**
	 * Called when the sector selection changes
	 */
	public synchronized void showSector(Sector sector, int cameraMode, int detailMode) {
		updatePaintables(sector);
	}

	public synchronized void showObject(XObject obj) {
		updatePaintables(obj.getSector());
	}

	public synchronized void updateSector(Sector sector) {
		updatePaintables(sector);
	}

	private Sector sector = null;

	/**
	 * Creates the array of objects which should be painted,
	 * filtering out those which do not have any three dimensional info (x, y or z)
	 * @param sector the sector which was selected
	 */
	private void updatePaintables(Sector sector) {
		//check if anything was selected
		this.sector = sector;
		if (sector != null) {
			XObject[] objects = sector.getObjects();
			//filter objects which are not paintable with x,y,z
			ArrayList paintableList = new ArrayList();
			for (int i = 0; i < objects.length; i++) {
				// All three coordinates must be present, because buildScene() reads each of them
				// with getIntAttribute().
				if (objects[i].getAttribute("x") != null //$NON-NLS-1$
					&& objects[i].getAttribute("y") != null //$NON-NLS-1$
					&& objects[i].getAttribute("z") != null) { //$NON-NLS-1$
					// we definitely have an object...
					paintableList.add(objects[i]);
				}
			}

			paintableObjects = (XObject[]) paintableList.toArray(new XObject[0]);
		} else {
			paintableObjects = new XObject[0];
		}
		buildScene();
	}

	// a map of loaded objects referenced by the name as key
	static Map models = Collections.synchronizedMap(new HashMap());

	private static TDSLoader loader = new TDSLoader();

	private void buildScene() {
		// The scene is rebuilt from scratch each time, including the grid and labels, so nothing
		// from the previous sector remains.
		tg.removeAllChildren();

		drawGrid();

		for (int i = 0; i < paintableObjects.length; i++) {
			// Positions are scaled down by 220000 and y is negated. For example, x = 1100000 gives
			// 5.0, which is one grid step.
			float x = paintableObjects[i].getIntAttribute("x") / 220000f; //$NON-NLS-1$
			float y = -(float) paintableObjects[i].getIntAttribute("y") / 220000f; //$NON-NLS-1$
			float z = paintableObjects[i].getIntAttribute("z") / 220000f; //$NON-NLS-1$

			float angleA = 0f;
			if (paintableObjects[i].getAttribute("a") != null) //$NON-NLS-1$
				angleA = paintableObjects[i].getIntAttribute("a") / 65536f * 2 * (float) Math.PI; //$NON-NLS-1$
			float angleB = 0f;
			if (paintableObjects[i].getAttribute("b") != null) //$NON-NLS-1$
				angleB = paintableObjects[i].getIntAttribute("b") / 65536f * 2 * (float) Math.PI; //$NON-NLS-1$
			float angleG = 0f;
			if (paintableObjects[i].getAttribute("g") != null) //$NON-NLS-1$
				angleG = paintableObjects[i].getIntAttribute("g") / 65536f * 2 * (float) Math.PI; //$NON-NLS-1$

			String name = paintableObjects[i].get3DName();
			if (name != null) {
				Object instance = null;
				Object model = models.get(name);
				if (model == null) {
					if (name.endsWith("ac")) { //$NON-NLS-1$
						model = loadModelAC3D(name);
					} else if (name.endsWith("3ds")) { //$NON-NLS-1$
						model = loadModel3DS(name);
					} else if (name.endsWith("jpg")) { //$NON-NLS-1$
						model = loadModelJPG(name);
					}
					// Objects whose model cannot be loaded, or whose name has none of the three
					// endings, are skipped and not cached.
					if (model == null)
						continue;
					models.put(name, model);
				}
				// get an instance to the model which can be rendered...
				if (model instanceof AC3DModel) {
					try {
						instance = ((AC3DModel) model).createInstance();
					} catch (ResourceLoadFailedException e) {
						e.printStackTrace();
						continue;
					}
				} else if (model instanceof TDSModel) {
					instance = ((TDSModel) model).sharedCopy(((TDSModel) model));
				} else if (model instanceof Shape3D) {
					instance = ((Shape3D) model).sharedCopy(((Shape3D) model));
				}
				TransformGroup content = new TransformGroup();
				content.addChild((Node) instance);

				Transform3D trans;
				trans = new Transform3D();
				trans.setTranslation(new Vector3f(x, y, z));
				Matrix3f rotMatrix = getRotMatrix(angleA, angleB, angleG);
				trans.setRotation(rotMatrix);
				content.setTransform(trans);

				tg.addChild(content);

			}

		}
		// The root is compiled again after every rebuild.
		root.compile();
	}

	private Object loadModelAC3D(String name) {
		try {
			return AC3DLoader.load(name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Object loadModel3DS(String name) {
		try {
			// The 3DS file is looked up on the system class path. A missing resource yields null,
			// so the object is skipped.
			InputStream is = ClassLoader.getSystemResourceAsStream(name);
			if (is == null) {
				return null;
			}
			Object model = loader.load(name, is, true);
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	TextureLoader tl = new TextureLoader();

	UpdateThread repaintThread;
	
	private JInternalFrame geWindow;

	private Object loadModelJPG(String name) {
		Texture2D tex = new Texture2D();

		// Only images under /img/images/small/ are found. A missing file yields null.
		URL url = getClass().getResource("/img/images/small/" + name); //$NON-NLS-1$
		if (url == null) {
			return null;
		}
		ImageIcon icon = new ImageIcon(url);
		BufferedImage bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		bi.getGraphics().drawImage(icon.getImage(), 0, 0, null);

		// derive alpha from brightness and brighten the colours
		WritableRaster wr = bi.getRaster();
		for (int ix = 0; ix < wr.getWidth(); ix++) {
			for (int iy = 0; iy < wr.getHeight(); iy++) {
				int pixel[] = wr.getPixel(ix, iy, (int[]) null);
				// Alpha is twice the average brightness, capped at 255, so black pixels become
				// fully transparent. For example, (100, 50, 30) gives an average of 60 and alpha
				// 120, and the colours become (130, 65, 39).
				pixel[3] = (pixel[0] + pixel[1] + pixel[2]) / 3;
				pixel[3] = Math.min(255, 2 * pixel[3]);
				for (int i = 0; i < 3; i++) {
					pixel[i] = Math.min(255, (int) (pixel[i] * 1.3));
				}
				wr.setPixel(ix, iy, pixel);
			}
		}

		tex = (Texture2D) tl.loadTexture(bi, "RGBA", false, 1, 1, 3);
		Appearance app = new Appearance();
		app.setTexture(tex);
		TransparencyAttributes ta = new TransparencyAttributes();
		ta.setTransparencyMode(2);
		ta.setTransparency(0);
		ta.setSortEnabled(true);
		app.setTransparencyAttributes(ta);
		Material mat = new Material();
		mat.setLightingEnable(false);
		app.setMaterial(mat);
		Billboard billboard = new Billboard(33, 20f, 20f);

		return new Shape3D(billboard, app);
	}

	/**
	 * The product is Y·Z·X. Applied to a vector, the g rotation about x acts first, then b about
	 * z, then a about y. Changing the order changes the orientation.
	 */
	private Matrix3f getRotMatrix(float a, float b, float g) {
		Matrix3f rotMatrixA = new Matrix3f();
		rotMatrixA.rotY(a);
		Matrix3f rotMatrixB = new Matrix3f();
		rotMatrixB.rotZ(b);
		Matrix3f rotMatrixG = new Matrix3f();
		rotMatrixG.rotX(g);

		Matrix3f rotMatrix = new Matrix3f(rotMatrixA);
		rotMatrix.mul(rotMatrixB);
		rotMatrix.mul(rotMatrixG);
		return rotMatrix;
	}

	private void drawGrid() {
		int min = -50;
		int max = 50;
		int step = 5;
		// Grid lines run from -50 to -5 and from 5 to 50 in steps of 5. Zero is left out because
		// the coloured axes are drawn there separately.
		drawGrid(1, 0, 0, 0, 0, 1, min, -step, step, new Color3f(0f, 255f, 0f));
		drawGrid(1, 0, 0, 0, 0, 1, step, max, step, new Color3f(0f, 255f, 0f));
		drawGrid(0, 0, 1, 1, 0, 0, min, -step, step, new Color3f(0f, 255f, 0f));
		drawGrid(0, 0, 1, 1, 0, 0, step, max, step, new Color3f(0f, 255f, 0f));

		// With min = max = 0, the loop runs once and draws a single axis line through the origin.
		drawGrid(0, 0, 0, 1, 0, 0, 0, 0, 1, new Color3f(255f, 0f, 0f));
		drawGrid(0, 0, 0, 0, 0, 1, 0, 0, 1, new Color3f(255f, 0f, 0f));
		drawGrid(0, 0, 0, 0, 1, 0, 0, 0, 1, new Color3f(0f, 0f, 255f));

		// The labels sit 10% beyond the grid: 50 + 5 = 55 and -50 + -5 = -55.
		drawText(0, 0, max + max / 10, Messages.getString("SectorView3D.North")); //$NON-NLS-1$
		drawText(0, 0, min + min / 10, Messages.getString("SectorView3D.South")); //$NON-NLS-1$
		drawText(max + max / 10, 0, 0, Messages.getString("SectorView3D.East")); //$NON-NLS-1$
		drawText(min + min / 10, 0, 0, Messages.getString("SectorView3D.West")); //$NON-NLS-1$
	}

	private void drawText(int x, int y, int z, String text) {
		TransformGroup label = new Text2D(text, new java.awt.Font(Messages.getString("SectorView3D.Font"), Font.BOLD, 72)); //$NON-NLS-1$

		Transform3D trans = new Transform3D();
		// Text is raised 5 units above the grid plane.
		trans.setTranslation(new Vector3f(x, y + 5, z));
		trans.setScale(10f);
		label.setTransform(trans);
		tg.addChild(label);
	}

	/**
	 * The first direction (x, y, z) is where successive lines are placed, at min..max in steps of
	 * step. The second direction (x2, y2, z2) is the direction each line spans, always from -50 to
	 * 50, whatever min and max are.
	 */
	private void drawGrid(int x, int y, int z, int x2, int y2, int z2, int min, int max, int step, Color3f color) {
		ArrayList points = new ArrayList(step * (Math.abs(min) + max));
		for (int i = min; i <= max; i += step) {
			points.add(new Point3f(x * i + x2 * -50, y * i + y2 * -50, z * i + z2 * -50));
			points.add(new Point3f(x * i + x2 * 50, y * i + y2 * 50, z * i + z2 * 50));
		}
		
		Point3f coords[] = (Point3f[]) points.toArray(new Point3f[0]);
		LineArray lines = new LineArray(coords.length, 1);
		lines.setCoordinates(0, coords);
		Appearance ap = new Appearance();
		ap.setColoringAttributes(new ColoringAttributes(color, 2));
		Shape3D sh = new Shape3D(lines, ap);
		tg.addChild(sh);
	}

	static class UpdateThread extends Thread {
		private volatile boolean stop = false;

		final SectorView3D owner;

		public UpdateThread(SectorView3D sectorView) {
			this.owner = sectorView;
			stop = false;
		}

		/**
		 * Each tick sleeps 1000 / fps ms (33 ms at fps 30) and advances the angle by 0.1 / fps.
		 * That is about 0.1 rad per second, wrapped at 2π.
		 */
		public synchronized void run() {
			while (!stop) {
				try {
					Thread.sleep(1000 / owner.fps);
				} catch (Exception e) {
				}

				// A tick holds the view's lock, as a rebuild of the scene in showSector and the
				// stop in stop() do, so it neither draws a half-built scene nor draws after stop.
				synchronized (owner) {
					if (stop)
						break;
					owner.modelAngle = owner.modelAngle + .1 / owner.fps;
					owner.modelAngle = owner.modelAngle % (2 * Math.PI);
					Transform3D yrot = new Transform3D();
					yrot.rotY((float) owner.modelAngle);
					// The rotation is applied to tg, which holds the grid, the labels and all objects,
					// so the whole scene turns together.
					owner.tg.setTransform(yrot);
					owner.view.renderOnce();
				}
			}
		}

		public void stopIt() {
			stop = true;
		}

	}

	private synchronized void startRepaintThread() {
		// Any previous thread is told to stop first, so two threads never rotate tg at once.
		stopRepaintThread();
		repaintThread = new UpdateThread(this);
		repaintThread.start();
	}

	private synchronized void stopRepaintThread() {
		if (repaintThread != null)
			repaintThread.stopIt();
	}

	private synchronized void stopAndWaitRepaintThread() {
		if (repaintThread != null) {
			repaintThread.stopIt();
			try {
				repaintThread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void windowOpened(WindowEvent e) {
		start();
	}

	public void windowClosing(WindowEvent e) {
		stop();
	}

	public void windowClosed(WindowEvent e) {
		// nothing to do
	}

	public void windowIconified(WindowEvent e) {
		// nothing to do
	}

	public void windowDeiconified(WindowEvent e) {
		// nothing to do
	}

	public void windowActivated(WindowEvent e) {
		doFocus();
	}

	public void windowDeactivated(WindowEvent e) {
		// nothing to do
	}

	public void internalFrameOpened(InternalFrameEvent e) {
		doFocus();
	}

	public void internalFrameClosing(InternalFrameEvent e) {
		stop();
	}

	public void internalFrameClosed(InternalFrameEvent e) {
		// nothing to do	
	}

	public void internalFrameIconified(InternalFrameEvent e) {
		// nothing to do	
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
		doFocus();
	}

	public void internalFrameActivated(InternalFrameEvent e) {
		geWindow	= (JInternalFrame) e.getSource();
		doFocus();
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
		// nothing to do	
	}
	
	/**
	 * Clearing running at the end is what allows a new SectorView3D to be created. Once
	 * stopRepaintThread returns, the repaint thread draws no more, so the windows can go.
	 */
	private void stop() {
		stopRepaintThread();

		if (geWindow != null) {
			geWindow.dispose();
		}
		cp.getWindow().dispose();
		running = false;
	}
	
	private void start() {
		startRepaintThread();
		cp.getWindow().toFront();
	}
	
	private void doFocus() {
		try {
			if (geWindow != null) {
				// The internal frame is iconified and the separate canvas window is brought to the
				// front. If the iconify is vetoed, the frame stays as it is.
				geWindow.setIcon(true);
			}
		} catch (PropertyVetoException e) {
		}
		cp.getWindow().toFront();
	}
}
