/*
 * Stand-in for the xith3d renderer (not served by any registry): only the members that
 * SectorView3D calls. It keeps the scene graph but draws nothing.
 */
package org.newdawn.xith3d.threeds;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.xith3d.threeds.model.TDSModel;

public class TDSLoader {
	public static void setDebug(boolean debug) {
	}

	/**
	 * Gives a model for a stream that starts with the 3DS main chunk id 0x4D4D.
	 */
	public TDSModel load(String name, InputStream in, boolean shared) throws IOException {
		if (in.read() != 0x4D || in.read() != 0x4D) {
			throw new IOException(name + " is not a 3DS file");
		}
		return new TDSModel();
	}
}
