/*
 * Wraps an Android MediaPlayer behind the WGCodePlayer interface and turns its callbacks and a
 * polling timer into listener events. A daemon timer ticks every 500 ms after a one-second delay.
 * It reads the position in whole seconds and counts only a step of exactly one second as progress.
 * Progress reports start and seek completion, buffering end and the time, and moves the state to
 * STATE_PLAY; three ticks without progress report buffering begin. Listener events from the timer
 * and player callbacks are posted to the supplied Handler, and init() must run before open() for
 * the player's callbacks to reach the listener.
 */
package com.obtario.wgcodeplayer;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Timer;
import java.util.TimerTask;

public class WGNativePlayer extends WGCodePlayer
{
	private Handler 				mHandler;

	/**
	 * Only the timer sets STATE_PLAY, once the position advances, so after resume() or a seek out
	 * of pause this keeps its old value until the next one-second step.
	 */
	private WGCODEPLAYER_STATE 		nowState;
	private SurfaceHolder 			mSurfaceHolder;

	private MediaPlayer 			mediaPlayer;

	private Timer 					timer;
	/**
	 * Cached position and length in seconds, refreshed on each tick; the public getters return
	 * these, so they can lag the player by up to one tick.
	 */
	private int 					mCurrentTime;
	private int 					mDuration;

	/**
	 * Second seen at the previous tick; the next tick counts progress only if it reads this value
	 * plus one.
	 */
	private int 					iTimeRecord = 0;
	private int 					iVideoWidth;
	private int 					iVideoHeight;
	/**
	 * Pending start position in milliseconds from start(int), or -1 when none; it is applied once,
	 * when playback first reaches second 1.
	 */
	private int 					iStartSeek = -1;

	/**
	 * Consecutive ticks without a one-second step; reset on progress and counted only while
	 * neither buffering nor paused.
	 */
	private int						blockTime = 0;
	
	private boolean 				isSeeking=false;
	/**
	 * isSeeking is cleared with a CMD_SEEK report at the next progress step; bStartSeek marks that
	 * the start seek was issued and CMD_START is still owed.
	 */
	private boolean					bStartSeek=false;
	
	private boolean					isError = false;
	/**
	 * isBuffer marks that onBufferingBegin was sent and onBufferingEnd is owed; isPause keeps a
	 * paused, frozen position from counting as a stall.
	 */
	private boolean					isBuffer = false;
	private boolean					isPause = false;

	public WGNativePlayer(Handler handle)
	{
		mHandler=handle;
		
		mediaPlayer = new MediaPlayer();
		nowState = WGCODEPLAYER_STATE.STATE_CLOSED;

		// 定时器每500毫秒检查一次播放进度
		timer = new Timer(true);
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				final int currentTime = getPlayerCurrentTime();
				mCurrentTime = getPlayerCurrentTime();
				mDuration = getPlayerDuration();

				// Example: a seek from 10 to 60 first reads 60, which is no step, so blockTime
				// rises and iTimeRecord becomes 60; the step to 61 then reports CMD_SEEK.
				if (iTimeRecord != currentTime && iTimeRecord + 1 == currentTime)
				{
					blockTime = 0;
					if (listener != null)
					{
						// The runnable runs later on the handler's thread and reads the shared
						// flags then, not at tick time.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// 首次播放到第1秒且没有起始seek时，通知start完成
								if (currentTime == 1 && iStartSeek == -1 && !isSeeking && !bStartSeek)
								{
									listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_START);
								}

								// 起始seek之后播放前进时，通知start完成
								if (bStartSeek)
								{
									// This check runs before the one that issues the start seek,
									// so CMD_START waits for the first step after that seek
									// instead of firing in the same run.
									listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_START);
									bStartSeek = false;
								}

								// 首次播放到第1秒且有起始seek时，执行seek
								if (currentTime == 1 && iStartSeek != -1 && !isSeeking && !bStartSeek)
								{
									// Example: start(90) stored 90000, so at second 1 playback
									// jumps to 90 s; the jump is not a step, so CMD_START is
									// reported on reaching 91.
									mediaPlayer.seekTo(iStartSeek);
									iStartSeek = -1;
									bStartSeek = true;
								}

								if (isSeeking)
								{
									listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_SEEK);
									isSeeking = false;
								}

								if (isBuffer)
								{
									listener.onBufferingEnd();
									isBuffer = false;
								}

