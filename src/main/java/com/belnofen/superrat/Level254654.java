/*
 * Runs one level as an AndEngine activity: the player presses on the rat and drags to lay a path
 * of points around rectangular obstacles, and the rat then walks that path, collecting cheese and
 * heading for the exit while a cat patrols and chases it. onSceneTouchEvent only records the
 * pointer position and the flags letPoint, clear and up. The 30 Hz handleGame timer reads those
 * values, extends or ends the path, then advances Rat, Cat, cheese pickup and the game-over
 * countdown. onLoadResources must create every sprite before the delayed runnable in onLoadScene
 * builds Rat and Cat and starts the timer, because both constructors position sprites. Winning
 * stores a stage flag in SharedPreferences; being caught restarts the activity.
 */
package com.belnofen.superrat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;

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
 * Registered as the scene touch listener only inside the delayed runnable of onLoadScene, after
 * rat exists, so onSceneTouchEvent can dereference rat safely.
 */
public class Level254654 extends MyBaseGameActivity implements Scene.IOnSceneTouchListener {
	/**
	 * Set in onLoadResources to power-of-two texture sizes, doubled in the hdpi branch; for
	 * example texSize8 is 16 there and 8 otherwise, matching the hdpi/ or mdpi/ asset path.
	 */
	private int texSize8, texSize16, texSize32, texSize64, texSize128, texSize256, texSize512; 
	private Camera mCamera;
	private Scene mScene;
	private Sprite mBackgroundSp, mExitSp, mBlackSp, mResetSp, mBackSp, mNextSp, mWaySp;
	/**
	 * mPrizeSp and mZetaSp are sized here; the other arrays are allocated in onLoadResources.
	 * mZetaSp is indexed by a cat's num.
	 */
	private Sprite[] mPrizeSp = new Sprite[3], mPointSp, mLineSp, mCheeseSp, mRectSp, mWaycatSp, mZetaSp = new Sprite[3];
	/**
	 * One cat sprite slot, matching the single entry in cats.
	 */
	private TiledSprite mRatSp, mCatSp[] = new TiledSprite[1], mSmokeSp, mPauseSp;
	private Cat[] cats = new Cat[1];
	/**
	 * One entry per cheese sprite: -1 while the cheese is still on the board, otherwise the order
	 * in which it was picked up (0 to goal-1). Rat uses that order to line collected cheese up
	 * behind itself.
	 */
	private byte[] cheeses;
	private Rat rat;
	/**
	 * Walks the list of drawn points segment by segment, using one line sprite per segment as both
	 * the drawing and the count of remaining distance.
	 */
	public class Rat {
		/**
		 * Frame countdown; the walk animation steps once every 5 timer ticks.
		 */
		public byte toChange = 5;
		public float vel = G.getX(2f), angCos, angSin;
		public Point pos = new Point(G.getX(80), G.getY(254));
		/**
		 * trackId is the segment being walked and trackSize is how many segments are usable. The
		 * value -10 (set on touch-down and at the end of a path) keeps draw from moving the rat.
		 */
		public byte trackId = 0, trackSize = 0;
		public ArrayList<Point> points = new ArrayList<Point>();
		
		/**
		 * The offset (31, 21) is about half of the 62x42 rat sprite, so pos is the sprite's
		 * centre. The same offset is used whenever the sprite is moved.
		 */
		public Rat() {
			mRatSp.setPosition(pos.x - G.getX(31), pos.y - G.getY(21));
		}
		
