/*
 * Maps each StreamPlayer hook one to one onto the SDK's MediaPlayer. The listeners set in the
 * constructor route the player's events into prepared(), buffering(), completed() and failed().
 * Those base methods run the shared state and reports.
 */
package com.obtario.player.players;

import android.content.Context;
import android.view.SurfaceHolder;

import com.microsoft.playready.MediaPlayer;

/**
 * Smooth streaming through the PlayReady SDK's MediaPlayer, which fetches the manifest itself and
 * acquires the licence of protected content.
 */
public class SmoothStreamPlayer extends StreamPlayer {

	/**
	 * One player per instance. deviceRelease(), called from onDestroy(), releases it.
	 */
	private final MediaPlayer mp = new MediaPlayer();

	public SmoothStreamPlayer(Context ctx, SurfaceHolder surfaceHolder) {
		super(ctx, surfaceHolder);
		mp.setDisplay(surfaceHolder);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer m) {
				prepared();
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer m, int percent) {
				buffering(percent);
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer m) {
				completed();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public void onError(MediaPlayer m, int what, String message) {
				// The SDK hands a message string, which is passed on unchanged as the error text.
				failed(message);
			}
		});
	}

	@Override
	protected String resolve(String strUrl) {
		// The url goes to the SDK untouched, so the worker thread in Open() does no reading here.
		return strUrl;
	}

	@Override
	protected void deviceOpen(String source) {
		mp.setDataSource(source);
		mp.prepareAsync();
	}

	@Override
	protected void deviceStart() {
		mp.start();
	}

	@Override
	protected void devicePause() {
		mp.pause();
	}

	@Override
	protected void deviceSeek(int ms) {
		// seekDone() follows seekTo() directly, so the state leaves STATE_SEEK as soon as this
		// call returns. For example, Seek(30) calls seekTo(30000) and then restores the state held
		// before the seek.
		mp.seekTo(ms);
		seekDone();
	}

	@Override
	protected void deviceStop() {
		mp.stop();
	}

	@Override
	protected void deviceRelease() {
		mp.release();
	}

	@Override
	protected int devicePosition() {
		return mp.getCurrentPosition();
	}

	@Override
	protected int deviceDuration() {
		return mp.getDuration();
	}

	@Override
	protected int deviceWidth() {
		return mp.getVideoWidth();
	}

	@Override
	protected int deviceHeight() {
		return mp.getVideoHeight();
	}
}
