/*
 * Stand-in for the game engine's scene (the engine is not to be had here): layers of sprites, and
 * touches handed to the topmost registered touch area under the point, then to the area listener,
 * and else to the scene touch listener. Nothing is drawn.
 */
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene {

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	public interface IOnAreaTouchListener {
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
				float pTouchAreaLocalY);
	}

	public interface ITouchArea {
		boolean contains(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public static class Layer {
		/**
		 * Sprites only; the engine's layers take any entity and any touch area.
		 */
		private final ArrayList<Sprite> mEntities = new ArrayList<Sprite>();
		private final ArrayList<Sprite> mTouchAreas = new ArrayList<Sprite>();

		public void addEntity(final Sprite pEntity) {
			this.mEntities.add(pEntity);
		}

		public void registerTouchArea(final Sprite pTouchArea) {
			this.mTouchAreas.add(pTouchArea);
		}
	}

	private final Layer[] mLayers;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;

	public Scene(final int pLayerCount) {
		this.mLayers = new Layer[pLayerCount];
		for (int i = 0; i < pLayerCount; i++) {
			this.mLayers[i] = new Layer();
		}
	}

	public Layer getLayer(final int pLayerIndex) {
		return this.mLayers[pLayerIndex];
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		this.mOnAreaTouchListener = pOnAreaTouchListener;
	}

	/** This stand-in has no child scenes. */
	public void clearChildScene() {
	}

	public void clearTouchAreas() {
		for (final Layer layer : this.mLayers) {
			layer.mTouchAreas.clear();
		}
	}

	/** This stand-in's scenes hold no update handlers: the engine runs them. */
	public void clearUpdateHandlers() {
	}

	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final Sprite area = this.getTopmostTouchArea(x, y);
		if (area != null) {
			// A plain offset from the sprite's corner; the engine converts through the sprite's
			// rotation and scale.
			final float localX = x - area.getX();
			final float localY = y - area.getY();
			if (area.onAreaTouched(pSceneTouchEvent, localX, localY)) {
				return true;
			}
			if (this.mOnAreaTouchListener != null
					&& this.mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, area, localX, localY)) {
				return true;
			}
		}
		return this.mOnSceneTouchListener != null
				&& this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private Sprite getTopmostTouchArea(final float pX, final float pY) {
		for (int i = this.mLayers.length - 1; i >= 0; i--) {
			final ArrayList<Sprite> touchAreas = this.mLayers[i].mTouchAreas;
			for (int j = touchAreas.size() - 1; j >= 0; j--) {
				if (touchAreas.get(j).contains(pX, pY)) {
					return touchAreas.get(j);
				}
			}
		}
		return null;
	}
}
