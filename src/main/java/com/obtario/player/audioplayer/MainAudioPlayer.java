/*
 * Plays a remote audio stream that a Downloader fetches as a series of numbered .aac segment files
 * into the service's files directory, which WGPlayer2 then plays. Each public command (open, seek,
 * pause, resume, stop) builds a fresh owner id and password, takes the shared Lock, checks the
 * StateManager state and the player's busy flag, and then acts. open and seek hand the slow work
 * to OpenPerformer and SeekPerformer threads, which poll the downloader until enough segments
 * exist and release the lock on every exit path. stop and destroy raise the isBreakAll flag, which
 * the polling loops consume to abandon their work. The listeners should be set before open,
 * because the Downloader is built from whatever listeners are held at that moment.
 */
package com.obtario.player.audioplayer;

import android.util.Log;

import com.obtario.player.StorageIO.StorageIO;
import com.obtario.player.audioplayer.download.DownloadListener;
import com.obtario.player.audioplayer.download.Downloader;
import com.obtario.player.audioplayer.service.AudioService;
import com.obtario.player.audioplayer.service.CurrentTime;
import com.obtario.player.audioplayer.state.State;
import com.obtario.player.audioplayer.state.StateManager;
import com.obtario.player.players.ExceptionPitcher;
import com.obtario.player.players.Lock;
import com.obtario.player.players.Sleeper;
import com.obtario.player.status.WGplayerListener;

public class MainAudioPlayer {

	public static final String TAG = "MainAudioPlayer";
	private DownloadListener mDownloadListener = null;
	/**
	 * Shared by the player, the CurrentTime singleton, the StateManager and each new Downloader,
	 * and used by both performer threads to report errors and end of content.
	 */
	private WGplayerListener mWGPlayerListener = null;
	private AudioService service = null;
	private WGPlayer2 mWGPlayer2 = null;
	/**
	 * Stays null until OpenPerformer creates it, and is replaced on each successful open; destroy
	 * clears it again.
	 */
	private Downloader downloader = null;
	private Lock lock = null;
	/**
	 * Set by stop and destroy so that the polling loops in the performer threads give up.
	 * isBreakAll() clears it when it reads it as true.
	 */
	private boolean isBreakAll = false;
	/**
	 * Holds the last url that basicOpen managed to open. A seek that lands in segment 0 reopens
	 * this url rather than restarting the downloader.
	 */
	private String urlForDealWithServiceProblem = null;
	/**
	 * Kept so that stop can wait for a running open to end before it breaks the lock.
	 */
	private Thread openThread = null;	
	
	public MainAudioPlayer() {
		Log.i(TAG, "MainAudioPlayer(): ");
		mWGPlayer2 = new WGPlayer2();
		lock = new Lock(service);
	}
	
	public void setService(AudioService service) {
		this.service = service;
	}
	/**
	 * A downloader exists only after an open has succeeded. Before that the listener is just
	 * stored, and creatDownloader passes it to the next Downloader it builds.
	 */
	public void setDownloadListener(DownloadListener listener) {
		mDownloadListener = listener;
		if (downloader != null) {
			downloader.addListener(mDownloadListener);
			downloader.addListener(mWGPlayerListener);
		} else {
			Log.e(TAG, "setDownloadListener(): downloader != null");
		}
	}
	/**
	 * Register this listener before calling open, since creatDownloader hands whatever listener is
	 * held at that moment to the new Downloader.
	 */
	public void setWGplayerListener(WGplayerListener listener) {
		mWGPlayerListener = listener;
		mWGPlayer2.addListener(mWGPlayerListener);
		CurrentTime.getInstance().addListener(mWGPlayerListener);
		StateManager.getInstance().registerListener(mWGPlayerListener);
	}
	public void setAudioPlayerListener(AudioPlayerListener listener) {
		/* Notify the UI View */
		mWGPlayer2.addListener(listener);
	}
	
