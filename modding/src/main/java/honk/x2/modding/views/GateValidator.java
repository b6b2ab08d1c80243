package honk.x2.modding.views;

import honk.x2.modding.Messages;
import honk.x2.modding.events.interfaces.GalaxyChangeListener;
import honk.x2.modding.events.interfaces.ObjectSelectListener;
import honk.x2.modding.events.interfaces.ObjectSelector;
import honk.x2.modding.events.interfaces.SectorChangeListener;
import honk.x2.modding.events.interfaces.SectorSelectListener;
import honk.x2.modding.events.interfaces.SectorSelector;
import honk.x2.modding.views.interfaces.View;
import honk.x2.modding.xobjects.Gate;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists every gate that fails validateGate, one row per gate, with a button showing the gate's
 * sector as (x:y) and a label with the message. Clicking the button reports that sector and gate
 * to the select listeners.
 */
public class GateValidator extends JPanel implements View, ActionListener, GalaxyChangeListener, ObjectSelectListener, SectorChangeListener, SectorSelector, ObjectSelector
{
	/** Returns the names in popup menus for this type of view. */
	static public String[] getNames()
	{
		return new String[] { Messages.getString("GateValidator.name") }; //$NON-NLS-1$
	}
	
	/** Converts a name back to a view type constant, if the name is recognized as a name of this view. */
	static public int[] getConstFromName(String name)
	{
		return null;
	}
	
	private JScrollPane scrollPane;
	private JPanel content;
	
	private Sector [][] sectors;
	
	private ArrayList sectorSelectListeners;
	private ArrayList objectSelectListeners;
	
	public GateValidator(Universe universe)
	{
		setDoubleBuffered(true);
		
		// Indexed [x][y], so x must be 0..19 and y 0..14.
		sectors = new Sector[20][15];
		
		this.setLayout(new GridLayout(1, 1));
		
		content = new JPanel();
		
		scrollPane = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.add(scrollPane);
		
		// Must run after content exists, because it fills that panel.
		updateGalaxy(universe);
		
		sectorSelectListeners = new ArrayList();
		objectSelectListeners = new ArrayList();
	}
	
	private String validateGate(Gate gate)
	{
		return validateGate(gate, sectors);
	}
	
