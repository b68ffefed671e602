/*
 * Runs one level of a touch game: the player drags a path out from the rat sprite, and the rat
 * walks it, collects the cheese and heads for the exit while a cat patrols, chases and sometimes
 * sleeps. onLoadResources builds every sprite, texture and sound. onLoadScene waits two seconds,
 * then creates Rat and Cat and starts handleGame, a repeating timer of about 30 ticks per second.
 * onSceneTouchEvent only records touch coordinates and flags (px, py, clear, letPoint, up), and
 * handleGame uses them on its next tick to build path points and line sprites, then moves the rat
 * and cat and checks pickups. The fields done, goal, cheeses and toOver tie the rat, cat and timer
 * together: a win saves a stage flag to shared preferences, and a catch counts toOver down and
 * then restarts the activity.
 */
package com.belnofen.superrat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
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

public class Level2567576 extends MyBaseGameActivity implements 
		Scene.IOnSceneTouchListener {
	// =============================================================================================
	// VARIABLES
	// =============================================================================================
	// padre
	private Camera mCamera;
	private Scene mScene;
	/**
	 * Counts handleGame ticks since the timer started. The win screen uses it to pick a prize, at
	 * roughly 30 ticks per second.
	 */
	private int time = 0;

	// tamaños de textura
	private int texSize8, texSize16, texSize32, texSize64, texSize128,
			texSize256, texSize512;

	// texturas
	private Sprite mBackgroundSp;
	private Sprite mExitSp;
	/**
	 * Pools of 100 sprites. Slot i holds the marker for rat.points i and the line from that point
	 * back to the previous one. Unused slots are hidden by moving them to x = -1000.
	 */
	private Sprite[] mPointSp;
	private Sprite[] mLineSp;
	private Sprite mWaySp;
	/**
	 * Obstacles. A new path segment whose line sprite collides with any of these is rejected.
	 */
	private Sprite[] mRectSp;
	private Sprite[] mWaycatSp;
	private Sprite[] mCheeseSp;
	private TiledSprite mRatSp;
	/**
	 * Indexed by Cat.num, as is mZetaSp.
	 */
	private TiledSprite[] mCatSp = new TiledSprite[1];
	private Sprite[] mZetaSp = new Sprite[3];
	private TiledSprite mSmokeSp;
	private Sprite mBlackSp;
	private Sprite mResetSp;
	private TiledSprite mPauseSp;
	private Sprite mNextSp;
	private Sprite mBackSp;
	private Sprite[] mPrizeSp = new Sprite[3];

	// objetos
	private byte[] cheeses;
	private Rat rat;
	private Cat[] cats = new Cat[1];

	// sonido
	private Music mMusic = null;
	private Sound[] mSounds;

	// control
	private RectF rect = new RectF(G.getX(55), G.getY(36),
			G.getX(431), G.getY(291));
	/**
	 * The rat centre must fall in rectExit to win. rect, above, bounds where path points may be
	 * placed.
	 */
	private RectF rectExit = new RectF(G.getX(323),
			G.getY(14), G.getX(373), G.getY(50));
	/**
	 * Set on a win or a catch. It stops rat.draw and all touch handling.
	 */
	private boolean done = false;
	private float touchX, touchY;
	/**
	 * goal is how many cheeses have been picked up. toOver is the tick countdown to a restart
	 * after the cat catches the rat.
	 */
	private byte goal = 0, toOver = 0;

	// constantes
	private final byte NCatPts = 2;
	/**
	 * Degrees per radian. getAngle returns degrees, so values are divided by this before Math.cos
	 * and Math.sin.
	 */
	private final float toDeg = 57.29577f;
	/**
	 * The point markers are 6 units wide, so an offset of 3 centres them on the touch point.
	 * cheeseSpacing is both the minimum gap between path points and the spacing of carried cheese
	 * behind the rat.
	 */
	private final float pointOffsetX = G.getX(3), pointOffsetY = G
			.getY(3), cheeseSpacing = G.getX(10);

	// clases
	public class Point {
		public float x = 0.0f; // coord. X
		public float y = 0.0f; // coord. Y

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * pos is the rat's centre. The 62x42 sprite is drawn at pos minus 31 and 21. toChange counts
	 * ticks down to the next animation frame.
	 */
	public class Rat {
		// vars mice
		public ArrayList<Point> points;
		/**
		 * trackId is the segment being walked and trackSize is how many points are walkable. Any
		 * value of 0 or below, such as the -10 used while a new path is being drawn or after one
		 * ends, keeps the rat still.
		 */
		public byte toChange = 5, trackId = 0, trackSize = 0;
		/**
		 * angCos and angSin are cached from the current segment so the carried cheese can be laid
		 * out along the same direction.
		 */
		public float vel = G.getX(2), angCos, angSin;
		public Point pos = new Point(G.getX(80), G
				.getY(160 + 94));

		// constructora
		public Rat() {
			points = new ArrayList<Point>();
			mRatSp.setPosition(pos.x - G.getX(31), pos.y
					- G.getY(21));
		}

		// dibuja
		public void draw() {
			if (trackSize > 0) {
				// A line's rotation is getAngle(point, previous), which points from the target
				// back toward where the rat came from. Subtracting vel times this vector moves pos
				// toward the target point.
				angCos = (float) Math.cos(mLineSp[trackId].getRotation()
						/ toDeg);
				angSin = (float) Math.sin(mLineSp[trackId].getRotation()
						/ toDeg);
				
				pos.x -= vel * angCos;
				pos.y -= vel * angSin;

				// Shrinking the line by vel each tick makes its width the remaining distance, so
				// the drawn segment always runs from the target back to the rat.
				mLineSp[trackId].setWidth(mLineSp[trackId].getWidth() - vel);
				
				// Reaching the exit wins only after every cheese is carried (goal equals the
				// cheese count).
				if (rectExit.contains(pos.x, pos.y) && goal == mCheeseSp.length) {
					done = true;
					// done is set before the UI-thread work runs, so later ticks stop calling draw
					// while the win screen is built.
					runOnUiThread(new Runnable() 
					{
						public void run()
						{
							// Marks this stage as cleared by setting character 1 of G.stages to
							// '1', then commits the whole string under the key "stages".
							char[] st=G.stages.toCharArray();
							st[1]='1';
							G.stages=String.valueOf(st);
							SharedPreferences settings=getSharedPreferences("SUPER_RAT", MODE_PRIVATE);
							SharedPreferences.Editor editor=settings.edit();
							editor.putString("stages",G.stages);
							editor.commit();
														
							// Moves every play element offscreen, then shows the reset, next and
							// back buttons over the black overlay.
							mRatSp.setPosition(-1000, 0);
							pos.x=-1000;
							pos.y=0;
							mExitSp.clearShapeModifiers();
							mExitSp.setPosition(-1000, 0);
							for (byte i = 0; i < goal; i++) {
								mCheeseSp[i].setPosition(0, -1000);
							}
							for (byte i = 0; i < mPointSp.length; i++) {
								mPointSp[i].setPosition(-1000, 0);
								mLineSp[i].setPosition(-1000, 0);
							}
							mWaySp.setPosition(-1000, 0);
							mPauseSp.setPosition(-1000, 0);
							mResetSp.setPosition(G.getX(170), G.getY(200));
							mNextSp.setPosition(G.getX(255), G.getY(200));
							mBackSp.setPosition(G.getX(203), G.getY(270));
							mBlackSp.setVisible(true);
							
							// Prize index from elapsed ticks. For example, time 650 is not below
							// 400 but is below 800, so p = 1. Anything 800 or more keeps p = 2.
							byte p=2;
							if (time < 400) {
								p = 0;
							} else if (time < 800) {
								p = 1;
							}
							mPrizeSp[p].setPosition(G.getX(112), 0);
							mPrizeSp[p].addShapeModifier(new ScaleModifier(1, 0, 1));
							mSounds[4].play();
						}
					});
					// Skips the segment-end and animation code for this tick.
					return;
				} else {
					// Carried cheese trails behind the rat. Cheese i sits (i+1)*cheeseSpacing
					// along +angCos/+angSin, which is opposite to the direction of travel. cheeses
					// maps through to the sprite index.
					for (byte i = 0; i < goal; i++) {
						mCheeseSp[cheeses[i]].setPosition(pos.x + (i + 1)
								* cheeseSpacing * angCos, pos.y + (i + 1)
								* cheeseSpacing * angSin);
					}
				}

				// The segment is used up. The rat snaps to the exact point so rounding drift does
				// not build up, that point's marker and line are hidden, and the next segment
				// begins.
				if (mLineSp[trackId].getWidth() <= 0) {
					pos.x = points.get(trackId).x;
					pos.y = points.get(trackId).y;
					mPointSp[trackId].setPosition(-1000, 0);
					mLineSp[trackId].setPosition(-1000, 0);

					trackId++;

					// Last point reached. trackSize -10 stops motion, the path and arrow are
					// cleared, and tile 20 puts the rat back into its idle frames.
					if (trackId == trackSize) {
						trackSize = -10;
						trackId = 0;
						points.clear();

						mWaySp.setPosition(-1000, 0);
						for (byte i = 0; i < mPointSp.length; i++) {
							mPointSp[i].setPosition(-1000, 0);
							mLineSp[i].setPosition(-1000, 0);
						}

						mRatSp.setCurrentTileIndex(20);
					} else {
						// Turns the sprite to face the next segment.
						change(mLineSp[trackId].getRotation());
					}
				}

				mRatSp.setPosition(pos.x - G.getX(31), pos.y
						- G.getY(21));
			}

			// Advances the animation every 5 ticks. Walking tiles below 20 cycle within their
			// group of four (for example 9, 10, 11, then 12 wraps back to 8). Idle tiles 20 to 23
			// step forward only 30% of the time, and wrapping to 20 plays sound 1 40% of the time.
			if (--toChange == 0) // si ha pasado el ciclo
			{
				toChange = 5;
				int id = mRatSp.getCurrentTileIndex();
				if (id < 20) {
					id++;
					if (id % 4 == 0) {
						id -= 4;
					}
				} else {
					if (Math.random() > 0.7) {
						id++;
						if (id == 24) {
							id = 20;
							if (Math.random() > 0.6) {
								mSounds[1].play();
							}
						}
					}
				}

				mRatSp.setCurrentTileIndex(id);
			}
		}

		// cambia sentido
		public void change(float angle) {
			// Carried cheese rotates with the rat.
			for (byte i = 0; i < goal; i++) {
				mCheeseSp[cheeses[i]].setRotation(angle);
			}

			// Picks a tile from the 45-degree sector of the segment angle and reuses the
			// horizontal flip for mirrored directions. Because the angle points back toward the
			// previous point, an angle near 0 means the rat is moving left.
			if (angle >= -22.5f && angle < 22.5f) {
				// a la izquierda
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);
			} else if (angle >= 22.5f && angle < 67.5f) {
				mRatSp.setCurrentTileIndex(16);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);
			} else if (angle >= 67.5f && angle < 112.5f) {
				mRatSp.setCurrentTileIndex(4);
			} else if (angle >= 112.5f && angle < 157.5f) {
				mRatSp.setCurrentTileIndex(16);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			} else if (angle >= 157.5f && angle <= 180f) {
				// a la derecha
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			} else if (angle < -22.5f && angle > -67.5f) {
				mRatSp.setCurrentTileIndex(12);
				mRatSp.getTextureRegion().setFlippedHorizontal(true);
			} else if (angle < -67.5f && angle > -112.5f) {
				mRatSp.setCurrentTileIndex(0);
			} else if (angle < -112.5f && angle > -157.5f) {
				mRatSp.setCurrentTileIndex(12);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			} else if (angle < -157.5f && angle >= -180) {
				// a la derecha
				mRatSp.setCurrentTileIndex(8);
				mRatSp.getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}

	// bucle del juego
	private final TimerHandler handleGame = new TimerHandler(0.033333335f, true,
			new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					time++;
					// px > 0 means a touch arrived since the last tick. It is reset to -1 once it
					// has been used.
					if (px > 0) {
						// After a touch-down on the rat, the old path is wiped. The first point is
						// taken only once the finger is more than cheeseSpacing from the rat.
						if (clear) {
							for (byte i = 0; i < mPointSp.length; i++) {
								mPointSp[i].setPosition(-1000, 0);
								mLineSp[i].setPosition(-1000, 0);
							}
							mWaySp.setPosition(-1000, 0);
							rat.points.clear();

							if (getDistance(new Point(px, py), rat.pos) > cheeseSpacing) {
								clear = false;

								rat.points.add(new Point(px, py));
								rat.trackId = 0;
								rat.trackSize = 1;

								mPointSp[0].setPosition(px - pointOffsetX, py
										- pointOffsetY);
								mLineSp[0].setPosition(px, py - pointOffsetY);
								mLineSp[0].setWidth(getDistance(
										rat.points.get(0), rat.pos));
								mLineSp[0].setRotation(getAngle(
										rat.points.get(0), rat.pos));

								// The first point is kept only if it lies inside rect and its line
								// from the rat misses every obstacle. Otherwise it is dropped and
								// clear stays true, so the next touch tries again.
								if (rect.contains(px, py)) {
									for (byte i = 0; i < mRectSp.length; i++) {
										if (mRectSp[i]
												.collidesWith(mLineSp[0])) {
											mPointSp[0].setPosition(-1000, 0);
											mLineSp[0].setPosition(-1000, 0);
											rat.points.remove(0);
											rat.trackSize = 0;
											clear = true;

											break;
										}
									}
								} else {
									mPointSp[0].setPosition(-1000, 0);
									mLineSp[0].setPosition(-1000, 0);
									rat.points.remove(0);
									rat.trackSize = 0;
									clear = true;
								}

								// The path has started. trackSize is 1, so the rat begins walking
								// on its next draw while more points are still being added.
								if (!clear) {
									rat.change(mLineSp[0].getRotation());

									mSounds[0].play();
								}
							}
						} else if (rat.points.size() < 100) {
							if (rect.contains(px, py)) {
								// Each new point must be more than cheeseSpacing from the last
								// one. Segment id joins point id to point id-1 and takes its
								// length and angle from them.
								rat.trackSize = (byte) rat.points.size();
								if (rat.trackSize > 0) {
									if (getDistance(new Point(px, py),
											rat.points.get(rat.trackSize - 1)) > cheeseSpacing) {
										rat.points.add(new Point(px, py));
										rat.trackSize = (byte) rat.points
												.size();
										byte id = (byte) (rat.trackSize - 1);

										mPointSp[id]
												.setPosition(px - pointOffsetX,
														py - pointOffsetY);
										mLineSp[id]
												.setPosition(px, py
														- pointOffsetY);
										mLineSp[id].setWidth(getDistance(
												rat.points.get(id),
												rat.points.get(id - 1)));
										mLineSp[id].setRotation(getAngle(
												rat.points.get(id),
												rat.points.get(id - 1)));

										for (byte i = 0; i < mRectSp.length; i++) {
											// A segment crossing an obstacle removes its point and
											// ends drawing (letPoint false). The arrow then goes
											// on the last kept point, rotated 180 degrees from
											// that line so it points forward along the path.
											if (mRectSp[i].collidesWith(mLineSp[id])) {
												mPointSp[id].setPosition(-1000,
														0);
												mLineSp[id].setPosition(-1000,
														0);
												rat.points.remove(id);
												letPoint = false;

												rat.trackSize = (byte) rat.points
														.size();
												if (rat.trackSize > 0) {
													mWaySp.setPosition(
															rat.points
																	.get(rat.trackSize - 1).x,
															rat.points
																	.get(rat.trackSize - 1).y
																	- G
																			.getY(6));
													mWaySp.setRotation(mLineSp[rat.trackSize - 1]
															.getRotation()
															+ 180);
												}

												break;
											}
										}
									}
								}
							} else {
								// A touch outside rect ends drawing the same way.
								letPoint = false;

								rat.trackSize = (byte) rat.points.size();
								if (rat.trackSize > 0) {
									mWaySp.setPosition(
											rat.points.get(rat.trackSize - 1).x,
											rat.points.get(rat.trackSize - 1).y
													- G.getY(6));
									mWaySp.setRotation(mLineSp[rat.trackSize - 1]
											.getRotation() + 180);
								}
							}
						} else {
							// Reaching 100 points also ends drawing.
							letPoint = false;

							rat.trackSize = (byte) rat.points.size();
							if (rat.trackSize > 0) {
								mWaySp.setPosition(
										rat.points.get(rat.trackSize - 1).x,
										rat.points.get(rat.trackSize - 1).y
												- G.getY(6));
								mWaySp.setRotation(mLineSp[rat.trackSize - 1]
										.getRotation() + 180);
							}
						}

						// Marks the touch as used, so the next tick does nothing until a new event
						// arrives.
						px = -1;

						// Finger lifted: drawing ends and the arrow is placed on the final point.
						if (up) {
							up = false;
							letPoint = false;

							rat.trackSize = (byte) rat.points.size();
							if (rat.trackSize > 0) {
								mWaySp.setPosition(
										rat.points.get(rat.trackSize - 1).x,
										rat.points.get(rat.trackSize - 1).y
												- G.getY(6));
								mWaySp.setRotation(mLineSp[rat.trackSize - 1]
										.getRotation() + 180);
							}
						}
					}

					// The rat freezes once the level is over. A cat stops updating only after it
					// has caught the rat.
					if (!done) {
						rat.draw();
					}
					for (byte i = 0; i < cats.length; i++) {
						if (!cats[i].hunted) {
							cats[i].draw();
						}
					}

					for (byte i = 0; i < mCheeseSp.length; i++) {
						// cheeses[i] is -1 until cheese i touches the rat sprite. It then stores
						// the pickup order, its pulsing stops, and goal grows.
						if (cheeses[i] == -1 && mRatSp.collidesWith(mCheeseSp[i])) {
							mCheeseSp[i].clearShapeModifiers();
							mCheeseSp[i].reset();
							cheeses[i] = goal;
							goal++;

							// When the last cheese is taken, the exit appears and bobs 10 units
							// left and back, 0.5 s each way, forever.
							if (goal == mCheeseSp.length) {
								mExitSp.setPosition(G.getX(310), G
										.getY(24));
								mExitSp.addShapeModifier(new LoopShapeModifier(
										new SequenceShapeModifier(
												new MoveModifier(
														.5f,
														mExitSp.getX(),
														mExitSp.getX()
																- G
																		.getX(10),
														mExitSp.getY(),
														mExitSp.getY()),
												new MoveModifier(
														.5f,
														mExitSp.getX()
																- G
																		.getX(10),
														mExitSp.getX(),
														mExitSp.getY(),
														mExitSp.getY()))));
							}

							mSounds[3].play();
						}
					}

					// toOver starts at 120 (about 4 s). Every 6 ticks the smoke advances through
					// tiles 0 to 3. At 0 the timer is unregistered on the UI thread and this
					// activity restarts.
					if (toOver > 0) {
						toOver--;
						if (toOver % 6 == 0) {
							if (toOver == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mEngine.unregisterUpdateHandler(handleGame);

										startActivity(new Intent(
												Level2567576.this,
												Level2567576.class));
										finish();
									}
								});
							}

							byte ti = (byte) mSmokeSp.getCurrentTileIndex();
							ti++;
							if (ti == 4) {
								ti = 0;
							}
							mSmokeSp.setCurrentTileIndex(ti);
						}
					}
				}
			});

	// control
	private float px = -1, py;
	/**
	 * px and py hold the latest pending touch, and px -1 means none. letPoint is true while a drag
	 * that began on the rat may add points. up is set on release. pause mirrors the pause button.
	 */
	private boolean letPoint = false, clear = false, up = false,
			pause = false;

	// gatos
	public class Cat {
		/**
		 * The first NCatPts entries are the fixed patrol. Chase points are appended after them.
		 */
		public ArrayList<Point> points;
		/**
		 * fly is chase mode: faster, separate tiles and the looping sound 8. sleep halts movement.
		 * hunted is set once the rat is caught and stops further draw calls.
		 */
		public boolean inc=true, follow=false, hunted=false,fly=false,sleep=false;
		public Point pos;
		public float ang, dist, vel = G.getX(1);
		/**
		 * toFollow is the number of ticks between recorded rat positions while chasing. toSleep
		 * and toWake are tick countdowns to falling asleep and to waking.
		 */
		private byte num, toChange = 5, tile = 0, toFollow = 20;
		/**
		 * fromIndex starts at -1, so the constructor's first move() makes the segment run from
		 * point 0 to point 1.
		 */
		private int fromIndex = -1, toIndex = 0, toSleep, toWake=200;

		public Cat(int pnum) {
			num = (byte) pnum;
			points = new ArrayList<Point>();
			switch (num) {
			case 0:
				points.add(new Point(G.getX(370), G
						.getY(160 - 84)));
				points.add(new Point(G.getX(370), G
						.getY(160 + 48)));
				break;
			}
			// Between 400 and 1000 ticks (about 13 to 33 s) before the first nap.
			toSleep=getRandom(400,1000);
			move();
		}

		public void draw() {
			if (!sleep){
				// A chasing cat never falls asleep. Its toSleep countdown is not decremented while
				// it flies.
				if (!fly && --toSleep==0){
					sleep=true;
					toWake=200;
					mCatSp[num].setCurrentTileIndex(20);
					mZetaSp[num].setPosition(pos.x, pos.y-G.getY(20));
					mSounds[9].play();
				} else {
					// ang is in radians and points from the segment end back to its start, so
					// subtracting moves the cat toward the end point.
					pos.x = (float) (pos.x - vel * Math.cos(ang));
					pos.y = (float) (pos.y - vel * Math.sin(ang));
					dist -= vel;
	
					// The catch test checks the cat's centre against the rat sprite bounds. It
					// ends the level, hides the path and buttons, puts smoke over the rat and
					// shrinks the cat to half size at the rat's position.
					if (!done && mRatSp.contains(pos.x, pos.y)) {
						done = true;
						hunted=true;
						toOver = 120;
	
						for (byte i = 0; i < goal; i++) {
							mCheeseSp[cheeses[i]].setPosition(0, -1000);
						}
						for (byte i = 0; i < mPointSp.length; i++) {
							mPointSp[i].setPosition(-1000, 0);
							mLineSp[i].setPosition(-1000, 0);
						}
						mWaySp.setPosition(-1000, 0);
						mBackSp.setPosition(-1000, 0);
						mPauseSp.setPosition(-1000, 0);
						mResetSp.setPosition(-1000, 0);
	
						mSmokeSp.setPosition(
								rat.pos.x - G.getX(50),
								rat.pos.y - G.getY(50));
						pos.x = rat.pos.x;
						pos.y = rat.pos.y;
						mCatSp[num].setScale(.5f);
	
						mSounds[8].pause();
						mSounds[7].play();
					}
	
					if (dist <= 0) {
						// cada segmento corto
						move();
					}
	
					// The first tick within 100 units of the rat appends the cat's position and
					// the rat's position. fromIndex and toIndex are set one step back, so move()
					// then gives the segment cat to rat. Example with 2 patrol points: size
					// becomes 4, the indexes 1 and 2 advance to 2 and 3.
					if (Math.hypot(pos.x - rat.pos.x, pos.y - rat.pos.y) < G
							.getX(100)) {
						if (!follow) {
							follow = true;
	
							points.add(new Point(pos.x,pos.y));
							points.add(new Point(rat.pos.x,rat.pos.y));
	
							fromIndex = points.size() - 3;
							toIndex = points.size() - 2;
							inc = true;
	
							mSounds[6].play();
							if (!fly) {
								mSounds[8].play();
								fly = true;
							}
	
							move();
						} else {
							// While the cat stays close, it appends the rat's current position
							// every 20 ticks, which lengthens its chase trail.
							if (--toFollow == 0) {
								toFollow = 20;
								points.add(new Point(rat.pos.x,rat.pos.y));
							}
						}
					} else {
						// Leaving range only clears follow. The cat keeps walking the points
						// already appended.
						if (follow) {
							follow = false;
						}
					}
	
					mCatSp[num].setPosition(pos.x - G.getX(40), pos.y
							- G.getY(35));
	
					// Walking tiles below 20 cycle in groups of four. Tiles from 20 up cycle in
					// groups of three, for example 27, 28, 29, then 30 wraps back to 27.
					if (--toChange == 0) // si ha pasado el ciclo
					{
						toChange = 5;
						tile = (byte) mCatSp[num].getCurrentTileIndex();
						if (tile < 20) {
							tile++;
							if (tile % 4 == 0) {
								tile -= 4;
							}
						} else {
							tile++;
							if (tile % 3 == 0) {
								tile -= 3;
							}
						}
	
						mCatSp[num].setCurrentTileIndex(tile);
					}
				}
			} else {
				// After 200 ticks of sleep the cat wakes, draws a new toSleep, hides the Z and
				// restores its walking tile through change.
				if (--toWake==0){
					sleep=false;
					toSleep = getRandom(400,1000);
					mZetaSp[num].setPosition(-1000,0);
					change(ang*toDeg);
					mSounds[9].pause();
				}
			}
		}

		// mueve de un punto a otro
		public void move() {
			// Walks the point list back and forth. With 2 points the segments go 0 to 1, then 1 to
			// 0, then 0 to 1 again, and so on. Going forward, the direction reverses when toIndex
			// runs past the end. Going backward, it reverses when toIndex drops below 0.
			if (inc) {
				fromIndex++;
				toIndex++;
				if (toIndex == points.size()) {
					toIndex -= 2;
					inc = false;
				}
			} else {
				// On the way back, each point beyond the patrol ones is removed as it is left,
				// which consumes the chase trail. Once fromIndex is inside the patrol, flying ends
				// and the chopper sound pauses.
				if (fromIndex >= NCatPts) {
					points.remove(points.size() - 1);
				} else {
					if (fly) {
						fly = false;
						mSounds[8].pause();
					}
				}
				fromIndex--;
				toIndex--;
				if (toIndex == -1) {
					toIndex += 2;
					inc = true;
				}
			}

			// pos is a new Point, so moving the cat never changes the stored points.
			pos = new Point(points.get(fromIndex).x,points.get(fromIndex).y);
			dist = getDistance(points.get(toIndex), points.get(fromIndex));
			ang = getAngle(points.get(toIndex), points.get(fromIndex))
					/ toDeg;

			// Plays the meow with 20% chance per segment, and only while the list holds just the
			// patrol points.
			if (points.size() == NCatPts && Math.random() > 0.8) {
				mSounds[5].play();
			}

			change(ang*toDeg);
		}

		// cambia sentido
		public void change(float angle) {
			// Sets speed to 1.5 while flying and 1 otherwise, then picks a tile from the same
			// 45-degree sectors the rat uses, with flying tiles taken from the higher range.
			if (fly) {
				vel = G.getX(1.5f);
			} else {
				vel = G.getX(1);
			}

			if (angle >= -22.5f && angle < 22.5f) {
				// a la izquierda
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(8);
				} else {
					mCatSp[num].setCurrentTileIndex(27);
				}
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			} else if (angle >= 22.5f && angle < 67.5f) {
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(16);
				} else {
					mCatSp[num].setCurrentTileIndex(33);
				}
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			} else if (angle >= 67.5f && angle < 112.5f) {
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(4);
				} else {
					mCatSp[num].setCurrentTileIndex(24);
				}
			} else if (angle >= 112.5f && angle < 157.5f) {
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(16);
				} else {
					mCatSp[num].setCurrentTileIndex(33);
				}
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			} else if (angle >= 157.5f && angle <= 180f) {
				// a la derecha
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(8);
				} else {
					mCatSp[num].setCurrentTileIndex(27);
				}
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			} else if (angle < -22.5f && angle > -67.5f) {
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(12);
				} else {
					mCatSp[num].setCurrentTileIndex(30);
				}
				mCatSp[num].getTextureRegion().setFlippedHorizontal(true);
			} else if (angle < -67.5f && angle > -112.5f) {
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(0);
				} else {
					mCatSp[num].setCurrentTileIndex(21);
				}
			} else if (angle < -112.5f && angle > -157.5f) {
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(12);
				} else {
					mCatSp[num].setCurrentTileIndex(30);
				}
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			} else if (angle < -157.5f && angle >= -180) {
				// a la derecha
				if (!fly) {
					mCatSp[num].setCurrentTileIndex(8);
				} else {
					mCatSp[num].setCurrentTileIndex(27);
				}
				mCatSp[num].getTextureRegion().setFlippedHorizontal(false);
			}
		}
	}

	// =============================================================================================
	// METODOS INICIALES
	// =============================================================================================
	// preparativos
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Plays the zoom enter/exit transition as the activity opens.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

		System.gc();
	}

	// carga el motor
	@Override
	public Engine onLoadEngine() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The camera and the ratio policy both use the 480x320 space through G.getX and G.getY, in
		// landscape.
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));
		final EngineOptions engineOptions = new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						G.getX(480), G.getY(320)), mCamera)
				.setNeedsMusic(true).setNeedsSound(true);

		return new Engine(engineOptions);
	}

	// carga las texturas
	@Override
	public void onLoadResources() {
		// Two layers: layer 0 holds the background, path, obstacles and cheese, and layer 1 draws
		// the rat, cat, overlays and buttons above them.
		mScene = new Scene(2);

		// Chooses the asset folder and sets texture sizes. Every size is doubled in the hdpi
		// branch and each stays a power of two.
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

		// background
		final Texture mBackgroundTx = new Texture(texSize512,
				texSize512, TextureOptions.NEAREST);
		TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(
				mBackgroundTx, this, "niveles0000.png", 0, 0);
		mBackgroundSp = new Sprite(0, 0, G.getX(480),
				G.getY(320), mBackgroundRg) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);

				// Dithering is enabled only when drawing the background.
				GLHelper.enableDither(pGL);
			}
		};

		mScene.getLayer(0).addEntity(mBackgroundSp);
		mEngine.getTextureManager().loadTexture(mBackgroundTx);

		// salida
		final Texture mExitTx = new Texture(texSize32,
				texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mExitRg = TextureRegionFactory.createFromAsset(mExitTx, this,
				"salida.png", 0, 0);
		// The exit starts offscreen and is moved in when the last cheese is collected.
		mExitSp = new Sprite(-1000, 0, G.getX(23), G.getY(17),
				mExitRg);
		mScene.getLayer(0).addEntity(mExitSp);
		mEngine.getTextureManager().loadTexture(mExitTx);

		// punto
		final Texture mPointTx = new Texture(texSize8, texSize8,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mPointRg = TextureRegionFactory.createFromAsset(mPointTx, this,
				"puntos.png", 0, 0);
		mPointSp = new Sprite[100];
		for (byte i = 0; i < mPointSp.length; i++) {
			mPointSp[i] = new Sprite(-1000, 0, G.getX(6),
					G.getY(6), mPointRg);
			mScene.getLayer(0).addEntity(mPointSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mPointTx);

		// linea
		final Texture mLineTx = new Texture(texSize8, texSize8,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mLineRg = TextureRegionFactory.createFromAsset(mLineTx, this,
				"linea.png", 0, 0);
		mLineSp = new Sprite[100];
		for (byte i = 0; i < mLineSp.length; i++) {
			mLineSp[i] = new Sprite(-1000, 0, G.getX(6),
					G.getY(6), mLineRg);
			// Rotation and scale pivot on the left edge at mid-height, so each line turns about
			// its own point and setWidth stretches it from there.
			mLineSp[i].setRotationCenter(0, G.getY(3));
			mLineSp[i].setScaleCenter(0, G.getY(3));
			mScene.getLayer(0).addEntity(mLineSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mLineTx);

		// flecha
		final Texture mWayTx = new Texture(texSize16, texSize16,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mWayRg = TextureRegionFactory.createFromAsset(mWayTx, this,
				"flecha.png", 0, 0);
		mWaySp = new Sprite(-1000, 0, G.getX(12),
				G.getY(12), mWayRg);
		mWaySp.setRotationCenter(0, G.getY(6));
		mScene.getLayer(0).addEntity(mWaySp);
		mEngine.getTextureManager().loadTexture(mWayTx);

		// rectangulo
		final Texture mRectTx = new Texture(texSize16, texSize16,
				TextureOptions.NEAREST);
		TextureRegion mRectRg = TextureRegionFactory.createFromAsset(mRectTx, this,
				"level.png", 0, 0);
		mRectSp = new Sprite[8];
		// Eight fixed obstacle sprites. Their bounds are what the path's collidesWith checks test
		// against.
		mRectSp[0] = new Sprite(G.getX(195), G.getY(19),
				G.getX(127), G.getY(45), mRectRg);
		mRectSp[1] = new Sprite(G.getX(202), G.getY(111),
				G.getX(113), G.getY(53), mRectRg);
		mRectSp[2] = new Sprite(G.getX(53), G.getY(191),
				G.getX(102), G.getY(18), mRectRg);
		mRectSp[3] = new Sprite(G.getX(102), G.getY(261),
				G.getX(41), G.getY(37), mRectRg);
		mRectSp[4] = new Sprite(G.getX(147), G.getY(242),
				G.getX(14), G.getY(57), mRectRg);
		mRectSp[5] = new Sprite(G.getX(291), G.getY(238),
				G.getX(141), G.getY(61), mRectRg);
		mRectSp[6] = new Sprite(G.getX(410), G.getY(209),
				G.getX(32), G.getY(16), mRectRg);
		mRectSp[7] = new Sprite(G.getX(405), G.getY(36),
				G.getX(31), G.getY(21), mRectRg);
		
		for (byte i = 0; i < mRectSp.length; i++) {
			mScene.getLayer(0).addEntity(mRectSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mRectTx);

		// puntos del camino del gato
		final Texture mWaycatTx = new Texture(texSize8, texSize8,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mWaycatRg = TextureRegionFactory.createFromAsset(mWaycatTx,
				this, "puntocat.png", 0, 0);
		mWaycatSp = new Sprite[4];
		for (byte i = 0; i < mWaycatSp.length; i++) {
			// Four cat waypoint dots spaced 44 units apart vertically, added straight to the
			// layer.
			mScene.getLayer(0).addEntity(new Sprite(G.getX(433 - 67),
					G.getY(160 - 84 + i * 44 - 4),
					G.getX(8), G.getY(8), mWaycatRg));
		}
		mEngine.getTextureManager().loadTexture(mWaycatTx);

		// queso
		final Texture mCheeseTx = new Texture(texSize16, texSize16,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mCheeseRg = TextureRegionFactory.createFromAsset(mCheeseTx,
				this, "queso.png", 0, 0);
		mCheeseSp = new Sprite[1];
		mCheeseSp[0] = new Sprite(G.getX(100),
				G.getY(160 - 60), G.getX(16),
				G.getY(16), mCheeseRg);
		for (byte i = 0; i < mCheeseSp.length; i++) {
			// Each cheese pulses between scale 1 and 0.25, taking 1.05 s each way, until it is
			// picked up.
			mCheeseSp[i].addShapeModifier(new LoopShapeModifier(new SequenceShapeModifier(
					new ScaleModifier(1.05f, 1f, .25f), new ScaleModifier(1.05f,
							.25f, 1f))));
			mScene.getLayer(0).addEntity(mCheeseSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mCheeseTx);
		// All entries start at -1, meaning not yet picked up.
		cheeses = new byte[mCheeseSp.length];
		for (byte i = 0; i < mCheeseSp.length; i++) {
			cheeses[i] = -1;
		}

		// raton
		final Texture mRatTx = new Texture(texSize256,
				texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion mRatRg = TextureRegionFactory.createTiledFromAsset(
				mRatTx, this, "raton.png", 0, 0, 4, 6);
		mRatSp = new TiledSprite(-1000, 0, G.getX(62),
				G.getY(42), mRatRg);
		mRatSp.setCurrentTileIndex(20);
		mScene.getLayer(1).addEntity(mRatSp);
		mEngine.getTextureManager().loadTexture(mRatTx);

		// gato
		final Texture mCatTx = new Texture(texSize512,
				texSize512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion mCatRg = TextureRegionFactory.createTiledFromAsset(
				mCatTx, this, "gato.png", 0, 0, 6, 6);
		mEngine.getTextureManager().loadTexture(mCatTx);
		mCatSp[0] = new TiledSprite(0, -1000, G.getX(80),
				G.getY(70), mCatRg);
		mCatSp[0].setCurrentTileIndex(0);
		for (byte i = 0; i < mCatSp.length; i++) {
			// The centre used when the cat is shrunk to half size on a catch.
			mCatSp[i].setScaleCenter(G.getX(40), G.getY(30));
			mScene.getLayer(1).addEntity(mCatSp[i]);
		}
		
		// Z
		final Texture mZetaTx = new Texture(texSize16, texSize16,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mZetaRg = TextureRegionFactory.createFromAsset(mZetaTx, this,
				"zeta.png", 0, 0);
		for (byte i = 0; i < mZetaSp.length; i++) {
			mZetaSp[i] = new Sprite(0, -1000, G.getX(12),
					G.getY(12), mZetaRg);
			mZetaSp[i].addShapeModifier(new LoopShapeModifier(
					new SequenceShapeModifier(
						new ScaleModifier(1.5f, 1f,.2f), 
						new ScaleModifier(1.5f, .2f, 1f))));
			mScene.getLayer(1).addEntity(mZetaSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mZetaTx);


		// humo
		final Texture mSmokeTx = new Texture(texSize128,
				texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion mSmokeRg = TextureRegionFactory.createTiledFromAsset(
				mSmokeTx, this, "humo.png", 0, 0, 2, 2);
		mSmokeSp = new TiledSprite(-1000, 0, G.getX(100),
				G.getY(100), mSmokeRg);
		mSmokeSp.setCurrentTileIndex(0);
		mScene.getLayer(1).addEntity(mSmokeSp);
		mEngine.getTextureManager().loadTexture(mSmokeTx);

		// negro
		final Texture mBlackTx = new Texture(texSize16,
				texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this,
				"negro.png", 0, 0);
		mBlackSp = new Sprite(0, 0, G.getX(480),
				G.getY(320), mBlackRg);
		mScene.getLayer(1).addEntity(mBlackSp);
		// Hidden until the win screen turns it on.
		mBlackSp.setVisible(false);
		mEngine.getTextureManager().loadTexture(mBlackTx);

		// reset
		final Texture mResetTx = new Texture(texSize128,
				texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx,
				getApplicationContext(), "restar.png", 0, 0);
		mResetSp = new Sprite(G.getX(360), G.getY(265),
				G.getX(55), G.getY(55), mResetRg) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);

				// All buttons act only on ACTION_DOWN and return true so the touch is consumed.
				// This one restarts the current level.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					mResetSp.setColor(0f, 0f, 1f);
					mSounds[2].play();
					startActivity(new Intent(Level2567576.this,
							Level2567576.class));
					finish();
				}

				return true;
			}
		};
		mScene.getLayer(1).addEntity(mResetSp);
		mEngine.getTextureManager().loadTexture(mResetTx);

		// pause
		final Texture mPauseTx = new Texture(texSize128,
				texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion mPauseRg = TextureRegionFactory
				.createTiledFromAsset(mPauseTx, getApplicationContext(),
						"pause.png", 0, 0, 2, 1);
		mPauseSp = new TiledSprite(G.getX(425), G.getY(265),
				G.getX(55), G.getY(55), mPauseRg) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);

				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					// Pausing unregisters handleGame, so all movement, pickups and the restart
					// countdown stop. The pause flag also blocks touch input for the path.
					pause = !pause;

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

		// next
		final Texture mNextTx = new Texture(texSize64,
				texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx,
				getApplicationContext(), "next.png", 0, 0);
		mNextSp = new Sprite(-1000, 0, G.getX(55), G.getY(55),
				mNextRg) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);

				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					mNextSp.setColor(0, 0, 1);
					mSounds[2].play();
					// Starts Level2567576, the same class, again.
					startActivity(new Intent(Level2567576.this, Level2567576.class));
					finish();
				}

				return true;
			}
		};
		mScene.getLayer(1).addEntity(mNextSp);
		mEngine.getTextureManager().loadTexture(mNextTx);

		// back
		final Texture mBackTx = new Texture(texSize128,
				texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mBackRg = TextureRegionFactory.createFromAsset(mBackTx,
				getApplicationContext(), "back_menu.png", 0, 0);
		mBackSp = new Sprite(G.getX(2 + 3), G.getY(5),
				G.getX(74), G.getY(24), mBackRg) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);

				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					mSounds[2].play();
					mBackSp.setColor(0.38f, 0.25f, 0.04f);
					// Returns to Menu and finishes this activity.
					startActivity(new Intent(Level2567576.this, Menu.class));
					finish();
				}

				return true;
			}
		};
		mScene.getLayer(1).addEntity(mBackSp);
		mEngine.getTextureManager().loadTexture(mBackTx);

		// trofeos
		final Texture[] mPrizeTx = new Texture[3];
		TextureRegion[] mPrizeRg = new TextureRegion[3];
		// Three prize sprites built from trofeo0.png to trofeo2.png. The win screen shows the one
		// picked from the elapsed time.
		for (byte i = 0; i < 3; i++) {
			mPrizeTx[i] = new Texture(texSize256, texSize256,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mPrizeRg[i] = TextureRegionFactory.createFromAsset(mPrizeTx[i], this,
					"trofeo" + i + ".png", 0, 0);
			mPrizeSp[i] = new Sprite(-1000, 0, G.getX(256),
					G.getY(192), mPrizeRg[i]);

			mScene.getLayer(1).addEntity(mPrizeSp[i]);
		}
		mEngine.getTextureManager().loadTextures(mPrizeTx);
		// sonido
		try {
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(),
					this, "sounds/misterio.ogg");
			mMusic.setLooping(true);
			mMusic.setVolume(G.volume * 0.7f);
			mMusic.play();

			SoundFactory.setAssetBasePath("sounds/");

			// Slots by use: 0 path start, 1 idle, 2 button, 3 cheese pickup, 4 win, 5 patrol, 6
			// chase start, 7 catch, 8 flying loop, 9 sleeping loop.
			mSounds = new Sound[10];
			mSounds[0] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "listo.ogg");
			mSounds[1] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "espera.ogg");
			mSounds[2] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "button.ogg");
			mSounds[3] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "estrella.ogg");
			mSounds[4] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "completado.ogg");
			mSounds[5] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "meow.ogg");
			mSounds[6] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "ready.ogg");
			mSounds[7] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "ataque.ogg");
			mSounds[8] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "chopper.ogg");
			mSounds[9] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "sleep.ogg");

			for (byte i = 0; i < mSounds.length; i++) {
				mSounds[i].setVolume(G.volume);
			}
			
			// Only the flying and sleeping sounds loop. They are stopped with pause when those
			// states end.
			mSounds[8].setLooping(true);
			mSounds[9].setLooping(true);
		} catch (final Exception e) {
		}
	}

	// carga las escenas
	@Override
	public Scene onLoadScene() {
		mEngine.setScene(mScene);

		// retardo inicio
		final Handler handler = new Handler();
		// Runs once after 2000 ms. The rat and cat are created before the touch listener and the
		// timer are set up, because both of those use rat.
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				rat = new Rat();
				cats[0] = new Cat(0);

				mScene.setOnSceneTouchListener(Level2567576.this);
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

	// acciones con la pantalla
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Touches are ignored while paused or after the level ends. A touch-down on the rat starts
		// a new path: the old one is wiped on the next tick and trackSize -10 holds the rat still.
		// Moves update px while letPoint is true, and release records the final point and sets up.
		if (!pause && !done) {
			touchX = pSceneTouchEvent.getX();
			touchY = pSceneTouchEvent.getY();
	
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
				if (mRatSp.contains(touchX, touchY)) {
					px = touchX;
					py = touchY;
	
					clear = true;
					letPoint = true;
					rat.trackSize = -10;
					up = false;
				}
			} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				if (letPoint) {
					px = touchX;
					py = touchY;
	
					letPoint = false;
					up = true;
				}
			} else {
				if (letPoint) {
					px = touchX;
					py = touchY;
				}
			}
		}
		
		return true;
	}

	// =============================================================================================
	// METODOS LABORALES
	// =============================================================================================
	// funcion para generar aleatorios en rangos
	public int getRandom(double inf, double sup) {
		// Rounds a uniform value in [inf, sup], so getRandom(400,1000) returns an integer from 400
		// to 1000.
		return (int) Math.round((sup - inf) * Math.random() + inf);
	}

	// calcula distancia entre dos puntos
	public float getDistance(Point punto1, Point punto2) {
		// Euclidean distance, used for segment lengths and the spacing checks.
		return (float) Math.hypot((punto1.x - punto2.x), (punto1.y - punto2.y));
	}

	// calcula angulo entre dos puntos
	public float getAngle(Point punto1, Point punto2) {
		// Angle in degrees of the vector from punto1 to punto2, in the range -180 to 180. For
		// example, punto1 (10,0) and punto2 (0,0) give atan2(0, -10) = 180 degrees.
		return (float) Math.atan2((punto2.y - punto1.y), (punto2.x - punto1.x))
				* toDeg;
	}

	// =============================================================================================
	// METODOS FINALES
	// =============================================================================================
	@Override
	public void onLoadComplete() {
	}

	/**
	 * Pauses the music and mutes the sounds by setting volume 0, without stopping them. onResume
	 * restores G.volume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (mMusic != null) {
			mMusic.pause();
		}

		if (mSounds != null) {
			for (byte i = 0; i < mSounds.length; i++) {
				if (mSounds[i] != null) {
					mSounds[i].setVolume(0);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mMusic != null) {
			mMusic.resume();
		}

		if (mSounds != null) {
			for (byte i = 0; i < mSounds.length; i++) {
				if (mSounds[i] != null) {
					mSounds[i].setVolume(G.volume);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the scene's child scene, touch areas and update handlers when the activity is
		// destroyed.
		mEngine.getScene().clearChildScene();
		mEngine.getScene().clearTouchAreas();
		mEngine.getScene().clearUpdateHandlers();

		System.gc();
	}

	// cuando pulsas el boton de salida
	@Override
	public void onBackPressed() {
		// The back key ends the whole process instead of returning to a previous screen.
		Process.killProcess(Process.myPid());
	}
}
