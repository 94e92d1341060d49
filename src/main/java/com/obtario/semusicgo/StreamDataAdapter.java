package com.obtario.semusicgo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON replies of the service's servers.
 */
public class StreamDataAdapter {

	/**
	 * The value under key in the reply's top-level object, as text; "" when the key is missing.
	 * A reply that is not a JSON object throws.
	 */
	public static String parseItemJSON(String json, String key) throws JSONException {
		return new JSONObject(json).optString(key);
	}
}