	/**
	 * Static, so the count is shared by all instances.
	 */
	private static int seekCounter = -1;
	public void seek(int targetPositionWithSec, String caller) {
		seek(targetPositionWithSec, null, null, caller);
	}
	private void seek(final int targetPositionWithSec, final String superOwnerId,
						final String givenPassword, String caller) {	
		Log.i(TAG, "seek(" + targetPositionWithSec + "): " + caller);
		// The counter is bumped twice, so the id and password get different numbers: starting from
		// -1, the id ends in -1, the password is "seek$0", and the counter is left at 1.
		String id = TAG + ".seek@" + targetPositionWithSec + ": " + seekCounter++;
		String password = "seek$" + seekCounter++;
		if (givenPassword != null)	password = givenPassword;
		
		StateManager sManager = StateManager.getInstance();
    	State state = sManager.get();
    	// A seek proceeds only when the lock is free for this owner, the player is idle, playback
    	// is not stopped, and a ready downloader reports at least one segment. Otherwise the
    	// current time is pushed to the service and the refusal goes to ExceptionPitcher.
    	if (!lock.isLocked(superOwnerId, id) && !mWGPlayer2.isBusy() && 
    			!state.equals(State.STOPPED) && downloader != null &&
    			downloader.isDownloadReady() && downloader.getTotalFileAmount() > 0) {
    		Log.e(TAG, "seek(): no lock! " + caller);
    		// The lock stays held while SeekPerformer runs. Each of its exit paths releases it,
    		// either directly or through stop.
    		lock.lock(superOwnerId, id, password, "seek(" + targetPositionWithSec + ")");		
			// Downloading is halted here so that the worker can restart it at the target segment.
			downloader.stop(TAG + ".seek() 1");
    		
    		new Thread(new SeekPerformer(targetPositionWithSec, superOwnerId, id, password)).start();
    	} else {    		
    		CurrentTime.notifyAll(service);
    		String errorMsg = "" + TAG + ".seek(" + targetPositionWithSec + "): "
    				+ "locker = " + lock.getOwner() + "return;";
    		ExceptionPitcher.throwException(errorMsg);
    	} 
	}
	
	/**
	 * Runs a seek in the background: it checks the target against the duration, clears old
	 * segments, restarts the download at the segment that holds the target, waits for one segment
	 * to arrive, and then seeks the player.
	 */
	private class SeekPerformer implements Runnable {
		
		private static final int PRELOAD_AMOUNT = 1;
		private String superOwnerId = null, id = null, password = null;
		private int targetPositionWithSec = 0;
		
		public SeekPerformer(int targetPositionWithSec, String superOwnerId, 
									String id, String password) {
			this.superOwnerId = superOwnerId;
			this.targetPositionWithSec = targetPositionWithSec;
			this.id = id;
			this.password = password;
		}
		
		public void run() {
			// isOutOfDuration has already paused or stopped the player and, when it returns true,
			// released the lock.
			if (isOutOfDuration() == false) {
				/* Do seek */
				StorageIO.DeleteFileType(service.getFilesDir(), service.getFilesDir().getPath(), ".aac");		
				// The old .aac segments were deleted first so that the downloader refills the
				// directory starting from the target segment.
				int fileIndex = getTarFileIndex(targetPositionWithSec);
				Log.d(TAG, "seek() targetPositionWithSec = " + targetPositionWithSec + 
						"; download atart from file" + fileIndex + ".aac");
				// Segment 0 is not downloaded here. isSeek2File0 instead stops the player and
				// either reopens the stream from the start or ends it, and it releases the lock
				// itself.
				if (isSeek2File0(fileIndex) == false) {
					downloader.start(fileIndex);
				} else {
					return;
				}
				
				/* Wait until the target file is downloaded before seeking */
				try {
					// A false result means the downloader stopped or a break was requested before
					// one segment arrived; the player has then been stopped and the lock released.
					if (isTagDownloadSuccessfully() == false) {
						return;
					}
					Log.d(TAG, "downloader.getAlreadyDownloadAmount() >= 1");
					mWGPlayer2.seek(targetPositionWithSec);
				} catch (Exception e) {
					e.printStackTrace();
					mWGPlayerListener.statusReport(e.getMessage());
					// The seek's own id is passed as the owner, so stop runs under this seek's
					// identity.
					stop(id, password);
					return;
				}
				Log.d(TAG, "seek() PlayingTime.getInstance().get() = " + 
												CurrentTime.getInstance().get());
				CurrentTime.notifyAll(service);
				lock.unlock(superOwnerId, id, "SeekPerformer.run()");
				Log.e(TAG, "seek(): Runnable() end!");
			}

		}
		
