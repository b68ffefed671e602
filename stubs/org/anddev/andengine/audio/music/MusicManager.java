/*
 * Stand-in for the game engine's music manager (the engine is not to be had here): no music is
 * played, so it holds nothing.
 */
package org.anddev.andengine.audio.music;

public class MusicManager {
}
