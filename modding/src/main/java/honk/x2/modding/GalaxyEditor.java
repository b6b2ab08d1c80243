/*
 * Builds the main window of a galaxy map editor: a desktop of internal frames holding map,
 * options, sector and tree views, plus a menu bar and a status bar that shows the current
 * selection. addView wires the views together. It links each selector or changer component to each
 * matching listener, so a selection made in one view reaches every other view and this frame. The
 * frame keeps the shared selection state (selected object, sector grid cell and x/y/z position),
 * which the Edit and Add Item actions read. Maps are read and written as XML through a DOM parser
 * and opened on a background thread behind a modal dialog. They are copied and pasted as XML text
 * through the system clipboard, and exported by filling a working directory and running an
 * external build tool.
 */
package honk.x2.modding;

import honk.x2.modding.events.interfaces.GalaxyChangeListener;
import honk.x2.modding.events.interfaces.GalaxyChanger;
import honk.x2.modding.events.interfaces.ObjectSelectListener;
import honk.x2.modding.events.interfaces.ObjectSelector;
import honk.x2.modding.events.interfaces.PositionSelectListener;
import honk.x2.modding.events.interfaces.PositionSelector;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorChanger;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.events.interfaces.SectorSelector;
import honk.x2.modding.views.GalaxyMap;
import honk.x2.modding.views.GateCreator;
import honk.x2.modding.views.Options;
import honk.x2.modding.views.SectorView;
import honk.x2.modding.views.TreeView;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Content;
import honk.x2.modding.xobjects.Dock;
import honk.x2.modding.xobjects.MultipleSelection;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Ship;
import honk.x2.modding.xobjects.Station;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;
import honk.x2.modding.xobjects.XObjectFactory;
import honk.x2.modding.xobjects.interfaces.ContainingObject;
import honk.x2.modding.xobjects.interfaces.SectorContent;
import honk.x2.modding.xobjects.interfaces.UniverseChanger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The frame is itself a listener for sector, object and position selection, so it always knows the
 * current selection. It also handles the menu items wired by addMenu, and it reacts to internal
 * frames closing so that their views can be unwired.
 */
