/*
 * Stand-in for the game engine's texture region factory (the engine is not to be had here): it opens
 * the named image under the base path in the assets and places it on the texture, failing as on a
 * device when the image is missing or does not fit. Nothing goes to a GPU.
 */
package org.anddev.andengine.opengl.texture.region;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.Texture;

public class TextureRegionFactory {

	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(final Texture pTexture, final Context pContext,
			final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		final BitmapFactory.Options bounds = placeAsset(pTexture, pContext, pAssetPath, pTexturePositionX,
				pTexturePositionY);
		return new TextureRegion(pTexture, pTexturePositionX, pTexturePositionY, bounds.outWidth,
				bounds.outHeight);
	}

	public static TiledTextureRegion createTiledFromAsset(final Texture pTexture, final Context pContext,
			final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY,
			final int pTileColumns, final int pTileRows) {
		final BitmapFactory.Options bounds = placeAsset(pTexture, pContext, pAssetPath, pTexturePositionX,
				pTexturePositionY);
		return new TiledTextureRegion(pTexture, pTexturePositionX, pTexturePositionY, bounds.outWidth,
				bounds.outHeight, pTileColumns, pTileRows);
	}

	private static BitmapFactory.Options placeAsset(final Texture pTexture, final Context pContext,
			final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		final String path = sAssetBasePath + pAssetPath;
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the image header is read, so outWidth and outHeight are filled and no bitmap is
		// made, unlike the engine, which decodes the pixels; an image that cannot be decoded
		// leaves outWidth at -1, which the fit check below rejects.
		bounds.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, bounds);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed loading image: " + path, e);
		}
		if (bounds.outWidth <= 0 || pTexturePositionX + bounds.outWidth > pTexture.getWidth()
				|| pTexturePositionY + bounds.outHeight > pTexture.getHeight()) {
			throw new IllegalArgumentException("Image does not fit its texture: " + path);
		}
		return bounds;
	}
}