		/**
		 * Polls until PRELOAD_AMOUNT segments (here one) have arrived, the downloader stops, or
		 * isBreakAll() consumes a pending break.
		 */
		private boolean isTagDownloadSuccessfully() throws Exception {
			boolean result = true;
			while (downloader.isDownloadStop() == false && isBreakAll() == false) {
				if (downloader.getAlreadyDownloadAmount() >= PRELOAD_AMOUNT) {
					return result;
				}
				Sleeper.sleep(1L);
			}
			if (downloader.getAlreadyDownloadAmount() < PRELOAD_AMOUNT) {
				mWGPlayer2.stop(TAG + ".seek()");
					lock.unlock(superOwnerId, id, "SeekPerformer.isTagDownloadSuccessfully()");
					result = false;
			} 
			return result;
		}

		/**
		 * Clamps a negative target to 0 and pauses the player. A target at or past DURATION-1
		 * counts as out of range: with a total duration of 120 seconds, a seek to 119 stops the
		 * player, releases the lock and reports end of content. Any other target just pauses the
		 * player before the download restarts.
		 */
		private boolean isOutOfDuration() {
			boolean result = false;
			try {
				int DURATION = (int)downloader.getTotalDuration();
				if (targetPositionWithSec < 0) {
					targetPositionWithSec = 0;
					mWGPlayer2.pause(TAG + ": seek()");
				} else if (targetPositionWithSec >= DURATION-1) {
					Log.e(TAG, "seek(" + targetPositionWithSec + "): TotalDuration = " + 
							downloader.getTotalDuration() + "; call audioPlayer.stop()");
					mWGPlayer2.stop(TAG + ".seek()");
					lock.unlock(superOwnerId, id, "SeekPerformer.isOutOfDuration()");
					if (mWGPlayerListener != null) {
						String errorMsg = "You want to seek to " + targetPositionWithSec +
								"! But duration is " + DURATION;
						ExceptionPitcher.throwException(errorMsg);
						mWGPlayerListener.onEndOfContent();
						
					}
					result = true;
				} else {
					mWGPlayer2.pause(TAG + ": seek()");
				}
			} catch (Exception e) {
				e.printStackTrace();
				mWGPlayerListener.statusReport(e.getMessage());
				// Any failure while reading the duration or driving the player ends the seek
				// through stop, and the run is skipped.
				stop(id, password);
				result = true;
			}
			return result;
		}
		
