/*
 * Feeds built MotionEvents, key events and text edits to the GL view or the activity, then checks
 * the lines stubs.Engine records in Engine.calls. Event times are offsets from base, which is
 * taken once the GL view exists and is moved forward between gestures, so the gesture detector's
 * time windows are under the test's control.
 */
package com.tq.we.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	/**
	 * Uptime from which the offsets given to event are counted.
	 */
	long base;

	WEGLSurfaceView startGLView() throws InterruptedException {
		Host.start(0);
		Host.until(() -> WEMainActivity.mGLView != null);
		base = SystemClock.uptimeMillis();
		return WEMainActivity.mGLView;
	}

	/**
	 * An event at base + time whose pointers have the ids 0, 1, … at the given x, y pairs.
	 */
	MotionEvent event(long time, int action, float... xy) {
		// A trailing odd value has no pair and is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both base + time; the rest is meta 0, buttons 0, precision
		// 1 by 1, device 0, edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(base + time, base + time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void engineSaid(final String... lines) throws InterruptedException {
		// containsAll checks neither order nor other lines, so extra calls don't fail it.
		Host.until(() -> Engine.calls.containsAll(Arrays.asList(lines)));
	}

	@Test
	public void touchesReachTheEngineWithIdsAndPositions() throws Exception {
		WEGLSurfaceView view = startGLView();
		// Pointer index 1 shifted into the action bits: 1 << 8 = 256, OR-ed with POINTER_DOWN or
		// POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(event(10, MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		view.dispatchTouchEvent(event(20, MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(event(30, MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
		// Cancel also resets the gesture detector, and the second pointer already did the same, so
		// the last up gives no tap line.
		view.dispatchTouchEvent(event(40, MotionEvent.ACTION_CANCEL, 11, 21));
		view.dispatchTouchEvent(event(50, MotionEvent.ACTION_UP, 11, 21));
		// Exactly six lines: four downs and ups that each report one pointer, one move with both
		// pointers and one cancel.
		Host.until(() -> Engine.calls.size() == 6);
		assertEquals(Arrays.asList("engine: nativeTouchesBegin [0] [10.0] [20.0]",
				"engine: nativeTouchesBegin [1] [30.0] [40.0]",
				"engine: nativeTouchesMove [0, 1] [11.0, 31.0] [21.0, 41.0]",
				"engine: nativeTouchesEnd [1] [31.0] [41.0]",
				"engine: nativeTouchesCancel [0] [11.0] [21.0]",
				"engine: nativeTouchesEnd [0] [11.0] [21.0]"), Engine.calls);
	}

	@Test
	public void tapDoubleTapLongPressAndPinchReachTheEngine() throws Exception {
		WEGLSurfaceView view = startGLView();
		view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 5, 6));
		view.dispatchTouchEvent(event(50, MotionEvent.ACTION_UP, 5, 6));
		// Running the main looper for a second lets the detector's delayed single-tap confirmation
		// fire, since the default double-tap timeout is 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		engineSaid("engine: nativeTouchesClick [0] [5.0] [6.0]");

		// Moved to the clock's new value so the next gesture is timed after the idle above.
		base = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 7, 8));
		view.dispatchTouchEvent(event(50, MotionEvent.ACTION_UP, 7, 8));
		// A second down 100 ms after the up falls within the double-tap timeout, and onDoubleTap
		// fires on that down, so the line is checked before the final up.
		view.dispatchTouchEvent(event(150, MotionEvent.ACTION_DOWN, 7, 8));
		engineSaid("engine: nativeTouchesDoubleClick [0] [7.0] [8.0]");
		view.dispatchTouchEvent(event(200, MotionEvent.ACTION_UP, 7, 8));

		// A whole second ahead, so this down is too far from the earlier taps to count as another
		// double tap.
		base = SystemClock.uptimeMillis() + 1000;
		view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 9, 9));
		// Two seconds pass the long-press timeout while the finger stays down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		engineSaid("engine: nativeTouchesLongPress [0] [9.0] [9.0]");
		view.dispatchTouchEvent(event(0, MotionEvent.ACTION_UP, 9, 9));

		base = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Span goes 300, 600, 900; the second move gives 900 / 600 = 1.5 with focus ((0 + 900) /
		// 2, 100) = (450, 100). The 2.0 of the first move is not checked.
		view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 0, 100));
		view.dispatchTouchEvent(event(10, MotionEvent.ACTION_POINTER_DOWN | second, 0, 100, 300, 100));
		view.dispatchTouchEvent(event(20, MotionEvent.ACTION_MOVE, 0, 100, 600, 100));
		view.dispatchTouchEvent(event(30, MotionEvent.ACTION_MOVE, 0, 100, 900, 100));
		engineSaid("engine: nativeTouchesScale 1.5 450.0 100.0");
	}

	@Test
	public void backAsksToExitBeforeTheGLViewAndReachesTheEngineAfter() throws Exception {
		WEMainActivity activity = Host.start(0);
		// Right after Host.start nothing posted has run, so there is no GL view yet, and back
		// shows the exit dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("确定退出程序？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Host.until(() -> WEMainActivity.mGLView != null);
		// Once the GL view exists, menu reaches the engine.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		engineSaid("engine: nativeKeyDown " + KeyEvent.KEYCODE_MENU);
		// Key A is handled by neither the activity nor the view.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(WEMainActivity.mGLView.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void typedAndDeletedTextReachesTheEngine() throws Exception {
		WEGLSurfaceView view = startGLView();
		WEMainActivity activity = (WEMainActivity) WEMainActivity.getContext();
		// Empty to "ab" inserts "ab"; delete(1, 2) removes "b" as one backward delete; append
		// inserts "c". The stub's text ends as "ac".
		activity.mEditText.setText("ab");
		activity.mEditText.getText().delete(1, 2);
		activity.mEditText.append("c");
		Host.until(() -> Engine.calls.size() == 3);
		assertEquals(Arrays.asList("engine: nativeInsertText ab", "engine: nativeDeleteBackward",
				"engine: nativeInsertText c"), Engine.calls);
		assertEquals("ac", view.mRenderer.getContentText());
	}
}
