/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.render;

import java.util.HashMap;
import java.util.Map;

public class RenderOptions {
	private final Map options = new HashMap();

	public void setOption(Option option, boolean value) {
		options.put(option, Boolean.valueOf(value));
	}
}
