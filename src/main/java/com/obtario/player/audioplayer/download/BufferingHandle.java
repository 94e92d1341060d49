/*
 * Runs one background thread that waits for a given downloaded block and then resumes playback.
 * begin() fires onBufferingBegin and starts a Handler thread. The Handler polls the Downloader's
 * last downloaded index and reports progress through onBuffering on each pass. It stops when the
 * target index arrives, when the shared StateManager reads STOPPED, or when the downloader is
 * null. When the block arrives, the Handler ends buffering, sets PAUSED and calls play(). The
 * single instance shares its TAG and thread fields with every caller.
 */
package com.obtario.player.audioplayer.download;

import android.util.Log;

import com.obtario.player.Download.DownloadMessageObserver;
import com.obtario.player.audioplayer.WGPlayer2;
import com.obtario.player.audioplayer.state.State;
import com.obtario.player.audioplayer.state.StateManager;
import com.obtario.player.players.ExceptionPitcher;
import com.obtario.player.players.Sleeper;
import com.obtario.player.status.WGplayerListener;

public class BufferingHandle {
	/**
	 * Created eagerly and reached only through getInstance(), because the constructor is private,
	 * so every caller shares bufThread and TAG.
	 */
	private static BufferingHandle mInstance = new BufferingHandle();
	private String TAG = "BufferingHandle";
	
	public static BufferingHandle getInstance(){
		return mInstance;
	}
	
	private BufferingHandle(){
		
	}
	
	/**
	 * Kept only to tell whether a buffering loop is still running; it is replaced once the old
	 * thread has ended.
	 */
	private Thread bufThread = null;
	public void begin(WGPlayer2 wgplayer, WGplayerListener wgplayerListenerObs
			,int fileIdx, Downloader downloader) {
		// Set before the alive check, so even a rejected call retags the log lines of a running
		// Handler, which reads this outer field.
		TAG = "BufferingHandle" + ".file" + fileIdx;
		Log.i(TAG, "start()");
		
		// Only one buffering loop runs at a time. A second begin() while a Handler is alive is
		// dropped, even if it asks for a different file index.
		if(bufThread != null && bufThread.isAlive()){
			Log.d(TAG, "notifyOnBufferingBegin(): Already have the alive bufferingThread! return");
			return;
		}
			
		// No thread is started without a listener, because the Handler's end and error callbacks
		// call it directly.
		if(wgplayerListenerObs == null){
			ExceptionPitcher.throwException(TAG + " notifyOnBufferingBegin(): wgplayerListenerObs == null return");
			return;
		}
		
		// Fired on the caller's thread before the Handler starts, so onBufferingBegin comes before
		// any onBuffering or onBufferingEnd from this call.
		wgplayerListenerObs.onBufferingBegin();
		startHandler(wgplayer, wgplayerListenerObs, fileIdx, downloader);
	}
	
	private void startHandler(WGPlayer2 wgplayer, WGplayerListener wgplayerListenerObs
			,int fileIdx, Downloader downloader){
		Log.i(TAG, "build");
		bufThread =	new Thread(
					new Handler(wgplayer, wgplayerListenerObs, fileIdx, downloader));
		bufThread.start();
	}
	
	private class Handler implements Runnable{
		private int fileIndex = -1; //fileIndex: the index of downloadTarget. 
		
		private Downloader mDownloader = null;
		private WGplayerListener mWGplayerListener = null;
		private WGPlayer2 mWGPlayer = null;
		
		public Handler(WGPlayer2 wgplayer, WGplayerListener wgplayerListenerObs
				,int fileIdx, Downloader downloader){
			this.fileIndex = fileIdx;
			
			this.mWGPlayer = wgplayer;
			this.mWGplayerListener = wgplayerListenerObs;
			this.mDownloader = downloader;
		}
		
