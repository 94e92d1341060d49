package com.obtario.player.audioplayer;

import android.media.AudioTrack;
import android.util.Log;

import com.obtario.player.audioplayer.service.CurrentTime;
import com.obtario.player.players.Sleeper;

/**
 * Turns the playback position of the current AudioTrack into CurrentTime updates: while the
 * track plays, every PERIOD ms the played frames are counted from the track's start second, and
 * never past the total duration.
 */
public class TimeUpdater {
	public static final String TAG = "TimeUpdater";
	private static final long PERIOD = 200;
	private AudioTrack track = null;
	private int startSecond = 0;
	private float totalDuration = 0;
	private Thread thread = null;
	private volatile boolean isDestroyed = false;

	public synchronized void setAudioTrack(AudioTrack track, int startSecond, float totalDuration) {
		this.track = track;
		this.startSecond = startSecond;
		this.totalDuration = totalDuration;
		if (thread == null) {
			thread = new Thread(new Updater(), TAG);
			thread.start();
		}
	}

	public void destroy() {
		isDestroyed = true;
	}

	private synchronized void update() {
		if (track == null || track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			return;
		}
		try {
			int second = startSecond + track.getPlaybackHeadPosition() / track.getSampleRate();
			CurrentTime.getInstance().update(Math.min(second, (int) totalDuration), TAG);
		} catch (IllegalStateException e) {
			// The track was released between the checks.
			Log.d(TAG, "update(): " + e.getMessage());
		}
	}

	private class Updater implements Runnable {
		public void run() {
			while (!isDestroyed) {
				update();
				Sleeper.sleep(PERIOD);
			}
		}
	}
}
