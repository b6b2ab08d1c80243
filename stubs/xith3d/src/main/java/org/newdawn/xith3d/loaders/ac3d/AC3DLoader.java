/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package org.newdawn.xith3d.loaders.ac3d;

import org.newdawn.loaders.resourcepools.ResourceLoadFailedException;

public class AC3DLoader {
	/**
	 * Gives a model for a resource on the system class path, and fails for a missing one.
	 */
	public static AC3DModel load(String name) throws ResourceLoadFailedException {
		if (ClassLoader.getSystemResource(name) == null) {
			throw new ResourceLoadFailedException(name);
		}
		return new AC3DModel();
	}
}
