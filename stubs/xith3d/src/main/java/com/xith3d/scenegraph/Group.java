/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

public class Group extends Node {
	private final List children = new ArrayList();

	public void addChild(Node child) {
		children.add(child);
	}

	public void removeAllChildren() {
		children.clear();
	}
}
