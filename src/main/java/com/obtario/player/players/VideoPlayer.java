package com.obtario.player.players;

import android.content.Context;
import android.view.SurfaceHolder;

import com.obtario.player.status.WGplayerListener;

/** Video playback that OpenMaxALPlayer and WGPlayer share (work in progress). */
public class VideoPlayer
{
	public boolean isBusy = false;
	public boolean bFileEnding = false;

	public VideoPlayer(Context ctx, SurfaceHolder surfaceHolder) {}
	public void Open(String strUrl, String strIdxUrl) { Open(strUrl, strIdxUrl, 0); }
	public void Open(String strUrl, String strIdxUrl, int startTime) {}
	public void pause() {}
	public void resume() {}
	public void stop() {}
	public void Seek(int iSec) {}
	public int getDuration() { return 0; }
	public int getCurrentTime() { return 0; }
	public int getVideoWidth() { return 0; }
	public int getVideoHeight() { return 0; }
	public String getBitRate() { return "-1"; }
	public int getStreamAmount() { return -1; }
	public byte[] getKeyFrame(int sec) { return null; }
	public int getState() { return 0; }
	public void setUserAgent(String strUserAgent) {}
	public void setLinstener(WGplayerListener listener) {}
	public void enableBitrateChange(boolean isBitrateChangeOnDemand) {}
	public void onPause() {}
	public void onResume() {}
	public void onDestroy() {}
}
