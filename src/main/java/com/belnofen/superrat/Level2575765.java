/*
 * A single game level in which the player drags a path out from the rat sprite, and a repeating 30
 * Hz timer moves the rat along it, runs one cat that patrols, sleeps or chases, collects cheese,
 * and ends the level when the rat is caught or reaches the exit. Touch callbacks only store the
 * latest touch in pendingX/pendingY and set the flags clear, letPoint and up; the timer turns
 * those into track points and line sprites before it moves the characters. The engine calls
 * onLoadEngine, then onLoadResources to build every sprite and sound, then onLoadScene, which
 * waits two seconds before creating the Rat and Cat and registering touch input and the timer. The
 * shared flag done stops rat movement and touch input once the level is won or lost; goal counts
 * the cheeses caught. Hidden sprites are parked far off screen at -1000 rather than removed.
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

public class Level2575765 extends MyBaseGameActivity implements Scene.IOnSceneTouchListener {	
	/**
	 * Rat movement along the drawn track, read and written by the timer handler and by
	 * onSceneTouchEvent through trackSize and points.
	 */
	public class Rat {
		/**
		 * Ticks left before the next animation frame; it counts down from 5, so frames change six
		 * times a second at 30 ticks per second.
		 */
		public byte toChange=5;
		/**
		 * Index of the track point the rat is walking towards, which is also the index of the line
		 * sprite shrinking under it.
		 */
		public byte trackId=0;
		/**
		 * Number of track points the rat may walk through. Only values above zero make draw move
		 * the rat; -10 marks a stopped rat, set on touch-down and when a track ends.
		 */
		public byte trackSize=0;
		/**
		 * Distance covered per tick; each tick also shortens the current line sprite by this much.
		 */
		public float vel=G.getX(2);
		/**
		 * Centre of the rat; the sprite is 62 by 42, so it is drawn at pos minus half its size.
		 */
		public Point pos=new Point(G.getX(80),G.getY(254));
		public float angCos,angSin;													// track vars
		/**
		 * Track points in order; the cap of 100 in the timer matches the 100 point and line
		 * sprites.
		 */
		public ArrayList<Point> points=new ArrayList<Point>(); 
		
		/**
		 * Places the sprite on pos right away, since the sprite is created off screen at -1000.
		 */
		public Rat() {
			mRatSp.setPosition(pos.x-G.getX(31),pos.y-G.getY(21));					// update mouse position
		}
	
		/**
		 * Called once per tick by the timer while done is false: it advances the rat along the
		 * current line, carries caught cheeses, steps to the next point, then advances the
		 * animation frame.
		 */
		public void draw() {														
			if (trackSize>0) {														// if is moving
				// Line rotation comes from getAngle(target, previous point), so it points from the
				// target back to where the segment starts. Subtracting vel times cos and sin
				// therefore moves the rat towards the target. Dividing by degPerRad turns degrees into
				// radians.
				angCos=(float)Math.cos(mLineSp[trackId].getRotation()/degPerRad);		// get cos & sin of angle (in radians)
				angSin=(float)Math.sin(mLineSp[trackId].getRotation()/degPerRad);
				pos.x-=vel*angCos;
				pos.y-=vel*angSin;
				// Each line sprite is anchored at its target point and rotated towards the
				// previous point, so shrinking its width keeps it spanning only the part between
				// the rat and the target.
				mLineSp[trackId].setWidth(mLineSp[trackId].getWidth()-vel);			// reduce line width
				
		        // The exit only counts once every cheese is held. return skips carrying cheeses
		        // and the tile animation for this tick. The completion work runs on the UI thread,
		        // and done is set before it is posted, so later ticks do not post it again.
		        if (rectExit.contains(pos.x,pos.y) && goal==mCheeseSp.length) {		// if mouse is near the exit rectangle
		        	done=true;
		        	runOnUiThread(new Runnable() {									// on UI thread
						public void run(){											// unlock next stage
							// Writing '1' into the second character of G.stages and saving it
							// under "stages" is what marks the stage as unlocked for later runs.
							char st[] = G.stages.toCharArray();
					        st[1]='1';
					        G.stages=String.valueOf(st);
		                    SharedPreferences settings = getSharedPreferences("SUPER_RAT",MODE_PRIVATE);
		        			SharedPreferences.Editor editor = settings.edit();
		        			editor.putString("stages",G.stages);
		                    editor.commit();

							mRatSp.setPosition(-1000,0);pos.x=-1000;pos.y=0;
							mExitSp.clearShapeModifiers();
							mExitSp.setPosition(-1000,0);
							
							for (byte i=0;i<goal;i++) mCheeseSp[i].setPosition(0,-1000);	// hide map objects
							for (byte i=0;i<mPointSp.length;i++) {
								mPointSp[i].setPosition(-1000,0);
								mLineSp[i].setPosition(-1000,0);
							}
							mWaySp.setPosition(-1000,0);mPauseSp.setPosition(-1000,0);
							mResetSp.setPosition(G.getX(170),G.getY(200));			// set menu objects positions
							mNextSp.setPosition(G.getX(255),G.getY(200));
							mBackSp.setPosition(G.getX(203),G.getY(270));

							mBlackSp.setVisible(true);								// enable black box
							// time counts timer ticks, so at 30 per second a finish under 400
							// ticks (about 13 s) shows trophy 0, under 800 ticks trophy 1, and
							// otherwise trophy 2; for example, 500 ticks gives index 1.
							byte prizeIndex;
							if (time<400) prizeIndex=0;								// prize depends on elapsed time
							else if (time<800) prizeIndex=1;
							else prizeIndex=2;
							mPrizeSp[prizeIndex].setPosition(G.getX(112),0);		// display prize
							mPrizeSp[prizeIndex].addShapeModifier(new ScaleModifier(1,0,1));
							mSounds[4].play();										// stage completed sound
						}
					});
					return;
		        }
		        
		        // Caught cheeses trail behind the rat along the line's backward direction, spaced
		        // pointSpacing apart, so the first sits 10 scaled units behind and the second 20.
		        for (byte i=0;i<goal;i++) {											// for each caught cheese
		        	mCheeseSp[cheeses[i]].setPosition(pos.x+(i+1)*pointSpacing*angCos,
		        			pos.y+(i+1)*pointSpacing*angSin);						// move cheese
		        }
		        
				// When the line is used up, pos snaps exactly onto the point so that rounding in
				// the cos/sin steps does not pile up from one segment to the next.
				if (mLineSp[trackId].getWidth()<=0) {								// if a point has been reached
					pos.x=points.get(trackId).x;
					pos.y=points.get(trackId).y;
					mPointSp[trackId].setPosition(-1000,0);							// hide last point & line
					mLineSp[trackId].setPosition(-1000,0);
					trackId++;
					if (trackId==trackSize) {										// if is last point of track
						// -10 stops movement on the following ticks; clearing points lets the next
						// drag start a fresh track.
						trackSize=-10;trackId=0;									// reset all and stop move
						points.clear();
						mWaySp.setPosition(-1000,0);								// hide arrow
						for (byte i=0;i<mPointSp.length;i++) {
							mPointSp[i].setPosition(-1000,0);						// hide all points & lines
							mLineSp[i].setPosition(-1000,0);
						}
						mRatSp.setCurrentTileIndex(20);								// update sprite to sit position
					} else change(mLineSp[trackId].getRotation());					// else update sprite to next track point
				}
				mRatSp.setPosition(pos.x-G.getX(31),pos.y-G.getY(21));				// update mouse position
			}
			
			// Running frames come in groups of four below tile 20: one step from 11 gives 12,
			// which is divisible by 4, so it wraps back to 8. Sitting uses tiles 20 to 23.
			if(--toChange==0) {
				toChange=5;
				int id=mRatSp.getCurrentTileIndex();								// skip every 5 frames
				if (id<20) {														// repeat from 0 to 3 if running
					id++;
					if (id%4==0) id-=4;
				} else if (Math.random()>0.7 && ++id==24) { 						// else if sitting random to stretch
					id=20;
					if (Math.random()>0.6)mSounds[1].play();						// and reproduce special sound
				}
				mRatSp.setCurrentTileIndex(id);
			}
		}
		
		/**
		 * Maps a line rotation in degrees, which points backwards from the target, into eight
		 * 45-degree sectors. 0 means travel towards smaller x and 90 towards smaller y;
		 * mirror-image sectors share a tile and differ by horizontal flip. Caught cheeses get the
		 * same rotation.
		 */
		public void change(float angle) {											// update sprite orientation & directions
			for (byte i=0;i<goal;i++) mCheeseSp[cheeses[i]].setRotation(angle);		// rotate the same to mouse
			if (angle>=-22.5f && angle<22.5f) {
				mRatSp.setCurrentTileIndex(8);mRatSp.getTextureRegion().setFlippedHorizontal(true);
			} else if (angle>=22.5f && angle<67.5f) {
				mRatSp.setCurrentTileIndex(16);mRatSp.getTextureRegion().setFlippedHorizontal(true);
			} else if (angle>=67.5f && angle<112.5f) {
				mRatSp.setCurrentTileIndex(4);
			} else if (angle>=112.5f && angle<157.5f) {
				mRatSp.setCurrentTileIndex(16);mRatSp.getTextureRegion().setFlippedHorizontal(false);
			} else if (angle>=157.5f && angle<=180) {
				mRatSp.setCurrentTileIndex(8);mRatSp.getTextureRegion().setFlippedHorizontal(false);
			} else if (angle<-22.5f && angle>-67.5f) {
				mRatSp.setCurrentTileIndex(12);mRatSp.getTextureRegion().setFlippedHorizontal(true);
			} else if (angle<-67.5f && angle>-112.5f) {
				mRatSp.setCurrentTileIndex(0);
			} else if (angle<-112.5f && angle>-157.5f) {
				mRatSp.setCurrentTileIndex(12);mRatSp.getTextureRegion().setFlippedHorizontal(false);
			} else if (angle<-157.5f && angle>=-180) {
				mRatSp.setCurrentTileIndex(8);mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}
	
	/**
	 * A cat that walks back and forth over its points list, falls asleep now and then, and chases
	 * the rat by adding the rat's position to that list.
	 */
	public class Cat {
		/**
		 * inc gives the walking direction along points; follow holds while the rat is within
		 * range; hunted ends all updates after a catch; fly is the faster chase mode with its own
		 * tiles and looping sound 8.
		 */
		public boolean inc=true;					
		public boolean follow=false;
		public boolean hunted=false;
		public boolean fly=false;
		public boolean sleep=false;
		private byte num,toChange=5,tile=0;		// sprite vars
		/**
		 * While following, the rat's position is added to the path every 20 ticks.
		 */
		private byte toFollow=20;
		
		/**
		 * Indices of the segment being walked. They start at -1 and 0 so that the first move()
		 * gives segment 0 to 1.
		 */
		private int pathStart=-1,pathEnd=0;		// path vars
		/**
		 * Ticks left until the next nap, drawn from 400 to 1000; toWake is the length of a nap in
		 * ticks.
		 */
		private int toSleep;
		private int toWake=200;
		
		public float vel=G.getX(1);				// speed vars		
		public float ang,dist;					// direction vars
		public Point pos;						// position var
		public ArrayList<Point> points=new ArrayList<Point>(); 				
		
		/**
		 * Cat 0 patrols between two points on one vertical line; these first NCatPts points are
		 * the patrol, and any later ones are chase points.
		 */
		public Cat(int num) {
			this.num=(byte)num;
			switch(num) {
				case 0:
					points.add(new Point(G.getX(370),G.getY(76)));
					points.add(new Point(G.getX(370),G.getY(208)));
					break;
			}
			toSleep=getRandom(400,1000);
			move();
		}
		
		public void draw() {
			if (!sleep) {
				// Because of the short-circuit, toSleep only counts down while the cat is not
				// flying, so a chasing cat never falls asleep.
				if (!fly && --toSleep==0) {
					sleep=true;toWake=200;
					mCatSp[num].setCurrentTileIndex(20);
					mZetaSp[num].setPosition(pos.x,pos.y-G.getY(20));
					mSounds[9].play();
				} else {
					pos.x-=vel*Math.cos(ang); 						// move position
					pos.y-=vel*Math.sin(ang);
					
					dist-=vel;
					
					// The catch test checks whether the cat's centre lies inside the rat sprite.
					// done stops rat movement and touches, hunted stops this cat's updates, and
					// toOver=120 starts a restart countdown of about 4 s in the timer.
					if (!done && mRatSp.contains(pos.x,pos.y)) {	// if rat is catched:
						done=true;hunted=true;toOver=120;
						
						for (byte i=0;i<goal;i++) mCheeseSp[cheeses[i]].setPosition(0,-1000);	// hide map objects
						for (byte i=0;i<mPointSp.length;i++) {
							mPointSp[i].setPosition(-1000,0);
							mLineSp[i].setPosition(-1000,0);
						}
						
						mWaySp.setPosition(-1000,0);
						mBackSp.setPosition(-1000,0);mPauseSp.setPosition(-1000,0);mResetSp.setPosition(-1000,0);
						
						mSmokeSp.setPosition(rat.pos.x-G.getX(50),rat.pos.y-G.getY(50));
						
						pos.x=rat.pos.x;
						pos.y=rat.pos.y;
						mCatSp[num].setScale(0.5f);									// shrink cat sprite
						mSounds[8].pause();mSounds[7].play();						// play kill sound
					}
					
					if (dist<=0) move();
					
					// The rat counts as near when the centre-to-centre distance is under 100
					// scaled units; only the first tick in range starts a chase.
					if (Math.hypot(pos.x-rat.pos.x,pos.y-rat.pos.y)<G.getX(100)) {	// if rat is near
						if (!follow) {													// store to follow
							follow=true;
							points.add(new Point(pos.x,pos.y));
							points.add(new Point(rat.pos.x,rat.pos.y));
							// After the cat's and the rat's positions are appended, these indices
							// are set one step back so that the move() below makes the segment run
							// from the cat's own position to the rat. With the two patrol points
							// the list grows to 4, and move() gives segment 2 to 3.
							pathStart=points.size()-3;
							pathEnd=points.size()-2;
							inc=true;
							mSounds[6].play();
							if (!fly) {
								mSounds[8].play();
								fly=true;
							}
							move();
						} else {
							// Later rat positions extend the path, so the cat follows the rat's
							// trail and not its current position.
							if (--toFollow==0) {
								toFollow=20;
								points.add(new Point(rat.pos.x,rat.pos.y));
							}
						}
					} else if (follow) {
						follow=false;
					}
					mCatSp[num].setPosition(pos.x-G.getX(40),pos.y-G.getY(35));	// update sprite position
					
					// Running frames cycle in groups of four below tile 20; flying frames cycle in
					// groups of three, so 27 goes to 28, 29, then back to 27 when 30 is reached.
					if (--toChange==0) {
						toChange=5;
						tile=(byte)mCatSp[num].getCurrentTileIndex();
						if (tile<20) {						// if is running
							if (++tile%4==0) tile-=4;		// skip some sprites
						} else if (++tile%3==0) tile-=3;	// else if is flying
						mCatSp[num].setCurrentTileIndex(tile);
					}
				}
			} else {
				// On waking, a new nap delay is drawn, the sleep marker is hidden, looping sound 9
				// is paused, and change restores the walking or flying tile for the current
				// direction.
				if (--toWake==0) {
					sleep=false;
					toSleep=getRandom(400,1000);
					mZetaSp[num].setPosition(-1000,0);
					change(ang*degPerRad);
					mSounds[9].pause();
				}
			}
		}
		
		
		// move to the next point of the path
		public void move() {
			// Moving forward, hitting the end of the list reverses direction: with two points,
			// segment 1 to 2 becomes pathEnd=0, so the cat walks from 1 back to 0.
			if (inc) {
				pathStart++;pathEnd++;
				if (pathEnd==points.size()) {
					pathEnd-=2;
					inc=false;
				}
			} else {
				// Walking back over chase points drops the last point each step, so the trail
				// shrinks until the cat is back on the patrol points; fly and its looping sound
				// stop only there.
				if (pathStart>=NCatPts) {
					points.remove(points.size()-1);
				} else if (fly) {
					fly=false;
					mSounds[8].pause();
				}
				pathStart--;pathEnd--;
				if (pathEnd==-1) {
					pathEnd+=2;
					inc=true;
				}
			}
			// pos is a new Point, so moving the cat never changes the stored path point.
			pos=new Point(points.get(pathStart).x,points.get(pathStart).y);						// set new position
			dist=getDistance(points.get(pathEnd),points.get(pathStart));		// set new distance to next point
			ang=getAngle(points.get(pathEnd),points.get(pathStart))/degPerRad;		// set new direction to next point
			
			// The random meow only plays while the path holds just the patrol points, about one
			// segment in five.
			if (points.size()==NCatPts && Math.random()>0.8)mSounds[5].play();		// play random meow
			
			change(ang*degPerRad);
		}
		
		
		// change cat sprite and direction depending of the angle
		public void change(float angle) {
			// Speed is set here, so a change in fly only affects speed once move() or waking calls
			// change.
			if (fly) vel=G.getX(1.5f); else vel=G.getX(1);
			if (angle>=-22.5f && angle<22.5f) {
				if (!fly) mCatSp[num].setCurrentTileIndex(8); else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			} else if (angle>=22.5f && angle<67.5f) {
				if (!fly) mCatSp[num].setCurrentTileIndex(16); else mCatSp[num].setCurrentTileIndex(33);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			} else if (angle>=67.5f && angle<112.5f) {
				if (!fly) mCatSp[num].setCurrentTileIndex(4); else mCatSp[num].setCurrentTileIndex(24);
			} else if (angle>=112.5f && angle<157.5f) {
				if (!fly) mCatSp[num].setCurrentTileIndex(16); else mCatSp[num].setCurrentTileIndex(33);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			} else if (angle>=157.5f && angle<=180) {
				if (!fly) mCatSp[num].setCurrentTileIndex(8); else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			} else if (angle<-22.5f && angle>-67.5f) {
				if (!fly) mCatSp[num].setCurrentTileIndex(12); else mCatSp[num].setCurrentTileIndex(30);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			} else if (angle<-67.5f && angle>-112.5f) {
				if (!fly) mCatSp[num].setCurrentTileIndex(0); else mCatSp[num].setCurrentTileIndex(21);
			} else if (angle<-112.5f && angle>-157.5f) {
				if (!fly) mCatSp[num].setCurrentTileIndex(12); else mCatSp[num].setCurrentTileIndex(30);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			} else if (angle<-157.5f && angle>=-180) {
				if (!fly) mCatSp[num].setCurrentTileIndex(8); else mCatSp[num].setCurrentTileIndex(27);
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}
	
	public class Point {
		public float x=0,y=0;
		public Point(float x, float y) {
			this.x=x;
			this.y=y;
		}
	}
	
	private Sprite mBlackSp,mExitSp,mWaySp,mBackSp,mResetSp,mNextSp;
	/**
	 * mPointSp and mLineSp are used in pairs by index: point i marks track point i, and line i
	 * joins it to the point before, or to the rat for index 0.
	 */
	private Sprite mCheeseSp[],mPointSp[],mLineSp[],mRectSp[],mWaycatSp[];
	private Sprite mBackgroundSp;
	private Sprite mPrizeSp[]=new Sprite[3];
	private Sprite mZetaSp[]=new Sprite[3];
	
	private TiledSprite mRatSp,mSmokeSp,mCatSp[]=new TiledSprite[1],mPauseSp;
	
	private Cat cats[]=new Cat[1];
	private Rat rat;
	
	private Scene mScene;
	private Camera mCamera;
	
	private int texSize8,texSize16,texSize32,texSize64,texSize128,texSize256,texSize512;
	
	private Sound[] mSounds;
	private Music mMusic=null;
	private float touchX,touchY;
	/**
	 * rect is the playable area a track point must fall inside; rectExit is the zone that ends the
	 * level once every cheese is held.
	 */
	private RectF rect=new RectF(G.getX(55),G.getY(36),G.getX(431),G.getY(291));
	private RectF rectExit=new RectF(G.getX(323),G.getY(14),G.getX(373),G.getY(50));
	
	/**
	 * Set on win or catch; it stops rat.draw, touch input and a second completion.
	 */
	private boolean done=false;
	/**
	 * letPoint allows the current drag to add points, clear makes the next pending touch start a
	 * new track, up marks that the finger was lifted, and pause mirrors the pause button.
	 */
	private boolean letPoint,clear,up,pause;
	/**
	 * -1 means no pending touch; the timer only acts when pendingX is above zero and resets it to
	 * -1 after each tick.
	 */
	private float pendingX=-1,pendingY;
	/**
	 * Entry i is -1 while cheese i is still on the map, and once caught it holds the order in
	 * which it was caught.
	 */
	private byte cheeses[];								// map cheeses
	/**
	 * goal counts caught cheeses; toOver counts down the ticks between a catch and the restart.
	 */
	private byte goal=0,toOver=0;
	
	/**
	 * Ticks since the timer was first registered; it does not advance while paused because the
	 * handler is then unregistered.
	 */
	private int time=0;
	
	/**
	 * Number of patrol points at the start of each cat's path list.
	 */
	private final byte NCatPts=2;
	private final float degPerRad=57.29577f;				// degrees per radian
	/**
	 * Half the 6-unit point sprite, so point sprites are centred on their track points.
	 */
	private final float pointOffsetX=G.getX(3);
	private final float pointOffsetY=G.getY(3);
	private final float pointSpacing=G.getX(10);		// minimum distance between track points
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        System.gc();
    }
		
	/**
	 * The game loop, repeating every 1/30 s: it first turns the pending touch into track changes,
	 * then moves the rat and cats, checks cheese pickups, and finally runs the restart countdown.
	 */
	private final TimerHandler handleGame=new TimerHandler(1f/30,true,new ITimerCallback() {
		public void onTimePassed(TimerHandler pTimerHandler) {
			time++;
			if (pendingX>0) {	// if is moving
				// A new drag first hides the old track, and only takes its first point once the
				// finger is more than pointSpacing from the rat; until then clear stays set and
				// nearer touches are dropped.
				if (clear) {														// reset track
					for (byte i=0;i<mPointSp.length;i++) {
						mPointSp[i].setPosition(-1000,0);
						mLineSp[i].setPosition(-1000,0);
					}
					mWaySp.setPosition(-1000,0);
					rat.points.clear();
					if (getDistance(new Point(pendingX,pendingY),rat.pos)>pointSpacing) {
						clear=false;
						rat.points.add(new Point(pendingX,pendingY));				// store new track point
						rat.trackId=0;												// reset track vars
						rat.trackSize=1;
						mPointSp[0].setPosition(pendingX-pointOffsetX,pendingY-pointOffsetY);	// update position of the point
						mLineSp[0].setPosition(pendingX,pendingY-pointOffsetY);					// update position of the line
						mLineSp[0].setWidth(getDistance(rat.points.get(0),rat.pos));			// update length of the line
						mLineSp[0].setRotation(getAngle(rat.points.get(0),rat.pos));			// update rotation of the line
						
						// The first segment is rejected if its point is outside rect or its line
						// crosses an obstacle; clear stays true, so the next touch of the same
						// drag tries again.
						if (rect.contains(pendingX,pendingY)) {											// if point is inside the canvas 
							for (byte i=0;i<mRectSp.length;i++) {										// test if collides rectangles
								if (mRectSp[i].collidesWith(mLineSp[0])) {
									mPointSp[0].setPosition(-1000,0);									// if it do, fix position of point and line
									mLineSp[0].setPosition(-1000,0);
									rat.points.remove(0);												// remove the track
									rat.trackSize=0;
									clear=true;
									break;
								}
							}
						} else {
							mPointSp[0].setPosition(-1000,0);											// if is out of the canvas
							mLineSp[0].setPosition(-1000,0);											// hide line and point
							rat.points.remove(0);														// remove the track
							rat.trackSize=0;
							clear=true;
						}
						
						// trackSize is already 1 here, so the rat starts walking towards the first
						// point while the rest of the path is still being drawn.
						if (!clear) {
							rat.change(mLineSp[0].getRotation());										// update rat sprite
							mSounds[0].play();
						}
					}
				} else if (rat.points.size()<100) {						// else paint track if has less than 100 points
					if (!rect.contains(pendingX,pendingY)) {			// outside the canvas
						// Leaving the canvas ends this drag's drawing; letPoint stays false until
						// the next touch-down on the rat.
						letPoint=false;									// temporal lock
						rat.trackSize=(byte)rat.points.size();
						if (rat.trackSize>0) {
							mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
							// The line rotation points backwards, so adding 180 turns the arrow to
							// face along the direction of travel at the last point.
							mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation()+180);
						}
					} else {											// inside the canvas
						rat.trackSize=(byte)rat.points.size();			// get number of points to draw
						if (rat.trackSize>0) {
							// Points nearer than pointSpacing to the last one are skipped, which
							// keeps segments at least 10 scaled units long.
							if (getDistance(new Point(pendingX,pendingY),rat.points.get(rat.trackSize-1))>pointSpacing) {
								rat.points.add(new Point(pendingX,pendingY));
								rat.trackSize=(byte)rat.points.size();
								final int idx=rat.trackSize-1;
								mPointSp[idx].setPosition(pendingX-pointOffsetX,pendingY-pointOffsetY);
								mLineSp[idx].setPosition(pendingX,pendingY-pointOffsetY);
								mLineSp[idx].setWidth(getDistance(rat.points.get(idx),rat.points.get(idx-1)));
								mLineSp[idx].setRotation(getAngle(rat.points.get(idx),rat.points.get(idx-1)));
								for (byte i=0;i<mRectSp.length;i++) {
									// A segment that crosses an obstacle is dropped and the drag
									// ends, leaving the arrow on the last kept point.
									if (mRectSp[i].collidesWith(mLineSp[idx])) {
										mPointSp[idx].setPosition(-1000,0);
										mLineSp[idx].setPosition(-1000,0);
										rat.points.remove(idx);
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
				} else {
					// At the 100-point cap the drag ends just as it does when leaving the canvas.
					letPoint=false;									// temporal lock
					rat.trackSize=(byte)rat.points.size();
					if (rat.trackSize>0) {
						mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
						mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation()+180);
					}
				}
				// Consumed here so the same touch is not handled again on the next tick.
				pendingX=-1;													
				// A lifted finger sets up only together with a final pending touch, so this runs
				// after that last point has been handled.
				if (up) {														// if mouse is up
					up=false;													// permit creation of new points
					letPoint=false;												// by setting the lock again
					rat.trackSize=(byte)rat.points.size();						// update path
					if (rat.trackSize>0) {
						mWaySp.setPosition(rat.points.get(rat.trackSize-1).x,rat.points.get(rat.trackSize-1).y-G.getY(6));
						mWaySp.setRotation(mLineSp[rat.trackSize-1].getRotation()+180);
					}
				}
			}
			
			// Touch handling runs before this, so a line set up this tick is walked on the same
			// tick.
			if (!done) rat.draw();													// update rat position
			
			// A caught cat is skipped, so it stays frozen where the catch happened.
			for (byte i=0;i<cats.length;i++) if (!cats[i].hunted) cats[i].draw();	// update cat position
	            
			for (byte i=0;i<mCheeseSp.length;i++) {									// for each cheese
	    		// -1 marks a cheese still on the map, so a caught cheese is not counted twice
	    		// while the rat overlaps it.
	    		if (cheeses[i]==-1 && mRatSp.collidesWith(mCheeseSp[i])) {			// if it is on the map and has been catched by rat
	    			mCheeseSp[i].clearShapeModifiers();								// remove modifiers
	    			mCheeseSp[i].reset();											// reset object
	    			cheeses[i]=goal;												// increase the counter
	    			// The exit only appears once the last cheese is caught, then sways 10 units
	    			// left and back every second.
	    			if (++goal==mCheeseSp.length) {									// if complete goal
	    				mExitSp.setPosition(G.getX(310),G.getY(24));				// show exit
	    				mExitSp.addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new MoveModifier(.5f,mExitSp.getX(),mExitSp.getX()-G.getX(10),mExitSp.getY(),mExitSp.getY()),
																					new MoveModifier(.5f,mExitSp.getX()-G.getX(10),mExitSp.getX(),mExitSp.getY(),mExitSp.getY())
	    						)));
	    			}
	    			mSounds[3].play();
	    		}
	    	}
			
			if (toOver>0) {
				toOver--;
				// Every 6 ticks the smoke moves to its next of 4 tiles; at 120 ticks that is 20
				// frames, five full loops.
				if (toOver%6==0) {
					if (toOver==0) {
						runOnUiThread(new Runnable() {										// on UI thread
							public void run(){	
				    			// The timer is unregistered before the activity restarts itself,
				    			// so it stops running game logic while the activity finishes.
				    			mEngine.unregisterUpdateHandler(handleGame);
				    			startActivity(new Intent(Level2575765.this, Level2575765.class));
				    			finish();
							}
						});
					}
					
					byte tile=(byte)mSmokeSp.getCurrentTileIndex();
					if (++tile==4) tile=0;
					mSmokeSp.setCurrentTileIndex(tile);
				}
	    	}
		}
	});
	
	@Override
	public Engine onLoadEngine() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The camera and resolution policy use the 480 by 320 layout scaled by G, so all
		// G.getX/G.getY positions in this class share that space.
		mCamera=new Camera(0,0,G.getX(480),G.getY(320));
		final EngineOptions engineOptions=new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(G.getX(480),G.getY(320)),mCamera).
			setNeedsMusic(true).setNeedsSound(true);
		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {
		// Layer 0 holds the background, track and obstacles, and layer 1 holds the characters and
		// buttons, so the latter draw on top.
		mScene = new Scene(2); 
		
		// The hdpi assets use textures twice as large, so every texture size doubles with the
		// asset folder.
		if (G.hdpi) {
			TextureRegionFactory.setAssetBasePath("hdpi/");
			texSize8=16;texSize16=32;texSize32=64;texSize64=128;texSize128=256;texSize256=512;texSize512=1024;
		} else {
			TextureRegionFactory.setAssetBasePath("mdpi/");
			texSize8=8;texSize16=16;texSize32=32;texSize64=64;texSize128=128;texSize256=256;texSize512=512;
		}

		
		Texture mBackgroundTx = new Texture(texSize512,texSize512, TextureOptions.NEAREST);
		TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "niveles0000.png", 0, 0);
		mBackgroundSp = new Sprite(0,0,G.getX(480),G.getY(320),mBackgroundRg) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};
		mScene.getLayer(0).addEntity(mBackgroundSp);
		mEngine.getTextureManager().loadTexture(mBackgroundTx);
		
		Texture mExitTx = new Texture(texSize32,texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mExitRg = TextureRegionFactory.createFromAsset(mExitTx, this, "salida.png", 0, 0);
		mExitSp = new Sprite(-1000,0,G.getX(23),G.getY(17),mExitRg);
		mScene.getLayer(0).addEntity(mExitSp);
		mEngine.getTextureManager().loadTexture(mExitTx);
		
		Texture mPointTx = new Texture(texSize8,texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mPointRg = TextureRegionFactory.createFromAsset(mPointTx, this, "puntos.png", 0, 0);
		// 100 point and 100 line sprites are made up front and reused by index, which is why a
		// track is capped at 100 points.
		mPointSp=new Sprite[100];
		for (byte i=0;i<mPointSp.length;i++) {
			mPointSp[i] = new Sprite(-1000,0,G.getX(6),G.getY(6),mPointRg);
			mScene.getLayer(0).addEntity(mPointSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mPointTx);
		
		Texture mLineTx = new Texture(texSize8,texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mLineRg = TextureRegionFactory.createFromAsset(mLineTx, this, "linea.png", 0, 0);
		mLineSp=new Sprite[100];
		for (byte i=0;i<mLineSp.length;i++) {
			mLineSp[i] = new Sprite(-1000,0,G.getX(6),G.getY(6),mLineRg);
			// The pivot is the left edge at mid-height, so the line rotates about its own point
			// and shrinking its width leaves that end fixed.
			mLineSp[i].setRotationCenter(0, G.getY(3));
			mLineSp[i].setScaleCenter(0, G.getY(3));
			mScene.getLayer(0).addEntity(mLineSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mLineTx);
		
		Texture mWayTx = new Texture(texSize16,texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mWayRg = TextureRegionFactory.createFromAsset(mWayTx, this, "flecha.png", 0, 0);
		mWaySp = new Sprite(-1000,0,G.getX(12),G.getY(12),mWayRg);
		mWaySp.setRotationCenter(0, G.getY(6));
		mScene.getLayer(0).addEntity(mWaySp);
		mEngine.getTextureManager().loadTexture(mWayTx);
		
		Texture mRectTx = new Texture(texSize16,texSize16, TextureOptions.NEAREST);
		TextureRegion mRectRg = TextureRegionFactory.createFromAsset(mRectTx, this, "level.png", 0, 0);
		// Invisible collision boxes tested against each new line sprite; a line that touches any
		// of them is refused.
		mRectSp=new Sprite[8];														// obstacles
		mRectSp[0] = new Sprite(G.getX(195),G.getY(19),G.getX(127),G.getY(45),mRectRg);
		mRectSp[1] = new Sprite(G.getX(202),G.getY(111),G.getX(113),G.getY(53),mRectRg);
		mRectSp[2] = new Sprite(G.getX(53),G.getY(191),G.getX(102),G.getY(18),mRectRg);
		mRectSp[3] = new Sprite(G.getX(102),G.getY(261),G.getX(41),G.getY(37),mRectRg);
		mRectSp[4] = new Sprite(G.getX(147),G.getY(242),G.getX(14),G.getY(57),mRectRg);
		mRectSp[5] = new Sprite(G.getX(291),G.getY(238),G.getX(141),G.getY(61),mRectRg);
		mRectSp[6] = new Sprite(G.getX(410),G.getY(209),G.getX(32),G.getY(16),mRectRg);
		mRectSp[7] = new Sprite(G.getX(405),G.getY(36),G.getX(31),G.getY(21),mRectRg);
		for (byte i=0;i<mRectSp.length;i++) mScene.getLayer(0).addEntity(mRectSp[i]);
		mEngine.getTextureManager().loadTexture(mRectTx);
		
		Texture mWaycatTx = new Texture(texSize8,texSize8, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mWaycatRg = TextureRegionFactory.createFromAsset(mWaycatTx, this, "puntocat.png", 0, 0);
		mWaycatSp=new Sprite[4];
		for (byte i=0;i<mWaycatSp.length;i++) {
			// Four markers at x=366 with centres 44 units apart from y=76 to 208, so the first and
			// last sit on the cat's patrol points.
			mScene.getLayer(0).addEntity(new Sprite(G.getX(366),G.getY(44*i+76-4),G.getX(8),G.getY(8),mWaycatRg));
		}
		mEngine.getTextureManager().loadTexture(mWaycatTx);
		
		Texture mCheeseTx = new Texture(texSize16,texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mCheeseRg = TextureRegionFactory.createFromAsset(mCheeseTx, this, "queso.png", 0, 0);
		mCheeseSp=new Sprite[1];
		mCheeseSp[0]=new Sprite(G.getX(100),G.getY(100),G.getX(16),G.getY(16),mCheeseRg);
		for (byte i=0;i<mCheeseSp.length;i++) {
			// Uncaught cheeses pulse between full and quarter scale; a pickup clears this loop.
			mCheeseSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new ScaleModifier(1.05f,1,0.25f),
				new ScaleModifier(1.05f,.25f,1)
				)));
			mScene.getLayer(0).addEntity(mCheeseSp[i]);
			
		}
		mEngine.getTextureManager().loadTexture(mCheeseTx);
		// Every cheese starts as -1, not yet caught.
		cheeses=new byte[mCheeseSp.length];								// initialize cheeses
		for (byte i=0;i<mCheeseSp.length;i++) cheeses[i]=-1;
		
		Texture mRatTx = new Texture(texSize256,texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 4 by 6 grid gives rat tiles 0 to 23: running groups below 20 and sitting tiles 20 to
		// 23.
		TiledTextureRegion mRatRg = TextureRegionFactory.createTiledFromAsset(mRatTx, this, "raton.png", 0, 0, 4, 6);
		mRatSp = new TiledSprite(-1000,0,G.getX(62),G.getY(42),mRatRg);
		mRatSp.setCurrentTileIndex(20);
		mScene.getLayer(1).addEntity(mRatSp);
		mEngine.getTextureManager().loadTexture(mRatTx);
		
		Texture mCatTx=new Texture(texSize512,texSize512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 6 by 6 grid gives cat tiles 0 to 35: running groups below 20, tile 20 for sleeping,
		// and flying groups of three from 21.
		TiledTextureRegion mCatRg = TextureRegionFactory.createTiledFromAsset(mCatTx, this, "gato.png", 0, 0, 6, 6);
		mEngine.getTextureManager().loadTexture(mCatTx);
		
		mCatSp[0] = new TiledSprite(0,-1000,G.getX(80),G.getY(70),mCatRg);
		mCatSp[0].setCurrentTileIndex(0);
		for (byte i=0;i<mCatSp.length;i++) {
			mCatSp[i].setScaleCenter(G.getX(40), G.getY(30));
			mScene.getLayer(1).addEntity(mCatSp[i]);
		}
		
		Texture mZetaTx = new Texture(texSize16,texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mZetaRg = TextureRegionFactory.createFromAsset(mZetaTx, this, "zeta.png", 0, 0);
		for (byte i=0;i<mZetaSp.length;i++) {
			mZetaSp[i] = new Sprite(0,-1000,G.getX(12),G.getY(12),mZetaRg);
			mZetaSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(new ScaleModifier(1.5f,1,.2f),
				new ScaleModifier(1.5f,.2f,1)
				)));
			mScene.getLayer(1).addEntity(mZetaSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mZetaTx);
		
		Texture mSmokeTx = new Texture(texSize128,texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion mSmokeRg = TextureRegionFactory.createTiledFromAsset(mSmokeTx, this, "humo.png", 0, 0, 2, 2);
		mSmokeSp = new TiledSprite(-1000,0,G.getX(100),G.getY(100),mSmokeRg);
		mSmokeSp.setCurrentTileIndex(0);
		mScene.getLayer(1).addEntity(mSmokeSp);
		mEngine.getTextureManager().loadTexture(mSmokeTx);
		
		Texture mBlackTx = new Texture(texSize16,texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "negro.png", 0, 0);
		// A full-screen black box that stays hidden until the level is completed.
		mBlackSp = new Sprite(0,0,G.getX(480),G.getY(320),mBlackRg);
		mScene.getLayer(1).addEntity(mBlackSp);
		mBlackSp.setVisible(false);
		mEngine.getTextureManager().loadTexture(mBlackTx);
		
		Texture mResetTx = new Texture(texSize128,texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx, this.getApplicationContext(), "restar.png", 0, 0);
		// Restarts this level by starting a new instance of the same activity and finishing this
		// one.
		mResetSp = new Sprite(G.getX(360),G.getY(265),G.getX(55),G.getY(55),mResetRg) {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					mResetSp.setColor(0,0,1);
					mSounds[2].play();
					startActivity(new Intent(Level2575765.this, Level2575765.class));
					finish();
				}
				return true;
			}
		};
		mScene.getLayer(1).addEntity(mResetSp);
		mEngine.getTextureManager().loadTexture(mResetTx);
		
		Texture mPauseTx = new Texture(texSize128,texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, this.getApplicationContext(), "pause.png", 0, 0, 2, 1);
		mPauseSp = new TiledSprite(G.getX(425),G.getY(265),G.getX(55),G.getY(55),mPauseRg) {
			@Override
		    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		        super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		        if (pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN) {
		        	// Pausing unregisters the game timer, which freezes all movement, timers and
		        	// time; onSceneTouchEvent also ignores touches while paused.
		        	pause=!pause;
		        	if (pause) {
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
		
		Texture mNextTx = new Texture(texSize64,texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx, this.getApplicationContext(), "next.png", 0, 0);
		mNextSp = new Sprite(-1000,0,G.getX(55),G.getY(55),mNextRg) {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					mNextSp.setColor(0,0,1);
					mSounds[2].play();
					// Leads on to the next level activity; it is only reachable once completion
					// moves the button on screen.
					startActivity(new Intent(Level2575765.this, Level2567576.class));
					finish();
				}
				return true;
			}
		};
		mScene.getLayer(1).addEntity(mNextSp);
		mEngine.getTextureManager().loadTexture(mNextTx);
		
		Texture mBackTx = new Texture(texSize128,texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mBackRg = TextureRegionFactory.createFromAsset(mBackTx, this.getApplicationContext(), "back_menu.png", 0, 0);
		mBackSp = new Sprite(G.getX(5),G.getY(5),G.getX(74),G.getY(24),mBackRg) {
			@Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	            super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	            if (pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN) {
	            	mSounds[2].play();
	            	mBackSp.setColor(0.38f, 0.25f, 0.04f);
					startActivity(new Intent(Level2575765.this, Menu.class));
					finish();
	            }
	            return true;
	        }
		};
		mScene.getLayer(1).addEntity(mBackSp);
		mEngine.getTextureManager().loadTexture(mBackTx);

		// Three trophy sprites, of which completion shows one chosen by elapsed ticks.
		Texture mPrizeTx[] = new Texture[3];
		TextureRegion mPrizeRg[] = new TextureRegion[3];
		for (byte i=0;i<3;i++) {
			mPrizeTx[i] = new Texture(texSize256,texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mPrizeRg[i] = TextureRegionFactory.createFromAsset(mPrizeTx[i], this, "trofeo"+i+".png", 0, 0);
			mPrizeSp[i] = new Sprite(-1000,0,G.getX(256),G.getY(192),mPrizeRg[i]);
			mScene.getLayer(1).addEntity(mPrizeSp[i]);
		}
		mEngine.getTextureManager().loadTextures(mPrizeTx);
		
		try {
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/misterio.ogg");
			mMusic.setLooping(true);
			mMusic.setVolume(G.volume*0.7f);
			mMusic.play();
			
			SoundFactory.setAssetBasePath("sounds/");
			// Indices used elsewhere: 0 track started, 1 rat stretch, 2 button, 3 cheese, 4
			// completed, 5 meow, 6 chase start, 7 catch, 8 flying, 9 sleeping.
			mSounds = new Sound[10];
			mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"listo.ogg");
			mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"espera.ogg");
			mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"button.ogg");
			mSounds[3] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"estrella.ogg");
	        mSounds[4] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"completado.ogg");
	        mSounds[5] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"meow.ogg");
	        mSounds[6] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"ready.ogg");
	        mSounds[7] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"ataque.ogg");
	        mSounds[8] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"chopper.ogg");
	        mSounds[9] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(),this,"sleep.ogg");
			for (byte i=0;i<mSounds.length;i++) mSounds[i].setVolume(G.volume);
			// Sounds 8 and 9 loop, which is why the cat code pauses them when flying or sleeping
			// ends.
			mSounds[8].setLooping(true);
			mSounds[9].setLooping(true);
		} catch (final Exception e) {}
	}

	@Override
	public Scene onLoadScene() {
		mEngine.setScene(mScene);
		// For two seconds after the scene is set, there is no rat, cat, touch input or game timer;
		// the rat sprite stays off screen until Rat() runs.
		final Handler handler=new Handler();
		final Runnable r=new Runnable() {
			public void run() {
				rat=new Rat();								// rat objects
				cats[0]=new Cat(0);							// cat objects
				
				mScene.setOnSceneTouchListener(Level2575765.this);
				mScene.getLayer(1).registerTouchArea(mResetSp);
	            mScene.getLayer(1).registerTouchArea(mPauseSp);
	            mScene.getLayer(1).registerTouchArea(mNextSp);
	            mScene.getLayer(1).registerTouchArea(mBackSp);
				mEngine.registerUpdateHandler(handleGame);
				handler.removeCallbacks(this);
			}
		};
		handler.postDelayed(r,2000);
		return mScene;
	}
	
	@Override
	public void onLoadComplete() {
		
	}
	
	// get a random number between 2 limits
	public int getRandom(double inf, double sup) {
		// Scales a random fraction into the range and rounds, so the ends are included; for 400 to
		// 1000, a fraction of 0.5 gives 700.
		return (int)Math.round(Math.random()*(sup-inf)+inf);
	}
	
	// get the distance between 2 points
    public float getDistance(Point p,Point q){
    	// Straight-line distance, used for segment lengths, the minimum spacing test and cat path
    	// lengths.
    	return (float)Math.hypot(p.x-q.x,p.y-q.y);
    }
    
    // get angle between 2 points in degrees (divide by degPerRad to get it in radians)
    public float getAngle(Point p,Point q){
    	// Angle of the vector from p to q in degrees within -180 to 180; for p=(0,0) and q=(0,10),
    	// atan2(10,0) gives 90.
    	return (float)Math.atan2(q.y-p.y,q.x-p.x)*degPerRad;
    }
    
	@Override
	public boolean onSceneTouchEvent(Scene pScene,TouchEvent event) {		
		// Touches only record positions here; the timer does the work, so the touch thread never
		// touches sprites directly.
		if (!pause && !done) {
			touchX=event.getX();
	        touchY=event.getY();
			if (event.getAction()==MotionEvent.ACTION_DOWN)	{										// if screen is touched
				// A drag only starts on the rat itself. trackSize=-10 stops the rat at once, and
				// clear makes the timer wipe the old track.
				if (mRatSp.contains(touchX,touchY)) {											// if mouse is with the rat
		        	pendingX=touchX;pendingY=touchY;											// update pending points
					clear=true;letPoint=true;rat.trackSize=-10;up=false;
				}
			} else if (event.getAction()==MotionEvent.ACTION_UP) {								// if screen is released
				// The release position becomes the last pending point, and up tells the timer to
				// lock drawing and place the arrow.
				if (letPoint) {
					pendingX=touchX;pendingY=touchY;
					letPoint=false;up=true;
					
				}
			} else {																			// if screen is moved
				if (letPoint) {																	// if permited
		        	pendingX=touchX;pendingY=touchY;											// update pending points
				}
			}
		}
		return true;
	}
	 
	@Override
    public void onPause() {
        super.onPause();
        // Sounds are muted through their volume rather than stopped, and onResume restores
        // G.volume.
        if (mMusic!=null) mMusic.pause();
        if (mSounds!=null) {
            for (byte i=0;i<mSounds.length;i++) if (mSounds[i]!=null) mSounds[i].setVolume(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMusic!=null) mMusic.resume();
        if (mSounds!=null) {
            for (byte i=0;i<mSounds.length;i++) if (mSounds[i]!=null) mSounds[i].setVolume(G.volume);
        }
    }

    @Override 
	public void onDestroy() {
	    super.onDestroy();
	    // Clears the scene's child scene, touch areas and update handlers as the activity is
	    // destroyed.
	    mEngine.getScene().clearChildScene();		
		mEngine.getScene().clearTouchAreas();
		mEngine.getScene().clearUpdateHandlers();
		 
     	System.gc();
	}
    
	@Override
    public void onBackPressed() {
    	// Back ends the whole process, not just this activity.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
}
