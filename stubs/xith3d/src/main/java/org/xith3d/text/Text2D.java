/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package org.xith3d.text;

import com.xith3d.scenegraph.TransformGroup;

import java.awt.Font;

public class Text2D extends TransformGroup {
	public Text2D(String text, Font font) {
	}
}
