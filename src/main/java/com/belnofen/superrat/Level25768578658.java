/*
 * Runs one level of a path-drawing game on AndEngine. The player touches the rat and drags to lay
 * up to 100 path points, and the rat walks the path segment by segment, picks up the cheese and
 * wins by reaching the exit area. Meanwhile a cat patrols, naps, and chases the rat whenever it
 * comes within 100 units. The touch listener only records the latest coordinates and flags, and a
 * 30-per-second timer consumes them, builds the path, then advances the rat, the cat, cheese
 * pickup and the caught-by-cat countdown. Rat and Cat share the activity's sprites, sounds and the
 * done, goal and time fields, so onLoadScene creates them two seconds after loading and only then
 * starts the timer and touch input.
 */
package com.belnofen.superrat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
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
 * Serves as its own scene touch listener for path drawing; the four buttons handle their own touch
 * areas.
 */
public class Level25768578658 extends MyBaseGameActivity implements Scene.IOnSceneTouchListener{
	private Camera mCamera;
	private Scene mScene;

	/**
	 * Full-screen overlay shown only on completion; the buttons and prizes are added to layer 1
	 * after it, so they draw on top of it.
	 */
	private Sprite mBlackSp;
	
	private Sprite mBackgroundSp;
	private Rat rat;
	/**
	 * Path point markers; index i here, in mLineSp and in rat.points all describe the same point.
	 * Unused sprites are parked at x -1000.
	 */
	private Sprite[] mPointSp;
	private Sprite[] mLineSp;
	/**
	 * Arrow drawn at the last path point once a stroke ends.
	 */
	private Sprite mWaySp;
	private Sprite[] mWaycatSp;
	/**
	 * Each Cat reads mCatSp and mZetaSp at its own num index.
	 */
	private Cat[] cats = new Cat[1];
	private TiledSprite[] mCatSp;
	
	private Sprite[] mZetaSp = new Sprite[3];
	