		@Override
		public void run() {
			// A target index at or beyond the downloader's block count ends buffering at once and
			// leaves the state STOPPED. A null downloader is left to the loop's check.
			if(mDownloader != null && fileIndex >= mDownloader.getTotalFileAmount()){
    			Log.v(TAG, "startBufferingThread(): [The Target File is Out Of Scope] fileIndex = " + fileIndex 
    					+ "; getTotalFileAmount = " + mDownloader.getTotalFileAmount());
    			
    			bufferingFailure(mWGplayerListener, "The Target File is Out Of Scope");
    			return;
    		}
			
			// Exits when another component sets STOPPED, when the downloader is null (reported as
			// a failure), or when the target block has arrived and play() was attempted. A busy
			// player only postpones the exit to a later pass.
			while(true){
        		if (StateManager.getInstance().get() == State.STOPPED 
        				|| isDownloaderNull(mWGplayerListener, mDownloader)){ 
        			break;
        		}
        		
        		if(isSuccessfullyDownloadTarget(mWGPlayer, mWGplayerListener, fileIndex, mDownloader)){
        			Log.v(TAG, "run(): Target File " + fileIndex + "was Successfully Download! "
        					+ "LastDownloadedFile: " + mDownloader.getLastDownloadedIndex());
        			break;
        		}
        		
        		// Progress comes from DownloadMessageObserver, not from this Handler's Downloader,
        		// so the value is whatever that observer last recorded.
        		int pg_BufferingValue = DownloadMessageObserver.getProgressdata();
        		if(mWGplayerListener != null){
					mWGplayerListener.onBuffering(pg_BufferingValue);
				}
        		
        		Sleeper.sleep(30);
			}
			Log.e(TAG, "No more onBufferingEnd()");
		}
		
		/**
		 * Returns true once the last finished index reaches fileIdx, e.g. target 4 with last index
		 * 5, since the Downloader fetches blocks in increasing order. Returns false while the
		 * player is busy, so the loop polls again. A failed play() still returns true after
		 * setting STOPPED, breaking the player off and raising onError.
		 */
		private boolean isSuccessfullyDownloadTarget(WGPlayer2 wgplayer, WGplayerListener wgplayerListenerObs
									, int fileIdx, Downloader downloader){
			boolean isSuccessfullyDownload = false;
			
			if(downloader.getLastDownloadedIndex() >= fileIdx){
				if(wgplayer.isBusy()){
					Log.e(TAG, "WGPlayer is busy!");
					return false;
				}
				
				wgplayerListenerObs.onBufferingEnd();
						
				// play() runs with the state already PAUSED; if play() throws, the state is
				// overwritten with STOPPED.
				StateManager.getInstance().set(State.PAUSED, 
							TAG + " startBufferingThread(): The Target File was successfully downloaded");
				
				try{
					wgplayer.play();
				}catch(Exception e){
					e.printStackTrace();
					StateManager.getInstance().set(State.STOPPED, 
							TAG + " startBufferingThread: " + "Resume the sound failure!");
					if (wgplayer != null) {
						wgplayer.breakAll();
					}
					
					wgplayerListenerObs.onError("Try auto resume is failure!" + e.getMessage());
				}
				
				isSuccessfullyDownload = true;
			}
			
			return isSuccessfullyDownload;
		}
		
		/**
		 * Reports the null case through bufferingFailure, so a true result means onBufferingEnd
		 * has fired and the state is STOPPED.
		 */
		private boolean isDownloaderNull(WGplayerListener wgplayerListenerObs 
											, Downloader downloader){
			boolean isNull = false;
			if(downloader == null ){
    			Log.d(TAG, "isDownloaderNull(): downloader == null");
				bufferingFailure(wgplayerListenerObs, "downloader == null");
				isNull = true;
    		}
			
			return isNull;
		}
		
		/**
		 * Common end path for failed buffering: onBufferingEnd comes first, then STOPPED, which
		 * also ends the polling loop on its next check.
		 */
		private void bufferingFailure(WGplayerListener wgplayerListenerObs , String reason){
			wgplayerListenerObs.onBufferingEnd();
			
			StateManager.getInstance().set(State.STOPPED, 
					TAG + " startBufferingThread: " + reason);	
		}
	}
}
