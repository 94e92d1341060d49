/*
 * Downloads the blocks of an HLS stream one at a time on a background thread and reports progress
 * to a DownloadListener and a WGplayerListener. The constructor opens the stream through HLS and
 * throws if it has no blocks. start() stops any earlier download thread, waits for it to end,
 * resets the counters and launches Downloadable from a chosen index. The loop fetches blocks in
 * order and retries failures, except for a fixed set of HTTP errors. It pauses while it is
 * FORWARD_AMOUNT or more blocks ahead of the index reported through updateDecodedFileIdx, and
 * calls stop() after the last block.
 */
package com.obtario.player.audioplayer.download;

import android.util.Log;

import com.obtario.player.Download.HLS;
import com.obtario.player.StorageIO.StorageIO;
import com.obtario.player.audioplayer.service.ValueRecoder;
import com.obtario.player.players.Sleeper;
import com.obtario.player.status.WGplayerListener;

import java.io.File;

public class Downloader{ 
    public final static String TAG = "Downloader";

    private int fileAmount = 0; //HLS numofBlock
    private int currentDownloadingIdx = 0;
    /**
     * -1 means no block has finished since the last start(); BufferingHandle compares this value
     * with its target index.
     */
    private int lastDownloadedFileIdx = -1;
    private int alreadyDownloadAmount = 0;
    
    private boolean isDownloaderReady = false;
    private boolean isAllTagSuccessfullyDownload = false;
    /**
     * volatile because stop() can be called from another thread while the download thread reads
     * the flag through isDownloadStop().
     */
    private volatile boolean isInterruptDownloader = false;
    
    private String storagePathForHLS = "";
    private HLS mHLS = null;
    private Thread downloadthread = null;
    private ProgressNotifier mNotifier = null;
    
    private WGplayerListener mWGplayerListener = null;
    
    
    private String errMsg = "";
    
    /**
     * Returns the last error text and clears it, so each error is handed out once.
     */
    public String getErrMsg(){
    	String err = errMsg;
    	errMsg = "";
    	return err;
    }
    	
    public String getPath(){
    	return mHLS.getMusicPath();
    }
	
    public void addListener(WGplayerListener wgplayerListenerObs){
        mWGplayerListener = wgplayerListenerObs;
    }
	
	public void removeWGplayerListener(){
	    mWGplayerListener = null;
	}
    
    public void addListener(DownloadListener listener){
		mDownloadListener =  listener;
	}
	
	public void removeListener(){
		mDownloadListener = null;
	}

	private static final int FORWARD_AMOUNT = 3; //TOO FAST if lastDownloadedIdx - openedFileIdx >= FORWARD_AMOUNT
	/**
	 * volatile because it is written by the decoding side and read by the download thread in
	 * isTooFast(); stop() resets it to -1.
	 */
	private volatile int openedFileIdx = -1;
	public void updateDecodedFileIdx(int fileIdx){
		openedFileIdx = fileIdx;
	}
	
    //====================== Public Callback Listener ================
    private DownloadListener mDownloadListener = null;
    
    //====================== Public API ================
    public boolean isAllTagSuccessfullyDownload(){
    	return isAllTagSuccessfullyDownload;
    }
	
    public boolean isDownloadReady(){
    	return isDownloaderReady;
    }
    
    public boolean isDownloadStop(){
    	return isInterruptDownloader;
    }
    	
    public int getLastDownloadedIndex(){
    	return lastDownloadedFileIdx;
    }
    
    private void setLastDownloadedIdx(int plastDownloadedFileIdx){
    	lastDownloadedFileIdx = plastDownloadedFileIdx;
    }
    
    public int getAlreadyDownloadAmount(){
    	return alreadyDownloadAmount;
    }
    
    public int getTotalFileAmount(){
    	return fileAmount;
    }
    
    public float getTotalDuration(){
    	return mHLS.getTotalDuration();
    }
    
    /**
     * Only sets the interrupt flag and halts the notifier and HLS; it does not wait for the
     * download thread, which start() does itself.
     */
    public void stop(String reason){
    	isInterruptDownloader = true; 
    	if(mNotifier != null){
    		mNotifier.stop();
    	}
    	mNotifier = null;
    	
    	mHLS.stop();
    	openedFileIdx = -1;
    }
    
    /**
     * Listeners are registered before prepare(), so readyToDownload can already reach them. When
     * no blocks are found, the thrown Exception carries the errMsg set by prepare().
     */
    public Downloader(File storage, String urlLink
    		, DownloadListener downloadListener, WGplayerListener wgplayerListenerObs) 
    		throws Exception {
    	addListener(wgplayerListenerObs);
    	addListener(downloadListener);
    	
        storagePathForHLS = StorageIO.checkStorageCapacityAndPath(storage, wgplayerListenerObs);
		mHLS =  new HLS(".aac");
		boolean ret = prepare(storage, urlLink);		
		if(!ret){
			Log.d(TAG, "Downloader(): !ret; errMsg = " + errMsg);
			throw new Exception(errMsg);
		}
    }
    
    private boolean prepare(File storage, String urllink) throws Exception{
    	boolean ret = false;
		
    	// Open returns the block count. Only a positive count marks the downloader ready and
    	// publishes the total duration to the listener and ValueRecoder.
    	fileAmount = mHLS.Open(storage, urllink, false, storagePathForHLS);
        
    	if (fileAmount <= 0) {
        	isDownloaderReady = false;
        	errMsg = "There is no file on Server: numBlock = 0";
	    }else{
	    	isDownloaderReady = true;
	    	if(mDownloadListener != null){
				mDownloadListener.readyToDownload(fileAmount,getTotalDuration());
			}
	    	
	    	ValueRecoder.getInstance().setDuration(getTotalDuration());
	    	
	    	ret = true;
	    }
		
    	return ret;
	}

