/*
 * Shows one level button over a map background and opens the level when the button is pressed
 * down. onLoadEngine runs first: it loads G.stages from the preferences and sizes the camera from
 * the scales that Menu left in G. onLoadResources then picks the art folder and texture sizes from
 * G.hdpi, and character 1 of that string picks the button's tile, so these globals must be set
 * before this activity starts. onLoadScene registers only the level sprite for touches and makes
 * this activity the area listener, which starts Level2567576 on a press.
 */
package com.belnofen.superrat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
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

/**
 * Level map: shows the level with its state, read from the "stages" kept in the "SUPER_RAT"
 * preferences, and starts the level when it is touched.
 */
public class Map extends BaseGameActivity implements Scene.IOnAreaTouchListener {

	// =============================================
	// VARIABLES
	// =============================================

	private Camera mCamera;
	private Scene mScene;
	// Graphics variables
	private Sprite mBackgroundSp;
	private TiledSprite mLevelSp;

	private int textureSizeMedium, textureSizeXLarge;

	// =============================================
	// ANDENGINE LIFE CYCLE
	// =============================================

	@Override
	public Engine onLoadEngine() {

		// Read preferences values. Two stages, none completed, until a level stores them.
		SharedPreferences settings = this.getSharedPreferences("SUPER_RAT", MODE_PRIVATE);
		// Any stored value needs at least two characters, since character 1 is read when the level
		// sprite is built.
		G.stages = settings.getString("stages", "00");

		// Camera creation
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));

		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE,
				new RatioResolutionPolicy((int) G.getX(480), (int) G.getY(320)), mCamera);

		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {

		mScene = new Scene(1);

		// Select the art for the screen density
		if (G.hdpi) {

			TextureRegionFactory.setAssetBasePath("hdpi/");
			// Each texture side doubles with the hdpi art and stays a power of two: 128 and 512
			// for mdpi, 256 and 1024 for hdpi.
			textureSizeMedium = 256;
			textureSizeXLarge = 1024;

		} else {

			TextureRegionFactory.setAssetBasePath("mdpi/");
			textureSizeMedium = 128;
			textureSizeXLarge = 512;
		}

		Texture mBackgroundTx = new Texture(textureSizeXLarge, textureSizeXLarge,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx,
				getApplicationContext(), "mapa.png", 0, 0);
		// Stretched over the whole 480x320 design space, whatever the texture size.
		mBackgroundSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBackgroundRg);
		mScene.getLayer(0).addEntity(mBackgroundSp);
		mEngine.getTextureManager().loadTexture(mBackgroundTx);

		// The level: tile 0 while it is not completed, tile 1 once character 1 of the stages is '1'.
		Texture mLevelTx = new Texture(textureSizeMedium, textureSizeMedium,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion mLevelRg = TextureRegionFactory.createTiledFromAsset(mLevelTx,
				getApplicationContext(), "nivel.png", 0, 0, 1, 2);
		// Covers design x 180..300 and y 130..190, so a touch at 240,160 lands on it.
		mLevelSp = new TiledSprite(G.getX(180), G.getY(130), G.getX(120), G.getY(60), mLevelRg);
		mScene.getLayer(0).addEntity(mLevelSp);
		mLevelSp.setCurrentTileIndex(G.stages.charAt(1) == '1' ? 1 : 0);
		mEngine.getTextureManager().loadTexture(mLevelTx);
	}

	@Override
	public Scene onLoadScene() {

		mEngine.setScene(this.mScene);

		// Only the level sprite takes touches, and no scene listener is set, so a press on the
		// background finds nothing to answer it.
		mScene.getLayer(0).registerTouchArea(mLevelSp);
		mScene.setOnAreaTouchListener(this);

		return mScene;
	}

	@Override
	public void onLoadComplete() {

	}

	// =============================================
	// AREA TOUCH LISTENER
	// =============================================

	@Override
	public boolean onAreaTouched(final TouchEvent pEvent, final Scene.ITouchArea pArea, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {

		// Only the first contact starts the level, so the moves and the lift of the same touch
		// start nothing more.
		if (pEvent.getAction() == MotionEvent.ACTION_DOWN && pArea.equals(mLevelSp)) {

			startActivity(new Intent(this, Level2567576.class));
		}

		// Every area touch is reported as handled, even a move or a lift that did nothing.
		return true;
	}

}
