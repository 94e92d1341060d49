/*
 * Callback the video thread invokes with its DecodeManager at end of stream.
 */
package com.obtario.player.JellybeanPlayer.decodemanagement;

public interface DecodeEventListener {

	public int videoClipPlayToEnd(DecodeManager clip);
}
