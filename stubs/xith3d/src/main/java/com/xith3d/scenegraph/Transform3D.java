/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.scenegraph;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

public class Transform3D {
	private final Matrix4f matrix = new Matrix4f();

	public Transform3D() {
		matrix.setIdentity();
	}

	public void setTranslation(Vector3f translation) {
		matrix.setTranslation(translation);
	}

	public void setRotation(Matrix3f rotation) {
		matrix.setRotation(rotation);
	}

	public void setScale(float scale) {
		matrix.setScale(scale);
	}

	public void rotY(float angle) {
		matrix.rotY(angle);
	}

	public void lookAt(Vector3f eye, Vector3f center, Vector3f up) {
		Vector3f forward = new Vector3f();
		forward.sub(center, eye);
		forward.normalize();
		Vector3f side = new Vector3f();
		side.cross(forward, up);
		side.normalize();
		Vector3f newUp = new Vector3f();
		newUp.cross(side, forward);
		matrix.setIdentity();
		matrix.setRow(0, side.x, side.y, side.z, -side.dot(eye));
		matrix.setRow(1, newUp.x, newUp.y, newUp.z, -newUp.dot(eye));
		matrix.setRow(2, -forward.x, -forward.y, -forward.z, forward.dot(eye));
	}
}
