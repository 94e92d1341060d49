package com.obtario.wgcode.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obtario.semusicgo.JNIObject;

/**
 * The game shell's helpers: the Cocos2dxPrefsFile preferences, which the native game reads and
 * writes too, the device's user agent, and the start of the push registration. init must run
 * before deviceTablet and deviceUserAgent, which use the context it keeps.
 */
public class WgCodeHelper {

	private static final String PREFS_FILE = "Cocos2dxPrefsFile";

	private static Context sContext;

	/**
	 * Implemented by WgCodeActivity, the activity that runs the game and starts the helper with
	 * init(Context, WgCodeHelperListener).
	 */
	public interface WgCodeHelperListener {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * The game's start: besides init(Context), reads the push settings and asks for the device
	 * token, which registers the device with the push server.
	 */
	public static void init(Context context, WgCodeHelperListener listener) {
		init(context);
		WgPushManager.getInstance().initManager(context);
		WgPushManager.getInstance().updateDeviceToken(context);
	}

	/**
	 * Saves each extra of a launch or push intent, as text under its own key, where the native
	 * game reads it. An intent without extras saves nothing.
	 */
	public static void saveParameterFrom(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value != null) {
				editor.putString(key, value.toString());
			}
		}
		editor.commit();
	}

	/**
	 * Drops the byte order mark (U+FEFF) that starts text saved as UTF-8 with one, which
	 * JSONObject does not accept.
	 */
	public static String fixBOM_JSONObjectString(String text) {
		if (text != null && text.startsWith("\uFEFF")) {
			return text.substring(1);
		}
		return text;
	}

	public static String loadStringFromCocos2dxPrefsFile(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void saveToCocos2dxPrefsFile(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	public static boolean deviceTablet() {
		return sContext.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * The app's user agent (form-encoded, as JNIObject makes it), with " Tablet" added on a
	 * tablet.
	 */
	public static String deviceUserAgent(boolean isTablet) {
		String userAgent = JNIObject.generateUserAgent(sContext);
		if (isTablet) {
			userAgent += "+Tablet";
		}
		return userAgent;
	}
}
