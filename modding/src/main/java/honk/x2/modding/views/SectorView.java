/*
 * Shows one sector's objects in a Swing panel, projected onto two of the three game axes to give a
 * top, side or front view, with a toolbar for zoom, centre and display toggles. The nested
 * SectorViewer paints the view, while this outer class handles input and holds the shared state:
 * the axes, the centre (centerX, centerY) and span (curSize) in display units of UNIT_FACTOR game
 * units, the selection and the cursor position. Clicks and drags select objects or a 3D position,
 * right-drags move objects, and keys scroll and zoom. Results go out through the two listener
 * lists. The view is the first listener on its own list, so its selection field follows whatever
 * it broadcasts. The viewer, and with it the mouse handling, exists only after showSector has run.
 */
package honk.x2.modding.views;

import honk.x2.modding.Messages;
import honk.x2.modding.events.interfaces.ObjectSelectListener;
import honk.x2.modding.events.interfaces.ObjectSelector;
import honk.x2.modding.events.interfaces.PositionSelectListener;
import honk.x2.modding.events.interfaces.PositionSelector;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.MultipleSelection;
import honk.x2.modding.xobjects.Planet;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Sun;
import honk.x2.modding.xobjects.XObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class SectorView extends JPanel implements View, Printable, 
MouseListener, ActionListener, ItemListener, KeyListener, 
MouseMotionListener, SectorSelectListener, ObjectSelectListener, SectorChangeListener, PositionSelectListener, ObjectSelector, PositionSelector {
	JToolBar topPanel;
	JTextField sizeTF;
	JButton zoomInB, zoomOutB;
	JTextField centerXTF, centerYTF;
	JCheckBox coordsEnabledCB, gridEnabledCB, objectDescrEnabledCB;
	JPanel centerPanel;
	/**
	 * Painting panel for the current sector, replaced on every showSector call; null before the
	 * first one, which is why several handlers check it.
	 */
	SectorViewer sv;

	/**
	 * The localized names come in the order Top, Side, Front, which differs from the constant
	 * values (TOP=0, FRONT=1, SIDE=2), so map a chosen name with getConstFromName rather than by
	 * its index.
	 */
	public static String[] getNames() {
		return new String[] { Messages.getString("SectorView.name_Top"),
            Messages.getString("SectorView.name_Side"), 
            Messages.getString("SectorView.name_Front")
		};
	}
	
	/**
	 * Returns -1 when the name matches none of the three localized names; a null name throws
	 * because equals is called on it.
	 */
	public static int getConstFromName(String name) {
		if (name.equals(Messages.getString("SectorView.name_Top"))) return SectorView.VIEW_TOP;
		else if (name.equals(Messages.getString("SectorView.name_Side"))) return SectorView.VIEW_SIDE;
		else if (name.equals(Messages.getString("SectorView.name_Front"))) return SectorView.VIEW_FRONT;
		return -1;
	}
	
	final static Color SELECTION_COLOR = Color.magenta;
	final static Color CURSOR_COLOR = Color.cyan;
	/**
	 * Half-length in pixels of the cursor cross, and also the smallest curSize that zooming and
	 * the size field allow.
	 */
	final static int CURSORSIZE = 5;
	/**
	 * Game coordinates are divided by this to get the display units used by curSize, the centre
	 * and the centre text fields.
	 */
	final static long UNIT_FACTOR = 222000;
	private int pointOfView;
	private Sector sector;
	//x and y coordinates of the object to use as X and Y axis
	private String xAxis, yAxis;
	private XObject selection;
	/**
	 * Centre is the display-unit point drawn at the middle of the viewer; curSize is how many
	 * display units fit across the full width and the full height.
	 */
	private long centerX, centerY, curSize;
	private boolean coordsEnabled, gridEnabled, objectDescrEnabled;
	/**
	 * Last drag point, paired with dragFromMouseX/Y to outline the rubber-band box.
	 */
	private int selectionBoxX,selectionBoxY;
	private boolean drawSelectionBox=false;
	/**
	 * Object listeners are notified in insertion order, and the constructor puts this view first.
	 */
	ArrayList listeners = new ArrayList();
	ArrayList positionListeners = new ArrayList();
	
	public final static int VIEW_TOP = 0;
	public final static int VIEW_FRONT = 1;
	public final static int VIEW_SIDE = 2;

	/**
	 * Last selected position in game units; all three are kept so the axis hidden in this view
	 * keeps its value from earlier selections.
	 */
	private long selectedX, selectedY, selectedZ;
	/**
	 * Set from the Ctrl state on click and release; when true, a new pick extends or toggles a
	 * group instead of replacing the selection.
	 */
	boolean addSelectionKeyPressed=false;
	
	/**
	 * showSector does not read x and y; the centre always starts at 0,0.
	 */
	public SectorView(int pointOfView, Sector sector, int x, int y) {
		this(pointOfView);
		showSector(sector, x, y);
	}

	/**
	 * Front maps x horizontally and y vertically, side maps z and y, and top or any other value
	 * maps x and z. The viewer is not built here, so handlers that check sv do nothing until
	 * showSector runs.
	 */
	protected SectorView(int pointOfView) {
		setDoubleBuffered(true);
		this.pointOfView = pointOfView;
		addObjectSelectListener(this);
		if (pointOfView==VIEW_FRONT) {
			xAxis="x";
			yAxis="y";
		}
		else if (pointOfView==VIEW_SIDE) {
			xAxis="z";
			yAxis="y";
		}
		else {
			xAxis="x";
			yAxis="z";
		}
		setLayout(new BorderLayout());
		centerPanel = new JPanel();
		centerPanel.setBackground(Color.black);
		centerPanel.setLayout(new GridLayout(1,1));
		topPanel = new JToolBar();
        topPanel.setFloatable(false);
		zoomInB = new JButton(Messages.getString("SectorView.Button.Plus"));
		zoomInB.addActionListener(this);
		zoomInB.addKeyListener(this);
		zoomOutB = new JButton(Messages.getString("SectorView.Button.Minus"));
		zoomOutB.addActionListener(this);
		zoomOutB.addKeyListener(this);
		sizeTF = new JTextField(5);
		sizeTF.setText(Messages.getString("SectorView.TF.Size"));
		sizeTF.addActionListener(this);
		sizeTF.addKeyListener(this);
		centerXTF = new JTextField(5);
		centerXTF.setText("0");
		centerXTF.addActionListener(this);
		centerXTF.addKeyListener(this);
		centerYTF = new JTextField(5);
		centerYTF.setText("0");
		centerYTF.addActionListener(this);
		centerYTF.addKeyListener(this);
		coordsEnabledCB = new JCheckBox(Messages.getString("SectorView.CB.Coordinates"));
		coordsEnabledCB.setVerticalTextPosition(JLabel.BOTTOM);
		coordsEnabledCB.addItemListener(this);
		coordsEnabledCB.addKeyListener(this);
		gridEnabledCB = new JCheckBox(Messages.getString("SectorView.CB.Grid"));
		gridEnabledCB.addItemListener(this);
		gridEnabledCB.addKeyListener(this);
		objectDescrEnabledCB = new JCheckBox(Messages.getString("SectorView.CB.Description"));
		objectDescrEnabledCB.addItemListener(this);
		objectDescrEnabledCB.addKeyListener(this);
		topPanel.add(zoomInB);
		topPanel.add(zoomOutB);
		topPanel.addSeparator();
		topPanel.add(sizeTF);
		topPanel.add(centerXTF);
		topPanel.add(centerYTF);
		topPanel.addSeparator();
		topPanel.add(coordsEnabledCB);
		topPanel.add(gridEnabledCB);
		topPanel.add(objectDescrEnabledCB);

		add(topPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
	}

	/**
	 * Also reached through notifyObjectSelectListeners, because the view listens to itself; this
	 * is how every selection change lands in the selection field.
	 */
	public void showObject(XObject obj) {
		this.selection = obj;
		if (sv!=null) sv.repaint();
	}

	/**
	 * The SectorViewer constructor stores the sector and axes in this object and sets curSize, so
	 * sizeTF is only filled after it is built. With a null sector, curSize keeps its previous
	 * value.
	 */
	public void showSector(Sector sector, int x, int y) {
		this.selection = null;
		centerX = 0;
		centerY = 0;
		centerPanel.removeAll();
		sv = new SectorViewer(this, sector, xAxis, yAxis);
		sv.addMouseListener(this);
		sv.addMouseMotionListener(this);
		sv.addKeyListener(this);
		centerPanel.add(sv, BorderLayout.CENTER);
		sizeTF.setText(String.valueOf(curSize));
		centerXTF.setText(String.valueOf(centerX));
		centerYTF.setText(String.valueOf(centerY));
		centerPanel.revalidate();
	}
	
	/**
	 * Rebuilding through showSector also clears the selection and recentres at 0,0.
	 */
	public void updateSector(Sector sector) {
		showSector(sector, (int) sector.getIntAttribute("x"), (int) sector.getIntAttribute("y"));
	}

	/**
	 * Example: width 400, curSize 100, centerX 0 and gameX of 50 display units gives 50*400/100 +
	 * 200 = 400, the right edge, so the viewer shows curSize/2 units on each side of the centre.
	 */
	private int getInternalXFromGame(long gameX) {
		Dimension size = sv.getSize();
		long realMaxX = size.width;
		double doubleGameX = gameX-centerX*UNIT_FACTOR;
		double x=( doubleGameX/UNIT_FACTOR ) * realMaxX / curSize + ( realMaxX / 2 );
		return (int)x;
	}

	private int getInternalYFromGame(long gameY) {
		Dimension size = sv.getSize();
		long realMaxY = size.height;
		double doubleGameY = gameY-centerY*UNIT_FACTOR;
		//reverse y-axis
		doubleGameY *= -1;
		double y= (doubleGameY/UNIT_FACTOR)* realMaxY / curSize + ( realMaxY / 2 );
		return (int)y;
	}
	
	/**
	 * Throws NumberFormatException when the object's coordinate cannot be read; callers catch it
	 * to skip such objects.
	 */
	private int getInternalXFromGame (XObject obj) throws NumberFormatException {
		return getInternalXFromGame(obj.getIntAttribute(xAxis));
	}
	
	private int getInternalYFromGame (XObject obj) throws NumberFormatException {
		return getInternalYFromGame(obj.getIntAttribute(yAxis));
	}
	
	//These methods are used to translate screen coordinates e.g. from mouse clicks
	private long getGameFromInternalX (long internalX) {
		Dimension size = sv.getSize();
		long realMaxX = size.width;
		internalX -= realMaxX / 2;
		// Example: width 400, curSize 100, centerX 0 and a click at pixel 300 gives 100/400*100 =
		// 25 units. The result is a whole display unit, truncated toward zero.
		double gameX= ((double)internalX / realMaxX) *UNIT_FACTOR*curSize;
		gameX+=centerX*UNIT_FACTOR;
		return (long)(gameX/UNIT_FACTOR);
	}
	
	private long getGameFromInternalY (long internalY) {
		Dimension size = sv.getSize();
		long realMaxY = size.height;
		internalY -= realMaxY / 2;
		double gameY= ((double)internalY /realMaxY) *UNIT_FACTOR*curSize;
		// Negated to undo the flip done in getInternalYFromGame.
		gameY*=-1;
		gameY+=centerY*UNIT_FACTOR;
		return (long)(gameY/UNIT_FACTOR);
	}
	
	public void mouseClicked(MouseEvent e) {
        // Focus goes to the viewer so arrow and plus/minus keys reach keyReleased. The Ctrl state
        // is stored before the sector check so later picks see it.
        sv.requestFocus();
        addSelectionKeyPressed = e.isControlDown();
		if (sector == null) return;
		int mouseX = e.getX();
		int mouseY = e.getY();
		// A left click picks the object under the pointer and also moves the position cursor; a
		// right click recentres on the clicked point in display units.
		if (e.getButton() == MouseEvent.BUTTON1) {
            searchAndSelectObject(mouseX, mouseY);
            selectPosition(mouseX, mouseY);
			sv.repaint();
		}
		else if (e.getButton() == MouseEvent.BUTTON3) {
			centerX = getGameFromInternalX(mouseX);
			centerY = getGameFromInternalY(mouseY);
			centerXTF.setText(new StringBuffer().append(centerX).toString());
			centerYTF.setText(new StringBuffer().append(centerY).toString());
			sv.repaint();
		}
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}
	
	int dragFromMouseX, dragFromMouseY;
	/**
	 * The start point is recorded for both buttons, because mouseReleased uses it for right-drag
	 * moves as well as left-drag boxes.
	 */
	public void mousePressed(MouseEvent e) {
		dragFromMouseX = e.getX();
		dragFromMouseY = e.getY();
        if (e.getButton() == MouseEvent.BUTTON1)
            drawSelectionBox=true;
	}

	public void mouseReleased(MouseEvent e) {
        addSelectionKeyPressed = e.isControlDown();
        // The box is hidden before the sector check, so it never stays on screen after a release.
        if (drawSelectionBox) {
            drawSelectionBox=false;
            sv.repaint();
        }
		if (sector == null) return;
		int mouseX = e.getX();
		int mouseY = e.getY();
		// A move of more than 3 pixels on either axis counts as a drag; for example, 4 pixels
		// right with no vertical move qualifies. The moved object is the one under the press
		// point, not the release point.
		if (e.getButton() == MouseEvent.BUTTON3 && (Math.abs(mouseX-dragFromMouseX)>3 || Math.abs(mouseY-dragFromMouseY)>3)) {
			Vector hits = searchObjects(dragFromMouseX, dragFromMouseY);
			if (hits.size() == 0) return;
			XObject obj=null;
			if (hits.size() == 1) {
				obj = (XObject) hits.elementAt(0);
			} else if (hits.size() > 1) {
				obj = selectObject(hits);
			}
			if (obj == null) return;

			// The new position is snapped to whole display units, since the conversion truncates
			// before the result is multiplied back by UNIT_FACTOR.
			long gameX = getGameFromInternalX(mouseX);
			long gameY = getGameFromInternalY(mouseY);
			// When the dragged object is part of the current group, the group is updated with the
			// dragged object as reference, and the group itself is broadcast so it stays selected.
			if (selection instanceof MultipleSelection && ((MultipleSelection) selection).contains(obj)) {
				//update all objects position
                ((MultipleSelection)selection).setObjectDependendAttribute(obj, xAxis, gameX*UNIT_FACTOR);
                ((MultipleSelection)selection).setObjectDependendAttribute(obj, yAxis, gameY*UNIT_FACTOR);
				notifyObjectSelectListeners(selection);
			} else {
				obj.setAttribute(xAxis, gameX*UNIT_FACTOR);
				obj.setAttribute(yAxis, gameY*UNIT_FACTOR);
				notifyObjectSelectListeners(obj);
			}
        }
        // A left drag selects everything whose icon overlaps the box between press and release.
        if (e.getButton() == MouseEvent.BUTTON1 && (Math.abs(mouseX-dragFromMouseX)>3 || Math.abs(mouseY-dragFromMouseY)>3)) {
            searchAndSelectObject(dragFromMouseX, dragFromMouseY, mouseX, mouseY);
        }
	}

	/**
	 * Each invalid number shows a warning and writes the current value back into its field, so the
	 * field never keeps text that was not applied.
	 */
	public void actionPerformed(ActionEvent e) {
		if (sv==null) return;
		if ((e.getSource() == sizeTF)) {
			try {
				curSize = Integer.parseInt(e.getActionCommand());
				// Sizes up to CURSORSIZE become CURSORSIZE, so entering 0 or a negative number
				// gives 5.
				if (curSize <= CURSORSIZE)
					curSize = CURSORSIZE;
				sv.repaint();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(null, Messages.getString("SectorView.InvalidInput.Message") + e.getActionCommand(),
						Messages.getString("SectorView.InvalidInput.Title"), JOptionPane.WARNING_MESSAGE);
			}
			sizeTF.setText(new StringBuffer().append(curSize).toString());
		} else if ((e.getSource() == zoomInB)) {
			// The compound assignment truncates back to long: 100 becomes 76 here, and 100 becomes
			// 130 on zoom out.
			curSize /= 1.3;
			if (curSize <= CURSORSIZE)
				curSize = CURSORSIZE;
			sizeTF.setText(new StringBuffer().append(curSize).toString());
			sv.repaint();
		} else if (e.getSource() == zoomOutB) {
			curSize *= 1.3;
			if (curSize <= CURSORSIZE)
				curSize = CURSORSIZE;
			sizeTF.setText(new StringBuffer().append(curSize).toString());
			sv.repaint();
		} else if (e.getSource() == centerXTF) {
			try {
				// Centre values are typed in display units, not game units.
				centerX = Integer.parseInt(e.getActionCommand());
				sv.repaint();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(null, Messages.getString("SectorView.InvalidInput.Message") + e.getActionCommand(),
						Messages.getString("SectorView.InvalidInput.Title"), JOptionPane.WARNING_MESSAGE);
			}
			centerXTF.setText(new StringBuffer().append(centerX).toString());
		} else if (e.getSource() == centerYTF) {
			try {
				centerY = Integer.parseInt(e.getActionCommand());
				sv.repaint();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(null, Messages.getString("SectorView.InvalidInput.Message") + e.getActionCommand(),
						Messages.getString("SectorView.InvalidInput.Title"), JOptionPane.WARNING_MESSAGE);
			}
			centerYTF.setText(new StringBuffer().append(centerY).toString());
		}
	}
    
    /**
     * Corners are swapped into order so a box dragged in any direction works. An object counts as
     * a hit when its icon rectangle overlaps the box; touching an edge is not enough.
     */
    private Vector searchObjects(int mouseX, int mouseY, int mouse2X, int mouse2Y) {
        if (mouseX>mouse2X) {
            int tmp=mouseX;
            mouseX=mouse2X;
            mouse2X=tmp;
        }
        if (mouseY>mouse2Y) {
            int tmp=mouseY;
            mouseY=mouse2Y;
            mouse2Y=tmp;
        }
        Vector hits = new Vector();
        XObject[] content = sector.getObjects();
        for (int i=0; i<content.length;i++) {
            try {
                XObject obj=content[i];
                long x = getInternalXFromGame(obj);
                long y = getInternalYFromGame(obj);
                int width= obj.getIcon().getWidth(null);
                int height= obj.getIcon().getHeight(null);
                if (x+width/2>mouseX && x-width/2<mouse2X && y+height/2>mouseY && y-height/2<mouse2Y) hits.add(obj);
            } catch (NumberFormatException e) {}
        }
        return hits;
    }
    
    /**
     * Hits are objects whose icon rectangle contains the point, edges included; objects with
     * unreadable coordinates are skipped.
     */
    private Vector searchObjects(int mouseX, int mouseY) {
        Vector hits = new Vector();
        XObject[] content = sector.getObjects();
        for (int i=0; i<content.length;i++) {
            try {
                XObject obj=content[i];
                long x = getInternalXFromGame(obj);
                long y = getInternalYFromGame(obj);
                int width= obj.getIcon().getWidth(null);
                int height= obj.getIcon().getHeight(null);
                if (Math.abs(x-mouseX)<=width/2 && Math.abs(y-mouseY)<=height/2) hits.add(obj);
            } catch (NumberFormatException e) {}
        }
        return hits;
    }

	/**
	 * Needs at least one hit, because hitsArray[0] is the default choice. When every hit already
	 * belongs to the current group, the first hit is returned without a dialog, so dragging a
	 * group does not prompt. Otherwise the user picks from the hits sorted by toString, and
	 * cancelling returns null.
	 */
	private XObject selectObject (Vector hits) {
        if (selection instanceof MultipleSelection) {
            //check if all hit objects are in selection. if so, return the first one in this selection.
            MultipleSelection ms = (MultipleSelection)selection;
            boolean allSelected=true;
            for (int i=0;i<hits.size();i++) {
                if (!ms.contains((XObject)hits.get(i))) allSelected=false;
            }
            if (allSelected) return (XObject)hits.get(0);
        }
		Object[] hitsArray = hits.toArray(new XObject[0]);
		Arrays.sort(hitsArray, new Comparator() {
			public int compare(Object first, Object second) {
				XObject obj0 = (XObject)first;
				XObject obj1 = (XObject)second;
				return obj0.toString().compareTo(obj1.toString());
			}	
		});
		XObject obj = (XObject)JOptionPane.showInputDialog(null,
				Messages.getString("SectorView.SelectObject.Message"), Messages.getString("SectorView.SelectObject.Title"),
				JOptionPane.WARNING_MESSAGE,
				null,
				hitsArray,
				hitsArray[0]);
		return obj;
	}
    
    /**
     * One hit selects that object, several form a new group, and none leaves the selection
     * unchanged.
     */
    private void searchAndSelectObject(int dragFromMouseX, int dragFromMouseY, int mouseX, int mouseY) {
        Vector hits = searchObjects(dragFromMouseX,dragFromMouseY,mouseX, mouseY);
        XObject obj = null;
        if (hits.size() == 1) obj = (XObject) hits.get(0);
        else if (hits.size() > 1) obj = new MultipleSelection((XObject[]) hits.toArray(new XObject[0]));
        searchAndSelectObject(obj);
    }
    
    /**
     * Unlike the box search, several hits under one point open a dialog to pick just one.
     */
    private void searchAndSelectObject(int mouseX, int mouseY) {
        Vector hits = searchObjects(mouseX, mouseY);
        XObject obj=null;
        if (hits.size() == 1) obj = (XObject) hits.get(0);
        else if (hits.size() > 1) obj = selectObject(hits);
        searchAndSelectObject(obj);
    }
    
    /**
     * With Ctrl held, a group toggles the object in or out. A single selection plus a different
     * object with the same parent becomes a group of two; any other case replaces the selection.
     */
    private void searchAndSelectObject(XObject obj) {
        if (obj==null) return;
        if (addSelectionKeyPressed) {
            if (selection instanceof MultipleSelection) {
                //add object if not in selection, remove if already in
                ((MultipleSelection)selection).invertSelection(obj);
                obj=selection;
            } else {
                if (selection != null && selection.getParent() == obj.getParent() && selection!=obj) {
                    obj=new MultipleSelection(new XObject[] {selection,obj});
                }
            }
        }
        notifyObjectSelectListeners(obj);
    }
	
	/**
	 * The two screen axes fill their game axes in game units, rounded to whole display units. The
	 * axis not on screen keeps its earlier value: in the top view the pair is "xz", so y is taken
	 * from selectedY.
	 */
	private void selectPosition(int mouseX, int mouseY) {
		long x=0, y=0, z=0;
		if (xAxis.equals("x")){
			x=getGameFromInternalX(mouseX)*UNIT_FACTOR;
		} else if (xAxis.equals("y")) {
			y=getGameFromInternalX(mouseX)*UNIT_FACTOR;
		} else if (xAxis.equals("z")) {
			z=getGameFromInternalX(mouseX)*UNIT_FACTOR;
		}
		if (yAxis.equals("x")){
			x=getGameFromInternalY(mouseY)*UNIT_FACTOR;
		} else if (yAxis.equals("y")) {
			y=getGameFromInternalY(mouseY)*UNIT_FACTOR;
		} else if (yAxis.equals("z")) {
			z=getGameFromInternalY(mouseY)*UNIT_FACTOR;
		}
		String notZ = new StringBuffer(xAxis).append(yAxis).toString();
		if (notZ.indexOf("x")==-1) x=selectedX;
		else if (notZ.indexOf("y")==-1) y=selectedY;
		else if (notZ.indexOf("z")==-1) z=selectedZ;
		selectedX=x; selectedY=y; selectedZ=z;
		notifyPositionSelectListeners(x, y, z);
	}
	
	/**
	 * Only flags are set here; the viewer reads them on its next paint.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == coordsEnabledCB) {
			coordsEnabled = (e.getStateChange() == ItemEvent.SELECTED);
			if (sv != null)
				sv.repaint();
		} else if (e.getSource() == gridEnabledCB) {
			gridEnabled = (e.getStateChange() == ItemEvent.SELECTED);
			if (sv != null)
				sv.repaint();
		} else if (e.getSource() == objectDescrEnabledCB) {
			objectDescrEnabled = (e.getStateChange() == ItemEvent.SELECTED);
			if (sv != null)
				sv.repaint();
		}
	}
	
	public void addObjectSelectListener(ObjectSelectListener listener) {
		listeners.add(listener);
	}
	
	public void removeObjectSelectListener(ObjectSelectListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners are called in order by index, and this view is the first of them.
	 */
	private void notifyObjectSelectListeners(XObject object) {
		long length = listeners.size();
		for (int i = 0; i < length; i++) {
			ObjectSelectListener listener = (ObjectSelectListener) listeners.get(i);
			listener.showObject(object);
		}
	}
	
	public void addPositionSelectListener(PositionSelectListener listener) {
		positionListeners.add(listener);
	}
	
	public void removePositionSelectListener(PositionSelectListener listener) {
		positionListeners.remove(listener);
	}
	
	private void notifyPositionSelectListeners(long x, long y, long z) {
		long length = positionListeners.size();
		for (int i = 0; i < length; i++) {
			PositionSelectListener listener = (PositionSelectListener) positionListeners.get(i);
			listener.selectPosition(x,y,z);
		}
	}
	
	/**
	 * Keeps a back-reference to the outer view and reads its state directly on every paint. Its
	 * constructor writes the sector and axes into that view and sets the starting zoom.
	 */
	static class SectorViewer extends JPanel {
		final SectorView outer;

		public SectorViewer(SectorView view, Sector sector, String xAxis, String yAxis) {
			this.outer=view;
			setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			outer.sector = sector;
			outer.xAxis = xAxis;
			outer.yAxis = yAxis;
			setBackground(Color.black);
			// The starting span is 2.2 times the largest absolute coordinate of any object other
			// than planets and suns, in display units, and never less than 110. Example: a
			// farthest object at 100 units gives 220.
			if (outer.sector != null) {
				XObject[] content = outer.sector.getObjects();
				long maxDist=0;
				for (int i=0; i<content.length;i++) {
					XObject obj = content[i];
					if (obj instanceof Planet || obj instanceof Sun) continue;
					try {
						long xPos = Math.abs(obj.getIntAttribute("x"));
						long yPos = Math.abs(obj.getIntAttribute("y"));
						long zPos = Math.abs(obj.getIntAttribute("z"));
						long max = Math.max(
								Math.max(xPos, yPos),
								zPos
						);
						maxDist = Math.max(maxDist,max);
					} catch (NumberFormatException e) {}
				}
				outer.curSize=(long)( (2.2 * maxDist) / (double)UNIT_FACTOR);
				if (outer.curSize < 110) outer.curSize=110;
			}
		}

		/**
		 * Ticks are labelled along the axis lines through the game origin, so they move off screen
		 * together with the origin.
		 */
		private void drawCoords(Graphics g) {
			int maxWidth = getSize().width - 1;
			int maxHeight = getSize().height - 1;
			
			int ix0 = outer.getInternalXFromGame(0);
			long xMin=outer.getGameFromInternalX(0);
			long xMax=outer.getGameFromInternalX(maxWidth+1);
            long xSum=Math.abs(xMin)+Math.abs(xMax);
			long xCount=0;
			long xStep=1;
			// The step grows through 1, 5, 10, 50, 100 and so on until the range holds few enough
			// ticks. Example: a sum of 220 gives 220, 44 and 22 ticks for steps 1, 5 and 10, then
			// 4 ticks at step 50, which ends the loop.
			do {
				xCount=xSum/xStep;
				if (xCount<=15) break;
				xStep*=5;
				xCount=xSum/xStep;
				if (xCount<=15) break;
				xStep*=2;
			} while (xCount>20);
			
			
			int iy0 = outer.getInternalYFromGame(0);
			long yMax=outer.getGameFromInternalY(0);
			long yMin=outer.getGameFromInternalY(maxHeight+1);
            long ySum=Math.abs(yMin)+Math.abs(yMax);
			long yCount=0;
			long yStep=1;
			do {
				yCount=ySum/yStep;
				if (yCount<=15) break;
				yStep*=5;
				yCount=ySum/yStep;
				if (yCount<=15) break;
				yStep*=2;
			} while (yCount>20);
			
			// The start is xMin rounded toward zero to a multiple of the step, and game values are
			// scaled back up by UNIT_FACTOR for the conversion.
			for (long x=xMin/xStep*xStep;x<xMax;x+=xStep) {
				int xPos=outer.getInternalXFromGame(x*UNIT_FACTOR);
				g.drawLine( xPos, iy0-1, xPos, iy0+3);
				g.drawString(new StringBuffer().append(x).toString(), xPos-5, iy0-3);
			}
			for (long y=yMin/yStep*yStep;y<yMax;y+=yStep) {
				int yPos=outer.getInternalYFromGame(y*UNIT_FACTOR);
				g.drawLine( ix0-3, yPos, ix0+1, yPos);
				g.drawString(new StringBuffer().append(y).toString(), ix0+3, yPos+5);
			}
		}
		
		/**
		 * Draws a fixed dark-green grid every 5 display units from -50 to 50 on both axes,
		 * whatever the zoom; lines outside the panel are simply clipped.
		 */
		private void drawGrid(Graphics g) {
			g.setColor(new Color(0, 100, 0));
			for (int x=-50; x<51; x+=5) {
				for (int y=-50; y<51; y+=5) {
					int ix = outer.getInternalXFromGame(x*UNIT_FACTOR);
					int mix = outer.getInternalXFromGame(-x*UNIT_FACTOR);
					int iy = outer.getInternalYFromGame(y*UNIT_FACTOR);
					int miy = outer.getInternalYFromGame(-y*UNIT_FACTOR);
					g.drawLine( mix, iy, ix, iy);
					g.drawLine( ix, miy, ix, iy);
				}
			}
		}
		
		/**
		 * Despite the name, this draws the two axis lines through the game origin, not a frame
		 * around the panel.
		 */
		private void drawBorder(Graphics g) {
			int maxWidth = getSize().width - 1;
			int maxHeight = getSize().height - 1;
			
			g.setColor(Color.lightGray);
			g.drawLine(0, outer.getInternalYFromGame(0), maxWidth, outer.getInternalYFromGame(0));
			g.drawLine(outer.getInternalXFromGame(0), 0, outer.getInternalXFromGame(0), maxHeight);
		}
		
		/**
		 * Projects the selected 3D position with the same axis mapping used for objects.
		 */
		private void drawCursor(Graphics g) {
			int x=0;
			int y=0;
			if (outer.xAxis.equals("x")) {
				x=outer.getInternalXFromGame(outer.selectedX);
			} else if (outer.xAxis.equals("y")) {
				x=outer.getInternalXFromGame(outer.selectedY);
			} else if (outer.xAxis.equals("z")) {
				x=outer.getInternalXFromGame(outer.selectedZ);
			}
			if (outer.yAxis.equals("x")) {
				y=outer.getInternalYFromGame(outer.selectedX);
			} else if (outer.yAxis.equals("y")) {
				y=outer.getInternalYFromGame(outer.selectedY);
			} else if (outer.yAxis.equals("z")) {
				y=outer.getInternalYFromGame(outer.selectedZ);
			}
			g.setColor(CURSOR_COLOR);
			g.drawLine(x-CURSORSIZE, y, x+CURSORSIZE,y);
			g.drawLine(x,y-CURSORSIZE,x,y+CURSORSIZE);
		}
		
		private void drawDescription(Graphics g) {
			g.setColor(Color.white);
			// Any value other than the three constants is labelled as the top view.
			switch (outer.pointOfView)
			{
				case VIEW_TOP:
					g.drawString(Messages.getString("SectorView.Top"), 5, 15);
					break;
				case VIEW_FRONT:
					g.drawString(Messages.getString("SectorView.Front"), 5, 15);
					break;
				case VIEW_SIDE:
					g.drawString(Messages.getString("SectorView.Side"), 5, 15);
					break;
				default:
					g.drawString(Messages.getString("SectorView.Top"), 5, 15);
					break;
			}
		}
		
		/**
		 * The icon is centred on the point over a black background; a selection outline is drawn 2
		 * pixels outside it when the object is the selection or part of the current group.
		 */
		private void drawObj(Graphics g, XObject obj, int x, int y) {
			Image img = obj.getIcon();
			g.drawImage(img, x - img.getWidth(null) / 2,
				y - img.getHeight(null) / 2, Color.black, null);
			
            boolean selected=false;
            if (obj==outer.selection) selected=true;
            if (outer.selection instanceof MultipleSelection && ((MultipleSelection)outer.selection).contains(obj))
                selected=true;
            if (selected) {
				g.setColor(SELECTION_COLOR);
				g.drawRect(x - img.getWidth(null) / 2 - 2,
					y - img.getHeight(null) / 2 - 2,
					img.getWidth(null) + 4, img.getHeight(null) + 4);
			}
		}
		
		/**
		 * The label is centred horizontally on the object and placed just below its position,
		 * measured from its text bounds.
		 */
		private void drawObjDescription(Graphics g, XObject obj, int x, int y) {
			String desc = obj.toString();
			int xSize = 0;
			int ySize = 0;
			Font font = g.getFont();
			FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
			TextLayout layout = new TextLayout(desc, font, frc);
			Rectangle2D bounds = layout.getBounds();
			xSize = (int) bounds.getWidth();
			ySize = (int) bounds.getHeight();
			g.setColor(obj.getColor());
			g.drawString(obj.toString(), x - (xSize / 2), (y + ySize + 3) );
		}
        
        /**
         * Uses the drag start and the last drag point, normalized so the rectangle has a positive
         * width and height.
         */
        private void drawSelectionBox(Graphics g) {
            int width=Math.abs(outer.selectionBoxX-outer.dragFromMouseX);
            int height=Math.abs(outer.selectionBoxY-outer.dragFromMouseY);
            int x=Math.min(outer.selectionBoxX,outer.dragFromMouseX);
            int y=Math.min(outer.selectionBoxY,outer.dragFromMouseY);
            g.setColor(Color.CYAN);
            g.drawRect(x, y, width, height);
        }
		
		private void drawObjects(Graphics g) {
			XObject[] content = outer.sector.getObjects();
			for (int i=0; i<content.length;i++) {
				XObject obj = content[i];
				try {
					int x = outer.getInternalXFromGame(obj);
					int y = outer.getInternalYFromGame(obj);
					drawObj(g, obj, x, y);
					if (outer.objectDescrEnabled) drawObjDescription(g, obj, x, y);
				} catch (NumberFormatException e) {/*object not positioned*/}
			}
        }
		
		/**
		 * The grid is painted first so everything else covers it; the cursor and the selection box
		 * are painted last, so they stay visible over icons.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			if (outer.sector != null) {
				if (outer.gridEnabled) drawGrid(g);
				drawBorder(g);
				drawDescription(g);
				if (outer.coordsEnabled) drawCoords(g);
				drawObjects(g);
				drawCursor(g);
                if (outer.drawSelectionBox) drawSelectionBox(g);
			}
		}
		
	}
	
	/**
	 * Sets the cursor from another view without notifying the position listeners, so position
	 * updates do not bounce between views.
	 */
	public void selectPosition(long x, long y, long z) {
		selectedX=x;
		selectedY=y;
		selectedZ=z;
		if (sv!=null) sv.repaint();
	}

	public void keyTyped(KeyEvent e) {
		
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		switch( e.getKeyCode() ) { 
	    case KeyEvent.VK_UP:
	        scroll(0,1);
	        break;
	    case KeyEvent.VK_DOWN: 
	        scroll(0,-1);
	        break;
	    case KeyEvent.VK_LEFT:
	        scroll(-1,0);
	        break;
	    case KeyEvent.VK_RIGHT:
	        scroll(1,0);
	        break;
	    // Plus shrinks curSize (zooms in) and minus grows it, matching the toolbar buttons.
	    case KeyEvent.VK_PLUS: case KeyEvent.VK_ADD:
	    	zoom(-1);
	    	break;
	    case KeyEvent.VK_MINUS: case KeyEvent.VK_SUBTRACT:
	    	zoom(1);
	    	break;
	    }
	}
	
	/**
	 * Each press moves the centre by a tenth of curSize with integer division: a curSize of 76
	 * moves 7 units, and below 10 it does not move.
	 */
	private void scroll(int xMod, int yMod) {
		centerX+=(xMod*(curSize/10));
		centerY+=(yMod*(curSize/10));
		centerXTF.setText(String.valueOf(centerX));
		centerYTF.setText(String.valueOf(centerY));
		if (sv!=null)sv.repaint();
	}
	
	private void zoom(int mod) {
		double factor = 1.3;
		// mod -1 divides by 1.3 and mod 1 multiplies by 1.3, with the result truncated to long.
		// Only values strictly below CURSORSIZE are raised.
		factor=Math.pow(factor, mod);
		curSize *= factor;
		if (curSize < CURSORSIZE) curSize = CURSORSIZE;
		sizeTF.setText(String.valueOf(curSize));
		if (sv!=null) sv.repaint();
	}

    public void mouseDragged(MouseEvent e) {
        // The drag point is tracked for both buttons, but only a left-button box triggers a
        // repaint.
        selectionBoxX = e.getX();
        selectionBoxY = e.getY();
        if (drawSelectionBox) sv.repaint();
    }

    public void mouseMoved(MouseEvent e) {
        
    }
    
    /**
     * Prints a single page. The viewer is taken out of centerPanel, placed in a temporary visible
     * frame under a header label so that it gets a size from layout, and painted in white. It is
     * then returned to centerPanel with a black background.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
        if (sector==null) return NO_SUCH_PAGE;
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		centerPanel.remove(sv);
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		Color bg = sv.getBackground();
		sv.setBackground(Color.white);
        JPanel printerPanel = createPrinterPanel();
        JFrame f = createPrinterFrame(printerPanel, pageFormat);
		
		printerPanel.paint(g2d);
		sv.setBackground(bg);
		f.dispose();
		sv.setBackground(Color.black);
		centerPanel.add(sv);
		revalidate();
		return Printable.PAGE_EXISTS;
	}
    
    /**
     * The header reads "[x:y] name"; the name is left out when the sector has none for the current
     * language.
     */
    private JPanel createPrinterPanel() {
        JPanel printerPanel = new JPanel();
		printerPanel.setLayout(new BorderLayout());
		String text =  "[" + sector.getIntAttribute("x")+ ":" + sector.getIntAttribute("y") + "] ";
		String sectorName = sector.getName(Messages.getString("GalaxyEditor.lang"));
		if (sectorName!=null) text+=sectorName;
		printerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		printerPanel.add(new JLabel(text), BorderLayout.NORTH);
		printerPanel.add(sv, BorderLayout.CENTER);
		printerPanel.setBackground(Color.white);
        return printerPanel;
    }
    
    /**
     * The frame is a square whose side is the smaller imageable dimension; showing it makes Swing
     * lay out the panel before it is painted to the printer.
     */
    private JFrame createPrinterFrame(JPanel printerPanel, PageFormat pageFormat) {
        JFrame f = new JFrame();
		f.add(printerPanel);
		f.setSize((int) Math.min(pageFormat.getImageableHeight(),
				pageFormat.getImageableWidth()), (int) Math.min(pageFormat
				.getImageableHeight(), pageFormat.getImageableWidth()));
		f.setVisible(true);
		printerPanel.revalidate();
        return f;
    }
	
}
