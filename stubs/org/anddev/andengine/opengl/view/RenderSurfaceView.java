/*
 * Stand-in for the game engine's GL surface (the engine is not to be had here): a plain view that
 * draws nothing and hands its touches to the engine, in the scene's coordinates (1:1).
 */
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {

	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setRenderer(final Engine pEngine) {
		this.mEngine = pEngine;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		return this.mEngine.onTouch(new TouchEvent(pEvent.getActionMasked(), pEvent.getX(), pEvent.getY()));
	}
}
