/*
 * Stand-in for the game engine's resolution policy (the engine is not to be had here): the surface
 * fills its place and scene coordinates are the view's own.
 */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {

	/**
	 * The ratio is dropped; the engine's policy sizes the surface to it.
	 */
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