    public void start(Integer targetstart){
    	
    	Log.i(TAG, "start(" + targetstart + ")");
    	
    	
    	// Stopping first and then waiting for the old thread to end keeps two download loops from
    	// sharing the index fields. The wait polls with a Sleeper pause of 10 and has no time
    	// limit.
    	stop("Downloader start()");
    	
    	while(downloadthread != null && downloadthread.isAlive()){
    		Sleeper.sleep(10);
    	}
    	
    	isAllTagSuccessfullyDownload = false;
    	isInterruptDownloader = false;
    	alreadyDownloadAmount = 0;
    	// Reset to -1 even for a mid-stream start. For example, start(5) gives a gap of 5-(-1)=6
    	// after block 5, which holds the loop until the decoder reports index 3 or more.
    	setLastDownloadedIdx(-1);
    	
    	// null, zero or a negative target starts from block 0.
    	if(targetstart != null && targetstart > 0){
    		currentDownloadingIdx = targetstart.intValue();	
    	}else{
    		currentDownloadingIdx = 0;
    	}
    	
    	
        downloadthread = new Thread(new Downloadable());
        downloadthread.start();
    }
    
    private class Downloadable implements Runnable{
    	private int retryAmount = 0;

    	
		@Override
		public void run() {
			Log.i(TAG, "run() READY TO DOWNLOAD"
					+ " start currentDownloadingIdx = " + currentDownloadingIdx);
			
    		if(mDownloadListener != null){
    			mDownloadListener.startDownload(currentDownloadingIdx);
			}
			
			while(!isDownloadStop()){
				
				
				// While too far ahead, the loop re-checks at once without sleeping. It leaves this
				// state when updateDecodedFileIdx raises openedFileIdx or stop() sets the
				// interrupt flag.
				if(isTooFast()){
					continue;
				}
				
				
				// Bounded by mHLS.nblock, not fileAmount. Each pass downloads exactly one block,
				// since the start and end index are the same.
				if(currentDownloadingIdx < mHLS.nblock){
                    try{
						boolean downloadSuccessfully =
								mHLS.Download(storagePathForHLS, currentDownloadingIdx, currentDownloadingIdx);
						if(downloadSuccessfully){
							successfullyHandle();
						}else{
							isRetry("");
						}
                    }catch(Exception e){
                    	if(e.getMessage() != null){
                    		errMsg = e.getMessage();
                    	}else{
                    		errMsg = e.toString();
                    	}
                        
                        // The error text decides between giving up and retrying. A false result
                        // from Download passes an empty message, so it is always retried.
                        isRetry(errMsg);
                    }
					
                    Sleeper.sleep(10);
                    
                    continue;
                }
				
				Log.v(TAG, "Downloadable; downloadSuccessfully; call stop() now!");
				// Reached only after every index below nblock has been fetched in this run. The
				// break leaves the loop here, while stop() stops the HLS side.
				isAllTagSuccessfullyDownload = true;
				
				if(mDownloadListener != null){
					mDownloadListener.downloadSuccessfully(getLastDownloadedIndex());
				}
				
				stop("Downloaderrun().successfully");
				break;
			}
			
			if(mNotifier != null)
				mNotifier.stop();

			Log.e(TAG, "run() End");
		}
		
		/**
		 * The index is recorded before the counter advances, so alreadyDownload receives the block
		 * just finished; the retry count restarts for the next block.
		 */
		private void successfullyHandle(){
			Log.d(TAG, "download_index " + currentDownloadingIdx
                    + "; last_file_index " + getLastDownloadedIndex()
                    + " downloader.nblock : " + mHLS.nblock);

            setLastDownloadedIdx(currentDownloadingIdx);
            alreadyDownloadAmount ++;
            currentDownloadingIdx ++;
            retryAmount = 0;
            mHLS.bNewFile = true;
            
        	if(mDownloadListener != null){
    			mDownloadListener.alreadyDownload(getLastDownloadedIndex());
    		}
		}
		
		/**
		 * Five HTTP errors end the download: both listeners are told, stop() ends the loop, and
		 * false is returned. Any other message is sent as a status report with the running retry
		 * count, and the same index is tried again after a short Sleeper pause.
		 */
		private boolean isRetry(String message){
			boolean isRetry = false;
			
			if(message.equals("HTTP 403") | message.equals("HTTP 404") | message.equals("HTTP 405")
					| message.equals("HTTP 501")| message.equals("HTTP 502")){
	            if(mDownloadListener != null){
					mDownloadListener.downloadFailure(getLastDownloadedIndex());
				}
				
	            if(mWGplayerListener != null)
	            	mWGplayerListener.onError(message);
	            
				stop("Downloaderrun().catch()");
				isRetry = false;
			}else{
				if(mWGplayerListener != null)
					mWGplayerListener.statusReport("Download file" + currentDownloadingIdx + ".aac"
							+ " Retry: " + retryAmount + "; " + message);
				
				retryAmount ++;
				
				Sleeper.sleep(1);
				
				isRetry = true;
			}
			
			return isRetry;
		}
		
		/**
		 * Example after start(0) with openedFileIdx at -1: blocks 0, 1 and 2 give gaps of 1, 2 and
		 * 3, so the loop pauses once block 2 is done.
		 */
		private boolean isTooFast(){
			return (getLastDownloadedIndex() - openedFileIdx) >= FORWARD_AMOUNT;
		}
		
		
    }
    
}