		/**
		 * Called once per tick by handleGame while the level is not done. Each line sprite is
		 * anchored at its target point and rotated to point back toward the previous point.
		 * Subtracting vel times cos and sin of that rotation therefore moves the rat toward the
		 * target. Shrinking the line's width by vel keeps it covering only the distance that
		 * remains.
		 */
		public void draw() {
			if (trackSize > 0) {
				// Line rotation is stored in degrees; dividing by degPerRad converts it to radians
				// for cos and sin.
				angCos = (float)Math.cos(mLineSp[trackId].getRotation() / degPerRad);
				angSin = (float)Math.sin(mLineSp[trackId].getRotation() / degPerRad);
				pos.x -= vel * angCos; pos.y -= vel * angSin;
				
				mLineSp[trackId].setWidth(mLineSp[trackId].getWidth() - vel);
				// Reaching the exit area counts only after every cheese has been collected (goal
				// equals the number of cheese sprites).
				if(rectExit.contains(pos.x, pos.y) && goal == mCheeseSp.length) {
					done = true;
					// The win screen is built on the UI thread. The second character of G.stages
					// is set to '1' and saved under "stages", so G.stages must hold at least two
					// characters. The path, rat and exit are then hidden off screen, the reset,
					// next and back buttons shown, and the dark overlay made visible.
					runOnUiThread(new Runnable() { 
						public void run() {
							char[] st = G.stages.toCharArray();
							st[1] = '1'; G.stages = String.valueOf(st);
							SharedPreferences settings = getSharedPreferences("SUPER_RAT", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("stages", G.stages);
							editor.commit();
							mRatSp.setPosition(-1000, 0);
							pos.x = -1000; pos.y = 0;
							
							mExitSp.clearShapeModifiers();
							mExitSp.setPosition(-1000, 0);
							
							for(byte i = 0; i < (goal); i++)
								mCheeseSp[i].setPosition(0, -1000);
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
							// time counts 1/30 s ticks, so 400 ticks is about 13.3 s; for example
							// time 500 selects trophy 1, and anything from 800 on selects trophy
							// 2.
							byte p = 2;
							if (time < 400) p = 0;
							else if (time < 800) p = 1;
							mPrizeSp[p].setPosition(G.getX(112), 0);
							mPrizeSp[p].addShapeModifier(new ScaleModifier(1f, 0f, 1f));
							mSounds[4].play();			
						}
					});
					// Skips the rest of this tick, including the animation step, once the win is
					// triggered.
					return;
				} else {
					// Collected cheese i sits (i+1)*stepLength from the rat along the line's
					// rotation, which points backward, so it trails behind: the second cheese
					// picked up sits 2*stepLength behind.
					for(byte i = 0; i < (goal); i++) mCheeseSp[cheeses[i]].setPosition(pos.x + (i + 1) * stepLength * angCos, pos.y + (i + 1) * stepLength * angSin);
					// Segment used up: the rat snaps to the segment's exact end point to absorb
					// any overshoot, and that segment's sprites are parked off screen.
					if (mLineSp[trackId].getWidth() <= 0) {
						pos.x = points.get(trackId).x; pos.y = points.get(trackId).y;
						mPointSp[trackId].setPosition(-1000, 0);
						mLineSp[trackId].setPosition(-1000, 0);
						trackId ++;
						// Last segment done. trackSize -10 stops movement until a new path is
						// drawn, the whole path is cleared, and tile 20 starts the idle frames
						// animated below.
						if (trackId == trackSize) {
							trackSize = -10; trackId = 0;
							points.clear();
							mWaySp.setPosition(-1000, 0);
							for(byte i = 0; i < mPointSp.length; i++) {
								mPointSp[i].setPosition(-1000, 0);
								mLineSp[i].setPosition(-1000, 0);
							}
							mRatSp.setCurrentTileIndex(20);
						} else {
							// The new segment's rotation turns the rat sprite and the trailing
							// cheese.
							change(mLineSp[trackId].getRotation());
						}
					}
					mRatSp.setPosition(pos.x - G.getX(31), pos.y - G.getY(21));
				}
			}
			// Frames below 20 cycle within groups of four: 9, 10, 11, then 12 % 4 == 0 wraps back
			// to 8. Frames 20 to 23 step forward only with about 30% chance per step. Wrapping
			// from 24 to 20 plays sound 1 with about 40% chance.
			toChange--; 
			if (toChange == 0) {
				toChange = 5;
				int id = mRatSp.getCurrentTileIndex();
				if (id < 20) {
					id ++; 
					if (id%4 == 0) id -= 4;
				} else {
					if (Math.random() > 0.7 && ++id == 24) {
						id = 20;
						if (Math.random() > 0.6) mSounds[1].play();
					}
				}
				mRatSp.setCurrentTileIndex(id);
			}
		}
		
		/**
		 * Maps a line rotation in degrees (-180 to 180 from atan2) onto eight 45° sectors,
		 * choosing the first frame of a four-frame group and the horizontal flip. The rotation
		 * points back toward the start, so moving right gives about 180° and picks tile 8
		 * unflipped. The sectors with tiles 4 and 0 leave the flip as it was. Exactly -67.5,
		 * -112.5 and -157.5 match no branch, so the tile does not change. Collected cheese is
		 * rotated to the same angle.
		 */
		public void change(float angle) {
			for(byte i = 0; i < (goal); i++) mCheeseSp[cheeses[i]].setRotation(angle);
			
			if (angle >= -22.5 && angle < +22.5) {
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);
			} else if (angle >= +22.5 && angle < +67.5) {
				mRatSp.setCurrentTileIndex(16);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);	
			} else if (angle >= +67.5 && angle < +112.5) {
				mRatSp.setCurrentTileIndex(4);
			} else if (angle >= +112.5 && angle < +157.5) {
				mRatSp.setCurrentTileIndex(16);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);	
			} else if (angle >= +157.5 && angle <= +180) {
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);	
			} else if (angle < -22.5 && angle > -67.5) {
				mRatSp.setCurrentTileIndex(12);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);
			} else if (angle < -67.5 && angle > -112.5) {
				mRatSp.setCurrentTileIndex(0);
			} else if (angle < -112.5 && angle > -157.5) {
				mRatSp.setCurrentTileIndex(12);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			} else if (angle < -157.5 && angle >= -180) {
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}
	/**
	 * Walks back and forth over a list of waypoints. When the rat comes near, the cat appends
	 * chase points and flies faster, then walks back, removing those points until it is on its
	 * patrol waypoints again.
	 */
	public class Cat {
		/**
		 * The first NCatPts entries are fixed patrol waypoints added in the constructor. Later
		 * entries are chase points, appended in draw and removed in move.
		 */
		public ArrayList<Point> points = new ArrayList<Point>();
		private byte num;
		public boolean inc = true, follow = false, hunted = false, fly = false, sleep = false;
		/**
		 * toFollow is the number of ticks between chase points added while the rat stays in range.
		 */
		private byte toChange = 5, tile = 0, toFollow = 20;
		/**
		 * pathFrom and pathTo index the segment being walked; starting at -1 and 0, the
		 * constructor's move() call turns them into 0 and 1. toWake is the sleep length in ticks.
		 */
		private int pathFrom = -1, pathTo = 0, toSleep, toWake = 200;
		public float ang, dist, vel = G.getX(1f); // 1 , 1.5
		public Point pos;
		
		/**
		 * Only num 0 has waypoints: two points on the same x. toSleep gets a random 400 to 1000
		 * tick delay, and move() sets the starting position and heading. mCatSp and mZetaSp must
		 * already exist.
		 */
		public Cat(int num) {
			this.num = (byte)num;
			switch(num) {
				case 0:
					points.add(new Point(G.getX(370), G.getY(76)));
					points.add(new Point(G.getX(370), G.getY(208)));
			}
			toSleep = getRandom(400, 1000);
			move();
		}

		public void draw() {
			if (!sleep) {
				// the sleep countdown only runs while the cat is not flying
				if (!fly && --toSleep == 0) {
					// 200 ticks of sleep is about 6.7 s at the timer's 1/30 s rate. The sleep tile
					// and the pulsing zeta sprite are shown, and the looping sound 9 starts.
					sleep = true; toWake = 200; 
					mCatSp[num].setCurrentTileIndex(20);
					mZetaSp[num].setPosition(pos.x, pos.y - G.getY(20));
					mSounds[9].play();
				} else {
					// ang points from the target back toward the start, as with the rat's lines,
					// so subtracting moves the cat toward pathTo. dist is the length still to go.
					pos.x -= vel * Math.cos(ang);
					pos.y -= vel * Math.sin(ang);
					dist -= vel;
					if (!done) {
						// The cat catches the rat when its centre falls inside the rat sprite.
						// done freezes the rat and touch input, and hunted stops this cat's draw.
						// toOver starts the 120-tick restart countdown in handleGame.
						if(mRatSp.contains(pos.x, pos.y)) {
							done = true;
							hunted = true;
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
							// The 100x100 smoke sprite is offset by 50 to centre it on the rat.
							// The cat is snapped onto the rat and shown at half scale.
							mSmokeSp.setPosition(rat.pos.x - G.getX(50), rat.pos.y - G.getY(50));
							pos.x = rat.pos.x; pos.y = rat.pos.y;
							mCatSp[num].setScale(0.5f);
							mSounds[8].pause();
							mSounds[7].play();
						}
					}
					if (dist <= 0) move();
					// First detection appends the cat's own position and then the rat's. Setting
					// pathFrom = size-3 and pathTo = size-2 means move()'s increment yields the
					// segment from the cat to the rat. With two patrol points: the size becomes 4,
					// the indices are set to 1 and 2, and move makes them 2 and 3.
					if (Math.hypot(pos.x - rat.pos.x, pos.y - rat.pos.y) < G.getX(100)) {
						if (!follow) {
							follow = true;
							points.add(new Point(pos.x, pos.y));
							points.add(new Point(rat.pos.x, rat.pos.y));
							pathFrom = points.size() - 3; pathTo = points.size() - 2; 
							inc = true;
							mSounds[6].play();
							if (!fly) {
								mSounds[8].play();
								fly = true;
							}
							move();
						} else {
							// While the rat stays in range, its position is appended every 20
							// ticks, extending the chase route.
							toFollow--;
							if (toFollow == 0) { 
								toFollow = 20;
								points.add(new Point(rat.pos.x, rat.pos.y));
							}
						}
					} else {
						// Leaving range only stops new points being appended; the cat still
						// finishes the chase points and walks back over them.
						if (follow) follow = false;
					}
					// The offset (40, 35) places the 80x70 sprite around pos.
					mCatSp[num].setPosition(pos.x - G.getX(40), pos.y - G.getY(35));
					toChange--;
					if(toChange == 0) {
						toChange = 5;
						tile = (byte)mCatSp[num].getCurrentTileIndex();
						
						// Walking frames cycle in groups of four as for the rat. Frames from 20 up
						// cycle in threes: 27, 28, 29, then 30 % 3 == 0 wraps back to 27.
						if (tile < 20) {
							tile ++; 
							if (tile%4 == 0) tile -= 4;
						} else {
							tile ++; 
							if (tile%3 == 0) tile -= 3;
						}
						mCatSp[num].setCurrentTileIndex(tile);
					}
				}
			} else {
				toWake--;
				if (toWake == 0) {
					sleep = false;
					toSleep = getRandom(400, 1000);
					mZetaSp[num].setPosition(-1000, 0);
					// ang is in radians; multiplying by degPerRad gives change() the degrees it
					// expects and restores the walking or flying frame.
					change(ang * degPerRad);
					mSounds[9].pause();
				}
			}
		}
		
		/**
		 * Advances to the next segment, reversing at either end of the list. With only the two
		 * patrol points, the segments go 0→1, then pathTo reaches 2 and flips to 1→0, then pathTo
		 * reaches -1 and flips back to 0→1. Walking backward past an index of NCatPts or more
		 * removes the last point. With points 0 to 3, the route back is 3→2, 2→1 and 1→0, with
		 * indices 3 and 2 removed on the way. fly ends once back on the patrol points.
		 */
		public void move() {
			if (inc) {
				pathFrom++; pathTo++;
				if (pathTo == points.size()) {
					pathTo -= 2;
					inc = false;
				}
			} else {
				if (pathFrom >= NCatPts) points.remove(points.size() -1);
				else if (fly) {
					fly = false;
					mSounds[8].pause();
				}
				pathFrom--; pathTo--;
				if (pathTo == -1) {
					pathTo += 2;
					inc = true;
				}
			}
			// The position is a new Point so that moving pos does not alter the stored waypoint.
			pos = new Point(points.get(pathFrom).x, points.get(pathFrom).y);
			dist = getDistance(points.get(pathTo), points.get(pathFrom));
			ang = getAngle(points.get(pathTo), points.get(pathFrom)) / degPerRad;
			// The meow has about a 20% chance per segment, and only while no chase points are in
			// the list.
			if(points.size() == NCatPts && Math.random() > 0.8) mSounds[5].play();
			change(ang * degPerRad);
		}
		
		/**
		 * Flying raises the speed from 1 to 1.5 (through G.getX). The same eight sectors as
		 * Rat.change are used, with walking groups 0 to 16 and flying groups 21 to 33 in steps of
		 * three.
		 */
		public void change(float angle) {
			if (fly) vel = G.getX(1.5f);
			else vel = G.getX(1f);
		    if (angle >= -22.5 && angle < +22.5) {
				if (!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			} else if (angle >= +22.5 && angle < +67.5) {
				if (!fly) mCatSp[num].setCurrentTileIndex(16);
				else mCatSp[num].setCurrentTileIndex(33);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);	
			} else if (angle >= +67.5 && angle < +112.5) {
				if (!fly) mCatSp[num].setCurrentTileIndex(4);
				else mCatSp[num].setCurrentTileIndex(24);
			} else if (angle >= +112.5 && angle < +157.5) {
				if (!fly) mCatSp[num].setCurrentTileIndex(16);
				else mCatSp[num].setCurrentTileIndex(33);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);	
			} else if (angle >= +157.5 && angle <= +180) {
				if (!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);	
			} else if (angle < -22.5 && angle > -67.5) {
				if (!fly) mCatSp[num].setCurrentTileIndex(12);
				else mCatSp[num].setCurrentTileIndex(30);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			} else if (angle < -67.5 && angle > -112.5) {
				if (!fly) mCatSp[num].setCurrentTileIndex(0);
				else mCatSp[num].setCurrentTileIndex(21);
			} else if (angle < -112.5 && angle > -157.5) {
				if (!fly) mCatSp[num].setCurrentTileIndex(12);
				else mCatSp[num].setCurrentTileIndex(30);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			} else if (angle < -157.5 && angle >= -180) {
				if (!fly) mCatSp[num].setCurrentTileIndex(8);
				else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}
	
	public class Point {
		public float x = 0, y = 0;
		
		public Point(float x, float y) {
			this.x = x; this.y = y;
		}
	}
	
	/**
	 * Number of timer ticks since the timer started; it chooses the trophy on winning.
	 */
	private int time = 0;
	private Music mMusic = null;
	private Sound[] mSounds;
	private float touchX, touchY;
	/**
	 * Path points must fall inside rect; a point outside ends the drawing. The rat's centre must
	 * enter rectExit to finish the level.
	 */
	private RectF rect = new RectF(G.getX(55), G.getY(36), G.getX(431), G.getY(291)),
								  rectExit = new RectF(G.getX(323), G.getY(14), G.getX(373), G.getY(50));
	private boolean done = false;
	/**
	 * goal counts collected cheese and is also the order index given to the next one. toOver
	 * counts down the ticks after capture.
	 */
	private byte goal = 0, toOver = 0;
	/**
	 * Number of patrol waypoints at the front of Cat.points. Points beyond it are chase points
	 * that move() removes.
	 */
	private final byte NCatPts = 2;
	/**
	 * degPerRad is 180/π. pointHalfX and pointHalfY are half the 6x6 point sprite, used to centre
	 * it. stepLength is both the minimum spacing between path points and the spacing of trailing
	 * cheese.
	 */
	private final float degPerRad = 57.29577f, pointHalfX = G.getX(3f), pointHalfY = G.getY(3f), 
						stepLength = G.getX(10);
	/**
	 * Repeats every 1/30 s once registered. Each tick it handles any pending pointer sample, then
	 * moves the rat, moves the cats, checks cheese pickup, and runs the capture countdown, in that
	 * order.
	 */
	private final TimerHandler handleGame = new TimerHandler(1/30f, true,
	        new ITimerCallback() {
	    	    public void onTimePassed(final TimerHandler pTimerHandler) {
	    	    	time += 1;
	    	    	// A positive pointerX means the touch handler stored a sample since the last
	    	    	// tick; the value is reset to -1 after it is handled.
	    	    	if (pointerX > 0) {
	    	    		// clear is set on touch-down. The old path is wiped, and the first point
	    	    		// is accepted only after the finger has moved more than stepLength from
	    	    		// the rat. Until then clear stays true and this branch repeats on each
	    	    		// sample.
	    	    		if (clear) {
	    	    			for(byte i = 0; i < mPointSp.length; i++) {
		    	    			mPointSp[i].setPosition(-1000, 0);
		    	    			mLineSp[i].setPosition(-1000, 0);
		    	    		}
		    	    		mWaySp.setPosition(-1000, 0);
		    	    		rat.points.clear();
			    			if (getDistance(new Point(pointerX, pointerY), rat.pos) > stepLength) {
				    			clear = false;
				    			rat.points.add(new Point(pointerX, pointerY));
								rat.trackId = 0; rat.trackSize = 1;
								
								mPointSp[0].setPosition(pointerX - pointHalfX, pointerY - pointHalfY);
								mLineSp[0].setPosition(pointerX, pointerY - pointHalfY);
								mLineSp[0].setWidth(getDistance(rat.points.get(0), rat.pos));
								mLineSp[0].setRotation(getAngle(rat.points.get(0), rat.pos));
								
								// The first segment is dropped if the point lies outside rect or
								// the segment touches any obstacle sprite. clear is reset to true
								// so the next sample tries again.
								if(rect.contains(pointerX, pointerY)) {
									for(byte i = 0; i < mRectSp.length; i++) {
										if(mRectSp[i].collidesWith(mLineSp[0])) {
											mPointSp[0].setPosition(-1000, 0);
											mLineSp[0].setPosition(-1000, 0);
											rat.points.remove(0); rat.trackSize = 0; 
											clear = true;
											break;
										}
									}
								} else {
									mPointSp[0].setPosition(-1000, 0);
									mLineSp[0].setPosition(-1000, 0);
									rat.points.remove(0); rat.trackSize = 0;
									clear = true;
								}
								if (!clear) {
									rat.change(mLineSp[0].getRotation());
									mSounds[0].play();
								}
							}
		    	    	} else {
			    	    	// 100 is the size of the point and line sprite pools, so the path can
			    	    	// hold at most 100 points.
			    	    	if (rat.points.size() < 100) {
			    	    		// Dragging out of rect ends the drawing. letPoint false makes the
			    	    		// touch handler ignore later samples. The arrow is placed at the
			    	    		// last point and rotated by 180 so it faces the direction of
			    	    		// travel.
			    	    		if(!rect.contains(pointerX, pointerY)) {
			    	    			letPoint = false; rat.trackSize = (byte)rat.points.size();
			    	    			if (rat.trackSize >  0) {
										mWaySp.setPosition(rat.points.get(rat.trackSize - 1).x, rat.points.get(rat.trackSize - 1).y - G.getY(6));
										mWaySp.setRotation(mLineSp[rat.trackSize - 1].getRotation() + 180);
			    	    			}
			    	    		} else {
				    	    		rat.trackSize = (byte)rat.points.size();
			    	    			if (rat.trackSize >  0) { 
										// A point is added only when it is more than stepLength
										// from the previous one. Its line is anchored at the new
										// point and rotated back toward the previous point, so the
										// rat walks it in the direction drawn.
										if (getDistance(new Point(pointerX, pointerY), rat.points.get(rat.trackSize - 1)) > stepLength) {
											rat.points.add(new Point(pointerX, pointerY));
				    	    				byte id;
				    	    				rat.trackSize = (byte)rat.points.size();
											id = (byte) (rat.trackSize - 1);
											mPointSp[id].setPosition(pointerX - pointHalfX, pointerY - pointHalfY);
											mLineSp[id].setPosition(pointerX, pointerY - pointHalfY);
											mLineSp[id].setWidth(getDistance(rat.points.get(id), rat.points.get(id - 1)));
											mLineSp[id].setRotation(getAngle(rat.points.get(id), rat.points.get(id - 1)));
											
											for(byte i = 0; i < mRectSp.length; i++) {
												// A segment crossing an obstacle discards the new
												// point and ends the drawing exactly as lifting the
												// finger would.
												if(mRectSp[i].collidesWith(mLineSp[id])) {
													mPointSp[id].setPosition(-1000, 0);
													mLineSp[id].setPosition(-1000, 0);
													rat.points.remove(id);
													letPoint = false; rat.trackSize = (byte)rat.points.size();
							    	    			if (rat.trackSize >  0) {
														mWaySp.setPosition(rat.points.get(rat.trackSize - 1).x, rat.points.get(rat.trackSize - 1).y - G.getY(6));
														mWaySp.setRotation(mLineSp[rat.trackSize - 1].getRotation() + 180);
							    	    			}
													break;
												}
											}
										}
			    	    			}
			    	    		}
			    	    	} else {
			    	    		// The point pool is full, so the drawing ends here.
			    	    		letPoint = false; rat.trackSize = (byte)rat.points.size();
			    	    		if (rat.trackSize >  0) {
										mWaySp.setPosition(rat.points.get(rat.trackSize - 1).x, rat.points.get(rat.trackSize - 1).y - G.getY(6));
										mWaySp.setRotation(mLineSp[rat.trackSize - 1].getRotation() + 180);
		    	    			}
			    	    	}
		    	    	}
	    	    		
	    	    		pointerX = -1;
	    	    		// Lifting the finger (set by onSceneTouchEvent) finalises the path and
	    	    		// places the direction arrow.
	    	    		if (up) { 
		    	    		up = false;
		    	    		letPoint = false; rat.trackSize = (byte)rat.points.size();
		    	    		if (rat.trackSize >  0) {
									mWaySp.setPosition(rat.points.get(rat.trackSize - 1).x, rat.points.get(rat.trackSize - 1).y - G.getY(6));
									mWaySp.setRotation(mLineSp[rat.trackSize - 1].getRotation() + 180);
	    	    			}
		    	    	}
	    	    	}
	    	    	// The rat stops once the level is won or lost. Each cat keeps moving until it
	    	    	// has caught the rat.
	    	    	if (!done) rat.draw();
	    	    	for(byte i = 0; i < cats.length; i++) {
	    	    		if (!cats[i].hunted) cats[i].draw();
	    	    	}
	    	    	// A cheese still on the board is collected when the rat sprite overlaps it.
	    	    	// Its pulsing is stopped and its scale reset, and it gets the next order
	    	    	// index. When the last one is taken, the exit appears and slides 10 left and
	    	    	// back every 0.5 s indefinitely.
	    	    	for(byte i = 0; i < mCheeseSp.length; i++) {
		    			if (cheeses[i] == -1) {
		    				if (mRatSp.collidesWith(mCheeseSp[i])) {
			    				mCheeseSp[i].clearShapeModifiers();
			    				mCheeseSp[i].reset();
		    					cheeses[i] = goal++;
								if (goal == mCheeseSp.length) {
									mExitSp.setPosition(G.getX(310), G.getY(24));
									mExitSp.addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(
									new MoveModifier(0.5f, mExitSp.getX(), mExitSp.getX() - G.getX(10), mExitSp.getY(), mExitSp.getY()),
									new MoveModifier(0.5f, mExitSp.getX() - G.getX(10), mExitSp.getX(), mExitSp.getY(), mExitSp.getY()))));
								}
								mSounds[3].play();
		    				}
		    			}
	    	    	}
    		    	// 120 ticks is about 4 s. Every 6 ticks the smoke advances one of its 4
    		    	// frames. At zero, the timer is unregistered first so that no further ticks
    		    	// run while the activity restarts itself on the UI thread.
    		    	if (toOver > 0) {
    		    		toOver--;
    		    		if (toOver%6 == 0) {
    		    			if (toOver == 0)
    		    				runOnUiThread(new Runnable() { 
	    		        			public void run() {
	    		    		            mEngine.unregisterUpdateHandler(handleGame);
	    		    		            startActivity(new Intent(Level254654.this, Level254654.class));
	    		    		            finish();
	    		        			}
	    		        		});
    		    			byte ti = (byte)mSmokeSp.getCurrentTileIndex();
    		    			if(++ti == 4) ti = 0;
    		    			mSmokeSp.setCurrentTileIndex(ti);
    		    		}
    		    	}
	    	    }
	    });
	
	/**
	 * Written by onSceneTouchEvent and the button handlers and read by handleGame. letPoint means
	 * new samples are accepted, clear means no first point yet, and up means the finger was
	 * lifted.
	 */
	private boolean letPoint = false, clear = false, up = false, pause = false;
	/**
	 * -1 means no pointer sample is waiting for the timer.
	 */
	private float pointerX = -1, pointerY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        System.gc();
    }
    
	/**
	 * The camera and resolution policy use a 480x320 landscape frame passed through G.getX and
	 * G.getY. The screen is kept on for the whole activity.
	 */
	@Override
	public Engine onLoadEngine() {
		this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));
		EngineOptions mEngineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(G.getX(480), G.getY(320)), mCamera);
		mEngineOptions.setNeedsMusic(true); mEngineOptions.setNeedsSound(true);
		return new Engine(mEngineOptions);
	}

	/**
	 * The scene has two layers: layer 0 holds the background, path, obstacles and cheese, and
	 * layer 1 holds the actors, overlay and buttons. Sprites are hidden throughout by parking them
	 * at -1000 on one axis.
	 */
	@Override
	public void onLoadResources() {
		mScene = new Scene(2);
		if (G.hdpi) {
			TextureRegionFactory.setAssetBasePath("hdpi/");
			texSize8 = 16;
			texSize16 = 32;
			texSize32 = 64;
			texSize64 = 128;
			texSize128 = 256;
			texSize256 = 512;
			texSize512 = 1024;
		} else {
			TextureRegionFactory.setAssetBasePath("mdpi/");
			texSize8 = 8;
			texSize16 = 16;
			texSize32 = 32;
			texSize64 = 64;
			texSize128 = 128;
			texSize256 = 256;
			texSize512 = 512;
		}
		
		final Texture mBackgroundTx = new Texture(texSize512, texSize512, TextureOptions.NEAREST);
		final TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "niveles0000.png", 0, 0);
		mBackgroundSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBackgroundRg) { 
			protected void onInitDraw(GL10 pGL) {
		        super.onInitDraw(pGL);
		        GLHelper.enableDither(pGL);
		    }
		};
		mScene.getLayer(0).addEntity(mBackgroundSp);
		mEngine.getTextureManager().loadTexture(mBackgroundTx);

		final Texture mExitTx = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mExitRg = TextureRegionFactory.createFromAsset(mExitTx, this, "salida.png", 0, 0);
		mExitSp = new Sprite(-1000, 0, G.getX(23), G.getY(17), mExitRg);
		mScene.getLayer(0).addEntity(mExitSp);
		mEngine.getTextureManager().loadTexture(mExitTx);
		
		final Texture mPointTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mPointRg = TextureRegionFactory.createFromAsset(mPointTx, this, "puntos.png", 0, 0);
		// A fixed pool of 100 point and 100 line sprites is reused for every path instead of
		// creating sprites while drawing.
		mPointSp = new Sprite[100];
		for(byte i = 0; i < mPointSp.length; i++) {
			mPointSp[i] = new Sprite(-1000, 0, G.getX(6), G.getY(6), mPointRg);
			mScene.getLayer(0).addEntity(mPointSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mPointTx);

		final Texture mLineTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mLineRg = TextureRegionFactory.createFromAsset(mLineTx, this, "linea.png", 0, 0);
		mLineSp = new Sprite[100];
		for(byte i = 0; i < mLineSp.length; i++) {
			mLineSp[i] = new Sprite(-1000, 0, G.getX(6), G.getY(6), mLineRg);
			// Rotation and scale pivot at the left middle (0, 3), so a line turns around its
			// anchored point and setWidth grows it from there.
			mLineSp[i].setRotationCenter(0, G.getY(3));
			mLineSp[i].setScaleCenter(0, G.getY(3));
			mScene.getLayer(0).addEntity(mLineSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mLineTx);
		
		final Texture mWayTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mWayRg = TextureRegionFactory.createFromAsset(mWayTx, this, "flecha.png", 0, 0);
		mWaySp = new Sprite(-1000, 0, G.getX(12), G.getY(12), mWayRg);
		mWaySp.setRotationCenter(0, G.getY(6));
		mScene.getLayer(0).addEntity(mWaySp);
		mEngine.getTextureManager().loadTexture(mWayTx);
		
		final Texture mRectTx = new Texture(texSize16, texSize16, TextureOptions.NEAREST);
		final TextureRegion mRectRg = TextureRegionFactory.createFromAsset(mRectTx, this, "level.png", 0, 0);
		// These eight rectangles are the obstacles; path segments are tested against them with
		// collidesWith.
		mRectSp = new Sprite[8];
		mRectSp[0] = new Sprite(G.getX(195), G.getY(19), G.getX(127), G.getY(45), mRectRg);
		mRectSp[1] = new Sprite(G.getX(202), G.getY(111), G.getX(113), G.getY(53), mRectRg);
		mRectSp[2] = new Sprite(G.getX(53), G.getY(191), G.getX(102), G.getY(18), mRectRg);
		mRectSp[3] = new Sprite(G.getX(102), G.getY(261), G.getX(41), G.getY(37), mRectRg);
		mRectSp[4] = new Sprite(G.getX(147), G.getY(242), G.getX(14), G.getY(57), mRectRg);
		mRectSp[5] = new Sprite(G.getX(291), G.getY(238), G.getX(141), G.getY(61), mRectRg);
		mRectSp[6] = new Sprite(G.getX(410), G.getY(209), G.getX(32), G.getY(16), mRectRg);
		mRectSp[7] = new Sprite(G.getX(405), G.getY(36), G.getX(31), G.getY(21), mRectRg);
		for(byte i = 0; i < mRectSp.length; i++) {
			mScene.getLayer(0).addEntity(mRectSp[i]);
		}		
		mEngine.getTextureManager().loadTexture(mRectTx);

		final Texture mWaycatTx = new Texture(texSize8, texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mWaycatRg = TextureRegionFactory.createFromAsset(mWaycatTx, this, "puntocat.png", 0, 0);
		mWaycatSp = new Sprite[4];
		for(byte i = 0; i < mWaycatSp.length; i++)
			mScene.getLayer(0).addEntity(new Sprite(G.getX(366), G.getY(76 + i*44 - 4), G.getX(8), G.getY(8), mWaycatRg));
		mEngine.getTextureManager().loadTexture(mWaycatTx);
		
		final Texture mCheeseTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mCheeseRg = TextureRegionFactory.createFromAsset(mCheeseTx, this, "queso.png", 0, 0);
		mCheeseSp = new Sprite[1];
		mCheeseSp[0] = new Sprite(G.getX(100), G.getY(100), G.getX(16), G.getY(16), mCheeseRg);
		for(byte i = 0; i < mCheeseSp.length; i++) {
			// Each cheese pulses its scale from 1 to 0.25 and back, 1.05 s each way, until it is
			// collected.
			mCheeseSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(
						new ScaleModifier(1.05f, 1f, 0.25f), new ScaleModifier(1.05f, 0.25f, 1f))));
			mScene.getLayer(0).addEntity(mCheeseSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mCheeseTx);
		cheeses = new byte[mCheeseSp.length];
		// Every cheese starts uncollected (-1), as handleGame's pickup check requires.
		for(byte i = 0; i < mCheeseSp.length; i++) cheeses[i] = -1;
		
		final Texture mRatTx = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 4 columns by 6 rows give tiles 0 to 23, matching the rat's groups of four below 20 and
		// the idle frames 20 to 23. The rat stays off screen until the Rat constructor positions
		// it.
		final TiledTextureRegion mRatRg = TextureRegionFactory.createTiledFromAsset(mRatTx, this, "raton.png", 0, 0, 4, 6);
		mRatSp = new TiledSprite(-1000, 0, G.getX(62), G.getY(42), mRatRg);
		mRatSp.setCurrentTileIndex(20);
		mScene.getLayer(1).addEntity(mRatSp);
		mEngine.getTextureManager().loadTexture(mRatTx);

		final Texture mCatTx = new Texture(texSize512, texSize512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
		// 6 by 6 gives tiles 0 to 35, enough for the cat's flying frames up to 35 (group 33 plus
		// two).
		final TiledTextureRegion mCatRg = TextureRegionFactory.createTiledFromAsset(mCatTx, this, "gato.png", 0, 0, 6, 6);
		mEngine.getTextureManager().loadTexture(mCatTx);
		mCatSp[0] = new TiledSprite(0, -1000, G.getX(80), G.getY(70), mCatRg);
		mCatSp[0].setCurrentTileIndex(0);
		for(byte i = 0; i < mCatSp.length; i++) {
			mCatSp[i].setScaleCenter(G.getX(40), G.getY(30));
			mScene.getLayer(1).addEntity(mCatSp[i]);
		}

		final Texture mZetaTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mZetaRg = TextureRegionFactory.createFromAsset(mZetaTx, this, "zeta.png", 0, 0);
		// One zeta sprite per cat index, pulsing between scale 1 and 0.2; it is shown only while a
		// cat sleeps.
		for(byte i = 0; i < mZetaSp.length; i++) {
			mZetaSp[i] = new Sprite(0, -1000, G.getX(12), G.getY(12), mZetaRg);
			mZetaSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(
					new ScaleModifier(1.5f, 1f, 0.2f), new ScaleModifier(1.5f, 0.2f, 1f))));
			mScene.getLayer(1).addEntity(mZetaSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mZetaTx);
		
		final Texture mSmokeTx = new Texture(texSize128, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TiledTextureRegion mSmokeRg = TextureRegionFactory.createTiledFromAsset(mSmokeTx, this, "humo.png", 0, 0, 2, 2);
		mSmokeSp = new TiledSprite(-1000, 0, G.getX(100), G.getY(100), mSmokeRg);
		mSmokeSp.setCurrentTileIndex(0);
		mScene.getLayer(1).addEntity(mSmokeSp);
		mEngine.getTextureManager().loadTexture(mSmokeTx);
		
		final Texture mBlackTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "negro.png", 0, 0);
		// Full-screen dark overlay, hidden until the level is won.
		mBlackSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBlackRg);
		mScene.getLayer(1).addEntity(mBlackSp);
		mBlackSp.setVisible(false);
		mEngine.getTextureManager().loadTexture(mBlackTx);
		
		final Texture mResetTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx, getApplicationContext(), "restar.png", 0, 0);
		// On touch-down this restarts the same level by starting a new instance and finishing this
		// one. Returning true consumes the event.
		mResetSp = new Sprite(G.getX(360), G.getY(265), G.getX(55), G.getY(55), mResetRg) {
			public boolean onAreaTouched(TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if(event.getAction() == TouchEvent.ACTION_DOWN) {
					mResetSp.setColor(0,0,1);
					mSounds[2].play();
					startActivity(new Intent(Level254654.this, Level254654.class));
					finish();
				}
				return true;
			}
		};
		mScene.getLayer(1).addEntity(mResetSp);
		mEngine.getTextureManager().loadTexture(mResetTx);

		final Texture mPauseTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TiledTextureRegion mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, getApplicationContext(), "pause.png", 0, 0, 2, 1);
		// Pausing unregisters handleGame, which freezes all movement because every update runs
		// there. The pause flag also makes onSceneTouchEvent ignore drawing input.
		mPauseSp = new TiledSprite(G.getX(425), G.getY(265), G.getX(55), G.getY(55), mPauseRg) {
			public boolean onAreaTouched(TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if(event.getAction() == TouchEvent.ACTION_DOWN) {
					pause = !pause;
					if(pause) {
						mEngine.unregisterUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(1);
					} else {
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
		
		final Texture mNextTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx, getApplicationContext(), "next.png", 0, 0);
		// Starts Level2567576 and finishes this activity; it is off screen until the win screen
		// moves it into view.
		mNextSp = new Sprite(-1000, 0, G.getX(55), G.getY(55), mNextRg) {
			public boolean onAreaTouched(TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if(event.getAction() == TouchEvent.ACTION_DOWN) {
					mNextSp.setColor(0,0,1);
					mSounds[2].play();
					startActivity(new Intent(Level254654.this, Level2567576.class));
					finish();
				}
				return true;
			}
		};
		mScene.getLayer(1).addEntity(mNextSp);
		mEngine.getTextureManager().loadTexture(mNextTx);
		
		final Texture mBackTx = new Texture(texSize128, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mBackRg = TextureRegionFactory.createFromAsset(mBackTx, getApplicationContext(), "back_menu.png", 0, 0);
		mBackSp = new Sprite(G.getX(5), G.getY(5), G.getX(74), G.getY(24), mBackRg) {
			public boolean onAreaTouched(TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if(event.getAction() == TouchEvent.ACTION_DOWN) {
					mSounds[2].play();
					mBackSp.setColor(0.38f, 0.25f, 0.04f);
					startActivity(new Intent(Level254654.this, Menu.class));
					finish();
				}
				return true;
			}
		};
		mScene.getLayer(1).addEntity(mBackSp);
		mEngine.getTextureManager().loadTexture(mBackTx);
		
		// Three 256x192 trophy sprites, one per time bracket chosen on winning, each scaled in
		// from 0 over 1 s.
		final Texture[] mPrizeTx = new Texture[3];
		final TextureRegion[] mPrizeRg = new TextureRegion[3];
		for(byte i = 0; i < 3; i++) {
			mPrizeTx[i] = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mPrizeRg[i] = TextureRegionFactory.createFromAsset(mPrizeTx[i], this, "trofeo" + i + ".png", 0, 0);
			mPrizeSp[i] = new Sprite(-1000, 0, G.getX(256), G.getY(192), mPrizeRg[i]);
			mScene.getLayer(1).addEntity(mPrizeSp[i]);
		}
		mEngine.getTextureManager().loadTextures(mPrizeTx);
		
		// Music loops at 70% of G.volume. Sounds 8 and 9 loop, so they keep playing until draw or
		// move pauses them. Any failure while loading is caught here, and the pause and resume
		// handlers check mSounds entries for null.
		try {
	        mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/misterio.ogg");
	        mMusic.setLooping(true);
	        mMusic.setVolume(G.volume * 0.7f);
	        mMusic.play();
	        
			SoundFactory.setAssetBasePath("sounds/");
			mSounds = new Sound[10];
			mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "listo.ogg");
			mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "espera.ogg");
			mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "button.ogg");
			mSounds[3] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "estrella.ogg"); // raton recoge un queso
			mSounds[4] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "completado.ogg"); // nivel completado
			mSounds[5] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "meow.ogg"); // gato cuando patruya
			mSounds[6] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "ready.ogg"); // gato cuando detecta el raton como menas de x distancia
			mSounds[7] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "ataque.ogg"); // raton es comido por el gato
			mSounds[8] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "chopper.ogg");
			mSounds[9] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sleep.ogg");
			for (byte i = 0; i < mSounds.length; i++) {
				mSounds[i].setVolume(G.volume);
			}
			mSounds[8].setLooping(true);
			mSounds[9].setLooping(true);
		} catch (final Exception e) { }
	}

	/**
	 * The scene is returned at once, but the rat, the cat, touch handling and the game timer start
	 * only after a 2000 ms delay. Until then nothing moves and touches are not handled.
	 */
	@Override
	public Scene onLoadScene() {
		mEngine.setScene(mScene);
		final Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				rat = new Rat();
				cats[0] = new Cat(0);
				mScene.setOnSceneTouchListener(Level254654.this);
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
	 * Only records pointer samples and flags; handleGame does the real work on its next tick. A
	 * drag starts only on a touch-down inside the rat sprite, and setting trackSize to -10 stops
	 * the rat at once. Move and up samples count only while letPoint is true. Touches are ignored
	 * while paused or after the level ends.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent event) {
		if(!pause && !done) {
			touchX = event.getX() ;
			touchY = event.getY() ;
			if (event.getAction() == TouchEvent.ACTION_DOWN) {
				if (mRatSp.contains(touchX, touchY)) {
					pointerX = touchX; pointerY = touchY;
					clear = true; letPoint = true; rat.trackSize = -10; up = false; 
				}
			} else if (event.getAction() == TouchEvent.ACTION_UP) {
				if (letPoint) {
					pointerX = touchX; pointerY = touchY;
					letPoint = false; up = true; 
				}
			} else {
				if (letPoint) {
					pointerX = touchX; pointerY = touchY;
				}
			}
		}
		return true;
	}
	
	/**
	 * Rounds to the nearest integer, so both ends can occur: (400, 1000) yields any value from 400
	 * to 1000.
	 */
	public int getRandom(double inf, double sup) {
		return (int) Math.round(inf + (sup - inf) * Math.random());
	}

	public float getDistance(Point from, Point to) {
		return (float)(Math.hypot(from.x - to.x, from.y - to.y));
	}
	
	/**
	 * Returns the direction from `from` toward `to` in degrees, within -180 to 180. Callers pass
	 * the newer point first, so the result points back along the path.
	 */
	public float getAngle(Point from, Point to) {
		return (float)(Math.atan2(to.y - from.y, to.x - from.x)) * degPerRad;
	}

	@Override
	public void onLoadComplete() {
	}
	
    /**
     * Music is paused, but sounds are only muted by setting their volume to 0, so looping sounds
     * keep running silently until onResume.
     */
    @Override
    public void onPause() {
		super.onPause();
		if (mMusic != null) {
			mMusic.pause();
		}
		if (mSounds != null) {
			for (byte i = 0; i < mSounds.length; i++) {
				if (mSounds[i] != null)
					mSounds[i].setVolume(0);
			}
		}
    }

    /**
     * Restores every loaded sound to G.volume, undoing the muting in onPause.
     */
    @Override
	public void onResume() {
	    super.onResume();
		if (mMusic != null) {
			mMusic.resume();
		}
		if (mSounds != null) {
			for (byte i = 0; i < mSounds.length; i++) {
				if (mSounds[i] != null)
					mSounds[i].setVolume(G.volume);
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
    
	/**
	 * The back key ends the whole process instead of returning to a previous activity.
	 */
	@Override
    public void onBackPressed() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
