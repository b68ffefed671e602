/*
 * Stand-in for the game engine's sound manager (the engine is not to be had here): no sound is
 * played, so it holds nothing.
 */
package org.anddev.andengine.audio.sound;

/**
 * Empty, unlike the engine's, which owns the SoundPool.
 */
public class SoundManager {
}
