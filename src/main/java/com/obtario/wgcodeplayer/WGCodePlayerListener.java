package com.obtario.wgcodeplayer;

/**
 * Events a WGCodePlayer reports to its user. The players deliver them on the Handler they were
 * given, so a listener may touch the UI.
 */
public interface WGCodePlayerListener
{
	/**
	 * The commands whose completion is reported through onAsyncCmdComplete.
	 */
	public enum WGCODEPLAYER_ASYNC_CMD
	{
		CMD_OPEN, CMD_START, CMD_STOP, CMD_PAUSE, CMD_RESUME, CMD_SEEK
	}

	public void onAsyncCmdComplete(WGCODEPLAYER_ASYNC_CMD eAsyncCMD);

	public void onBuffering(int iPercent);

	public void onBufferingBegin();

	public void onBufferingEnd();

	public void onEndOfContent();

	public void onError(String strErrorCode, String strErrorMsg);

	/**
	 * Playback position in whole seconds.
	 */
	public void onTime(int iSec);

	public void onStatusReport(String strStateCode, String strStateMsg);

	public void onVideoSizeChange(int iWidth, int iHeight);
}
