/*
 * Callbacks reporting the progress, completion and errors of an HTTP request.
 */
package com.obtario.player.JellybeanPlayer.devicesystemmanagement;

public interface HLS_HttpRequestEventListener 
{
	public int onHttpFileProcessStatus(String msg);
	public int onHttpRequestFinished(String msg);
	public int onError(String msg);
}
