/*
 * Stand-in for the game engine's texture region (the engine is not to be had here): where an image
 * lies on its texture, and whether it is shown mirrored.
 */
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;

public class TextureRegion {

	private final Texture mTexture;
	private final int mX, mY, mWidth, mHeight;
	private boolean mFlippedHorizontal = false;

	public TextureRegion(final Texture pTexture, final int pX, final int pY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		this.mFlippedHorizontal = pFlippedHorizontal;
	}
}
