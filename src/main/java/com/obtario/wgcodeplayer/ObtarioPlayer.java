package com.obtario.wgcodeplayer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The player the music service and the video screen use. It plays through the android
 * MediaPlayer (WGNativePlayer, initNative) or through a WalkPlayer of one mode (initWG). The
 * ..._FILEPLAN_PLAYER types read the choice from a properties file:
 *   player_type=native|wgplayer         the player (default: native for music, wgplayer for video)
 *   wgplayer_decode_mode=hard|soft|auto WalkPlayer's video decoding (default: auto)
 *   native_music_models=MODEL,MODEL     android.os.Build.MODEL values that play music natively
 * A missing file or key keeps the default.
 */
public class ObtarioPlayer
{
	private static final String TAG = "ObtarioPlayer";

	public static final String KEY_PLAYER_TYPE = "player_type";
	public static final String KEY_DECODE_MODE = "wgplayer_decode_mode";
	public static final String KEY_NATIVE_MUSIC_MODELS = "native_music_models";

	public enum PLAYER_TYPE
	{
		PLAYER_TYPE_MUSIC_FILEPLAN_PLAYER,
		PLAYER_TYPE_WGPLAYER_FILEPLAN_PLAYER,
		PLAYER_TYPE_NATIVEMEDIAPLAYER,
		PLAYER_TYPE_WGPLAYER,
		PLAYER_TYPE_NEXPLAYER
	}

	/**
	 * Whether this device model is one that plays music through the native player.
	 */
	public enum PLAYER_TYPE_MUSIC
	{
		NATIVE_TYPE_MODEL,
		WG_TYPE_MODEL
	}

	public enum WGPLAYER_TYPE
	{
		WGPLAYER_TYPE_HARD_DECODE_MODE,
		WGPLAYER_TYPE_SOFT_DECODE_MODE,
		WGPLAYER_TYPE_AUTO_DETECT_MODE
	}

	private Context 				mContext;
	private Handler 				mHandler;

	private PLAYER_TYPE 			nowPlayerType;
	private PLAYER_TYPE_MUSIC 		nowPlayerTypeMusic = PLAYER_TYPE_MUSIC.WG_TYPE_MODEL;
	private WGPLAYER_TYPE 			nowWGPlayerType = WGPLAYER_TYPE.WGPLAYER_TYPE_AUTO_DETECT_MODE;

	private SurfaceHolder 			mSurfaceHolder;
	private WGCodePlayerListener 	listener;
	private WGCodePlayer 			player;
	private WGWalkPlayer 			wgPlayer;

	public ObtarioPlayer(Context ctx, Handler handler, PLAYER_TYPE ePlayerType, String strPropertiesPath)
	{
		mContext = ctx;
		mHandler = handler;
		nowPlayerType = ePlayerType;

		if (ePlayerType == PLAYER_TYPE.PLAYER_TYPE_MUSIC_FILEPLAN_PLAYER || ePlayerType == PLAYER_TYPE.PLAYER_TYPE_WGPLAYER_FILEPLAN_PLAYER)
		{
			readFilePlan(ePlayerType, strPropertiesPath);
		}
	}

	private void readFilePlan(PLAYER_TYPE ePlan, String strPropertiesPath)
	{
		nowPlayerType = (ePlan == PLAYER_TYPE.PLAYER_TYPE_MUSIC_FILEPLAN_PLAYER) ? PLAYER_TYPE.PLAYER_TYPE_NATIVEMEDIAPLAYER : PLAYER_TYPE.PLAYER_TYPE_WGPLAYER;

		Properties plan = new Properties();
		try (InputStream in = new FileInputStream(strPropertiesPath))
		{
			plan.load(in);
		}
		catch (IOException e)
		{
			Log.i(TAG, "no player plan, defaults apply: " + e.getMessage());
		}

		String strType = plan.getProperty(KEY_PLAYER_TYPE, "").trim();
		if (strType.equalsIgnoreCase("native"))
		{
			nowPlayerType = PLAYER_TYPE.PLAYER_TYPE_NATIVEMEDIAPLAYER;
		}
		else if (strType.equalsIgnoreCase("wgplayer"))
		{
			nowPlayerType = PLAYER_TYPE.PLAYER_TYPE_WGPLAYER;
		}

		String strMode = plan.getProperty(KEY_DECODE_MODE, "").trim();
		if (strMode.equalsIgnoreCase("hard"))
		{
			nowWGPlayerType = WGPLAYER_TYPE.WGPLAYER_TYPE_HARD_DECODE_MODE;
		}
		else if (strMode.equalsIgnoreCase("soft"))
		{
			nowWGPlayerType = WGPLAYER_TYPE.WGPLAYER_TYPE_SOFT_DECODE_MODE;
		}

		for (String strModel : plan.getProperty(KEY_NATIVE_MUSIC_MODELS, "").split(","))
		{
			if (strModel.trim().equals(Build.MODEL))
			{
				nowPlayerTypeMusic = PLAYER_TYPE_MUSIC.NATIVE_TYPE_MODEL;
			}
		}
	}