	private float rawTouchX;
	private float rawTouchY;
	/**
	 * A value above 0 marks a touch waiting for the timer; the timer sets it back to -1 after
	 * handling it.
	 */
	private float touchX = -1;
	private float touchY;
	private TiledSprite mRatSp;
	private TiledSprite mSmokeSp;
	private Sound[] mSounds;
	private Sprite[] mCheeseSp;
	/**
	 * Holds -1 for a cheese not yet taken, otherwise the order in which it was collected.
	 */
	private byte[] cheeses;
	private Sprite[] mRectSp;
	private Sprite mExitSp;
	private Sprite[] mPrizeSp;
	/**
	 * True from a touch-down on the rat until the stroke ends; while false, move and up events are
	 * ignored.
	 */
	private boolean letPoint;
	/**
	 * Set on touch-down so the next tick wipes the old path and starts a new one.
	 */
	private boolean clear;
	/**
	 * Marks that the finger lifted; the timer finalises the path after adding the lift point.
	 */
	private boolean up;
	private Sprite mResetSp;
	private Sprite mBackSp;
	private TiledSprite mPauseSp;
	private boolean pause;
	private Music mMusic;
	// Area in which path points may be placed
	private RectF rect = new RectF(G.getX(55), G.getY(36), G.getX(431), G.getY(291));
	private Sprite mNextSp;
	/**
	 * The rat's centre must enter this area, with every cheese collected, to finish.
	 */
	private RectF rectExit = new RectF(G.getX(323), G.getY(14), G.getX(373), G.getY(50));
	/**
	 * Set on winning or on capture; it stops touch input, rat movement and further capture checks.
	 */
	private boolean done;
	/**
	 * Count of collected cheeses; reaching mCheeseSp.length opens the exit.
	 */
	private byte goal;
	/**
	 * Timer ticks counted only while handleGame is registered, so paused time does not count; 400
	 * ticks is about 13.3 seconds at 30 ticks a second.
	 */
	private int time;
	/**
	 * Ticks left before the level restarts after capture; 120 ticks is four seconds.
	 */
	private byte toOver;
	/**
	 * Power-of-two texture sizes, doubled on hdpi so the larger assets fit.
	 */
	private int texSize8,texSize16,texSize32,texSize64,texSize128,texSize256,texSize512;
	/**
	 * Number of fixed patrol points at the front of a cat's points list; entries after them are
	 * chase waypoints and are removed as the cat walks back.
	 */
	private final byte NCatPts = 2;
	// Radians to degrees
	private final float toDeg = 57.29577f;
	/**
	 * pointOffsetX and pointOffsetY centre the 6-unit point sprites on a touch; pointSpacing is the
	 * minimum gap between path points.
	 */
	private final float pointOffsetX=G.getX(3),pointOffsetY=G.getY(3),pointSpacing=G.getX(10);
	/**
	 * Fires every 1/30 second. It first handles any pending touch, then moves the rat unless done,
	 * moves each cat not yet hunted, checks cheese pickup and runs the capture countdown.
	 */
	private final TimerHandler handleGame = new TimerHandler(1/30f, true, new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			time++;
			byte i;
			// touchX goes back to -1 at the end of this block, so each touch is processed once and
			// only the latest touch since the previous tick counts.
			if (touchX>0) {
				// ACTION_DOWN on the rat sets clear. The old path is wiped, and a new one starts
				// only once the finger is more than pointSpacing from the rat's centre. Until then
				// clear stays true and the next touch tries again.
				if(clear){
					// Hides every point and line sprite and the arrow before the new stroke.
					for(i=0;i<mPointSp.length;i++){
						mPointSp[i].setPosition(-1000, 0);
						mLineSp[i].setPosition(-1000, 0);
					}
					mWaySp.setPosition(-1000, 0);
					rat.points.clear();
					
					if(getDistance(new Point(touchX,touchY),rat.pos)>pointSpacing){
						clear=false;
						rat.points.add(new Point(touchX,touchY));
						// trackSize 1 lets rat.draw start walking toward the first point right
						// away, while the stroke is still being drawn.
						rat.trackId=0;
						rat.trackSize=1;
						
						mPointSp[0].setPosition(touchX-pointOffsetX, touchY-pointOffsetY);
						// The line sprite is anchored at the new point and rotated toward the
						// previous point, or toward the rat for the first one; its width is the
						// segment length, so it spans the segment.
						mLineSp[0].setPosition(touchX, touchY-pointOffsetY);
						mLineSp[0].setWidth(getDistance(rat.points.get(0),rat.pos));
						mLineSp[0].setRotation(getAngle(rat.points.get(0),rat.pos));
						// A first point outside rect, or whose segment from the rat touches an
						// obstacle, is discarded and clear stays true so the next touch retries.
						if(rect.contains(touchX, touchY)){
							for(i=0;i<mRectSp.length;i++){
								if(mRectSp[i].collidesWith(mLineSp[0])){
									mPointSp[0].setPosition(-1000, 0);
									mLineSp[0].setPosition(-1000, 0);
									rat.points.remove(0);
									rat.trackSize=0;
									clear=true;
									break;
								}
							}
						}else{
							mPointSp[0].setPosition(-1000, 0);
							mLineSp[0].setPosition(-1000, 0);
							rat.points.remove(0);
							rat.trackSize=0;
							clear=true;
						}
						
						// Turns the rat toward the first segment and plays the path-start sound.
						if(!clear){
							rat.change(mLineSp[0].getRotation());
							mSounds[0].play();
						}
					}
				}else{
					// The 100 limit matches the sprite array sizes and keeps trackSize inside a
					// byte; at the limit the stroke ends as if the finger lifted.
					if(rat.points.size()<100){
						// Leaving rect ends the stroke: letPoint goes false so later moves are
						// ignored, trackSize is synced and the arrow is placed.
						if (!rect.contains(touchX, touchY)) {
							letPoint=false;
							rat.trackSize=(byte)rat.points.size();
							if (rat.trackSize>0) {
								// The arrow is lifted by 6 so its 12-high sprite is centred on its
								// left-middle pivot. Adding 180 turns the line's rotation, which
								// points back to the previous point, into the direction of travel.
								mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
								mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation()+180);
							}
						}else {
							// Keeping trackSize equal to the list size lets the rat walk on into
							// segments added while it moves.
							rat.trackSize=(byte)rat.points.size();
							if (rat.trackSize>0) {
								
								// Touches nearer than pointSpacing to the last point add nothing.
								// Because later touches are measured against that same point, a
								// slow drag still adds a point once it has covered 10 units in
								// total.
								if(getDistance(new Point(touchX,touchY),rat.points.get(rat.trackSize-1))>pointSpacing){
									rat.points.add(new Point(touchX,touchY));
									rat.trackSize=(byte)rat.points.size();
									i=(byte)(rat.trackSize-1);

									mPointSp[i].setPosition(touchX-pointOffsetX, touchY-pointOffsetY);
									mLineSp[i].setPosition(touchX, touchY-pointOffsetY);
									mLineSp[i].setWidth(getDistance(rat.points.get(i),rat.points.get(i-1)));
									mLineSp[i].setRotation(getAngle(rat.points.get(i),rat.points.get(i-1)));
									// A new segment that overlaps any obstacle is removed and the
									// stroke ends there.
									for(byte j=0;j<mRectSp.length;j++){
										if(mRectSp[j].collidesWith(mLineSp[i])){
											mPointSp[i].setPosition(-1000, 0);
											mLineSp[i].setPosition(-1000, 0);
											rat.points.remove(i);
											letPoint=false;
											rat.trackSize=(byte)rat.points.size();
											if (rat.trackSize>0) {
												mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
												mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation()+180);
											}
											break;
										}
									}

								}
							}
						}
					}else{
						letPoint=false;
						rat.trackSize=(byte)rat.points.size();
						if (rat.trackSize>0) {
							mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
							mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation()+180);
						}
					}
				}
				touchX=-1;
				// Handled after the point code above so the lift position itself can still become
				// the last point.
				if(up){
					up=false;
					letPoint=false;
					rat.trackSize=(byte)rat.points.size();
					if (rat.trackSize>0) {
						mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
						mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation()+180);
					}
				}
			}
			if(!done) rat.draw();
			for(i=0;i<cats.length;i++){
				if(!cats[i].hunted) cats[i].draw();
			}
			// A cheese is taken when the rat sprite overlaps it. Clearing modifiers and calling
			// reset stop its pulsing scale before it starts trailing the rat.
			for (i = 0; i < mCheeseSp.length; i++) {
				if(cheeses[i]==-1){
					if(mRatSp.collidesWith(mCheeseSp[i])){
						mCheeseSp[i].clearShapeModifiers();
						mCheeseSp[i].reset();
						cheeses[i]=goal;
						goal++;
						// With every cheese taken, the exit marker appears and shuttles 10 units
						// left and back, 0.5 seconds each way.
						if (goal==mCheeseSp.length) {
							mExitSp.setPosition(G.getX(310), G.getY(24));
							mExitSp.addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new MoveModifier(0.5f, mExitSp.getX(), mExitSp.getX()-G.getX(10), mExitSp.getY(), mExitSp.getY()), new MoveModifier(0.5f, mExitSp.getX()-G.getX(10), mExitSp.getX(), mExitSp.getY(), mExitSp.getY()))));
						}
						mSounds[3].play();
					}
				}
			}
			// Every sixth tick the smoke advances through its four tiles, so 120 ticks give 20
			// frame changes. At 0 the level restarts on the UI thread, and the timer is
			// unregistered first so it stops ticking.
			if(toOver>0){
				toOver--;
				if(toOver%6==0){
					if(toOver==0) Level25768578658.this.runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							mEngine.unregisterUpdateHandler(handleGame);
							startActivity(new Intent(Level25768578658.this,Level25768578658.class));
							finish();
						}
					});
					byte ti=(byte)mSmokeSp.getCurrentTileIndex(); ti++;
					if (ti==4) ti=0;
					mSmokeSp.setCurrentTileIndex(ti);
				}
			}
	}});
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		System.gc();
	}	
	@Override
	public Engine onLoadEngine() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));
		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(G.getX(480),G.getY(320)), mCamera).setNeedsMusic(true).setNeedsSound(true);
		return new Engine(engineOptions);
	}
	@Override
	public void onLoadResources() {
		// Two layers: 0 holds the backdrop, path, obstacles, markers and cheese, and 1 holds the
		// rat, cat, effects, overlay, buttons and prizes drawn above them.
		mScene = new Scene(2);
		Texture mBackgroundTx;
		TextureRegion mBackgroundRg;
		// The density flag picks the asset folder and the matching texture sizes.
		if(G.hdpi){
			TextureRegionFactory.setAssetBasePath("hdpi/");
			texSize8=16;texSize16=32;texSize32=64;texSize64=128;texSize128=256;texSize256=512;texSize512=1024;
		}else{
			TextureRegionFactory.setAssetBasePath("mdpi/");
			texSize8=8;texSize16=16;texSize32=32;texSize64=64;texSize128=128;texSize256=256;texSize512=512;
		}
		mBackgroundTx = new Texture(texSize512, texSize512, TextureOptions.NEAREST);
		mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "niveles0000.png", 0, 0);
		mBackgroundSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBackgroundRg){
			@Override
			protected void onInitDraw(GL10 pGL) {super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};
		mScene.getLayer(0).addEntity(mBackgroundSp);
		mEngine.getTextureManager().loadTexture(mBackgroundTx);
		
		Texture mExitTx;
		TextureRegion mExitRg;
		mExitTx = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mExitRg = TextureRegionFactory.createFromAsset(mExitTx, this, "salida.png", 0, 0);
		// The exit marker stays off-screen until all cheese is collected.
		mExitSp = new Sprite(-1000, 0, G.getX(23), G.getY(17), mExitRg);
		mScene.getLayer(0).addEntity(mExitSp);
		mEngine.getTextureManager().loadTexture(mExitTx);
		
		Texture mPointTx;
		TextureRegion mPointRg;
		mPointTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mPointRg = TextureRegionFactory.createFromAsset(mPointTx, this, "puntos.png", 0, 0);
		mPointSp=new Sprite[100];
		byte i;
		for(i=0;i<mPointSp.length;i++){
			mPointSp[i] = new Sprite(-1000, 0, G.getX(6), G.getY(6), mPointRg);
			mScene.getLayer(0).addEntity(mPointSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mPointTx);
		
		Texture mLineTx;
		TextureRegion mLineRg;
		mLineTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mLineRg = TextureRegionFactory.createFromAsset(mLineTx, this, "linea.png", 0, 0);
		mLineSp=new Sprite[100];
		for(i=0;i<mLineSp.length;i++){
			// Line sprites are 6 units tall, with rotation and scale centres at their left middle
			// (0, 3), so they pivot on the anchor point and width changes grow from it.
			mLineSp[i] = new Sprite(-1000, 0, G.getX(6), G.getY(6), mLineRg);
			mLineSp[i].setRotationCenter(0, G.getY(3));
			mLineSp[i].setScaleCenter(0, G.getY(3));
			mScene.getLayer(0).addEntity(mLineSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mLineTx);
		
		Texture mWayTx;
		TextureRegion mWayRg;
		mWayTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mWayRg = TextureRegionFactory.createFromAsset(mWayTx, this, "flecha.png", 0, 0);
		mWaySp = new Sprite(-1000, 0, G.getX(12), G.getY(12), mWayRg);
		mWaySp.setRotationCenter(0, G.getY(6));
		mScene.getLayer(0).addEntity(mWaySp);
		mEngine.getTextureManager().loadTexture(mWayTx);
		
		Texture mRectTx;
		TextureRegion mRectRg;
		mRectTx = new Texture(texSize16, texSize16, TextureOptions.NEAREST);
		mRectRg = TextureRegionFactory.createFromAsset(mRectTx, this, "level.png", 0, 0);
		// Eight obstacle rectangles in 480x320 space; any path segment sprite that collides with
		// one is rejected by the timer.
		mRectSp=new Sprite[8];
		
		mRectSp[0] = new Sprite(G.getX(195), G.getY(19), G.getX(127), G.getY(45), mRectRg);
		mRectSp[1] = new Sprite(G.getX(202), G.getY(111), G.getX(113), G.getY(53), mRectRg);
		
		mRectSp[2] = new Sprite(G.getX(53), G.getY(191), G.getX(102), G.getY(18), mRectRg);
		
		mRectSp[3] = new Sprite(G.getX(102), G.getY(261), G.getX(41), G.getY(37), mRectRg);
		mRectSp[4] = new Sprite(G.getX(147), G.getY(242), G.getX(14), G.getY(57), mRectRg);
		mRectSp[5] = new Sprite(G.getX(291), G.getY(238), G.getX(141), G.getY(61), mRectRg);
		
		mRectSp[6] = new Sprite(G.getX(410), G.getY(209), G.getX(32), G.getY(16), mRectRg);
		mRectSp[7] = new Sprite(G.getX(405), G.getY(36), G.getX(31), G.getY(21), mRectRg);
		for(i=0;i<mRectSp.length;i++){
			mScene.getLayer(0).addEntity(mRectSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mRectTx);
		
		Texture mWaycatTx;
		TextureRegion mWaycatRg;
		mWaycatTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mWaycatRg = TextureRegionFactory.createFromAsset(mWaycatTx, this, "puntocat.png", 0, 0);
		mWaycatSp=new Sprite[4];
		for(i=0;i<mWaycatSp.length;i++){
			// Places four 8x8 markers centred at x 370 and y 76, 120, 164 and 208 (top-left y =
			// 44*i+72), along the cat's patrol line from y 76 to 208.
			mScene.getLayer(0).addEntity(new Sprite(G.getX(366), G.getY(44*i+76-4), G.getX(8), G.getY(8), mWaycatRg));
		}
		mEngine.getTextureManager().loadTexture(mWaycatTx);
		
		Texture mCheeseTx;
		TextureRegion mCheeseRg;
		mCheeseTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mCheeseRg = TextureRegionFactory.createFromAsset(mCheeseTx, this, "queso.png", 0, 0);
		mCheeseSp=new Sprite[1];
		// The single cheese sits at (100, 100) and pulses its scale from 1 to 0.25 and back, 1.05
		// seconds each way.
		mCheeseSp[0] = new Sprite(G.getX(100), G.getY(100), G.getX(16), G.getY(16), mCheeseRg);
		for(i=0;i<mCheeseSp.length;i++){
			mCheeseSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new ScaleModifier(1.05f, 1f, 0.25f), new ScaleModifier(1.05f, 0.25f, 1f))));
			mScene.getLayer(0).addEntity(mCheeseSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mCheeseTx);
		
		cheeses=new byte[mCheeseSp.length];
		for(i=0;i<mCheeseSp.length;i++) cheeses[i]=-1;
		
		Texture mRatTx;
		TiledTextureRegion mRatRg;
		mRatTx = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 4x6 grid gives 24 tiles: walking runs of four start at 0, 4, 8, 12 and 16, and tiles
		// 20 to 23 are the idle run, which the rat starts on.
		mRatRg = TextureRegionFactory.createTiledFromAsset(mRatTx, this, "raton.png", 0, 0, 4, 6);
		mRatSp = new TiledSprite(-1000, 0, G.getX(62), G.getY(42), mRatRg);
		mRatSp.setCurrentTileIndex(20);
		mScene.getLayer(1).addEntity(mRatSp);
		mEngine.getTextureManager().loadTexture(mRatTx);
		
		Texture mCatTx;
		TiledTextureRegion mCatRg;
		mCatTx = new Texture(texSize512, texSize512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 6x6 grid gives 36 tiles: walking runs of four below 20, tile 20 for sleeping and
		// flying runs of three from 21 to 35.
		mCatRg = TextureRegionFactory.createTiledFromAsset(mCatTx, this, "gato.png", 0, 0, 6, 6);
		mCatSp = new TiledSprite[1];
		mEngine.getTextureManager().loadTexture(mCatTx);
		mCatSp[0] = new TiledSprite(0,-1000, G.getX(80), G.getY(70), mCatRg);
		mCatSp[0].setCurrentTileIndex(0);
		for(i=0;i<mCatSp.length;i++){
			// Scale centre for the shrink to half size on capture.
			mCatSp[i].setScaleCenter(G.getX(40), G.getY(30));
			mScene.getLayer(1).addEntity(mCatSp[i]);
		}
		
		Texture mZetaTx;
		TextureRegion mZetaRg;
		mZetaTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mZetaRg = TextureRegionFactory.createFromAsset(mZetaTx, this, "zeta.png", 0, 0);
		for(i=0;i<mZetaSp.length;i++){
			// Three sleep markers are made, but each cat only uses the one at its num.
			mZetaSp[i] = new Sprite(0, -1000, G.getX(12), G.getY(12), mZetaRg);
			mZetaSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new ScaleModifier(1.5f, 1f, 0.2f), new ScaleModifier(1.5f, 0.2f, 1f))));
			mScene.getLayer(1).addEntity(mZetaSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mZetaTx);
		
		Texture mSmokeTx;
		TiledTextureRegion mSmokeRg;
		mSmokeTx = new Texture(texSize128, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 2x2 grid gives the four smoke frames cycled during the capture countdown.
		mSmokeRg = TextureRegionFactory.createTiledFromAsset(mSmokeTx, this, "humo.png", 0, 0, 2, 2);
		mSmokeSp = new TiledSprite(-1000, 0, G.getX(100), G.getY(100), mSmokeRg);
		mSmokeSp.setCurrentTileIndex(0);
		mScene.getLayer(1).addEntity(mSmokeSp);
		mEngine.getTextureManager().loadTexture(mSmokeTx);
		
		Texture mBlackTx;
		TextureRegion mBlackRg;
		mBlackTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "negro.png", 0, 0);
		mBlackSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBlackRg);
		mScene.getLayer(1).addEntity(mBlackSp);
		mBlackSp.setVisible(false);
		mEngine.getTextureManager().loadTexture(mBlackTx);
		
		Texture mResetTx;
		TextureRegion mResetRg;
		mResetTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mResetRg = TextureRegionFactory.createFromAsset(mResetTx, this.getApplicationContext(), "restar.png", 0, 0);
		// Restarts this level as a new activity, so every field starts fresh.
		mResetSp = new Sprite(G.getX(360), G.getY(265), G.getX(55), G.getY(55), mResetRg) {	
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					mResetSp.setColor(0,0,1);
					mSounds[2].play();
					startActivity(new Intent(Level25768578658.this,Level25768578658.class));
					finish();
				}
				return true;
		}};
		mScene.getLayer(1).addEntity(mResetSp);
		mEngine.getTextureManager().loadTexture(mResetTx);

		Texture mPauseTx;
		TiledTextureRegion mPauseRg;
		mPauseTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, this.getApplicationContext(), "pause.png", 0, 0, 2, 1);
		mPauseSp = new TiledSprite(G.getX(425), G.getY(265), G.getX(55), G.getY(55), mPauseRg) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					// Pausing unregisters the timer, which freezes movement and the time count;
					// onSceneTouchEvent also ignores touches while paused.
					pause=!pause;
					if (pause) {
						mEngine.unregisterUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(1);
					}else {
						mEngine.registerUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(0);
					}
					mSounds[2].play();
				}
				return true;
		}};
		mScene.getLayer(1).addEntity(mPauseSp);
		mEngine.getTextureManager().loadTexture(mPauseTx);
		
		Texture mNextTx;
		TextureRegion mNextRg;
		mNextTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mNextRg = TextureRegionFactory.createFromAsset(mNextTx, this.getApplicationContext(), "next.png", 0, 0);
		// The next button stays off-screen until the level is completed.
		mNextSp = new Sprite(-1000, 0, G.getX(55), G.getY(55), mNextRg) {	
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					mNextSp.setColor(0,0,1);
					mSounds[2].play();
					startActivity(new Intent(Level25768578658.this,Level2567576.class));
					finish();
				}
				return true;
		}};
		mScene.getLayer(1).addEntity(mNextSp);
		mEngine.getTextureManager().loadTexture(mNextTx);
		
		Texture mBackTx;
		TextureRegion mBackRg;
		mBackTx = new Texture(texSize128, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBackRg = TextureRegionFactory.createFromAsset(mBackTx, this.getApplicationContext(), "back_menu.png", 0, 0);
		mBackSp = new Sprite(G.getX(5), G.getY(5), G.getX(74), G.getY(24), mBackRg){ 
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					mSounds[2].play();
					mBackSp.setColor(0.38f, 0.25f, 0.04f);
					startActivity(new Intent(Level25768578658.this,Menu.class));
					finish();
				}
			return true;}};
		mScene.getLayer(1).addEntity(mBackSp);
		mEngine.getTextureManager().loadTexture(mBackTx);
		
		Texture []mPrizeTx=new Texture[3];
		TextureRegion []mPrizeRg=new TextureRegion[3];
		mPrizeSp = new Sprite[3];
		for(i=0;i<mPrizeSp.length;i++){
			mPrizeTx[i] = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// The three prize textures are indexed by the p chosen on completion.
			mPrizeRg[i] = TextureRegionFactory.createFromAsset(mPrizeTx[i], this, "trofeo"+i+".png", 0, 0);
			mPrizeSp[i] = new Sprite(-1000,0, G.getX(256), G.getY(192), mPrizeRg[i]);
			mScene.getLayer(1).addEntity(mPrizeSp[i]);
		}
		mEngine.getTextureManager().loadTextures(mPrizeTx);
		
		try {
			// Music loops at 70% of G.volume. Sound slots: 0 path start, 1 idle, 2 buttons, 3
			// cheese, 4 completion, 5 patrol, 6 chase start, 7 capture, 8 flying loop, 9 sleeping
			// loop.
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/misterio.ogg");
			mMusic.setLooping(true);
			mMusic.setVolume(G.volume*0.7f);
			mMusic.play();
			SoundFactory.setAssetBasePath("sounds/");
			mSounds=new Sound[10];
			mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "listo.ogg");
			mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "espera.ogg");
			mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "button.ogg");
			mSounds[3] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "estrella.ogg");
			mSounds[4] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "completado.ogg");
			mSounds[5] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "meow.ogg");
			mSounds[6] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "ready.ogg");
			mSounds[7] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "ataque.ogg");
			mSounds[8] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "chopper.ogg");
			mSounds[9] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sleep.ogg");
			for(i=0;i<mSounds.length;i++) mSounds[i].setVolume(G.volume);
			mSounds[8].setLooping(true);
			mSounds[9].setLooping(true);
		} catch (Exception e) {	}
	}
	@Override
	public Scene onLoadScene() {
		// The rat and cat constructors use sprites and sounds, so they, touch input and the timer
		// start only after the two-second delay.
		mEngine.setScene(mScene);
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
		   public void run() {
			   rat=new Rat();
			   cats[0]=new Cat(0);
			   mScene.setOnSceneTouchListener(Level25768578658.this);
			   mScene.getLayer(1).registerTouchArea(mResetSp);
			   mScene.getLayer(1).registerTouchArea(mPauseSp);
			   mScene.getLayer(1).registerTouchArea(mNextSp);
			   mScene.getLayer(1).registerTouchArea(mBackSp);
			   mEngine.registerUpdateHandler(handleGame);
			   handler.removeCallbacks(this);
		   }
		};
		handler.postDelayed(r, 2000);
		return mScene;	
	}
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event) {
		if (!pause) {
			if(!done){
				rawTouchX = event.getX();
			    rawTouchY = event.getY();
				if(event.getAction()==TouchEvent.ACTION_DOWN){
					// A stroke starts only on a touch-down inside the rat sprite. trackSize -10
					// halts the rat, since draw moves only while it is above 0, until the timer
					// rebuilds the path.
					if(mRatSp.contains(rawTouchX, rawTouchY)){
						touchX=rawTouchX;
						touchY=rawTouchY;
						clear=true;
						letPoint=true;
						rat.trackSize=-10;
						up=false;
					}
				}else if(event.getAction()==TouchEvent.ACTION_UP){
					// The lift position is stored once, and up tells the timer to finalise after
					// adding it.
					if(letPoint){
						touchX=rawTouchX;
						touchY=rawTouchY;
						letPoint=false;
						up=true;
					}
				}else{
					// Move events just overwrite the pending position, so points are sampled at
					// the timer's rate.
					if(letPoint){
						touchX=rawTouchX;
						touchY=rawTouchY;
					}
				}
			}
		}
		// Returns true to consume every scene touch.
		return true;
	}
	/**
	 * The rat's state: pos is its centre, points the path, trackId the segment being walked and
	 * trackSize the count of segments, with 0 or less keeping it still.
	 */
	public class Rat{
		public Point pos;
		public ArrayList<Point> points;
		public byte trackId,trackSize;
		public float vel;
		public float angCos,angSin;
		public byte toChange;
		/**
		 * Starts centred at (80, 254); the sprite is offset by half its 62x42 size.
		 */
		public Rat() {
			toChange=5;
			trackId=0;
			trackSize=0;
			vel=G.getX(2);
			points = new ArrayList<Point>();
			pos = new Point(G.getX(80), G.getY(254));
			mRatSp.setPosition(pos.x - G.getX(31), pos.y - G.getY(21));
		}
		/**
		 * The current line's rotation points back from its target point, so subtracting vel times
		 * its cosine and sine moves the rat toward the target. Shrinking the line by vel keeps
		 * only the part between the rat and the target visible; a 30-unit segment at vel 2 takes
		 * 15 ticks.
		 */
		public void draw(){
			if(trackSize>0){
				angCos=(float)Math.cos(mLineSp[trackId].getRotation()/toDeg);
				angSin=(float)Math.sin(mLineSp[trackId].getRotation()/toDeg);
				pos.x -= vel*angCos;
				pos.y -= vel*angSin;
				mLineSp[trackId].setWidth(mLineSp[trackId].getWidth()-vel);
				// Winning needs the centre inside rectExit and every cheese taken. The UI-thread
				// block saves progress, hides play objects and shows the result screen; return
				// skips animation for this tick.
				if (rectExit.contains(pos.x, pos.y) && goal==mCheeseSp.length) {
					done=true;
					runOnUiThread(new Runnable() {			
							@Override
							public void run() {
								// Sets the second character of G.stages to '1' and saves the
								// string under "stages" in the "SUPER_RAT" preferences.
								char [] st=G.stages.toCharArray();
								st[1]='1';
								G.stages=String.valueOf(st);
								SharedPreferences settings;
								SharedPreferences.Editor editor;
								settings =getSharedPreferences("SUPER_RAT", Context.MODE_PRIVATE);
								editor=settings.edit();
								editor.putString("stages", G.stages).commit();
								mRatSp.setPosition(-1000, 0);
								pos.x=-1000;
								pos.y=0;
								mExitSp.clearShapeModifiers();
								mExitSp.setPosition(-1000, 0);
								for(byte i=0;i<goal;i++) mCheeseSp[i].setPosition(0, -1000);
								for(byte i=0;i<mPointSp.length;i++){
									mPointSp[i].setPosition(-1000, 0);
									mLineSp[i].setPosition(-1000, 0);
								}
								mWaySp.setPosition(-1000, 0);
								mPauseSp.setPosition(-1000, 0);
								mResetSp.setPosition(G.getX(170), G.getY(200));
								mNextSp.setPosition(G.getX(255), G.getY(200));
								mBackSp.setPosition(G.getX(203), G.getY(270));
								mBlackSp.setVisible(true);
								// Prize by elapsed ticks: under 400 gives 0, under 800 gives 1,
								// otherwise 2; for example, time 650 gives p = 1.
								byte p=2;
								if (time<400){
									p=0;
								}else if(time<800){
									p=1;
								}
								mPrizeSp[p].setPosition(G.getX(112), 0);
								mPrizeSp[p].addShapeModifier(new ScaleModifier(1f, 0f, 1f));
								mSounds[4].play();
							}
						});
					return;
				}else{
					// Each carried cheese trails the rat by i+1 spacings, since the cosine and
					// sine point backward along the segment.
					for(byte i=0;i<goal;i++) mCheeseSp[cheeses[i]].setPosition(pos.x+pointSpacing*(i+1)*angCos, pos.y+pointSpacing*(i+1)*angSin);
					// Once the segment is used up, the rat snaps onto its point to drop any
					// overshoot, and that point and line are hidden.
					if(mLineSp[trackId].getWidth()<=0){
						pos.x = points.get(trackId).x;
						pos.y = points.get(trackId).y;
						mPointSp[trackId].setPosition(-1000, 0);
						mLineSp[trackId].setPosition(-1000, 0);
						trackId++;
						// At the path's end the list is cleared, trackSize -10 stops movement and
						// the idle tile 20 is shown.
						if (trackId==trackSize) {
							trackSize=-10;
							trackId=0;
							points.clear();
							mWaySp.setPosition(-1000,0);
							for(byte i=0;i<mPointSp.length;i++){
								mPointSp[i].setPosition(-1000, 0);
								mLineSp[i].setPosition(-1000, 0);
							}
							mRatSp.setCurrentTileIndex(20);
						}else{
							change(mLineSp[trackId].getRotation());
						}
					}
					mRatSp.setPosition(pos.x - G.getX(31), pos.y - G.getY(21));
				}
			}

			// Every 5 ticks a walking tile advances within its run of four (8, 9, 10, 11, back to
			// 8). Idle tiles 20 to 23 advance with 30% chance, and on wrapping to 20 play sound 1
			// with 40% chance.
			toChange--;
			if (toChange==0) {
				toChange=5;
				int id=mRatSp.getCurrentTileIndex();
				if(id<20){
					id++;
					if(id%4==0) id-=4;
				}else{
					if(Math.random()>0.7){
						id++;
						if(id==24){
							id=20;
							if (Math.random()>0.6) mSounds[1].play();
						}
					}
				}
				mRatSp.setCurrentTileIndex(id);
			}
		}
		/**
		 * Rotates carried cheese to the segment angle and picks the rat tile and horizontal flip
		 * from the 45-degree sector that holds the line rotation in degrees.
		 */
		public void change(float angle){
			for(byte i=0;i<goal;i++) mCheeseSp[cheeses[i]].setRotation(angle);
			if(angle>=-22.5f && angle<22.5){
				mRatSp.setCurrentTileIndex(8); mRatSp.getTextureRegion().setFlippedHorizontal(true);
			}else if(angle>=22.5f && angle<67.5){
				mRatSp.setCurrentTileIndex(16); mRatSp.getTextureRegion().setFlippedHorizontal(true);
			}else if(angle>=67.5f && angle<112.5){
				mRatSp.setCurrentTileIndex(4);
			}else if(angle>=112.5f && angle<157.5){
				mRatSp.setCurrentTileIndex(16); mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}else if(angle>=157.5f && angle<=180){
				mRatSp.setCurrentTileIndex(8); mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}else if(angle<-22.5f && angle>-67.5f){
				mRatSp.setCurrentTileIndex(12); mRatSp.getTextureRegion().setFlippedHorizontal(true);
			}else if(angle<-67.5f && angle>-112.5f){
				mRatSp.setCurrentTileIndex(0);
			}else if(angle<-112.5f && angle>-157.5f){
				mRatSp.setCurrentTileIndex(12); mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}else if(angle<-157.5f && angle>=-180){
				mRatSp.setCurrentTileIndex(8); mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}
	/**
	 * A cat walks from points[startIndex] toward points[endIndex], with inc giving the direction
	 * through the list. The first NCatPts entries are its patrol, and later ones are chase
	 * waypoints.
	 */
	public class Cat{
		public Point pos;
		public ArrayList<Point> points;
		public float dist;
		public float vel;
		public float ang;
		public boolean inc=true,follow=false,hunted=false,fly=false,sleep=false;
		private byte tile,num;
		private byte toChange=5;
		private byte toFollow=20;
		/**
		 * Starting at -1 and 0 makes the first move() walk from point 0 toward point 1.
		 */
		private int startIndex=-1,endIndex=0,toWake=200;
		private int toSleep;
		/**
		 * Patrols between (370, 76) and (370, 208) and first falls asleep 400 to 1000 ticks after
		 * creation.
		 */
		public Cat(int num) {
			tile=0;
			this.num=(byte)num;
			vel=G.getX(1);
			points = new ArrayList<Point>();
			switch (num) {
			case 0:
				points.add(new Point(G.getX(370), G.getY(76)));
				points.add(new Point(G.getX(370), G.getY(208)));
				break;
			}
			
			toSleep=getRandom(400, 1000);
			
			move();
		}
		public void draw(){
			if(!sleep){
				// The sleep countdown runs only while not flying, so a chasing cat never dozes
				// off.
				if(!fly){
					toSleep--;
					if(toSleep==0){
						// 200 ticks of sleep is about 6.7 seconds, with the sleep marker above the
						// cat and the sleep sound looping.
						sleep=true;toWake=200;
						mCatSp[num].setCurrentTileIndex(20);
						mZetaSp[num].setPosition(pos.x,pos.y-G.getY(20));
						mSounds[9].play();
					}
				}
				if(!sleep){
					// ang, in radians, points from the end point back to the start, so subtracting
					// moves the cat toward the end point.
					pos.x-=vel*Math.cos(ang);
					pos.y-=vel*Math.sin(ang);
					dist-=vel;
					// Capture happens when the cat's centre lies inside the rat sprite. Everything
					// is cleared, the smoke appears at the rat, and toOver starts the restart
					// countdown.
					if(!done && mRatSp.contains(pos.x, pos.y)){
						done=true;
						hunted=true;
						toOver=120;
						for(byte i=0;i<goal;i++) mCheeseSp[cheeses[i]].setPosition(0, -1000);
						for(byte i=0;i<mPointSp.length;i++){
							mPointSp[i].setPosition(-1000, 0);
							mLineSp[i].setPosition(-1000, 0);
						}
						mWaySp.setPosition(-1000, 0);
						mBackSp.setPosition(-1000, 0);
						mPauseSp.setPosition(-1000, 0);
						mResetSp.setPosition(-1000, 0);
						mSmokeSp.setPosition(rat.pos.x-G.getX(50), rat.pos.y-G.getY(50));
						pos.x=rat.pos.x;
						pos.y=rat.pos.y;
						mCatSp[num].setScale(0.5f);
						mSounds[8].pause();
						mSounds[7].play();
					}
					if(dist<=0) move();
					// The chase starts within 100 units. Appending the cat's and rat's positions
					// and setting the indices one below means move() then walks from the cat's
					// spot to the rat's: with 4 points, start 1 and end 2 become 2 and 3.
					if(Math.hypot(pos.x-rat.pos.x, pos.y-rat.pos.y)<G.getX(100)){
						if(!follow){
							follow=true;
							points.add(new Point(pos.x,pos.y));
							points.add(new Point(rat.pos.x,rat.pos.y));
							startIndex=points.size()-2-1;
							endIndex=points.size()-1-1;
							inc=true;
							mSounds[6].play();
							if(!fly){
								mSounds[8].play();
								fly=true;
							}
							move();
						}else{
							// While still in range, the rat's position is appended every 20 ticks,
							// so the cat keeps extending its route toward the rat.
							toFollow--;
							if(toFollow==0){
								toFollow=20;
								points.add(new Point(rat.pos.x,rat.pos.y));
							}
						}
					}else if(follow){
						follow=false;
					}
					// The sprite is offset by 40 and 35 so pos acts as the cat's centre.
					mCatSp[num].setPosition(pos.x-G.getX(40), pos.y-G.getY(35));
					
					// Every 5 ticks, tiles below 20 cycle in runs of four and flying tiles cycle
					// in runs of three, for example 27, 28, 29, back to 27.
					toChange--;
					if (toChange==0) {
						toChange=5;
						tile=(byte)mCatSp[num].getCurrentTileIndex();
						if(tile<20){
							tile++;
							if(tile%4==0) tile-=4;
						}else{
							tile++;
							if(tile%3==0) tile-=3;
						}
						mCatSp[num].setCurrentTileIndex(tile);
					}
				}
				
			}else{
				// After toWake reaches 0 the cat wakes, draws a new sleep delay and re-picks its
				// tile for the current heading.
				toWake--;
				if(toWake==0){
					sleep=false;
					toSleep=getRandom(400, 1000);
					mZetaSp[num].setPosition(-1000,0);
					change(ang*toDeg);
					mSounds[9].pause();
				}
			}
		}
		/**
		 * Bounces along the list. For two points, the indices go start 0 end 1, then start 1 end 0
		 * (end hit size and stepped back by 2), then start 0 end 1 again.
		 */
		public void move(){
			if(inc){
				startIndex++;
				endIndex++;
				if(endIndex==points.size()){
					endIndex-=2;inc=false;
				}
			}else{
				// Walking back with startIndex at 2 or more drops the last chase waypoint, so the
				// chase trail is consumed. Reaching the patrol again ends flying and its sound.
				if(startIndex>=NCatPts) points.remove(points.size()-1);
				else if(fly){
					fly=false;
					mSounds[8].pause();
				}
				startIndex--;
				endIndex--;
				if(endIndex==-1){
					endIndex+=2;inc=true;
				}
			}
			// A fresh Point is made because pos changes every tick and must not alter the stored
			// waypoint.
			pos=new Point(points.get(startIndex).x,points.get(startIndex).y);
			dist=getDistance(points.get(endIndex), points.get(startIndex));
			ang=getAngle(points.get(endIndex), points.get(startIndex))/toDeg;
			// The patrol sound has a 20% chance per turn, and only on the two-point patrol route.
			if(points.size()==NCatPts && Math.random()>0.8) mSounds[5].play();
			change(ang*toDeg);
		}
		/**
		 * Sets speed to 1.5 units when flying, else 1, then picks the walking or flying tile and
		 * the flip from the 45-degree sector of the angle in degrees.
		 */
		public void change(float angle){
			if(fly) vel=G.getX(1.5f);
			else vel=G.getX(1);
			if(angle>=-22.5f && angle<22.5){
				if(!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			}else if(angle>=22.5f && angle<67.5){
				if(!fly) mCatSp[num].setCurrentTileIndex(16);
				else mCatSp[num].setCurrentTileIndex(33);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			}else if(angle>=67.5f && angle<112.5){
				if(!fly) mCatSp[num].setCurrentTileIndex(4);
				else mCatSp[num].setCurrentTileIndex(24);
			}else if(angle>=112.5f && angle<157.5){
				if(!fly) mCatSp[num].setCurrentTileIndex(16);
				else mCatSp[num].setCurrentTileIndex(33);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}else if(angle>=157.5f && angle<=180){
				if(!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}else if(angle<-22.5f && angle>-67.5f){
				if(!fly) mCatSp[num].setCurrentTileIndex(12);
				else mCatSp[num].setCurrentTileIndex(30);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			}else if(angle<-67.5f && angle>-112.5f){
				if(!fly) mCatSp[num].setCurrentTileIndex(0);
				else mCatSp[num].setCurrentTileIndex(21);
			}else if(angle<-112.5f && angle>-157.5f){
				if(!fly) mCatSp[num].setCurrentTileIndex(12);
				else mCatSp[num].setCurrentTileIndex(30);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}else if(angle<-157.5f && angle>=-180){
				if(!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}
			
		}
	}
	public class Point{
		public float x=0;
		public float y=0;
		public Point (float x,float y) {this.x=x;this.y=y;	}
	}
	/**
	 * Rounds a uniform value in [inf, sup] to an int, so both ends can occur; (400, 1000) gives
	 * 400 to 1000.
	 */
	public int getRandom(final double inf, final double sup) {return (int) Math.round(inf + (sup-inf) * Math.random());	}
	/**
	 * Straight-line distance between the two points.
	 */
	public float getDistance (Point from, Point to) {return (float)Math.hypot(from.x - to.x, from.y - to.y);}
	/**
	 * Angle in degrees, in (-180, 180], of the direction from 'from' to 'to'.
	 */
	public float getAngle(Point from,Point to){return toDeg*(float)Math.atan2(to.y - from.y, to.x - from.x);}
	@Override
	public void onLoadComplete() {}
	@Override
	public void onPause() {
		super.onPause();
		if (mMusic != null) mMusic.pause();
		if (mSounds != null) {
			for (byte i = 0; i < mSounds.length; i++) {
				if (mSounds[i] != null) mSounds[i].setVolume(0);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mMusic != null) mMusic.resume();
		if (mSounds != null) {
			for (byte i = 0; i < mSounds.length; i++) {
				if (mSounds[i] != null) mSounds[i].setVolume(G.volume);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mEngine.getScene().clearChildScene();
		mEngine.getScene().clearTouchAreas();
		mEngine.getScene().clearUpdateHandlers();
		System.gc();
	}
	@Override
	public void onBackPressed() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
