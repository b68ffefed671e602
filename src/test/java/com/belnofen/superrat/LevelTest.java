/*
 * Plays Level2567576 through GameTest's helpers and checks private sprites where the rules show.
 * That covers the path points and arrow while drawing, the rat, cheese and exit on a win, the
 * smoke and restart on a catch, the napping cat and the buttons. Positions are in pixels, which
 * equal design units on this screen. An x or y of -1000 is what the tests take as out of view.
 */
package com.belnofen.superrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class LevelTest extends GameTest {

	private static Sprite point(Activity level, int i) {
		return ((Sprite[]) field(level, "mPointSp"))[i];
	}

	private static Sprite line(Activity level, int i) {
		return ((Sprite[]) field(level, "mLineSp"))[i];
	}

	private static TiledSprite cat(Activity level) {
		return ((TiledSprite[]) field(level, "mCatSp"))[0];
	}

	private static Sprite cheese(Activity level) {
		return ((Sprite[]) field(level, "mCheeseSp"))[0];
	}

	// ---------------------------------------------------------------------------------------------
	// Drawing the path
	// ---------------------------------------------------------------------------------------------

	@Test
	public void aDragFromTheRatDrawsAPathThatTheRatWalks() {
		Level2567576 level = startLevel();

		drawPath(level, 170, 225, 170, 120);

		// Each point sprite sits 3 left of and 3 above its touch: 170,225 gives 167,222.
		assertEquals(167f, point(level, 0).getX(), 0f);
		assertEquals(222f, point(level, 0).getY(), 0f);
		assertEquals(167f, point(level, 1).getX(), 0f);
		assertEquals(117f, point(level, 1).getY(), 0f);
		assertEquals(170f, line(level, 1).getX(), 0f);
		assertEquals(90f, line(level, 1).getRotation(), 0.01f);
		Sprite arrow = sprite(level, "mWaySp");
		// The arrow sits 6 above the last point, so 170,120 gives 170,114, and it points along the
		// last run, upward, at 270 degrees.
		assertEquals(170f, arrow.getX(), 0f);
		assertEquals(114f, arrow.getY(), 0f);
		assertEquals(270f, arrow.getRotation(), 0.01f);

		idle(4000);
		Sprite rat = sprite(level, "mRatSp");
		// The rat's corner is 31 left of and 21 above the path point it stands on: 170-31 is 139
		// and 120-21 is 99.
		assertEquals(139f, rat.getX(), 0.01f);
		assertEquals(99f, rat.getY(), 0.01f);
		assertEquals(-1000f, point(level, 1).getX(), 0f);
		assertEquals(-1000f, arrow.getX(), 0f);
	}

	@Test
	public void aSegmentThatCrossesAnObstacleIsDroppedAndEndsTheDrawing() {
		Level2567576 level = startLevel();

		// From (170, 225) to (100, 200) crosses the obstacle at 53..155, 191..209.
		drawPath(level, 170, 225, 100, 200, 170, 150);

		assertEquals(167f, point(level, 0).getX(), 0f);
		// Neither the point that crosses the obstacle nor any later point is kept.
		assertEquals(-1000f, point(level, 1).getX(), 0f);
		assertEquals(-1000f, point(level, 2).getX(), 0f);
		assertEquals(170f, sprite(level, "mWaySp").getX(), 0f);
		// With no point after the first, the arrow stays 6 above it: 225-6 is 219.
		assertEquals(219f, sprite(level, "mWaySp").getY(), 0f);
	}

	@Test
	public void leavingThePlayAreaEndsTheDrawing() {
		Level2567576 level = startLevel();

		// y 20 lies outside the play area, so neither it nor the 170,150 after it is kept.
		drawPath(level, 170, 225, 170, 20, 170, 150);

		assertEquals(167f, point(level, 0).getX(), 0f);
		assertEquals(-1000f, point(level, 1).getX(), 0f);
		assertEquals(170f, sprite(level, "mWaySp").getX(), 0f);
	}

	// ---------------------------------------------------------------------------------------------
	// Winning and losing
	// ---------------------------------------------------------------------------------------------

	@Test
	public void takingTheCheeseToTheExitCompletesTheLevel() {
		Level2567576 level = startLevel();
		// Drawn now, the rat nears the exit while the cat is at the far end of its patrol.
		untilTick(level, 150);
		drawPath(level, 170, 225, 170, 120, 108, 108, 180, 85, 330, 85, 335, 40);

		untilTick(level, 300);
		Sprite rat = sprite(level, "mRatSp");
		// The distance runs from the rat's path point, which is its corner plus 31,21, to the
		// cheese's corner; at 10 units the cheese is with the rat.
		float dx = cheese(level).getX() - (rat.getX() + 31), dy = cheese(level).getY() - (rat.getY() + 21);
		assertEquals(10f, (float) Math.hypot(dx, dy), 0.1f);
		assertEquals(310f, sprite(level, "mExitSp").getX(), 0f);

		untilTick(level, 450);
		// Character 1 becomes '1' and character 0 stays '0', both in G and in the stored
		// preferences.
		assertEquals("01", G.stages);
		assertEquals("01", context().getSharedPreferences("SUPER_RAT", Context.MODE_PRIVATE).getString("stages", null));
		Sprite[] trophies = field(level, "mPrizeSp");
		assertEquals(-1000f, trophies[0].getX(), 0f);
		// Of the three trophy sprites, only the second is in view.
		assertEquals(112f, trophies[1].getX(), 0f);
		assertEquals(-1000f, trophies[2].getX(), 0f);
		assertEquals(170f, sprite(level, "mResetSp").getX(), 0f);
		assertEquals(203f, sprite(level, "mBackSp").getX(), 0f);

		// A touch at 280,225 on the finished level starts Level2567576 again.
		touch(level, MotionEvent.ACTION_DOWN, 280, 225);
		assertEquals(Level2567576.class.getName(), started(level).getComponent().getClassName());

		// The app started again: Map reads the completed level from the preferences.
		G.stages = null;
		Menu menu = startMenu();
		touch(menu, MotionEvent.ACTION_DOWN, 240, 236);
		assertEquals(1, tile(start(started(menu)), "mLevelSp"));
	}

	@Test
	public void theCatChasesTheRatNearItAndItsCatchStartsTheLevelAgain() {
		Level2567576 level = startLevel();

		// The rat stops within 100 units of the cat's patrol line, long before the cat's first nap.
		drawPath(level, 170, 225, 280, 200);
		idle(6000);

		Sprite smoke = sprite(level, "mSmokeSp");
		// After 6 s the smoke shows at 230,150, and no screen has been started yet.
		assertEquals(230f, smoke.getX(), 0.01f);
		assertEquals(150f, smoke.getY(), 0.01f);
		assertNull(started(level));

		idle(4000);
		// Four seconds later the level starts itself afresh and finishes this instance.
		assertEquals(Level2567576.class.getName(), started(level).getComponent().getClassName());
		assertTrue(level.isFinishing());
	}

	@Test
	public void thePatrollingCatNapsThenWalksOn() {
		Level2567576 level = startLevel();
		Sprite zeta = ((Sprite[]) field(level, "mZetaSp"))[0];

		// The nap must begin by tick 1000; this is checked on each 16 ms step.
		while (zeta.getY() == -1000) {
			assertTrue((Integer) field(level, "time") <= 1000);
			idle(16);
		}
		// The cat shows tile 20 while napping and holds its y for the next 6 s.
		assertEquals(20, cat(level).getCurrentTileIndex());
		float y = cat(level).getY();
		idle(6000);
		assertEquals(y, cat(level).getY(), 0f);

		idle(1000);
		assertEquals(-1000f, zeta.getX(), 0f);
		assertNotEquals(y, cat(level).getY(), 0f);
	}

	// ---------------------------------------------------------------------------------------------
	// Buttons, back key and banner
	// ---------------------------------------------------------------------------------------------

	@Test
	public void pauseFreezesTheGameAndResumesIt() {
		Level2567576 level = startLevel();
		idle(500);

		// 450,290 is the pause button; its tile 1 and a frozen time field show the pause.
		touch(level, MotionEvent.ACTION_DOWN, 450, 290);
		assertEquals(1, tile(level, "mPauseSp"));
		int time = field(level, "time");
		float y = cat(level).getY();
		idle(1000);
		assertEquals(time, (int) field(level, "time"));
		assertEquals(y, cat(level).getY(), 0f);

		touch(level, MotionEvent.ACTION_DOWN, 450, 290);
		assertEquals(0, tile(level, "mPauseSp"));
		idle(1000);
		// The same button again restores tile 0, and the cat moves within a second.
		assertNotEquals(y, cat(level).getY(), 0f);
	}

	@Test
	public void resetStartsTheLevelAgainAndBackOpensMenu() {
		Level2567576 level = startLevel();
		// 387,292 restarts: a fresh Level2567576 is started and this one finishes. A touch at
		// 40,17 then goes back to Menu in the same way.
		touch(level, MotionEvent.ACTION_DOWN, 387, 292);
		assertEquals(Level2567576.class.getName(), started(level).getComponent().getClassName());
		assertTrue(level.isFinishing());

		level = startLevel();
		touch(level, MotionEvent.ACTION_DOWN, 40, 17);
		assertEquals(Menu.class.getName(), started(level).getComponent().getClassName());
		assertTrue(level.isFinishing());
	}

	@Test
	public void backKeyEndsTheProcess() {
		Level2567576 level = startLevel();

		level.onBackPressed();

		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void anAdBannerStandsAboveTheGameSurface() {
		Level2567576 level = startLevel();

		AdView banner = (AdView) level.getWindow().getDecorView().findViewWithTag("adView");
		// Child 1 of the banner's RelativeLayout is the game surface, which is laid out below the
		// banner's id.
		RelativeLayout.LayoutParams surface = (RelativeLayout.LayoutParams) ((RelativeLayout) banner.getParent())
				.getChildAt(1).getLayoutParams();
		assertEquals(banner.getId(), surface.getRule(RelativeLayout.BELOW));
	}
}
