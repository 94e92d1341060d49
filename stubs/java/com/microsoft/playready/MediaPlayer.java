package com.microsoft.playready;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the PlayReady SDK's MediaPlayer: opens a smooth streaming presentation through the
 * core (Native_Class9), selects its streams and plays them in real time, fetching each stream's
 * fragment as the position reaches it. Nothing is decoded or drawn. It creates the engine l with k
 * (stream updates) and m (playback statistics) on it, as the SDK does. Listeners are called on the
 * looper of the thread that created the player.
 */
public class MediaPlayer {

	public static final int ERROR_IO = 1;
	public static final int ERROR_LICENSE_ACQUISITION = 2;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		void onError(MediaPlayer mp, int what, String message);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	private static final long STEP_MS = 20;

	private final l engine = new l();
	private final Handler handler;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnBufferingUpdateListener onBuffering;
	private SurfaceHolder display;
	private String url;
	private volatile Thread playback;
	private long position = 0;

	public MediaPlayer() {
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		handler = new Handler(looper);
		new k(engine, this, looper);
		new m(engine);

		engine.a(new c() {
			public void a(int streamId, int fragmentId, long timestamp) {
				MediaStream s = Native_Class9.streams().get(streamId);
				if (streamId == engine.d().a()) buffering((fragmentId + 1) * 100 / s.t.length);
			}
		});
		engine.b(new l.a() {
			public void a() {
				error(ERROR_LICENSE_ACQUISITION, "licence acquisition failed for " + url);
			}
		});
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletion = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBuffering = listener;
	}

	/** Kept for the SDK's renderer; the stand-in draws nothing. */
	public void setDisplay(SurfaceHolder holder) {
		display = holder;
	}

	public void setDataSource(String url) {
		stop();
		this.url = url;
	}

	/** Opens the presentation and selects all its streams, the first video stream current. */
	public void prepareAsync() {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (!Native_Class9.open(url)) return;
				} catch (IOException e) {
					error(ERROR_IO, e.toString());
					return;
				}
				MediaDescription description = getCurrentMediaDescription();
				ArrayList<MediaStream> all = new ArrayList<MediaStream>();
				MediaStream video = null;
				for (int i = 0; i < description.getStreamCount(); i++) {
					MediaStream s = description.getStreamAt(i);
					all.add(s);
					if (video == null && "video".equals(s.type)) video = s;
				}
				engine.a(video != null ? video : all.get(0), all);
				handler.post(new Runnable() {
					public void run() {
						if (onPrepared != null) onPrepared.onPrepared(MediaPlayer.this);
					}
				});
			}
		}).start();
	}

	public MediaDescription getCurrentMediaDescription() {
		List<MediaStream> streams = Native_Class9.streams();
		if (streams == null) throw new IllegalStateException("no presentation open");
		return new MediaDescription(streams);
	}

	public synchronized void start() {
		if (playback != null) return;
		playback = new Thread(new Runnable() {
			public void run() {
				play();
			}
		});
		playback.start();
	}

	public synchronized void pause() {
		playback = null;
	}

	public synchronized void seekTo(int ms) {
		position = ms;
	}

	public synchronized void stop() {
		pause();
		position = 0;
	}

	public void release() {
		stop();
		display = null;
	}

	public synchronized int getCurrentPosition() {
		return (int) position;
	}

	public int getDuration() {
		return (int) (engine.c() / 1000);
	}

	public int getVideoWidth() {
		return getCurrentMediaDescription().getStreamAt(engine.d().a()).width;
	}

	public int getVideoHeight() {
		return getCurrentMediaDescription().getStreamAt(engine.d().a()).height;
	}

	private void play() {
		l.b selection = engine.d();
		int[] fetched = new int[getCurrentMediaDescription().getStreamCount()];
		Arrays.fill(fetched, -1);
		long clock = System.nanoTime();
		while (playback == Thread.currentThread()) {
			for (int id : selection.b()) {
				try {
					int index = engine.a(id, position);
					if (index != fetched[id] && engine.a(id, index, 0) == null) {
						pause();
						error(ERROR_IO, "fragment " + index + " of stream " + id + " not fetched");
						return;
					}
					fetched[id] = index;
				} catch (FragmentEOSException e) {
					if (id == selection.a()) {
						completed();
						return;
					}
				} catch (FragmentBOSException e) {
					// the stream starts later
				}
			}
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				return;
			}
			long elapsed = (System.nanoTime() - clock) / 1000000;
			clock += elapsed * 1000000;
			synchronized (this) {
				if (playback == Thread.currentThread()) position += elapsed;
			}
		}
	}

	private synchronized void completed() {
		if (playback != Thread.currentThread()) return;
		playback = null;
		position = getDuration();
		handler.post(new Runnable() {
			public void run() {
				if (onCompletion != null) onCompletion.onCompletion(MediaPlayer.this);
			}
		});
	}

	private void buffering(final int percent) {
		handler.post(new Runnable() {
			public void run() {
				if (onBuffering != null) onBuffering.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	private void error(final int what, final String message) {
		handler.post(new Runnable() {
			public void run() {
				if (onError != null) onError.onError(MediaPlayer.this, what, message);
			}
		});
	}
}
