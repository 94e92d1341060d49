/*
 * Wraps several playback engines behind one set of calls and creates only one of them, when
 * constructed. The constructor resolves a requested mode. Audio, smooth-streaming and
 * JELLBEANPLAYER are taken as given. The three decode values go through select_mode, which checks
 * the Android release and looks up the device's manufacturer and model in mode_table. Each public
 * method other than getVersion switches on m_iMode and forwards to that engine when its field is
 * non-null, otherwise falling through to a fixed default; audio mode keeps no engine and passes
 * the stored Context to static AudioPlayer and AudioService methods.
 */
package com.obtario.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.obtario.player.JellybeanPlayer.WG_JellyBeanPlayer;
import com.obtario.player.audioplayer.AudioPlayerListener;
import com.obtario.player.audioplayer.download.DownloadListener;
import com.obtario.player.audioplayer.service.AudioService;
import com.obtario.player.players.AudioPlayer;
import com.obtario.player.players.OpenMaxALPlayer;
import com.obtario.player.players.SmoothStreamPlayer;
import com.obtario.player.players.WGPlayer;
import com.obtario.player.status.WGplayerListener;

public class WalkPlayer
{
	public static final String TAG = "WalkPlayer";
	/**
	 * Public and not final, so an assignment anywhere changes what getVersion reports for every
	 * instance.
	 */
	public static String VERSION = "2.3.150512"; 
	
    /**
     * Model ids stored in column 0 of mode_table and returned by get_model; they only need to
     * differ from each other.
     */
    private static int MODEL_ALL 		= 0x00;
    private static int MODEL_NOTE_3 	= 0x01;
    private static int MODEL_FIG_A5 	= 0x02;
    private static int MODEL_ZTE_myPad_P4_Lite = 0x03;
    private static int MODEL_FIG_A2  	= 0x04;
    private static int MOEDL_SONY_4_4   = 0x05;
    
    /**
     * The decode modes double as column indexes into mode_table: 1 picks the column for a hard
     * request, 2 for soft and 3 for auto-detect.
     */
    public static final int HARD_DECODE_MODE = 0x01;
    public static final int SOFT_DECODE_MODE = 0x02;
    public static final int AUTO_DETECT_MODE = 0x03;
    
    /**
     * These values skip select_mode in the constructor and become m_iMode directly; they must stay
     * distinct from the decode values because every dispatch switch tests all of them together.
     */
    public static final int AUDIO_MODE =  4;
    public static final int SMOOTH_STREAMING_MODE = 5;
    
    public static final int JELLBEANPLAYER = 6;
    
    /**
     * Read once when the class is initialized, then compared against "4.0" in select_mode.
     */
    static String os_version = android.os.Build.VERSION.RELEASE;
    
    /**
     * Each row is a model id followed by the mode to use for a hard, soft or auto-detect request.
     * For example, an unlisted device asking for auto-detect reads row 0, column 3 and gets
     * HARD_DECODE_MODE, while a device matched as MOEDL_SONY_4_4 gets SOFT_DECODE_MODE for the
     * same request; MODEL_NOTE_3 always gets hard and the other three listed rows always soft.
     */
    private int[][] mode_table =
    	{
    		{MODEL_ALL, 				HARD_DECODE_MODE, SOFT_DECODE_MODE, HARD_DECODE_MODE},
    		{MODEL_NOTE_3, 				HARD_DECODE_MODE, HARD_DECODE_MODE, HARD_DECODE_MODE},
    		{MODEL_FIG_A5, 				SOFT_DECODE_MODE, SOFT_DECODE_MODE, SOFT_DECODE_MODE},
    		{MODEL_ZTE_myPad_P4_Lite, 	SOFT_DECODE_MODE, SOFT_DECODE_MODE, SOFT_DECODE_MODE},
    		{MODEL_FIG_A2, 				SOFT_DECODE_MODE, SOFT_DECODE_MODE, SOFT_DECODE_MODE},
    		{MOEDL_SONY_4_4, 			HARD_DECODE_MODE, SOFT_DECODE_MODE, SOFT_DECODE_MODE}
    	};

