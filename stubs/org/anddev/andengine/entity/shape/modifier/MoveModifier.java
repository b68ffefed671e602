/*
 * Stand-in for the game engine's MoveModifier (the engine is not to be had here): kept as state only, it
 * animates nothing.
 */
package org.anddev.andengine.entity.shape.modifier;

public class MoveModifier implements IShapeModifier {

	/**
	 * The arguments are discarded here; the engine's modifier keeps them to move the shape over
	 * the duration.
	 */
	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
	}
}
