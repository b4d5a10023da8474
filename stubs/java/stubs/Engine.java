/*
 * Stand-in for the native engine (libraries WECommon and WESound), which is not rebuilt here. It
 * answers the natives of WERenderer, and of WEApp in Engine.App, printing one line per call with
 * its arguments and keeping the lines in calls. It keeps the text that nativeInsertText and
 * nativeDeleteBackward edit, and counts the frames that nativeRender draws.
 */
package stubs;

import com.tq.we.lib.WEApp;
import com.tq.we.lib.WERenderer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WERenderer.class)
public class Engine {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	static StringBuilder text = new StringBuilder();
	static int frames = 0;

	static void call(Object... args) {
		StringBuilder line = new StringBuilder("engine:");
		for (Object arg : args) {
			line.append(' ').append(arg instanceof int[] ? Arrays.toString((int[]) arg)
					: arg instanceof float[] ? Arrays.toString((float[]) arg) : arg);
		}
		System.out.println(line);
		calls.add(line.toString());
	}

	@Implementation
	protected static int nativeInit(int w, int h, String workPath, String libPath) {
		call("nativeInit", w, h, workPath, libPath);
		return 0;
	}

	@Implementation
	protected static void nativeLoginRespone(boolean succ, String info, String tokenID) {
		call("nativeLoginRespone", succ, info, tokenID);
	}

	@Implementation
	protected static void nativeUpgradeRespone(int upgradType, String info) {
		call("nativeUpgradeRespone", upgradType, info);
	}

	@Implementation
	protected static void nativeLeavePlatformRespone() {
		call("nativeLeavePlatformRespone");
	}

	@Implementation
	protected static void nativeSessionInvalidRespone() {
		call("nativeSessionInvalidRespone");
	}

	@Implementation
	protected static void nativeSetDefaultFont(String fontName) {
		call("nativeSetDefaultFont", fontName);
	}

	@Implementation
	protected static void nativeTouchesBegin(int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesBegin", ids, xs, ys);
	}

	@Implementation
	protected static void nativeTouchesEnd(int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesEnd", ids, xs, ys);
	}

	@Implementation
	protected static void nativeTouchesCancel(int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesCancel", ids, xs, ys);
	}

	@Implementation
	protected static void nativeTouchesMove(int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesMove", ids, xs, ys);
	}

	@Implementation
	protected static void nativeTouchesClick(int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesClick", ids, xs, ys);
	}

	@Implementation
	protected static void nativeTouchesDoubleClick(int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesDoubleClick", ids, xs, ys);
	}

	@Implementation
	protected static void nativeTouchesLongPress(int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesLongPress", ids, xs, ys);
	}

	@Implementation
	protected static void nativeTouchesScale(float scale, float focusx, float focusy) {
		call("nativeTouchesScale", scale, focusx, focusy);
	}

	@Implementation
	protected static boolean nativeKeyDown(int keyCode) {
		call("nativeKeyDown", keyCode);
		return true;
	}

	@Implementation
	protected static void nativeRender() {
		call("nativeRender", ++frames);
	}

	@Implementation
	protected static void nativeOnPause() {
		call("nativeOnPause");
	}

	@Implementation
	protected static void nativeOnResume() {
		call("nativeOnResume");
	}

	@Implementation
	protected static void nativeInsertText(String str) {
		text.append(str);
		call("nativeInsertText", str);
	}

	@Implementation
	protected static void nativeDeleteBackward() {
		if (text.length() > 0)
			text.setLength(text.length() - 1);
		call("nativeDeleteBackward");
	}

	@Implementation
	protected static String nativeGetContentText() {
		call("nativeGetContentText");
		return text.toString();
	}

	@Implements(WEApp.class)
	public static class App {
		@Implementation
		protected static String nativeGetHostIP() throws UnknownHostException {
			call("nativeGetHostIP");
			return InetAddress.getLocalHost().getHostAddress();
		}

		@Implementation
		protected static String nativeGetPlatformSuffix() {
			call("nativeGetPlatformSuffix");
			return "android";
		}
	}
}