	public PLAYER_TYPE getNowPlayerType()
	{
		return nowPlayerType;
	}

	public PLAYER_TYPE_MUSIC getNowPlayerTypeMusic()
	{
		return nowPlayerTypeMusic;
	}

	public WGPLAYER_TYPE getNowWGPlayerType()
	{
		return nowWGPlayerType;
	}

	/**
	 * Kept until initNative or initWG builds the player.
	 */
	public void setDisplay(SurfaceHolder surfaceHolder)
	{
		mSurfaceHolder = surfaceHolder;
	}

	public void initNative()
	{
		player = new WGNativePlayer(mHandler);
		player.init();
		if (mSurfaceHolder != null)
		{
			player.setDisplay(mSurfaceHolder);
		}
		player.setListener(listener);
	}

	/**
	 * iMode is WalkPlayer's: 1 hard decoding, 2 soft decoding, 3 auto detect, 4 audio. A null
	 * surfaceHolder takes the one setDisplay gave. When the plan chose the native player, that is
	 * used instead.
	 */
	public void initWG(int iMode, SurfaceHolder surfaceHolder)
	{
		if (nowPlayerType == PLAYER_TYPE.PLAYER_TYPE_NATIVEMEDIAPLAYER)
		{
			initNative();
			return;
		}
		wgPlayer = new WGWalkPlayer(iMode, mContext, surfaceHolder != null ? surfaceHolder : mSurfaceHolder, mHandler);
		player = wgPlayer;
		player.init();
		player.setListener(listener);
	}

	public void setUserAgent(String strUserAgent)
	{
		player.setUserAgent(strUserAgent);
	}

	public String getVersion()
	{
		return player.getVersion();
	}

	public void setListener(WGCodePlayerListener listener)
	{
		this.listener = listener;
		if (player != null)
		{
			player.setListener(listener);
		}
	}

	public void open(String strUrl)
	{
		player.open(strUrl);
	}

	/**
	 * iSec greater than 0 is the second playback begins at.
	 */
	public void start(int iSec)
	{
		player.start(iSec);
	}

	public void pause()
	{
		player.pause();
	}

	public void resume()
	{
		player.resume();
	}

	public void stop()
	{
		player.stop();
	}

	public void close()
	{
		player.close();
	}

	public void seek(int iSec)
	{
		player.seek(iSec);
	}

	public void release()
	{
		player.release();
	}

	public WGCodePlayer.WGCODEPLAYER_STATE getState()
	{
		return player.getState();
	}

	public int getDuration()
	{
		return player.getDuration();
	}

	public int getCurrentTime()
	{
		return player.getCurrentTime();
	}

	public int getPreBufferTime()
	{
		return player.getPreBufferTime();
	}

	/**
	 * The activity's pause and resume for WalkPlayer's video decoders; the native player ignores
	 * them.
	 */
	public void doWGPlayerPause()
	{
		if (wgPlayer != null)
		{
			wgPlayer.getWalkPlayer().onPause();
		}
	}

	public void doWGPlayerResume()
	{
		if (wgPlayer != null)
		{
			wgPlayer.getWalkPlayer().onResume();
		}
	}
}
