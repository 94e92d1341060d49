/*
 * Declares the abstract player contract: lifecycle calls (init, open, start, pause, resume, stop,
 * close, release), position and stream queries, display binding and listener registration. Callers
 * hold this base type, and a subclass decides how each step works and in what order its calls must
 * come.
 */
package com.obtario.player.JellybeanPlayer;

import android.content.Context;
import android.view.SurfaceHolder;

import com.obtario.player.status.WGplayerListener;

public abstract class ObtarioBasicPlayer {

	
	/**
	 * Coarse lifecycle phases that a subclass may track internally; getState reports an int rather
	 * than one of these values.
	 */
	public enum PlayerState {

		Init, Buffering, Start, Open, Stop, Pause, Playing, Close

	}

	public abstract int init(Context context, int intLoggerLevel);

	public abstract int open(String strVideoURI);
	
	public abstract int open(String strVideoURI,int start_time);

	public abstract void start();
	
	public abstract void start(int time);

	public abstract void pause();

	public abstract void resume();

	public abstract void close();

	public abstract void stop();

	public abstract void release();

	public abstract void seek(int sec);

	public abstract int getDuration();

	public abstract int getCurrentTime();

	public abstract void setUserAgent(String strUserAgentName);

	public abstract void getUserAgent();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract void setDisplay(SurfaceHolder sh);
	
	
	public abstract String getVideoPlayingURL();

	public abstract String getVersion();
	
	public abstract String getBitrate();
	
	public abstract int getStreamAmount();
	
	/**
	 * Returns an implementation-defined int code, which need not match the PlayerState ordinals.
	 */
	public abstract int getState();
	
	public abstract void setLinstener(WGplayerListener WGlistener);

}
