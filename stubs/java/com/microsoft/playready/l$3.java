package com.microsoft.playready;

/**
 * Stand-in for the PlayReady SDK's handler class that l names l$3: hands the core's "fragment
 * fetched" notice on to l.
 */
final class l$3 implements Native_Class9.IHandler_2 {
	private final l engine;

	l$3(l engine) {
		this.engine = engine;
	}

	@Override
	public void call(int streamId, int fragmentId, long timestamp) {
		engine.a(streamId, fragmentId, timestamp);
	}
}
