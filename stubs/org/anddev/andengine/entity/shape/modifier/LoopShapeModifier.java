/*
 * Stand-in for the game engine's LoopShapeModifier (the engine is not to be had here): kept as state only, it
 * animates nothing.
 */
package org.anddev.andengine.entity.shape.modifier;

public class LoopShapeModifier implements IShapeModifier {

	/**
	 * The wrapped modifier is discarded here; the engine's loop modifier replays it endlessly.
	 */
	public LoopShapeModifier(final IShapeModifier pShapeModifier) {
	}
}