		/**
		 * Returns true for index 0 or below, after stopping the player and releasing the lock. A
		 * pending break is consumed here and reported as end of content; otherwise the last opened
		 * url is reopened from the beginning.
		 */
		private boolean isSeek2File0(final int fileIdx) {
			boolean result = true;
			Log.i(TAG, "isSeek2File0(): fileIndex = " + fileIdx);
			if (fileIdx <= 0) {
				try {
					Log.e(TAG, "seek(" + targetPositionWithSec + "): fileIndex <= 0: " +
							"call audioPlayer.stop()");
					mWGPlayer2.stop(TAG + ".seek()");
					lock.unlock(superOwnerId, id, "SeekPerformer.isSeek2File0()");
					if (isBreakAll == true) {
						Log.e(TAG, "Seek(): isBreakAll = " + isBreakAll + 
								"; call onEndOfContent() & return now!");
						isBreakAll = false;
						if (mWGPlayerListener != null) {
							mWGPlayerListener.onEndOfContent();
						}
					} else {
						open(urlForDealWithServiceProblem);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mWGPlayerListener.onError(e.getMessage());
					stop(id, password);
				}
			} else {
				result = false;
			}
			return result;
		}
		
		/**
		 * Integer division picks the segment that holds the target. If each segment spans 10
		 * seconds, 35 gives index 3 and 9 gives index 0.
		 */
		private int getTarFileIndex(final int targetPositionWithSec) {
			/* Each downloaded file covers 10 seconds */
			return targetPositionWithSec/WGPlayer2.EACH_FILE_LENGTH_WITH_SECOND;
		}
	}
	
	
	private static int pauseCounter = -1;
	public void pause() {
		pause(null, null);
	}
	/**
	 * Refuses unless the lock is free for this owner, the player is idle, and the state is PLAYING
	 * or BUFFERING. The lock is always released in the finally block, whether or not the pause
	 * fails.
	 */
	private void pause(final String superOwnerId, final String givenPassword) {
		Log.i(TAG, "START pause() now!");
		
		String id = TAG + ".pause()" + pauseCounter++;
		String password = "pause$" + pauseCounter++;
		if (givenPassword != null) password = givenPassword;
		StateManager sManager = StateManager.getInstance();
    	State state = sManager.get();
    	if (lock.isLocked(superOwnerId, id) || mWGPlayer2.isBusy() ||
    			(!state.equals(State.PLAYING) && !state.equals(State.BUFFERING))) {
    		String errorMsg = TAG + ".pause(): return; " +
    				"isLock = " + lock.isLocked(superOwnerId, id) + "; Locker = " + lock.getOwner() + "; " +
    				"audioPlayer.isBusy = " + mWGPlayer2.isBusy() + "; Locker = " + mWGPlayer2.getKey() + "; " +
    				"currentState = " + state.getDescription();
    		ExceptionPitcher.throwException(errorMsg);
    		return;
    	}
    	
		lock.lock(superOwnerId, id, password, "pause");
		try {
			mWGPlayer2.pause(TAG + ": pause()");
		} catch (Exception e) {
			if (mWGPlayerListener == null) {
				e.printStackTrace();
			} else {
				mWGPlayerListener.onError(e.getMessage());
			}
		} finally {
			Log.v(TAG, "pause(): End!");
			lock.unlock(superOwnerId, id, "pause().finally");
		}
	}
	
	public static final String STOP_ID = "kkbox_stop_1943";
	private static int stopCounter = -3;
	public void stop() {
		stop(null, null);
	}
	/**
	 * May run while an open or a seek still holds the lock. It then sets isBreakAll so that the
	 * worker's polling loops quit, waits for any open thread to die, and breaks the lock before
	 * taking it for itself.
	 */
	private void stop(final String superOwnerId, final String givenPassword) {	
		Log.i(TAG, "START stop() now!");
		String id = TAG + ".stop()" + stopCounter++;
		String password = "stop$" + stopCounter++;
		if (givenPassword != null) password = givenPassword;
		
		if (lock.isLocked(superOwnerId, id)) {
			Log.e(TAG, "stop(): isLocked breakAll!");
			isBreakAll = true;
		}
		waitUntilThreadDead(openThread);
		lock.unlockForcibly("stop() start");	
		lock.lock(superOwnerId, id, password, "stop");
		
	    StateManager sManager = StateManager.getInstance();
    	State s = sManager.get();
		// If stopping the player or the downloader throws, the state is still forced to STOPPED so
		// that later commands see playback as ended.
		if (!s.equals(State.STOPPED)) {    		
			try {
    			Log.v(TAG, "stop(): call audioPlayer.stopForcibly()");
    			mWGPlayer2.stopForcibly(STOP_ID);
    			if (downloader != null) {
    				downloader.stop(TAG + ".stop()");
				}
    		} catch (Exception e) {
    		    sManager.set(State.STOPPED, TAG + ".stop()");
    			e.printStackTrace();
    		}
		}
		
		/* Clear downloaded .aac files here */
        StorageIO.DeleteFileType(service.getFilesDir(), service.getFilesDir().getPath(), ".aac");
        
        // Cleared only after the segment files have been deleted. A break that no worker consumed
        // must not leak into the next open.
        isBreakAll = false;
		lock.unlock(superOwnerId, id, "stop() end");
	}
	/**
	 * Busy-waits with short sleeps. A null thread, which is the case before the first open,
	 * returns at once.
	 */
	private void waitUntilThreadDead(Thread tarThread) {
		while (tarThread != null && tarThread.isAlive()) {
			Sleeper.sleep(1L);
		}
	}
	
