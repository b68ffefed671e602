/*
 * Runs one level of a path-drawing chase game. The player drags from the rat sprite to lay a trail
 * of points, and the rat walks that trail while a cat patrols a fixed route and chases the rat
 * when it gets close. Touch events only record the latest position in pendingX and pendingY plus a
 * few flags. The 30-per-second handleGame timer consumes that state: it extends or restarts the
 * Rat's point list, moves the Rat and each uncaught Cat, collects cheese and runs the capture
 * countdown. Rat.draw and Cat.draw share done, goal and cheeses, so whichever ends the level first
 * blocks the other.
 */
package com.belnofen.superrat;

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
 * Scene touches go to onSceneTouchEvent, while the four buttons get their own touch areas,
 * registered in onLoadScene. Positions are given in a 480 by 320 design space converted through
 * G.getX and G.getY. Sprites parked at an x or y of -1000 are hidden off-screen rather than
 * detached.
 */
public class Level2587658 extends MyBaseGameActivity implements Scene.IOnSceneTouchListener {
    /**
     * Number of fixed patrol points a cat starts with. Cat.move only trims points appended beyond
     * this count, and only a cat holding exactly this many points may meow.
     */
    private final byte catPointCount = 2;
    /**
     * Converts radians to degrees. getAngle multiplies by it, and Rat.draw and Cat.move divide by
     * it to get radians back for cos, sin and the cat's heading.
     */
    private final float degreesPerRadian = 57.29577F;
    /**
     * Half of the 6-unit dot size, so a dot placed at the point minus this offset is centred on
     * the point.
     */
    private final float pointOffsetX = G.getX(3);
    private final float pointOffsetY = G.getY(3);
    /**
     * Minimum spacing between accepted path points, and also the gap between the rat and each
     * cheese it carries.
     */
    private final float lineStep = G.getX(10);
    /**
     * Set by a touch-down on the rat. It is cleared when the drag is released, hits a wall, leaves
     * the drawing area or fills all 100 slots, and only while it is set do moves and the release
     * update the pending position.
     */
    private boolean letPoint = false;
    /**
     * Set on touch-down so that the next consumed position starts a fresh path from the rat. It
     * stays set until a first point far enough from the rat and clear of walls is accepted.
     */
    private boolean clear = false;
    /**
     * Marks that the pending position came from ACTION_UP, so the timer finalises the path and
     * places the arrow after handling that position.
     */
    private boolean touchReleased = false;
    private boolean pause = false;
    /**
     * A pendingX of -1 means nothing is waiting. The timer tests pendingX > 0, so a touch at x 0
     * is ignored too, and it resets pendingX to -1 after each handling.
     */
    private float touchX, touchY, pendingX = -1, pendingY;

