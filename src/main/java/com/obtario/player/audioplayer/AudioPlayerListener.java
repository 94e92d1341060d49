package com.obtario.player.audioplayer;

/**
 * Tells the UI how long the decoder took to open each downloaded sound file.
 */
public interface AudioPlayerListener {
	void notifyOpenFileCostTime(double costTimeInMS, String url);
}
