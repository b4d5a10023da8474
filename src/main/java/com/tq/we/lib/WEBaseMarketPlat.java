/*
 * Registry and dispatcher for market platform integrations. Each instance registers itself under a
 * key in a shared static table. Static entry points post messages to a shared handler, which calls
 * the matching underscore method on the current platform. The current platform is the instance
 * under mCurrMarketKey, falling back to the one under "default". The base underscore methods do
 * nothing except _initSDK, which sets mSDKInitted. An instance must exist before any entry point
 * runs, since mHandler starts null. userFeedBack skips the handler and runs on the caller's
 * thread.
 */
package com.tq.we.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Hashtable;

public class WEBaseMarketPlat {
	public static String mDefaultMarketKey = "default";
	public static String mCurrMarketKey = mDefaultMarketKey;

	/**
	 * Hashtable rejects null keys and values, so registering with a null key throws.
	 */
	public static Hashtable<String, WEBaseMarketPlat> mMarketTable = new Hashtable<String, WEBaseMarketPlat>();;

	public static String getCurrMarketKey() {
		return mCurrMarketKey;
	}

	public static void setCurrMarketKey(String currMarketKey) {
		WEBaseMarketPlat.mCurrMarketKey = currMarketKey;
	}

	/**
	 * Returns null when neither the current key nor "default" is registered; the handler and
	 * initSDK use the result directly, so one of those must be registered.
	 */
	public static WEBaseMarketPlat getCurrMarketPlat() {
		WEBaseMarketPlat market = getMarketPlat(mCurrMarketKey);
		if (market == null) {
			market = getMarketPlat(mDefaultMarketKey);
		}
		return market;
	}

	public static WEBaseMarketPlat getMarketPlat(String key) {
		return mMarketTable.get(key);
	}

	public static WEBaseMarketPlat mAppInfo = null;
	public static Context mContext = null;

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static Hashtable<String, WEBaseMarketPlat> getMarketTable() {
		return mMarketTable;
	}

	public static final int HANDLER_INITSDK = 1;
	public static final int HANDLER_LOGIN = 2;
	public static final int HANDLER_LOGOUT = 3;
	public static final int HANDLER_RECHARGE = 4;
	public static final int HANDLER_UPGRADE = 5;
	public static final int HANDLER_OPENPLATFORM = 6;
	public static final int HANDLER_TOKENRECHARGE = 7;
	public static final int HANDLER_USERFEEDBACK = 8;

	public static Handler mHandler;
	public int mAppId;
	public String mAppKey;

	public boolean mSDKInitted = false;

	/**
	 * onCreate is called from the constructor, so an override runs before a subclass's own field
	 * initialisers.
	 */
	public WEBaseMarketPlat(Context context, String key) {
		onCreate(context, key);
	}

	public WEBaseMarketPlat(String key) {
		onCreate(key);
	}

	public void onCreate(Context context, String key) {
		setContext(context);
		onCreate(key);
	}

	/**
	 * A repeated key replaces the earlier instance. mHandler is static and rebuilt here; it hands
	 * each posted message to the current platform.
	 */
	public void onCreate(String key) {
		getMarketTable().put(key, this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_INITSDK:
					// For this code arg1 carries appId and obj carries appKey, as packed by
					// initSDK.
					getCurrMarketPlat()._initSDK(msg.arg1, (String) msg.obj);
					break;
				case HANDLER_LOGIN:
					getCurrMarketPlat()._login();
					break;
				case HANDLER_LOGOUT:
					getCurrMarketPlat()._logout();
					break;
				case HANDLER_RECHARGE:
					getCurrMarketPlat()._recharge();
					break;
				case HANDLER_UPGRADE:
					getCurrMarketPlat()._upgrade();
					break;
				case HANDLER_OPENPLATFORM:
					getCurrMarketPlat()._openPlatform();
					break;
				case HANDLER_TOKENRECHARGE:
					getCurrMarketPlat()._tokenRecharge(msg.arg1, (String) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	// 初始化post函数
	public void _initSDK(int appId, String appKey) {
		// The flag is set on the handler's thread, so two initSDK calls made before the handler
		// runs both see false and both post.
		mSDKInitted = true;
	};

	/**
	 * Checks the flag of the current platform, which the handler then initialises. The progress
	 * spinner is shown before posting.
	 */
	public static void initSDK(int appId, String appKey) {
		if (!getCurrMarketPlat().mSDKInitted) {
			((WEMainActivity)getContext()).syncShowCircleProgressBar();
			Message msg = new Message();
			msg.what = HANDLER_INITSDK;
			msg.arg1 = appId;
			msg.obj = appKey;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * The key is switched first, so the flag checked and the platform initialised belong to
	 * marketKey, or to "default" if marketKey is unregistered.
	 */
	public static void initSDK(int appId, String appKey, String marketKey) {
		setCurrMarketKey(marketKey);
		initSDK(appId, appKey);
	};

	//登陆函数
	public static void login() {
		((WEMainActivity)getContext()).syncShowCircleProgressBar();
		// The spinner is shown on the caller's thread before posting; nothing in this class hides
		// it again.
		Message msg = new Message();
		msg.what = HANDLER_LOGIN;
		mHandler.sendMessage(msg);
	};

	public void _login() {
	}

	//登出函数
	public static void logout() {
		// Unlike login, this shows no spinner before posting.
		Message msg = new Message();
		msg.what = HANDLER_LOGOUT;
		mHandler.sendMessage(msg);
	}

	public void _logout() {
	}

	public void _recharge() {

	};

	public void _upgrade() {

	};

	//用户中心函数
	public static void openPlatform() {
		Message msg = new Message();
		msg.what = HANDLER_OPENPLATFORM;
		mHandler.sendMessage(msg);
	};

	public void _openPlatform() {

	};

	//定额充值函数
	public static void tokenRecharge(
			int needPayCoins, String payDescription) {
		// The amount travels in arg1 and the description in obj; the handler unpacks them in that
		// order for _tokenRecharge.
		Message msg = new Message();
		msg.what = HANDLER_TOKENRECHARGE;
		msg.arg1 = needPayCoins;
		msg.obj = payDescription;
		mHandler.sendMessage(msg);
	};

	public void _tokenRecharge(int needPayCoins, String payDescription) {

	};
	
	//用户反馈函数
	public static void userFeedBack(String feedAddress) {
		// Called directly rather than through mHandler, so the platform method runs on the
		// caller's thread.
		getCurrMarketPlat()._userFeedBack(feedAddress);
	};

	public void _userFeedBack(String feedAddress) {

	};
}
