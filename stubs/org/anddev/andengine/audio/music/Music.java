/*
 * Stand-in for the game engine's music (the engine is not to be had here): kept as state only like
 * a sound, and resumed where it was paused; nothing is heard.
 */
package org.anddev.andengine.audio.music;

import org.anddev.andengine.audio.sound.Sound;

public class Music extends Sound {

	public void resume() {
		// Only sets a flag; the engine's Music resumes a MediaPlayer.
		this.play();
	}
}
