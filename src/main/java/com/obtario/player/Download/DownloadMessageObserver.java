package com.obtario.player.Download;

import com.obtario.player.audioplayer.state.State;
import com.obtario.player.audioplayer.state.StateManager;

/**
 * The download status that HTTP and HLS set and the player reads: the progress of the file being
 * downloaded, the failure counts and the text appended to the user agent.
 */
public class DownloadMessageObserver {
	private static String strUserAgentExtraAppend = "";
	private static int progressdata = 0;
	private static int contentLengthEqualToZeroTimes = 0;
	private static int amountOfDownloadTimeout = 0;
	private static boolean isDownloadFinishedAndFailure = false;

	public static String getStrUserAgentExtraAppend() {
		return strUserAgentExtraAppend;
	}

	public static void setStrUserAgentExtraAppend(String str) {
		strUserAgentExtraAppend = str;
	}

	/**
	 * Percent of the file being downloaded.
	 */
	public static int getProgressdata() {
		return progressdata;
	}

	public static void setProgressdata(int percent) {
		progressdata = percent;
	}

	/**
	 * Progress is followed while the player waits for the file it needs.
	 */
	public static boolean isBuffering() {
		return StateManager.getInstance().get() == State.BUFFERING;
	}

	/** Counts the files that came with no content. */
	public static void setContentLengthEqualToZeroTimes() {
		contentLengthEqualToZeroTimes++;
	}

	/** Counts the downloads that timed out. */
	public static void setAmountOfDownloadTimeout() {
		amountOfDownloadTimeout++;
	}

	/** Set when a download ended in a write failure, cleared when a new one starts. */
	public static void setDownloadFinishedAndFauire(boolean isFailure) {
		isDownloadFinishedAndFailure = isFailure;
	}
}
