package com.microsoft.playready;

import java.util.concurrent.TimeUnit;

/** Stand-in for the PlayReady SDK's FragmentIterator: only its FragmentInfo, what l returns. */
public class FragmentIterator {

	public static class FragmentInfo {
		private final long startTime;
		private final long duration;
		private final TimeUnit unit;
		private final int bitrate;

		public FragmentInfo(long startTime, long duration, TimeUnit unit, int bitrate) {
			this.startTime = startTime;
			this.duration = duration;
			this.unit = unit;
			this.bitrate = bitrate;
		}

		public long getStartTime(TimeUnit to) {
			return to.convert(startTime, unit);
		}
	}
}
