package com.obtario.player.players;

import android.util.Log;

/** Reports an error message; the callers carry on after it, so nothing is thrown. */
public class ExceptionPitcher {
	private static final String TAG = "ExceptionPitcher";

	public static void throwException(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