    private Context ctx = null;
    private OpenMaxALPlayer omxPlayer;
    private WG_JellyBeanPlayer jellyBeanPlayer;
    private SmoothStreamPlayer smoothStreamplayer;
    private WGPlayer gstreamerPlayer;
    /**
     * m_selectMode keeps the requested mode and m_iMode the mode used for dispatch; audio mode
     * leaves m_selectMode at 0. Both are public, and changing m_iMode later routes calls to an
     * engine field that was never filled, so the null checks skip them.
     */
    public int m_selectMode = 0;
	public int m_iMode = 0;
	
    /**
     * Joins manufacturer and model with one space, the form that get_model compares against its
     * exact strings.
     */
    private String get_device_id()
    {
    	return android.os.Build.MANUFACTURER
    			   + " " 
    			   + android.os.Build.MODEL;
    }  

    private int get_model()
    {
    	String device_id = get_device_id();
        
        String DEVICE_MANUFACTURER = android.os.Build.MANUFACTURER;
        String DEVICE_ANDROID_VERSION = android.os.Build.VERSION.RELEASE;
        
        // Exact, case-sensitive matches tried in order, so a listed identity never reaches the
        // version test below.
        if (device_id.equals("samsung SM-N900"))
    	{
        	return MODEL_NOTE_3;
    	}
        else if (device_id.equals("FIH A5"))
        {
        	return MODEL_FIG_A5;
        }
        else if (device_id.equals("ZTE myPad P4 Lite"))
        {
        	return MODEL_ZTE_myPad_P4_Lite;
        }
        else if (device_id.equals("FIH A2"))
        {
        	return MODEL_FIG_A2;
        }
        else if(compare_version(DEVICE_ANDROID_VERSION, "4.4") > 0 & DEVICE_MANUFACTURER.equals("Sony"))
        {
        	
        	Log.v("qqq", "android.os.Build.VERSION.RELEASE : " + android.os.Build.VERSION.RELEASE);
        	
        	return MOEDL_SONY_4_4;
        }
        
        // Any other device falls back to row 0 of mode_table.
        return MODEL_ALL;
    }
    
    /**
     * Compares dotted versions number by number, so "10" ranks above "4.4" and "4.4.2" above "4.4".
     * A part's leading digits count, and a missing part counts as 0.
     */
    private static int compare_version(String version, String other)
    {
    	// The dot is escaped because split takes a regular expression; an empty version yields one
    	// empty part, which counts as 0.
    	String[] v = version.split("\\."), o = other.split("\\.");
    	for (int i = 0; i < v.length || i < o.length; i++)
    	{
    		// Returns the first nonzero part difference, so only its sign matters: "4.4.2" against
    		// "4.4" gives 2 - 0 = 2 at the third part.
    		int diff = version_part(v, i) - version_part(o, i);
    		if (diff != 0)
    			return diff;
    	}
    	return 0;
    }

