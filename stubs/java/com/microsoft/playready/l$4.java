package com.microsoft.playready;

/**
 * Stand-in for the PlayReady SDK's handler class that l names l$4: hands the core's "licence
 * refused" notice on to l.
 */
final class l$4 implements Native_Class9.IHandler_1 {
	private final l engine;

	l$4(l engine) {
		this.engine = engine;
	}

	@Override
	public void call() {
		engine.b();
	}
}
