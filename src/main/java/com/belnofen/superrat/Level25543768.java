/*
 * Runs one level of a path-drawing game on AndEngine. The player presses on the rat and drags to
 * lay a chain of points and line sprites. The rat walks that chain, picks up the cheese, and wins
 * by reaching the exit rectangle once every cheese is eaten. A cat patrols between two waypoints,
 * sleeps and wakes on random counters, and switches to chasing when the rat comes within range;
 * touching the rat ends the round and restarts the activity after a smoke animation. The touch
 * callback only records px, py and the flags letPoint, clear and up, while the repeating timer
 * handleGame does all path, movement and collision work. Sprites come from fixed pools and are
 * hidden by moving them to -1000 on one axis rather than being removed.
 */
package com.belnofen.superrat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.fastgames.chees.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.modifier.LoopShapeModifier;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.shape.modifier.SequenceShapeModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;

/**
 * The activity is its own scene touch listener; its fields are shared by the touch callback, the
 * button callbacks, the delayed start-up runnable and the timer tick.
 */
public class Level25543768 extends MyBaseGameActivity implements Scene.IOnSceneTouchListener {
	
	/**
	 * Cat.move treats any waypoint index at or beyond this count as a chase point and removes it
	 * when the cat walks back over it.
	 */
	private final byte NCatPts = 2;				//Número de puntos por donde se mueve cada gato
	/**
	 * getAngle returns degrees through this factor, and Cat divides by it again to keep its
	 * heading in radians.
	 */
	private final float toDeg = 57.29577f;		//Constante para convertir de radianes a grados
	/**
	 * Subtracting pointOffsetX and pointOffsetY centres the 6-unit point sprite on the touch.
	 */
	private final float pointOffsetX = G.getX(3f);		//Mitad de tamaño de punto
	private	final float pointOffsetY = G.getY(3f);		
	/**
	 * pointSpacing also spaces the cheeses trailing behind the rat.
	 */
	private final float pointSpacing = G.getX(10f);		//Distancia mínima entre puntos
	/**
	 * Incremented once per handleGame tick, so it stops while paused; at about 30 ticks per
	 * second, the prize thresholds of 400 and 800 ticks are roughly 13 and 27 seconds.
	 */
	private int time = 0;
	
	/**
	 * Stays null until the delayed runnable in onLoadScene creates it, which is also when touch
	 * handling and the timer are registered.
	 */
	private Rat rat;

	private Scene mScene;
	
	private Sprite mBackgroundSp;
	/**
	 * Texture sizes are doubled in the hdpi branch of onLoadResources so the larger assets fit.
	 */
	private int texSize8,texSize16,texSize32,texSize64,texSize128,texSize256,texSize512;
	private Sprite mExitSp;
	/**
	 * Pool of 100 point markers; index k marks rat.points[k], and the 100-point cap in handleGame
	 * keeps indices inside the pool.
	 */
	private Sprite[] mPointSp;
	/**
	 * Line k is anchored at point k and rotated toward the previous point, or toward the rat's
	 * centre for k = 0, so its rotation points against the direction of travel.
	 */
	private Sprite[] mLineSp;
	private Sprite mWaySp;
	private Sprite[] mCheeseSp;
	private TiledSprite mRatSp;
	private Sprite mBlackSp;
	/**
	 * One cat; Cat.num indexes this array, mZetaSp and cats together, so only slot 0 of mZetaSp is
	 * ever positioned.
	 */
	private TiledSprite[] mCatSp = new TiledSprite[1];
	private Sprite[] mZetaSp = new Sprite[3];
	private Cat[] cats = new Cat[1];
	private TiledSprite mSmokeSp;
	private Sprite[] mWaycatSp;
	private Sprite mResetSp;
	private TiledSprite mPauseSp;
	private Sprite mNextSp;
	private Sprite mBackSp;
	/**
	 * One prize sprite per completion-time band; only the chosen one is brought on screen when the
	 * level is won.
	 */
	private Sprite[] mPrizeSp  = new Sprite[3];
	/**
	 * Platforms that no drawn line may overlap; a point whose line collides with any of them is
	 * discarded.
	 */
	private Sprite[] mRectSp;
	
	private Camera mCamera;
	private Music mMusic = null;
	private Sound[] mSounds;
	
	/**
	 * Points are accepted only inside this area; a sample outside it ends drawing.
	 */
	private RectF rect = new RectF(G.getX(55f),G.getY(36f),G.getX(431f),G.getY(291f));					//Zona de movimiento
	/**
	 * The win check tests the rat's centre against this rectangle, and only after all cheese has
	 * been eaten.
	 */
	private RectF rectExit = new RectF(G.getX(323f),G.getY(14f),G.getX(373f),G.getY(50f));	//Rectángulo de salida
	
	/**
	 * clear makes the next tick erase the old path and wait for a start point; up asks the tick to
	 * finish the path after the finger is lifted; pause mirrors the pause button.
	 */
	private boolean letPoint,clear,up,pause;//letPoint indica que se puede pintar, clear que se puede limpiar
	
	/**
	 * Set on winning or on capture; it blocks touches, rat movement and a second capture.
	 */
	private boolean done = false;	//Indica que el nivel terminó
	/**
	 * Counts cheese eaten so far and supplies the order value stored in cheeses.
	 */
	private byte goal = 0;			//Número de queso
	/**
	 * Ticks left before the restart that follows a capture; zero means no countdown is running.
	 */
	private byte toOver = 0;		//Variable usada para terminar el juego
	/**
	 * px of -1 means no unprocessed touch sample; every sample the tick handles is positive, and
	 * the tick resets px to -1 afterwards.
	 */
	private float px = -1,py,touchX,touchY;		//Coordenadas en x,y

	/**
	 * Indexed like mCheeseSp: -1 until that cheese is eaten, then the value goal had at the moment
	 * it was eaten.
	 */
	private byte cheeses[];//Los  quesos que se deben comer

	/**
	 * Se invoca cuando la actividad es iniciada por primera vez
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Has to follow super.onCreate so the zoom animation applies to this activity's entrance.
		overridePendingTransition (R.anim.zoom_enter, R.anim.zoom_exit);
		System.gc();
	}
	
	/**
	 * Se invoca cada vez que la actividad pierde el foco 
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mMusic != null) mMusic.pause();
		// Sounds are muted by volume instead of stopped, so the looping flight and sleep sounds
		// keep their state and only become audible again in onResume.
		if (mSounds != null){
			for (byte i=0;i<mSounds.length;i++)
				if (mSounds[i] != null) mSounds[i].setVolume(0);
		}
	}
	
	/**
	 * Se invoca cada vez que la actividad gana el foco 
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mMusic != null) mMusic.resume();
		if (mSounds != null){
			// Restores the shared volume level on every sound slot that was loaded.
			for (byte i=0;i<mSounds.length;i++)
				if (mSounds[i] != null) mSounds[i].setVolume(G.volume);
		}		
	}
	
	/**
	 * Se sobrecarga si es necesario realizar alguna acción antes de cerrar la actividad 
	 */
	public void onDestroy() {
		super.onDestroy();
		// Clears child scenes, touch areas and update handlers so nothing attached to the scene
		// keeps running once the activity is gone.
		mEngine.getScene().clearChildScene();
		mEngine.getScene().clearTouchAreas();
		mEngine.getScene().clearUpdateHandlers();
		System.gc();		
	}
	
