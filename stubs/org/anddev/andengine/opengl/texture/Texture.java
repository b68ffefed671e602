/*
 * Stand-in for the game engine's texture (the engine is not to be had here): its size, which the
 * images placed on it must fit. Nothing goes to a GPU.
 */
package org.anddev.andengine.opengl.texture;

public class Texture {

	private final int mWidth, mHeight;

	/**
	 * The options are ignored here; the engine's texture keeps them for its filtering.
	 */
	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}
}
