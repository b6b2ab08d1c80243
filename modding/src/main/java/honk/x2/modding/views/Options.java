package honk.x2.modding.views;

import honk.x2.modding.Config;
import honk.x2.modding.Messages;
import honk.x2.modding.events.interfaces.GalaxyChangeListener;
import honk.x2.modding.events.interfaces.GalaxyChanger;
import honk.x2.modding.events.interfaces.ObjectSelectListener;
import honk.x2.modding.events.interfaces.ObjectSelector;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorChanger;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.events.interfaces.SectorSelector;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;
import honk.x2.modding.xobjects.interfaces.SectorContent;
import honk.x2.modding.xobjects.interfaces.UniverseChanger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * This XView indicates the currently selected object of a galaxy.
 * It provides functionality to delete, add, etc, the object.
 * If the object supports a user interface, it also shows it here.
 */
public class Options
    extends
        JPanel
    implements
        View,
        ObjectSelectListener,
        SectorSelectListener,
        GalaxyChangeListener,
        ActionListener,
        GalaxyChanger,
        SectorChanger,
        ObjectSelector,
        SectorSelector
{
    /**
     * Each button field holds the button built by the most recent view; actionPerformed tells them
     * apart by identity, so a field must be reassigned whenever its button is rebuilt.
     */
    private JButton createSectorB;
    private JButton deleteSectorB;
    private JButton deleteObjectB;
    private JButton addDefaultItemsB;
    private JButton showParentB;
    private JButton nameB;
    private JButton descB;
    private JTextField nameTF;
    private JTextField descTF;
    
    /**
     * a class that does not support getConst
     * @return a string array of names of this class. If only one name is returned then that is the name of the class, if the other way the names are in the same order as their constants
     */
    public static String[] getNames() 
    { return new String[]{Messages.getString("Options.name")}; }
    /**
     * tells you the const from a given name
     *@return always null, this view has no constants
     */
    public static int[] getConstFromName(String name)
    { return null; }
    
    /**
     * One background color shared by every panel this view builds, so nested panels blend into the
     * frame.
     */
    final Color bgColor = Color.lightGray;//color of content area of panel
    private Universe universe;
    /**
     * These lists hold listeners of four kinds; each notify method casts the elements back to its
     * own kind, so only matching listeners may go in each list.
     */
    private ArrayList galaxyListeners;
    private ArrayList sectorListeners;
    private ArrayList sectorSelectListeners;
    private ArrayList objectSelectListeners;
    
    /**
     * constructor needs reference to universe for creating and deleting sectors
     */
    public Options(Universe universe)
    {
        setDoubleBuffered(true);
        this.universe = universe;
        
        //initialize listeners
        galaxyListeners = new ArrayList();
        sectorListeners = new ArrayList();
        sectorSelectListeners = new ArrayList();
        objectSelectListeners = new ArrayList();
        
        // A 1x1 grid makes the single scroll pane fill the whole view; putScrollPane and
        // showSector depend on there being one child.
        setLayout(new GridLayout(1, 1));
        setBackground(bgColor);
    }

    /**
     * accepts a panel. changes its layout to a grid with one row per
     * component, but at least 20 rows.
     */
    private void layoutContent(JPanel content) {
        // Reads the count now, so this must run after every component has been added. With 5
        // components the grid still has 20 rows, so each row gets 1/20 of the height instead of
        // 1/5. With 30 components it has 30 rows.
        int number = content.getComponentCount();
        if (number < 20) {
            number = 20;
        }
        // Zero columns lets GridLayout derive the column count from the fixed row count.
        content.setLayout(new GridLayout(number, 0));
        content
            .revalidate();
    }
    
    /**
     * creates and returns a panel that's uses all the properties the content
     * panel of the options view should use.
     */
    private JPanel createContentPanel() {
        JPanel pan = new JPanel();
        pan.setBackground(bgColor);
        return pan;
    }
    
    /**
     * creates and returns a panel that's uses all the properties the north 
     * panel of the options view should use.
     */
    private JPanel createNorthPanel() {
        JPanel pan = new JPanel();
        pan.setBackground(bgColor);
        pan.setLayout(new java.awt.FlowLayout());
        return pan;
    }

    /**
     * creates and returns a panel that's uses all the properties the
     * options view should use.
     * The actual content of the panel is given by the first two panels
     */
    private JPanel createFramePanel(JPanel north, JPanel center) {
        JPanel pan = new JPanel();
        pan.setBorder(new EmptyBorder(10, 10, 10, 10));
        pan.setBackground(bgColor);
        pan.setLayout(new BorderLayout());
        pan.add(north, BorderLayout.NORTH);
        pan.add(center, BorderLayout.CENTER);
        return pan;
    }
    
    /**
     * wraps content in a scroll pane and sets it as the panel's content
     */
    private void putScrollPane(JPanel content) {
        JScrollPane scrollPane = new JScrollPane(content,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Drops the previous view before adding the new one. Its buttons go with it, so a stale
        // button field can no longer match an event source.
        removeAll();
        add(scrollPane);
    }
    
    /** Adds the delete, show parent and default items buttons for the given
     * object, unless it is the universe */
    private void addObjectButtons(JPanel content, XObject obj)
    {
    	if (!(obj instanceof Universe))
    	{
	        deleteObjectB = new JButton(Messages.getString("Options.DeleteObject"));
	        deleteObjectB.addActionListener(this);
	        content.add(deleteObjectB);
	        showParentB = new JButton(Messages.getString("Options.ShowParent"));
	        showParentB.addActionListener(this);
	        content.add(showParentB);
	        addDefaultItemsB = new JButton(Messages.getString("Options.AddDefaultItems"));
            addDefaultItemsB.addActionListener(this);
            content.add(addDefaultItemsB);
    	}
    }
    
    /**
     * The object or sector on display. Every button handler and the name dialog act on it, so it
     * must be set before any of them can fire.
     */
    private XObject active;//of object and sector
    /**
     * Shows an object of any kind inside the options view
     * @param obj The object to show
     */
    public void showObject(XObject obj)
    {
    	active = obj;
        JPanel north = createNorthPanel();
        JPanel content = createContentPanel();
        JPanel frame = createFramePanel(north, content);
        putScrollPane(frame);
        north.add(new JLabel(
        		Messages.getString("Options.XObject")+" ("+obj+")"));
        
        // The small image is fetched with false here. IngameImageListener fetches with true on
        // click, and a null result there opens no window.
        Icon img = obj.getIngameImage(false);
        if (img != null)
        {
            JButton bt = new JButton(img);
            bt.setBackground(bgColor);
            bt.setBorder(null);
            bt.addActionListener(new IngameImageListener(obj));
            north.add(bt, BorderLayout.NORTH);
        }
        
        addObjectButtons(content, obj);
        
        // The name editor is shown only for sector content placed directly in a sector. nameTF and
        // descTF are assigned only in addNameControl.
        if (obj instanceof SectorContent &&
                obj.getParent() instanceof Sector)
            addNameControl(content, obj);
        
        showAttributes(content, obj);
        
        addChildView(content, obj);
        
        // Last step, so the row count includes the name controls, attributes and child buttons.
        layoutContent(content);
    }
    
    /** Adds an interface to name and describe the object to the given
     * JPanel
     */
    private void addNameControl(JPanel panel, XObject obj)
    {
        if (obj == null)
            return;
        
        // name panel
        JPanel namePanel = new JPanel(new BorderLayout());
        namePanel.add(new JLabel(Messages.getString("Options.Names.Name")), 
                BorderLayout.WEST);
        // One column keeps the preferred width minimal, so BorderLayout stretches the field to the
        // panel width. The field is read-only; edits go through setObjectName.
        nameTF = new JTextField(1);
        // Shows only the UI language's name; the dialog edits every configured language.
        nameTF.setText(obj.getName(Messages.getString("GalaxyEditor.lang")));
        nameTF.setEditable(false);
        namePanel.add(nameTF);
        nameB = new JButton(Messages.getString("Options.Names.Button"));
        nameB.addActionListener(this);
        namePanel.add(nameB, BorderLayout.EAST);
        
        // description panel
        JPanel descPanel = new JPanel(new BorderLayout());
        descPanel.add(new JLabel(Messages.getString("Options.Names.Description")),
                BorderLayout.WEST);
        descTF = new JTextField(1);
        descTF.setText(obj.getDescription(Messages.getString("GalaxyEditor.lang")));
        descTF.setEditable(false);
        descPanel.add(descTF, BorderLayout.CENTER);
        descB = new JButton(Messages.getString("Options.Names.Button"));
        descB.addActionListener(this);
        descPanel.add(descB, BorderLayout.EAST);
        
        namePanel.setBackground(panel.getBackground());
        descPanel.setBackground(panel.getBackground());
        panel.add(namePanel);
        panel.add(descPanel);
    }
    
    private class IngameImageListener
        implements
            ActionListener
    {
        XObject obj;
        public IngameImageListener(XObject obj) { this.obj = obj; }
        public void actionPerformed(ActionEvent e)
        {
            Icon icon = obj.getIngameImage(true);
            if (icon == null)
                return;
            JFrame frame = new JFrame(obj.toString());
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(new JLabel(icon));
            frame.pack();
            frame.setVisible(true);
        }
    }
    
    /**
     * Sectors take their position from their "x" and "y" attributes and go to sector change
     * listeners. Every other object goes to object select listeners.
     */
    public void updateObject(XObject obj)
    {
        if (obj instanceof Sector)
        {
            int x = (int)obj.getIntAttribute("x");
            int y = (int)obj.getIntAttribute("y");
            showSector((Sector)obj, x, y);
            notifySectorChangeListeners((Sector)obj);
        }
        else
        {
            showObject(obj);
            notifyObjectSelectListeners(obj);
        }
    }
    
    /**
     * Position of the sector slot on display. It is kept even when the slot is empty, so
     * createSector knows where to place the new sector, and deleteSector and addDefaultItems reuse
     * it.
     */
    private int sectorX;
    private int sectorY;
    /**
     * used to show it if its not null, create it if its null.
     * if its not null you can delete it and add default items.
     * @param sector The sector to show.
     * @param x this sector's x position. needed to create it.
     * @param y this sector's y position. needed to create it.
     */
    public void showSector(Sector sector, int x, int y)
    {
        sectorX = x;
        sectorY = y;
        active = sector;
        JPanel content = new JPanel();//panel to contain contents in
        content.setBackground(bgColor);
        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        JScrollPane scrollPane = new JScrollPane(content,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        removeAll();
        add(scrollPane);

        content.add(new JLabel(
                Messages.getString("Options.Sector")+" ("+x+":"+y+")"));
        
        // An empty slot offers only creation; there is no object to name, delete or inspect.
        if (sector == null)
        {
            createSectorB = new JButton(Messages.getString("Options.CreateSector"));
            createSectorB.addActionListener(this);
            content.add(createSectorB);
        }
        else
        {
            deleteSectorB = new JButton(Messages.getString("Options.DeleteSector"));
            deleteSectorB.addActionListener(this);
            content.add(deleteSectorB);
            showParentB = new JButton(Messages.getString("Options.ShowParent"));
            showParentB.addActionListener(this);
            content.add(showParentB);
            addDefaultItemsB = new JButton(Messages.getString("Options.AddDefaultItems"));
            addDefaultItemsB.addActionListener(this);
            content.add(addDefaultItemsB);
            addNameControl(content, sector);
            showAttributes(content, sector);
            addChildView(content, sector);
        }
        
        layoutContent(content);
    }
    
    /**
     * generates and adds the visualizations of the given object's attributes
     * to the content panel
     */
    private void showAttributes(JPanel content, XObject obj)
    {
        //make sure attributes are well ordered
        Map.Entry[] attributes =
            (Map.Entry[])obj.getAttributes().toArray(new Map.Entry[0]);
        Arrays.sort(attributes, new Comparator() {
            public int compare(Object o1, Object o2) {
                String o1key = (String)((Map.Entry)o1).getKey();
                String o2key = (String)((Map.Entry)o2).getKey();
                return o1key.compareTo(o2key);
            }
        });
        for (int i = 0; i < attributes.length; i++) {
            Map.Entry entry = attributes[i];
            String key = (String)entry.getKey();
            
            // getVis must return a non-null panel; it is given this view as an argument.
            JPanel innerContent = obj.getVis(key, this);
            innerContent.setBackground(bgColor);
            content.add(innerContent);
        }
    }
    
    /** adds a view for the children of the given object */
    private void addChildView(JPanel content, XObject obj)
    {
        content.add(new JLabel(Messages.getString("Options.OtherContent")));
        // getObjects must return an array (possibly empty), never null.
        XObject[] children = obj.getObjects();
        for (int i = 0; i < children.length; i++)
        {
            JButton button = new JButton(children[i].toString());
            content.add(button);
            button.addActionListener(new ChildActionListener(children[i]));
        }
    }
    
    /** A special action listener for the buttons in the group section.
     * It provides the buttons with a reference to the object they represent,
     * and is smart enough to switch to the appropriate mode
     */
    private class ChildActionListener
        implements ActionListener
    {
        XObject obj;
        ChildActionListener(XObject obj) { this.obj = obj; }
        public void actionPerformed(ActionEvent e)
        {
            // Child selection notifies select listeners only, since nothing has changed.
            if (obj instanceof Sector)
            {
                showSector((Sector)obj,
                        (int)obj.getIntAttribute("x"),
                        (int)obj.getIntAttribute("y"));
                notifySectorSelectListeners((Sector)obj,
                        (int)obj.getIntAttribute("x"),
                        (int)obj.getIntAttribute("y"));
            }
            else
            {
                showObject(obj);
                notifyObjectSelectListeners(obj);
            }
        }
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == createSectorB)
        {
            createSector();
        }
        else if (e.getSource() == deleteSectorB)
        {
            deleteSector();
        }
        else if (e.getSource() == deleteObjectB)
        {
        	deleteObject();
        }
        else if (e.getSource() == showParentB)
        {
        	showParent();
        }
        else if (e.getSource() == addDefaultItemsB)
        {
            addDefaultItems();
        }
        else if (e.getSource() == nameB || e.getSource() == descB)
        {
            setObjectName();
        }
    }

    /** a component that uses tab for focus management */
    private static class JNoTabTextArea extends JTextArea
    {
        public JNoTabTextArea()
        {
            super();
        }
        /**
         * Returning false lets Tab move focus out of the area rather than be typed into it.
         */
        public boolean isManagingFocus()
        { return false; }
    }
    
    /** uses to set the name of the active object */
    private void setObjectName()
    {
        // create a dialog with editors for each language available
        final JDialog setNameDialog =
            new JDialog((Frame)null, 
                    Messages.getString("Options.Names.Dialog.Title"), true);
        setNameDialog.getContentPane().setLayout(new java.awt.BorderLayout());
        JPanel buttonPanel = new JPanel(new java.awt.FlowLayout());
        // Zero rows lets the grid grow to one row per configured language.
        JPanel center = new JPanel(new GridLayout(0, 1));
        String[] langs = Config.getLanguages();
        for (int i = 0; i < langs.length; i++)
        {
            JPanel content = new JPanel(new java.awt.BorderLayout());
            JPanel namePanel = new JPanel(new java.awt.BorderLayout());
            JPanel descPanel = new JPanel(new java.awt.BorderLayout());
            content.add(namePanel, java.awt.BorderLayout.NORTH);
            content.add(descPanel, java.awt.BorderLayout.CENTER);
            center.add(content);
            
            // name editor
            JTextField name = new JTextField(1);
            // The text is set before the listener is attached. Otherwise this initial fill would
            // fire insertUpdate and write the unchanged name back.
            name.setText(active.getName(langs[i]));
            name.getDocument().addDocumentListener(
                    new NameSetter(active, langs[i]));
            namePanel.add(new JLabel(
                    Messages.getString("Options.Names.Name")+" "+
                    Messages.getString("GalaxyEditor.langName."+langs[i])),
                    java.awt.BorderLayout.WEST);
            namePanel.add(name, java.awt.BorderLayout.CENTER);
            
            // description editor
            JTextArea desc = new JNoTabTextArea();
            // Same order as the name field, so the initial text is not written back.
            desc.setText(active.getDescription(langs[i]));
            desc.getDocument().addDocumentListener(
                    new DescriptionSetter(active, langs[i]));
            desc.setAutoscrolls(true);
            desc.setLineWrap(true);
            JScrollPane descScrollPane = new JScrollPane(desc);
            descPanel.add(new JLabel(
                    Messages.getString("Options.Names.Description")+" "+
                    Messages.getString("GalaxyEditor.langName."+langs[i])),
                    java.awt.BorderLayout.WEST);
            descPanel.add(descScrollPane, java.awt.BorderLayout.CENTER);
        }
        
        JButton removeBtn = new JButton(
                Messages.getString("Options.Names.Dialog.Button.Remove"));
        removeBtn.addActionListener(new RemoveNameListener(active, setNameDialog));
        buttonPanel.add(removeBtn);
        
        JButton okBtn = new JButton(
                Messages.getString("Options.Names.Dialog.Button.OK"));
        okBtn.addActionListener(new CloseDialogListener(setNameDialog));
        buttonPanel.add(okBtn);
        
        setNameDialog.getContentPane().add(center, java.awt.BorderLayout.CENTER);
        setNameDialog.getContentPane().add(buttonPanel,
                java.awt.BorderLayout.SOUTH);
        // The window's close button is disabled, so the dialog closes only through Remove or OK,
        // and both refresh the selection.
        setNameDialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setNameDialog.setSize(500, 400);
        setNameDialog.setVisible(true);
    }

    /** removes the names and descriptions on any language of the given object */
    private class RemoveNameListener
        implements ActionListener
    {
        XObject obj; JDialog dialog;
        public RemoveNameListener(XObject obj, JDialog dialog)
        { this.obj = obj; this.dialog = dialog; }
        public void actionPerformed(ActionEvent e)
        {
            String[] langs = Config.getLanguages();
            for (int i = 0; i < langs.length; i++)
            {
                nameTF.setText("");
                descTF.setText("");
            }
            // Clears the read-only fields first, then removes every language's names and
            // descriptions from the object.
            obj.removeNames();
            dialog.dispose();
            refreshSelection();
        }
    }
    
    /** closes the given dialog and refreshes selection */
    private class CloseDialogListener
        implements ActionListener
    {
        JDialog dialog;
        public CloseDialogListener(JDialog dialog)
        { this.dialog = dialog; }
        public void actionPerformed(ActionEvent e)
        {
            dialog.dispose();
            refreshSelection();
        }
    }
    
    /** refreshes display of currently selected object or sector, and
     * notifies select listeners */
    private void refreshSelection()
    {
        System.out.println(active);
        // Re-reads a sector's position from its attributes rather than sectorX and sectorY. Select
        // listeners are told, not change listeners.
        if (active instanceof Sector)
        {
            showSector((Sector)active,
                    (int)active.getIntAttribute("x"),
                    (int)active.getIntAttribute("y"));
            notifySectorSelectListeners((Sector)active,
                    (int)active.getIntAttribute("x"),
                    (int)active.getIntAttribute("y"));
        }
        else
        {
            showObject(active);
            notifyObjectSelectListeners(active);
        }
    }
    
    private class NameSetter
        implements DocumentListener
    {
        XObject obj;
        String lang;
        
        public NameSetter(XObject obj, String lang)
        {
            this.obj = obj;
            this.lang = lang;
        }
        
        /**
         * Give the new name to the active object
         */
        private void update(DocumentEvent e)
        {
            // Copies the whole document on every event, so the object always holds the full
            // current text. Only the UI language is mirrored into nameTF.
            Document doc = e.getDocument();
            try
            {
                String text = doc.getText(0, doc.getLength());
                obj.setName(lang, text);
                if (lang.equals(Messages.getString("GalaxyEditor.lang")))
                {
                    nameTF.setText(text);
                }
            }
            catch (BadLocationException e1)
            {
                // The range 0 to getLength() always lies inside the document, so this is not
                // expected.
                e1.printStackTrace();
            }
        }

        public void insertUpdate(DocumentEvent e)
        { update(e); }
        public void removeUpdate(DocumentEvent e)
        { update(e); }
        public void changedUpdate(DocumentEvent e)
        { update(e); }
    }
    
    private class DescriptionSetter
        implements DocumentListener
    {
        XObject obj;
        String lang;
        
        public DescriptionSetter(XObject obj, String lang)
        {
            this.obj = obj;
            this.lang = lang;
        }
        
        /**
         * Give the new description to the active object
         */
        private void update(DocumentEvent e)
        {
            // Same as NameSetter: full text each event, mirrored into descTF only for the UI
            // language.
            Document doc = e.getDocument();
            try
            {
                String text = doc.getText(0, doc.getLength());
                obj.setDescription(lang, text);
                if (lang.equals(Messages.getString("GalaxyEditor.lang")))
                {
                    descTF.setText(text);
                }
            }
            catch (BadLocationException e1)
            {
                e1.printStackTrace();
            }
        }

        public void insertUpdate(DocumentEvent e)
        { update(e); }
        public void removeUpdate(DocumentEvent e)
        { update(e); }
        public void changedUpdate(DocumentEvent e)
        { update(e); }
    }
    
    /**
     * add the default items of the currently selected object
     */
    private void addDefaultItems()
    {
        active.addDefaultItems();
        // A sector is redrawn at the stored slot position, and sector change listeners are told
        // because its content grew.
        if (active instanceof Sector)
        {
            showSector((Sector)active, sectorX, sectorY);
            notifySectorChangeListeners((Sector)active);
        }
        else
        {
        	showObject(active);
            notifyObjectSelectListeners(active);
        }
    }
    
    /**
     * set currently selected object to its parent
     */
    private void showParent()
    {
    	// The button is never offered for the Universe, so active has a parent here. A null parent
    	// would fail in showObject.
    	XObject parent = active.getParent();
    	if (parent instanceof Sector)
    	{
    		showSector((Sector)parent, 
    				(int)parent.getIntAttribute("x"),
    				(int)parent.getIntAttribute("y"));
    		notifySectorSelectListeners((Sector)parent, 
    				(int)parent.getIntAttribute("x"),
    				(int)parent.getIntAttribute("y"));
    	}
    	else
    	{
    		showObject(parent);
            notifyObjectSelectListeners(parent);
    	}
    }
    
    /**
     * deletes currently selected object
     */
    private void deleteObject()
    {
    	int result = JOptionPane.showConfirmDialog(null,
    			Messages.getString("Options.Delete.Confirm.Message"), 
                Messages.getString("Options.Delete.Confirm.Title"), 
                JOptionPane.YES_NO_OPTION);
        if(result == JOptionPane.YES_OPTION)
        {
	        // Parent and sector are read from active after this removal, so active must still
	        // report them once it is removed.
	        active.getParent().removeObject(active);
	        
	        // Deleting a UniverseChanger alters its sector. The sector is redrawn, and both change
	        // and select listeners are told.
	        if (active instanceof UniverseChanger)
            {
                Sector sec = active.getSector();
                showSector(sec,
                        (int)sec.getIntAttribute("x"),
                        (int)sec.getIntAttribute("y"));
                notifySectorChangeListeners(sec);
                notifySectorSelectListeners(sec,
                		(int)sec.getIntAttribute("x"),
                        (int)sec.getIntAttribute("y"));
            }
	        // An object directly in a sector leaves that sector shown and selected as a sector.
	        else if (active.getParent() instanceof Sector)
	        {
	        	showParent();
	        }
	        else
	        {
	        	XObject parent = active.getParent();
	            showObject(parent);
	            notifyObjectSelectListeners(parent);
	        }
        }
    }
    
    /**
     * deletes the sector, makes it null
     */
    private void deleteSector()
    {
        int result = JOptionPane.showConfirmDialog(null,
                Messages.getString("Options.Delete.Confirm.Message"), 
                Messages.getString("Options.Delete.Confirm.Title"), 
                JOptionPane.YES_NO_OPTION);
        if(result == JOptionPane.YES_OPTION)
        {
            // The slot stays selected but empty. Select listeners get a null sector at the same
            // coordinates, then the galaxy listeners are told.
            universe.removeObject(active);
            showSector(null, sectorX, sectorY);
            notifySectorSelectListeners(null, sectorX, sectorY);
            notifyGalaxyChangeListeners(universe);
        }
    }

    /**
     * creates a new sector at the current position
     */
    private void createSector()
    {
        // Built at the stored slot position. Galaxy listeners are told before select listeners, so
        // the galaxy view already holds the new sector when it is selected.
        Sector newSector = new Sector(universe, sectorX, sectorY);
        universe.addObject(newSector);
        showSector(newSector, sectorX, sectorY);
        notifyGalaxyChangeListeners(universe);
        notifySectorSelectListeners(newSector, sectorX, sectorY);
    }
    
    /**
     * add GalaxyChangeListener
     */
    public void addGalaxyChangeListener(GalaxyChangeListener listener)
    {
        galaxyListeners.add(listener);
    }
    
    /**
     * remove GalaxyChangeListener
     */
    public void removeGalaxyChangeListener(GalaxyChangeListener listener)
    {
        galaxyListeners.remove(listener);
    }
    
    /**
     * notify galaxy change listeners that the universe has changed
     */
    private void notifyGalaxyChangeListeners(Universe universe)
    {
        // The size is read once. A listener added during notification is not called this round,
        // and one removed during it makes get(i) run past the end. The same holds for the other
        // notify methods.
        long length = galaxyListeners.size();
        for (int i = 0; i < length; i++)
        {
            GalaxyChangeListener listener = 
                (GalaxyChangeListener)galaxyListeners.get(i);
            listener.updateGalaxy(universe);
        }
    }
    
    public void addSectorChangeListener(SectorChangeListener listener)
    {
        sectorListeners.add(listener);
    }

    public void removeSectorChangeListener(SectorChangeListener listener)
    {
        sectorListeners.remove(listener);
    }
    
    /**
     * notify listeners about the changes of a sector
     */
    private void notifySectorChangeListeners(Sector sector)
    {
        long length = sectorListeners.size();
        for (int i = 0; i < length; i++)
        {
            SectorChangeListener listener =
                (SectorChangeListener)sectorListeners.get(i);
            listener.updateSector(sector);
        }
    }
    
    public void addSectorSelectListener(SectorSelectListener listener)
    {
        sectorSelectListeners.add(listener);
    }

    public void removeSectorSelectListener(SectorSelectListener listener)
    {
        sectorSelectListeners.remove(listener);
    }
    
    /**
     * notifies SectorSelectListeners that the sector x y has been selected
     */
    private void notifySectorSelectListeners(Sector sector, int x, int y)
    {
        long length = sectorSelectListeners.size();
        for (int i = 0; i < length; i++)
        {
            SectorSelectListener listener = 
                (SectorSelectListener)sectorSelectListeners.get(i);
            listener.showSector(sector, x, y);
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
     * notifies ObjectSelectListeners that a new object has been selected
     */
    private void notifyObjectSelectListeners(XObject obj)
    {
        long length = objectSelectListeners.size();
        for (int i = 0; i < length; i++)
        {
            ObjectSelectListener listener = 
                (ObjectSelectListener)objectSelectListeners.get(i);
            listener.showObject(obj);
        }
    }

    public void updateGalaxy(Universe universe)
    {
        // Only swaps the reference used to create and delete sectors; nothing on screen is
        // redrawn.
        this.universe = universe;
    }
}
