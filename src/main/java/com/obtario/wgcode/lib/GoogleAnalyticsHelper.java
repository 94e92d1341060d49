package com.obtario.wgcode.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game's analytics hits (WgCodeActivity's GAISend... messages) through one tracker per
 * tracking id. A hit is a map of named fields; "hitType" is event, appview, timing, exception or
 * session. A hit without a tracking id has no tracker and is dropped.
 */
public class GoogleAnalyticsHelper {

	private static final String TAG = "GoogleAnalyticsHelper";

	private static GoogleAnalyticsHelper singleton;

	private GoogleAnalytics mAnalytics;
	private HashMap<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	private GoogleAnalyticsHelper(Context context) {
		mAnalytics = GoogleAnalytics.getInstance(context);
	}

	public static synchronized GoogleAnalyticsHelper getSingleton(Context context) {
		if (singleton == null) {
			singleton = new GoogleAnalyticsHelper(context);
		}
		return singleton;
	}

	public void sendEvent(String strTrackingId, String strCategory, String strAction, String strLabel, int iValue) {
		send(strTrackingId, "hitType", "event", "category", strCategory, "action", strAction, "label", strLabel, "value", String.valueOf(iValue));
	}

	public void sendView(String strTrackingId, String strView) {
		send(strTrackingId, "hitType", "appview", "screen", strView);
	}

	/** iValue is the timed interval in milliseconds. */
	public void sendTiming(String strTrackingId, String strCategory, int iValue, String strName, String strLabel) {
		send(strTrackingId, "hitType", "timing", "category", strCategory, "interval", String.valueOf(iValue), "name", strName, "label", strLabel);
	}

	public void sendException(String strTrackingId, String strDescription, boolean fatal) {
		send(strTrackingId, "hitType", "exception", "description", strDescription, "fatal", String.valueOf(fatal));
	}

	/** Starts the tracker's session, or ends it when start is false. */
	public void sendSessionStart(String strTrackingId, boolean start) {
		send(strTrackingId, "hitType", "session", "sessionControl", start ? "start" : "end");
	}

	/** fields holds names and values in turn. */
	private synchronized void send(String strTrackingId, String... fields) {
		if (TextUtils.isEmpty(strTrackingId)) {
			Log.w(TAG, "no tracking id, hit dropped");
			return;
		}
		Tracker tracker = mTrackers.get(strTrackingId);
		if (tracker == null) {
			tracker = mAnalytics.getTracker(strTrackingId);
			mTrackers.put(strTrackingId, tracker);
		}
		Map<String, String> hit = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			hit.put(fields[i], fields[i + 1]);
		}
		tracker.send(hit);
	}
}
