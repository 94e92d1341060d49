package com.obtario.player.JellybeanPlayer.statemanagement;

import com.obtario.player.JellybeanPlayer.devicesystemmanagement.HLSManager;

/**
 * Messages that HLSManager sends back to the player from its request threads.
 */
public interface PlayerControlEventListener {

	/**
	 * A playlist, chunklist or segment request failed; the caller ignores the returned value.
	 */
	public int onError(HLSManager.HLSManagerErrorCode errCode, String strMessage);

	/**
	 * The playlist and chunklist have been read; isReload is true when the chunklist was only reloaded.
	 */
	public int streamDataReadCompleted(boolean isReload);

	/**
	 * Segment downloadFileIndex has been written to strfilePath, a name inside the storage folder.
	 */
	public int downloadfileCompeleted(int downloadFileIndex, String strfilePath);
}
