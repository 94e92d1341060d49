/*
 * Runs one clip for the player: setUri and setSurface come first, then open starts a video thread
 * and an audio thread that each open the URI on their own extractor. pause, resume and stop
 * forward to both threads, and before open they return without effect.
 */
package com.obtario.player.JellybeanPlayer.decodemanagement;

import android.graphics.Point;
import android.util.Log;
import android.view.Surface;

import com.obtario.player.JellybeanPlayer.WG_JellyBeanPlayer;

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

	/**
	 * Starts a video and an audio thread on the URI given to setUri; the result is -1 when the video
	 * source can't be opened.
	 */
	public int open() {
		Log.v("decoder", "mDecodeManager : " + mDecodeManager.getUri());

		pvt = new PlayerVideoThread(mDecodeManager, _surface, mDecodeEventListener);
		// Runs on the caller's thread before either thread starts; a file with no video track
		// still yields 0, and the video thread then logs and exits.
		int result = pvt.loadMediaFileInfo(getUri());
		pvt.start();
		pat = new PlayerAudioThread(mDecodeManager);
		pat.start();

		return result;
	}

	public void pause() {
		if(pvt == null ) {
			return;
		}
		pvt.setPause();
		pat.setPause();
	}

	public void resume() {
		if(pvt == null ) {
			return;
		}
		pvt.setPlay();
		pat.setPlay();
	}

	public void stop() {
		if(pvt != null) {
			close();
		}
	}

	public Point getResolution() {
		// Before open the size reads as 0 by 0 and the time below as 0.
		if(pvt == null) {
			return new Point();
		} else {
			return pvt.getResolution();
		}
	}
	
	public int getFileCurrentTimeMS() {
		if(pvt == null) {
			return 0;
		} else {
			return pvt.getCurrentTimeMS();
		}
	}
	
	public void close() {
		if((pvt != null) || (pat != null)) {
			// Both loops are flagged before their decoders are released.
			pvt.stoprunningThread();
			pat.stoprunningThread();
			pvt.release();
			pat.release();
		}
	}

}
