/*
 * Static state shared by every screen: what one activity writes is what the next one reads, until
 * something reassigns it.
 */
package com.belnofen.superrat;

/**
 * The game's globals. Menu sets the screen size, the scale of the 480x320 design space onto it, the
 * art density and the volume; Map reads the stages, which the levels mark as completed.
 */
public class G {

	// Screen size in pixels, the longer side as width.
	public static int width, height;
	/**
	 * Pixels per design unit: 1 on a 480x320 screen, 2 on a 960x640 one.
	 */
	public static float scaleX, scaleY;
	public static boolean hdpi = false;
	// 1: sound on, 0: off.
	public static byte volume;
	/**
	 * One character per stage, '1' once completed. Character 1 is the level.
	 */
	public static String stages;

	// Design units to screen pixels.
	public static float getX(float v) {
		// getX(240) gives 240 at scale 1 and 480 at scale 2.
		return v * scaleX;
	}

	public static float getY(float v) {
		return v * scaleY;
	}
}
