/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.scenegraph;

import com.xith3d.render.CanvasPeer;

import java.awt.Component;

public class Canvas3D extends Component {
	private CanvasPeer peer;

	public void set3DPeer(CanvasPeer peer) {
		this.peer = peer;
	}
}
