/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.render.jogl;

import com.xith3d.render.CanvasPeer;
import com.xith3d.render.RenderOptions;
import com.xith3d.render.RenderPeer;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class RenderPeerImpl implements RenderPeer {
	/**
	 * Opens a plain window of the given size; closing it disposes it.
	 */
	public CanvasPeer makeCanvas(Object owner, int width, int height, int depth, boolean fullscreen) {
		final Frame frame = new Frame();
		frame.setSize(width, height);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
			}
		});
		frame.setVisible(true);
		return new CanvasPeer() {
			public Window getWindow() {
				return frame;
			}

			public void setTitle(String title) {
				frame.setTitle(title);
			}

			public void setRenderOptions(RenderOptions options) {
			}
		};
	}
}
