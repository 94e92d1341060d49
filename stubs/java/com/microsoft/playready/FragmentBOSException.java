package com.microsoft.playready;

/** Stand-in for the PlayReady SDK's FragmentBOSException: a fragment query before the stream's start. */
public class FragmentBOSException extends Exception {
	public FragmentBOSException(String message) {
		super(message);
	}
}
