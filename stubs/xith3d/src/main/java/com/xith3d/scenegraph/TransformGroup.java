/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.scenegraph;

public class TransformGroup extends Group {
	private Transform3D transform = new Transform3D();

	public void setTransform(Transform3D transform) {
		this.transform = transform;
	}
}
