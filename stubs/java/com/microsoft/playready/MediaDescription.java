package com.microsoft.playready;

import java.util.List;

/** Stand-in for the PlayReady SDK's MediaDescription: the streams of the opened presentation. */
public class MediaDescription {
	private final List<MediaStream> streams;

	MediaDescription(List<MediaStream> streams) {
		this.streams = streams;
	}

	public int getStreamCount() {
		return streams.size();
	}

	public MediaStream getStreamAt(int index) {
		return streams.get(index);
	}
}
