/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.scenegraph;

public class View {
	private final Transform3D transform = new Transform3D();

	public void setProjectionPolicy(int policy) {
	}

	public Transform3D getTransform() {
		return transform;
	}

	public void addCanvas3D(Canvas3D canvas) {
	}

	/**
	 * Draws nothing.
	 */
	public void renderOnce() {
	}
}
