/*
 * Stand-in for the game engine's texture filtering options (the engine is not to be had here):
 * nothing is drawn, so they are names only.
 */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {

	public static final TextureOptions NEAREST = new TextureOptions();
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

	private TextureOptions() {
	}
}