    private static int version_part(String[] parts, int i)
    {
    	// Cuts everything from the first non-digit on, so "0-rc1" becomes "0"; a part with no
    	// leading digit counts as 0, and a digit run too long for int makes parseInt throw
    	// NumberFormatException.
    	String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
    	return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Maps a requested decode mode to the one this device should use; mode must be 1, 2 or 3
     * because it indexes a mode_table column.
     */
    private int select_mode(int mode)
    {
    	int model = 0;

    	// The versions are compared number by number, so "4.4.2", "5.0" and "10" pass, and "2.3.6"
    	// falls through to software decoding.
    	if (compare_version(os_version, "4.0") >= 0)
    	{
    		int iRet = HARD_DECODE_MODE;
    		
    		model = get_model();
    		
    		Log.e("DETECT", "Target model = " + model);
    		
    		// Linear scan for the row whose first column equals the model id from get_model.
    		int table_len = mode_table.length;
    		
    		for (int i=0; i<table_len; i++)
    		{
    			if (mode_table[i][0] == model)
    			{
    				iRet = mode_table[i][mode];
    				Log.e("DETECT", "target mode = " + iRet);
    				return iRet;
    			}
    		}
    		Log.v("qqq", "mode");
    		// Reached only when no row matches; row 0, column 2 holds SOFT_DECODE_MODE.
    		return mode_table[0][SOFT_DECODE_MODE];
    	}
    	
    	return SOFT_DECODE_MODE;	// android 版本 < 4.0
    }
    
    
    /* *****************************************************************
	 * 				外部開放參數
	 ******************************************************************/
	public WalkPlayer(int iMode, Context ctx, SurfaceHolder surfaceHolder)
	{
		// Audio, smooth-streaming and JELLBEANPLAYER are used as given. Any other value is stored
		// in m_selectMode and resolved through select_mode, so it has to be one of the three
		// decode constants.
		if (iMode == AUDIO_MODE)
		{
			iMode = AUDIO_MODE;
			m_iMode = AUDIO_MODE;
		}
		else if (iMode == SMOOTH_STREAMING_MODE)
		{
			iMode = SMOOTH_STREAMING_MODE;
			m_selectMode = SMOOTH_STREAMING_MODE;
			m_iMode = SMOOTH_STREAMING_MODE;
		}
		else if (iMode == JELLBEANPLAYER) {
			iMode = JELLBEANPLAYER;
			m_selectMode = JELLBEANPLAYER;
			m_iMode = JELLBEANPLAYER;
		}
		else
		{
			m_selectMode = iMode;
			m_iMode = select_mode(iMode);
		}

		// Only the engine for the resolved mode is built; the other engine fields stay null for
		// the life of this object, which is why every later method checks its field before use.
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
			omxPlayer = new OpenMaxALPlayer(ctx, surfaceHolder);
			break;
		case SOFT_DECODE_MODE:
			gstreamerPlayer = new WGPlayer(ctx, surfaceHolder);
			break;
		case AUDIO_MODE:
			// Audio mode creates no engine; it keeps the Context for the static AudioPlayer calls
			// made by the later methods.
			setContext(ctx);
		    break;
		case SMOOTH_STREAMING_MODE:
			smoothStreamplayer = new SmoothStreamPlayer(ctx, surfaceHolder);
			break;
		case JELLBEANPLAYER:
			// The surface is handed to the new engine before init runs with the context.
			jellyBeanPlayer = new WG_JellyBeanPlayer();
			jellyBeanPlayer.setDisplay(surfaceHolder);
			jellyBeanPlayer.init(ctx, 0);
			break;
		}
	}
 
	private void setContext(Context ctx) {
		this.ctx = ctx;
	}
    
