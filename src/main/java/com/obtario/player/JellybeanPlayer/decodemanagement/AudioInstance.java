/*
 * Keeps one AudioTrack in a static field that both audio decode loops share: each creates it only
 * if absent, plays and writes to it, and release tears it down.
 */
package com.obtario.player.JellybeanPlayer.decodemanagement;

import android.media.AudioTrack;

public class AudioInstance {
	public static AudioTrack mAudioTrack = null;
	public static void setAudioInstance(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) {
		// Replaces the field outright; callers guard this with a null check.
		mAudioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
	}

	public static AudioTrack getAudioInstance() {
		if(mAudioTrack != null) {
			return mAudioTrack;
		} else {
			return null;
		}
	}

	public static void release() {
		if(mAudioTrack != null) {
			mAudioTrack.flush();
	        mAudioTrack.stop();
	        mAudioTrack.release();
	        // a released track can't play again, so the next clip makes a new one
	        mAudioTrack = null;
		}
	}
}