	private static int resumeCounter = -4;
	public void resume() {
		resume(null, null);
	}
	/**
	 * The mirror of pause: it refuses while the lock is held for another owner, while the player
	 * is busy, or when playback is already PLAYING or BUFFERING. If play throws, the downloader is
	 * stopped so that it does not keep fetching segments for a stream that is not playing.
	 */
	private void resume(final String superOwnerId, final String givenPassword) {
		Log.i(TAG, "resume(): " + StateManager.getInstance().get().getDescription());
		String id = TAG + ".resume()" + resumeCounter++;
		String password = "resume$" + resumeCounter++;
		if (givenPassword != null) password = givenPassword;
		StateManager sManager = StateManager.getInstance();
    	State state = sManager.get();
    	if (lock.isLocked(superOwnerId, id) || mWGPlayer2.isBusy() || 
    		(state.equals(State.PLAYING) || state.equals(State.BUFFERING))) {
    		Log.e(TAG, "resume(): " + state.getDescription() + "; return");
    		String errorMsg = TAG + ".resume(): return; " +
    				"isLock = " + lock.isLocked(superOwnerId, id) + "; Locker = " + lock.getOwner() + "; " +
    				"audioPlayer.isBusy = " + mWGPlayer2.isBusy() + "; Locker = " + mWGPlayer2.getKey() + "; " +
    				"currentState = " + state.getDescription();
    		ExceptionPitcher.throwException(errorMsg);
    		return;
    	}
    	lock.lock(superOwnerId, id, password, "resume");	

		try {
			mWGPlayer2.play();
		} catch (Exception e) {
			if (downloader != null) {
				downloader.stop(TAG + ".resume()");
			}
			if (mWGPlayerListener == null) {
				e.printStackTrace();
			} else {
				mWGPlayerListener.onError(e.getMessage());
			}
		}
		Log.v(TAG, "resume(): end");
		lock.unlock(superOwnerId, id, "resume() end");		
	}
	
	private static int openCounter = -5;
	public void open(String downloadUrl) {
		open(false, downloadUrl, 0, null, null);
	}
	/**
	 * A seek time of 0 is treated as a plain open, so no pause and seek follow the open.
	 */
	public void open(String downloadUrl, int seekTimeWithSec) {
		if (seekTimeWithSec == 0) {
			open(downloadUrl);
		} else {
			open(true, downloadUrl, seekTimeWithSec, null, null);
		}
	}
	/**
	 * Takes the lock, marks the state TRYPLAY and halts any previous downloader, then leaves the
	 * rest to OpenPerformer on its own thread. The thread is stored in openThread so that stop can
	 * wait for it.
	 */
	private void open(final boolean isSeek, final String downloadUrl,
						final int seekTimeWithSec, final String superOwnerId, final String givenPassword) {
		Log.i(TAG, "open(" + downloadUrl + ", " + seekTimeWithSec + ")");
		String id = TAG + ".open()" + openCounter++;
		String password = "open$" + openCounter++;
		if (givenPassword != null) password = givenPassword;
		if (lock.isLocked(superOwnerId, id)) {
			String errorMsg = TAG + ".open(str, int): isLocked = true; " +
					"locker = " + lock.getOwner() + "return";
			ExceptionPitcher.throwException(errorMsg);
			return;
		}
		lock.lock(superOwnerId, id, password, "open(Str, int)");
		
	    StateManager sManager = StateManager.getInstance();
	    sManager.set(State.TRYPLAY, TAG + ".open(Str, int)");
		if (downloader != null) {
			Log.d(TAG, "open(final String downloadUrl, final int seekTimeWithSec)");
			downloader.stop(TAG + ".open() 0");
		}
	
		openThread = new Thread(new OpenPerformer(isSeek, downloadUrl, 
				seekTimeWithSec, superOwnerId, id, password));
		openThread.start();
	}
	
