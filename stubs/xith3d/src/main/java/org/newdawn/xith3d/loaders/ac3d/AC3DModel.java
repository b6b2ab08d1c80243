/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package org.newdawn.xith3d.loaders.ac3d;

import com.xith3d.scenegraph.Node;
import com.xith3d.scenegraph.TransformGroup;

import org.newdawn.loaders.resourcepools.ResourceLoadFailedException;

public class AC3DModel {
	public Node createInstance() throws ResourceLoadFailedException {
		return new TransformGroup();
	}
}