	/**
	 * Al pulsar atrás se termina el proceso
	 */
	@Override
	public void onBackPressed() {
		// Ends the whole process at once instead of returning to another activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Método de carga motor del juego 
	 */
	public Engine onLoadEngine() {
		// Keeps the screen on while the level runs, since play is driven only by touch.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The camera covers the 480 by 320 layout that every G.getX and G.getY call in this file
		// is written against.
		mCamera = new Camera(0, 0, G.getX(480f), G.getY(320f));
		// Landscape with RatioResolutionPolicy keeps that aspect ratio; the music and sound flags
		// are needed for the MusicFactory and SoundFactory calls in onLoadResources.
		final EngineOptions engineOptions = new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						G.getX(480f), G.getY(320f)), mCamera).setNeedsMusic(true).setNeedsSound(true);
		
		return new Engine(engineOptions);
	}

	/**
	 * Método de carga de recursos del juego 
	 */
	public void onLoadResources() {
	
		// Layer 0 holds the background, path, platforms and cheese; layer 1 holds the rat, cat,
		// overlays and buttons, which draw on top.
		mScene = new Scene(2);	//Creamos una escena con 2 capas
		// The hdpi flag picks the asset folder and the texture sizes together, since the hdpi
		// assets need the doubled sizes.
		if (G.hdpi==true){
			TextureRegionFactory.setAssetBasePath("hdpi/");
			texSize8 = 16;
			texSize16 = 32;
			texSize32 = 64;
			texSize64 = 128;
			texSize128 = 256;
			texSize256 = 512;
			texSize512 = 1024;
		}
		else{
			TextureRegionFactory.setAssetBasePath("mdpi/");
			texSize8 = 8;
			texSize16 = 16;
			texSize32 = 32;
			texSize64 = 64;
			texSize128 = 128;
			texSize256 = 256;
			texSize512 = 512;	
		}

		//Fondo
		final Texture mBackgroundTx = new Texture(texSize512,texSize512,TextureOptions.NEAREST);
		final TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx,this,"niveles0000.png", 0, 0);
		// Dithering is enabled when the background's GL state is initialised.
		mBackgroundSp = new Sprite(0,0,G.getX(480),G.getY(320),mBackgroundRg)
		{
            protected void onInitDraw(GL10 pGL) {
                    super.onInitDraw(pGL);
                    GLHelper.enableDither(pGL);
            }
		};
		mScene.getLayer(0).addEntity(mBackgroundSp);
		mEngine.getTextureManager().loadTexture(mBackgroundTx);
		
		// Salida
		final Texture mExitTx = new Texture(texSize32,texSize32,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mExitRg = TextureRegionFactory.createFromAsset(mExitTx,this,"salida.png", 0, 0);
		// Off screen until the last cheese is eaten, when the tick moves it in and starts it
		// bobbing.
		mExitSp = new Sprite(-1000,0,G.getX(23),G.getY(17),mExitRg);
		mScene.getLayer(0).addEntity(mExitSp);
		mEngine.getTextureManager().loadTexture(mExitTx);
		
		// Punto
		final Texture mPointTx = new Texture(texSize8,texSize8,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mPointRg = TextureRegionFactory.createFromAsset(mPointTx,this,"puntos.png", 0, 0);
		// A byte loop counter is enough here because every pool in this method has at most 100
		// entries.
		mPointSp = new Sprite[100];
		byte i;
		for(i = 0; i < mPointSp.length; i++){
			mPointSp[i] = new Sprite(-1000,0,G.getX(6),G.getY(6),mPointRg);	//Usamos un tamaño fijo
			mScene.getLayer(0).addEntity(mPointSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mPointTx);
		
		// Líneas
		final Texture mLineTx = new Texture(texSize8,texSize8,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mLineRg = TextureRegionFactory.createFromAsset(mLineTx,this,"linea.png", 0, 0);
		mLineSp = new Sprite[100];
		for(i = 0; i < mLineSp.length; i++){
			mLineSp[i] = new Sprite(-1000,0,G.getX(6),G.getY(6),mLineRg);
			// Rotating and scaling about the left middle keeps one end fixed on its point, so
			// setRotation aims the line and setWidth lengthens or shortens only its far end.
			mLineSp[i].setRotationCenter(0,G.getY(3));
			mLineSp[i].setScaleCenter(0,G.getY(3));	
			mScene.getLayer(0).addEntity(mLineSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mLineTx);

		// Flecha
		final Texture mWayTx = new Texture(texSize16,texSize16,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mWayRg = TextureRegionFactory.createFromAsset(mWayTx,this,"flecha.png", 0, 0);
		mWaySp = new Sprite(-1000,0,G.getX(12),G.getY(12),mWayRg);
		// The arrow pivots about its left middle, so it rotates around the path's last point.
		mWaySp.setRotationCenter(0,G.getY(6));
		mScene.getLayer(0).addEntity(mWaySp);
		mEngine.getTextureManager().loadTexture(mWayTx);
		
		
		//Creamos las plataformas para el nivel
		final Texture mRectTx = new Texture(texSize16,texSize16,TextureOptions.NEAREST);
		final TextureRegion mRectRg = TextureRegionFactory.createFromAsset(mRectTx,this, "level.png", 0, 0);
		// Eight fixed platform rectangles in layout units; they only act as collision tests for
		// new lines.
		mRectSp = new Sprite[8];
		mRectSp[0] = new Sprite(G.getX(195),G.getY(19),G.getX(127),G.getY(45),mRectRg);
		mRectSp[1] = new Sprite(G.getX(202),G.getY(111),G.getX(113),G.getY(53),mRectRg);
		mRectSp[2] = new Sprite(G.getX(53),G.getY(191),G.getX(102),G.getY(18),mRectRg);
		mRectSp[3] = new Sprite(G.getX(102),G.getY(261),G.getX(41),G.getY(37),mRectRg);
		mRectSp[4] = new Sprite(G.getX(147),G.getY(242),G.getX(14),G.getY(57),mRectRg);
		mRectSp[5] = new Sprite(G.getX(291),G.getY(238),G.getX(141),G.getY(61),mRectRg);
		mRectSp[6] = new Sprite(G.getX(410),G.getY(209),G.getX(32),G.getY(16),mRectRg);
		mRectSp[7] = new Sprite(G.getX(405),G.getY(36),G.getX(31),G.getY(21),mRectRg);
		for(i = 0; i < mRectSp.length; i++){				
			mScene.getLayer(0).addEntity(mRectSp[i]);
		}	
		mEngine.getTextureManager().loadTexture(mRectTx);
	
		// Puntos para gato
		final Texture mWaycatTx = new Texture(texSize8,texSize8,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mWaycatRg = TextureRegionFactory.createFromAsset(mWaycatTx,this,"puntocat.png", 0, 0);
		// The markers are added to the layer directly and the array is used only for its length;
		// their tops sit at y = 44·i + 72, so their centres run 76, 120, 164, 208, the span of the
		// cat's two waypoints.
		mWaycatSp = new Sprite[4];
		for(i = 0; i < mWaycatSp.length; i++){			
			mScene.getLayer(0).addEntity(new Sprite(G.getX(366),G.getY(44*i+76-4),G.getX(8),G.getY(8),mWaycatRg));
		}	
		mEngine.getTextureManager().loadTexture(mWaycatTx);
		

		// Queso
		final Texture mCheeseTx = new Texture(texSize16,texSize16,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mCheeseRg = TextureRegionFactory.createFromAsset(mCheeseTx,this,"queso.png", 0, 0);
		mCheeseSp = new Sprite[1];
		mCheeseSp[0] = new Sprite(G.getX(100),G.getY(100),G.getX(16),G.getY(16),mCheeseRg);
		for(i = 0; i < mCheeseSp.length; i++){
			// Each cheese pulses from full scale to a quarter and back, 1.05 s each way, until the
			// tick clears its modifiers on pickup.
			mCheeseSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(
					new ScaleModifier(1.05f, 1f, 0.25f),
					new ScaleModifier(1.05f, 0.25f, 1f))));
			mScene.getLayer(0).addEntity(mCheeseSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mCheeseTx);
		
		//Inicializamos el array de quesos
		cheeses = new byte[mCheeseSp.length];
		// -1 marks every cheese as not yet eaten.
		for(i = 0; i < mCheeseSp.length; i++) cheeses[i] = -1;
		
		//Raton
		final Texture mRatTx = new Texture(texSize256,texSize256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 4 by 6 sheet gives 24 tiles: tiles 0–19 are five four-frame walking groups and 20–23
		// the idle cycle, with 20 the resting frame.
		final TiledTextureRegion mRatRg = TextureRegionFactory.createTiledFromAsset(mRatTx,this,"raton.png", 0, 0, 4, 6);
		mRatSp = new TiledSprite(-1000,0,G.getX(62),G.getY(42),mRatRg);		
		mRatSp.setCurrentTileIndex(20);
		mScene.getLayer(1).addEntity(mRatSp);
		mEngine.getTextureManager().loadTexture(mRatTx);

		//Gato
		final Texture mCatTx = new Texture(texSize512,texSize512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 6 by 6 sheet gives 36 tiles: walking groups start at 0, 4, 8, 12 and 16, tile 20 is
		// asleep, and flying groups of three start at 21, 24, 27, 30 and 33.
		final TiledTextureRegion mCatRg = TextureRegionFactory.createTiledFromAsset(mCatTx,this,"gato.png", 0, 0, 6, 6);
		mEngine.getTextureManager().loadTexture(mCatTx);
		mCatSp[0] = new TiledSprite(0,-1000,G.getX(80),G.getY(70),mCatRg);
		mCatSp[0].setCurrentTileIndex(0);
		for(i = 0; i < mCatSp.length; i++){
			// Scaling about this point keeps the cat's body in place when the capture code halves
			// its size.
			mCatSp[i].setScaleCenter(G.getX(40),G.getY(30));	
			mScene.getLayer(1).addEntity(mCatSp[i]);
		}
		
		//Gato durmiendo
		final Texture mZetaTx = new Texture(texSize16,texSize16,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mZetaRg = TextureRegionFactory.createFromAsset(mZetaTx,this,"zeta.png", 0, 0);
		for(i = 0; i < mZetaSp.length; i++){
			mZetaSp[i] = new Sprite(0,-1000,G.getX(12),G.getY(12),mZetaRg);
			// The sleep marker pulses between full scale and 0.2 over 1.5 s each way while it is
			// on screen.
			mZetaSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(
					new ScaleModifier(1.5f, 1f, 0.2f),
					new ScaleModifier(1.5f, 0.2f, 1f))));
			mScene.getLayer(1).addEntity(mZetaSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mZetaTx);
		
		//Humo
		final Texture mSmokeTx = new Texture(texSize128,texSize128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Four smoke tiles, cycled by the tick during the post-capture countdown.
		final TiledTextureRegion mSmokeRg = TextureRegionFactory.createTiledFromAsset(mSmokeTx,this,"humo.png", 0, 0, 2, 2);
		mSmokeSp = new TiledSprite(-1000,0,G.getX(100),G.getY(100),mSmokeRg);		
		mSmokeSp.setCurrentTileIndex(0);
		mScene.getLayer(1).addEntity(mSmokeSp);
		mEngine.getTextureManager().loadTexture(mSmokeTx);
		
		//Pantalla negra
		final Texture mBlackTx = new Texture(texSize16,texSize16,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx,this,"negro.png", 0, 0);
		mBlackSp = new Sprite(0,0,G.getX(480),G.getY(320),mBlackRg);
		mScene.getLayer(1).addEntity(mBlackSp);
		// Hidden until the win code shows it behind the prize and buttons.
		mBlackSp.setVisible(false);
		mEngine.getTextureManager().loadTexture(mBlackTx);
		
		//Boton de Reset
		final Texture mResetTx = new Texture(texSize128,texSize64,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx,getApplicationContext(),"restar.png", 0, 0);
		mResetSp = new Sprite(G.getX(360),G.getY(265),G.getX(55),G.getY(55),mResetRg){
			public boolean onAreaTouched( TouchEvent event, float pTouchAreaLocalX,
		               float pTouchAreaLocalY )
			{	super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				// Restarts the level by launching a fresh instance of this activity and finishing
				// the current one.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {				
					mResetSp.setColor(0f,0f,1f);
					mSounds[2].play();
					startActivity(new Intent(Level25543768.this,Level25543768.class));
					finish();
				}
				return true;
			}	
		};
		mScene.getLayer(1).addEntity(mResetSp);
		mEngine.getTextureManager().loadTexture(mResetTx);
		
		//Boton de Pausa
		final Texture mPauseTx = new Texture(texSize128,texSize64,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TiledTextureRegion mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx,getApplicationContext(),"pause.png", 0, 0, 2, 1);
		mPauseSp = new TiledSprite(G.getX(425),G.getY(265),G.getX(55),G.getY(55),mPauseRg){
			public boolean onAreaTouched( TouchEvent event, float pTouchAreaLocalX,
		               float pTouchAreaLocalY )
			{	super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pausing unregisters handleGame, so nothing moves and time stops counting;
					// onSceneTouchEvent also ignores input while pause is set.
					pause = !pause;
					if(pause){
						mEngine.unregisterUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(1);
					}
					else{
						mEngine.registerUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(0);
					}					
					mSounds[2].play();
				}
				return true;
			}	
		};
		mScene.getLayer(1).addEntity(mPauseSp);
		mEngine.getTextureManager().loadTexture(mPauseTx);

		//Boton de pasar al siguiente nivel
		final Texture mNextTx = new Texture(texSize64,texSize64,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx,getApplicationContext(),"next.png", 0, 0);
		// Starts off screen; the win code moves it to the centre row.
		mNextSp = new Sprite(-1000,0,G.getX(55),G.getY(55),mNextRg){
			public boolean onAreaTouched( TouchEvent event, float pTouchAreaLocalX,
		               float pTouchAreaLocalY )
			{	super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {				
					mNextSp.setColor(0f,0f,1f);
					mSounds[2].play();
					// Opens the next level activity and closes this one.
					startActivity(new Intent(Level25543768.this,Level2567576.class));
					finish();
				}
				return true;
			}	
		};
		mScene.getLayer(1).addEntity(mNextSp);
		mEngine.getTextureManager().loadTexture(mNextTx);
		
		//Boton de volver al menú
		final Texture mBackTx = new Texture(texSize128,texSize32,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mBackRg = TextureRegionFactory.createFromAsset(mBackTx,getApplicationContext(),"back_menu.png", 0, 0);
		// Returns to Menu and finishes this activity.
		mBackSp = new Sprite(G.getX(5),G.getY(5),G.getX(74),G.getY(24),mBackRg){
			public boolean onAreaTouched( TouchEvent event, float pTouchAreaLocalX,
		               float pTouchAreaLocalY )
			{	super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSounds[2].play();
					mBackSp.setColor(0.38f,0.25f,0.04f);
					startActivity(new Intent(Level25543768.this,Menu.class));
					finish();
				}
				return true;
			}	
		};
		mScene.getLayer(1).addEntity(mBackSp);
		mEngine.getTextureManager().loadTexture(mBackTx);

		//Trofeo
		Texture[] mPrizeTx = new Texture[3];
		TextureRegion[] mPrizeRg = new TextureRegion[3];
		for(i = 0; i < 3; i++){
			mPrizeTx[i] = new Texture(texSize256,texSize256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// Loads trofeo0.png to trofeo2.png; the index matches the time band chosen in
			// Rat.draw.
			mPrizeRg[i] = TextureRegionFactory.createFromAsset(mPrizeTx[i],this,"trofeo"+i+".png", 0, 0);
			mPrizeSp[i] = new Sprite(-1000,0,G.getX(256),G.getY(192),mPrizeRg[i]);
			mScene.getLayer(1).addEntity(mPrizeSp[i]);
		}
		mEngine.getTextureManager().loadTextures(mPrizeTx);
		
		//Musica
		try{
		// Music loops at 70% of G.volume; any exception while loading audio is caught and ignored,
		// so loading stops at the first asset that fails.
		this.mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/misterio.ogg");
		this.mMusic.setLooping(true);
		this.mMusic.setVolume(G.volume*0.7f);
		this.mMusic.play();
		
		SoundFactory.setAssetBasePath("sounds/");
		// By use: 0 path accepted, 1 idle blink, 2 button press, 3 cheese eaten, 4 level complete,
		// 5 cat meow, 6 cat spots rat, 7 capture, 8 flying loop, 9 sleeping loop.
		this.mSounds = new Sound[10];
		this.mSounds[0] = SoundFactory.createSoundFromAsset 
				(mEngine.getSoundManager(), this, "listo.ogg");
		this.mSounds[1] = SoundFactory.createSoundFromAsset 
				(mEngine.getSoundManager(), this, "espera.ogg");
		this.mSounds[2] = SoundFactory.createSoundFromAsset 
				(mEngine.getSoundManager(), this, "button.ogg");
		this.mSounds[3] = SoundFactory.createSoundFromAsset 
				(mEngine.getSoundManager(), this, "estrella.ogg");
		this.mSounds[4] = SoundFactory.createSoundFromAsset 
				(mEngine.getSoundManager(), this, "completado.ogg");
		mSounds[5] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "meow.ogg");
		mSounds[6] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "ready.ogg");
		mSounds[7] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "ataque.ogg");
		mSounds[8] = SoundFactory.createSoundFromAsset 
				(mEngine.getSoundManager(), this, "chopper.ogg");
		mSounds[9] = SoundFactory.createSoundFromAsset 
				(mEngine.getSoundManager(), this, "sleep.ogg");
		for (i=0;i<mSounds.length;i++) mSounds[i].setVolume(G.volume);
		// Slots 8 and 9 loop, so the cat code has to pause them explicitly when flight or sleep
		// ends.
		mSounds[8].setLooping(true);
		mSounds[9].setLooping(true);
	}catch (Exception e){}
}
	
/**
 * Se invoca luego de cargar los recursos, aqui se posicionan los elementos del juego 
 */
	public Scene onLoadScene() {

		// The scene is visible at once, but play starts only when the runnable below runs.
		mEngine.setScene(mScene);

		Handler handler = new Handler();    
		Runnable r=new Runnable() {
          public void run() {
    		rat = new Rat();
    		cats[0] = new Cat(0);
    		mScene.setOnSceneTouchListener(Level25543768.this);
    		mScene.getLayer(1).registerTouchArea(mResetSp);
    		mScene.getLayer(1).registerTouchArea(mPauseSp);
    		mScene.getLayer(1).registerTouchArea(mNextSp);
    		mScene.getLayer(1).registerTouchArea(mBackSp);
    		mEngine.registerUpdateHandler(handleGame);            	  
        	  handler.removeCallbacks(this);
          }      
		};
		// After 2000 ms the runnable creates the rat and cat, attaches the touch listener,
		// registers the four buttons and starts handleGame; until then touches and buttons do
		// nothing and rat is null.
		handler.postDelayed(r, 2000);
		return mScene;
	}
	
	public void onLoadComplete() {
	}
	
	/**
	 * Se invoca cuando se realiza cualquier evento de mouse 
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent event)  {
		// Input is dropped while paused or after done is set by a win or a capture.
		if (!pause && !done){
			touchX = event.getX();
			touchY = event.getY();
			if(event.getAction() == MotionEvent.ACTION_DOWN){  //si se presiona el mouse	
				// A drag only starts when it begins on the rat sprite; setting trackSize to -10
				// stops Rat.draw from following the old path, and clear makes the next tick erase
				// that path.
				if(mRatSp.contains(touchX, touchY)){
					px = touchX; py = touchY;
					clear = true;
					letPoint = true;
					rat.trackSize = -10;
					up = false;
				}
	
			}//fin ACTION_DOWN
			else if(event.getAction() == MotionEvent.ACTION_UP){//si se suelta el mouse
				// The release position becomes the last sample, and up tells the tick to place the
				// end arrow after processing it.
				if(letPoint){	//Si se está pintando
					px = touchX; py = touchY;
					letPoint = false; up = true;
				}
			}
			else{
				// Only the newest move sample survives until the next tick, because each event
				// overwrites px and py.
				if(letPoint){	//Si se encuentra pintando
					px = touchX; py = touchY;
				}
			}
		}//fin !pause && !done
		return true;
	}
	
	//Obtiene un número aleatorio entre inf y sup
	public int getRandom(double inf, double sup){
		// Rounds a uniform value in [inf, sup) to an int, so both ends can occur; getRandom(400,
		// 1000) returns 400 to 1000, the two ends half as often as the values between.
		return (int)Math.round(((sup-inf)*Math.random() + inf));
	}
	
	//Obtiene la distancia entre dos puntos
	public float getDistance(Point from, Point to){
		// Straight-line distance between the two points.
		return (float) Math.hypot(from.x-to.x, from.y-to.y);
	}
	
	//Obtiene el ángulo entre dos puntos
	public float getAngle(Point from, Point to){
		// Degrees in -180..180 from from toward to, with y growing downward; from (0,0) to (0,10)
		// gives 90.
		return toDeg * (float)Math.atan2(to.y - from.y, to.x - from.x);
	}
	
	//Clase punto
	public class Point{
		public float x = 0;
		public float y = 0;
		public Point(float x,float y){
			this.x = x;this.y = y;
		}
	}
	
	//Clase del ratón
	public class Rat {
		/**
		 * trackId is the segment being walked; trackSize is the point count, 0 or -10 meaning
		 * nothing to follow, and it fits a byte because paths stop at 100 points.
		 */
		public  byte toChange,trackId,trackSize;
		public  float vel,angCos,angSin;
		public  Point pos;
		public  ArrayList<Point> points;
		
		public Rat(){
			toChange = 5;
			trackId = 0;
			trackSize = 0;
			vel = G.getX(2);//velocidad de movimiento
			pos = new Point(G.getX(80),G.getY(254));//ubicación inicial
			points = new ArrayList<Point>();
			// pos is the rat's centre; the sprite is offset by half its 62 by 42 size.
			mRatSp.setPosition(pos.x-G.getX(31),pos.y-G.getY(21));
		}
		
		/**
		 * Called once per tick while the level runs: advances along the current segment, then
		 * handles the win check, trailing cheese, segment changes and the animation frame.
		 */
		public void draw() {
			if(trackSize > 0){//si hay una línea que recorrer
					// The rat moves against the line's rotation because each line points from its
					// target point back toward the previous one.
					angCos = (float) Math.cos(mLineSp[trackId].getRotation()/toDeg);
					angSin = (float) Math.sin(mLineSp[trackId].getRotation()/toDeg);
					pos.x -= vel*angCos;
					pos.y -= vel*angSin;
					// Shortening the line by the same step keeps the drawn segment running from
					// the rat to the target point, since its anchored end stays fixed.
					mLineSp[trackId].setWidth(mLineSp[trackId].getWidth()-vel);
					// Winning needs both the rat's centre inside rectExit and goal equal to the
					// number of cheeses.
					if(rectExit.contains(pos.x, pos.y) && goal == mCheeseSp.length){
						//Aqui terminó el nivel, obtenemos el trofeo
						done = true;
						// Saving and rearranging the screen run on the UI thread; done is already
						// set, so no later tick moves the rat again.
						runOnUiThread(new Runnable() {
							public void run() {
								// Sets character 1 of G.stages to '1' and stores the whole string
								// under "stages" in the "SUPER_RAT" preferences.
								char st[] = G.stages.toCharArray(); st[1] = '1'; //El nivel está completado
								G.stages = String.valueOf(st);
								SharedPreferences settings = getSharedPreferences("SUPER_RAT",MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("stages", G.stages);
								editor.commit();
								mRatSp.setPosition(-1000,0);
								pos.x = -1000; pos.y = 0;
								mExitSp.clearShapeModifiers();
								mExitSp.setPosition(-1000,0);
								for(byte i=0;i < goal;i++) mCheeseSp[i].setPosition(0,-1000); 
								for(byte i=0;i < mPointSp.length;i++){
									mPointSp[i].setPosition(-1000,0);
									mLineSp[i].setPosition(-1000,0);
								}
								mWaySp.setPosition(-1000,0);
								mPauseSp.setPosition(-1000,0);
								mResetSp.setPosition(G.getX(170), G.getY(200));
								mNextSp.setPosition(G.getX(255), G.getY(200));
								mBackSp.setPosition(G.getX(203), G.getY(270));
								mBlackSp.setVisible(true);
								byte idPrize = 2;
								// Prize by tick count: time 650 is not under 400 but is under 800,
								// so prize 1 is shown.
								if(time<400) idPrize = 0;
								else if(time<800) idPrize = 1;
								mPrizeSp[idPrize].setPosition(G.getX(112),0);
								// The chosen prize grows from scale 0 to 1 over one second.
								mPrizeSp[idPrize].addShapeModifier(new ScaleModifier(1f, 0f, 1f));
								mSounds[4].play();
							}
				       });
						// Returning here skips the trailing-cheese and animation steps for this
						// tick.
						return;
					}
					else{
						for(byte i=0;i < goal;i++){	//Movemos los quesos
							// Eaten cheeses trail behind the rat along its heading, the first at
							// 1·pointSpacing, the second at 2·pointSpacing.
							mCheeseSp[cheeses[i]].setPosition(pos.x+(i+1)*pointSpacing*angCos,pos.y+(i+1)*pointSpacing*angSin); 
						}
						// At the end of a segment the rat snaps to the exact point, dropping the
						// overshoot of the last step, and that point and line are hidden.
						if(mLineSp[trackId].getWidth() <= 0){//si llegó al final de la línea
							pos.x = points.get(trackId).x;
							pos.y = points.get(trackId).y;
							mPointSp[trackId].setPosition(-1000,0);
							mLineSp[trackId].setPosition(-1000,0);
							// After the last segment trackSize becomes -10 and the points are
							// cleared, so the rat rests on tile 20 until a new drag.
							if(++trackId == trackSize){//ya terminó																
								trackSize = -10; //Para que continue quieto en reposo
								trackId = 0;
								points.clear();		
								mWaySp.setPosition(-1000,0);
								for(byte i=0;i < mPointSp.length;i++){
									mPointSp[i].setPosition(-1000,0);
									mLineSp[i].setPosition(-1000,0);
								}
								mRatSp.setCurrentTileIndex(20);
							}
							else change(mLineSp[trackId].getRotation());
						}
						// The sprite follows the updated centre with the same half-size offset as
						// in the constructor.
						mRatSp.setPosition(pos.x-G.getX(31),pos.y-G.getY(21));
					}
			}
			// Every 5 ticks the frame advances: a walking tile wraps inside its group of four, so
			// 11 becomes 12 and then 8; an idle tile advances only 30% of the time because &&
			// skips ++id, and wrapping from 23 to 20 plays the blink sound 40% of the time.
			if(--toChange == 0){//si no ha acabado es porque hay que animarlo en constante movimiento y parpadear
				toChange = 5;
				int id = mRatSp.getCurrentTileIndex();
				if(id < 20){
					if(++id%4 == 0) id-=4;
				}
				else{
					if(Math.random()>0.7 && ++id == 24){
						id = 20;
						if(Math.random()>0.6)
							mSounds[1].play();
					}
				}
				mRatSp.setCurrentTileIndex(id);
			}
		}
		
		/**
		 * Turns eaten cheese to the same angle and picks the rat's tile per 45° sector; flipping
		 * applies to the shared texture region, so the up and down sectors keep whatever flip was
		 * last set, and exactly -67.5, -112.5 or -157.5 match no branch and leave the tile
		 * unchanged.
		 */
		public void change(float angle){
			byte i;
			for(i=0;i < goal;i++) mCheeseSp[cheeses[i]].setRotation(angle);//Cambiamos la rotación de los quesos
			if(angle >= -22.5f && angle < 22.5f){//Derecha
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);
			}
			else if(angle >= 22.5f && angle < 67.5){//Derecha abajo
				mRatSp.setCurrentTileIndex(16);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);
			}
			else if(angle >= 67.5f && angle < 112.5){//Abajo
				mRatSp.setCurrentTileIndex(4);
			}
			else if(angle >= 112.5f && angle < 157.5){//Izquierda Abajo
				mRatSp.setCurrentTileIndex(16);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}
			else if(angle >= 157.5f && angle <= 180f){//izquierda 
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}
			else if(angle < -22.5f && angle > -67.5f){//Derecha arriba
				mRatSp.setCurrentTileIndex(12);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);	
			}
			else if(angle < -67.5f && angle > -112.5f){//Arriba
				mRatSp.setCurrentTileIndex(0);
			}
			else if(angle < -112.5f && angle > -157.5f){//Izquierda Arriba
				mRatSp.setCurrentTileIndex(12);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);	
			}
			else if(angle < -157.5f && angle >= -180f){//izquierda
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}

	//Clase de los gatos
	public class Cat {
		/**
		 * inc is the walking direction along points, follow is true while the rat is in range, and
		 * fly lasts from spotting the rat until the cat is back on its patrol.
		 */
		public boolean inc = true;
		public boolean follow = false;
		public boolean hunted = false;
		public boolean fly = false;
		public boolean sleep = false;
		public float dist,ang;
		private byte toChange = 5;
		private byte tile = 0;
		private byte toFollow = 20;
		private byte num;
		/**
		 * startIndex and endIndex name the current segment; -1 and 0 let the first move() step to
		 * segment 0→1.
		 */
		private int startIndex=-1, endIndex=0;
		/**
		 * Both counters are in ticks: sleep lasts 200 ticks, and wakeful time is drawn from 400 to
		 * 1000.
		 */
		private int toWake = 200, toSleep;
		public Point pos;
		public float vel = G.getX(1);
		public ArrayList<Point> points = new ArrayList<Point>();
		
		/**
		 * Only cat 0 has waypoints, (370,76) and (370,208); move() sets its first segment,
		 * position and tile.
		 */
		public Cat(int number){//número de gato
			num = (byte) number;
			switch(num){
			case 0:
				points.add(new Point(G.getX(370),G.getY(76)));
				points.add(new Point(G.getX(370),G.getY(208)));
				break;
			}
			toSleep = getRandom(400, 1000);
			move();
		}
		
		public void draw(){
			if(!sleep){
				// With && the sleep countdown runs only while not flying, so a chasing cat never
				// falls asleep.
				if(!fly && --toSleep == 0){
					sleep = true;
					toWake = 200;
					mCatSp[num].setCurrentTileIndex(20);
					mZetaSp[num].setPosition(pos.x,pos.y-G.getY(20));
					mSounds[9].play();
				}
				else{
					// Heading points from the segment end back to its start, so subtracting moves
					// forward; from (370,76) to (370,208) the heading is -90°, about -1.5708 rad,
					// and y grows by vel each tick.
					pos.x -= vel * Math.cos(ang);
					pos.y -= vel * Math.sin(ang);
					dist -= vel;
					// A capture happens when the cat's centre is inside the rat sprite: done
					// blocks input and rat movement, toOver starts a 120-tick countdown, and the
					// path, cheese and buttons are hidden.
					if(!done && mRatSp.contains(pos.x, pos.y)){//el gato se comió al ratón
						done = true;
						hunted = true;
						toOver = 120;
						for(byte i=0;i < goal;i++) mCheeseSp[cheeses[i]].setPosition(0,-1000);
						for(byte i=0;i < mPointSp.length;i++){
							mPointSp[i].setPosition(-1000,0);
							mLineSp[i].setPosition(-1000,0);
						}
						mWaySp.setPosition(-1000,0);
						mBackSp.setPosition(-1000,0);
						mPauseSp.setPosition(-1000,0);
						mResetSp.setPosition(-1000,0);
						// The 100 by 100 smoke is centred on the rat, and the cat jumps to the
						// rat's centre at half scale.
						mSmokeSp.setPosition(rat.pos.x-G.getX(50),rat.pos.y-G.getY(50));
						pos.x = rat.pos.x;
						pos.y = rat.pos.y;
						mCatSp[num].setScale(0.5f);
						mSounds[8].pause();
						mSounds[7].play();
					}
					// When the segment is used up, move() starts the next one from its stored
					// start point.
					if(dist <= 0) move();			
					// Chasing begins once the cat's centre is within 100 layout units of the rat's
					// centre.
					if(Math.hypot(pos.x-rat.pos.x, pos.y-rat.pos.y) < G.getX(100)){//busca al ratón dentro del radio
						if(!follow){//orden de "encuentra al ratón"
							follow = true;
							points.add(new Point(pos.x,pos.y));
							points.add(new Point(rat.pos.x,rat.pos.y));
							// With the two patrol points the list grows to 4, giving indices 1 and
							// 2, and move() steps them to 2 and 3: from the cat's current position
							// to where the rat was.
							startIndex = points.size()-3;
							endIndex = points.size()-2;
							inc = true;
							mSounds[6].play();
							if(!fly){
								mSounds[8].play();
								fly = true;
							}
							move();
						}
						else if(--toFollow == 0){//sigue al ratón por donde este va
							toFollow = 20;
							points.add(new Point(rat.pos.x,rat.pos.y));//agrega su posición
						}
					}
					else if(follow) follow = false;
					mCatSp[num].setPosition(pos.x-G.getX(40),pos.y-G.getY(35));//posicionamos al gato
					// Every 5 ticks the frame advances: walking tiles wrap in groups of four, and
					// tiles from 20 up in groups of three, so 21 → 22 → 23 → 21.
					if(--toChange == 0){//si no ha acabado es porque hay que animarlo en constante movimiento y parpadear
						toChange = 5;
						tile = (byte) mCatSp[num].getCurrentTileIndex();
						if(tile < 20){
							if(++tile%4 == 0) tile-=4;
						}
						else{
							if(++tile%3 == 0) tile-=3;
						}
						mCatSp[num].setCurrentTileIndex(tile);
					}
				}
			}
			else{
				// After 200 sleeping ticks the cat wakes with a new random countdown, and its tile
				// is restored from the stored heading.
				if(--toWake == 0){
					sleep = false;
					toSleep = getRandom(400, 1000);
					mZetaSp[num].setPosition(-1000,0);
					change(ang*toDeg);
					mSounds[9].pause();
				}
			}
		}
		/**
		 * Forward, reaching the list end turns around: with 2 points, indices 1 and 2 become start
		 * 1 and end 0. Backward, each step from a chase point removes the last point, so the cat
		 * retraces and deletes its chase path; once it starts from a patrol point, flying ends.
		 */
		public void move(){
			if(inc){
				startIndex++;
				endIndex++;
				if(endIndex == points.size()){
					endIndex-=2;
					inc = false;
				}
			}
			else{
				// With 5 points and the cat at start 4, backward steps remove points 4, 3 and 2 in
				// turn, leaving segment 1→0 on the patrol, where the next step clears fly.
				if(startIndex >= NCatPts)
					points.remove(points.size()-1);//Eliminar puntos de desplazamiento regulares
				else if(fly){
					fly = false;	//Ha dejado de volar
					mSounds[8].pause();
				}
				startIndex--;
				endIndex--;
				// Walking back past point 0 turns forward again: end -1 becomes 1, giving segment
				// 0→1.
				if(endIndex == -1){
					endIndex+=2;
					inc = true;
				}
			}
			// pos is a fresh copy, so moving the cat never changes a stored waypoint.
			pos = new Point(points.get(startIndex).x,points.get(startIndex).y);
			dist = getDistance(points.get(endIndex), points.get(startIndex));
			// The heading is stored in radians and points from end to start, which draw relies on
			// when it subtracts.
			ang = getAngle(points.get(endIndex), points.get(startIndex))/toDeg;
			// Meows 20% of the time at a segment start, but only when the list is back to its
			// patrol points.
			if(points.size() == NCatPts && Math.random() > 0.8)	mSounds[5].play();
			change(ang*toDeg);
		}
		/**
		 * Speed is 1.5 layout units per tick while flying and 1 otherwise; the angle picks walking
		 * tiles 0/4/8/12/16 or flying tiles 21/24/27/30/33 per 45° sector, with the same flip and
		 * exact-boundary behaviour as Rat.change.
		 */
		public void change(float angle){
			if(fly) vel=G.getX(1.5f);
			else vel=G.getX(1);
			if(angle >= -22.5f && angle < 22.5f){
				if(!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			}
			else if(angle >= 22.5f && angle < 67.5){
				if(!fly) mCatSp[num].setCurrentTileIndex(16);
				else mCatSp[num].setCurrentTileIndex(33);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			}
			else if(angle >= 67.5f && angle < 112.5){
				if(!fly) mCatSp[num].setCurrentTileIndex(4);
				else mCatSp[num].setCurrentTileIndex(24);
			}
			else if(angle >= 112.5f && angle < 157.5){
				if(!fly) mCatSp[num].setCurrentTileIndex(16);
				else mCatSp[num].setCurrentTileIndex(33);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}
			else if(angle >= 157.5f && angle <= 180f){
				if(!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}
			else if(angle < -22.5f && angle > -67.5f){
				if(!fly) mCatSp[num].setCurrentTileIndex(12);
				else mCatSp[num].setCurrentTileIndex(30);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);	
			}
			else if(angle < -67.5f && angle > -112.5f){
				if(!fly) mCatSp[num].setCurrentTileIndex(0);
				else mCatSp[num].setCurrentTileIndex(21);
			}
			else if(angle < -112.5f && angle > -157.5f){
				if(!fly) mCatSp[num].setCurrentTileIndex(12);
				else mCatSp[num].setCurrentTileIndex(30);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);	
			}
			else if(angle < -157.5f && angle >= -180f){
				if(!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}

	/**
	 * Repeats every 0.0333 s, about 30 ticks per second; each tick handles the pending touch
	 * sample, moves the rat and cat, checks cheese pickup and runs the capture countdown, in that
	 * order.
	 */
	private TimerHandler handleGame = new TimerHandler(0.0333333333f, true, new ITimerCallback()
	{
		public void onTimePassed(TimerHandler pTimerHandler)
		{	
			time++;
			byte i;
			// Runs only when a touch sample arrived since the last tick.
			if(px > 0){
				if(clear){	//si está despintando el camino
					// In the clear phase the whole pool and the arrow are hidden and the rat's
					// points dropped before a start point is looked for.
					for(i = 0; i < mPointSp.length; i++){
						mPointSp[i].setPosition(-1000,0);
						mLineSp[i].setPosition(-1000,0);
					}
					mWaySp.setPosition(-1000,0);
					rat.points.clear();
					// The first point is only taken once the finger is more than pointSpacing from
					// the rat's centre; until then clear stays true and the old path keeps being
					// erased each tick.
					if(getDistance(new Point(px,py),rat.pos) > pointSpacing){//si ha recorrido la distancia suficiente
						clear = false;
						rat.points.add(new Point(px,py));//lo añadimos como inicio
						rat.trackId = 0;
						// trackSize 1 lets the rat start walking as soon as this first point is
						// accepted, so it follows the path while the player is still drawing.
						rat.trackSize = 1;
						mPointSp[0].setPosition(px-pointOffsetX,py-pointOffsetY);
						mLineSp[0].setPosition(px,py-pointOffsetY);
						// The first line runs from the new point back to the rat's centre.
						mLineSp[0].setWidth(getDistance(rat.points.get(0),rat.pos));
						mLineSp[0].setRotation(getAngle(rat.points.get(0),rat.pos));
						// The first point is kept only if it lies inside rect and its line hits no
						// platform; otherwise it is removed and clear is set again, so later
						// samples retry.
						if(rect.contains(px, py)){//si el punto se pinta dentro del área de dibujo creamos la línea
							for(i = 0; i < mRectSp.length;i++){						
								if(mRectSp[i].collidesWith(mLineSp[0])){//Verificar que la intersección no caiga dentro de alguna plataforma de construcción
									mPointSp[0].setPosition(-1000,0);
									mLineSp[0].setPosition(-1000,0);
									rat.points.remove(0);
									rat.trackSize = 0;
									clear = true;
									break;
								}
							}
						}
						else{//si el punto se pinta afuera del área de dibujo se quita el punto inicial y se deja libre la variable clear
							mPointSp[0].setPosition(-1000,0);
							mLineSp[0].setPosition(-1000,0);
							rat.points.remove(0);
							rat.trackSize = 0;
							clear = true;
						}
						// An accepted start turns the rat toward its first segment and plays the
						// accept sound.
						if(!clear){
							rat.change(mLineSp[0].getRotation());
							mSounds[0].play();
						}
					}
				}
				else{//si está pintando el camino
					// Drawing stops at 100 points, the size of the sprite pools.
					if(rat.points.size() < 100){
						if(rect.contains(px, py)){//si el punto se pinta dentro del área de dibujo creamos la línea
							// Re-read from the list because Rat.draw clears the points when the
							// rat reaches the last one; then this is 0 and further samples add
							// nothing until a new press on the rat.
							rat.trackSize = (byte) rat.points.size();
							if(rat.trackSize > 0){
								// A point is added only once the finger is more than pointSpacing
								// from the previous point, and its index selects the pool sprites.
								if(getDistance(new Point(px,py),rat.points.get(rat.trackSize-1)) > pointSpacing){//si ha recorrido la distancia suficiente entre puntos
									rat.points.add(new Point(px,py));
									rat.trackSize = (byte) rat.points.size();
									byte idPt = (byte) (rat.trackSize-1);
									mPointSp[idPt].setPosition(px-pointOffsetX,py-pointOffsetY);
									mLineSp[idPt].setPosition(px,py-pointOffsetY);
									mLineSp[idPt].setWidth(getDistance(rat.points.get(idPt),rat.points.get(idPt-1)));
									mLineSp[idPt].setRotation(getAngle(rat.points.get(idPt),rat.points.get(idPt-1)));
									for(i = 0; i < mRectSp.length;i++){						
										// A line crossing a platform discards its point and ends
										// drawing, so the path stops at the previous point and the
										// arrow marks that end.
										if(mRectSp[i].collidesWith(mLineSp[idPt])){//Verificar que la intersección no caiga dentro de alguna plataforma de construcción
											mPointSp[idPt].setPosition(-1000,0);
											mLineSp[idPt].setPosition(-1000,0);
											rat.points.remove(idPt);
											letPoint = false;
											rat.trackSize = (byte) rat.points.size();
											if(rat.trackSize > 0){
												mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
												// Adding 180° turns the arrow from the line's
												// backward rotation to the direction of travel.
												mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation() + 180);
											}
											break;
										}
									}
								}
							}
						}
						else{	//Acabó de pintar
							// A sample outside rect ends drawing, keeping the points already
							// placed.
							letPoint = false;
							rat.trackSize = (byte) rat.points.size();
							if(rat.trackSize > 0){
								mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
								mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation() + 180);
							}
						}
					}
					else{	//Ya solo se permiten cien puntos para construir el recorrido
						// At the cap, drawing ends and the arrow is placed at the last point.
						letPoint = false;
						rat.trackSize = (byte) rat.points.size();
						if(rat.trackSize > 0){
							mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
							mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation() + 180);
						}
					}
				}
				// Marks the sample as consumed, so the next tick does nothing until a new touch
				// event.
				px = -1;
				// After a release the path is finalised here, once the release sample itself has
				// been processed above.
				if(up){	//En caso de que haya terminado de pintar
					up = false;
					letPoint = false;
					rat.trackSize = (byte) rat.points.size();
					if(rat.trackSize > 0){
						mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
						mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation() + 180);
					}
				}
			}
			
			// The rat stops moving once done is set by a win or a capture.
			if(!done) rat.draw();
			for(i=0;i < cats.length;i++){
				// A cat that has caught the rat is no longer updated.
				if(!cats[i].hunted) cats[i].draw();
			}
			for(i=0;i < mCheeseSp.length;i++){
				// Pickup needs an uneaten cheese touching the rat sprite; clearing the modifiers
				// stops the pulse, and the cheese then trails the rat in Rat.draw.
				if(cheeses[i] == -1 && mRatSp.collidesWith(mCheeseSp[i])){
					mCheeseSp[i].clearShapeModifiers();
					mCheeseSp[i].reset();
					cheeses[i] = goal;
					goal++;
					if(goal == mCheeseSp.length){
						// After the last cheese the exit appears and bobs 10 units left and back,
						// 0.5 s each way.
						mExitSp.setPosition(G.getX(310),G.getY(24));
						mExitSp.addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(
								new MoveModifier(0.5f, mExitSp.getX(),mExitSp.getX()-G.getX(10), mExitSp.getY(),mExitSp.getY()),
								new MoveModifier(0.5f, mExitSp.getX()-G.getX(10), mExitSp.getX(), mExitSp.getY(),mExitSp.getY()))));
					}
					mSounds[3].play();
				}
			}
			// Counts the 120 post-capture ticks down; every 6 ticks the smoke advances one of its
			// four tiles, 20 frame steps in about 4 seconds.
			if(toOver > 0){//para terminar el juego
				toOver--;
				if(toOver%6 == 0){
					if(toOver == 0){
						runOnUiThread(new Runnable() {
			                public void run() {
		                    	// The handler is unregistered before restarting so no further tick
		                    	// runs against the finishing activity.
		                    	mEngine.unregisterUpdateHandler(handleGame); 
		        				startActivity(new Intent(Level25543768.this,Level25543768.class));
			                    finish();
			                }
			            });
					}
					byte id = (byte) mSmokeSp.getCurrentTileIndex();
					if(++id==4) id=0;
					mSmokeSp.setCurrentTileIndex(id);
				}
			}
		}
	});
}
