/*
 * Java front for the native updater, plus the callbacks that report download progress to
 * WEMainActivity. The constructor stores the instance and its context in statics, so the latest
 * instance is the one that shared returns and that receives progress. That context is cast to
 * WEMainActivity, whose doProgress and syncInitGLView post to its main-thread handler. The
 * instance setters and getters pass straight to native methods. asyncDownSectionFiles runs the
 * blocking native download on a new thread.
 */
package com.tq.we.lib;

import android.content.Context;

public class WEUpdate {
	private static WEUpdate mShared = null;
    private static Context mContext = null;
    /**
     * Selects the startup flow in WEMainActivity: 1 downloads without extraction, 2 extracts then
     * downloads, and 0 extracts only and loads every native library up front.
     */
    public static int UpdateMode = 1;	
    public static int UpdateThreadMaxCount = 5;
    
    public WEUpdate( Context context ) {
        mContext = context;
        mShared = this;
    }
    
    public static WEUpdate shared() {
    	return mShared;
    }
    
    /**
     * Appends the failure count only when it is nonzero; with ok 3 and all 10 the bar shows 3 of
     * 10.
     */
    public static void downIniFilesCallBack( String filename, int all, int ok, int fail ) {
    	String str =  "正在下载..." + filename + "...(" + ok + "/" + all + ")";
        if(fail!=0){
            str = str + "失败：" + fail; 
        }
        ((WEMainActivity)mContext).doProgress(str, ok, all);
    }
    
    public boolean asyncDownSectionFiles( final String section ) {
    	(new Thread(new Runnable() {
            public void run () {
            	((WEMainActivity)mContext).doProgress("请稍候......");
            	// Runs the blocking download with bReDown false. On failure an error text is shown
            	// and the flow stops there, except in mode 2, where the GL view is built anyway.
            	if (!nativeDownSectionFiles( section, false) && WEUpdate.UpdateMode != 2 ) {
            		((WEMainActivity)mContext).doProgress("初始化失败！请检查网络是否通行！");
            	} else {
            		((WEMainActivity)mContext).syncInitGLView();
            	}
            }
        })).start();	
    	// Returns true at once, before the download has run.
    	return true;
    }
    
    public void setWorkPath( String workPath ) {
    	nativeSetWorkPath( workPath );
    }
    
    public void setServerUrl( String url ) {
    	nativeSetServerUrl( url );
    }
    
    public String getServerFileName() {
    	return nativeGetServerFileName();
    }    
    
    public boolean init() {
    	return nativeInit();
    }
    
    public boolean downIniFiles(String filename, String section, boolean bReDown) {
    	return nativeDownIniFiles( filename, section, bReDown );
    }
    
    public boolean downSectionFiles( String section, boolean bReDown ) {
    	return nativeDownSectionFiles(section, bReDown );
    }
    
    public boolean setThreadMaxCount( int max ) {
    	return nativeSetThreadMaxCount( max );
    }
    
    public int getAniState( String filename, String section, boolean bReDown ) {
    	return nativeGetAniState( filename, section, bReDown );
    }

    public boolean Enabled() {
    	return nativeGetEnabled();
    }
    
    public void Enabled( boolean val ) {
    	nativeSetEnabled( val );
    }
    
    // native function
    private static native boolean nativeInit();
    private static native void nativeSetWorkPath( String workPath );
    private static native void nativeSetServerUrl( String url );
    private static native String nativeGetServerFileName();
    private static native boolean nativeAsyncDownIniFiles( String filename, String section, boolean bReDown ) ;
    private static native boolean nativeAsyncDownSectionFiles( String section, boolean bReDown ) ;

    private static native boolean nativeDownIniFiles( String filename, String section, boolean bReDown ) ;
    private static native boolean nativeDownSectionFiles( String section, boolean bReDown ) ;
    
    private static native boolean nativeSetThreadMaxCount( int value );
    private static native int nativeGetAniState( String filename, String section, boolean bReDown );
    private static native boolean nativeGetEnabled();
    private static native boolean nativeSetEnabled( boolean val );
}
