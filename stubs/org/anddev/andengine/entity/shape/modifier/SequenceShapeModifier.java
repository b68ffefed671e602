/*
 * Stand-in for the game engine's SequenceShapeModifier (the engine is not to be had here): kept as state only, it
 * animates nothing.
 */
package org.anddev.andengine.entity.shape.modifier;

public class SequenceShapeModifier implements IShapeModifier {

	/**
	 * The modifiers are discarded here; the engine's sequence runs them one after another.
	 */
	public SequenceShapeModifier(final IShapeModifier... pShapeModifiers) {
	}
}
