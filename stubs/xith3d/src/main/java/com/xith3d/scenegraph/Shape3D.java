/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.scenegraph;

public class Shape3D extends Node {
	private final Geometry geometry;
	private final Appearance appearance;

	public Shape3D(Geometry geometry, Appearance appearance) {
		this.geometry = geometry;
		this.appearance = appearance;
	}

	/**
	 * A new node that shares the geometry and appearance of the given shape.
	 */
	public Shape3D sharedCopy(Shape3D shape) {
		return new Shape3D(shape.geometry, shape.appearance);
	}
}
