package com.obtario.player.players;

/**
 * The busy flag of WGPlayer2: lock(key) marks the player busy with the caller's key, unlock()
 * frees it whoever holds it, so a forced stop can take over a running call.
 */
public class Lock2 {
	private String key = null;

	public synchronized boolean isLocked() {
		return key != null;
	}

	public synchronized String getKey() {
		return key;
	}

	public synchronized void lock(String key) {
		this.key = key;
	}

	public synchronized void unlock(String from) {
		key = null;
	}
}
