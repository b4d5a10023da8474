/*
 * Turns input on the UI thread into renderer calls that run later on the GL thread through
 * queueEvent. Raw touches go through queueTouch: a down or up reports only the pointer that acted,
 * while a move or cancel reports every pointer. The two detectors see each event first and add
 * taps, double taps, long presses and pinches alongside the raw touches. A field attached with
 * setTextField turns each edit into deletes followed by one insert. Back and menu go to the
 * renderer as key presses.
 */
package com.tq.we.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.EditText;

/**
 * Hosts the WERenderer. Touches, gestures, keys and the text typed into the text field reach the
 * renderer on the GL thread.
 */
public class WEGLSurfaceView extends GLSurfaceView {

	/**
	 * Private action codes that queueTouch's switch matches next to MotionEvent's ACTION_DOWN, UP,
	 * MOVE and CANCEL (0 to 3), so they must never take one of those values.
	 */
	private final static int ACTION_CLICK = 100;
	private final static int ACTION_DOUBLE_CLICK = 101;
	private final static int ACTION_LONG_PRESS = 102;

	/**
	 * Made in the constructor; its handlers are only ever called from Runnables given to
	 * queueEvent, so they run on the GL thread.
	 */
	public WERenderer mRenderer;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public WEGLSurfaceView(Context context) {
		super(context);
		mRenderer = new WERenderer();
		setRenderer(mRenderer);
		WEScaleGesture scale = new WEScaleGesture();
		scale.setGLView(this);
		mScaleDetector = new ScaleGestureDetector(context, scale);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Taps report the first pointer only, at index 0.
				queueTouch(ACTION_CLICK, e, 0);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				queueTouch(ACTION_DOUBLE_CLICK, e, 0);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				queueTouch(ACTION_LONG_PRESS, e, 0);
			}
		});
	}

	/**
	 * Inserted text goes to the engine as one string, and each deleted character as one backward
	 * delete.
	 */
	public void setTextField(EditText textField) {
		textField.addTextChangedListener(new TextWatcher() {
			// before characters at start were replaced by count new ones; e.g. deleting "b" from
			// "ab" gives start 1, before 1, count 0, so one backward delete and no insert.
			public void onTextChanged(CharSequence s, int start, final int before, int count) {
				// Copied here on the UI thread, because the live buffer s may change again before
				// the Runnable runs.
				final String text = s.subSequence(start, start + count).toString();
				queueEvent(new Runnable() {
					public void run() {
						// Deletes come before the insert, so replacing "b" with "c" in "ab" (start
						// 1, before 1, count 1) gives one delete and then "c". The deletes always
						// act backward from the engine's cursor, whatever start is.
						for (int i = 0; i < before; i++)
							mRenderer.handleDeleteBackward();
						if (text.length() > 0)
							mRenderer.handleInsertText(text);
					}
				});
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Both detectors are fed every event and their results are ignored, so raw touches are
		// forwarded even while a tap or pinch is being recognised.
		mScaleDetector.onTouchEvent(e);
		mGestureDetector.onTouchEvent(e);
		// getActionMasked drops the pointer index bits, so POINTER_DOWN for the second pointer
		// still matches here.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// POINTER_DOWN shares ACTION_DOWN's handler; getActionIndex picks the pointer that
			// went down, e.g. pointer 1 at (30, 40) gives ids [1], xs [30.0], ys [40.0].
			queueTouch(MotionEvent.ACTION_DOWN, e, e.getActionIndex());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			queueTouch(MotionEvent.ACTION_UP, e, e.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			// -1 makes queueTouch report all pointers, e.g. a two-finger move gives ids [0, 1].
			queueTouch(e.getActionMasked(), e, -1);
			break;
		}
		// Always true, so the view keeps getting the rest of each gesture.
		return true;
	}

	/**
	 * Copies the ids and positions of one pointer, or of all when index is -1, and hands them to
	 * the renderer's handler for the action.
	 */
	private void queueTouch(final int action, MotionEvent e, int index) {
		final int n = index < 0 ? e.getPointerCount() : 1;
		final int[] ids = new int[n];
		final float[] xs = new float[n];
		final float[] ys = new float[n];
		// The values are copied now because the MotionEvent can be recycled once dispatch returns,
		// before the GL thread runs the Runnable.
		for (int i = 0; i < n; i++) {
			int p = index < 0 ? i : index;
			ids[i] = e.getPointerId(p);
			xs[i] = e.getX(p);
			ys[i] = e.getY(p);
		}
		queueEvent(new Runnable() {
			public void run() {
				// A code that none of the cases match is dropped with no call.
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mRenderer.handleActionDown(ids, xs, ys);
					break;
				case MotionEvent.ACTION_UP:
					mRenderer.handleActionUp(ids, xs, ys);
					break;
				case MotionEvent.ACTION_MOVE:
					mRenderer.handleActionMove(ids, xs, ys);
					break;
				case MotionEvent.ACTION_CANCEL:
					mRenderer.handleActionCancel(ids, xs, ys);
					break;
				case ACTION_CLICK:
					mRenderer.handleActionClick(ids, xs, ys);
					break;
				case ACTION_DOUBLE_CLICK:
					mRenderer.handleActionDoubleClick(ids, xs, ys);
					break;
				case ACTION_LONG_PRESS:
					mRenderer.handleActionLongPress(ids, xs, ys);
					break;
				}
			}
		});
	}

	/**
	 * Back and menu go to the engine; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// The renderer's answer is not waited for; these two keys always count as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleKeyDown(keyCode);
				}
			});
			return true;
		}
		// Other keys get the default handling, which returns false for a key such as A.
		return super.onKeyDown(keyCode, event);
	}
}
