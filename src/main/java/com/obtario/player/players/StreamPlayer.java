/*
 * Open() sets STATE_OPEN, announces buffering and restarts the index download. It then resolves
 * the url on a new thread and posts deviceOpen() to the main thread. The device player's prepared
 * callback seeks to the start time and starts playing. State and flags are plain fields; failed()
 * may also be entered from the worker thread, but every listener call is still posted to the main
 * handler.
 */
package com.obtario.player.players;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.obtario.player.status.WGplayerListener;
import com.obtario.thumbnail.IndexReader;

import java.io.File;
import java.io.IOException;

/**
 * What the video players share: the state, the reports to the WGplayerListener (state changes,
 * buffering, the time twice a second while playing, the end, errors) and the key frames from the
 * thumbnail index. A subclass drives its device player through the hooks below and reports back
 * through prepared(), seekDone(), buffering(), completed() and failed(), on the main thread.
 */
public abstract class StreamPlayer {

	// the state codes of WG_JellyBeanPlayer
	public static final int STATE_INIT = 0;
	/**
	 * These codes are what getState() returns and what onPlayerStateChange() carries. STATE_INIT
	 * is held only before the first Open().
	 */
	public static final int STATE_OPEN = 1;
	public static final int STATE_SEEK = 2;
	public static final int STATE_STOP = 3;
	public static final int STATE_PLAYING = 4;
	public static final int STATE_PAUSE = 5;

	/**
	 * Times are whole seconds, so each second is sampled about twice. Repeats are dropped through
	 * lastTime.
	 */
	private static final int TIME_REPORT_MS = 500;

	/**
	 * True from Open() until prepared() or failed(), and during a seek until seekDone().
	 */
	public boolean isBusy = false;
	/**
	 * Set by completed(), cleared by the next Open().
	 */
	public boolean bFileEnding = false;

	protected final Context ctx;
	protected final SurfaceHolder surfaceHolder;
	protected String strUserAgent = null;
	/**
	 * Bound to the main looper, so every report and the time loop run there.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());

	private final IndexReader indexReader = new IndexReader();
	private WGplayerListener listener;
	private int state = STATE_INIT;
	/**
	 * The state restored by seekDone(). It is kept from the first of several chained seeks.
	 */
	private int stateBeforeSeek = STATE_PLAYING;
	private boolean prepared = false;
	/**
	 * Remembers whether onPause() interrupted playback, so onResume() resumes only in that case.
	 */
	private boolean pausedByLifecycle = false;
	/**
	 * Start position in seconds for the current Open().
	 */
	private int startTime = 0;
	/**
	 * -1 so the first sample is reported, even when it is 0.
	 */
	private int lastTime = -1;

	private final Runnable timeReporter = new Runnable() {
		@Override
		public void run() {
			// The loop ends by itself once the state leaves PLAYING. setState() restarts it on the
			// next PLAYING.
			if (state != STATE_PLAYING) return;
			int time = getCurrentTime();
			if (time != lastTime && listener != null) listener.onTime(time);
			lastTime = time;
			handler.postDelayed(this, TIME_REPORT_MS);
		}
	};

	public StreamPlayer(Context ctx, SurfaceHolder surfaceHolder) {
		this.ctx = ctx;
		this.surfaceHolder = surfaceHolder;
	}

	/** Worker thread: reads what the url names and returns the source for the device player. */
	protected abstract String resolve(String strUrl) throws IOException;

	/** Main thread: hands the source on to the device player, which prepares it. */
	protected abstract void deviceOpen(String source) throws IOException;

	protected abstract void deviceStart();

	protected abstract void devicePause();

	protected abstract void deviceSeek(int ms);

	protected abstract void deviceStop();

	protected abstract void deviceRelease();

	protected abstract int devicePosition();

	protected abstract int deviceDuration();

	protected abstract int deviceWidth();

	protected abstract int deviceHeight();

	public void Open(String strUrl, String strIdxUrl) {
		Open(strUrl, strIdxUrl, 0);
	}

