/*
 * Startup activity that takes the app from launch to a running GL view. Depending on
 * WEUpdate.UpdateMode it extracts a bundled archive, downloads update files, or both, and then
 * builds the GL surface. Worker threads (the unzip thread and the update download thread) never
 * touch views. They call onUnzip, doProgress, syncInitGLView and similar methods, which post WEMsg
 * codes to mHandler, and the handler updates the bar, text and spinner on the main thread. The
 * usual path is onCreate, then initUnZipFile or initUpdate, then UNZIP_END and doAppInitted, then
 * initUpdate or initGLView.
 */
package com.tq.we.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class WEMainActivity extends WEActivity implements WEZip.IProgress {
    
    /**
     * Static so other classes can reach the current GL view. It is null until initGLView runs and
     * again after onDestroy, and onKeyDown treats null as "no GL view yet".
     */
    public static WEGLSurfaceView mGLView;
    /**
     * Set to the activity in onCreate and returned by getContext.
     */
    public static Context mContext = null;
    public ViewGroup mLayout;
    public ViewGroup mBGLayout;
    public ProgressBar mProgressBar;
    public ProgressBar mProgressBarCircle;
    public TextView mProgressText;
    public WEApp mApp;
    public WEUpdate mUpdate;    
    public EditText mEditText;

    /**
     * Created while the activity is constructed on the main thread, so with no looper argument it
     * binds to the main looper; every view change requested by worker threads goes through here.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {          
            switch (msg.what) {
            // BEGIN and ING are handled alike: the bar maximum is the entry count, the position is
            // the 1-based entry index, and the text is memo plus the entry path.
            case WEMsg.UNZIP_BEGIN:{
                WEZipProgress cprog = (WEZipProgress)msg.obj;
                mProgressBar.setMax(cprog.count);
                mProgressBar.setProgress(cprog.index);
                mProgressText.setText(cprog.memo + ":" + cprog.filePath);
            }break;
            case WEMsg.UNZIP_ING: {
                WEZipProgress cprog = (WEZipProgress)msg.obj;
                mProgressBar.setMax(cprog.count);
                mProgressBar.setProgress(cprog.index);
                mProgressText.setText(cprog.memo + ":" + cprog.filePath);

            } break;
            // Reached both after a real extraction and when there was no archive, and continues
            // the same way as an already initialised app does in onCreate.
            case WEMsg.UNZIP_END: {
                WEApp.sharedAppInfo().synchroVersion();
                doAppInitted();
            } break;
            case WEMsg.SHOW_CIRCLE_PROGRESSBAR: {
                mProgressBarCircle.setVisibility(ProgressBar.VISIBLE);
                refresh();
            } break;
            case WEMsg.HIDE_CIRCLE_PROGRESSBAR: {
                mProgressBarCircle.setVisibility(ProgressBar.INVISIBLE);
            } break;
            case WEMsg.DO_PROGRESS: {
                mProgressBar.setMax(msg.arg2);
                mProgressBar.setProgress(msg.arg1);
                mProgressText.setText((String)msg.obj);
            } break;
            case WEMsg.DO_PROGRESS_STR: {
                mProgressText.setText((String)msg.obj);
            } break;
            case WEMsg.SHOW_GLVIEW: {
                // showGLView(false) posts arg1 0, which changes nothing here.
                if (msg.arg1 == 1)
                    showGLView();
            } break;
            case WEMsg.INIT_GLVIEW:{
                initGLView();  
            } break;
            }
            super.handleMessage(msg);
        }
    };
    

    static {
    	
    	// Mode 0 loads all three libraries now. Other modes load only update here and defer
    	// WESound and WECommon to loadProgram, which initGLView calls after any download.
    	if ( WEUpdate.UpdateMode != 0 ) {
    		System.loadLibrary("update");
    	} else {
    		System.loadLibrary("WESound");
    		System.loadLibrary("update");
    		System.loadLibrary("WECommon");
    	}
    }
       	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must be looked up before any handler message is processed, since every case
		// dereferences these fields.
		setContentView(R.layout.gm_main);
        
        mContext   = this;
        mLayout    = findViewById(R.id.gm_mainLayout);
        mBGLayout = findViewById(R.id.gm_bgLayout);
        mProgressBar = findViewById(R.id.gm_progressBar);
        mProgressBarCircle = findViewById(R.id.gm_progressBarCircle);
        mProgressText= findViewById(R.id.gm_progressText);
        
        mEditText = findViewById(R.id.gm_textField);
        
        mApp = new WEApp(this);
        new WEMarketPlat(this, WEBaseMarketPlat.mDefaultMarketKey);
        // WEUpdate stores this activity in a static and casts it back to WEMainActivity for its
        // progress callbacks; it stays disabled until initUpdate enables it.
        mUpdate = new WEUpdate(this);
        mUpdate.Enabled(false);
        WEMusic.WorkPath = WEApp.sharedAppInfo().getWorkPath();
        // Mode 1 downloads first and skips extraction. Modes 0 and 2 extract the archive unless
        // the app is already initialised, and doAppInitted then decides whether to download (mode
        // 2) or go straight to the GL view.
        if ( WEUpdate.UpdateMode != 1 ) {
	        if ( WEApp.sharedAppInfo().initted() ) {
	        	doAppInitted();	
	        } else {
	        	initUnZipFile();
	        }
        } else {
        	initUpdate();
        }
	}	
		
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The GL view belongs to this activity; one created later builds its own.
		mGLView = null;
	}
	
	@Override
    public void onUnzip( WEZipProgress cprog ) {
        // Runs on the unzip thread. The record's what field becomes the message code. The unzip
        // thread goes on reusing the record, so the handler gets a copy.
        WEZipProgress copy = new WEZipProgress();
        copy.index = cprog.index;
        copy.count = cprog.count;
        copy.memo = cprog.memo;
        copy.filePath = cprog.filePath;
        Message m = new Message();
        m.obj = copy;
        m.what = cprog.what;
        mHandler.sendMessage(m);
    }
        
    public void initUnZipFile() {
        // If the archive file is absent, UNZIP_END is posted directly, so the flow resumes through
        // the same handler path as after a real extraction.
        String zipPath = WEApp.sharedAppInfo().getUnzipSO();
        File file = new File( zipPath );
        if ( file.exists() ) {
        	WEZip.asyncUnzipFile( WEApp.sharedAppInfo().getWorkPath(), zipPath, this );
        } else {	// nothing to unzip, finish right away
        	Message m = new Message();
            m.what = WEMsg.UNZIP_END;
            mHandler.sendMessage(m);
        }
    }

    
    public void initGLView() {
    	// mGLView is static and cleared at onDestroy, so each activity builds the view once.
    	if (mGLView == null) {
    		// Outside mode 0 the static block loaded only update, so WESound and WECommon are
    		// loaded here, before the GL view is built.
    		if ( WEUpdate.UpdateMode != 0 )
    			loadProgram();
    		mGLView = new WEGLSurfaceView(this);
    		mLayout.addView(mGLView);
    		mGLView.setTextField( mEditText );
    		// The GL view was just added on top, so showProgress raises the background and spinner
    		// above it until showGLView hides the background.
    		showProgress();
    	}
    }

    public void initUpdate() {
    	mUpdate.Enabled(true);
    	mUpdate.setWorkPath( WEApp.sharedAppInfo().getWorkPath() );
        mUpdate.setServerUrl(WEApp.sharedAppInfo().getResServerUrl());
        mUpdate.setThreadMaxCount(WEUpdate.UpdateThreadMaxCount); 
        mUpdate.asyncDownSectionFiles( "sync" );
    }
    
    /**
     * Called from the update download thread; the view is built on the main thread when the
     * handler receives INIT_GLVIEW.
     */
    public void syncInitGLView() {
    	Message m = new Message();
        m.what = WEMsg.INIT_GLVIEW;
        mHandler.sendMessage(m);
    }
    
    /**
     * Mode 2 downloads after extraction, and its download thread posts INIT_GLVIEW even if the
     * download failed; other modes build the GL view at once.
     */
    public void doAppInitted() {
    	if ( WEUpdate.UpdateMode == 2 )
    		initUpdate();
    	else 
    		initGLView();
    }
    
    public void showCircleProgressBar() {
    	Message m = new Message();
        m.what = WEMsg.SHOW_CIRCLE_PROGRESSBAR;
        mHandler.sendMessage(m);
    }
    
    public void syncShowCircleProgressBar() {
    	Message m = new Message();
        m.what = WEMsg.SHOW_CIRCLE_PROGRESSBAR;
        mHandler.sendMessage(m);
    }
    
    public void hideCircleProgressBar() {
    	Message m = new Message();
        m.what = WEMsg.HIDE_CIRCLE_PROGRESSBAR;
        mHandler.sendMessage(m);
    }
    
    public void syncHideCircleProgressBar() {
    	Message m = new Message();
        m.what = WEMsg.HIDE_CIRCLE_PROGRESSBAR;
        mHandler.sendMessage(m);
    }

    /**
     * Callable from worker threads: v1 becomes the bar position and v2 its maximum, so
     * doProgress(s, 3, 10) shows 3 of 10.
     */
    public void doProgress( String msg, int v1, int v2 ) {
    	Message m = new Message();
    	m.what = WEMsg.DO_PROGRESS;
        m.obj = msg;
        m.arg1 = v1;
        m.arg2 = v2;
        mHandler.sendMessage(m);
    }

    public void doProgress( String msg ) {
    	Message m = new Message();
    	m.what = WEMsg.DO_PROGRESS_STR;
        m.obj = msg;
        mHandler.sendMessage(m);
    }
    
    public void showGLView(boolean show) {
    	Message m = new Message();
    	m.what = WEMsg.SHOW_GLVIEW;
        if ( show )
        	m.arg1 = 1;
        else
        	m.arg1 = 0;
        mHandler.sendMessage(m);
    }
    
    public void refresh() {
    	mLayout.invalidate();
    }

    /**
     * Runs on the main thread from the SHOW_GLVIEW case; the spinner is hidden through a further
     * posted message, not directly.
     */
    public void showGLView() {
        // hide bg
        mBGLayout.setVisibility(ProgressBar.GONE);
        hideCircleProgressBar();
        refresh();
    }

    public void showProgress() {
    	mBGLayout.bringToFront();	
    	mProgressBarCircle.bringToFront();	
        mBGLayout.invalidate();
        refresh();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
        boolean bR = false;
        // Once the GL view exists, back and menu go to it, and its result decides whether the key
        // is consumed. Before that, they pass a confirm-exit prompt to WEApp.exitProcess and are
        // reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {	//back or menu
            if ( mGLView == null ) {
                WEApp.exitProcess("请确认", "确认退出？");
                bR = true;
            } else {
                bR = mGLView.onKeyDown( keyCode, event );
            }
        } else 
            bR = super.onKeyDown(keyCode, event);
        return bR;
    }
    
    public static Context getContext() {
        return mContext;
    }

    /**
     * Reached only from initGLView when UpdateMode is not 0.
     */
    public void loadProgram() {
		System.loadLibrary("WESound");
		System.loadLibrary("WECommon");
    }

}
