/*
 * Stand-in for the game engine's texture manager (the engine is not to be had here): it keeps the
 * loaded textures as state only; nothing goes to a GPU.
 */
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.Collections;

public class TextureManager {

	private final ArrayList<Texture> mTexturesLoaded = new ArrayList<Texture>();

	public void loadTexture(final Texture pTexture) {
		this.mTexturesLoaded.add(pTexture);
	}

	public void loadTextures(final Texture... pTextures) {
		Collections.addAll(this.mTexturesLoaded, pTextures);
	}
}
