/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package com.xith3d.loaders.texture;

import com.xith3d.scenegraph.Texture2D;

import java.awt.image.BufferedImage;

public class TextureLoader {
	public Texture2D loadTexture(BufferedImage image, String format, boolean mipmap, int minFilter, int magFilter, int boundaryMode) {
		return new Texture2D();
	}
}