								listener.onTime(iTimeRecord);
							}
						});
					}
					nowState = WGCODEPLAYER_STATE.STATE_PLAY;
				}
				else
				{
					// 播放卡住，连续3次检查进度未前进
					if (!isBuffer && !isPause)
					{
						blockTime++;

						// Normal playback leaves one tick without a step between steps, so the
						// count reaches 3 only when the second has not changed for three ticks in
						// a row, about 1.5 s.
						if (blockTime >= 3)
						{
							// While set, stall counting stops until the next step reports
							// onBufferingEnd and clears it.
							isBuffer = true;

							if (listener != null)
							{
								mHandler.post(new Runnable()
								{	
									@Override
									public void run()
									{
										listener.onBufferingBegin();
									}
								});
							}

							// GT-P3100在接近结尾处卡住时，直接报告播放结束
							if (Build.MODEL.equals("GT-P3100"))
							{
								// On this one device model a stall near the end is reported as end
								// of content, e.g. with duration 120 a stall at 117 or later; a
								// zero duration skips the check.
								if (getDuration() > 0 && getCurrentTime() >= getDuration() - 3)
								{
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											listener.onEndOfContent();
										}
									});
								}
							}

						}
					}
				}

				// Taken from this tick's cached value whether or not a step was found, so after a
				// jump the next tick compares against the new position.
				iTimeRecord = getCurrentTime();
			}
		}, 1000, 500);
	}

	/**
	 * Values are in whole seconds, truncated, so 2999 ms gives 2. When the player is not playing,
	 * or has been released, the last cached value is returned, so readings freeze while paused.
	 * These and release() share a lock, so a timer tick that runs on past release() finds
	 * STATE_NONE and does not touch the released player.
	 */
	public synchronized int getPlayerDuration()
	{
		if (nowState != WGCODEPLAYER_STATE.STATE_NONE && mediaPlayer.isPlaying())
		{
			return mediaPlayer.getDuration() / 1000;
		}
		return mDuration;
	}

	public synchronized int getPlayerCurrentTime()
	{
		if (nowState != WGCODEPLAYER_STATE.STATE_NONE && mediaPlayer.isPlaying())
		{
			return mediaPlayer.getCurrentPosition() / 1000;
		}
		return mCurrentTime;
	}

	@Override
	public boolean init()
	{
		// Until this runs none of the player's callbacks reach the listener, including the
		// onPrepared that reports CMD_OPEN.
		mediaPlayer.setOnBufferingUpdateListener(mBufferUpdateListener);
		mediaPlayer.setOnCompletionListener(mCompleteListener);
		mediaPlayer.setOnErrorListener(mErrorListener);
		mediaPlayer.setOnInfoListener(mInfoListener);
		mediaPlayer.setOnPreparedListener(mPreparedListener);
		mediaPlayer.setOnSeekCompleteListener(mSeekListener);
		mediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangeListener);
		return true;
	}

	@Override
	public int getDuration()
	{
		return mDuration;
	}

	@Override
	public int getCurrentTime()
	{
		return mCurrentTime;
	}

	@Override
	public int getPreBufferTime()
	{
		// The current position stands in for pre-buffered time; no separate buffer measure is
		// kept.
		return mCurrentTime;
	}

	@Override
	public String getVersion()
	{
		// Joins manufacturer, model and OS release with hyphens, then adds a fixed suffix after a
		// slash.
		return Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE + "/ObtarioAndroidPlayer";
	}

	@Override
	public void setUserAgent(String strUserAgent)
	{
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceHolder)
	{
		mSurfaceHolder = surfaceHolder;
		// The player is bound in surfaceCreated, since MediaPlayer.setDisplay needs a surface that
		// exists.
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				mediaPlayer.setDisplay(mSurfaceHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}
		});
	}

	@Override
	public WGCODEPLAYER_STATE getState()
	{
		return nowState;
	}

	@Override
	public void open(String strUrl)
	{
		// Clears the same state as close(), so a reused player starts with no pending seek,
		// buffering or error flags.
		iTimeRecord = 0;
		iStartSeek = -1;

		isSeeking = false;
		bStartSeek = false;
		isError = false;
		isBuffer = false;
		isPause = false;

		iVideoWidth = 0;
		iVideoHeight = 0;

		mCurrentTime = 0;
		mDuration = 0;
		blockTime = 0;

		nowState = WGCODEPLAYER_STATE.STATE_CLOSED;

		try
		{
			// reset() returns the player to the idle state that setDataSource requires, whatever
			// state the previous item left it in.
			mediaPlayer.reset();
			
			Log.e("Rex", "setDataSouce="+strUrl);
			mediaPlayer.setDataSource(strUrl);
			// On API 21 and above, prepare blocks the calling thread and playback starts at once.
			// Below that, onPrepared reports CMD_OPEN later. On any exception the state stays
			// STATE_CLOSED and the listener gets onError, as for a playback error.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mediaPlayer.prepare();
				mediaPlayer.start();
			}else{
				mediaPlayer.prepareAsync();
			}
			} catch (Exception e) {
			e.printStackTrace();
			// Goes through the same error callback as playback errors, so isError is set and the
			// listener gets onError with unknown and IO codes.
			mErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	@Override
	public void start(int iSec)
	{
		mediaPlayer.start();

		if (iSec > 0)
		{
			// Seconds to milliseconds, e.g. 90 becomes 90000; zero or negative leaves no start
			// seek, so CMD_START comes at second 1.
			iStartSeek = iSec * 1000;
		}
	}

	@Override
	public void start()
	{
		mediaPlayer.start();
	}

	@Override
	public void stop()
	{
		// In the error state stop would only report another error, and the listener stops again.
		if (!isError)
			mediaPlayer.stop();
		// Reported synchronously on the caller's thread, unlike the posted events.
		listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_STOP);
		nowState = WGCODEPLAYER_STATE.STATE_STOP;
	}

	@Override
	public void pause()
	{
		mediaPlayer.pause();
		listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_PAUSE);
		nowState = WGCODEPLAYER_STATE.STATE_PAUSE;
		isPause = true;
	}

	@Override
	public void resume()
	{
		mediaPlayer.start();
		// nowState is left as is; the timer moves it to STATE_PLAY at the next step.
		listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_RESUME);
		isPause = false;
	}

	@Override
	public void close()
	{
		iTimeRecord = 0;
		iStartSeek = -1;

		isSeeking = false;
		bStartSeek = false;
		isError = false;
		isBuffer = false;
		isPause = false;

		iVideoWidth = 0;
		iVideoHeight = 0;

		mCurrentTime = 0;
		mDuration = 0;
		blockTime = 0;

		// Only a playing player is stopped here; resetting it is left to open().
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
		}

		nowState = WGCODEPLAYER_STATE.STATE_CLOSED;
	}

	@Override
	public void seek(int iSec)
	{
		Log.e("Rex", "seek="+iSec);
		
		// The next one-second step then reports CMD_SEEK, and clearing isPause lets stall counting
		// resume.
		isSeeking = true;
		isPause = false;
		mediaPlayer.seekTo(iSec * 1000);
		
		// From pause, playback restarts so the position can move and the seek be reported;
		// onSeekComplete also starts the player.
		if(nowState == WGCODEPLAYER_STATE.STATE_PAUSE){
			mediaPlayer.start();
		}
	}

	@Override
	public synchronized void release()
	{
		close();
		// The timer is cancelled before the player is released, because each tick queries
		// mediaPlayer. A tick already running is kept off the released player by the lock.
		timer.cancel();

		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(null);
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnVideoSizeChangedListener(null);
		mediaPlayer.setOnBufferingUpdateListener(null);
		mediaPlayer.setOnSeekCompleteListener(null);
		mediaPlayer.setOnInfoListener(null);

		mediaPlayer.release();
		nowState = WGCODEPLAYER_STATE.STATE_NONE;
	}

	@Override
	public int getVideoWidth()
	{
		return iVideoWidth;
	}

	@Override
	public int getVideoHeight()
	{
		return iVideoHeight;
	}

	private MediaPlayer.OnBufferingUpdateListener mBufferUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
	{
		@Override
		public void onBufferingUpdate(MediaPlayer mp, final int percent)
		{
			Log.e("Rex", "onBufferingUpdate: percent=" + percent);
			
			if (listener != null)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onBuffering(percent);
					}
				});
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompleteListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			Log.e("Rex", "onCompletion");
			
			// After an error, completion is not reported as end of content.
			if (listener != null && !isError)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onEndOfContent();
					}
				});
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer mp, final int what, final int extra)
		{
			Log.e("Rex", "onError: what=" + what);

			isError = true;

			if (listener != null)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onError(Integer.toString(what), Integer.toString(extra));
					}
				});
			}

			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener()
	{
		@Override
		public boolean onInfo(MediaPlayer mp, final int what, final int extra)
		{
			Log.e("Rex", "onInfo: what=" + what + ", iTimeRecord=" + iTimeRecord);			
			if (listener != null)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Buffering start and end become buffering events only once a nonzero
						// second has been recorded; before that, and for every other code, the
						// listener gets the raw codes as a status report.
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && iTimeRecord != 0)
						{
							listener.onBufferingBegin();
						}
						else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && iTimeRecord != 0)
						{
							listener.onBufferingEnd();
						}
						else
						{
							listener.onStatusReport(Integer.toString(what), Integer.toString(extra));
						}
					}
				});
			}

			return true;
		}
	};

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
	{
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			Log.e("Rex", "onPrepared");
			if (listener != null)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Log.e("Rex", "CMD_OPEN");
						listener.onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD.CMD_OPEN);
					}
				});
			}
		}
	};

	private MediaPlayer.OnSeekCompleteListener mSeekListener = new MediaPlayer.OnSeekCompleteListener()
	{
		@Override
		public void onSeekComplete(MediaPlayer mp)
		{
			Log.e("Rex", "onSeekComplete");
			try
			{
				// Playback restarts after every seek, including the start seek; an
				// IllegalStateException from a player in the wrong state is logged and ignored.
				mp.start();
			}
			catch (IllegalStateException e1)
			{
				e1.printStackTrace();
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener()
	{
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
		{
			Log.e("Rex", "onVideoSizeChanged: " + width + "x" + height);
			// A 0x0 report means the size is not known yet, so it neither replaces the stored size
			// nor reaches the listener.
			if (width != 0 && height != 0)
			{
				iVideoHeight = height;
				iVideoWidth = width;
				if (listener != null && mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Reads the fields when the runnable runs, so a later size change may
							// be the one reported.
							listener.onVideoSizeChange(iVideoWidth, iVideoHeight);
						}
					});
				}
			}
		}
	};
}
