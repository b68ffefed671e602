/*
 * Runs the game's title screen on AndEngine: it sizes a landscape camera from the display, loads
 * art from a density folder, and shows a background, an animated rat, a play button and a sound
 * toggle. Once the scene is built, a 30 Hz timer walks the rat back and forth between two stops,
 * pausing on idle frames at each end. Touching play starts the Map activity, and touching the
 * speaker flips the shared 0/1 volume and saves it under the "volume" preference. Back opens a
 * dialog to rate, browse or quit.
 */
package com.belnofen.superrat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Menu extends BaseGameActivity implements Scene.IOnAreaTouchListener {

	// =============================================
	// VARIABLES
	// =============================================

	private Camera mCamera;
	private boolean isAppFinished = false;
	private Scene mScene;
	// Graphics variables
	private Sprite mBackgroundSp;
	private TiledSprite mRatSp;
	private TiledSprite mPlaySp;
	private TiledSprite mVolumeSp;

	// Sound variables
	private Sound mSound;
	private Music mMusic = null;

	// Preferences variables
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;

	AlertDialog.Builder builder;
	InterstitialAd interstitial;

	private int textureSizeSmall, textureSizeMedium, textureSizeLarge, textureSizeXLarge;

	// =====================================
	// RAT animation
	// =====================================

	private byte frameIndex = 20;
	private byte frameTicksLeft = 5; // timer ticks per animation frame
	private byte direction = 0; // -1 = left, 1 = right, 0 = waiting
	/**
	 * Horizontal center of the rat in the 480-wide layout, kept between 80 and 400; it starts at
	 * the left stop, matching the 49 + 31 used for the sprite's first position.
	 */
	private int ratX = 80;

	/**
	 * Fires every 1/30 s and drives a three-state machine: walking left, idle, walking right.
	 * Walking frames cycle 8 to 11 and idle frames run 20 to 23, all within the 24-tile rat sheet.
	 */
	private final TimerHandler handleGame = new TimerHandler(((float) 1 / 30), true, new ITimerCallback() {

		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {

			switch (direction) {

			case -1:

				// Two units per tick is 60 units per second, so crossing from 400 to 80 takes 160
				// ticks, about 5.3 seconds.
				ratX -= 2;

				// Clamping and resetting to idle frame 20 makes the next ticks play the idle
				// sequence before the rat turns around.
				if (ratX <= 80) {
					ratX = 80;
					frameIndex = 20;
					direction = 0;
				} else {
					// A frame advances once every 5 ticks (6 frames per second), and after frame
					// 11 it wraps to 8, e.g. 8, 9, 10, 11, 8.
					if (--frameTicksLeft == 0) {

						frameTicksLeft = 5;

						frameIndex++;
						if (frameIndex == 12) {
							frameIndex = 8;
						}
					}
				}

				// Subtracting 31, half the 62 width given to the sprite, places its left edge so
				// ratX stays the center; 265 keeps the vertical position used at load.
				mRatSp.setPosition(G.getX(ratX - 31), G.getY(265));
				mRatSp.setCurrentTileIndex(frameIndex);

				break;

			case 0:

				// Idle plays frames 20 to 23 for 5 ticks each, so the pause lasts 20 ticks;
				// reaching 24 switches to the first walking frame and picks a direction.
				if (--frameTicksLeft == 0) {

					frameTicksLeft = 5;

					frameIndex++;
					if (frameIndex == 24) {

						frameIndex = 8;

						// Only the right stop turns the rat left; any other position, including
						// the starting 80, sends it right. The texture region is flipped so the
						// same tiles face the walking direction.
						if (ratX == 400) {
							direction = -1;
							mRatSp.getTextureRegion().setFlippedHorizontal(true);
						} else {
							direction = 1;
							mRatSp.getTextureRegion().setFlippedHorizontal(false);
						}
					}

					// Position is not updated while idle, since ratX does not change.
					mRatSp.setCurrentTileIndex(frameIndex);
				}

				break;

			case 1:

				// Mirror of the left walk: same speed, a clamp at 400, and the same frame cycle.
				ratX += 2;

				if (ratX >= 400) {
					ratX = 400;
					frameIndex = 20;
					direction = 0;
				} else {
					if (--frameTicksLeft == 0) {

						frameTicksLeft = 5;

						frameIndex++;
						if (frameIndex == 12) {
							frameIndex = 8;
						}
					}
				}

				mRatSp.setPosition(G.getX(ratX - 31), G.getY(265));
				mRatSp.setCurrentTileIndex(frameIndex);

				break;

			}
		}
	});

	// =============================================
	// ANDENGINE LIFE CYCLE
	// =============================================

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public Engine onLoadEngine() {

		// Get the physical size of the screen
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Pixel size of the current display; the swap below makes width the longer side because
		// the engine runs in landscape.
		G.width = metrics.widthPixels;
		G.height = metrics.heightPixels;

		// Set the size of the device in the correct orientation.
		if (G.height > G.width) {

			G.width = metrics.heightPixels;
			G.height = metrics.widthPixels;
		}

		// Scale factor for the device screen
		G.scaleX = G.width / 480.0F;
		// Scale factors relate the 480 by 320 layout to the real screen, e.g. an 800 by 480
		// display gives scaleX 1.667 and scaleY 1.5.
		G.scaleY = G.height / 320.0F;

		// Only widths above 800 choose the larger assets: an 800-wide screen stays on mdpi while
		// 854 switches to hdpi.
		if (G.width > 800) {

			G.hdpi = true;
		}

		// Read preferences values
		settings = this.getSharedPreferences("SUPER_RAT", MODE_PRIVATE);

		// Volume is stored as an int 0 or 1 and defaults to 1 on first run; the same value serves
		// as the speaker tile index and the click volume.
		G.volume = (byte) settings.getInt("volume", 1);

		// Keep screen active
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Camera creation
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));

		// Sound is enabled here because onLoadResources loads the click sound through the engine's
		// sound manager.
		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE,
				new RatioResolutionPolicy((int) G.getX(480), (int) G.getY(320)), mCamera)
						.setNeedsMusic(true).setNeedsSound(true);

		return new Engine(engineOptions);

	}

	@Override
	public void onLoadResources() {

		// A scene with one layer; every sprite goes to layer 0, and the background is added first
		// so later sprites draw over it.
		mScene = new Scene(1);

		// Select adecuate assets
		if (G.hdpi) {

			// Each hdpi texture size is double its mdpi counterpart, so the same asset names load
			// from a folder of larger images that still fit their power-of-two textures.
			TextureRegionFactory.setAssetBasePath("hdpi/");

			textureSizeSmall = 128;
			textureSizeMedium = 256;
			textureSizeLarge = 512;
			textureSizeXLarge = 1024;

		} else {

			TextureRegionFactory.setAssetBasePath("mdpi/");

			textureSizeSmall = 64;
			textureSizeMedium = 128;
			textureSizeLarge = 256;
			textureSizeXLarge = 512;
		}

		// Background texture creation

		Texture mBackgroundTx = new Texture(textureSizeXLarge, textureSizeXLarge,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx,
				getApplicationContext(), "menu.png", 0, 0);
		mBackgroundSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBackgroundRg);
		mScene.getLayer(0).addEntity(mBackgroundSp);
		mEngine.getTextureManager().loadTextures(mBackgroundTx);

		Texture mRatTx = new Texture(textureSizeLarge, textureSizeLarge,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The rat sheet is split into 4 columns by 6 rows, giving tiles 0 to 23 that the timer's
		// frame indices address; tile 20 is the first idle frame.
		TiledTextureRegion mRatRg = TextureRegionFactory.createTiledFromAsset(mRatTx,
				getApplicationContext(), "raton.png", 0, 0, 4, 6);
		mRatSp = new TiledSprite(G.getX(49), G.getY(265), G.getX(62), G.getY(42), mRatRg);
		mScene.getLayer(0).addEntity(mRatSp);
		mRatSp.setCurrentTileIndex(20);
		mEngine.getTextureManager().loadTextures(mRatTx);

		Texture mPlayTx = new Texture(textureSizeLarge, textureSizeLarge,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Two stacked tiles: 0 is the normal button and 1 the pressed look set on touch.
		TiledTextureRegion mPlayRg = TextureRegionFactory.createTiledFromAsset(mPlayTx,
				getApplicationContext(), "boton_start.png", 0, 0, 1, 2);
		mPlaySp = new TiledSprite(G.getX(119), G.getY(200), G.getX(242), G.getY(72), mPlayRg);
		mScene.getLayer(0).addEntity(mPlaySp);
		mEngine.getTextureManager().loadTextures(mPlayTx);

		// Volume
		Texture mVolumeTx = new Texture(textureSizeMedium, textureSizeSmall,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Two tiles side by side, indexed directly by G.volume, which is 0 or 1.
		TiledTextureRegion mVolumeRg = TextureRegionFactory.createTiledFromAsset(mVolumeTx,
				getApplicationContext(), "sonido.png", 0, 0, 2, 1);
		mVolumeSp = new TiledSprite(G.getX(415), G.getY(255), G.getX(55), G.getY(55), mVolumeRg);
		mScene.getLayer(0).addEntity(mVolumeSp);
		mVolumeSp.setCurrentTileIndex(G.volume);
		mEngine.getTextureManager().loadTextures(mVolumeTx);

		// Sounds creation

		try {

			// Any exception while loading the click sound is caught and ignored, so resource
			// loading continues.
			SoundFactory.setAssetBasePath("sounds/");

			mSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "button.ogg");
			// Volume 0 silences the click and 1 plays it at full level.
			mSound.setVolume(G.volume);

		} catch (final Exception e) {
		}

	}

	@Override
	public Scene onLoadScene() {

		mEngine.setScene(this.mScene);

		// Only the play and volume sprites receive touches; the background and rat are not
		// registered.
		mScene.getLayer(0).registerTouchArea(mPlaySp);
		mScene.getLayer(0).registerTouchArea(mVolumeSp);
		mScene.setOnAreaTouchListener(this);

		// Start the rat animation after one second
		final Handler handler = new Handler();
		// The Handler created above delays registering the animation timer by 1000 ms, so the rat
		// stays on frame 20 for the first second.
		Runnable r = new Runnable() {
			public void run() {
				mEngine.registerUpdateHandler(handleGame);
				handler.removeCallbacks(this);
			}
		};
		handler.postDelayed(r, 1000);

		return mScene;

	}

	@Override
	public void onLoadComplete() {

	}

	@Override
	public void onPause() {

		super.onPause();

		if (this.mMusic != null) {

			this.mMusic.pause();

		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if (this.mMusic != null) {

			this.mMusic.resume();

		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {

		// The themed builder constructor exists only from Honeycomb (API 11) on, so older devices
		// use the default one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			builder = new AlertDialog.Builder(this);

		} else {

			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle("Thanks :-)");
		builder.setMessage("Thank You For using Our Application");
		// Opens the store page for the given package id through the market URI scheme; the toast
		// appears right after the store is launched, not after a rating is made.
		builder.setNegativeButton("RATE APP", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + "com.example.app"));
				startActivity(viewIntent);
				Toast.makeText(Menu.this, "Thank you for your Rating", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setPositiveButton("QUIT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				isAppFinished = true;
				finish();
			}
		});
		builder.setNeutralButton("MORE", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=" + "pub:" + "ExamplePublisher"));
				startActivity(viewIntent);
			}
		});
		builder.show();
	}

	// =============================================
	// AREA TOUCH LISTENER
	// =============================================

	@Override
	public boolean onAreaTouched(final TouchEvent pEvent, final Scene.ITouchArea pArea, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {

		// Only the initial press acts; move and up events do nothing but are still consumed
		// because the method returns true.
		if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {

			// If player has touched PLAY button

			if (pArea.equals(mPlaySp)) {

				mSound.play();

				// Switches to the pressed tile before launching Map; this activity is not
				// finished, so returning to it shows tile 1.
				mPlaySp.setCurrentTileIndex(1);

				// Change scene
				Intent intent = new Intent(this, Map.class);

				startActivity(intent);

				// Volume or music button
			} else if (pArea.equals(mVolumeSp)) {

				// Read shared preferences
				editor = settings.edit();

				// The click plays only when volume is currently 0, that is, when sound is being
				// switched on.
				if (G.volume != 1) {

					mSound.play();

				}

				// 1 - v toggles between 0 and 1; commit writes the preference synchronously before
				// the tile is updated.
				G.volume = (byte) (1 - G.volume);

				editor.putInt("volume", G.volume);
				editor.commit();
				mVolumeSp.setCurrentTileIndex(G.volume);

			}
		}

		return true;
	}

}
