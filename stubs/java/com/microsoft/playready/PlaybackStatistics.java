package com.microsoft.playready;

/** Stand-in for the PlayReady SDK's PlaybackStatistics: only the listener type that m keeps. */
public class PlaybackStatistics {
	public interface IThresholdReachedListener {
	}
}
