/*
 * Stand-in for the game engine's shape modifiers (the engine is not to be had here): a shape keeps
 * its modifiers as state only; none of them animates it.
 */
package org.anddev.andengine.entity.shape.modifier;

public interface IShapeModifier {
}
