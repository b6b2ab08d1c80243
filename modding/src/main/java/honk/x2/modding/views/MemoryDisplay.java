/*
 * Draws a live graph of the JVM's total memory against its maximum memory. A background thread
 * samples Runtime.totalMemory every 100 ms into a ring buffer and repaints the panel. Painting
 * fills the panel black, then draws grid lines, scale labels and the sample line on top. Opening
 * the internal frame starts a sampler if none is running, and closing it halts the sampler.
 */
package honk.x2.modding.views;

import honk.x2.modding.Messages;
import honk.x2.modding.views.interfaces.View;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class MemoryDisplay extends JPanel implements View, InternalFrameListener
{
	/** Returns the names in popup menus for this type of view. */
	static public String [] getNames()
	{
		return new String [] { Messages.getString("MemoryDisplay.name") }; //$NON-NLS-1$
	}
	
	/** Converts a name back to a view type constant, if the name is recognized as a name of this view. */
	static public int [] getConstFromName(String name)
	{
		return null;
	}

	RingBuffer data;
	Runtime runtime = Runtime.getRuntime();
	float maxValue;
	
	UpdateThread updater;
	
	public MemoryDisplay()
	{
		data = new RingBuffer(2500);
		
		// maxValue is fixed here and used as the top of the scale for both the labels and the
		// graph; with a 512 MiB maximum the labels read 512 MB, 256 MB and 0 MB.
		maxValue = runtime.maxMemory();
		
		updater = new UpdateThread(this);
		updater.start();
	}
	
	static class UpdateThread extends Thread
	{
		/**
		 * This is volatile so that halt, called from another thread, is seen by the loop.
		 */
		private volatile boolean stop;
		final MemoryDisplay display;
		
		UpdateThread(MemoryDisplay display)
		{
			this.display = display;
			stop = false;
		}
		
		public void halt()
		{
			stop = true;
		}
		
		public void run()
		{
			while(!stop)
			{
				display.data.add(display.getCurrentValue());
				display.data.next();
				display.repaint();
				
				// An interrupt is ignored, so only halt ends the loop.
				try { Thread.sleep(100); } catch (InterruptedException e) {}
			}
		}
	}
	
	private float getCurrentValue()
	{
		return runtime.totalMemory();
	}
	
	public void paint(Graphics g)
	{
		//Black background
		g.setColor(Color.black);
		g.fillRect(0, 0, getSize().width, getSize().height);
		
		//Memory levels
		drawGrid(g);
		//Descriptions
		drawDescription(g);
		
		//Graph
		drawGraph(g, data);
	}
	
	private void drawGrid(Graphics g)
	{
		float height = getHeight();
		float width = getWidth();
		g.setColor(new Color(0, 128, 0));
		for(int i = 0; i < 10; i++)
		{
			// i runs from 0 to 9, so a height of 200 gives lines at y 0, 20, ..., 180 and none at
			// the bottom edge.
			int h = (int)(height*i/10f);
			g.drawLine(0, h, (int)width, h);
		}
	}
	
	private void drawDescription(Graphics g)
	{
		float height = getHeight();
		
		g.setColor(Color.lightGray);
		
		g.drawString(new StringBuffer(String.valueOf(Math.round(maxValue / (1024f*1024f)))).append(" MB").toString(), 0, 10); //$NON-NLS-1$
		g.drawString(new StringBuffer(String.valueOf(Math.round((maxValue/2) / (1024f*1024f)))).append(" MB").toString(), 0, (int)height/2 + 5); //$NON-NLS-1$
		g.drawString("0 MB", 0, (int)height); //$NON-NLS-1$
	}
	
	private void drawGraph(Graphics g, RingBuffer data)
	{
		float height = getHeight();
		float width = getWidth();
		g.setColor(Color.white);
		int x0, y0, x1, y1;
		for(int x = 0; x < data.size() - 1; x++)
		{
			x0 = Math.round(((float)x / data.size()) * width);
			// Screen y grows downward, so the value is subtracted from the height; at height 200 a
			// sample at half of maxValue lands at y 100.
			y0 = (int)height - Math.round((data.get(x) / maxValue) * height);
			
			x1 = Math.round(((float)(x + 1) / data.size()) * width);
			y1 = (int)height - Math.round((data.get(x + 1) / maxValue) * height);
			
			g.drawLine(x0, y0, x1, y1);
		}
	}

	public synchronized void internalFrameOpened(InternalFrameEvent e)
	{
		// The constructor already starts a thread, so this check keeps a reopened frame from
		// starting a second one.
		if(updater == null)
		{
			updater = new UpdateThread(this);
			updater.start();
		}
	}

	public synchronized void internalFrameClosing(InternalFrameEvent e)
	{
		if(updater != null)
		{
			// halt only sets the flag, so the thread may take one more sample before it ends.
			updater.halt();
			updater = null;
		}
	}

	public void internalFrameClosed(InternalFrameEvent e) {}

	public void internalFrameIconified(InternalFrameEvent e) {}

	public void internalFrameDeiconified(InternalFrameEvent e) {}

	public void internalFrameActivated(InternalFrameEvent e) {}

	public void internalFrameDeactivated(InternalFrameEvent e) {}
}
