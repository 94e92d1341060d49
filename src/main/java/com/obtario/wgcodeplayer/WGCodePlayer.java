package com.obtario.wgcodeplayer;

import android.view.SurfaceHolder;

/**
 * The player contract ObtarioPlayer drives. Times are in whole seconds; the results of the
 * asynchronous commands and the playback events go to the listener.
 */
public abstract class WGCodePlayer
{
	public enum WGCODEPLAYER_STATE
	{
		STATE_NONE, STATE_CLOSED, STATE_PLAY, STATE_PAUSE, STATE_STOP
	}

	protected WGCodePlayerListener listener;

	public void setListener(WGCodePlayerListener listener)
	{
		this.listener = listener;
	}

	public abstract boolean init();

	public abstract int getDuration();

	public abstract int getCurrentTime();

	public abstract int getPreBufferTime();

	public abstract String getVersion();

	public abstract void setUserAgent(String strUserAgent);

	public abstract void setDisplay(SurfaceHolder surfaceHolder);

	public abstract WGCODEPLAYER_STATE getState();

	public abstract void open(String strUrl);

	/**
	 * Starts playback; iSec greater than 0 is the position to begin at.
	 */
	public abstract void start(int iSec);

	public abstract void start();

	public abstract void stop();

	public abstract void pause();

	public abstract void resume();

	public abstract void close();

	public abstract void seek(int iSec);

	public abstract void release();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();
}
