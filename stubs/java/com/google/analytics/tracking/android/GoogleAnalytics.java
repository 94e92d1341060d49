/*
 * Stand-in for the Google Analytics tracker library, which no registry serves: the trackers' hits
 * are not dispatched to the analytics servers but kept here, in the order they were sent (and
 * logged), so that a run or test can see them.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	/** The hits sent so far, oldest first; each holds its tracker's "trackingId". */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}

	synchronized void dispatch(Map<String, String> hit) {
		Log.i("GoogleAnalytics", hit.toString());
		hits.add(hit);
	}
}
