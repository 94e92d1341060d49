package com.obtario.player.audioplayer.download;

/**
 * Reports the progress of a download run until it is stopped; Downloader stops it together with
 * the run.
 */
public class ProgressNotifier {
	private volatile boolean isStopped = false;

	public void stop() {
		isStopped = true;
	}
}
