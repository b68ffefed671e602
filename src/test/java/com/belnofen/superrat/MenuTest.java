/*
 * Checks Menu as the first screen: the globals it sets for a 480x320 screen, the walking rat, the
 * play and volume buttons, the back-key dialog and the hdpi choice on a 960x640 screen. Each press
 * in the dialog test opens the dialog anew with the back key, clicks one button and lets the
 * looper run.
 */
package com.belnofen.superrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends GameTest {

	@Test
	public void opensWithTheRatIdlingThenWalkingBetweenItsBounds() {
		Menu menu = startMenu();
		assertEquals(480, G.width);
		// 320 pixels high over 320 design units gives a scale of exactly 1.
		assertEquals(1f, G.scaleY, 0f);

		idle(900);
		assertEquals(20, tile(menu, "mRatSp"));
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, last = 0;
		boolean turned = false;
		// 400 steps of 33 ms make about 13 s, enough time for the rat to reach both bounds.
		for (int i = 0; i < 400; i++) {
			idle(33);
			float x = sprite(menu, "mRatSp").getX();
			min = Math.min(min, x);
			max = Math.max(max, x);
			// This is set once the rat steps left after its x has reached 369, which shows that it
			// turns at the right bound.
			turned |= max == 369 && x < last;
			last = x;
		}
		assertEquals(49f, min, 0f);
		assertEquals(369f, max, 0f);
		assertTrue(turned);
	}

	@Test
	public void playButtonShowsItsPressedTileAndOpensMap() {
		Menu menu = startMenu();

		touch(menu, MotionEvent.ACTION_DOWN, 240, 236);

		assertEquals(1, tile(menu, "mPlaySp"));
		assertEquals(Map.class.getName(), started(menu).getComponent().getClassName());
	}

	@Test
	public void volumeButtonSwitchesTheSoundAndKeepsIt() {
		Menu menu = startMenu();
		// The volume is 1 when none is stored.
		assertEquals(1, G.volume);

		touch(menu, MotionEvent.ACTION_DOWN, 440, 280);
		assertEquals(0, G.volume);
		assertEquals(0, tile(menu, "mVolumeSp"));
		// The -1 default shows that the 0 was written, not merely missing.
		assertEquals(0, context().getSharedPreferences("SUPER_RAT", Context.MODE_PRIVATE).getInt("volume", -1));

		touch(menu, MotionEvent.ACTION_DOWN, 440, 280);
		assertEquals(1, G.volume);
		assertEquals(1, tile(menu, "mVolumeSp"));

		// A third press stores 0 again, and a new Menu takes both G.volume and the button tile
		// from the preferences.
		touch(menu, MotionEvent.ACTION_DOWN, 440, 280);
		Menu next = startMenu();
		assertEquals(0, G.volume);
		assertEquals(0, tile(next, "mVolumeSp"));
	}

	@Test
	public void backKeyAsksToRateToSeeMoreOrToQuit() {
		Menu menu = startMenu();

		press(menu, AlertDialog.BUTTON_NEGATIVE);
		Intent rate = started(menu);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.example.app", rate.getDataString());
		assertEquals("Thank you for your Rating", ShadowToast.getTextOfLatestToast());

		press(menu, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://search?q=pub:ExamplePublisher", started(menu).getDataString());

		press(menu, AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}

	private static void press(Menu menu, int button) {
		menu.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thanks :-)", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Runs the tasks that the click posted, so the started intent and the toast are recorded
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "w960dp-h640dp-land-mdpi")
	public void screensWiderThan800PixelsLoadTheHdpiArt() {
		Level2567576 level = startLevel();

		assertTrue(G.hdpi);
		assertEquals(2f, G.scaleX, 0f);
		assertEquals(1024, (int) field(level, "texSize512"));
	}
}
