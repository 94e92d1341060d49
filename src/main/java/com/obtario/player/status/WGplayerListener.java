package com.obtario.player.status;

/** Events that a player reports to its user. */
public interface WGplayerListener {
	void statusReport(String status);

	void onEndOfContent();

	void onError(String message);

	void onBufferingBegin();

	void onBuffering(int percent);

	void onBufferingEnd();

	void onPlayerStateChange(int oldState, int newState);

	void onTime(int second);
}