	/**
	 * Builds the downloader (retrying while needed), checks the seek time, downloads from segment
	 * 0 until two segments are present, opens and starts the player, and then, for an open with a
	 * seek, pauses and seeks.
	 */
	private class OpenPerformer implements Runnable {
		
		private static final int PRELOAD_AMOUNT = 2;
		private String superOwnerId = null, openId = null, password = null;
		private boolean isSeek = false;
		private String downloadUrl = null;
		private int seekTimeWithSec = 0;
		
		public OpenPerformer(boolean isSeek, String downloadUrl, final int seekTimeWithSec,
									String superOwnerId, String openId, String password) {
			this.superOwnerId = superOwnerId;
			this.openId = openId;
			this.password = password;
			this.isSeek = isSeek;
			this.downloadUrl = downloadUrl;
			this.seekTimeWithSec = seekTimeWithSec;
		}
		
		public void run() {
			try {
				if (waitUntilDownloadReady(this.downloadUrl)) {
					if (isOutOfDuration() == true) {
						Log.v("MainAudioPlayer", "OpenPerformer End!");
						return;
					}
					
					startDownload(0);
					if (isTagDownloadSuccessfully() == false) {
						Log.v("MainAudioPlayer", "OpenPerformer End!");
						return;
					}
				} else {
					Log.v("MainAudioPlayer", "OpenPerformer End!");
					lock.unlock(superOwnerId, openId, "OpenPerformer.run().waitUntilDownloadReady() false");
					return;
				}
				
				// When seeking, the download from segment 0 is halted because the seek restarts it
				// at the target segment.
				if (isSeek == true)		downloader.stop(TAG + ".open() 2");
				// The lock is released before basicOpen and resume because each of them takes it
				// again under openId.
				lock.unlock(superOwnerId, openId, "OpenPerformer.run()");
				basicOpen(downloadUrl, 0);
				// Passes openId as the owner, so play runs under this open's identity.
				resume(openId, null);	//Play
				if (isSeek == true) {
					// The open's password is handed on, so the seek can run under the same owner
					// as this open.
					String ownerId = (superOwnerId != null) ? superOwnerId : openId;
					pause(ownerId, null);
					seek(seekTimeWithSec, ownerId, password, "openNseek(): " );
				}		
			} catch (NullPointerException e) {
				e.printStackTrace();
				StateManager sManager = StateManager.getInstance();
	    		sManager.set(State.STOPPED, TAG + ".open()");
				lock.unlock(superOwnerId, openId, "OpenPerformer.run().catch");
				Log.v("MainAudioPlayer", "OpenPerformer End!");
				return;
			}
			// After a seek the lock belongs to the seek path, so the final release happens only
			// for a plain open.
			if (isSeek == false)	lock.unlock(superOwnerId, openId, "OpenPerformer.run() End");
			Log.e("MainAudioPlayer", "OpenPerformer End!");
		}
		
		/**
		 * When the server lists no segments, playback is marked STOPPED, the lock is released and
		 * the listener gets an error, but no download is started.
		 */
		private void startDownload(int startFileIndex) {
			int FILE_AMOUNT = downloader.getTotalFileAmount();
			if (FILE_AMOUNT <= 0) {
				StateManager.getInstance().set(State.STOPPED, 
						TAG + ".Open&Seek().isSeekTimeOutOfDuration()");
				lock.unlock(superOwnerId, openId, "OpenPerformer.startDownload()");		
				if (mWGPlayerListener != null) {
					mWGPlayerListener.onError("There is no any sound file on the Server!");
				}
			} else {
				downloader.start(startFileIndex);
			}
		}
	
