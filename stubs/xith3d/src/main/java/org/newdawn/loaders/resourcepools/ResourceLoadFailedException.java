/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package org.newdawn.loaders.resourcepools;

public class ResourceLoadFailedException extends Exception {
	public ResourceLoadFailedException(String message) {
		super(message);
	}
}
