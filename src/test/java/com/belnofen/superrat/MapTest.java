/*
 * Checks that Map follows the stored preferences: with "01" stored, the level sprite shows tile 1
 * and a touch on it starts the level. With nothing stored, the "00" default gives tile 0.
 */
package com.belnofen.superrat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import org.junit.Test;

public class MapTest extends GameTest {

	@Test
	public void showsTheStoredStateOfTheLevelAndStartsItOnTouch() {
		// commit writes at once, before Menu and Map read the value.
		context().getSharedPreferences("SUPER_RAT", Context.MODE_PRIVATE).edit().putString("stages", "01").commit();
		Menu menu = startMenu();
		touch(menu, MotionEvent.ACTION_DOWN, 240, 236);
		Activity map = start(started(menu));

		assertEquals("01", G.stages);
		assertEquals(1, tile(map, "mLevelSp"));

		touch(map, MotionEvent.ACTION_DOWN, 240, 160);
		assertEquals(Level2567576.class.getName(), started(map).getComponent().getClassName());
	}

	@Test
	public void showsTheLevelNotCompletedBeforeAnyIsStored() {
		Menu menu = startMenu();
		touch(menu, MotionEvent.ACTION_DOWN, 240, 236);
		Activity map = start(started(menu));

		assertEquals(0, tile(map, "mLevelSp"));
	}
}
