/*
 * Passes pinch-scale changes from the UI thread to the GL view's renderer on the GL thread.
 */
package com.tq.we.lib;

import android.view.ScaleGestureDetector;

public class WEScaleGesture extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	/**
	 * Must be set with setGLView before the first scale event.
	 */
	private WEGLSurfaceView mView;
	
	@Override
	public boolean onScale(final ScaleGestureDetector detector) {
		final float sf = detector.getScaleFactor();
		// A factor of exactly 1 posts nothing. The focus is read from the detector only when the
		// runnable runs.
		if (sf != 1.0f) {
			mView.queueEvent(new Runnable() {
				@Override
				public void run() {
			        mView.mRenderer.handleActionScale( sf, detector.getFocusX(), detector.getFocusY() );
			    }
			});
		}	    		
		return true;
	}
	
	public void setGLView( WEGLSurfaceView v ) {
		mView = v;
	}
}
