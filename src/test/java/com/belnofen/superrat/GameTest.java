/*
 * Base for the game's Robolectric tests on a 480x320 mdpi landscape screen, where design units
 * equal pixels. Each activity is started from the intent that the previous screen recorded, so
 * startLevel walks through Menu, Map and the level just as taps would. Touches go straight to the
 * engine's RenderSurfaceView. Time passes only when a helper advances the main looper, which is
 * where the engine steps. Private game state is read by reflection through field, sprite and tile.
 */
package com.belnofen.superrat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the game as a player does: Menu from the launcher entry, the screens it starts, touches on
 * the game surface and time on the main looper. The screen is 480x320 px, so design units are
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public abstract class GameTest {

	@Before
	public void resetGlobals() {
		// G lives for the whole test run; a wider screen in another test must not leave hdpi on.
		G.hdpi = false;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Menu startMenu() {
		Context context = context();
		// The launcher entry must be Menu, or the cast fails.
		return (Menu) start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	static Activity start(Intent intent) {
		try {
			// A class that is not found fails the test as an AssertionError; a class that is not
			// an Activity throws ClassCastException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Intent started(Activity activity) {
		// Takes the intent off Robolectric's queue: a second call gives the next one started, or
		// null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Menu, its play button, then the level on Map: the level two seconds on, ready to play. */
	static Level2567576 startLevel() {
		Menu menu = startMenu();
		// The play button is at 240,236 in design units, scaled by what Menu has just stored in G.
		touch(menu, MotionEvent.ACTION_DOWN, G.getX(240), G.getY(236));
		Activity map = start(started(menu));
		// 240,160 lies inside the level sprite, which spans x 180..300 and y 130..190.
		touch(map, MotionEvent.ACTION_DOWN, G.getX(240), G.getY(160));
		Level2567576 level = (Level2567576) start(started(map));
		idle(2000);
		return level;
	}

	/** A press on the rat at its start, a drag through the given x, y points, and a lift at the last. */
	static void drawPath(Activity level, float... points) {
		// These are raw pixels, not scaled, so this helper only fits the 480x320 screen.
		touch(level, MotionEvent.ACTION_DOWN, 80, 254);
		idle(40);
		for (int i = 0; i < points.length; i += 2) {
			// The last pair lifts and every other pair moves: for 170,225,170,120 the first touch
			// is a move and the second a lift.
			int action = i + 2 < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			touch(level, action, points[i], points[i + 1]);
			idle(40);
		}
	}

	static void idle(long millis) {
		// Moves the looper clock on and runs every task that falls due meanwhile, including each
		// engine step posted 16 ms apart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the game loop run until its tick count reaches the given one. */
	static void untilTick(Activity level, int tick) {
		// There is no cap: it advances 16 ms at a time for as long as the field stays below tick.
		while ((Integer) field(level, "time") < tick) {
			idle(16);
		}
	}

	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// surface gives null when the window has no RenderSurfaceView, and then this line throws
		// NullPointerException.
		surface(activity.getWindow().getDecorView()).dispatchTouchEvent(event);
		event.recycle();
	}

	private static View surface(View view) {
		if (view instanceof RenderSurfaceView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = surface(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Sprite sprite(Object owner, String name) {
		return field(owner, name);
	}

	static int tile(Object owner, String name) {
		return ((TiledSprite) field(owner, name)).getCurrentTileIndex();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// Walks up the superclasses, so private fields of a parent are found too; the lowest class
		// that declares the name wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// Declared higher up.
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
