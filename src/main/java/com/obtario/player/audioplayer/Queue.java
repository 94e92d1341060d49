package com.obtario.player.audioplayer;

/**
 * Ring buffer of decoded PCM packages: the decoder puts, the reader thread gets, each in order.
 * Packages are copied into queueSize slots of bufSize bytes (a larger package widens its slot).
 * WGPlayer2 keeps the writer less than queueSize packages ahead; a writer further ahead
 * overwrites the oldest unread packages.
 */
public class Queue {
	private final byte[][] slots;
	private final int[] lengths;
	private long putCount = 0;
	private long getCount = 0;

	public Queue(int queueSize, int bufSize) {
		slots = new byte[queueSize][bufSize];
		lengths = new int[queueSize];
	}

	public synchronized void put(byte[] data) {
		int i = (int) (putCount % slots.length);
		if (data.length > slots[i].length) {
			slots[i] = new byte[data.length];
		}
		System.arraycopy(data, 0, slots[i], 0, data.length);
		lengths[i] = data.length;
		putCount++;
	}

	/**
	 * Returns the oldest unread package, or null when none is waiting.
	 */
	public synchronized byte[] get() {
		if (getCount >= putCount) {
			return null;
		}
		int i = (int) (getCount % slots.length);
		getCount++;
		byte[] data = new byte[lengths[i]];
		System.arraycopy(slots[i], 0, data, 0, lengths[i]);
		return data;
	}
}
