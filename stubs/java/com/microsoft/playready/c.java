package com.microsoft.playready;

/** Stand-in for the PlayReady SDK's fragment callback c: a fragment of a stream was fetched. */
interface c {
	void a(int streamId, int fragmentId, long timestamp);
}
