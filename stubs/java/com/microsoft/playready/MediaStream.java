package com.microsoft.playready;

/**
 * Stand-in for the PlayReady SDK's MediaStream: one StreamIndex of a smooth streaming manifest,
 * played at its first QualityLevel. Fragment times are kept in the manifest's TimeScale.
 */
public class MediaStream {
	final int id;
	final String type;
	final String url;
	final int bitrate;
	final int width;
	final int height;
	final long timeScale;
	final long[] t;
	final long[] d;

	MediaStream(int id, String type, String url, int bitrate, int width, int height, long timeScale, long[] t, long[] d) {
		this.id = id;
		this.type = type;
		this.url = url;
		this.bitrate = bitrate;
		this.width = width;
		this.height = height;
		this.timeScale = timeScale;
		this.t = t;
		this.d = d;
	}

	/** The stream's id: its place in the manifest. */
	int b() {
		return id;
	}

	/** The stream's timestamp: where its last fragment ends, in microseconds. */
	long a() {
		int n = t.length;
		return n == 0 ? 0 : micros(t[n - 1] + d[n - 1]);
	}

	long micros(long time) {
		return time / timeScale * 1000000 + time % timeScale * 1000000 / timeScale;
	}
}
