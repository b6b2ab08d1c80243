/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.scenegraph;

public class TransparencyAttributes {
	public void setTransparencyMode(int mode) {
	}

	public void setTransparency(float transparency) {
	}

	public void setSortEnabled(boolean enabled) {
	}
}