public class GalaxyEditor
     extends
        JFrame
  implements
    ActionListener,
    InternalFrameListener,
    ClipboardOwner,
    SectorSelectListener,
    ObjectSelectListener,
    PositionSelectListener
{

    /**
     * The map being edited. File New, New Random, Open and Randomize Sector replace or change it,
     * and then announce it to galaxy change listeners.
     */
    private Universe universe;
    /**
     * Path used by Save and as the start folder for file choosers. It is set to the empty string
     * after New and New Random, and parse also reads it when loading names.
     */
    private String fileName;
    /**
     * ViewBuilder entries, one per name returned by each configured view class; they fill the Add
     * View menu in the same order.
     */
    private ArrayList views;
    /**
     * Components registered by addView that can send events, one list per event kind. Each entry
     * is wired to every listener of the matching kind, both when the sender is added and when a
     * listener is added later.
     */
    private ArrayList sectorSelector = new ArrayList();
    private ArrayList objectSelector = new ArrayList();
    private ArrayList sectorChanger = new ArrayList();
    private ArrayList galaxyChanger = new ArrayList();
    private ArrayList positionSelector = new ArrayList();
    /**
     * Components registered by addView that receive events, one list per event kind. The notify
     * methods iterate these lists to broadcast changes made by the menus.
     */
    private ArrayList sectorSelectListener = new ArrayList();
    private ArrayList objectSelectListener = new ArrayList();
    private ArrayList sectorChangeListener = new ArrayList();
    private ArrayList galaxyChangeListener = new ArrayList();
    private ArrayList positionSelectListener = new ArrayList();
    private JPanel statusBar;
    private JDesktopPane desktop;
    /**
     * Current selection as reported by views through showSector and showObject. A null value means
     * an empty sector cell or no selection, and paste and the Edit actions treat these cases
     * differently.
     */
    private XObject selected;
    /**
     * Grid coordinates of the selected sector cell. They stay valid even when the cell holds no
     * sector, which lets a pasted sector or a randomized sector be placed there.
     */
    private int selectedSectorX;
    private int selectedSectorY;
    /**
     * Position picked in a view through selectPosition. It is used as the location for moved,
     * pasted and newly added objects.
     */
    private long selectedX;
    private long selectedY;
    private long selectedZ;
    private ArrayList galaxyListeners = new ArrayList();
    private JMenu windowMenu;
    private JMenu printableMenu;
    private JMenu imageStoreMenu;
    /**
     * Entries are two-element arrays {title, internal frame}. They are kept sorted by title and
     * rebuilt into both the Window menu and the image store menu.
     */
    private ArrayList windowList = new ArrayList();
    /**
     * Entries are two-element arrays {title, Printable}. They are kept sorted by title and rebuilt
     * into the Print menu.
     */
    private ArrayList printableList = new ArrayList();

    /**
     * The order matters here: the universe is parsed first so the default views can be built with
     * it, and getViews must run before createMenu, which reads the views list. The editor
     * registers itself through addView only after the five default views, and this wires it to
     * each of them.
     */
    public GalaxyEditor() {
        super(Messages.getString("GalaxyEditor.WindowTitle")); //$NON-NLS-1$
        fileName = "galaxy.xml"; //$NON-NLS-1$
        // Reads the default map from the working directory at startup. If parsing fails, parse
        // shows a message and an empty Universe is used.
        universe = parse(fileName);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        desktop = new JDesktopPane();
        desktop.setBackground(Color.GRAY);
        getContentPane().add(new JScrollPane(desktop), BorderLayout.CENTER);
        getViews();
        JInternalFrame galaxy = addComponentInJIF(Messages.getString("GalaxyMap.name"), new GalaxyMap(universe), 0, 0, //$NON-NLS-1$
                                                  400, 400);
        addComponentInJIF(Messages.getString("Options.name"), new Options(universe), 400, 0, 400, 400); //$NON-NLS-1$
        addComponentInJIF(Messages.getString("SectorView.name_Top"), new SectorView( //$NON-NLS-1$
                                                                                     SectorView.VIEW_TOP, null, 0, 0), 0,
                                                                                                                  400,
                                                                                                                  400,
                                                                                                                  400);
        addComponentInJIF(Messages.getString("SectorView.name_Side"),
                          new SectorView(SectorView.VIEW_SIDE, null, 0, 0), 400, 400, 400, 400); //$NON-NLS-1$
        addComponentInJIF(Messages.getString("TreeView.name"), new TreeView(null, 0, 0, null), 800, 0, 215, 800); //$NON-NLS-1$
        setSize(1024, 883);
        // The frame joins the view network last. Being a selector of no kind, it is only hooked as
        // a listener onto the views that are already registered.
        addView(this);
        JMenuBar menubar = createMenu();
        setJMenuBar(menubar);
        statusBar = new JPanel();
        statusBar.add(new JLabel(" ")); //$NON-NLS-1$
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        setVisible(true);
        // Each addComponentInJIF call focuses its own frame, so the last one added would stay in
        // front. This call brings the galaxy map back to the front.
        focus(galaxy);
    }

    private JInternalFrame addComponentInJIF(
        String title,
        Component component
    ) {
        return addComponentInJIF(title, component, 0, 0);
    }

    /**
     * Sizes the frame to 400x400 and then packs it, so the frame ends up at the component's
     * preferred size rather than the fixed size.
     */
    private JInternalFrame addComponentInJIF(
        String title,
        Component component,
        int x,
        int y
    ) {
        JInternalFrame jif = addComponentInJIF(title, component, x, y, 400, 400);
        jif.pack();
        return jif;
    }

    private JInternalFrame addComponentInJIF(
        String title,
        Component component,
        int x,
        int y,
        int w,
        int h
    ) {
        return addComponentInJIF(title, component, x, y, w, h, null, null);
    }

    /**
     * Central place where a component becomes a view. It is wrapped in a closable, resizable,
     * maximizable and iconifiable internal frame, wired into the event network, listed in the
     * Window and image store menus, listed in the Print menu if it is Printable, and then brought
     * to front.
     */
    private JInternalFrame addComponentInJIF(
        String title,
        Component component,
        int x,
        int y,
        int width,
        int height,
        InternalFrameListener ifL,
        ComponentListener compL
    ) {
        JInternalFrame jif = new JInternalFrame(title, true, true, true, true);
        if (ifL != null) {
            // Optional listeners come from the component itself (see addViewMenu), so a view can
            // follow its own frame's resizing and closing.
            jif.addInternalFrameListener(ifL);
        }
        if (compL != null) {
            jif.addComponentListener(compL);
        }
        jif.setLocation(x, y);
        jif.setSize(width, height);
        jif.setVisible(true);
        jif.getContentPane().add(component);
        addView(component);
        // With the editor attached, internalFrameClosing runs removeView on the content when the
        // frame closes, which stops closed views from receiving events.
        jif.addInternalFrameListener(this);
        desktop.add(jif);
        // Registration adds a JIFRemover to the frame, so the menu entry disappears again when the
        // frame is closed.
        registerInternalFrame(title, jif);
        if (component instanceof Printable) {
            registerPrintable(title, jif, (Printable)component);
        }
        focus(jif);
        return jif;
    }
    
    /**
     * Restores an iconified frame, raises it and selects it. A veto on either property change is
     * ignored, and the frame then keeps whatever state the veto left.
     */
    private void focus(JInternalFrame jif) {
        try {
            jif.setIcon(false);
            jif.toFront();
            jif.setSelected(true);
        } catch (PropertyVetoException e) {
        }
    }
    
    private void registerInternalFrame(String title, JInternalFrame jif) {
        Object[] windowListEntry = {title, jif};
        windowList.add(windowListEntry);
        updateWindowList();
        // The same array object is stored in the list and in the remover. Arrays use identity
        // equality, so remove drops exactly this entry even when two windows share a title.
        jif.addInternalFrameListener(new JIFRemover(this, windowListEntry));
    }    
    
    private void registerPrintable(String title, JInternalFrame jif, Printable printable) {
        Object[] printableListEntry = {title, printable};
        printableList.add(printableListEntry);
        updatePrintableList();
        jif.addInternalFrameListener(new PrintableRemover(this, printableListEntry));
    }

    /**
     * Static nested class holding an explicit editor reference. When its frame is closed, it
     * removes that frame's window entry and rebuilds the Window and image store menus.
     */
    static class JIFRemover extends InternalFrameAdapter {
        Object windowListEntry;
        final GalaxyEditor editor;        
        public JIFRemover(GalaxyEditor editor, Object windowListEntry) {
            this.editor = editor;
            this.windowListEntry = windowListEntry;
        }
        
        public void internalFrameClosed(InternalFrameEvent e) {
            editor.windowList.remove(windowListEntry);
            editor.updateWindowList();
        }
    }

    /**
     * Counterpart of JIFRemover for the Print menu. It drops the printable entry of a closed frame
     * and rebuilds that menu.
     */
    static class PrintableRemover extends InternalFrameAdapter {
        Object printableListEntry;
        final GalaxyEditor editor;        
        public PrintableRemover(GalaxyEditor editor, Object printableListEntry) {
            this.editor = editor;
            this.printableListEntry = printableListEntry;
        }
        
        public void internalFrameClosed(InternalFrameEvent e) {
            editor.printableList.remove(printableListEntry);
            editor.updatePrintableList();
        }
    }

    /**
     * Get the additional views
     */
    private void getViews() {
        views = new ArrayList();
        String view;
        // Reads the Config keys "0", "1", "2" and so on in order, and stops at the first missing
        // key. A gap in the numbering therefore hides every view after it.
        for (int i = 0; (view = Config.getString(String.valueOf(i))) != null; i++) {
            try {
                // Each configured name is a simple class name resolved inside the views package. A
                // name that does not resolve is skipped by the ClassNotFoundException handler
                // below.
                Class viewClass = Class.forName("honk.x2.modding.views." //$NON-NLS-1$
                    .concat(view));
                if (viewClass != null) {
                    Class[] interfaces = viewClass.getInterfaces();
                    for (int j = 0; j < interfaces.length; j++) {
                        // getInterfaces lists only the interfaces the class declares itself, so a
                        // class that gets View only through a superclass is not picked up here.
                        if (interfaces[j] == View.class) {
                            try {
                                // getNames must be a public static method with no arguments. Each
                                // name it returns becomes a separate Add View menu entry backed by
                                // the same class.
                                Method m = viewClass.getMethod("getNames", new Class[] {}); //$NON-NLS-1$
                                String[] names = (String[])m
                                    .invoke(null, (Object[])new Class[] {});
                                for (int k = 0; k < names.length; k++) {
                                    views.add(new ViewBuilder(viewClass, names[k]));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                // view does not exist, fail silently, just forget about this one
            }
        }
    }

    /**
     * Builds instances of a configured view class on demand. Constructor arguments are filled by
     * type from the editor's current selection and universe, and from the entry's own name.
     */
    private class ViewBuilder {

        private Constructor constructor;
        private Class viewClass;
        private String name;

        public ViewBuilder(Class c, String name) {
            this.viewClass = c;
            // Uses the first public constructor that reflection reports, so a view class should
            // declare exactly one public constructor for its parameter list to be predictable.
            this.constructor = c.getConstructors()[0];
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns a new view, or null after printing the stack trace when reflection fails. An
         * IllegalStateException thrown by the view's constructor is passed to the caller
         * unchanged, so addViewMenu can show its message to the user.
         */
        public Component getInstance() throws IllegalStateException {
            try {
                Class[] paramTypes = constructor.getParameterTypes();
                Object[] params = new Object[paramTypes.length];
                for (int i = 0; i < paramTypes.length; i++) {
                    Class paramType = paramTypes[i];
                    if (paramType == XObject.class) {  
                        // An XObject parameter receives the current selection, which may be null.
                        params[i] = selected;
                    } else { 
                        if (paramType == Sector.class) { 
                            if (selected != null) {
                                params[i] = selected.getSector();
                            } else {
                                params[i] = null;
                            }
                            // A Sector parameter takes three slots: the selected object's sector
                            // (or null), then the selected grid x and y as Integer. The index
                            // skips past them, so a constructor (Sector, int, int) is filled as
                            // (sector, selectedSectorX, selectedSectorY).
                            params[++i] = new Integer(selectedSectorX);
                            params[++i] = new Integer(selectedSectorY);
                        } else {
                            if (paramType == Universe.class) {
                                params[i] = universe;
                            } else {
                                // Any other parameter type is filled by calling the view's static
                                // getConstFromName with this entry's name. This lets one class
                                // offer several variants, such as one per name returned by
                                // getNames.
                                Method m = viewClass.getMethod("getConstFromName", new Class[] {String.class}); //$NON-NLS-1$
                                params[i] = m.invoke(null, name);
                            }
                        }
                    }
                }
                return (Component)constructor.newInstance(params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // The constructor's own IllegalStateException is unwrapped and rethrown. Any other
                // cause is only printed, and null is returned.
                if (e.getCause() instanceof IllegalStateException) {
                    throw (IllegalStateException)e.getCause();
                }
                e.printStackTrace();
            }
            return null;
        }
    }
    
    /**
     * Wires a component into the event network for every role it has. As a listener it is attached
     * to all known senders of that kind. As a sender it gets all known listeners of that kind,
     * except itself. The listener roles are handled first, while the component is not yet in any
     * sender list, so it never receives its own events. The component is returned unchanged.
     */
    private Component addView(Component obj) {
        if (obj instanceof SectorSelectListener) {
            SectorSelectListener client = (SectorSelectListener)obj;
            for (int i = 0; i < sectorSelector.size(); i++) {
                SectorSelector server = (SectorSelector)sectorSelector.get(i);
                server.addSectorSelectListener(client);
            }
            sectorSelectListener.add(obj);
        }
        if (obj instanceof ObjectSelectListener) {
            ObjectSelectListener client = (ObjectSelectListener)obj;
            for (int i = 0; i < objectSelector.size(); i++) {
                ObjectSelector server = (ObjectSelector)objectSelector.get(i);
                server.addObjectSelectListener(client);
            }
            objectSelectListener.add(obj);
        }
        if (obj instanceof SectorChangeListener) {
            SectorChangeListener client = (SectorChangeListener)obj;
            for (int i = 0; i < sectorChanger.size(); i++) {
                SectorChanger server = (SectorChanger)sectorChanger.get(i);
                server.addSectorChangeListener(client);
            }
            sectorChangeListener.add(obj);
        }
        if (obj instanceof GalaxyChangeListener) {
            GalaxyChangeListener client = (GalaxyChangeListener)obj;
            for (int i = 0; i < galaxyChanger.size(); i++) {
                GalaxyChanger server = (GalaxyChanger)galaxyChanger.get(i);
                server.addGalaxyChangeListener(client);
            }
            galaxyChangeListener.add(obj);
        }
        if (obj instanceof PositionSelectListener) {
            PositionSelectListener client = (PositionSelectListener)obj;
            for (int i = 0; i < positionSelector.size(); i++) {
                PositionSelector server = (PositionSelector)positionSelector.get(i);
                server.addPositionSelectListener(client);
            }
            positionSelectListener.add(obj);
        }
        if (obj instanceof SectorSelector) {
            SectorSelector server = (SectorSelector)obj;
            for (int i = 0; i < sectorSelectListener.size(); i++) {
                SectorSelectListener client = (SectorSelectListener)sectorSelectListener.get(i);
                // A component that both sends and listens to one event kind is already in the
                // listener list at this point, and this identity check keeps it from hearing
                // itself.
                if (server != client) {
                    server.addSectorSelectListener(client);
                }
            }
            sectorSelector.add(obj);
        }
        if (obj instanceof ObjectSelector) {
            ObjectSelector server = (ObjectSelector)obj;
            for (int i = 0; i < objectSelectListener.size(); i++) {
                ObjectSelectListener client = (ObjectSelectListener)objectSelectListener.get(i);
                if (server != client) {
                    server.addObjectSelectListener(client);
                }
            }
            objectSelector.add(obj);
        }
        if (obj instanceof SectorChanger) {
            SectorChanger server = (SectorChanger)obj;
            for (int i = 0; i < sectorChangeListener.size(); i++) {
                SectorChangeListener client = (SectorChangeListener)sectorChangeListener.get(i);
                if (server != client) {
                    server.addSectorChangeListener(client);
                }
            }
            sectorChanger.add(obj);
        }
        if (obj instanceof GalaxyChanger) {
            GalaxyChanger server = (GalaxyChanger)obj;
            for (int i = 0; i < galaxyChangeListener.size(); i++) {
                GalaxyChangeListener client = (GalaxyChangeListener)galaxyChangeListener.get(i);
                if (server != client) {
                    server.addGalaxyChangeListener(client);
                }
            }
            galaxyChanger.add(obj);
        }
        if (obj instanceof PositionSelector) {
            PositionSelector server = (PositionSelector)obj;
            for (int i = 0; i < positionSelectListener.size(); i++) {
                PositionSelectListener client = (PositionSelectListener)positionSelectListener.get(i);
                if (server != client) {
                    server.addPositionSelectListener(client);
                }
            }
            positionSelector.add(obj);
        }
        return obj;
    }
    
    /**
     * Exact reverse of addView. It detaches the component from every sender as a listener,
     * detaches every listener from it as a sender, and drops it from all lists, so later
     * notifications no longer reach it.
     */
    private Component removeView(Component obj) {
        if (obj instanceof SectorSelectListener) {
            SectorSelectListener client = (SectorSelectListener)obj;
            for (int i = 0; i < sectorSelector.size(); i++) {
                SectorSelector server = (SectorSelector)sectorSelector.get(i);
                server.removeSectorSelectListener(client);
            }
            sectorSelectListener.remove(obj);
        }
        if (obj instanceof ObjectSelectListener) {
            ObjectSelectListener client = (ObjectSelectListener)obj;
            for (int i = 0; i < objectSelector.size(); i++) {
                ObjectSelector server = (ObjectSelector)objectSelector.get(i);
                server.removeObjectSelectListener(client);
            }
            objectSelectListener.remove(obj);
        }
        if (obj instanceof SectorChangeListener) {
            SectorChangeListener client = (SectorChangeListener)obj;
            for (int i = 0; i < sectorChanger.size(); i++) {
                SectorChanger server = (SectorChanger)sectorChanger.get(i);
                server.removeSectorChangeListener(client);
            }
            sectorChangeListener.remove(obj);
        }
        if (obj instanceof GalaxyChangeListener) {
            GalaxyChangeListener client = (GalaxyChangeListener)obj;
            for (int i = 0; i < galaxyChanger.size(); i++) {
                GalaxyChanger server = (GalaxyChanger)galaxyChanger.get(i);
                server.removeGalaxyChangeListener(client);
            }
            galaxyChangeListener.remove(obj);
        }
        if (obj instanceof PositionSelectListener) {
            PositionSelectListener client = (PositionSelectListener)obj;
            for (int i = 0; i < positionSelector.size(); i++) {
                PositionSelector server = (PositionSelector)positionSelector.get(i);
                server.removePositionSelectListener(client);
            }
            positionSelectListener.remove(obj);
        }
        if (obj instanceof SectorSelector) {
            SectorSelector server = (SectorSelector)obj;
            for (int i = 0; i < sectorSelectListener.size(); i++) {
                SectorSelectListener client = (SectorSelectListener)sectorSelectListener.get(i);
                if (server != client) {
                    server.removeSectorSelectListener(client);
                }
            }
            sectorSelector.remove(obj);
        }
        if (obj instanceof ObjectSelector) {
            ObjectSelector server = (ObjectSelector)obj;
            for (int i = 0; i < objectSelectListener.size(); i++) {
                ObjectSelectListener client = (ObjectSelectListener)objectSelectListener.get(i);
                if (server != client) {
                    server.removeObjectSelectListener(client);
                }
            }
            objectSelector.remove(obj);
        }
        if (obj instanceof SectorChanger) {
            SectorChanger server = (SectorChanger)obj;
            for (int i = 0; i < sectorChangeListener.size(); i++) {
                SectorChangeListener client = (SectorChangeListener)sectorChangeListener.get(i);
                if (server != client) {
                    server.removeSectorChangeListener(client);
                }
            }
            sectorChanger.remove(obj);
        }
        if (obj instanceof GalaxyChanger) {
            GalaxyChanger server = (GalaxyChanger)obj;
            for (int i = 0; i < galaxyChangeListener.size(); i++) {
                GalaxyChangeListener client = (GalaxyChangeListener)galaxyChangeListener.get(i);
                if (server != client) {
                    server.removeGalaxyChangeListener(client);
                }
            }
            galaxyChanger.remove(obj);
        }
        if (obj instanceof PositionSelector) {
            PositionSelector server = (PositionSelector)obj;
            for (int i = 0; i < positionSelectListener.size(); i++) {
                PositionSelectListener client = (PositionSelectListener)positionSelectListener.get(i);
                if (server != client) {
                    server.removePositionSelectListener(client);
                }
            }
            positionSelector.remove(obj);
        }
        return obj;
    }

    /**
     * Fills a menu from parallel arrays indexed alike. A null name adds nothing and "-" adds a
     * separator. Each real item gets this editor as action listener, its parent menu as the "menu"
     * client property (which actionPerformed uses to route it), an optional accelerator, and an
     * optional "menuProperty" value.
     */
    private void addMenu(JMenu menu, String[] names, KeyStroke[] keys, Object[] properties) {
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                if (names[i].equals("-")) { //$NON-NLS-1$
                    menu.addSeparator();
                } else {
                    JMenuItem menuItem = menu.add(names[i]);
                    menuItem.addActionListener(this);
                    menuItem.putClientProperty("menu", menu); //$NON-NLS-1$
                    // keys and properties must be at least as long as names, or this throws
                    // ArrayIndexOutOfBoundsException. The nested arrays in createMenu are sized to
                    // match for this reason.
                    if (keys[i] != null) {
                        menuItem.setAccelerator(keys[i]);
                    }
                    if (properties[i] != null) {
                        menuItem.putClientProperty("menuProperty", properties[i]); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Builds the menu bar from parallel two-level arrays whose first index is the menu and whose
     * second is the item, for names, accelerators and properties. The dynamic Window, Print and
     * image store menus start empty; their JMenu objects are kept so the update methods can
     * rebuild them.
     */
    private JMenuBar createMenu() {
        JMenuBar menubar = new JMenuBar();
        String[] menus = new String[] {
            Messages.getString("GalaxyEditor.FileMenu"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.EditMenu"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.AddViewMenu"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.AddItemMenu"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.LookAndFeel"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.Window"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.Print"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.ImageStorer"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.HelpMenu"), //$NON-NLS-1$
        };
        // The local views holds menu titles and shadows the field. The field, read below as
        // this.views, holds the matching ViewBuilder objects.
        String[] views = getViewNames();
        String[] lafs = getLookAndFeelNames();
        String[][] names = new String[][] {
            // File
            {
                Messages.getString("GalaxyEditor.FileMenu.New"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.FileMenu.NewRandom"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.FileMenu.Open"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.FileMenu.Save"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.FileMenu.SaveAs"), //$NON-NLS-1$
                (new File("distrib")).exists() ? Messages.getString("GalaxyEditor.FileMenu.Export.Name") : null //$NON-NLS-1$ //$NON-NLS-2$
            },
            // Edit
            {
                Messages.getString("GalaxyEditor.EditMenu.Cut"),  //$NON-NLS-1$
                Messages.getString("GalaxyEditor.EditMenu.Copy"),  //$NON-NLS-1$
                Messages.getString("GalaxyEditor.EditMenu.Paste"),  //$NON-NLS-1$
                "-", //$NON-NLS-1$
                Messages.getString("GalaxyEditor.EditMenu.Delete"),  //$NON-NLS-1$
                "-", //$NON-NLS-1$
                Messages.getString("GalaxyEditor.EditMenu.MoveTo"),  //$NON-NLS-1$
                Messages.getString("GalaxyEditor.EditMenu.AddDefaultItems"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.EditMenu.RandomizeSector")
            },
            // Add View
            views,
            // Add Item
            {
                Messages.getString("GalaxyEditor.AddItemMenu.AddItem"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.AddItemMenu.AddItemToSector"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.AddItemMenu.AddGates") //$NON-NLS-1$
            },
            // Look&Feel
            getLookAndFeelNames(),
            // Window
            new String[] {},
            // Print
            new String[] {},
            // Image store
            new String[] {},
            // Help
            new String[] {
                Messages.getString("GalaxyEditor.HelpMenu.About"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.HelpMenu.Readme.FAQ"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.HelpMenu.Readme.WHO") //$NON-NLS-1$
            }
        };
        KeyStroke[][] strokes = {
            // File
            {null, null, null, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), null, null},
            // Edit
            {KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), null, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), null, KeyStroke.getKeyStroke('m'), KeyStroke.getKeyStroke('d'), KeyStroke.getKeyStroke('r')},
            // Add View
            new KeyStroke[views.length],
            // Add Item
            {KeyStroke.getKeyStroke('a'), KeyStroke.getKeyStroke('s'), KeyStroke.getKeyStroke('g')},
            // Look&Feel
            new KeyStroke[lafs.length],
            // Window
            new KeyStroke[1],
            // Print
            new KeyStroke[1],
            // Image store
            new KeyStroke[1],
            // Help
            new KeyStroke[3]
        };
        // Add View items carry their ViewBuilder, and Look&Feel items carry the class name to
        // install. Both are read back from the "menuProperty" client property when the item is
        // chosen.
        Object[][] properties = {
            // File
            new Object[names[0].length],
            // Edit
            new Object[names[1].length],
            // Add View
            this.views.toArray(),
            // Add Item
            new Object[names[3].length],
            // Look&Feel
            getLookAndFeelClasses(),
            // Window
            new Object[] {null},
            // Print
            new Object[] {null},
            // Image store
            new Object[] {null},
            // Help
            new Object[names[8].length]
        };
        for (int i = 0; i < menus.length; i++) {
            JMenu menu = menubar.add(new JMenu(menus[i]));
            addMenu(menu, names[i], strokes[i], properties[i]);
            // The dynamic menus are recognised by their localized title, so each title must differ
            // from the others for the right JMenu to be captured.
            if (menus[i].equals(Messages.getString("GalaxyEditor.Window"))) { //$NON-NLS-1$
                setWindowList(menu);
            }
            if (menus[i].equals(Messages.getString("GalaxyEditor.Print"))) {
                setPrintableList(menu);
            }
            if (menus[i].equals(Messages.getString("GalaxyEditor.ImageStorer"))) { //$NON-NLS-1$
                setImageStoreMenu(menu);
            }
        }
        // The default views were registered before the menus existed and update calls skipped the
        // null menus. These calls fill the menus with the windows opened so far.
        updateWindowList();
        updatePrintableList();
        return menubar;
    }
    
    private void setWindowList(JMenu menu) {
        windowMenu = menu;
    }
    
    private void setImageStoreMenu(JMenu menu) {
        imageStoreMenu = menu;
    }
    
    /**
     * Sorts the window entries by title, then rebuilds both the Window menu and the image store
     * menu from them. Each Window item refocuses its frame, and each image store item saves that
     * frame's content as a PNG.
     */
    private void updateWindowList() {
        Collections.sort(windowList, new Comparator() {
            public int compare(Object first, Object second) {
                String title0 = ((Object[])first)[0].toString();
                String title1 = ((Object[])second)[0].toString();
                return title0.compareTo(title1);
            }
        });
        if (windowMenu != null) {
            windowMenu.removeAll();
        }
        if (imageStoreMenu != null) {
            imageStoreMenu.removeAll();
        }
        for (int i = 0; i < windowList.size(); i++) {
            Object[] entry = (Object[])windowList.get(i);
            if (windowMenu != null) {
                JMenuItem menuItem = windowMenu.add(new JMenuItem(entry[0].toString()));
                menuItem.addActionListener(new JIFDeiconifier((JInternalFrame)entry[1]));
            }
            if (imageStoreMenu != null) {
                JMenuItem imageMenuItem = imageStoreMenu.add(new JMenuItem(entry[0].toString()));
                imageMenuItem.addActionListener(new ImageStorer((JInternalFrame)entry[1]));
            }
        }      
    }
    
    private void setPrintableList(JMenu menu) {
        printableMenu = menu;
    }
    
    /**
     * Before createMenu sets printableMenu, it returns without sorting. Entries collected until
     * then are sorted and shown on the first call after the menu exists.
     */
    private void updatePrintableList() {
        if (printableMenu == null) {
            return;
        }
        Collections.sort(printableList, new Comparator() {
            public int compare(Object first, Object second) {
                String title0 = ((Object[])first)[0].toString();
                String title1 = ((Object[])second)[0].toString();
                return title0.compareTo(title1);
            }
        });
        printableMenu.removeAll();
        for (int i = 0; i < printableList.size(); i++) {
            Object[] entry = (Object[])printableList.get(i);
            JMenuItem menuItem = printableMenu.add(new JMenuItem(entry[0].toString()));
            menuItem.addActionListener(new PrintListener((Printable)entry[1]));
        }      
    }

    /**
     * Prints one printable view. The page format is forced to landscape, and printing starts only
     * if the user confirms the print dialog; a printer error is written to standard output.
     */
    class PrintListener implements ActionListener {
        private Printable printable;
     
        public PrintListener(Printable printable) {
            this.printable = printable;
        } 
     
        public void actionPerformed(ActionEvent e) {
            PrinterJob printJob = PrinterJob.getPrinterJob();
            PageFormat pf = new PageFormat();
            pf.setOrientation(PageFormat.LANDSCAPE);
            printJob.setPrintable(printable, pf);
            if (printJob.printDialog()) {
                try {
                    printJob.print();
                } catch (PrinterException pe) {
                    System.out.println("Error printing: " + pe); //$NON-NLS-1$
                }
            }
        }        
    }            

    /**
     * Action for a Window menu item. It restores and raises the frame it was built for, even when
     * that frame is iconified.
     */
    class JIFDeiconifier implements ActionListener {
        JInternalFrame jif;
        public JIFDeiconifier(JInternalFrame jif) {
            this.jif = jif;
        }
        public void actionPerformed(ActionEvent e) {
            focus(jif);
        }        
    }
    
    /**
     * Renders a frame's content into a PNG of a size the user chooses. The component is captured
     * when the menu is rebuilt, as the frame's first child.
     */
    class ImageStorer implements ActionListener {
        JInternalFrame jif;
        Component comp;
        public ImageStorer(JInternalFrame jif) {
            this.jif = jif;
            this.comp = jif.getComponent(0);
        }
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser(new File(fileName));
            int returnVal = fc.showSaveDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                String filename = file.getAbsolutePath();
                // A chosen name without the ".png" ending gets it added, so "map" becomes
                // "map.png" in the same folder.
                if (!filename.endsWith(".png")) { //$NON-NLS-1$
                    filename = file.getAbsolutePath() + ".png"; //$NON-NLS-1$
                    file = new File(filename);
                }
                final JDialog optionsDialog = new JDialog((Frame)null, Messages.getString("GalaxyEditor.ImageStorer.Settings.Title"), true); //$NON-NLS-1$
                optionsDialog.getContentPane().setLayout(new BorderLayout());
                JTextField xSize = new JTextField(5);
                JTextField ySize = new JTextField(5);
                JPanel centerPanel = new JPanel();
                optionsDialog.getContentPane().add(centerPanel, BorderLayout.CENTER);
                centerPanel.add(new JLabel(Messages.getString("GalaxyEditor.ImageStorer.Width") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
                centerPanel.add(xSize);
                centerPanel.add(new JLabel(Messages.getString("GalaxyEditor.ImageStorer.Height") + ": "));  //$NON-NLS-1$//$NON-NLS-2$
                centerPanel.add(ySize);
                centerPanel.setLayout(new GridLayout(2, 2));
                JButton okBtn = new JButton(Messages.getString("GalaxyEditor.ImageStorer.OK")); //$NON-NLS-1$
                okBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        optionsDialog.setVisible(false);
                    }                    
                });
                optionsDialog.getContentPane().add(okBtn, BorderLayout.SOUTH);
                optionsDialog.pack();
                int w = 0;
                int h = 0;
                boolean validInput = true;
                // The modal size dialog is shown again until both fields parse as integers. There
                // is no cancel path, so the loop ends only with valid numbers.
                do {
                    optionsDialog.setVisible(true);
                    validInput = true;
                    try {
                        w = Integer.parseInt(xSize.getText());
                        h = Integer.parseInt(ySize.getText());
                    } catch (NumberFormatException nfe) {
                        validInput = false;
                    }
                } while (!validInput);
                
                // The offsets are the frame's borders and title bar around its content. With a
                // frame of 400x400 holding a 390x370 component and a request of 1000x800, the
                // frame is set to 1010x830 so the content itself measures 1000x800 while it is
                // painted. The frame is then returned to 400x400.
                int oldWidth = jif.getWidth();
                int wOffset = oldWidth - comp.getWidth();
                int oldHeight = jif.getHeight();
                int hOffset = oldHeight - comp.getHeight();
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                jif.setSize(w + wOffset, h + hOffset);
                comp.paint(image.getGraphics());
                jif.setSize(oldWidth, oldHeight);
                try {
                    ImageIO.write(image, "png", file); //$NON-NLS-1$
                } catch (IOException ex) {
                    JOptionPane.showInternalMessageDialog(
                        desktop,
                        Messages.getString("GalaxyEditor.ImageStorer.ErrorMessage") //$NON-NLS-1$
                    );
                    ex.printStackTrace();
                }
            }            
        }
    }

    /**
     * Collects the display names of the ViewBuilder entries, in list order, as the Add View menu
     * titles.
     */
    private String[] getViewNames() {
        String[] names = new String[views.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((ViewBuilder)views.get(i)).getName();
        }
        return names;
    }

    /**
     * The notify methods broadcast to every listener registered through addView, in registration
     * order. This frame is included when it implements that listener type.
     */
    private void notifyGalaxyChangeListener(Universe universe) {
        for (int i = 0; i < galaxyChangeListener.size(); i++) {
            ((GalaxyChangeListener)galaxyChangeListener.get(i)).updateGalaxy(universe);
        }
    }
    
    private void notifySectorSelectListener(Sector sector, int x, int y) {
        for (int i = 0; i < sectorSelectListener.size(); i++) {
            ((SectorSelectListener)sectorSelectListener.get(i)).showSector(sector, x, y);
        }
    }    
    
    private void notifyObjectSelectListener(XObject obj) {
        for (int i = 0; i < objectSelectListener.size(); i++) {
            ((ObjectSelectListener)objectSelectListener.get(i)).showObject(obj);
        }
    }
    
    private void notifySectorChangeListener(Sector sector) {
        for (int i = 0; i < sectorChangeListener.size(); i++) {
            ((SectorChangeListener)sectorChangeListener.get(i)).updateSector(sector);
        }
    }
    
    /**
     * Routes a menu item by comparing the text of its parent menu, taken from the "menu" client
     * property, with the localized menu titles. The item's action command (its title) then picks
     * the action. Items of the Window, Print and image store menus have their own listeners and do
     * not come here.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JMenuItem) {
            JMenuItem source = (JMenuItem)e.getSource();
            JMenu parent = (JMenu)source
                .getClientProperty("menu"); //$NON-NLS-1$
            String title = e.getActionCommand();
            if (Messages.getString("GalaxyEditor.FileMenu").equals(parent.getText())) { //$NON-NLS-1$
                fileMenu(title);
            } else if (Messages.getString("GalaxyEditor.EditMenu").equals(parent.getText())) { //$NON-NLS-1$
                editMenu(title);
            } else if (Messages.getString("GalaxyEditor.AddViewMenu").equals(parent.getText())) { //$NON-NLS-1$
                addViewMenu(title, source);
            } else if (Messages.getString("GalaxyEditor.AddItemMenu").equals(parent.getText())) { //$NON-NLS-1$
                addItemMenu(title);
            } else if (Messages.getString("GalaxyEditor.LookAndFeel").equals(parent.getText())) { //$NON-NLS-1$
                lookAndFeelMenu(title, source);
            } else if (Messages.getString("GalaxyEditor.HelpMenu").equals(parent.getText())) { //$NON-NLS-1$
                helpMenu(title);
            }
        }
    }

    /**
     * Cached look-and-feel display names and class names, filled together by getCustomPlafs on
     * first use and kept aligned by index.
     */
    String[] plafNames = null;
    String[] plafClasses = null;
    LookAndFeel defaultLookAndFeel;
    Object[] entrySet;
    
    private String[] getLookAndFeelNames() {
        if (plafNames == null) {
            getCustomPlafs();
        }
        return plafNames;
    }
        
    private String[] getLookAndFeelClasses() {
        if (plafClasses == null) {
            getCustomPlafs();
        }
        return plafClasses;
    }
    
    /**
     * Collects installed look-and-feels, then custom ones listed as "lookAndFeel0", "lookAndFeel1"
     * and so on in PlafConfig until the first missing key. All are keyed by display name, so a
     * custom entry with the same name as an installed one replaces its class.
     */
    private void getCustomPlafs() {
        HashMap namesMap = new HashMap();
        // Get installed PLAFs         
        UIManager.LookAndFeelInfo[] lfInfo = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < lfInfo.length; i++) {
            addPlafTo(lfInfo[i].getClassName(), namesMap);
        }
        // Get custom PLAFs
        for (int i = 0; true; i++) {
            String classname = PlafConfig.getString("lookAndFeel" + i); //$NON-NLS-1$
            if (classname == null) {
                break;
            }
            addPlafTo(classname, namesMap);  
        }
        // Keys and values of one unchanged HashMap iterate in matching order, so names and classes
        // stay paired by index. Each array is one slot longer than the map, so its last element is
        // null, and addMenu skips that slot.
        plafNames = (String[])namesMap.keySet()
            .toArray(new String[namesMap.keySet().size() + 1]);         
        plafClasses = (String[])namesMap.values()
            .toArray(new String[namesMap.keySet().size() + 1]);
    }
    
    /**
     * Creates an instance only to read its display name, using the first public constructor with
     * no arguments. A class that cannot be loaded or built is left out of the menu.
     */
    private void addPlafTo(String classname, HashMap namesMap) {
        try {
            Class plafClass = Class.forName(classname);
            Constructor constructor = plafClass.getConstructors()[0];
            LookAndFeel plaf = (LookAndFeel)constructor.newInstance(); 
            String name = plaf.getName();
            namesMap.put(name, classname);
        } catch (Exception e) {
            // Fail silently, just leave it out
        }
    }

    /**
     * Installs the look-and-feel class stored on the menu item. On failure the user is told, but
     * the component tree is still refreshed with whatever look-and-feel is active.
     */
    private void lookAndFeelMenu(String title, JMenuItem menu) {
        String lnfName = (String)menu.getClientProperty("menuProperty"); //$NON-NLS-1$
        try {      
            UIManager.setLookAndFeel(lnfName);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showInternalMessageDialog(
                desktop,
                Messages.getString("GalaxyEditor.LookAndFeel.LoadError") //$NON-NLS-1$
            );
        }
        SwingUtilities.updateComponentTreeUI(this);    
        updateLookAndFeel();
    }
    
    /**
     * dispose makes the frame non-displayable, which Swing requires before setUndecorated may be
     * changed. The frame is undecorated only when the new look-and-feel draws its own window
     * decorations and frames are set to use them.
     */
    private void updateLookAndFeel() {
        boolean hasOwnWindowDeco = UIManager.getLookAndFeel().getSupportsWindowDecorations(); 
        dispose();
        if (hasOwnWindowDeco && JFrame.isDefaultLookAndFeelDecorated()) {
            setUndecorated(true);
        } else {
            setUndecorated(false);
        }
        setVisible(true);
    }
    
    /**
     * Compares the title with each File item in turn. The titles are distinct, so at most one
     * action runs.
     */
    private void fileMenu(String title) {
        if (title.equals(Messages.getString("GalaxyEditor.FileMenu.New"))) { //$NON-NLS-1$
            fileMenu_new();
        }
        if (title.equals(Messages.getString("GalaxyEditor.FileMenu.NewRandom"))) { //$NON-NLS-1$
            fileMenu_newRandom();
        }
        if (title.equals(Messages.getString("GalaxyEditor.FileMenu.Open"))) { //$NON-NLS-1$
            fileMenu_open();
        }
        if (title.equals(Messages.getString("GalaxyEditor.FileMenu.Save"))) { //$NON-NLS-1$
            fileMenu_save();
        }
        if (title.equals(Messages.getString("GalaxyEditor.FileMenu.SaveAs"))) { //$NON-NLS-1$
            fileMenu_saveAs();                
        }
        if (title.equals(Messages.getString("GalaxyEditor.FileMenu.Export.Name"))) { //$NON-NLS-1$
            fileMenu_export();
        }
    }
    
    /**
     * After the user confirms, it replaces the universe with an empty one and clears the file
     * name. Views get the new galaxy, and then a null sector so nothing stays selected.
     */
    private void fileMenu_new() {
        int confirm = JOptionPane.showInternalConfirmDialog(
            desktop,  
            Messages.getString("GalaxyEditor.FileMenu.New.ConfirmText"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.FileMenu.New.ConfirmTitle"), //$NON-NLS-1$
            JOptionPane.YES_NO_OPTION
        );
        if (confirm == JOptionPane.YES_OPTION) {
            fileName = ""; //$NON-NLS-1$
            universe = new Universe();
            notifyGalaxyChangeListener(universe);
            notifySectorSelectListener(null, 0, 0); // Don't select in new
                                                    // universe
        }        
    }
    
    /**
     * Same flow as New, but the universe comes from Randomizer, which gets this editor as its
     * argument.
     */
    private void fileMenu_newRandom() {
        int confirm = JOptionPane.showInternalConfirmDialog(
            desktop,  
            Messages.getString("GalaxyEditor.FileMenu.NewRandom.ConfirmText"), //$NON-NLS-1$
            Messages.getString("GalaxyEditor.FileMenu.NewRandom.ConfirmTitle"), //$NON-NLS-1$
            JOptionPane.YES_NO_OPTION
        );
        if (confirm == JOptionPane.YES_OPTION) {
            Universe randomUniverse = new Randomizer(this).randomizeUniverse();
            fileName = ""; //$NON-NLS-1$
            universe = randomUniverse;
            notifyGalaxyChangeListener(universe);
            notifySectorSelectListener(null, 0, 0); // Don't select
        }        
    }

    /**
     * Only a readable regular file is loaded. Its path becomes the new fileName before loading
     * starts, so a later Save writes back to it.
     */
    private void fileMenu_open() {
        JFileChooser fc = new JFileChooser(new File(fileName));
        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            if (file.isFile() && file.canRead()) {
                fileName = file.toString();
                openFileBG(fileName);
            } else {
                JOptionPane.showInternalMessageDialog(
                    desktop,
                    Messages.getString("GalaxyEditor.FileMenu.Open.ErrorMessage") //$NON-NLS-1$
                );
            }
        }
    }

    /**
     * Overwrites the current fileName without asking. An IOException from save is reported in a
     * dialog.
     */
    private void fileMenu_save() {
        try {
            save(new File(fileName), universe);
        } catch (IOException ex) {
            JOptionPane.showInternalMessageDialog(
                desktop,
                Messages.getString("GalaxyEditor.FileMenu.Save.ErrorMessage") //$NON-NLS-1$
            );
            ex.printStackTrace();
        }
    }

    /**
     * The chosen name becomes the current file. If it does not end in ".xml", the suffix is
     * appended, so "maps/alpha" is saved as "<absolute path>/alpha.xml".
     */
    private void fileMenu_saveAs() {
        JFileChooser fc = new JFileChooser(new File(fileName));
        int returnVal = fc.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            fileName = file.toString();
            if (!fileName.endsWith(".xml")) { //$NON-NLS-1$
                fileName = file.getAbsolutePath() + ".xml"; //$NON-NLS-1$
                file = new File(fileName);
            }
            try {
                save(file, universe);
            } catch (IOException ex) {
                JOptionPane.showInternalMessageDialog(
                    desktop,
                    Messages.getString("GalaxyEditor.FileMenu.SaveAs.ErrorMessage") //$NON-NLS-1$
                );
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for a target folder, then for a map name, and runs export. Any exception during the
     * export is reported in one generic error dialog.
     */
    private void fileMenu_export() {
        try {
            JFileChooser fc = new JFileChooser(new File(fileName));
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnVal = fc.showSaveDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                String mapName;
                // Asks again until the name is not empty and does not end with ".xml"; Cancel
                // ends the export.
                while (true) {
                    mapName = JOptionPane.showInternalInputDialog(
                        desktop,
                        Messages.getString("GalaxyEditor.FileMenu.Export.Input.Message") //$NON-NLS-1$
                    );
                    if (mapName == null) return;
                    mapName = mapName.trim();
                    if ((!mapName.endsWith(".xml")) && (mapName.length() != 0)) break; //$NON-NLS-1$
                }
                String dirName = file.getAbsolutePath();
                export(dirName, mapName);
            }
        } catch (Exception e) {
            JOptionPane.showInternalMessageDialog(
                desktop,
                Messages.getString("GalaxyEditor.FileMenu.Export.Error.Message") //$NON-NLS-1$
            );
            e.printStackTrace();
        }
    }

    /**
     * Builds a mod in three stages: it clears and recreates "workingdir" with scripts, maps and t
     * subfolders; fills it from "distrib" along with the saved map and names; then runs
     * base/x2build.exe with the target path "<dir>/<mapName>/mods/<mapName>" and the working dir.
     * The target's scripts folder receives setup.map.loadnames.xml directly.
     */
    private void export(String dirName, String mapName) throws IOException {
        // The folder is cleared first, so files left by an earlier export do not end up in this
        // build.
        deleteAll(new File("workingdir")); //$NON-NLS-1$
        String slash = System.getProperty("file.separator"); //$NON-NLS-1$
        createDir("workingdir"); //$NON-NLS-1$
        createDir("workingdir".concat(slash).concat("scripts")); //$NON-NLS-1$ //$NON-NLS-2$
        createDir("workingdir".concat(slash).concat("maps")); //$NON-NLS-1$ //$NON-NLS-2$
        createDir("workingdir".concat(slash).concat("t")); //$NON-NLS-1$ //$NON-NLS-2$
        String workingScriptsDir = "workingdir".concat(slash).concat("scripts").concat(slash); //$NON-NLS-1$ //$NON-NLS-2$
        String workingLangDir = "workingdir".concat(slash).concat("t").concat(slash); //$NON-NLS-1$ //$NON-NLS-2$
        String workingMapDir = "workingdir".concat(slash).concat("maps").concat(slash); //$NON-NLS-1$ //$NON-NLS-2$
        String scriptDir = dirName.concat(slash).concat(mapName).concat(slash).concat("scripts").concat(slash); //$NON-NLS-1$
        String modDir = dirName.concat(slash).concat(mapName).concat(slash).concat("mods").concat(slash); //$NON-NLS-1$
        createDir(modDir);
        createDir(scriptDir);
        // setup.map.loadnames.xml goes to both the target scripts dir and the working dir
        copy("distrib".concat(slash).concat("setup.map.loadnames.xml"), scriptDir.concat("setup.map.loadnames.xml")); //$NON-NLS-1$ //$NON-NLS-2$
        copy("distrib".concat(slash).concat("setup.map.loadnames.xml"), workingScriptsDir.concat("setup.map.loadnames.xml")); //$NON-NLS-1$ //$NON-NLS-2$
        // Copy language files
        String[] langs = Config.getLanguages();
        // For each language code L, distrib/L0001.pck is copied to workingdir/t/L0001.pck. A
        // missing language file stops the export with an IOException.
        for (int i = 0; i < langs.length; i++) {
            copy(
             "distrib".concat(slash).concat( //$NON-NLS-1$
              langs[i]).concat("0001.pck"), //$NON-NLS-1$  
             workingLangDir.concat(langs[i]).concat("0001.pck") //$NON-NLS-1$
            );
        }
        // Copy map-related files
        copyDir("distrib".concat(slash).concat("custom"), "workingdir"); //$NON-NLS-1$ //$NON-NLS-2$
        // Write map
        File map = new File(workingMapDir.concat(mapName).concat(".xml")); //$NON-NLS-1$
        // The map file is named after the entered map name, and save also writes its names next to
        // it in the maps folder. The names are then written a second time into the t folder.
        save(map, universe);
        universe.saveNames(workingLangDir, "2904", true); //$NON-NLS-1$
        // Run x2build.exe
        Process p = Runtime.getRuntime().exec("base".concat(slash).concat("x2build.exe \"").concat(modDir).concat(mapName).concat("\" workingdir")); //$NON-NLS-1$
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = br.readLine()) != null) {
            System.out.println(line);
        }
        deleteAll(new File("workingdir")); //$NON-NLS-1$
    }
        
    /**
     * Recursively copies a folder tree: subfolders are recreated under the target and files are
     * copied one by one.
     */
    private void copyDir(String from, String to) throws IOException {
        createDir(to);
        File[] content = new File(from).listFiles();
        for (int i = 0; i < content.length; i++) {
            if (content[i].isDirectory()) {
                String newdir = System.getProperty("file.separator") + content[i].getName(); //$NON-NLS-1$
                copyDir(from + newdir, to + newdir);
            } else {
                String file = System.getProperty("file.separator") + content[i].getName(); //$NON-NLS-1$
                copy(content[i].getPath(), to + file);
            }
        }
    }
    
    /**
     * Deletes depth-first: files, then emptied subfolders, then the given path itself. For a plain
     * file or a missing path, listFiles returns null and only the final delete is attempted.
     */
    private void deleteAll(File file) {
        File[] content = file.listFiles();
        if (content != null) {
            for (int i = 0; i < content.length; i++) {
                if (content[i].isDirectory()) {
                    deleteAll(content[i]);
                } else {
                    content[i].delete();
                }
            }
        }
        file.delete();
    }
        
    /**
     * Creates the folder and any missing parents. An existing folder is left as is.
     */
    private void createDir(String dir) throws IOException {
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }    
    
    /**
     * Copies byte by byte, replacing any existing target. Both streams are closed in finally
     * blocks even when reading or writing fails.
     */
    private void copy(String from, String to) throws IOException {
        FileInputStream fi = new FileInputStream(from);
        try {
            FileOutputStream fo = new FileOutputStream(to);
            try {
                int b;
                while ((b = fi.read()) != -1) {
                    fo.write(b);
                }
                fo.flush();
            } finally {
                fo.close();
            }
        } finally {
            fi.close();
        }
    }
    
    private void openFileBG(String filename) {
        // The loading dialog is built with look-and-feel decoration turned on, and the global
        // default is restored right after, so only this dialog is affected.
        boolean wasDecorated = JDialog.isDefaultLookAndFeelDecorated();
        JDialog.setDefaultLookAndFeelDecorated(true);
        final JDialog loadingDialog = new JDialog(
            this, 
            Messages.getString("GalaxyEditor.FileMenu.Open.LoadingDialog.title"), //$NON-NLS-1$
            true
        );
        JDialog.setDefaultLookAndFeelDecorated(wasDecorated);                    
        loadingDialog.getContentPane().add(new JLabel(
            Messages.getString("GalaxyEditor.FileMenu.Open.LoadingDialog.content") //$NON-NLS-1$
        ));
        loadingDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        loadingDialog.setSize(180, 70);    
        // Centres the 180x70 dialog over the main frame: for a frame at x 100 and 1024 wide, the
        // dialog's x is 100 + 512 - 90 = 522.
        int x = getLocation().x + getWidth() / 2 - loadingDialog.getWidth() / 2;
        int y = getLocation().y + getHeight() / 2 - loadingDialog.getHeight() / 2;
        loadingDialog.setLocation(x, y);          
        // The loader thread is started before setVisible, because setVisible on a modal dialog
        // blocks until the dialog is hidden. Once parsing is done, fileParsed queues the hide on
        // the event thread, so it runs only once the dialog is open.
        parseBG(filename, loadingDialog);
        loadingDialog.setVisible(true);            
    }

    /**
     * Starts the file parsing on a new thread, so the event thread is free to show and run the
     * modal dialog.
     */
    private void parseBG(String filename, final JDialog loadingDialog) {
        LoaderThread loader = new LoaderThread(this, filename, loadingDialog);
        loader.start();
    }

    /**
     * Installs the loaded universe, clears every view's sector selection and then releases the
     * modal loading dialog on the event thread.
     */
    private void fileParsed(Universe universe, final JDialog loadingDialog) {   
        this.universe = universe;            
        notifyGalaxyChangeListener(universe);
        notifySectorSelectListener(null, 0, 0);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                loadingDialog.setVisible(false);
            }
        });
    }

    /**
     * Static nested thread that parses the file, assigns the result to the editor's universe, and
     * hands it to fileParsed, which runs on this thread.
     */
    private static class LoaderThread extends Thread {
        String filename;
        JDialog loadingDialog;
        final GalaxyEditor editor;
        public LoaderThread(GalaxyEditor editor, String fileName, JDialog loadingDialog) {
            this.editor = editor;
            this.filename = fileName;
            this.loadingDialog = loadingDialog;
        }
        public void run() {
            editor.universe = editor.parse(filename);
            editor.fileParsed(editor.universe, loadingDialog);
        }
    }
    
    /**
     * The system clipboard. Copy puts the selection's XML text on it as a string.
     */
    private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * True only while the last content put on the clipboard is this editor's own. Paste ignores
     * the clipboard otherwise, because lostOwnership clears this flag when another application
     * replaces the content.
     */
    private boolean owningClipboardContent = false;  
   
    /**
     * @return true if successfully copying, false if disallowed or a problem occured.
     */
    private boolean copy() {
        // Copying is allowed for sector contents placed directly in a sector, for Content objects,
        // for whole sectors and for multiple selections. Anything else, including no selection,
        // shows a message and returns false, so cut does not delete it.
        boolean valid = false;
        if (selected != null) {
            if (selected instanceof SectorContent && selected.getParent() instanceof Sector) {
                valid = true;
            }
            if (selected instanceof Content) {
                valid = true;
            }
            if (selected instanceof Sector) {
                valid = true;
            }
            if (selected instanceof MultipleSelection) {
                valid = true;
            }
        }
        if (valid) {
            // ClipboardObject serializes the selection right away, so later edits to the object do
            // not change what gets pasted.
            clipboard.setContents(new ClipboardObject(selected), this);
            owningClipboardContent = true;
            return true;
        } else {
            JOptionPane.showInternalMessageDialog(
                desktop,
                Messages.getString("GalaxyEditor.CopyPaste.InvalidSelection") //$NON-NLS-1$
            );
            return false;
        }
    }
    
    /**
     * Deletes only after a successful copy, so an object that cannot be copied is never removed by
     * Cut.
     */
    private void cut() {
        if (selected != null && copy()) {
            deleteSelection();
        }
    }
    
    public void lostOwnership(Clipboard clipboard, Transferable oldcontent) {
        owningClipboardContent = false;
    }

    /**
     * Parses the clipboard XML back into an object and places it according to its type. A Sector
     * goes into an empty selected grid cell. Content goes into a containing object that sits in a
     * sector. Other sector content goes into the selected object's sector at the selected
     * position. Any other combination does nothing.
     */
    private void paste() {
        if (owningClipboardContent) {
            try {
                String cbContent = (String)clipboard.getContents(DataFlavor.stringFlavor)
                    .getTransferData(DataFlavor.stringFlavor);
                DOMParser parser = new DOMParser();
                Document doc;
                try {
                    disableExternalEntities(parser);
                    StringReader strReader = new StringReader(cbContent);
                    parser.parse(new InputSource(strReader));
                    doc = parser.getDocument();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Uses the first element found in the pasted document, so the root element decides
                // the object type.
                XObject obj = createXObject(doc);
                if (obj instanceof Sector) {
                    // A sector can only be pasted onto an empty cell, that is, when showSector
                    // last reported a null sector. The pasted sector takes that cell's
                    // coordinates.
                    if (selected != null) {
                        JOptionPane.showInternalMessageDialog(
                            desktop,
                            Messages.getString("GalaxyEditor.CopyPaste.InvalidSectorPostition") //$NON-NLS-1$
                        );
                    } else {
                        obj.setAttribute("x", selectedSectorX); //$NON-NLS-1$
                        obj.setAttribute("y", selectedSectorY); //$NON-NLS-1$
                        universe.addObject(obj);
                        // showSector is called directly so the editor's own selection moves to the
                        // new sector before the other views are told about it.
                        showSector((Sector)obj, selectedSectorX, selectedSectorY);
                        notifyGalaxyChangeListener(universe);
                        notifySectorSelectListener((Sector)obj, selectedSectorX, selectedSectorY);
                    }
                    return;
                } 
                if (obj instanceof Content) {
                    if (selected != null) {
                        // Content is accepted only by a containing object placed directly in a
                        // sector. Otherwise the user gets a message and nothing is added.
                        if (
                            selected instanceof ContainingObject 
                            && selected.getParent() instanceof Sector
                        ) {
                            selected.safeAddObject(obj);
                            showObject(selected);
                            notifyObjectSelectListener(selected);
                        } else {
                            JOptionPane.showInternalMessageDialog(
                                desktop,
                                Messages.getString("GalaxyEditor.CopyPaste.InvalidEnvironmentForContent") //$NON-NLS-1$
                            );
                        }
                    }
                    return;
                }
                Sector sector;
                if (
                    obj instanceof SectorContent 
                    && selected != null
                    && (sector = selected.getSector()) != null
                ) {
                    // Only coordinates the copied object already had are replaced by the selected
                    // position. Objects without some axis keep that axis unset.
                    if (obj.getAttribute("x") != null) { //$NON-NLS-1$
                        obj.setAttribute("x", selectedX); //$NON-NLS-1$
                    }
                    if (obj.getAttribute("y") != null) { //$NON-NLS-1$
                        obj.setAttribute("y", selectedY); //$NON-NLS-1$
                    }
                    if (obj.getAttribute("z") != null) { //$NON-NLS-1$
                        obj.setAttribute("z", selectedZ); //$NON-NLS-1$
                    }
                    sector.addObject(obj);
                    notifySectorSelectListener(sector, selectedSectorX, selectedSectorY);
                    notifyObjectSelectListener(obj);
                    return;
                }
            } catch (UnsupportedFlavorException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clipboard payload that offers only the string flavor. The XML text is fixed when the object
     * is built, and any IOException from saveTo is ignored, keeping whatever text was written.
     */
    class ClipboardObject implements Transferable {
        StringBuffer text;
        public ClipboardObject(XObject selected) {
            StringWriter writer = new StringWriter();
            try {
                selected.saveTo(writer);
            } catch (IOException e) {
            }
            text = writer.getBuffer();
        }
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {
                DataFlavor.stringFlavor
            };
        }
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            if (flavor.equals(DataFlavor.stringFlavor)) {
                return true;
            } else {
                return false;
            }
        }
        public Object getTransferData(DataFlavor flavor) 
            throws UnsupportedFlavorException, IOException 
        {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return text.toString();
        }
    }
    
    /**
     * Compares the title with each Edit item. The titles are distinct, so at most one action runs.
     */
    private void editMenu(String title) {
        if (title.equals(Messages.getString("GalaxyEditor.EditMenu.Cut"))) { //$NON-NLS-1$
            cut();
        }
        if (title.equals(Messages.getString("GalaxyEditor.EditMenu.Copy"))) { //$NON-NLS-1$
            copy();
        }
        if (title.equals(Messages.getString("GalaxyEditor.EditMenu.Paste"))) { //$NON-NLS-1$
            paste();
        }
        if (title.equals(Messages.getString("GalaxyEditor.EditMenu.Delete"))) { //$NON-NLS-1$
            deleteSelection();
        }
        if (title.equals(Messages.getString("GalaxyEditor.EditMenu.MoveTo"))) { //$NON-NLS-1$
            moveTo();
        }
        if (title.equals(Messages.getString("GalaxyEditor.EditMenu.AddDefaultItems"))) { //$NON-NLS-1$
            addDefaultItems();
        }
        if (title.equals(Messages.getString("GalaxyEditor.EditMenu.RandomizeSector"))) { //$NON-NLS-1$
            randomizeSector();
        }
    }
        
    /**
     * Replaces the selected cell's sector with a freshly randomized one at the same grid
     * coordinates. Only the "r" attribute is carried over from the old sector. The old sector is
     * removed and the new one added and selected, then views are told about the new galaxy and
     * sector.
     */
    private void randomizeSector() {
        if (selected == null) {
            JOptionPane.showInternalMessageDialog(
                desktop,
                Messages.getString("GalaxyEditor.EditMenu.RandomizeSector.CreateSectorFirst") //$NON-NLS-1$
            );
            return;
        }
        Sector sector = new Sector(universe, selectedSectorX, selectedSectorY);
        sector.setAttribute("r", selected.getSector().getAttribute("r"));
        new Randomizer(this).randomizeSector(sector);
        universe.removeObject(selected.getSector());
        universe.addObject(sector);
        selected = sector;
        notifyGalaxyChangeListener(universe);
        notifySectorSelectListener(sector, selectedSectorX, selectedSectorY);
    }

    /**
     * Adds the selection's default items. For a sector, sector change listeners are told; for any
     * other object, object select listeners get that object. In both cases the editor refreshes
     * its own status first.
     */
    private void addDefaultItems() {
        if (selected != null) {
            selected.addDefaultItems();
            if (selected instanceof Sector) {
                showSector((Sector)selected, selectedSectorX, selectedSectorY);
                notifySectorChangeListener((Sector)selected);
            } else {
                showObject(selected);
                notifyObjectSelectListener(selected);
            }
        }
    }
        
    /**
     * Moves the selected object to the last picked x/y/z. Sectors and the universe have no
     * position here and are left unchanged.
     */
    private void moveTo() {
        if (selected != null) {
            if (!(selected instanceof Sector) && !(selected instanceof Universe)) {
                selected.setAttribute("x", selectedX); //$NON-NLS-1$
                selected.setAttribute("y", selectedY); //$NON-NLS-1$
                selected.setAttribute("z", selectedZ); //$NON-NLS-1$
                notifyObjectSelectListener(selected);
            }
        }
    }
    
    /**
     * Builds the view chosen in Add View. If its constructor throws IllegalStateException, the
     * message is shown and no window opens.
     */
    private void addViewMenu(String title, JMenuItem source) {
        Component addme = null;
        try {
            addme = ((ViewBuilder)source.getClientProperty("menuProperty")).getInstance(); //$NON-NLS-1$
        } catch (IllegalStateException e) {
            JOptionPane.showInternalMessageDialog(desktop, e.getMessage());
            return;
        }
        if (addme == null) {
            return;
        }
        // The frame is at least 400x400 and grows to the view's minimum size: a minimum of 600x300
        // gives a 600x400 frame.
        int w = Math.max(400, addme.getMinimumSize().width);
        int h = Math.max(400, addme.getMinimumSize().height);
        ComponentListener compL = null;
        InternalFrameListener ifL = null;
        if (addme instanceof ComponentListener) {
            compL = (ComponentListener)addme;
        }
        if (addme instanceof InternalFrameListener) {
            ifL = (InternalFrameListener)addme;
        }
        addComponentInJIF(title, addme, 0, 0, w, h, ifL, compL);
    }

    /**
     * Add Item adds into the selected object, and Add Item To Sector into the selection's sector;
     * both use the selected position. Add Gates opens a GateCreator window for the whole universe.
     */
    private void addItemMenu(String title) {
        if (title.equals(Messages.getString("GalaxyEditor.AddItemMenu.AddItem"))) { //$NON-NLS-1$
            if (selected == null) {
                JOptionPane.showInternalMessageDialog(
                    desktop,    
                    Messages.getString("GalaxyEditor.AddItemMenu.AddItem.ErrorMessage") //$NON-NLS-1$
                );
            } else {
                addItem(selected, selectedX, selectedY, selectedZ);
            }
        } else if (title.equals(Messages.getString("GalaxyEditor.AddItemMenu.AddItemToSector"))) { //$NON-NLS-1$
            Sector sector = null;
            if (selected != null) {
                sector = selected.getSector();
            }
            if (sector != null) {
                addItem(sector, selectedX, selectedY, selectedZ);
            } else {
                JOptionPane.showInternalMessageDialog(
                    desktop,
                    Messages.getString("GalaxyEditor.AddItemMenu.AddItemToSector.ErrorMessage") //$NON-NLS-1$
                );
            }
        } else if (title.equals(Messages.getString("GalaxyEditor.AddItemMenu.AddGates"))) { //$NON-NLS-1$
            JPanel ga = new GateCreator(universe);
            String jifTitle = Messages.getString("GalaxyEditor.AddItemMenu.AddGates.Title"); //$NON-NLS-1$
            addComponentInJIF(jifTitle, ga);
        }        
    }
    
    /**
     * About shows the message text and version. The two readme items open language-specific HTML
     * pages.
     */
    private void helpMenu(String title) {
        if (title.equals(Messages.getString("GalaxyEditor.HelpMenu.About"))) { //$NON-NLS-1$
            JOptionPane.showInternalMessageDialog(
                getContentPane(),
                Messages.getString("GalaxyEditor.HelpMenu.About.Message") + "\n" //$NON-NLS-1$ //$NON-NLS-2$
                    + Messages.getString("GalaxyEditor.Version"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.HelpMenu.About.Title"), //$NON-NLS-1$
                JOptionPane.INFORMATION_MESSAGE
            );
        }
        if (title.equals(Messages.getString("GalaxyEditor.HelpMenu.Readme.FAQ"))) { //$NON-NLS-1$
            showReadme("faq", Messages.getString("GalaxyEditor.HelpMenu.Readme.FAQ")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (title.equals(Messages.getString("GalaxyEditor.HelpMenu.Readme.WHO"))) { //$NON-NLS-1$
            showReadme("who", Messages.getString("GalaxyEditor.HelpMenu.Readme.WHO")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    private void showReadme(String name, String title) {
        // The resource path is built from the name and the localized language code, as
        // "/readme/<name>_<lang>.html", and is loaded from the classpath.
        String fileName = "/readme/" //$NON-NLS-1$
            .concat(name)
            .concat("_") //$NON-NLS-1$
            .concat(Messages.getString("GalaxyEditor.lang")) //$NON-NLS-1$
            .concat(".html"); //$NON-NLS-1$
        URL url = getClass().getResource(fileName);
        try {
            JEditorPane text = new JEditorPane(url);
            JScrollPane jsp = new JScrollPane(text);
            // The readme frame is added directly to the desktop, not through addComponentInJIF, so
            // it is not listed in the Window menu and is not wired as a view.
            JInternalFrame jif = new JInternalFrame(title, true, true, true, true);
            jif.getContentPane().add(jsp);
            desktop.add(jif);
            jif.setSize(600, 600);
            jif.setLocation(200, 100);
            jif.setVisible(true);            
        } catch (IOException e) {
            JOptionPane.showInternalMessageDialog(
                getContentPane(),
                Messages.getString("GalaxyEditor.HelpMenu.Readme.FileNotFound") + ": " //$NON-NLS-1$ //$NON-NLS-2$
                    + fileName
            );
        }        
    }
    
    /**
     * A sector is removed from the universe, and views are then shown an empty cell at the same
     * coordinates. Any other object is removed from its parent, the sector is refreshed if the
     * object is a UniverseChanger, and the parent becomes the shown object.
     */
    private void deleteSelection() {
        if (selected != null) {
            if (selected instanceof Sector) {
                universe.removeObject(selected);
                notifySectorSelectListener(null, selectedSectorX, selectedSectorY);
                notifyGalaxyChangeListener(universe);
            } else {
                selected.getParent().removeObject(selected);
                if (selected instanceof UniverseChanger) {
                    Sector sector = selected.getSector();
                    if (sector != null) {
                        notifySectorChangeListener(sector);
                    }
                }
                notifyObjectSelectListener(selected.getParent());
            }
        }
    }

    /**
     * Lets the user pick a type valid for the parent, creates it at the given position and adds
     * it. The Sector, Content, Dock, Station and Ship checks run in that order and the first match
     * wins, so the order decides which content list applies. Any other parent only shows a
     * warning.
     */
    private void addItem(final XObject parent, final long selectedX, final long selectedY, final long selectedZ) {
        if (
               (parent instanceof Sector)
            || (parent instanceof Ship)
            || (parent instanceof Dock)
            || (parent instanceof Station)
            || (parent instanceof Content)
        ) {
            int[] validEntries = null;
            if (parent instanceof Sector) {
                validEntries = XObjectFactory.SECTOR_CONTENT;
            } else if (parent instanceof Content) {
                validEntries = XObjectFactory.CONTENT_CONTENT;
            } else if (parent instanceof Dock) {
                validEntries = XObjectFactory.STATION_CONTENT;
            } else if (parent instanceof Station) {
                validEntries = XObjectFactory.STATION_CONTENT;
            } else if (parent instanceof Ship) {
                validEntries = XObjectFactory.SHIP_CONTENT;
            }
            // The type codes are keyed in a map, so a code listed twice appears only once. The
            // entries are sorted by numeric code so the choice list has a stable order.
            HashMap map = new HashMap();
            for (int i = 0; i < validEntries.length; i++) {
                map.put(new Integer(validEntries[i]), XObjectFactory.getNameByType(validEntries[i]));
            }
            Object[] classArray = map.entrySet().toArray();
            Arrays.sort(classArray, new Comparator() {
                public int compare(Object first, Object second) {
                    Integer val1 = (Integer)((Map.Entry)first).getKey();
                    Integer val2 = (Integer)((Map.Entry)second).getKey();
                    return val1.compareTo(val2);
                }
            });
            // The dialog lists Map.Entry objects shown by their toString, which prints
            // "code=name". Cancelling returns null, and then nothing is created.
            Map.Entry sel = (Map.Entry)JOptionPane.showInternalInputDialog(
                desktop, 
                Messages.getString("GalaxyEditor.AddItemMenu.AddItem.Input.Message"),  //$NON-NLS-1$
                Messages.getString("GalaxyEditor.AddItemMenu.AddItem.Input.Title"),  //$NON-NLS-1$
                JOptionPane.WARNING_MESSAGE,
                null,
                classArray,
                classArray[0]
            );
            if (sel != null) {
                int type = ((Integer)sel.getKey()).intValue();                    
                XObject newObj = XObjectFactory.create(parent, type, selectedX, selectedY, selectedZ);
                parent.addObject(newObj);
                if (parent instanceof Sector) {
                    notifySectorSelectListener((Sector)parent, selectedSectorX, selectedSectorY);
                }
                notifyObjectSelectListener(newObj);
            }
        } else {
            JOptionPane.showInternalMessageDialog(
                desktop,
                Messages.getString("GalaxyEditor.AddItemMenu.AddItem.Error.Message"), //$NON-NLS-1$
                Messages.getString("GalaxyEditor.AddItemMenu.AddItem.Error.Title"), //$NON-NLS-1$
                JOptionPane.WARNING_MESSAGE
            );
        }
    }

    // Keeps the parser from resolving external entities and DTDs
    private static void disableExternalEntities(DOMParser parser) throws SAXException {
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
    }
    
    /**
     * Parses the XML file and builds a Universe from its universe element. A parse error or a
     * missing universe element shows an error and yields an empty Universe, so the caller always
     * gets a map.
     */
    private Universe parse(String filename) {
        DOMParser parser = new DOMParser();
        try {
            disableExternalEntities(parser);
            File f = new File(filename);
            parser.parse(f.toURI().toString());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                null,
                Messages.getString("GalaxyEditor.InvalidMap") //$NON-NLS-1$
            );
            return new Universe();
        }
        Document document = parser.getDocument();
        Universe univ = createGalaxyTree(document);
        if (univ == null) {
        	// no galaxy node found
        	JOptionPane.showMessageDialog(
        			null,
        			Messages.getString("GalaxyEditor.InvalidMap") //$NON-NLS-1$
        		);
        	return new Universe();
        }
        // Load names
        NameReader.reset();
        // Names are loaded for the fileName field, not the parameter. Both callers pass that
        // field, so they match.
        NameReader.getInstance().putNamesTo(univ, fileName);
        return univ;
    }    
    
    /**
     * Replaces the file with an XML declaration followed by the universe. Names are then written
     * next to it under the file name without its extension: "maps/alpha.xml" gives "alpha".
     */
    private void save(File file, Universe universe) throws IOException {
        if (file.isFile()) {
            file.delete();
        }
        file.createNewFile();
        Writer fw = new FileWriter(file);
        try {
            fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" //$NON-NLS-1$
                + XObject.lineFeed); 
            universe.saveTo(fw);
            fw.flush();
        } finally {
            fw.close();
        }
        String mapName = file.getName();
        mapName = mapName.substring(0, mapName.lastIndexOf('.'));
        universe.saveNames(file.getAbsoluteFile().getParent(), mapName, false); 
    }
       
    /**
     * Returns an object built from the first element found depth-first. Non-element nodes such as
     * the document root are searched through, and null means no element was found.
     */
    private XObject createXObject(Node node) {
        int type = node.getNodeType();
        if (type == Node.ELEMENT_NODE) {
            return (XObjectFactory.create(node));
        } else {
            NodeList children = node.getChildNodes();
            if (children != null) {
                for (int i = 0; i < children.getLength(); i++) {
                    XObject childObject = createXObject(children.item(i));
                    if (childObject != null) 
                        return childObject;
                }
                return null;
            } else {
                return null;
            }
        }
    }
    
    /**
     * Only an element named "universe" yields a Universe, and any other element ends the search on
     * that branch. Non-element nodes are searched through, and when several children match, the
     * last one wins.
     */
    private Universe createGalaxyTree(Node node) {
        int type = node.getNodeType();
        if (type == Node.ELEMENT_NODE) {
        	if (node.getNodeName().equals("universe")) {
        		return new Universe(node);
        	} else {
        		return null;
        	}
        } else {
        	Universe retVal = null;
            NodeList children = node.getChildNodes();
            if (children != null) {
                for (int i = 0; i < children.getLength(); i++) {
                	Universe childUniverse = createGalaxyTree(children.item(i));
                	if (childUniverse != null) {
                		retVal = childUniverse;
                	}
                }
                return retVal;
            } else {
                return retVal;
            }
        }
    }
    
    /**
     * Runs before the main frame exists. Any "decorated" value other than "no", including a
     * missing key, turns look-and-feel window decorations on. A default look-and-feel that cannot
     * be installed is ignored, and Swing's current one stays.
     */
    private static void setupPlaf() {
    	String deco = PlafConfig.getString("decorated");
    	if ("no".equals(deco)) {
    		JFrame.setDefaultLookAndFeelDecorated(false);
    	} else {
    		JFrame.setDefaultLookAndFeelDecorated(true);
    	}
        String lnfName = PlafConfig.getString("default");
        try {      
            UIManager.setLookAndFeel(lnfName);
        } catch (Exception e) {
        }
    }

    public static void main(String[] args) {
        setupPlaf();
        new GalaxyEditor();
    }
    
    /**
     * Callback from sector selectors. A null sector still updates the grid coordinates, which
     * marks an empty cell as selected.
     */
    public void showSector(Sector sector, int x, int y) {
        selected = sector;    
        selectedSectorX = x;
        selectedSectorY = y;
        updateStatusBar();
    }
    
    public void showObject(XObject obj) {
        selected = obj;
        updateStatusBar();
    }
    
    /**
     * Callback from position selectors. It only records the coordinates, which moveTo, paste and
     * addItem read later.
     */
    public void selectPosition(long x, long y, long z) {
        selectedX = x;
        selectedY = y;
        selectedZ = z;
        updateStatusBar();
    }
    
    /**
     * Replaces the status label with the selection's string form and the last picked position.
     */
    private void updateStatusBar() {
        statusBar.removeAll();
        statusBar.add(new JLabel(
            selected + " - x:" + selectedX + " y:" + selectedY + " z: " + selectedZ //$NON-NLS-1$
        ));
        statusBar.revalidate();
    }
    
    public void internalFrameOpened(InternalFrameEvent e) {
    }
    /**
     * Each frame from addComponentInJIF holds its view as the first child of its content pane.
     * Removing that view here detaches it from every sender and listener before the frame goes
     * away.
     */
    public void internalFrameClosing(InternalFrameEvent e) {
        if (e.getSource() instanceof JInternalFrame) {
            JInternalFrame frame = (JInternalFrame)e.getSource();
            Component content = frame.getContentPane().getComponent(0);
            removeView(content);
        }
    }
    public void internalFrameClosed(InternalFrameEvent e) {
    }
    public void internalFrameIconified(InternalFrameEvent e) {
    }
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }
    public void internalFrameActivated(InternalFrameEvent e) {
    }
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
}
