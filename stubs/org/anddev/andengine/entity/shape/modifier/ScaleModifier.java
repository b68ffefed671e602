/*
 * Stand-in for the game engine's ScaleModifier (the engine is not to be had here): kept as state only, it
 * animates nothing.
 */
package org.anddev.andengine.entity.shape.modifier;

public class ScaleModifier implements IShapeModifier {

	/**
	 * The arguments are discarded here; the engine's modifier keeps them to scale the shape over
	 * the duration.
	 */
	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
	}
}