	/**
	 * strIdxUrl reaches the hard, soft and smooth-streaming engines only; audio and JELLBEANPLAYER
	 * modes ignore it, and audio mode starts at 0.
	 */
	public void Open(String strUrl, String strIdxUrl)
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.Open(strUrl, strIdxUrl);
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.Open(strUrl, strIdxUrl);
			break;
		case AUDIO_MODE:
		    AudioPlayer.open(ctx, strUrl, 0);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.Open(strUrl, strIdxUrl);
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.open(strUrl);
			break;
		}
	}
	
	/**
	 * Same routing as the two-argument Open, with startTime forwarded to each engine.
	 */
	public void Open(String strUrl, String strIdxUrl, int startTime)
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.Open(strUrl, strIdxUrl, startTime);
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.Open(strUrl, strIdxUrl, startTime);
			break;
		case AUDIO_MODE:
			AudioPlayer.open(ctx, strUrl, startTime);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.Open(strUrl, strIdxUrl, startTime);
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.open(strUrl, startTime);
			break;
		}
	}
	
	/**
	 * The audio case has no null check and relies on the Context stored by the constructor.
	 */
	public void resume()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.resume();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.resume();
			break;
		case AUDIO_MODE:
			AudioPlayer.resume(ctx);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.resume();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.resume();
			break;
		}
	}
	
	/**
	 * The JELLBEANPLAYER case calls the same engine pause that onPause uses.
	 */
	public void pause()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.pause();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.pause();
			break;
		case AUDIO_MODE:
			AudioPlayer.pause(ctx);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.pause();
			break;
		case JELLBEANPLAYER:
			Log.v("Dana", "outer pause");
			if (jellyBeanPlayer != null) {
				Log.v("Dana", "inner pause");
				jellyBeanPlayer.pause();
			}
			break;
		}
	}

	public void stop()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.stop();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.stop();
			break;
		case AUDIO_MODE:
			AudioPlayer.stop(ctx);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.stop();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.stop();
			break;
		}
	}
	
	/**
	 * Frees the engine through onDestroy, or release for JELLBEANPLAYER; audio mode has no case,
	 * so nothing is freed for it here. The routing matches onDestroy.
	 */
	public void release()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.onDestroy();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.onDestroy();
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.onDestroy();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.release();
			break;
		}
	}

	/**
	 * iSec is passed unchanged to every engine, with no unit conversion here.
	 */
	public void Seek(int iSec)
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.Seek(iSec);
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.Seek(iSec);
			break;
		case AUDIO_MODE:
		    AudioPlayer.seek(ctx, iSec);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.Seek(iSec);
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.seek(iSec);
			break;
		}
	}
	
	/**
	 * Returns 0 when the engine field is null; audio mode always asks AudioPlayer.
	 */
	public int getDuration()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	return omxPlayer.getDuration();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	return gstreamerPlayer.getDuration();
			break;
		case AUDIO_MODE:
			return AudioPlayer.getDuration();
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				return smoothStreamplayer.getDuration();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				return jellyBeanPlayer.getDuration();
			break;
		}

		return 0;
	}
		
	public int getCurrentTime()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
				return omxPlayer.getCurrentTime();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	return gstreamerPlayer.getCurrentTime();
			break;
		case AUDIO_MODE:
	    	return (AudioPlayer.getCurrentTime());
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				return smoothStreamplayer.getCurrentTime();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				return jellyBeanPlayer.getCurrentTime();
			break;
		}

		return 0;
	}

	/**
	 * Audio mode has no case and gets 0; the last case needs no break because it ends the switch.
	 * getVideoHeight follows the same rules.
	 */
	public int getVideoWidth()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
				return omxPlayer.getVideoWidth();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	return gstreamerPlayer.getVideoWidth();
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				return smoothStreamplayer.getVideoWidth();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				return jellyBeanPlayer.getVideoWidth();
		}

		return 0;
	}

	public int getVideoHeight()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	return omxPlayer.getVideoHeight();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	return gstreamerPlayer.getVideoHeight();
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				return smoothStreamplayer.getVideoHeight();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				return jellyBeanPlayer.getVideoHeight();
		}
		return 0;
	}
    
	/**
	 * Starts from "-1" and keeps it unless an engine reports a value; smooth-streaming always
	 * yields "-1", and the audio value is turned into text by appending it to a StringBuffer.
	 */
	public String getBitRate()
	{
		String strRet = "-1";
		
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	strRet = omxPlayer.getBitRate();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	strRet = gstreamerPlayer.getBitRate();
			break;
		case AUDIO_MODE:
			strRet = new StringBuffer().append(AudioPlayer.getBitRate()).toString();
			break;
		case SMOOTH_STREAMING_MODE:
			if(smoothStreamplayer !=null)
				strRet = "-1";
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
			strRet = jellyBeanPlayer.getBitrate();
			break;
		}
		
		return strRet;
	}
	public String getVersion()
	{
		return VERSION;
	}
	
	/**
	 * Audio mode reports 1 stream; smooth-streaming and a null engine both report -1.
	 */
	public int getStreamAmount()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	return omxPlayer.getStreamAmount();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	return gstreamerPlayer.getStreamAmount();
			break;
		case AUDIO_MODE:
			return 1;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				return -1;
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				return jellyBeanPlayer.getStreamAmount();
		}
		return -1;
	}

	/**
	 * Returns null for audio and JELLBEANPLAYER modes or a null engine. In the hard-decode case
	 * the break is not governed by the if, so control never falls into the soft-decode case.
	 */
	public byte[] getKeyFrame(int sec)
	{
        byte[] data = null;
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	data = omxPlayer.getKeyFrame(sec);
		    	break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	data = gstreamerPlayer.getKeyFrame(sec);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				data = smoothStreamplayer.getKeyFrame(sec);
			break;
		}

		return data;
	}
	
	/**
	 * Falls back to 10 whenever no engine answers, including a null engine field.
	 */
	public int getState()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	return omxPlayer.getState();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	return gstreamerPlayer.getState();
			break;
		case AUDIO_MODE:
			return AudioPlayer.getState();
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				return smoothStreamplayer.getState();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				return jellyBeanPlayer.getState();
			break;
		}

		return 10;
	}
	
	public void setUserAgent(String strUserAgent)
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.setUserAgent(strUserAgent);
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.setUserAgent(strUserAgent);
			break;
		case AUDIO_MODE:
			AudioPlayer.setUserAgent(strUserAgent);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.setUserAgent(strUserAgent);
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.setUserAgent(strUserAgent);
			break;
		}
	}
		
	/**
	 * In audio mode the listener goes to a static setter on AudioService instead of an engine
	 * instance.
	 */
	public void setLinstener(WGplayerListener listener)
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.setLinstener(listener);
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.setLinstener(listener);
			break;
		case AUDIO_MODE:
			AudioService.setWGplayerListener(listener);
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.setLinstener(listener);
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.setLinstener(listener);
		}
	}
	
	/**
	 * Audio-player and download listeners apply only in audio mode; in every other mode these
	 * overloads do nothing.
	 */
	public void setLinstener(AudioPlayerListener mAudioPlayerListener){
		switch (m_iMode)
		{
		case AUDIO_MODE:
			AudioService.setAudioPlayerListener(mAudioPlayerListener);
		}
	}

	public void setLinstener(DownloadListener mDownloadListener){
		switch (m_iMode)
		{
		case AUDIO_MODE:
			AudioService.setDownloadListener(mDownloadListener);
		}
	}


	/**
	 * Only the hard and soft decode engines take this flag; the other modes ignore it.
	 */
	public void enableBitrateChange(boolean isBitrateChangeOnDemand)
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.enableBitrateChange(isBitrateChangeOnDemand);
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.enableBitrateChange(isBitrateChangeOnDemand);
			break;
		}
	}

	/**
	 * Reads the engine's isBusy field directly; false in every other mode or when the engine is
	 * null. bFileEnding follows the same pattern.
	 */
	public boolean isBusy()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	return omxPlayer.isBusy;
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	return gstreamerPlayer.isBusy;
			break;
		}

		return false;
	}
	
	public boolean bFileEnding()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	return omxPlayer.bFileEnding;
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	return gstreamerPlayer.bFileEnding;
			break;
		}

		return false;
	}
		
	/**
	 * Audio mode has no case here, and JELLBEANPLAYER maps to the engine's pause, the same call
	 * pause() makes.
	 */
	public void onPause()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.onPause();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.onPause();
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.onPause();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.pause();
			break;
		}
	}
	
	/**
	 * Mirrors onPause: audio mode is skipped, and JELLBEANPLAYER maps to the engine's resume.
	 */
	public void onResume()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.onResume();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.onResume();
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.onResume();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.resume();
			break;
		}
	}

	/**
	 * Same routing as release, including the missing audio case.
	 */
	public void onDestroy()
	{
		switch (m_iMode)
		{
		case HARD_DECODE_MODE:
		    if(omxPlayer != null)
		    	omxPlayer.onDestroy();
			break;
		case SOFT_DECODE_MODE:
		    if(gstreamerPlayer != null)
		    	gstreamerPlayer.onDestroy();
			break;
		case SMOOTH_STREAMING_MODE:
			if (smoothStreamplayer != null)
				smoothStreamplayer.onDestroy();
			break;
		case JELLBEANPLAYER:
			if (jellyBeanPlayer != null)
				jellyBeanPlayer.release();
			break;
		}
	}
}
