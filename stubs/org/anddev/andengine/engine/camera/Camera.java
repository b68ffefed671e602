/*
 * Stand-in for the game engine's camera (the engine is not to be had here): nothing is rendered, so
 * it keeps nothing.
 */
package org.anddev.andengine.engine.camera;

public class Camera {

	/**
	 * The bounds are dropped; the engine's camera keeps them.
	 */
	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
	}
}
