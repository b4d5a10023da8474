/*
 * Holds the app's context and configuration in static fields, and routes UI requests from static
 * callers either to a main-thread handler or directly to the main activity. Constructing a WEApp
 * stores the context and this instance, builds the WEAppInfo config and passes the context to
 * WEBaseMarketPlat. The static methods other than terminateProcess rely on that constructor having
 * run, since handler and mContext start out null. exitProcess posts a message that the handler
 * turns into either an immediate kill or a confirmation dialog. The progress and GL view calls
 * cast the context to WEMainActivity and call it on the caller's thread.
 */
package com.tq.we.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class WEApp {

	static private WEApp mApp = null;
	static private Context mContext = null;

	static private WEAppInfo mAppInfo = null;

	public static WEApp sharedApp() {
		return mApp;
	}

	public static WEAppInfo sharedAppInfo() {
		return mAppInfo;
	}

	public WEApp(Context context) {
		mContext = context;
		mApp = this;
		mAppInfo = new WEAppInfo(mContext);
		WEBaseMarketPlat.setContext(mContext);

		// A Handler built with no looper binds to the looper of the thread running this
		// constructor, so exit requests posted from any thread are handled, and their dialogs
		// built, on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_EXIT_PROCESS:
					// For this code msg.obj is always the DialogMessage built by exitProcess;
					// title and message must be non-null, or compareTo throws.
					String title = ((DialogMessage) msg.obj).title;
					String messsage = ((DialogMessage) msg.obj).message;
					// empty title and message: quit without asking
					if (title.compareTo("") == 0 && messsage.compareTo("") == 0) {
						terminateProcess();
					} else {
						exitDialog(title, messsage);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Ends this process at once, by its own pid.
	 */
	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static final int HANDLER_EXIT_PROCESS = 1;
	private static final int HANDLER_SHOW_MAINMENU = 2;

	private static Handler handler;

	/**
	 * May be called from any thread, because the dialog-or-kill decision runs on the handler's
	 * thread. For example, exitProcess("", "") ends the process with no prompt.
	 */
	public static void exitProcess(String title, String message) {
		Message msg = new Message();
		DialogMessage dlg = new DialogMessage(title, message);
		msg.what = HANDLER_EXIT_PROCESS;
		msg.obj = dlg;
		handler.sendMessage(msg);
	}

	public static void showMainMenu() {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_MAINMENU;
		handler.sendMessage(msg);
	}

	/**
	 * mContext must be a WEMainActivity, or the cast throws ClassCastException; the same holds for
	 * hideCircleProgressBar, doProgress and showGLView.
	 */
	public static void showCircleProgressBar() {
		((WEMainActivity) mContext).syncShowCircleProgressBar();
	}

	public static void hideCircleProgressBar() {
		((WEMainActivity) mContext).syncHideCircleProgressBar();
	}

	/**
	 * Only the positive button kills the process; the negative button just lets the dialog close.
	 */
	public void exitDialog(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("请确定")
				.setMessage("确定退出程序？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								terminateProcess();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}

	public static void openWebSite(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The intent is addressed to this browser activity; where it isn't installed, the system
		// chooses an app for the URL.
		it.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		if (mContext.getPackageManager().resolveActivity(it, 0) == null)
			it.setComponent(null);
		mContext.startActivity(it);
	}

	public static void doProgress(String text, int value, int maxValue) {
		((WEMainActivity) mContext).doProgress(text, value, maxValue);
	}

	public static void showGLView(boolean show) {
		((WEMainActivity) mContext).showGLView(show);
	}

	public static native String nativeGetHostIP();

	public static native String nativeGetPlatformSuffix();

	/**
	 * Reads the version stored in the writable config copy rather than the package manifest, and
	 * returns "" when the tag or document is missing.
	 */
	public static String getVersionName() {
		return WEAppInfo.sharedAppInfo().getVersionName();
	}
}
