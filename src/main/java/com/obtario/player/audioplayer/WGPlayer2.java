/*
 * Plays audio by having the native decoder fill a queue of PCM packages that a reader thread
 * writes to a streaming AudioTrack. The decoded data arrives through java_play_sound(), which puts
 * each package in the queue and increments writeCounter; Readable takes packages out and
 * increments readCounter, and Decodable calls playAudioTimer() again whenever that backlog drops
 * below THRESHOLD. The public calls open(), play(), pause(), seek() and stop() are guarded by the
 * shared Lock2 and return early while it is held. open() must succeed first, because setConfig()
 * supplies the format that initTrack() uses. End of content is detected by an AudioTrack marker or
 * by the decoder reporting that no file is left, and both paths finish with stopPlayer() followed
 * by destroy().
 */
package com.obtario.player.audioplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.obtario.player.audioplayer.download.BufferingHandle;
import com.obtario.player.audioplayer.download.Downloader;
import com.obtario.player.audioplayer.service.CurrentTime;
import com.obtario.player.audioplayer.service.ValueRecoder;
import com.obtario.player.audioplayer.state.State;
import com.obtario.player.audioplayer.state.StateManager;
import com.obtario.player.players.ExceptionPitcher;
import com.obtario.player.players.Lock2;
import com.obtario.player.players.Sleeper;
import com.obtario.player.status.WGplayerListener;

public class WGPlayer2 {
	/**
	 * Seconds of audio per file; seek() divides a position by it to find the file index and the
	 * offset within that file.
	 */
	public static final int EACH_FILE_LENGTH_WITH_SECOND = 10;
	/**
	 * Result codes of playAudioTimer() that make Decodable stop and destroy the player and report
	 * an error.
	 */
	public static final int AVFORMAT_OPEN_INPUT_ERROR = 2;
	public static final int AVFORMAT_FIND_STREAM_ERROR = 3;
	public static final String TAG = "WGPlayer2";
	private AudioPlayerListener mAudioPlayerListener = null;
	/** WGplayerListener 負責對外error狀態回、EOC時call。 */
	private WGplayerListener mWGplayerListener = null;
	/** 解碼後的資料放在這個Queue裡，並由那支Thread實際動AudioTrack#write(); */
	private Queue queue = null;
	/** 設定Queue的Array Size預設為128。 */
	private int queueSize = 128;
	/** 設定Queue的Element Size預設為4096。 */
	private int bufSize = 4096;
	/** 低於THRESHOLD便會去通知Decoder開始工作。 */
	private int THRESHOLD = queueSize / 2;
	/** 統計Output queue的取用次數。 */
	private int readCounter = 0;
	/** 統計解碼得到的Package總數。 */
	private int writeCounter = 0;
	/** 是否已經完了所有要解碼的檔案。 */
	private boolean isDecodedAllFiles = false;
	/**
	 * Streaming-mode AudioTrack, fed with the decoded data by the reader thread.
	 */
	private AudioTrack track = null;
	/**
	 * Format values stay at -1 until setConfig() sets them, so initTrack() needs a completed
	 * setConfig() to build a usable track.
	 */
	private int sampleRateInHz = -1;
	private int channelConfig = -1;
	private int audioFormat = -1;
	private int bufferSizeInBytes = -1;

	/**
	 * Both threads exit by themselves once the track is no longer playing, and the callers then
	 * join them through waitUntilThreadDead().
	 */
	private Thread decodeThread = null;
	private Thread readThread = null;
	private Lock2 lock = null;
	private Downloader downloader = null;
	
	/**
	 * Destroyed and set to null in destroy(); initTrack() creates a new one when it finds it null.
	 */
	private TimeUpdater mTimeUpdater = null;
	/**
	 * Cleared when a file fails to open and set again by notifyTryNextOk();
	 * playAfterDecoderReady() keeps waiting while it is false.
	 */
	private boolean isTryNextReady = true;
	
	/**
	 * Set by breakAll() and reset by destroy(); both worker loops and the end-of-content waiter
	 * stop as soon as it is true.
	 */
	private boolean isBreak = false;

