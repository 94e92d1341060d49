package com.obtario.player.audioplayer.state;

/**
 * States of the audio player. value() is the code WalkPlayer.getState() and onPlayerStateChange()
 * report, in the numbering of the other players (3 stop, 4 playing, 5 pause).
 */
public enum State {
	TRYPLAY(1, "TRYPLAY"),
	STOPPED(3, "STOPPED"),
	PLAYING(4, "PLAYING"),
	PAUSED(5, "PAUSED"),
	BUFFERING(6, "BUFFERING");

	private final int value;
	private final String description;

	private State(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int value() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