    private Rat rat;
    private Sprite[] mCheeseSp;
    /**
     * Timer ticks since play started. At 30 ticks per second it picks the prize on winning, and it
     * stops counting while paused because the handler is unregistered.
     */
    private int time = 0;
    private Sprite mExitSp, mWaySp, mBlackSp;
    private TiledSprite mRatSp, mSmokeSp;
    private Sprite[] mPointSp;
    private Sprite[] mLineSp;
    private Sprite[] mPrizeSp = new Sprite[3];
    private Sprite[] mRectSp;
    private Sprite[] mWaycatSp;
    private Sprite mNextSp, mBackSp, mResetSp, mBackgroundSp;
    private TiledSprite mPauseSp;
    private Sprite[] mZetaSp = new Sprite[3];
    private TiledSprite[] mCatSp = new TiledSprite[1];
    private Scene mScene;
    private Camera mCamera;
    /**
     * Sized one. Cat(num) uses num to index mCatSp and mZetaSp, so each cat needs sprites at its
     * own index.
     */
    private Cat cats[] = new Cat[1];
    private Music mMusic = null;
    /**
     * Slot 2 plays for every button, 0 when a path starts, 3 on each cheese, 4 on winning and 7 on
     * capture. Slot 8 loops while a cat flies and slot 9 while it sleeps.
     */
    private Sound[] mSounds;
    /**
     * Texture edge lengths, set in onLoadResources before any texture is created and doubled for
     * the hdpi assets.
     */
    private int texSize512, texSize256, texSize128, texSize64, texSize32, texSize16, texSize8;
    /**
     * Area where path points may be placed; a point outside it ends the drag.
     */
    private RectF rect = new RectF(G.getX(55), G.getY(36), G.getX(431), G.getY(291));
    /**
     * Exit zone. The rat's centre entering it wins only once every cheese has been collected.
     */
    private RectF rectExit = new RectF(G.getX(323), G.getY(14), G.getX(373), G.getY(50));
    /**
     * Set once the level is won or the rat is caught. It stops rat movement, touch handling and
     * any further capture.
     */
    private boolean done = false;
    /**
     * cheeses holds -1 for each uncollected cheese and otherwise the value goal had at pickup.
     * goal counts the cheeses collected, and toOver counts down the ticks of the capture
     * animation.
     */
    private byte cheeses[], goal = 0, toOver = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the zoom transition for the activity switch; the scene itself is built in
        // onLoadResources and onLoadScene.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        System.gc();
    }

    @Override
    public Engine onLoadEngine() {
        // Keeps the screen on during play. The camera and the ratio policy both use the 480 by 320
        // design size scaled through G, so other aspect ratios keep the same proportions.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCamera = new Camera(0, 0, G.getX(480), G.getY(320));
        EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(G.getX(480), G.getY(320)), mCamera);
        // Music and sound are enabled because onLoadResources creates both through the engine's
        // managers.
        engineOptions.setNeedsMusic(true).setNeedsSound(true);
        return new Engine(engineOptions);
    }

    @Override
    public void onLoadResources() {
        Texture mBackgroundTx;
        TextureRegion mBackgroundRg;

        Texture mExitTx;
        TextureRegion mExitRg;

        Texture mCheeseTx;
        TextureRegion mCheeseRg;

        Texture mRectTx;
        TextureRegion mRectRg;

        Texture mWayTx, mLineTx, mPointTx, mSmokeTx;
        TextureRegion mWayRg, mLineRg, mPointRg;

        Texture mWaycatTx;
        TextureRegion mWaycatRg;

        Texture mRatTx;
        TiledTextureRegion mRatRg;

        Texture mCatTx;
        TiledTextureRegion mCatRg;

        Texture mZetaTx;
        TextureRegion mZetaRg;

        Texture mPauseTx, mResetTx, mNextTx, mBlackTx, mBackTx;
        TextureRegion mResetRg, mBlackRg, mBackRg, mNextRg;
        TiledTextureRegion mPauseRg, mSmokeRg;

        Texture mPrizeTx[] = new Texture[3];
        TextureRegion mPrizeRg[] = new TextureRegion[3];

        // Two layers. Layer 0 holds the background, path, walls and cheese; layer 1 holds the rat,
        // cat, smoke, overlay, buttons and prizes, which therefore draw on top.
        mScene = new Scene(2);

        // hdpi picks the hdpi asset folder and doubles every texture size so the larger images
        // fit.
        if(G.hdpi) {
            TextureRegionFactory.setAssetBasePath("hdpi/");
            texSize8 = 16;
            texSize16 = 32;
            texSize32 = 64;
            texSize64 = 128;
            texSize128 = 256;
            texSize256 = 512;
            texSize512 = 1024;
        }
        else {
            TextureRegionFactory.setAssetBasePath("mdpi/");
            texSize8 = 8;
            texSize16 = 16;
            texSize32 = 32;
            texSize64 = 64;
            texSize128 = 128;
            texSize256 = 256;
            texSize512 = 512;
        }

        mBackgroundTx = new Texture(texSize512, texSize512, TextureOptions.NEAREST);
        mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "niveles0000.png", 0, 0);
        mBackgroundSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBackgroundRg) {

            @Override
            protected void onInitDraw(GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }

        };
        mScene.getLayer(0).addEntity(mBackgroundSp);
        mEngine.getTextureManager().loadTexture(mBackgroundTx);

        mExitTx = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mExitRg = TextureRegionFactory.createFromAsset(mExitTx, this, "salida.png", 0, 0);
        // Exit marker starts hidden and is moved on-screen once every cheese is collected.
        mExitSp = new Sprite(-1000, 0, G.getX(23), G.getY(17), mExitRg);
        mScene.getLayer(0).addEntity(mExitSp);
        mEngine.getTextureManager().loadTexture(mExitTx);

        mPointTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mPointRg = TextureRegionFactory.createFromAsset(mPointTx, this, "puntos.png", 0, 0);
        // 100 dot sprites and 100 line sprites are preallocated, one pair per path point, which is
        // why the path is capped at 100 points.
        mPointSp = new Sprite[100];
        for(byte i = 0; i < mPointSp.length; i++) {
            mPointSp[i] = new Sprite(-1000, 0, G.getX(6), G.getY(6), mPointRg);
            mScene.getLayer(0).addEntity(mPointSp[i]);
        }
        mEngine.getTextureManager().loadTexture(mPointTx);

        mLineTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mLineRg = TextureRegionFactory.createFromAsset(mLineTx, this, "linea.png", 0, 0);
        mLineSp = new Sprite[100];
        for(byte i = 0; i < mLineSp.length; i++) {
            mLineSp[i] = new Sprite(-1000, 0, G.getX(6), G.getY(6), mLineRg);
            // Rotating and scaling about the left-middle edge keeps each line's start fixed on its
            // own point, whatever its rotation and width.
            mLineSp[i].setRotationCenter(0, G.getY(3));
            mLineSp[i].setScaleCenter(0, G.getY(3));
            mScene.getLayer(0).addEntity(mLineSp[i]);
        }
        mEngine.getTextureManager().loadTexture(mLineTx);

        mWayTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mWayRg = TextureRegionFactory.createFromAsset(mWayTx, this, "flecha.png", 0, 0);
        mWaySp = new Sprite(-1000, 0, G.getX(12), G.getY(12), mWayRg);
        // The arrow pivots on its left-middle so it stays attached to the last path point when
        // rotated.
        mWaySp.setRotationCenter(0, G.getY(6));
        mScene.getLayer(0).addEntity(mWaySp);
        mEngine.getTextureManager().loadTexture(mWayTx);

        mRectTx = new Texture(texSize16, texSize16, TextureOptions.NEAREST);
        mRectRg = TextureRegionFactory.createFromAsset(mRectTx, this, "level.png", 0, 0);
        // Wall sprites. A new path segment whose line sprite overlaps any of them is rejected.
        mRectSp = new Sprite[8];
        mRectSp[0] = new Sprite(G.getX(195), G.getY(19), G.getX(127), G.getY(45), mRectRg); // top
        mRectSp[1] = new Sprite(G.getX(202), G.getY(111), G.getX(113), G.getY(53), mRectRg);
        mRectSp[2] = new Sprite(G.getX(53), G.getY(191), G.getX(102), G.getY(18), mRectRg); // left-middle
        mRectSp[3] = new Sprite(G.getX(102), G.getY(261), G.getX(41), G.getY(37), mRectRg); // bottom-left
        mRectSp[4] = new Sprite(G.getX(147), G.getY(242), G.getX(14), G.getY(57), mRectRg); // bottom-middle-left
        mRectSp[5] = new Sprite(G.getX(291), G.getY(238), G.getX(141), G.getY(61), mRectRg); // bottom-middle-right
        mRectSp[6] = new Sprite(G.getX(410), G.getY(209), G.getX(32), G.getY(16), mRectRg); // right-bottom
        mRectSp[7] = new Sprite(G.getX(405), G.getY(36), G.getX(31), G.getY(21), mRectRg); // right-top
        for(byte i = 0; i < mRectSp.length; i++)
            mScene.getLayer(0).addEntity(mRectSp[i]);
        mEngine.getTextureManager().loadTexture(mRectTx);

        mWaycatTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mWaycatRg = TextureRegionFactory.createFromAsset(mWaycatTx, this, "puntocat.png", 0, 0);
        mWaycatSp = new Sprite[4];
        for(byte i = 0; i < mWaycatSp.length; i++)
            mScene.getLayer(0).addEntity(new Sprite(G.getX(366), G.getY(76 + (i * 44) - 4), G.getX(8), G.getY(8), mWaycatRg));
        mEngine.getTextureManager().loadTexture(mWaycatTx);

        mCheeseTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mCheeseRg = TextureRegionFactory.createFromAsset(mCheeseTx, this, "queso.png", 0, 0);
        mCheeseSp = new Sprite[1];
        mCheeseSp[0] = new Sprite(G.getX(100), G.getY(100), G.getX(16), G.getY(16), mCheeseRg);
        for(byte i = 0; i < mCheeseSp.length; i++) {
            // Cheese pulses forever between full and quarter scale, taking 1.05 s each way; the
            // loop is cleared on pickup.
            mCheeseSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new ScaleModifier(1.05f, 1.0f, 0.25f), new ScaleModifier(1.05f, 0.25f, 1.0f))));
            mScene.getLayer(0).addEntity(mCheeseSp[i]);
        }
        mEngine.getTextureManager().loadTexture(mCheeseTx);
        cheeses = new byte[mCheeseSp.length];
        for(byte i = 0; i < mCheeseSp.length; i++)
            cheeses[i] = -1;

        mRatTx = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Rat sheet is 4 columns by 6 rows, 24 tiles. Tile 20 starts the idle run 20 to 23 used
        // while the rat stands still.
        mRatRg = TextureRegionFactory.createTiledFromAsset(mRatTx, this, "raton.png", 0, 0, 4, 6);
        mRatSp = new TiledSprite(-1000, 0, G.getX(62), G.getY(42), mRatRg);
        mRatSp.setCurrentTileIndex(20);
        mScene.getLayer(1).addEntity(mRatSp);
        mEngine.getTextureManager().loadTexture(mRatTx);

        mCatTx = new Texture(texSize512, texSize512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Cat sheet is 6 by 6. Tiles below 20 walk in runs of 4, tile 20 is sleep, and tiles from
        // 21 up fly in runs of 3.
        mCatRg = TextureRegionFactory.createTiledFromAsset(mCatTx, this, "gato.png", 0, 0, 6, 6);
        mEngine.getTextureManager().loadTexture(mCatTx);
        mCatSp[0] = new TiledSprite(0, -1000, G.getX(80), G.getY(70), mCatRg);
        mCatSp[0].setCurrentTileIndex(0);
        for(byte i = 0; i < mCatSp.length; i++) {
            // The scale centre is where the half-size shrink applied on capture is anchored.
            mCatSp[i].setScaleCenter(G.getX(40), G.getY(30));
            mScene.getLayer(1).addEntity(mCatSp[i]);
        }

        mZetaTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mZetaRg = TextureRegionFactory.createFromAsset(mZetaTx, this, "zeta.png", 0, 0);
        for(byte i = 0; i < mZetaSp.length; i++) {
            mZetaSp[i] = new Sprite(0, -1000, G.getX(12), G.getY(12), mZetaRg);
            // Sleep marker pulses between full and 0.2 scale, taking 1.5 s each way, and is moved
            // on-screen only while its cat sleeps.
            mZetaSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new ScaleModifier(1.5f, 1.0f, 0.2f), new ScaleModifier(1.5f, 0.2f, 1.0f))));
            mScene.getLayer(1).addEntity(mZetaSp[i]);
        }
        mEngine.getTextureManager().loadTexture(mZetaTx);

        mSmokeTx = new Texture(texSize128, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mSmokeRg = TextureRegionFactory.createTiledFromAsset(mSmokeTx, this, "humo.png", 0, 0, 2, 2);
        // Smoke cloud is 100 units square, so on capture it is centred on the rat by subtracting
        // 50 on each axis.
        mSmokeSp = new TiledSprite(-1000, 0, G.getX(100), G.getY(100), mSmokeRg);
        mSmokeSp.setCurrentTileIndex(0);
        mScene.getLayer(1).addEntity(mSmokeSp);
        mEngine.getTextureManager().loadTexture(mSmokeTx);

        mBlackTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "negro.png", 0, 0);
        mBlackSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBlackRg);
        mScene.getLayer(1).addEntity(mBlackSp);
        // Black overlay is shown only on winning. The buttons and prizes added after it draw above
        // it.
        mBlackSp.setVisible(false);
        mEngine.getTextureManager().loadTexture(mBlackTx);

        mResetTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mResetRg = TextureRegionFactory.createFromAsset(mResetTx, getApplicationContext(), "restar.png", 0, 0);
        mResetSp = new Sprite(G.getX(360), G.getY(265), G.getX(55), G.getY(55), mResetRg) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                // Touch-down restarts this level by starting a fresh instance of this activity and
                // finishing the current one.
                if(event.getAction() == TouchEvent.ACTION_DOWN) {
                    mResetSp.setColor(0.0f, 0.0f, 1.0f);
                    mSounds[2].play();
                    startActivity(new Intent(Level2587658.this, Level2587658.class));
                    finish();
                }
                return true;
            }

        };
        mScene.getLayer(1).addEntity(mResetSp);
        mEngine.getTextureManager().loadTexture(mResetTx);

        mPauseTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, getApplicationContext(), "pause.png", 0, 0, 2, 1);
        mPauseSp = new TiledSprite(G.getX(425), G.getY(265), G.getX(55), G.getY(55), mPauseRg) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if(event.getAction() == TouchEvent.ACTION_DOWN) {
                    // Pausing unregisters the game timer, which freezes movement, animation
                    // counters and the time count together; the tile swap shows the current state.
                    pause = !pause;
                    if(pause) {
                        mEngine.unregisterUpdateHandler(handleGame);
                        mPauseSp.setCurrentTileIndex(1);
                    }
                    else {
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

        mNextTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mNextRg = TextureRegionFactory.createFromAsset(mNextTx, getApplicationContext(), "next.png", 0, 0);
        // Next button starts hidden at x -1000 and moves on-screen only on winning.
        mNextSp = new Sprite(-1000, 0, G.getX(55), G.getY(55), mNextRg) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if(event.getAction() == TouchEvent.ACTION_DOWN) {
                    mNextSp.setColor(0.0f, 0.0f, 1.0f);
                    mSounds[2].play();
                    startActivity(new Intent(Level2587658.this, Level2567576.class));
                    finish();
                }
                return true;
            }

        };
        mScene.getLayer(1).addEntity(mNextSp);
        mEngine.getTextureManager().loadTexture(mNextTx);

        mBackTx = new Texture(texSize128, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mBackRg = TextureRegionFactory.createFromAsset(mBackTx, getApplicationContext(), "back_menu.png", 0, 0);
        mBackSp = new Sprite(G.getX(5), G.getY(5), G.getX(74), G.getY(24), mBackRg) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if(event.getAction() == TouchEvent.ACTION_DOWN) {
                    mSounds[2].play();
                    mBackSp.setColor(0.38f, 0.25f, 0.04f);
                    startActivity(new Intent(Level2587658.this, Menu.class));
                    finish();
                }
                return true;
            }

        };
        mScene.getLayer(1).addEntity(mBackSp);
        mEngine.getTextureManager().loadTexture(mBackTx);

        // Three prize images, one per time band; only the one chosen on winning is brought
        // on-screen.
        for(byte i = 0; i < 3; i++) {
            mPrizeTx[i] = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mPrizeRg[i] = TextureRegionFactory.createFromAsset(mPrizeTx[i], this, "trofeo" + i + ".png", 0, 0);
            mPrizeSp[i] = new Sprite(-1000, 0, G.getX(256), G.getY(192), mPrizeRg[i]);
            mScene.getLayer(1).addEntity(mPrizeSp[i]);
        }
        mEngine.getTextureManager().loadTextures(mPrizeTx);

        try {
            mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/misterio.ogg");
            // Music loops from the start at 70% of the global volume.
            mMusic.setLooping(true);
            mMusic.setVolume(0.7f * G.volume);
            mMusic.play();

            SoundFactory.setAssetBasePath("sounds/");
            mSounds = new Sound[10];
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
            for(byte i = 0; i < mSounds.length; i++)
                mSounds[i].setVolume(G.volume);
            // These two sounds loop until Cat code pauses them, since play alone would sound them
            // only once.
            mSounds[8].setLooping(true);
            mSounds[9].setLooping(true);
        } catch(final Exception e) {}
    }

    @Override
    public Scene onLoadScene() {
        // The scene shows at once, but the rat, cat, touch listener, buttons and game timer start
        // only 2000 ms later through the Handler. Until then scene touches are not handled.
        mEngine.setScene(mScene);
        final Handler handler = new Handler();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // The rat and cat must exist before the touch listener and the timer are enabled,
                // since both dereference them.
                rat = new Rat();
                cats[0] = new Cat(0);
                mScene.setOnSceneTouchListener(Level2587658.this);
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

    /**
     * Game loop, repeating every 1/30 s: consume the pending touch, move the rat, move each
     * uncaught cat, check cheese pickups, then advance the capture smoke.
     */
    private final TimerHandler handleGame = new TimerHandler(1 / 30.0f, true, new ITimerCallback() {

        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            time++;

            // Linea

            if(pendingX > 0) {
                // First position after a touch-down on the rat: clear the old path entirely, then
                // try to make this position the first point.
                if(clear) {

                    for(byte i = 0; i < mPointSp.length; i++) {
                        mPointSp[i].setPosition(-1000, 0);
                        mLineSp[i].setPosition(-1000, 0);
                    }
                    mWaySp.setPosition(-1000, 0);
                    rat.points.clear();

                    // Positions within lineStep of the rat are ignored and clear stays set, so the
                    // next move retries.
                    if(getDistance(new Point(pendingX, pendingY), rat.pos) > lineStep) {

                        clear = false;
                        rat.points.add(new Point(pendingX, pendingY));

                        // trackSize 1 with trackId 0 makes Rat.draw start walking the first
                        // segment on the next tick.
                        rat.trackId = 0;
                        rat.trackSize = 1;
                        mPointSp[0].setPosition(pendingX - pointOffsetX, pendingY - pointOffsetY);
                        // The line sprite starts at the new point and is sized and rotated back
                        // toward the rat, so its width equals the distance left to walk.
                        mLineSp[0].setPosition(pendingX, pendingY - pointOffsetY);
                        mLineSp[0].setWidth(getDistance(rat.points.get(0), rat.pos));
                        mLineSp[0].setRotation(getAngle(rat.points.get(0), rat.pos));

                        // If the point is outside the drawing area or its line crosses a wall, the
                        // first point is undone and clear is set again, so the next position
                        // retries.
                        if(rect.contains(pendingX, pendingY)) {
                            for(byte j = 0; j < mRectSp.length; j++) {
                                if(mRectSp[j].collidesWith(mLineSp[0])) {
                                    mPointSp[0].setPosition(-1000, 0);
                                    mLineSp[0].setPosition(-1000, 0);
                                    rat.points.remove(0);
                                    rat.trackSize = 0;
                                    clear = true;
                                    break;
                                }
                            }
                        }
                        else {
                            mPointSp[0].setPosition(-1000, 0);
                            mLineSp[0].setPosition(-1000, 0);
                            rat.points.remove(0);
                            rat.trackSize = 0;
                            clear = true;
                        }

                        if(!clear) {
                            // This rotation is the heading back toward the rat, which Rat.change
                            // maps to a facing tile.
                            rat.change(mLineSp[0].getRotation());

                            mSounds[0].play();
                        }
                    }

                }
                else {
                    // The drag continues: points are appended until all 100 sprite pairs are in
                    // use.
                    if(rat.points.size() < 100) {

                        // Leaving the drawing area ends the drag. The arrow is placed on the last
                        // point and turned 180 degrees from its line, so it points onward along
                        // the path.
                        if(!rect.contains(pendingX, pendingY)) {

                            letPoint = false;
                            rat.trackSize = (byte) rat.points.size();
                            if(rat.trackSize > 0) {
                                mWaySp.setPosition(rat.points.get(rat.trackSize - 1).x, rat.points.get(rat.trackSize - 1).y - G.getY(6));
                                mWaySp.setRotation(mLineSp[rat.trackSize - 1].getRotation() + 180);
                            }

                        }
                        else {

                            // trackSize is refreshed from the list so Rat.draw keeps walking
                            // segments added while it moves. A byte is enough because the list
                            // never exceeds 100 points.
                            rat.trackSize = (byte) rat.points.size();
                            if(rat.trackSize > 0) {
                                // Only points more than lineStep from the previous one are added.
                                // For example, with lineStep 10 a move 7 units away is dropped,
                                // and the next move is measured from the same previous point.
                                if(getDistance(new Point(pendingX, pendingY), rat.points.get(rat.trackSize - 1)) > lineStep) {

                                    rat.points.add(new Point(pendingX, pendingY));

                                    rat.trackSize = (byte) rat.points.size();
                                    // The point, its dot and its line share the index pos, and the
                                    // rat later uses trackId to reach all three.
                                    int pos = rat.trackSize - 1;
                                    mPointSp[pos].setPosition(pendingX - pointOffsetX, pendingY - pointOffsetY);
                                    mLineSp[pos].setPosition(pendingX, pendingY - pointOffsetY);
                                    mLineSp[pos].setWidth(getDistance(rat.points.get(pos), rat.points.get(pos - 1)));
                                    mLineSp[pos].setRotation(getAngle(rat.points.get(pos), rat.points.get(pos - 1)));

                                    // A segment overlapping any wall is removed and the drag ends,
                                    // leaving the path at its previous last point.
                                    for(byte j = 0; j < mRectSp.length; j++) {
                                        if(mRectSp[j].collidesWith(mLineSp[pos])) {
                                            mPointSp[pos].setPosition(-1000, 0);
                                            mLineSp[pos].setPosition(-1000, 0);
                                            rat.points.remove(pos);

                                            letPoint = false;
                                            rat.trackSize = (byte) rat.points.size();
                                            if(rat.trackSize > 0) {
                                                mWaySp.setPosition(rat.points.get(rat.trackSize - 1).x, rat.points.get(rat.trackSize - 1).y - G.getY(6));
                                                mWaySp.setRotation(mLineSp[rat.trackSize - 1].getRotation() + 180);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                        }

                    }
                    else {

                        // All 100 points are used: end the drag and place the arrow as when
                        // leaving the area.
                        letPoint = false;
                        rat.trackSize = (byte) rat.points.size();
                        if(rat.trackSize > 0) {
                            mWaySp.setPosition(rat.points.get(rat.trackSize - 1).x, rat.points.get(rat.trackSize - 1).y - G.getY(6));
                            mWaySp.setRotation(mLineSp[rat.trackSize - 1].getRotation() + 180);
                        }

                    }
                }

                // Position consumed; a later move or release sets it again.
                pendingX = -1;
                // After a release, the final position has already been handled above; now end the
                // drag and mark the last point with the arrow.
                if(touchReleased) {
                    touchReleased = false;

                    letPoint = false;
                    rat.trackSize = (byte) rat.points.size();
                    if(rat.trackSize > 0) {
                        mWaySp.setPosition(rat.points.get(rat.trackSize - 1).x, rat.points.get(rat.trackSize - 1).y - G.getY(6));
                        mWaySp.setRotation(mLineSp[rat.trackSize - 1].getRotation() + 180);
                    }
                }

            }

            // Draw rat
            if(!done) {
                // The rat stops moving once the level is won or lost.
                rat.draw();
            }

            // Draw cats
            for(byte i = 0; i < cats.length; i++) {
                // Caught cats are no longer updated, so the cat stays drawn where the capture
                // happened.
                if(!cats[i].hunted) {
                    cats[i].draw();
                }
            }

            // Collect cheese
            for(byte i = 0; i < mCheeseSp.length; i++) {
                // Each uncollected cheese is picked up when the rat sprite overlaps it. Its
                // pulsing stops and reset returns it to its initial state before it joins the
                // carried trail.
                if(cheeses[i] == -1) {
                    if(mRatSp.collidesWith(mCheeseSp[i])) {
                        mCheeseSp[i].clearShapeModifiers();
                        mCheeseSp[i].reset();
                        // cheeses[i] takes the pickup order, 0 for the first cheese.
                        cheeses[i] = goal;
                        goal++;
                        // Last cheese collected: show the exit and slide it 10 units left and
                        // back, 0.5 s each way.
                        if(goal == mCheeseSp.length) {
                            mExitSp.setPosition(G.getX(310), G.getY(24));
                            mExitSp.addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new MoveModifier(0.5f, mExitSp.getX(), mExitSp.getX() - (G.getX(10)), mExitSp.getY(), mExitSp.getY()), new MoveModifier(0.5f, mExitSp.getX() - (G.getX(10)), mExitSp.getX(), mExitSp.getY(), mExitSp.getY()))));
                        }
                        mSounds[3].play();
                    }
                }
            }

            // Draw smoke
            if(toOver > 0) {
                toOver--;
                if(toOver % 6 == 0) {
                    if(toOver == 0) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Unregistering first stops further ticks before the activity is
                                // replaced.
                                mEngine.unregisterUpdateHandler(handleGame);
                                startActivity(new Intent(Level2587658.this, Level2587658.class));
                                finish();
                            }

                        });
                    }
                    byte i = (byte) mSmokeSp.getCurrentTileIndex();
                    i++;
                    if(i == 4) {
                        i = 0;
                    }
                    mSmokeSp.setCurrentTileIndex(i);
                }
            }
        }
    });

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent e) {
        // Touch only records state for the timer, and it is ignored while paused or after the
        // level ends.
        if(!pause && !done) {
            touchX = e.getX();
            touchY = e.getY();
            // A drag starts only on a touch-down inside the rat sprite. trackSize -10 stops the
            // rat at once, and clear makes the timer rebuild the path from scratch.
            if(e.getAction() == TouchEvent.ACTION_DOWN) {
                if(mRatSp.contains(touchX, touchY)) {
                    pendingX = touchX;
                    pendingY = touchY;
                    clear = true;
                    letPoint = true;
                    rat.trackSize = -10;
                    touchReleased = false;
                }
            }
            else if(e.getAction() == TouchEvent.ACTION_UP) {
                // A release is forwarded only if the drag is still active, so the timer handles
                // the final position and then finalises the path.
                if(letPoint) {
                    pendingX = touchX;
                    pendingY = touchY;
                    letPoint = false;
                    touchReleased = true;
                }
            }
            else if(letPoint) {
                pendingX = touchX;
                pendingY = touchY;
            }
        }
        return true;
    }

    public int getRandom(double min, double max) {
        // Rounds, so both ends can occur: getRandom(400, 1000) yields 400 to 1000 inclusive.
        return (int) Math.round((max - min) * Math.random() + min);
    }

    public float getDistance(Point from, Point to) {
        // Euclidean distance in scene units.
        return (float) Math.hypot(from.x - to.x, from.y - to.y);
    }

    /**
     * Degrees of the direction from `from` to `to`, from -180 to 180. Callers pass (new, old), so
     * this is the heading back along the path.
     */
    public float getAngle(Point from, Point to) {
        return degreesPerRadian * (float) Math.atan2(to.y - from.y, to.x - from.x);
    }

    public class Point {
        public float x = 0, y = 0;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

    }

    /**
     * Follows the drawn path. points is the path, trackId the segment being walked and trackSize
     * how many points are walkable. A trackSize of 0 or less holds the rat still, and the code
     * uses -10 while idle or just touched.
     */
    public class Rat {

        /**
         * Rat's centre. Its sprite is drawn 31 and 21 units up-left of it, half of its 62 by 42
         * size.
         */
        public Point pos;
        public float angCos, angSin;

        /**
         * Ticks left until the next animation frame, which comes every 5 ticks.
         */
        public byte toChange = 5;
        public byte trackId = 0, trackSize = 0;

        /**
         * Distance moved per tick. It is also subtracted from the current line's width, so the
         * line shrinks as it is walked.
         */
        public float vel = G.getX(2);

        public ArrayList<Point> points;

        public Rat() {
            pos = new Point(G.getX(80), G.getY(254));
            points = new ArrayList<Point>();
            mRatSp.setPosition(pos.x - G.getX(31), pos.y - G.getY(21));
        }

        public void draw() {
            byte i;
            // The rat walks segment trackId. That line's rotation points back toward where the rat
            // came from, so subtracting vel times cos and sin moves the rat the other way, toward
            // points[trackId].
            if(trackSize > 0) {
                angCos = (float) Math.cos(mLineSp[trackId].getRotation() / degreesPerRadian);
                angSin = (float) Math.sin(mLineSp[trackId].getRotation() / degreesPerRadian);
                pos.x -= vel * angCos;
                pos.y -= vel * angSin;

                // For example, a 30-unit segment with vel 2 takes 15 ticks before its width
                // reaches 0.
                mLineSp[trackId].setWidth(mLineSp[trackId].getWidth() - vel);

                // Winning: done immediately blocks further rat movement, touches and captures,
                // while the progress save and the overlay changes run on the UI thread.
                if(rectExit.contains(pos.x, pos.y) && goal == mCheeseSp.length) {
                    done = true;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Sets character 1 of the stage string to '1' and stores the string
                            // under the key stages in the SUPER_RAT preferences; G.stages needs at
                            // least two characters.
                            char[] st = G.stages.toCharArray();
                            st[1] = '1';
                            G.stages = String.valueOf(st);

                            SharedPreferences settings = getSharedPreferences("SUPER_RAT", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("stages", G.stages);
                            editor.commit();

                            mRatSp.setPosition(-1000, 0);
                            pos.x = -1000;
                            pos.y = 0;

                            mExitSp.clearShapeModifiers();
                            mExitSp.setPosition(-1000, 0);

                            for(byte i = 0; i < goal; i++) {
                                mCheeseSp[i].setPosition(0, -1000);
                            }
                            for(byte i = 0; i < mPointSp.length; i++) {
                                mPointSp[i].setPosition(-1000, 0);
                                mLineSp[i].setPosition(-1000, 0);
                            }
                            mWaySp.setPosition(-1000, 0);
                            mPauseSp.setPosition(-1000, 0);

                            mResetSp.setPosition(G.getX(170), G.getY(200));
                            mNextSp.setPosition(G.getX(255), G.getY(200));
                            mBackSp.setPosition(G.getX(203), G.getY(270));

                            mBlackSp.setVisible(true);
                            // Prize by elapsed ticks: under 400 (about 13 s) gives 0, under 800
                            // (about 27 s) gives 1, otherwise 2. The chosen prize scales up from 0
                            // over 1 s.
                            byte i = 2;
                            if(time < 400)
                                i = 0;
                            else if(time < 800)
                                i = 1;
                            mPrizeSp[i].setPosition(G.getX(112), 0);
                            mPrizeSp[i].addShapeModifier(new ScaleModifier(1.0f, 0.0f, 1.0f));

                            mSounds[4].play();
                        }

                    });
                    return;
                }

                // Carried cheese trail: cheese number i sits (i+1) times lineStep behind the rat,
                // opposite its direction of travel. For example, with lineStep 10 the first cheese
                // sits 10 units back and the second 20.
                for(i = 0; i < goal; i++) {
                    mCheeseSp[cheeses[i]].setPosition(pos.x + ((i + 1) * lineStep * angCos), pos.y + ((i + 1) * lineStep * angSin));
                }

                // Segment finished: snap exactly to its end point to drop any overshoot from the
                // last step, hide its dot and line, and move on to the next segment.
                if(mLineSp[trackId].getWidth() <= 0) {
                    pos.x = points.get(trackId).x;
                    pos.y = points.get(trackId).y;
                    mPointSp[trackId].setPosition(-1000, 0);
                    mLineSp[trackId].setPosition(-1000, 0);
                    trackId++;

                    // Path exhausted: clear it, return to idle tile 20 and set trackSize -10 so
                    // the rat waits for a new drag.
                    if(trackId == trackSize) {
                        trackSize = -10;
                        trackId = 0;
                        points.clear();
                        mWaySp.setPosition(-1000, 0);
                        for(i = 0; i < mPointSp.length; i++) {
                            mPointSp[i].setPosition(-1000, 0);
                            mLineSp[i].setPosition(-1000, 0);
                        }
                        mRatSp.setCurrentTileIndex(20);
                    }
                    else {
                        // Face along the next segment.
                        change(mLineSp[trackId].getRotation());
                    }
                }
                mRatSp.setPosition(pos.x - G.getX(31), pos.y - G.getY(21));
            }

            // Every 5 ticks the animation advances one frame. Walking tiles below 20 loop within
            // their group of 4, for example 8, 9, 10, 11, then back to 8.
            toChange--;
            if(toChange == 0) {
                toChange = 5;
                int id = mRatSp.getCurrentTileIndex();
                if(id < 20) {
                    id++;
                    if(id % 4 == 0) {
                        id -= 4;
                    }
                }
                else {
                    // Idle tiles 20 to 23 advance with probability 0.3 per frame step, and
                    // wrapping from 23 to 20 plays the idle sound 40% of the time.
                    if(Math.random() > 0.7) {
                        id++;
                        if(id == 24) {
                            id = 20;
                            if(Math.random() > 0.6) {
                                mSounds[1].play();
                            }
                        }
                    }
                }
                mRatSp.setCurrentTileIndex(id);
            }
        }

        /**
         * Maps a segment heading in degrees to the base tile of a walking group in 45-degree
         * sectors, and flips the region for the mirrored sectors. Tiles 4 and 0 leave the flip as
         * it was. Carried cheese is rotated to the same angle.
         */
        public void change(float angle) {
            byte i;
            for(i = 0; i < goal; i++)
                mCheeseSp[cheeses[i]].setRotation(angle);
            if(angle >= -22.5f && angle < 22.5f) {
                mRatSp.setCurrentTileIndex(8);
                mRatSp.getTextureRegion().setFlippedHorizontal(true);
            }
            else if(angle >= 22.5f && angle < 67.5) {
                mRatSp.setCurrentTileIndex(16);
                mRatSp.getTextureRegion().setFlippedHorizontal(true);
            }
            else if(angle >= 67.5f && angle < 112.5) {
                mRatSp.setCurrentTileIndex(4);
            }
            else if(angle >= 112.5f && angle < 157.5) {
                mRatSp.setCurrentTileIndex(16);
                mRatSp.getTextureRegion().setFlippedHorizontal(false);
            }
            else if(angle >= 157.5f && angle <= 180.0f) {
                mRatSp.setCurrentTileIndex(8);
                mRatSp.getTextureRegion().setFlippedHorizontal(false);
            }
            else if(angle < -22.5f && angle > -67.5f) {
                mRatSp.setCurrentTileIndex(12);
                mRatSp.getTextureRegion().setFlippedHorizontal(true);
            }
            else if(angle < -67.5f && angle > -112.5f) {
                mRatSp.setCurrentTileIndex(0);
            }
            else if(angle < -112.5f && angle > -157.5f) {
                mRatSp.setCurrentTileIndex(12);
                mRatSp.getTextureRegion().setFlippedHorizontal(false);
            }
            else if(angle < -157.5f && angle >= -180.0f) {
                mRatSp.setCurrentTileIndex(8);
                mRatSp.getTextureRegion().setFlippedHorizontal(false);
            }

        }

    }

    /**
     * Cat that walks its points back and forth, chases the rat by appending positions to points,
     * and naps after a random number of ticks.
     */
    public class Cat {
        public Point pos;
        /**
         * dist is what remains of the current segment. ang is its heading in radians, pointing
         * from the target back to the start, so movement subtracts its cos and sin.
         */
        public float dist, ang;
        /**
         * inc chooses whether to walk up or down the points list. follow is set while within 100
         * units of the rat, fly marks chase mode, and hunted means the cat caught the rat.
         */
        public boolean inc = true, follow = false, hunted = false, fly = false, sleep = false;

        private byte num;
        private byte toChange = 5;
        private byte tile = 0;
        /**
         * Ticks between extra chase points while following; one point is added every 20 ticks.
         */
        private byte toFollow = 20;
        /**
         * pathFrom and pathTo start at -1 and 0, so the constructor's first move() gives the
         * segment from point 0 to point 1. toSleep counts down the awake ticks and toWake the
         * sleeping ticks.
         */
        private int toSleep, pathFrom = -1, pathTo = 0, toWake = 200;

        /**
         * Per-tick speed, which change resets to 1 on patrol or 1.5 while flying.
         */
        public float vel = G.getX(1);

        public ArrayList<Point> points;

        public Cat(int num) {
            this.num = (byte) num;
            points = new ArrayList<Point>();
            switch(num) {
                case 0:
                    points.add(new Point(G.getX(370), G.getY(76)));
                    points.add(new Point(G.getX(370), G.getY(208)));
                    break;
            }

            // The cat stays awake for 400 to 1000 ticks, about 13 to 33 s, before its first nap.
            toSleep = getRandom(400.0, 1000.0);
            move();
        }

        public void draw() {
            if(!sleep) {
                // While flying, the short-circuit skips the toSleep decrement, so a chasing cat
                // never falls asleep. Otherwise the nap starts when the countdown reaches 0.
                if(fly || --toSleep != 0) {
                    pos.x -= vel * Math.cos(ang);
                    pos.y -= vel * Math.sin(ang);
                    dist -= vel;
                    // Capture happens when the cat's centre lies inside the rat sprite and the
                    // level is not already decided.
                    if(!done && mRatSp.contains(pos.x, pos.y)) {
                        done = true;
                        hunted = true;
                        // 120 ticks of smoke run before handleGame restarts the level.
                        toOver = 120;

                        byte i;

                        for(i = 0; i < goal; i++)
                            mCheeseSp[cheeses[i]].setPosition(0, -1000);
                        for(i = 0; i < mPointSp.length; i++) {
                            mPointSp[i].setPosition(-1000, 0);
                            mLineSp[i].setPosition(-1000, 0);
                        }
                        mWaySp.setPosition(-1000, 0);
                        mBackSp.setPosition(-1000, 0);
                        mPauseSp.setPosition(-1000, 0);
                        mResetSp.setPosition(-1000, 0);
                        // The smoke is centred on the rat, and the cat moves onto the rat and
                        // shrinks to half size about its scale centre.
                        mSmokeSp.setPosition(rat.pos.x - G.getX(50), rat.pos.y - G.getY(50));
                        pos.x = rat.pos.x;
                        pos.y = rat.pos.y;
                        mCatSp[num].setScale(0.5f);
                        mSounds[8].pause();
                        mSounds[7].play();
                    }
                    // Segment finished: move picks the next one, reversing at either end of the
                    // list.
                    if(dist <= 0) {
                        move();
                    }
                    // Within 100 units of the rat, the chase starts: append the cat's position and
                    // the rat's, and set pathFrom and pathTo one below them so move steps onto
                    // them. For example, with 2 patrol points the list grows to 4, and pathFrom 1
                    // and pathTo 2 become 2 and 3, running from the cat to the rat.
                    if(Math.hypot(pos.x - rat.pos.x, pos.y - rat.pos.y) < G.getX(100)) {
                        if(!follow) {
                            follow = true;
                            points.add(new Point(pos.x, pos.y));
                            points.add(new Point(rat.pos.x, rat.pos.y));
                            pathFrom = points.size() - 3;
                            pathTo = points.size() - 2;
                            inc = true;
                            mSounds[6].play();
                            if(!fly) {
                                mSounds[8].play();
                                fly = true;
                            }
                            move();
                        }
                        else {
                            // While the cat stays close, the rat's latest position is added every
                            // 20 ticks so the chase extends after the rat.
                            toFollow--;
                            if(toFollow == 0) {
                                toFollow = 20;
                                points.add(new Point(rat.pos.x, rat.pos.y));
                            }
                        }
                    }
                    else {
                        // Leaving the range only stops the appending; the cat still walks the
                        // chase points already added.
                        if(follow) {
                            follow = false;
                        }
                    }

                    // Cat sprite is 80 by 70 and is centred on pos by the 40, 35 offset.
                    mCatSp[num].setPosition(pos.x - G.getX(40), pos.y - G.getY(35));

                    // Every 5 ticks the animation advances: walking tiles loop in groups of 4 and
                    // flying tiles in groups of 3, for example 24, 25, 26, then back to 24.
                    toChange--;
                    if(toChange == 0) {
                        toChange = 5;
                        tile = (byte) mCatSp[num].getCurrentTileIndex();
                        if(tile < 20) {
                            tile++;
                            if(tile % 4 == 0) {
                                tile -= 4;
                            }
                        }
                        else {
                            tile++;
                            if(tile % 3 == 0) {
                                tile -= 3;
                            }
                        }
                        mCatSp[num].setCurrentTileIndex(tile);
                    }
                }
                else {
                    // The cat sleeps for 200 ticks, about 6.7 s, showing tile 20, the marker above
                    // it and the looping sleep sound. It stays still meanwhile, so it neither
                    // chases nor catches.
                    sleep = true;
                    toWake = 200;
                    mCatSp[num].setCurrentTileIndex(20);
                    mZetaSp[num].setPosition(pos.x, pos.y - G.getY(20));
                    mSounds[9].play();
                }
            }
            else {
                // On waking, a new awake countdown is drawn and change restores the tile for the
                // current heading.
                --toWake;
                if(toWake == 0) {
                    sleep = false;
                    toSleep = getRandom(400.0, 1000.0);
                    mZetaSp[num].setPosition(-1000, 0.0f);
                    change(ang * degreesPerRadian);
                    mSounds[9].pause();
                }
            }
        }

        /**
         * Advances to the next segment. With 2 points, the cat goes from 0 to 1. Then pathTo
         * reaches the list size, so it reverses and goes from 1 to 0. Then pathTo reaches -1 and
         * it flips back to 0 to 1.
         */
        public void move() {
            if(inc) {
                pathFrom++;
                pathTo++;

                if(pathTo == points.size()) {
                    pathTo -= 2;
                    inc = false;
                }
            }
            else {
                // Walking back, each point above the first catPointCount is dropped as the cat
                // leaves it, so the list shrinks back to the patrol route. Once the cat is back on
                // patrol points, flying ends and the looping sound pauses.
                if(pathFrom >= catPointCount) {
                    points.remove(points.size() - 1);
                }
                else {
                    if(fly) {
                        fly = false;
                        mSounds[8].pause();
                    }
                }
                pathFrom--;
                pathTo--;
                if(pathTo == -1) {
                    pathTo += 2;
                    inc = true;
                }
            }
            // The cat restarts from the exact start point of the new segment, discarding any
            // overshoot.
            pos = new Point(points.get(pathFrom).x, points.get(pathFrom).y);
            dist = getDistance(points.get(pathTo), points.get(pathFrom));
            ang = (getAngle(points.get(pathTo), points.get(pathFrom))) / degreesPerRadian;

            // 20% chance of a meow per segment while only the patrol points remain.
            if(points.size() == catPointCount && Math.random() > 0.8)
                mSounds[5].play();

            change(ang * degreesPerRadian);
        }

        public void change(float angle) {
            // Sets the speed for the current mode, then picks the base tile by 45-degree sector as
            // Rat.change does, using flying tiles 21 to 33 when fly is set. An angle of exactly
            // -67.5, -112.5 or -157.5 matches no branch.
            if(fly)
                vel = G.getX(1.5f);
            else
                vel = G.getX(1);
            if(angle >= -22.5f && angle < 22.5f) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(8);
                else
                    mCatSp[num].setCurrentTileIndex(27);
                mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
            }
            else if(angle >= 22.5f && angle < 67.5) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(16);
                else
                    mCatSp[num].setCurrentTileIndex(33);
                mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
            }
            else if(angle >= 67.5f && angle < 112.5) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(4);
                else
                    mCatSp[num].setCurrentTileIndex(24);
            }
            else if(angle >= 112.5f && angle < 157.5) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(16);
                else
                    mCatSp[num].setCurrentTileIndex(33);
                mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
            }
            else if(angle >= 157.5f && angle <= 180.0f) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(8);
                else
                    mCatSp[num].setCurrentTileIndex(27);
                mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
            }
            else if(angle < -22.5f && angle > -67.5f) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(12);
                else
                    mCatSp[num].setCurrentTileIndex(30);
                mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
            }
            else if(angle < -67.5f && angle > -112.5f) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(0);
                else
                    mCatSp[num].setCurrentTileIndex(21);
            }
            else if(angle < -112.5f && angle > -157.5f) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(12);
                else
                    mCatSp[num].setCurrentTileIndex(30);
                mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
            }
            else if(angle < -157.5f && angle >= -180.0f) {
                if(!fly)
                    mCatSp[num].setCurrentTileIndex(8);
                else
                    mCatSp[num].setCurrentTileIndex(27);
                mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
            }
        }

    }

    @Override
    public void onLoadComplete() {}

    @Override
    public void onPause() {
        super.onPause();
        // Backgrounding pauses the music and mutes the sounds instead of stopping them, so the
        // looping ones keep playing silently until onResume restores the volume.
        if(mMusic != null)
            mMusic.pause();
        if(mSounds != null) {
            for(byte i = 0; i < mSounds.length; i++)
                if(mSounds[i] != null)
                    mSounds[i].setVolume(0.0f);
        }
    }

    @Override
    public void onResume() {
        // Restores music and sound volume. The null checks cover a pause before loading finished
        // or an audio load that threw part way.
        super.onResume();
        if(mMusic != null)
            mMusic.resume();
        if(mSounds != null) {
            for(byte i = 0; i < mSounds.length; i++)
                if(mSounds[i] != null)
                    mSounds[i].setVolume(G.volume);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the scene's child scene, touch areas and update handlers when the activity is
        // destroyed.
        mEngine.getScene().clearChildScene();
        mEngine.getScene().clearTouchAreas();
        mEngine.getScene().clearUpdateHandlers();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process immediately rather than returning to another activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