		/**
		 * Same polling as in SeekPerformer, but it waits for two segments before the player is
		 * opened.
		 */
		private boolean isTagDownloadSuccessfully() {
			boolean result = true;
			while (downloader.isDownloadStop() == false && isBreakAll() == false) {
				if (downloader.getAlreadyDownloadAmount() >= PRELOAD_AMOUNT) {
					return result;
				}
				Sleeper.sleep(1L);
			}
			if (downloader.getAlreadyDownloadAmount() < PRELOAD_AMOUNT) {
				StateManager.getInstance().set(State.STOPPED, 
						TAG + ".Open&Seek().waitUntilDownloadSuccessfully()");
				lock.unlock(superOwnerId, openId, "OpenPerformer.isTagDownloadSuccessfully()");		
				result = false;
			} 
			return result;
		}
		
		/**
		 * A negative seek time is clamped to 0 and the open turns into a plain open. Unlike the
		 * seek path, the bound here is the full duration, so with 120 seconds a request for 119
		 * still passes.
		 */
		private boolean isOutOfDuration() {
			boolean result = false;
			int DURATION = (int) downloader.getTotalDuration();
			if (seekTimeWithSec < 0) {
				seekTimeWithSec = 0;
				isSeek = false;
			} else if (seekTimeWithSec >= DURATION) {
				StateManager.getInstance().set(State.STOPPED, 
						TAG + ".Open&Seek().isSeekTimeOutOfDuration()");
				lock.unlock(superOwnerId, openId, "OpenPerformer.isOutOfDuration()");						
				if (mWGPlayerListener != null) {
					String errorMsg = "You want to open and seek to " + seekTimeWithSec +
							"! But duration is " + DURATION;
					ExceptionPitcher.throwException(errorMsg);
					mWGPlayerListener.onEndOfContent();
				}
				result = true;
			} 
			return result;
		}
		
		/**
		 * Opens the player over every segment the downloader reports. A false result or an
		 * exception releases the lock and returns early; on an exception the downloader is also
		 * stopped and the error is reported.
		 */
		private void basicOpen(String downloadUrl, final int startFileIndex) {
			Log.i(TAG, "basicOpen(" + downloadUrl + ", " + startFileIndex + ")");
			if (lock.isLocked(superOwnerId, openId)) {
				Log.e(TAG, "basicOpen(): isLocked = true; return");
				return;
			}
			lock.lock(superOwnerId, openId, password, "basicOpen");
					
			try {
				if (mWGPlayer2.open(downloader.getPath(), 
									downloader.getTotalFileAmount(), startFileIndex) == false) {
					Log.e(TAG, "basicOpen(): audioPlayer.open() return false;");
					lock.unlock(superOwnerId, openId, "OpenPerformer.basicOpen()");
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, "basicOpen(): Exception!");
				if (downloader != null) {
					downloader.stop(TAG + ".basicOpen()");
				}
				if (mWGPlayerListener == null) {
					e.printStackTrace();
				} else {
					mWGPlayerListener.onError(e.getMessage());
				}
				lock.unlock(superOwnerId, openId, "OpenPerformer.basicOpen().catch");
				return;
			}
			/* Remember the url so that a seek to the first file can reopen it */
			urlForDealWithServiceProblem = downloadUrl;
			// The url is recorded only after the player has opened successfully.
			lock.unlock(superOwnerId, openId, "OpenPerformer.basicOpen() end");
		}

		/**
		 * Replaces the shared downloader and hands it to the player. An HTTP 403, 404, 405, 501 or
		 * 502 message counts as fatal and is rethrown, which ends the retry loop. Any other
		 * failure only reports a status and returns false, so the caller tries again.
		 */
		private boolean creatDownloader(final String downloadUrl)
												throws Exception {
			Log.i(TAG, "prepareDownloader(" + downloadUrl + ")");
			boolean result;
			try {
				downloader = new Downloader(service.getFilesDir(), 
						downloadUrl, mDownloadListener, mWGPlayerListener);
				mWGPlayer2.setDownloader(downloader);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				String msg = (e.getMessage() != null)? e.getMessage() : e.toString();	    				
				if ((msg.equals("HTTP 403") | msg.equals("HTTP 404") | 
						msg.equals("HTTP 405") | msg.equals("HTTP 501") | 
					    msg.equals("HTTP 502"))) {
					if (mDownloadListener != null) mDownloadListener.connectedFailure(msg);
					mWGPlayerListener.onError(msg);
					throw new Exception(msg + "; Close Downloader Now!");
				} 
				mWGPlayerListener.statusReport(msg);
				result = false;
			}
			return result;
		}
		
