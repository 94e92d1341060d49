package com.obtario.player.audioplayer.service;

/**
 * Singleton recording the bit rate that the decoder reports and the duration of the opened
 * playlist, for the AudioPlayer getters.
 */
public class ValueRecoder {
	private static ValueRecoder instance = new ValueRecoder();
	private int bitRate = -1;
	private double duration = 0;

	private ValueRecoder() {
	}

	public static ValueRecoder getInstance() {
		return instance;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	/**
	 * In seconds.
	 */
	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}
}
