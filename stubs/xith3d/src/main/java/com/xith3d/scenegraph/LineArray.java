/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.scenegraph;

import javax.vecmath.Point3f;

public class LineArray extends Geometry {
	private final Point3f[] coordinates;

	public LineArray(int vertexCount, int vertexFormat) {
		coordinates = new Point3f[vertexCount];
	}

	public void setCoordinates(int index, Point3f[] points) {
		System.arraycopy(points, 0, coordinates, index, points.length);
	}
}