	/**
	 * Returns null for a valid gate. Otherwise it returns the message of the first check that
	 * fails, so later checks can rely on earlier ones having passed.
	 */
	static public String validateGate(Gate gate, Sector [][] sectors)
	{
		//Infinity gates are valid
		if("-1".equals(gate.getAttribute("gid"))) return null; //$NON-NLS-1$ //$NON-NLS-2$
		
		//First, ensure that the gid is unique within the sector
		XObject [] surrounding = gate.getParent().getObjects();
		for(int i = 0; i < surrounding.length; i++)
		{
			if(surrounding[i] instanceof Gate && surrounding[i] != gate && surrounding[i].getAttribute("gid").equals(gate.getAttribute("gid"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				return Messages.getString("GateValidator.NotUnique"); //$NON-NLS-1$
			}
		}
		
		//Ensure the sector that this gate connects to is not the sector in which this gate is located.
		if(gate.getAttribute("gx").equals(gate.getParent().getAttribute("x")) && gate.getAttribute("gy").equals(gate.getParent().getAttribute("y"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			return Messages.getString("GateValidator.SameSector"); //$NON-NLS-1$
		}
		
		//For the compass-aligned gates, the gate ID and the s attribute must be equal.
		if(!gate.getAttribute("gid").equals(gate.getAttribute("s")) && gate.getIntAttribute("gid") < 4) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			return Messages.getString("GateValidator.NotEqual.gID.s"); //$NON-NLS-1$
		}
		
		//Connect north with south, east with west
		int [][] validLinks = {{0, 1}, {1, 0}, {2, 3}, {3, 2}};
		// Each pair is a gid and the gtid it requires: 0 needs 1, 1 needs 0, 2 needs 3, 3 needs 2.
		// A gid of 4 or more matches no pair and passes here.
		for(int i = 0; i < validLinks.length; i++)
		{
			if(gate.getIntAttribute("gid") == validLinks[i][0] && gate.getIntAttribute("gtid") != validLinks[i][1]) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				if(gate.getIntAttribute("gid") == 0 || gate.getIntAttribute("gid") == 1) //$NON-NLS-1$ //$NON-NLS-2$
				{
					return Messages.getString("GateValidator.Connect.NS"); //$NON-NLS-1$
				}
				if(gate.getIntAttribute("gid") == 2 || gate.getIntAttribute("gid") == 3) //$NON-NLS-1$ //$NON-NLS-2$
				{
					return Messages.getString("GateValidator.Connect.EW"); //$NON-NLS-1$
				}
			}
		}
		
		//Find target sector
		int gx = (int)gate.getIntAttribute("gx"), gy = (int)gate.getIntAttribute("gy"); //$NON-NLS-1$ //$NON-NLS-2$
		Sector targetSector = gx >= 0 && gx < sectors.length && gy >= 0 && gy < sectors[gx].length ? sectors[gx][gy] : null;
		// An empty slot or a place outside the grid gives this message.
		if(targetSector == null)
		{
			return Messages.getString("GateValidator.NotExists.tsec"); //$NON-NLS-1$
		}
		
		//Find target gate
		Gate targetGate = null;
		XObject [] children = targetSector.getObjects();
		
		// The gid is compared as text with the source's gtid, and the first matching gate wins.
		for(int i = 0; i < children.length; i++)
		{
			if(children[i] instanceof Gate && children[i].getAttribute("gid").equals(gate.getAttribute("gtid"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				targetGate = (Gate)children[i];
				break;
			}
		}
		
		//Ensure such a gate exists
		if(targetGate == null)
		{
			return Messages.getString("GateValidator.NotExists.tgate"); //$NON-NLS-1$
		}
		
		//Non-compass gates need the same gid on both ends; compass-aligned target gates need gid equal to s
		if(gate.getIntAttribute("gid") >= 4) //$NON-NLS-1$
		{
			if(gate.getIntAttribute("gid") != targetGate.getIntAttribute("gid")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				return Messages.getString("GateValidator.NotEqual.tgID.gID"); //$NON-NLS-1$
			}
		}
		else
		{
			if(!targetGate.getAttribute("gid").equals(targetGate.getAttribute("s"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				return Messages.getString("GateValidator.NotEqual.tgID.ts"); //$NON-NLS-1$
			}
		}
		
		//The target target gate id should be equal to the gate id of the main gate
		if(!targetGate.getAttribute("gtid").equals(gate.getAttribute("gid"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			return Messages.getString("GateValidator.NotEqual.ttgID.gID"); //$NON-NLS-1$
		}
		
		//The target gate x should be the same as the source sector x
		if(!targetGate.getAttribute("gx").equals(gate.getParent().getAttribute("x"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			return Messages.getString("GateValidator.NotEqual.tgX.secX"); //$NON-NLS-1$
		}
		
		//The target gate y should be the same as the source sector y
		if(!targetGate.getAttribute("gy").equals(gate.getParent().getAttribute("y"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			return Messages.getString("GateValidator.NotEqual.tgY.secY"); //$NON-NLS-1$
		}
		
		//Gate ids should not exceed 5
		if(gate.getIntAttribute("gid") > 5) //$NON-NLS-1$
		{
			return Messages.getString("GateValidator.MaximumIDIs5"); //$NON-NLS-1$
		}
		
		return null;
	}
	
	/**
	 * Each slot is cleared first, so sectors missing from the new universe leave no stale entry.
	 * Two sectors with the same x and y leave only the later one in the grid.
	 */
	public void updateGalaxy(Universe universe)
	{
		//Clear the sector list
		for(int x = 0; x < 20; x++)
		{
			for(int y = 0; y < 15; y++)
			{
				this.sectors[x][y] = null;
			}
		}
		
		//Create a list of the new sectors
		XObject [] sectors = universe.getObjects();
		for(int i = 0; i < sectors.length; i++)
		{
			if(sectors[i] instanceof Sector)
			{
				int x = (int)sectors[i].getIntAttribute("x"); //$NON-NLS-1$
				int y = (int)sectors[i].getIntAttribute("y"); //$NON-NLS-1$
				
				this.sectors[x][y] = (Sector)sectors[i];
			}
		}
		
		validateGates();
	}
	
	/**
	 * Throws away all rows and rebuilds the whole list from the current grid.
	 */
	private void validateGates()
	{
		content.removeAll();
		
		content.add(getValidateGatesPanel());
		
		content.repaint();
		revalidate();
	}
	
	/**
	 * Scans the grid x first, then y, so rows are ordered by sector coordinates. The local panel
	 * named content hides the field of the same name.
	 */
	private JPanel getValidateGatesPanel()
	{
		JPanel content = new JPanel(new GridLayout(0, 1));
		int count = 0;
		
		for(int x = 0; x < sectors.length; x++)
		{
			for(int y = 0; y < sectors[0].length; y++)
			{
				if(sectors[x][y] != null)
				{
					XObject [] objects = sectors[x][y].getObjects();
					
					for(int j = 0; j < objects.length; j++)
					{
						if(objects[j] instanceof Gate)
						{
							String msg = validateGate((Gate)objects[j]);
							if(msg != null)
							{
								count++;
								// The client properties put on the button are read back by
								// actionPerformed.
								JPanel panel = (JPanel)content.add(new JPanel(new GridLayout(1, 2)));
								
								JButton bt = (JButton)panel.add(new JButton(new StringBuffer("(").append(x).append(":").append(y).append(") ").append(objects[j].toString()).toString())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								bt.putClientProperty("sector", sectors[x][y]); //$NON-NLS-1$
								bt.putClientProperty("gate", objects[j]); //$NON-NLS-1$
								bt.addActionListener(this);
								
								JLabel label = (JLabel)panel.add(new JLabel(msg));
								label.setToolTipText(msg);
							}
						}
					}
				}
			}
		}
		
		if(count == 0)
		{
			content.add(new JLabel(Messages.getString("GateValidator.AllGatesValid"))); //$NON-NLS-1$
		}
		
		// A fixed grid of 20 rows keeps short lists from stretching to fill the view. With 3
		// failures, 17 slots stay empty. From 20 failures on, rows = 0 lets the grid grow one row
		// per entry.
		if(count < 20)
		{
			content.setLayout(new GridLayout(20, 1));
		}
		
		content.revalidate();
		
		return content;
	}

	/**
	 * Only gate changes trigger a rebuild.
	 */
	public void showObject(XObject obj)
	{
		//Respond to changes of gates
		if(obj instanceof Gate)
		{
			validateGates();
		}
	}

	public void updateSector(Sector sector)
	{
		//Respond to changes of sector parameters
		validateGates();
	}

	/**
	 * The sector is announced before the gate, so listeners see the sector selection first.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getSource() instanceof JButton)
		{
			Sector sector = (Sector)((JButton)ae.getSource()).getClientProperty("sector"); //$NON-NLS-1$
			Gate gate = (Gate)((JButton)ae.getSource()).getClientProperty("gate"); //$NON-NLS-1$
			
			notifySectorSelectListeners(sector, (int)sector.getIntAttribute("x"), (int)sector.getIntAttribute("y")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			notifyObjectSelectListeners(gate);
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

	private void notifySectorSelectListeners(Sector sector, int x, int y)
	{
		long length = sectorSelectListeners.size();
		for (int i = 0; i < length; i++)
		{
			SectorSelectListener listener = (SectorSelectListener) sectorSelectListeners.get(i);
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

	private void notifyObjectSelectListeners(XObject obj)
	{
		long length = objectSelectListeners.size();
		for (int i = 0; i < length; i++)
		{
			ObjectSelectListener listener = (ObjectSelectListener) objectSelectListeners.get(i);
			listener.showObject(obj);
		}
	}
}
