/*
 * Stand-in for the Google Analytics tracker, which no registry serves: a tracker for one tracking
 * id; send hands a hit (its fields by name) to the stand-in GoogleAnalytics, which keeps it.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final String trackingId;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> fields) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.put("trackingId", trackingId);
		analytics.dispatch(hit);
	}
}
