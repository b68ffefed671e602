/*
 * Stand-in for the game engine's GL helper (the engine is not to be had here): there is no renderer,
 * so it sets nothing.
 */
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {

	/**
	 * Empty here; the engine's helper enables GL dithering.
	 */
	public static void enableDither(final GL10 pGL) {
	}
}
