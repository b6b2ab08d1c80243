/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.render;

public class Option {
	public static final Option USE_LIGHTING = new Option();
	public static final Option USE_TEXTURES = new Option();
	public static final Option USE_VERTEX_BUFFER_CACHING = new Option();

	private Option() {
	}
}
