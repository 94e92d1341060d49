package com.obtario.wgcodeplayer;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.obtario.player.WalkPlayer;
import com.obtario.player.status.WGplayerListener;

/**
 * WGCodePlayer over a WalkPlayer of one mode. WalkPlayer opens and starts in one call that takes
 * the start second, so open only keeps the URL and reports CMD_OPEN, and start opens it. Its
 * events, from whatever thread the backend uses, go to the listener on mHandler's thread.
 */
class WGWalkPlayer extends WGCodePlayer implements WGplayerListener
{
	private Handler 				mHandler;
	private WalkPlayer 				walkPlayer;
	private WGCODEPLAYER_STATE 		nowState = WGCODEPLAYER_STATE.STATE_CLOSED;
	private String 					strUrl;

	// CMD_START and CMD_SEEK are reported with the first onTime after the command.
	private boolean 				isStarting = false;
	private boolean 				isSeeking = false;

	WGWalkPlayer(int iMode, Context ctx, SurfaceHolder surfaceHolder, Handler handle)
	{
		mHandler = handle;
		walkPlayer = new WalkPlayer(iMode, ctx, surfaceHolder);
	}

	WalkPlayer getWalkPlayer()
	{
		return walkPlayer;
	}

	@Override
	public boolean init()
	{
		walkPlayer.setLinstener(this);
		return true;
	}

	/**
	 * WalkPlayer tells a video's duration in milliseconds and the audio mode's in seconds.
	 */
	@Override
	public int getDuration()
	{
		return walkPlayer.m_iMode == WalkPlayer.AUDIO_MODE ? walkPlayer.getDuration() : walkPlayer.getDuration() / 1000;
	}

	@Override
	public int getCurrentTime()
	{
		return walkPlayer.getCurrentTime();
	}

	/**
	 * WalkPlayer tells no buffered position, so this is the current time, as in WGNativePlayer.
	 */
	@Override
	public int getPreBufferTime()
	{
		return walkPlayer.getCurrentTime();
	}

	@Override
	public String getVersion()
	{
		return walkPlayer.getVersion();
	}

	@Override
	public void setUserAgent(String strUserAgent)
	{
		walkPlayer.setUserAgent(strUserAgent);
	}

	/**
	 * WalkPlayer takes its display when it is built, so a later one is not used.
	 */
	@Override
	public void setDisplay(SurfaceHolder surfaceHolder)
	{
	}

	@Override
	public WGCODEPLAYER_STATE getState()
	{
		return nowState;
	}

	@Override
	public void open(String strUrl)
	{
		close();
		this.strUrl = strUrl;
		report(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_OPEN);
	}

	@Override
	public void start(int iSec)
	{
		isStarting = true;
		walkPlayer.Open(strUrl, null, iSec > 0 ? iSec : 0);
	}

	@Override
	public void start()
	{
		start(0);
	}

	@Override
	public void stop()
	{
		walkPlayer.stop();
		nowState = WGCODEPLAYER_STATE.STATE_STOP;
		report(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_STOP);
	}

	@Override
	public void pause()
	{
		walkPlayer.pause();
		nowState = WGCODEPLAYER_STATE.STATE_PAUSE;
		report(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_PAUSE);
	}

	@Override
	public void resume()
	{
		walkPlayer.resume();
		nowState = WGCODEPLAYER_STATE.STATE_PLAY;
		report(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_RESUME);
	}

	/**
	 * Stops what is playing or paused, without a report.
	 */
	@Override
	public void close()
	{
		if (nowState == WGCODEPLAYER_STATE.STATE_PLAY || nowState == WGCODEPLAYER_STATE.STATE_PAUSE || isStarting)
		{
			walkPlayer.stop();
		}
		isStarting = false;
		isSeeking = false;
		nowState = WGCODEPLAYER_STATE.STATE_CLOSED;
	}

	/**
	 * While playing, CMD_SEEK comes with the first time from the new position; while paused,
	 * where no time comes, at once.
	 */
	@Override
	public void seek(int iSec)
	{
		walkPlayer.Seek(iSec);
		if (nowState == WGCODEPLAYER_STATE.STATE_PAUSE)
		{
			report(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_SEEK);
		}
		else
		{
			isSeeking = true;
		}
	}

	/**
	 * close() stops the audio mode, which WalkPlayer.release() leaves alone.
	 */
	@Override
	public void release()
	{
		close();
		walkPlayer.release();
		nowState = WGCODEPLAYER_STATE.STATE_NONE;
	}

	@Override
	public int getVideoWidth()
	{
		return walkPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight()
	{
		return walkPlayer.getVideoHeight();
	}

	private void report(final WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD eCmd)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAsyncCmdComplete(eCmd);
			}
		});
	}

	private void post(Runnable event)
	{
		if (listener != null)
		{
			mHandler.post(event);
		}
	}

	/* *****************************************************************
	 * 				WalkPlayer events
	 ******************************************************************/
	@Override
	public void statusReport(final String status)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onStatusReport(status, "");
			}
		});
	}

	@Override
	public void onPlayerStateChange(final int oldState, final int newState)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onStatusReport(Integer.toString(newState), Integer.toString(oldState));
			}
		});
	}

	@Override
	public void onEndOfContent()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				nowState = WGCODEPLAYER_STATE.STATE_STOP;
				listener.onEndOfContent();
			}
		});
	}

	@Override
	public void onError(final String message)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onError(Integer.toString(walkPlayer.getState()), message);
			}
		});
	}

	@Override
	public void onBufferingBegin()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onBufferingBegin();
			}
		});
	}

	@Override
	public void onBuffering(final int percent)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onBuffering(percent);
			}
		});
	}

	@Override
	public void onBufferingEnd()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onBufferingEnd();
			}
		});
	}

	@Override
	public void onTime(final int second)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isStarting)
				{
					isStarting = false;
					nowState = WGCODEPLAYER_STATE.STATE_PLAY;
					listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_START);
				}
				if (isSeeking)
				{
					isSeeking = false;
					listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_SEEK);
				}
				listener.onTime(second);
			}
		});
	}
}
