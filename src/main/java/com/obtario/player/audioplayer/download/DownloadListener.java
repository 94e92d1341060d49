package com.obtario.player.audioplayer.download;

/**
 * Download events of the HLS sound files, reported by Downloader and MainAudioPlayer.
 */
public interface DownloadListener {
	/** The playlist is read: fileAmount files of totalDuration seconds in all. */
	void readyToDownload(int fileAmount, float totalDuration);

	/** A download run starts at this file index. */
	void startDownload(int startFileIdx);

	/** The file of this index is on disk. */
	void alreadyDownload(int lastDownloadedFileIdx);

	/** Every file up to the last one is on disk. */
	void downloadSuccessfully(int lastDownloadedFileIdx);

	/** The server refused a file; the run stops after lastDownloadedFileIdx. */
	void downloadFailure(int lastDownloadedFileIdx);

	/** The server refused the playlist (an HTTP 4xx/5xx message). */
	void connectedFailure(String msg);
}
