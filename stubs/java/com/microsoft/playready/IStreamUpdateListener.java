package com.microsoft.playready;

/** Stand-in for the PlayReady SDK's IStreamUpdateListener: told when a media stream changes. */
public interface IStreamUpdateListener {
	void onStreamUpdate(MediaStream stream);
}
