package com.obtario.player.audioplayer.service;

import android.app.Service;
import android.content.Intent;

import com.obtario.player.players.AudioPlayer;
import com.obtario.player.status.WGplayerListener;

/**
 * Singleton holding the playing time in seconds; the WGplayerListener hears each change through
 * onTime().
 */
public class CurrentTime {
	private static CurrentTime instance = new CurrentTime();
	private WGplayerListener mWGplayerListener = null;
	private int second = 0;

	private CurrentTime() {
	}

	public static CurrentTime getInstance() {
		return instance;
	}

	public int get() {
		return second;
	}

	/**
	 * Only one listener is kept; a new one replaces it.
	 */
	public void addListener(WGplayerListener listener) {
		mWGplayerListener = listener;
	}

	/**
	 * The listener is told only when the second changes.
	 */
	public void update(int second, String from) {
		if (this.second == second) {
			return;
		}
		this.second = second;
		notifyListener();
	}

	private void notifyListener() {
		WGplayerListener listener = mWGplayerListener;
		if (listener != null) {
			listener.onTime(second);
		}
	}

	/**
	 * Tells the listener the time again, even when it did not change, and broadcasts it from the
	 * service (action and int extra AudioPlayer.CURRENT_TIME).
	 */
	public static void notifyAll(Service service) {
		instance.notifyListener();
		if (service != null) {
			Intent intent = new Intent(AudioPlayer.CURRENT_TIME);
			intent.putExtra(AudioPlayer.CURRENT_TIME, instance.get());
			service.sendBroadcast(intent);
		}
	}
}
