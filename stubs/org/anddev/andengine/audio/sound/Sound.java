/*
 * Stand-in for the game engine's sound (the engine is not to be had here): whether it plays, its
 * volume and looping are kept as state only; nothing is heard.
 */
package org.anddev.andengine.audio.sound;

public class Sound {

	private boolean mPlaying = false;
	private boolean mLooping = false;
	private float mVolume = 1;

	public void play() {
		// Only a flag; the engine's Sound plays through a SoundPool.
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public void setVolume(final float pVolume) {
		this.mVolume = pVolume;
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}
}