	/**
	 * startTime is in seconds. Every flag is reset here, so a new Open() replaces whatever the
	 * previous one left.
	 */
	public void Open(final String strUrl, String strIdxUrl, int startTime) {
		this.startTime = startTime;
		isBusy = true;
		bFileEnding = false;
		prepared = false;
		lastTime = -1;
		setState(STATE_OPEN);
		report(new Report() { public void to(WGplayerListener l) { l.onBufferingBegin(); } });
		startIndex(strIdxUrl, startTime);

		// resolve() may read over the network, so it runs off the main thread. deviceOpen() is
		// posted back to the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					final String source = resolve(strUrl);
					handler.post(new Runnable() {
						public void run() {
							try {
								deviceOpen(source);
							} catch (IOException e) {
								// A failure in either step goes to failed(), which clears isBusy
								// but leaves the state at STATE_OPEN.
								failed("open failed: " + e);
							}
						}
					});
				} catch (IOException e) {
					failed("open failed: " + e);
				}
			}
		}).start();
	}

	private void startIndex(String strIdxUrl, int startTime) {
		// The previous download is stopped and cleared before its files are deleted below.
		indexReader.stop();
		indexReader.clear();
		File folder = new File(ctx.getCacheDir(), "index");
		folder.mkdirs();
		// IndexReader writes into existing files without truncating them
		File[] old = folder.listFiles();
		if (old != null) for (File f : old) f.delete();
		indexReader.start_download_index(strIdxUrl, folder.getPath(), startTime);
	}

	protected void prepared() {
		prepared = true;
		isBusy = false;
		report(new Report() { public void to(WGplayerListener l) { l.onBufferingEnd(); } });
		// Seconds become milliseconds; a start time of 90 seeks to 90000. The seek is issued
		// before start, and the state is then STATE_OPEN, so seekDone() leaves it alone.
		if (startTime > 0) deviceSeek(startTime * 1000);
		deviceStart();
		setState(STATE_PLAYING);
	}

	protected void seekDone() {
		isBusy = false;
		// A seek done outside STATE_SEEK, such as the start seek during opening, leaves the state
		// unchanged.
		if (state == STATE_SEEK) setState(stateBeforeSeek);
	}

	protected void buffering(final int percent) {
		report(new Report() { public void to(WGplayerListener l) { l.onBuffering(percent); } });
	}

	protected void completed() {
		bFileEnding = true;
		// The STOP change is posted before onEndOfContent, so listeners see them in that order.
		setState(STATE_STOP);
		report(new Report() { public void to(WGplayerListener l) { l.onEndOfContent(); } });
	}

	protected void failed(final String message) {
		// The state is not changed; the listener decides what follows the error.
		isBusy = false;
		report(new Report() { public void to(WGplayerListener l) { l.onError(message); } });
	}

	public void pause() {
		// Only a playing stream is paused; calls in any other state are ignored.
		if (state != STATE_PLAYING) return;
		devicePause();
		setState(STATE_PAUSE);
	}

	public void resume() {
		if (state != STATE_PAUSE) return;
		deviceStart();
		setState(STATE_PLAYING);
	}

	public void stop() {
		indexReader.stop();
		// The device is stopped only once prepared, since before that it has not started.
		if (prepared) deviceStop();
		prepared = false;
		setState(STATE_STOP);
	}

	public void Seek(int iSec) {
		// Ignored before preparation or after a stop.
		if (!prepared || state == STATE_STOP) return;
		// Chained seeks keep the first state. For example, PAUSE, Seek(10), Seek(20), then
		// seekDone() returns to PAUSE.
		if (state != STATE_SEEK) stateBeforeSeek = state;
		isBusy = true;
		setState(STATE_SEEK);
		deviceSeek(iSec * 1000);
	}

	public int getDuration() {
		// Passes the device value through unscaled, while getCurrentTime() turns milliseconds into
		// whole seconds. A position of 61500 gives 61.
		return prepared ? deviceDuration() : 0;
	}

	public int getCurrentTime() {
		return prepared ? devicePosition() / 1000 : 0;
	}

	public int getVideoWidth() {
		return prepared ? deviceWidth() : 0;
	}

	public int getVideoHeight() {
		return prepared ? deviceHeight() : 0;
	}

	public byte[] getKeyFrame(int sec) {
		return indexReader.getKeyFrame(sec);
	}

	public int getState() {
		return state;
	}

	/**
	 * Read by subclasses when they open, so it must be set before Open().
	 */
	public void setUserAgent(String strUserAgent) {
		this.strUserAgent = strUserAgent;
	}

	public void setLinstener(WGplayerListener listener) {
		this.listener = listener;
	}

	public void onPause() {
		// A pause the user made earlier leaves this false, so onResume() will not restart that
		// stream.
		pausedByLifecycle = state == STATE_PLAYING;
		pause();
	}

	public void onResume() {
		if (pausedByLifecycle) resume();
		pausedByLifecycle = false;
	}

	public void onDestroy() {
		stop();
		handler.removeCallbacks(timeReporter);
		// Released last, after stop() and after the time loop is removed. The instance cannot be
		// played again afterwards.
		deviceRelease();
	}

	private void setState(final int newState) {
		final int oldState = state;
		state = newState;
		if (newState == STATE_PLAYING) {
			handler.removeCallbacks(timeReporter);
			handler.post(timeReporter);
		}
		// Reported on every call, even when the new state equals the old one.
		report(new Report() { public void to(WGplayerListener l) { l.onPlayerStateChange(oldState, newState); } });
	}

	private interface Report {
		void to(WGplayerListener l);
	}

	/** Reports go out on the main thread, in the order they were made. */
	private void report(final Report r) {
		// Posting defers the callback even from the main thread. The listener is read when the
		// report runs, not when it was made.
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) r.to(listener);
			}
		});
	}
}
