/*
 * Each test starts here, so the statics that outlive a test in the same process must be reset
 * before the activity is built. start returns the activity after create only, and until polls for
 * work done on other threads.
 */
package com.tq.we.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Engine;

/**
 * Creates WEMainActivity as the host does, with nothing posted run yet and the statics that
 * outlive a test reset.
 */
class Host {
	/**
	 * Kept so that a test can recreate the same activity later.
	 */
	static ActivityController<WEMainActivity> controller;

	static WEMainActivity start(int mode) {
		WEUpdate.UpdateMode = mode;
		WEMainActivity.mGLView = null;
		WEBaseMarketPlat.mCurrMarketKey = WEBaseMarketPlat.mDefaultMarketKey;
		Engine.calls.clear();
		controller = Robolectric.buildActivity(WEMainActivity.class).create();
		return controller.get();
	}

	/**
	 * Runs what worker threads posted until the condition holds, for ten seconds at most.
	 */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make the ten seconds; the condition is checked once more after the
		// loop, so it may turn true during the last sleep.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
