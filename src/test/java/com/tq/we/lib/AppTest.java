/*
 * Robolectric tests of WEApp's and WEBaseMarketPlat's static entry points, run against an activity
 * from Host.start. They check the effects on the activity's views, the latest shadow dialog, the
 * shadow process and the intents it started. Work posted from other threads is waited for with
 * Host.until, and work already on the main looper is run with idle.
 */
package com.tq.we.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void marketCallsReachTheDefaultPlatform() throws Exception {
		final WEMainActivity activity = Host.start(0);
		final WEBaseMarketPlat market = WEBaseMarketPlat.getMarketPlat(WEBaseMarketPlat.mDefaultMarketKey);
		// Registering a second market must not change where the static calls go.
		new WEBaseMarketPlat("other");
		// Hidden first so that the assertion shows initSDK made it visible.
		activity.mProgressBarCircle.setVisibility(View.INVISIBLE);
		WEBaseMarketPlat.initSDK(7, "key");
		Host.until(() -> market.mSDKInitted);
		assertEquals(View.VISIBLE, activity.mProgressBarCircle.getVisibility());

		// an unknown market falls back to the default one, which is initialised already
		activity.mProgressBarCircle.setVisibility(View.INVISIBLE);
		WEBaseMarketPlat.initSDK(7, "key", "unknown");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(market, WEBaseMarketPlat.getCurrMarketPlat());
		assertEquals(View.INVISIBLE, activity.mProgressBarCircle.getVisibility());

		// Only the end state is checked: after these five calls the spinner is visible, and which
		// call showed it is not asserted.
		WEBaseMarketPlat.login();
		WEBaseMarketPlat.logout();
		WEBaseMarketPlat.openPlatform();
		WEBaseMarketPlat.tokenRecharge(10, "coins");
		WEBaseMarketPlat.userFeedBack("feedback@localhost");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.mProgressBarCircle.getVisibility());
	}

	@Test
	public void exitAsksUnlessTitleAndMessageAreEmpty() throws Exception {
		Host.start(0);
		// The expected title is fixed text, not the "t" passed in.
		WEApp.exitProcess("t", "m");
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确定", shadowOf(dialog).getTitle());
		// Cancelling leaves the process alive; only the positive button kills it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Cleared so the checks below see only the second exit request.
		ShadowProcess.reset();
		ShadowAlertDialog.reset();
		// With an empty title and message no dialog appears; the process is killed directly.
		WEApp.exitProcess("", "");
		Host.until(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void progressShowGLViewAndWebSite() throws Exception {
		final WEMainActivity activity = Host.start(0);
		Host.until(() -> WEMainActivity.mGLView != null);
		WEApp.doProgress("loading", 3, 7);
		// With false the background stays visible; true later sets it to GONE and hides the
		// spinner.
		WEApp.showGLView(false);
		Host.until(() -> "loading".equals(activity.mProgressText.getText().toString()));
		assertEquals(3, activity.mProgressBar.getProgress());
		assertEquals(7, activity.mProgressBar.getMax());
		assertEquals(View.VISIBLE, activity.mBGLayout.getVisibility());

		WEApp.showGLView(true);
		Host.until(() -> activity.mProgressBarCircle.getVisibility() == View.INVISIBLE);
		assertEquals(View.GONE, activity.mBGLayout.getVisibility());

		// with no browser of that name installed, the system's choice opens the page
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "localhost.browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/news")), browser);
		// With checking on, starting an activity that resolves to nothing throws, so the resolve
		// info added above is what lets the page open.
		shadowOf(activity.getApplication()).checkActivities(true);
		WEApp.openWebSite("http://localhost/news");
		// Returns the intent the activity recorded, so nothing really starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/news", intent.getDataString());
	}
}