	static {
		// The native methods declared below can only be called after these libraries are loaded,
		// which this static block does once per class load.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("aacplayer-jni");
	}

	public WGPlayer2() {
		StateManager.getInstance().set(State.STOPPED, TAG + "WGPlayer2()");
		lock = new Lock2();
		mTimeUpdater = new TimeUpdater();
	}

	/**
	 * Creates a player with a custom queue size and queue element size.
	 * 
	 * @param queueSize
	 * @param bufSize
	 */
	public WGPlayer2(int queueSize, int bufSize) {
		// THRESHOLD has to be computed again because its field initializer already ran with the
		// default queueSize of 128; for example, queueSize 32 gives 16.
		this.queueSize = queueSize;
		this.bufSize = bufSize;
		this.THRESHOLD = queueSize / 2;
		lock = new Lock2();
		mTimeUpdater = new TimeUpdater();
		StateManager.getInstance().set(State.STOPPED, TAG + "WGPlayer2()");
	}

	/**
	 * Returns the sample rate that setConfig() stored, or -1 if it has not run yet.
	 */
	public int getBitRate() {
		return sampleRateInHz;
	}

	public void setDownloader(Downloader downloader) {
		this.downloader = downloader;
	}

	public void addListener(WGplayerListener listener) {
		this.mWGplayerListener = listener;
	}

	public void removeWGplayerListener() {
		this.mWGplayerListener = null;
	}

	public void addListener(AudioPlayerListener l) {
		mAudioPlayerListener = l;
	}

	public void removeAudioPlayerListener() {
		mAudioPlayerListener = null;
	}

	public boolean isBusy() {
		return lock.isLocked();
	}

	/**
	 * Returns the key under which the current lock holder took the lock, which the busy messages
	 * log.
	 */
	public String getKey() {
		return lock.getKey();
	}

	/**
	 * @param currentTime
	 *            Unit: Second.
	 * @throws Exception
	 */
	public boolean seek(int currentTime) throws Exception {
		// A busy player makes the seek fail with false instead of waiting for the lock.
		if (isBusy()) {
			String msg = "seek(" + currentTime + ") isBusy() = " + isBusy() + "; return";
			new Exception(msg).printStackTrace();
			return false;
		}

		Log.i(TAG, "seek(" + currentTime + ")");
		lock.lock(TAG + "seek");
		System.gc();

		try {
			track.pause();
			track.flush();
		} catch (Exception e) {
			// After breakAll(), a failing track is expected during shutdown, so seek returns false
			// instead of throwing. Either way the lock is released.
			lock.unlock(TAG + "seek() catch");
			if (!this.isBreak) {
				Log.v(TAG, "seek(): isBreak = " + this.isBreak);
				throw e;
			} else {
				return false;
			}
		}

		// Pausing the track ends the worker loops, because each loop requires PLAYSTATE_PLAYING,
		// so both threads can be joined here.
		this.waitUntilThreadDead(decodeThread);
		this.waitUntilThreadDead(readThread);
		// Releases the old track and resets the counters and queue, and records the seek target as
		// the current time.
		stopPlayer(currentTime, "seek()");

		queue = new Queue(queueSize, bufSize);

		// The track is rebuilt with the seek position so that its end marker counts only the
		// remaining seconds.
		initTrack(currentTime);

		this.setStopReadAudio(1);
		Log.d(TAG, "finish setStopReadAudio();");
		// The position is split into a file index and an offset within that file; for example, 73
		// s gives file 7 at second 3.
		this.setPlayFromSpecifiedFile(currentTime / EACH_FILE_LENGTH_WITH_SECOND, currentTime % EACH_FILE_LENGTH_WITH_SECOND);
		Log.d(TAG, "finish setPlayFromSpecifiedFile():");

		// start to play audio.
		if (playAfterDecoderReady()) {
			// playAfterDecoderReady() returns false only after it has already ended the content
			// and destroyed the player, which is why that branch reports time 0.
			Log.d(TAG, "finish playAfterDecoderReady(): update(" + currentTime + ")");
			CurrentTime.getInstance().update(currentTime, TAG + ".seek() " + System.currentTimeMillis());
		} else {
			Log.d(TAG, "finish playAfterDecoderReady(): update(0)");
			CurrentTime.getInstance().update(0, TAG + ".seek() " + System.currentTimeMillis());
		}

		Log.e(TAG, "seek(): end!");
		lock.unlock(TAG + "seek() end");
		return true;
	}

