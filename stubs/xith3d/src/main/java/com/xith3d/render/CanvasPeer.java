/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.render;

import java.awt.Window;

public interface CanvasPeer {
	Window getWindow();

	void setTitle(String title);

	void setRenderOptions(RenderOptions options);
}
