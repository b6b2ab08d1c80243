/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package org.newdawn.xith3d.threeds.model;

import com.xith3d.scenegraph.Node;
import com.xith3d.scenegraph.TransformGroup;

public class TDSModel extends TransformGroup {
	public Node sharedCopy(TDSModel model) {
		return new TDSModel();
	}
}
