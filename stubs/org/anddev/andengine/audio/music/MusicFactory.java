/*
 * Stand-in for the game engine's music factory (the engine is not to be had here): it opens the
 * named music file in the assets, failing as on a device when it is missing.
 */
package org.anddev.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public class MusicFactory {

	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext,
			final String pAssetPath) throws IOException {
		// Only checks that the asset opens; no MediaPlayer is built.
		pContext.getAssets().open(pAssetPath).close();
		return new Music();
	}
}
