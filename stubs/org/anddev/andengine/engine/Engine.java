/*
 * Stand-in for the game engine (the engine is not to be had here): while running it steps on the
 * main looper about 60 times a second, handing each registered timer the seconds elapsed, and hands
 * touches to the scene. Textures and sounds are kept as state only.
 */
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine {

	private static final long STEP_MILLISECONDS = 1000 / 60;

	/**
	 * Steps run on the main looper here; the engine runs its updates on its own thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<TimerHandler> mUpdateHandlers = new ArrayList<TimerHandler>();
	private final TextureManager mTextureManager = new TextureManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();
	private Scene mScene;
	private boolean mRunning = false;
	private long mLastStep;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			final float secondsElapsed = (now - Engine.this.mLastStep) / 1000f;
			Engine.this.mLastStep = now;

			// A copy, since a callback may unregister handlers; those are not called again.
			for (final TimerHandler updateHandler : new ArrayList<TimerHandler>(Engine.this.mUpdateHandlers)) {
				if (Engine.this.mUpdateHandlers.contains(updateHandler)) {
					updateHandler.onUpdate(secondsElapsed);
				}
			}

			if (Engine.this.mRunning) {
				Engine.this.mHandler.postDelayed(this, STEP_MILLISECONDS);
			}
		}
	};

	/**
	 * The options are ignored here, unlike in the engine, which keeps them and their camera.
	 */
	public Engine(final EngineOptions pEngineOptions) {
	}

	public void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastStep = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mStep, STEP_MILLISECONDS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mStep);
	}

	/**
	 * Touch points are taken as scene coordinates; the engine maps them through its camera.
	 */
	public boolean onTouch(final TouchEvent pTouchEvent) {
		return this.mScene != null && this.mScene.onSceneTouchEvent(pTouchEvent);
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public SoundManager getSoundManager() {
		return this.mSoundManager;
	}

	public MusicManager getMusicManager() {
		return this.mMusicManager;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void registerUpdateHandler(final TimerHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final TimerHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}
}
