package com.microsoft.playready;

/** Stand-in for the PlayReady SDK's FragmentEOSException: a fragment query past the stream's end. */
public class FragmentEOSException extends Exception {
	public FragmentEOSException(String message) {
		super(message);
	}
}
