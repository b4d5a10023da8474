/*
 * Finds the app's work directory and keeps two XML configs: the bundled copy in assets and a
 * writable copy in the work directory. The constructor loads the assets config first, because the
 * work path is built from its WORK_PATH value. initConfig then creates the directory and, when the
 * writable file is missing or records a different version than the installed package, copies the
 * assets file over it before loading it. Getters read the writable copy, and getResServerUrl falls
 * back to the assets value when that copy's value is empty. synchroVersion writes the installed
 * version into the writable copy and saves it, so on the next start the file is kept instead of
 * recopied.
 */
package com.tq.we.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class WEAppInfo {

	public static String APP_ID_TAG = "APP_ID";
	public static String APP_KEY_TAG = "APP_KEY";
	public static String APP_VERSION_CODE_TAG = "APP_VERSION_CODE";
	public static String APP_VERSION_NAME_TAG = "APP_VERSION_NAME";
	public static String RES_VERSION_TAG = "RES_VERSION";
	public static String RES_TYPE_TAG = "RES_TYPE";
	public static String RESFILE_PATH_TAG = "RESFILE_PATH";
	public static String REC_DAT_PATH_TAG = "REC_DAT_PATH";
	public static String LIB_PATH_TAG = "LIB_PATH";
	public static String WORK_PATH_TAG = "WORK_PATH";
	public static String RESSERVER_URL_TAG = "RESSERVER_URL";
	public static String UNZIP_SO_TAG = "UNZIP_SO";
	public static String DEFAULT_FONT_TAG = "DEFAUT_FONT";
	public static String DEBUG_MODE_TAG = "DEBUG_MODE";

	public static String mAssetsConfigFile = "config.xml";

	private Context mContext;

	private static WEAppInfo mAppInfo = null;

	public PackageInfo mPackageInfo;
	public WEConfig mConfig;
	public WEConfig mAssetsConfig;

	/**
	 * True only when the state is exactly MEDIA_MOUNTED, so read-only or absent storage counts as
	 * no card.
	 */
	public static boolean existsSDCard() {
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}

	/**
	 * Call only after existsSDCard returns true: otherwise sdDir stays null and toString throws.
	 */
	public static String getSDCardPath() {
		File sdDir = null;
		if (existsSDCard()) {
			sdDir = Environment.getExternalStorageDirectory();
		}

		return sdDir.toString();
	}

	public static WEAppInfo sharedAppInfo() {
		return mAppInfo;
	}

	/**
	 * If the package lookup fails, mPackageInfo stays null.
	 */
	public WEAppInfo(Context context) {
		mContext = context;
		try {
			mPackageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This must precede initConfig, because getWorkPath and getConfigFile read WORK_PATH from
		// mAssetsConfig.
		mAssetsConfig = new WEConfig(mContext);
		mAssetsConfig.loadFromAssets(mAssetsConfigFile);
		initConfig();
		// Assigned last, so sharedAppInfo returns null while the constructor is still running.
		mAppInfo = this;
	}

	private void initConfig() {
		boolean bFirst = true;
		createWorkPath();
		// recopy the config from assets when missing or from another app version
		if (new File(getConfigFile()).exists()) {
			mConfig = new WEConfig(mContext, getConfigFile());
			// Example: the file holds version code "3" and the package is version 4, so initted is
			// false, bFirst becomes true and the assets file is recopied.
			bFirst = !initted();
		}
		if (bFirst) {
			try {
				mAssetsConfig.copyFileFromAssets(mAssetsConfigFile,
						getConfigFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reloaded after the copy so mConfig reflects the fresh file; the earlier instance only
		// served the version check.
		mConfig = new WEConfig(mContext, getConfigFile());
	}

	public void createWorkPath() {
		String workPath = getWorkPath();
		File f = new File(workPath);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Uses the internal files directory unless external storage is mounted. With WORK_PATH set to
	 * "game" and a card mounted, the result is the storage root followed by "/game".
	 */
	public String getWorkPath() {
		String sdPath = mContext.getFilesDir().toString();
		if (existsSDCard()) {
			sdPath = getSDCardPath();
		}
		return sdPath + "/" + mAssetsConfig.getNodeValue(WORK_PATH_TAG);
	}

	/**
	 * getNodeValue gives "" both for a missing tag and for an unloaded document, so either case
	 * falls back to the assets value.
	 */
	public String getResServerUrl() {
		String url = mConfig.getNodeValue(RESSERVER_URL_TAG);
		if ("".equals(url)) {
			url = mAssetsConfig.getNodeValue(RESSERVER_URL_TAG);
		}
		return url;
	}

	public String getConfigFile() {
		return getWorkPath() + "/" + mAssetsConfigFile;
	}

	public String getVersionCode() {
		return mConfig.getNodeValue(APP_VERSION_CODE_TAG);
	}

	public String getVersionName() {
		return mConfig.getNodeValue(APP_VERSION_NAME_TAG);
	}

	public String getLibPath() {
		return mConfig.getNodeValue(LIB_PATH_TAG);
	}

	public String getUnzipSO() {
		return mConfig.getNodeValue(UNZIP_SO_TAG);
	}

	public String getDefaultFont() {
		return mConfig.getNodeValue(DEFAULT_FONT_TAG);
	}

	public String getDebugMode() {
		return mConfig.getNodeValue(DEBUG_MODE_TAG);
	}

	/**
	 * The setters return false when the tag is absent from the writable copy, and they change only
	 * the in-memory document until save.
	 */
	public boolean setVersionCode(String value) {
		return mConfig.setNodeValue(APP_VERSION_CODE_TAG, value);
	}

	public boolean setVersionName(String value) {
		return mConfig.setNodeValue(APP_VERSION_NAME_TAG, value);
	}

	public boolean save() {
		return mConfig.save();
	}

	/**
	 * The stored strings must match exactly: versionCode 12 becomes "12", so a stored "012" counts
	 * as a different version.
	 */
	public boolean initted() {
		return (getVersionCode().equals(Integer
				.toString(mPackageInfo.versionCode)) && (getVersionName()
				.equals(mPackageInfo.versionName)));
	}

	/**
	 * && short-circuits, so if the version-code tag is missing, the name is not set and nothing is
	 * saved.
	 */
	public boolean synchroVersion() {
		return (setVersionCode(Integer.toString(mPackageInfo.versionCode))
				&& setVersionName(mPackageInfo.versionName) && save());
	}
}