	/**
	 * Creates a new streaming track from the stored format and places its end marker at the last
	 * second of the remaining content.
	 */
	private void initTrack(int startSecond) {
		Log.i(TAG, "initTrack(): startSecond = " + startSecond);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM);

		// Marker after open
		track.setPlaybackPositionUpdateListener(new AudioTrackListener());
		// Marker frame = (total seconds - 1 - start second) * sample rate; for example, a 180 s
		// total, a 30 s start and 44100 Hz give 149 * 44100 = 6570900 frames.
		int audiotrackMarkerPosition = ((int) this.downloader.getTotalDuration() - 1 - startSecond) * this.sampleRateInHz;
		track.setNotificationMarkerPosition(audiotrackMarkerPosition);

		if (this.mTimeUpdater == null) {
			this.mTimeUpdater = new TimeUpdater();
		}
		this.mTimeUpdater.setAudioTrack(track, startSecond, this.downloader.getTotalDuration());
	}


	/**
	 * Opens the content through the native decoder, starting at startFileIndex, and builds the
	 * track when the decoder returns 1; any other result releases the lock and returns false.
	 */
	public boolean open(String url, int totalFileAmount, int startFileIndex) {
		Log.i(TAG, "open():");
		// An existing track is paused and released here. On success, initTrack() replaces the
		// reference.
		if (track == null) {
		} else {
			new Exception("open(): track != null; return").printStackTrace();
			this.track.pause();
			this.track.release();
		}

		// The previous track is released before this busy check, so a busy return still leaves
		// that track released.
		if (isBusy()) {
			new Exception("open(): isBusy").printStackTrace();
			return false;
		}

		lock.lock(TAG + "open");

		int isFinish = 0;
		System.gc();
		Log.e(TAG, "filePath = " + url + "; totalFileAmount = " + totalFileAmount);
		isFinish = this.playAudioOpen(url, totalFileAmount, startFileIndex, this.downloader.getLastDownloadedIndex());
		// The queue is created before the result is checked, so it exists whether or not the open
		// succeeded.
		queue = new Queue(queueSize, bufSize);

		if (isFinish == 1) {
			initTrack(0);
			lock.unlock(TAG + "open() isFinish == 1");
		} else {
			Log.v(TAG, "open(): end!");
			lock.unlock(TAG + "open() end");
			return false;
		}

		return true;
	}

	/**
	 * Restarts the track and worker threads unless the track is already playing; it returns false
	 * instead of throwing when the track check fails after breakAll().
	 */
	public boolean play() throws Exception {
		Log.i(TAG, "play():");
		if (isBusy()) {
			String msg = "play() is busy return; locker = " + lock.getKey();
			new Exception(msg).printStackTrace();
			return false;
		} else {
			lock.lock(TAG + ".play()");
		}

		// checkAudioTrack() releases the lock itself before it throws, so neither the throw nor
		// the false return leaves the lock held.
		try {
			checkAudioTrack();
		} catch (Exception e) {
			if (!this.isBreak) {
				throw e;
			} else {
				return false;
			}
		}

		Log.d(TAG, "play(): isBreak = " + this.isBreak);
		// After pause() the counters and queue are kept, so resuming continues from the packages
		// already decoded.
		if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			this.playAfterDecoderReady();
		}

		lock.unlock(TAG + "play() end");
		return true;
	}

	/**
	 * Starts playback and the decoder, waits until the queue holds enough data, and then either
	 * starts the reader or, when everything is already consumed, ends the content and returns
	 * false.
	 */
	private boolean playAfterDecoderReady() {

		// start the track and the decoder thread.
		Log.e(TAG, "start playAfterDecoderReady(): track.play() ");
		// The track must be playing before the decoder starts, because the Decodable loop runs
		// only while the track reports PLAYSTATE_PLAYING.
		this.track.play();
		decodeThread = new Thread(new Decodable(), Decodable.TAG);
		// The wait below lasts until the backlog reaches THRESHOLD - 4 (60 with the default size)
		// and isTryNextReady is true, unless the decoder dies or breakAll() is called first.
		decodeThread.start();

		// wait until the decoder has filled enough of the queue.
		while (decodeThread.isAlive() && (!isBreak) && ((getWriteCounter() - getReadCounter() < THRESHOLD - 4 || (!isTryNextReady)))) {
			Sleeper.sleep(10);
		}

		// isReadedAllPackages() already includes isDecodedAllFiles, so this branch means the
		// decoder has finished and the reader has nothing left to play.
		if (!decodeThread.isAlive() && isReadedAllPackages()) {
			Log.e(TAG, "decodeThread is dead! Did not new the readThread!");

			if (isDecodedAllFiles) {
				Log.e(TAG, "playAfterDecoderReady(): isDecodedAllFiles = " + isDecodedAllFiles);
				stopPlayer(0, "playAfterDecoderReady(): decodeThread is dead!");
				destroy("playAfterDecoderReady");
				if (mWGplayerListener != null){
					// The lock is released here before the listener runs, so the listener can call
					// the public methods again.
					lock.unlock(TAG + "playAfterDecoderReady() end");
					mWGplayerListener.onEndOfContent();
				}
				return false;
			}

		} else {
			// The reader starts only after the initial fill, so playback begins with a backlog
			// instead of immediately running out of data.
			readThread = new Thread(new Readable(), Readable.TAG);
			readThread.start();
			// buffering -> playing
			Log.d(TAG, "playAfterDecoderReady() change the state to " + StateManager.getInstance().get().getDescription() + "; isBreak = " + isBreak);
			StateManager.getInstance().set(State.PLAYING, TAG + " playAfterDecoderReady()");
		}
		return true;
	}

	public void pause(String from) throws Exception {
		Log.i(TAG, "pause() start");
		if (isBusy()) {
			new Exception("pause(): isBusy; locker = " + getKey()).printStackTrace();
			return;
		}

		lock.lock(TAG + "pause");
		checkAudioTrack();
		// Pausing only applies to a playing track; in every other state the lock is simply taken
		// and released without any other change.
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			Log.d(TAG, "pause(): The caller is " + from);
			track.pause();
			// track.pause() makes both worker loops exit, and waiting here means neither thread is
			// still running when the state becomes PAUSED.
			this.waitUntilThreadDead(decodeThread);
			this.waitUntilThreadDead(readThread);
			// playing -> paused
			StateManager.getInstance().set(State.PAUSED, TAG + " pause()");
		}
		lock.unlock(TAG + "pause() end");
	}

	/**
	 * Now prepare to quit or replace another track to play at currently.
	 */
	public void breakAll() {
		this.isBreak = true;
	}

	/**
	 * Acts only when the caller passes one fixed string; otherwise it logs and returns without
	 * changing anything.
	 */
	public void stopForcibly(String from) {
		Log.i(TAG, "stopForcibly(): " + lock.getKey());
		boolean isForcibly = from.equals("kkbox_stop_1943");
		if(!isForcibly) {
			new Exception("stopForcibly(): !isForcibly").printStackTrace();
			return;
		} else {
			// The lock is released whatever its holder is and then taken again, so a forced stop
			// goes ahead even while another operation holds it.
			lock.unlock(TAG + "stopForcibly()");
			lock.lock(TAG + "stop");
			breakAll();

			if (track != null) {
				if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					Log.e(TAG, "stopForcibly() 124");
					track.pause();
				}
			}

			this.waitUntilThreadDead(decodeThread);
			this.waitUntilThreadDead(readThread);
			lock.unlock(TAG + "stopForcibly() end");
			// stopPlayer() must come before destroy(), because it stops and releases the track
			// that destroy() then sets to null.
			stopPlayer(0, "stopForcibly()");
			destroy("stop()");
		}
	}

	public void stop(String from) throws Exception {
		Log.e(TAG, "stop(): " + lock.getKey());
		// The same fixed caller string that stopForcibly() checks lets stop() go ahead even while
		// the lock is held.
		if (!isBusy() || from.equals("kkbox_stop_1943")) {
			lock.lock(TAG + "stop");
			checkAudioTrack();
			int playerState = track.getPlayState();
			if (playerState != AudioTrack.PLAYSTATE_STOPPED) {
				Log.d(TAG, "stop() track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED");
				track.pause();
			} else {
				// A track that is already stopped needs no cleanup, so the lock is released and
				// nothing more is done.
				lock.unlock(TAG + "stop() end");
				return;
			}

			this.waitUntilThreadDead(decodeThread);
			this.waitUntilThreadDead(readThread);

			// destroy() also releases the lock that this method took.
			stopPlayer(0, "stop()");
			destroy("stop()");
		} else {
			String msg = "stop() busy: locker = " + lock.getKey();
			new Exception(msg).printStackTrace();
		}
	}

	/**
	 * Stops and releases the current track, sets the reported time to the given second, and clears
	 * the counters, queue and thread references so that a new open or seek starts from zero.
	 */
	private void stopPlayer(int second, String from) {
		Log.i(TAG, "start stopPlayer(): caller = " + from);
		if (this.track != null) {
			this.track.stop();
			this.track.release();
		}

		CurrentTime.getInstance().update(second, TAG + ".stopPlayer() " + System.currentTimeMillis());
		decodeThread = null;
		readThread = null;
		readCounter = 0;
		writeCounter = 0;
		isDecodedAllFiles = false;
		queue = null;
		isTryNextReady = true;
		System.gc();
	}

	/**
	 * Closes the native decoder, releases the lock, drops the track and time updater, and returns
	 * the state to STOPPED at time 0; clearing isBreak last lets the player be used again after
	 * breakAll().
	 */
	private void destroy(String from) {
		Log.i(TAG, "destroy(): caller = " + from);
		playAudioClose();
		lock.unlock(TAG + "destroy()");
		mTimeUpdater.destroy();
		mTimeUpdater = null;
		track = null;
		isTryNextReady = true;
		StateManager.getInstance().set(State.STOPPED, TAG + ".destroy()");
		CurrentTime.getInstance().update(0, TAG + ".destroy() " + System.currentTimeMillis());
		
		this.isBreak = false;
	}

	/**
	 * Polls every 250 ms until the thread has ended; a null thread returns at once.
	 */
	private void waitUntilThreadDead(Thread tarThread) {
		while (tarThread != null && tarThread.isAlive()) {
			Sleeper.sleep(250);
		}
		Log.e(TAG, " waitUntilThreadDead() End ");
	}

	/**
	 * Throws if the track is missing or not initialized, releasing the lock first so that callers
	 * holding it do not leave it locked.
	 */
	private void checkAudioTrack() throws Exception {
		if (track == null) {
			lock.unlock(TAG + "checkAudioTrack() 0");
			throw new Exception("Did not creat AudioTrack!");
		} else if (track.getState() != AudioTrack.STATE_INITIALIZED) {
			lock.unlock(TAG + "checkAudioTrack() 1");
			throw new Exception("State of an AudioTrack that is not ready to be used.");
		}
	}

	/**
	 * Receives a decoded package and puts it into the queue.
	 * 
	 * @param data
	 */
	private void java_play_sound(byte[] data) {
		// Each non-null package increases writeCounter by one, and that count is what the reader
		// and decoder compare against readCounter.
		if (data != null) {
			try {
				queue.put(data);
				this.addWriteCounter();
			} catch (NullPointerException e) {
				// A NullPointerException, for example from a queue that stopPlayer() has cleared,
				// is reported through ExceptionPitcher instead of being thrown.
				ExceptionPitcher.throwException(e.getMessage());
			}
		} else {
			StringBuffer sb = new StringBuffer("Decoder Result Null! WriteCounter = ");
			sb.append(this.getWriteCounter());
			ExceptionPitcher.throwException(sb.toString());
		}
	}

	/**
	 * True only when the decoder has finished all files and the reader has taken at least as many
	 * packages as were written.
	 */
	private boolean isReadedAllPackages() {
		return isDecodedAllFiles && getReadCounter() >= getWriteCounter();
	}

	/**
	 * Marks the next file as ready to be tried again.
	 * 
	 * @param url File name.
	 */
	private void notifyTryNextOk(String url) {
		Log.i(TAG, "notifyTryNextOk() " + url);
		this.isTryNextReady = true;
	}

	/**
	 * Records the opened file index with the downloader and passes the open time to the audio
	 * listener, if one is set.
	 */
	private void notifyOpenFileCostTime(double costTimeInMS, String url, int index) {
		Log.i(TAG, "notifyOpenFileCostTime() costTime = " + costTimeInMS + "; " + url + "; index = " + index);
		this.downloader.updateDecodedFileIdx(index);
		if (mAudioPlayerListener != null) {
			mAudioPlayerListener.notifyOpenFileCostTime(costTimeInMS, url);
		}
	}

	/**
	 * Marks decoding as finished, which ends the Decodable loop at its next check and lets
	 * isReadedAllPackages() become true.
	 */
	private void notifyNoNextFile(String lastFileName) {
		Log.i(TAG, "notifyNoNextFile(" + lastFileName + ")");
		this.isDecodedAllFiles = true;
		StringBuffer sb = new StringBuffer("No next file for Decoder! lastFileName = ");
		sb.append(lastFileName);
		ExceptionPitcher.throwException(sb.toString());
	}

	/**
	 * When a file fails to open, playback is paused in the BUFFERING state and buffering is handed
	 * to BufferingHandle, while isTryNextReady stays false until notifyTryNextOk().
	 */
	private void notifyFileOpenFailure(String url, int index) {
		Log.e(TAG, "notifyFileOpenFailure() fileName = " + url);

		try {
			checkAudioTrack();
		} catch (Exception e) {
			ExceptionPitcher.throwException(e.getMessage());
		}

		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			Log.d(TAG, "notifyFileOpenFailure(): call track.pause() now! Set State.BUFFERING!");
			track.pause();
			StateManager.getInstance().set(State.BUFFERING, TAG + " notifyFileOpenFailure()");
		}

		this.isTryNextReady = false;
		BufferingHandle.getInstance().begin(this, mWGplayerListener, index, downloader);
	}

	/**
	 * Maps the decoder's format onto AudioTrack constants: a channel count of 1 means mono and
	 * anything else stereo, and 8 bits means 8-bit PCM and anything else 16-bit.
	 */
	private void setConfig(int sampleRateInHz, int channel, int bits, int size) {
		Log.i(TAG, "java_open_sound(IIII) sampleRateInHz : " + sampleRateInHz + " channel : " + channel + " bits : " + bits + " size : " + size);
		this.sampleRateInHz = sampleRateInHz;
		ValueRecoder.getInstance().setBitRate(sampleRateInHz);

		if (channel == 1) {
			this.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		} else {
			this.channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}

		if (bits == 8) {
			this.audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}

		// The track buffer is the smallest size the platform accepts for this format.
		this.bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
	}

	private int getReadCounter() {
		return this.readCounter;
	}

	private int getWriteCounter() {
		return this.writeCounter;
	}

	private void addWriteCounter() {
		this.writeCounter++;
	}

	private void addReadCounter() {
		this.readCounter++;
	}

	private native int playAudioOpen(String fileInputName, int totalFileAmount, int startFileIndex, int lastDownloadedIndex);

	private native int playAudioTimer(int lastDownloadedIndex);

	private native int playAudioClose();

	private native void setPlayFromSpecifiedFile(int spec_file_id, int spec_time_withinfile);

	private native void setStopReadAudio(int stop);

	/**
	 * Handles the end marker set by initTrack() and ends the content once every queued package has
	 * been played.
	 */
	private class AudioTrackListener implements AudioTrack.OnPlaybackPositionUpdateListener {
		private boolean isCalledMusicEnd = false;
		/** The track this listener was made for in initTrack(). */
		private final AudioTrack mTrack = track;

		@Override
		public void onMarkerReached(AudioTrack track) {
			Log.e(TAG, "onMarkerReached():");
			// The marker can arrive before the reader has finished, so the end is deferred until
			// all packages have been read.
			if (isReadedAllPackages()) {
				musicEnd();
			} else {
				// waiting for readingPackageIndex == writingPackageIndex.
				waitUntilReadAllPackage();
			}
		}

		@Override
		public void onPeriodicNotification(AudioTrack track) {
		}

		/**
		 * Polls every 1 ms on a separate thread, so the callback thread is not blocked, until
		 * everything has been read or the player has stopped; breakAll() ends the polling without
		 * calling musicEnd().
		 */
		private void waitUntilReadAllPackage() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (!isBreak) {
						if (isReadedAllPackages()) {
							musicEnd();
							break;
						} else if (StateManager.getInstance().get() == State.STOPPED | (track == null)) {
							Log.e(TAG, "waitUntilReadAllPackage(): State.STOPPED! track = " + track);
							musicEnd();
							break;
						} else {
							Sleeper.sleep(1);
						}
					}
				}
			}).start();
		}

		/**
		 * Runs at most once per listener, and does nothing if the player's track has been replaced
		 * in the meantime, so a later open or seek is never torn down by an old marker.
		 */
		private void musicEnd() {
			Log.e(TAG, "musicEnd():");
			if (!isCalledMusicEnd) {
				isCalledMusicEnd = true;
				// Waiting for sound finish to play.
				Sleeper.sleep(1000);
				// A stop, a seek or the decoder's end of content has replaced or destroyed the track.
				if (track != mTrack) {
					return;
				}
				// MUST call destroy before onEndOfContent();
				stopPlayer(0, "musicEnd()");
				destroy("AudioTrackListener.onPeriodicNotification()");
				if (mWGplayerListener != null) {
					Log.d(TAG, "musicEnd(): call onEndOfContent now! CurrentTime = " + CurrentTime.getInstance().get());
					mWGplayerListener.onEndOfContent();
				}
			}
		}
	}

	/**
	 * Writes queued packages to the track while it is playing; in streaming mode each write waits
	 * for the track, which limits the speed of this loop.
	 */
	private class Readable implements Runnable {
		public static final String TAG = "Readerable";

		public void run() {
			Log.i(TAG, "Readable is going to start! writeCounter = " + getWriteCounter());
			byte[] data;
			while (!isBreak && (track != null) && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				// readCounter is incremented before queue.get(), so a null package still counts as
				// read.
				if (getWriteCounter() > getReadCounter()) {
					addReadCounter();
					// Get element of the queue and write it to the AudioTrack.
					data = queue.get();
					if (data != null) {
						track.write(data, 0, data.length);
					} else {
						if (mWGplayerListener != null) {
							StringBuffer message = new StringBuffer("ReaderThread got Null package! readingPackageIndex = ");
							message.append(getReadCounter());
							mWGplayerListener.onError(message.toString());
						}
					}

				} else if (isReadedAllPackages()) {
					Log.d(TAG, "Readable: Readed All Packages! ");
					String msg = "Readable: Readed All Packages!";
					ExceptionPitcher.throwException(msg);
					break;
				} else {
					StringBuffer message = new StringBuffer("Reader is faster than Writer! writeCounter = ");
					message.append(getWriteCounter());
					message.append("; ReadCounter = ");
					message.append(getReadCounter());
					ExceptionPitcher.throwException(message.toString());
					// The reader is ahead of the decoder, so it waits 100 ms for more packages
					// before checking again.
					Sleeper.sleep(100);
				}
			}

			if (track != null) {
				Log.d(TAG, "Readable end: isBreak = " + isBreak + "; track.getPlayState() = " + track.getPlayState() + "; " + StateManager.getInstance().get().getDescription());
			} else {
				Log.d(TAG, "Readable end: isBreak = " + isBreak + "; track == null; " + StateManager.getInstance().get().getDescription());
			}
		}
	}

	/**
	 * Calls the decoder while fewer than THRESHOLD packages are waiting in the queue; the decoded PCM data arrives through java_play_sound().
	 */
	private class Decodable implements Runnable {
		public static final String TAG = "Decodable";

		/**
		 * Keeps the queue filled by calling the native decoder, while the track plays, whenever
		 * the backlog is below THRESHOLD.
		 */
		public void run() {
			Log.i(TAG, "Decodeable is going to decode! WriteCounter = " + getWriteCounter() + "; readCounter = " + getReadCounter());
			
			int decodeResult = 0;
			while (!isBreak && (track != null) && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				if (isDecodedAllFiles) {
					Log.e(TAG, "Decodeable is decoded all files!");
					break;
				}
				
				// Backlog = packages written minus packages read; with the default THRESHOLD of
				// 64, a backlog of 40 triggers another decode call and a backlog of exactly 64
				// only sleeps.
				if (getWriteCounter() - getReadCounter() < THRESHOLD) {

					// Call API.
					decodeResult = playAudioTimer(downloader.getLastDownloadedIndex());
					
					switch (decodeResult) {
					case AVFORMAT_OPEN_INPUT_ERROR:
						Log.e(TAG, "Decodable.run(): call to playAudioTimer() AVFORMAT_OPEN_INPUT_ERROR!");
						// The break statements in this switch only leave the switch; the loop then
						// ends because destroy() has set the track to null.
						breakAll();
						waitUntilThreadDead(readThread);
						stopPlayer(0, TAG + ".playAudioTimer() return AVFORMAT_OPEN_INPUT_ERROR!");
						destroy(TAG);
						String openInputErrorMsg = "avformat_open_input File Open Error! Please check the audio file.";
						if (mWGplayerListener != null) {
							mWGplayerListener.onError(openInputErrorMsg);
						}
						break;
					case AVFORMAT_FIND_STREAM_ERROR:
						breakAll();
						waitUntilThreadDead(readThread);
						stopPlayer(0, TAG + ".playAudioTimer() return AVFORMAT_FIND_STREAM_ERROR!");
						destroy(TAG);
						String findStreamErrorMsg = "avformat_find_stream_info Find Stream Error! Please check the audio file.";
						if (mWGplayerListener != null) {
							mWGplayerListener.onError(findStreamErrorMsg);
						}
						break;
					}

					if (decodeResult == 0) {
						try {

							Log.e(TAG, "Decodable(): playAudioTime() return 0; call stop(); currentTime = " + CurrentTime.getInstance().get());
							// A result of 0 acts on nothing here unless notifyNoNextFile() has
							// already marked decoding as finished.
							if (isDecodedAllFiles) {
								// The reader plays the packages still queued before the track stops. A stop,
								// pause or seek meanwhile leaves the unread rest to that call.
								waitUntilThreadDead(readThread);
								if (isBreak || !isReadedAllPackages()) {
									break;
								}
								// This is the decoder-side end of content, which covers the case
								// where the marker path does not run, and it calls
								// onEndOfContent() after the same cleanup.
								stopPlayer(0, TAG + ".playAudioTimer() return false!");
								destroy(TAG);
								if (mWGplayerListener != null) {
									mWGplayerListener.onEndOfContent();
								}
							}
						} catch (Exception e) {
							if (mWGplayerListener != null) {
								mWGplayerListener.onError(e.getMessage());
							}
						}
					}
				} else if (getWriteCounter() - getReadCounter() > THRESHOLD) {
					// A backlog above THRESHOLD is only reported; no package is removed here.
					StringBuffer sb = new StringBuffer("Decoder Overwrite the usefull data! writeCounter = ");
					sb.append(getWriteCounter()).append("; ReadCounter = ").append(getReadCounter()).append("; THRESHOLD = ").append(THRESHOLD);
					ExceptionPitcher.throwException(sb.toString());
				}
				// The 1 ms sleep keeps this loop from spinning without pause when the backlog is
				// already full.
				Sleeper.sleep(1);
			}
			
			if (track != null) {
				Log.d(TAG, "Decodable end: isBreak = " + isBreak + "; track.getPlayState() = " + track.getPlayState() + "; " + StateManager.getInstance().get().getDescription());
			} else {
				Log.d(TAG, "Decodable end: isBreak = " + isBreak + "; track == null; " + StateManager.getInstance().get().getDescription());
			}
		}
	}
}
