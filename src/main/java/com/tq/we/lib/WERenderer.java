/*
 * GL renderer that links the surface's render thread to the native engine. onDrawFrame skips one
 * frame and then initialises the native side once with the surface size, work and library paths
 * and default font. After that it renders each frame and sleeps to cap the frame rate. Input,
 * lifecycle and platform-response handlers forward to native code and reset the timestamp last,
 * which the frame limiter measures from. The text-input methods forward without touching that
 * timestamp.
 */
package com.tq.we.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WERenderer implements GLSurfaceView.Renderer {

    private final static long NANOSECONDSPERSECOND = 1000000000L;
    private final static long NANOSECONDSPERMINISECOND = 1000000;
    /**
     * Frame period in nanoseconds, shared by all instances: 1/60 s by default, (long)(1.0/60 *
     * 1000000000) = 16666666, and changed by setAnimationInterval.
     */
    private static long animationInterval = (long) (1.0 / 60 * WERenderer.NANOSECONDSPERSECOND);
    /**
     * Nanosecond timestamp that the next frame's elapsed time is measured from; set at surface
     * creation, after each rendered frame and by every input or lifecycle handler.
     */
    private long last;
    private int renderCount = 0;
    private int screenWidth;
    private int screenHeight;
    /**
     * Becomes true after nativeInit and nativeSetDefaultFont have run, so each renderer calls them
     * once.
     */
    private boolean initted = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.last = System.nanoTime();
    }
    
    /**
     * Also written by onSurfaceChanged; whichever write comes last before the second onDrawFrame
     * is what nativeInit receives.
     */
    public void setScreenWidthAndHeight(int w, int h){
        screenWidth = w;
        screenHeight = h;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Only stored; within this class the size reaches native code only through the single
        // nativeInit call.
        this.screenWidth = w;
        this.screenHeight = h;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (renderCount < 1) {
            // skip the first frame before initializing the native side
            renderCount++;
        } else if (!initted) {
            // Runs on the GL thread during the second frame, while the surface's GL context is
            // current.
            nativeInit(screenWidth, screenHeight, WEAppInfo.sharedAppInfo().getWorkPath(), WEAppInfo.sharedAppInfo().getLibPath());
            nativeSetDefaultFont(WEAppInfo.sharedAppInfo().getDefaultFont());
            initted = true;

        } else {
            // interval covers the previous frame's render and sleep, or the time since the latest
            // input event if a handler reset last.
            long now = System.nanoTime();
            long interval = now - this.last;

            nativeRender();
            // Sleeps twice the shortfall, in milliseconds: with the default period and 10 ms
            // elapsed, (16666666 - 10000000) * 2 / 1000000 = 13 ms. A frame already over the
            // period does not sleep.
            if ( interval < WERenderer.animationInterval ) {
                try {
                    Thread.sleep((WERenderer.animationInterval - interval) * 2 / WERenderer.NANOSECONDSPERMINISECOND);
                } catch (Exception e) {
                    // do nothing
                }
            }
            // now was read before nativeRender, so the next interval includes this frame's render
            // time and its sleep.
            this.last = now;
        }
    }
    

    /**
     * Each handler stamps last before forwarding, so the next frame measures its interval from the
     * event rather than from the previous frame.
     */
    public void handleActionDown(int[] ids, float[] xs, float[] ys) {
        this.last = System.nanoTime();
        nativeTouchesBegin(ids, xs, ys);
    }

    public void handleActionUp(int[] ids, float[] xs, float[] ys) {
        this.last = System.nanoTime();
        nativeTouchesEnd(ids, xs, ys);
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
        this.last = System.nanoTime();
        nativeTouchesCancel(ids, xs, ys);
    }
    
    public void handleActionMove(int[] ids, float[] xs, float[] ys) {
        this.last = System.nanoTime();
        nativeTouchesMove(ids, xs, ys);
    }

    public void handleActionClick(int[] ids, float[] xs, float[] ys) {
        this.last = System.nanoTime();
        nativeTouchesClick(ids, xs, ys);
    }
    
    public void handleActionDoubleClick(int[] ids, float[] xs, float[] ys) {
        this.last = System.nanoTime();
        nativeTouchesDoubleClick(ids, xs, ys);
    }
    

    public void handleActionLongPress(int[] ids, float[] xs, float[] ys) {
        this.last = System.nanoTime();
        nativeTouchesLongPress(ids, xs, ys);
    }
    

    public void handleActionScale(float scale, float focusx, float focusy) {
        this.last = System.nanoTime();
        nativeTouchesScale(scale, focusx, focusy);
    }

    public void handleKeyDown(int keyCode) {
        this.last = System.nanoTime();
        
        nativeKeyDown(keyCode);
    }
    
    public void handleOnPause() {
        this.last = System.nanoTime();
        nativeOnPause();
    }

    public void handleOnResume() {
        this.last = System.nanoTime();
        nativeOnResume();
    }

    public void handleLoginResponse( boolean succ, String info, String tokenID ) {
        this.last = System.nanoTime();
        nativeLoginRespone( succ, info, tokenID );
    }
    
    public void handleUpgradeRespone( int upgradType, String info ) {
        this.last = System.nanoTime();
        nativeUpgradeRespone( upgradType, info );
    }
    
    public void handleLeavePlatformRespone() {
        this.last = System.nanoTime();
        nativeLeavePlatformRespone();
    }
    
    public void handleSessionInvalidRespone() {
        this.last = System.nanoTime();
        nativeSessionInvalidRespone();
    }

    public static native int nativeInit(int w, int h, String workPath, String libPath);
    public static native void nativeLoginRespone( boolean succ, String info, String tokenID );
    public static native void nativeUpgradeRespone( int upgradType, String info);
    public static native void nativeLeavePlatformRespone();
    public static native void nativeSessionInvalidRespone();
    public static native void nativeSetDefaultFont(String fontName);
    
    private static native void nativeTouchesBegin(int[] ids, float[] xs, float[] ys);
    private static native void nativeTouchesEnd(int[] ids, float[] xs, float[] ys);
    private static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
    private static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys);
    private static native void nativeTouchesClick(int[] ids, float[] xs, float[] ys);
    private static native void nativeTouchesDoubleClick(int[] ids, float[] xs, float[] ys);
    private static native void nativeTouchesLongPress(int[] ids, float[] xs, float[] ys);
    private static native void nativeTouchesScale(float scale, float focusx, float focusy);
    private static native boolean nativeKeyDown(int keyCode);
    private static native void nativeRender();
    private static native void nativeOnPause();
    private static native void nativeOnResume();
    
    /**
     * Sets the interval between frame updates.
     * 
     * @param interval interval in seconds
     */
    public static void setAnimationInterval(double interval) {
        // Converts seconds to nanoseconds with truncation; for example, 1.0/30 gives 33333333.
        WERenderer.animationInterval = (long) (interval * WERenderer.NANOSECONDSPERSECOND);
    }
    
    
    /**
     * Unlike the input handlers above, the text handlers leave last untouched.
     */
    public void handleInsertText(String str) {
        nativeInsertText(str);
    }
    
    public void handleDeleteBackward() {
        nativeDeleteBackward();
    }
    
    public String getContentText() {
        return nativeGetContentText();
    }
    
    private static native void nativeInsertText(String text);
    private static native void nativeDeleteBackward();
    private static native String nativeGetContentText();  
}
