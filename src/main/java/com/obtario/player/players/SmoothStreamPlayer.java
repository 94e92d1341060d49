package com.obtario.player.players;

import android.content.Context;
import android.view.SurfaceHolder;

import com.obtario.player.status.WGplayerListener;

public class SmoothStreamPlayer
{
	public SmoothStreamPlayer(Context ctx, SurfaceHolder surfaceHolder) {}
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
	public byte[] getKeyFrame(int sec) { return null; }
	public int getState() { return 0; }
	public void setUserAgent(String strUserAgent) {}
	public void setLinstener(WGplayerListener listener) {}
	public void onPause() {}
	public void onResume() {}
	public void onDestroy() {}
}
