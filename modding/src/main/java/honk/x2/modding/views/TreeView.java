/*
 * Shows one sector's object hierarchy as a Swing tree and keeps the selection in step in both
 * directions. showSector and updateSector rebuild the tree by recursing over getObjects.
 * showObject rebuilds the tree for the object's sector, collects the object's parents up to the
 * sector, and follows that chain down from the root to select the matching node. Selections made
 * by the user reach valueChanged and are passed to the registered listeners. The updating flag
 * silences those notifications while the view changes the tree itself.
 */
package honk.x2.modding.views;

import honk.x2.modding.Messages;
import honk.x2.modding.events.interfaces.ObjectSelectListener;
import honk.x2.modding.events.interfaces.ObjectSelector;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.XObject;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeView extends JPanel implements
  View,
  SectorSelectListener,
  SectorChangeListener,
  ObjectSelectListener,
  TreeSelectionListener,
  ObjectSelector
{
    public static String[] getNames()
    {
        return new String[]{Messages.getString("TreeView.name")};
    }
    public static int[] getConstFromName(String name)
    {
        return null;
    }
    
    /**
     * Set while the view changes the tree itself, and checked before any listener is notified.
     * Each method saves and restores it rather than clearing it, so when showObject calls
     * updateSector the flag stays set until showObject ends.
     */
    private boolean updating = false;
    
    JScrollPane scrollPane;
    JPanel content;
    DefaultMutableTreeNode top;
    JTree tree;
    ArrayList objectSelectListeners = new ArrayList();
    /**
     * Object this view last showed; valueChanged compares against it.
     */
    XObject selected;
    public TreeView(Sector sector, int x, int y, XObject selection)
    {
        setLayout(new GridLayout(1, 1));
        content = new JPanel();
        content.setLayout(new GridLayout(1, 1));
        scrollPane = new JScrollPane(content);
        add(scrollPane);
        showSector(sector, x, y);
        if(selection != null)
        {
            showObject(selection);
        }
    }
    
    public void showSector(Sector sector, int x, int y)
    {
        // The sector itself counts as selected, so clicking its root node sends no event.
        selected = sector;
        content.removeAll();
        top = null;
        if(sector != null)
        {
            updateSector(sector);
        }
    }
    
    /**
     * Builds one node per object, depth-first, with children in getObjects order. The user objects
     * are the XObjects themselves, so each node's label comes from their toString.
     */
    private DefaultMutableTreeNode getTree(XObject obj)
    {
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(obj);
        XObject[] children = obj.getObjects();
        for(int i = 0; i < children.length; i++)
        {
            top.add(getTree(children[i]));
        }
        return top;
    }
    
    public void updateSector(Sector sector)
    {
        boolean lastUpd = updating;
        updating = true;
        content.removeAll();
        top = getTree(sector);
        // Container.add returns the component it was given, so the cast yields the new tree. A
        // fresh JTree gets this listener on every rebuild.
        tree = (JTree)content.add(new JTree(top));
        tree.addTreeSelectionListener(this);
        revalidate();
        updating = lastUpd;
    }
    
    public void showObject(XObject obj)
    {
        // An object in no sector (the Universe) has no tree.
        if(obj.getSector() == null)
        {
            showSector(null, 0, 0);
            revalidate();
            repaint();
            return;
        }
        boolean lastUpd = updating;
        updating = true;
        selected = obj;
        updateSector(obj.getSector());
        // The list runs from the object up to its sector, so the sector ends up last.
        LinkedList path = new LinkedList();
        path.add(obj);
        XObject parent = obj;
        // Walks parents until a Sector; objects in no sector were sent back above.
        while(!(parent instanceof Sector))
        {
            parent = parent.getParent();
            path.add(parent);
        }
        
        // Starts at the root node, which holds the sector. The first removeLast returns the
        // sector, which matches none of the root's children, so curTop stays at the root. Each
        // later object is then looked up by identity among curTop's children. If one is not found,
        // curTop stays where it is and the next step searches from there.
        DefaultMutableTreeNode curTop = top;
        while(!path.isEmpty())
        {
            Object curObj = path.removeLast();
            DefaultMutableTreeNode child = curTop;
            for(int i = 0; i < curTop.getChildCount(); i++)
            {
                child = (DefaultMutableTreeNode)curTop.getChildAt(i);
                if(child.getUserObject() == curObj)
                {
                    curTop = child;
                    break;
                }
            }
        }
        // Setting the selection fires valueChanged, but selected already equals this object and
        // updating is set, so no listener hears it.
        TreePath treePath = new TreePath(curTop.getPath());
        tree.scrollPathToVisible(treePath);
        tree.setSelectionPath(treePath);
        updating = lastUpd;
    }
    
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath path = e.getPath();
        Object last = path.getLastPathComponent();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)last;
        XObject obj = (XObject)node.getUserObject();
        // Skips the object that is already selected, so a selection sent in here is not sent back
        // out, and a path that was only deselected.
        if(obj != selected && e.isAddedPath())
        {
            notifyObjectSelectListeners(obj);
        }
    }
    
    public void addObjectSelectListener(ObjectSelectListener listener)
    {
        objectSelectListeners.add(listener);
    }
    public void removeObjectSelectListener(ObjectSelectListener listener)
    {
        objectSelectListeners.remove(listener);
    }
    /**
     * Calls each listener in the order it was registered, and does nothing while the view itself
     * is updating the tree.
     */
    private void notifyObjectSelectListeners(XObject obj)
    {
        if(!updating)
        {
            long length = objectSelectListeners.size();
            for(int i = 0; i < length; i++)
            {
                ObjectSelectListener listener = (ObjectSelectListener)objectSelectListeners.get(i);
                listener.showObject(obj);
            }
        }
    }
}
