package com.obtario.player.JellybeanPlayer.decodemanagement;

import android.graphics.Point;
import android.util.Log;
import android.view.Surface;

import com.obtario.player.JellybeanPlayer.WG_JellyBeanPlayer;

/**
 * Keeps the URI, surface and listener for one clip, plus the video and audio threads it reports
 * on.
 */
public class DecodeManager {
	// URI
	private String decodeVideoURI = "";

	private String uri = "";
	private Surface _surface;
	private WG_JellyBeanPlayer _player;
	private PlayerVideoThread pvt;
	private PlayerAudioThread pat;
	private DecodeManager mDecodeManager;
	private DecodeEventListener mDecodeEventListener;

	public DecodeManager(WG_JellyBeanPlayer player, DecodeEventListener listener) {
		_player = player;
		mDecodeManager = this;
		mDecodeEventListener = listener;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int setSurface(Surface surface) {
		_surface = surface;
			
		return 0;
	}

	public int open() {
		// Only logs the URI given to setUri; nothing is opened here, and the result is always 0.
		Log.v("decoder", "mDecodeManager : " + mDecodeManager.getUri());

		return 0;
	}

	public void pause() {
		if(pvt == null ) {
			return;
		}
	}

	public void resume() {
		if(pvt == null ) {
			return;
		}
	}

	public void stop() {
		if(pvt != null) {
			close();
		}
	}

	public Point getResolution() {
		// With no video thread the size is an empty point, (0, 0).
		if(pvt == null) {
			return new Point();
		} else {
			return pvt.getResolution();
		}
	}
	
	public int getFileCurrentTimeMS() {
		// Position is 0 until a video thread exists; after that it is the last frame's time in ms.
		if(pvt == null) {
			return 0;
		} else {
			return pvt.getCurrentTimeMS();
		}
	}
	
	public void close() {
		if((pvt != null) || (pat != null)) {
		}
	}

}