		/**
		 * Retries until a downloader becomes ready within 5000 ms, a fatal HTTP error arrives, or
		 * isBreakAll() consumes a break. No retry limit is set here, and every retry after the
		 * first is reported by its count.
		 */
		private boolean waitUntilDownloadReady(String downloadUrl) {
			boolean result = false;
			int tryAmount = 0;			
			
			while (isBreakAll() == false) {
				/* (1) Report each retry to the listener. */
				if (mWGPlayerListener != null && tryAmount >= 1) {
					mWGPlayerListener.statusReport("Creat Downloader, retry: " + tryAmount);
				} 
				/* (2) Creat Downloader (Retry while need) */
				try {
					if (creatDownloader(downloadUrl) && waitUntilDownloadReady(5000)) {
						return true;
					} 
				} catch (Exception e) {
					// A fatal connection error ends this open and is reported to the listener as
					// end of content.
					mWGPlayerListener.onEndOfContent();
					break;  //An error occurred, and finished this open().
				}
				tryAmount++;
			}
			
			return result;
		}
		
		/**
		 * Returns false as soon as the downloader reports a non-empty error message, when
		 * maxWaitingTime milliseconds pass, or when a break is pending. It reads the isBreakAll
		 * field without clearing it, so the outer loop's isBreakAll() still sees the break and
		 * handles it.
		 */
		private boolean waitUntilDownloadReady(int maxWaitingTime) {
			boolean result = false;
			Log.i(TAG, "waitUntilDownloadReady() maxWaitingTime = " + maxWaitingTime); 
			long startTime = System.currentTimeMillis();
			while (downloader.isDownloadReady() == false) {
				if (downloader.getErrMsg().equals("") == false) {
					return result;
				}
				if (System.currentTimeMillis()-startTime >= maxWaitingTime) {
					try {
						String errorMsg = "Downloader is still not ready! " +
								"Cost time: " + maxWaitingTime + "ms";
						throw new Exception(errorMsg);
					} catch (Exception e) {
						if (mWGPlayerListener == null) {
							e.printStackTrace();
						} else {
							mWGPlayerListener.statusReport(e.getMessage());
						}
					}
					return result;
				}
				if (isBreakAll == true) {	
					return result;
				}
				Sleeper.sleep(1L);
			}
			
			result = true;
			return result;
		}

	}   //End OpenPerformer
	
	/**
	 * Consumes a pending break: it stops the downloader, marks playback STOPPED, clears the flag
	 * and breaks the lock. Only the first poller to call it gets true.
	 */
	private boolean isBreakAll() {
		boolean result = false;
		if (isBreakAll == true) {
			if (downloader != null) {
				downloader.stop(TAG + ".isBreakAll()");
			}
			StateManager.getInstance().set(State.STOPPED, TAG + ".isBreakAll()");
			isBreakAll = false;
			lock.unlockForcibly("isBreakAll()");
			result = true;
		}
		return result;
	}
	/**
	 * Sets the break flag before stopping anything, so running performer threads leave their
	 * loops. It then detaches the download listener and drops the downloader from this class and
	 * from the player, while the player listener stays registered.
	 */
	public void destroy(String from) {
		isBreakAll = true;
		if (downloader != null) {
			downloader.stop(TAG + ".breakAll()");
		}
		
		try {
			if (mWGPlayer2 != null && StateManager.getInstance().get() != State.STOPPED) {
				mWGPlayer2.stop(from);
			}
		} catch (Exception e) {
			ExceptionPitcher.throwException(e.getMessage());
		}
		if (downloader != null) {
			downloader.removeListener();
			mDownloadListener = null;
			downloader = null;
			mWGPlayer2.setDownloader(null);
		}
	}
}
