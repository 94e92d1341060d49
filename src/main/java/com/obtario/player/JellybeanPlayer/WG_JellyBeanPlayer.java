/*
 * Plays a segmented stream by letting HLSManager download segment files into a temp directory and
 * DecodeManager decode them one file at a time. open builds an HLSManager and requests the
 * playlist, and its first-load callback calls start. start clears old files, maps a time to a
 * segment index, requests that segment and schedules two polling runnables. playerRunnable
 * requests the next segment once the current one has finished, refreshing the playlist when live.
 * downloadfileCompeleted opens the decoder once two files are in, and videoClipPlayToEnd moves it
 * to the next file. systemRunnable delivers queued state pairs and the position to the listener,
 * and release sets isPlayerClosed, which ends both loops.
 */
package com.obtario.player.JellybeanPlayer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.obtario.player.JellybeanPlayer.decodemanagement.AudioInstance;
import com.obtario.player.JellybeanPlayer.decodemanagement.DecodeEventListener;
import com.obtario.player.JellybeanPlayer.decodemanagement.DecodeManager;
import com.obtario.player.JellybeanPlayer.devicesystemmanagement.FileUtils;
import com.obtario.player.JellybeanPlayer.devicesystemmanagement.HLSManager;
import com.obtario.player.JellybeanPlayer.devicesystemmanagement.WgHttpRequest;
import com.obtario.player.JellybeanPlayer.statemanagement.PlayerControlEventListener;
import com.obtario.player.status.WGplayerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class WG_JellyBeanPlayer extends ObtarioBasicPlayer implements SurfaceHolder.Callback {

	public final static int COMPLETED_SUCCESSFULLY = 0;
	public final static int ERRORS_OF_JELLYBEANPLAYER = -61440;
	public final static int INIT_PLAYER_FAILED_WITH_ANDROID_OLD_API_VERSION = -61439;
	public final static int OPEN_PLAYER_FAILED_WITH_PARAMETER_ERROR = -61438;

	private final String NO_FILE_DIRECTORY_TO_STORAGE_IN_DEVICE = "There is no file directory so that it cann't play video, stop init ";
	private WGplayerListener mWGplayerListener;

	private HLSManager hlsManager;

	/**
	 * Internal flow state that the callbacks test; it is separate from the int codes that getState
	 * reports.
	 */
	private PlayerState mPlayerState = PlayerState.Close;

	private String mFileStoragePath = "";
	private String _videoURI = "";
	private Context _context;

	/**
	 * Both handlers bind to the looper of the thread that constructs the player, so both runnables
	 * run there.
	 */
	private Handler playerTimeHandler = new Handler();
	private Handler systemTimeHandler = new Handler();
	/**
	 * Pending (previous, new) state-code pairs, filled by setState and drained one per tick by
	 * systemRunnable.
	 */
	private LinkedList<int[]> m_lState = new LinkedList<int[]>();

	private boolean isStreamDataReadingCompeleted = false;
	private int mDownloadFileIndex = 0;
	private int mStartTimeDownloadFileIndex = 0;
	/**
	 * Volatile so the wait loops and runnables see release's write without locking.
	 */
	private volatile boolean isPlayerClosed = false;
	private int quantityOfFileDownloaded = 0;
	private int currentTime = 0;
	private int currentPlayFileIndex = 0;
	private int startIndex = 0;
	private int timercount=0;

	/**
	 * Full paths of arrived files in arrival order, with no duplicates; entry 0 is the first file
	 * opened after a start.
	 */
	private ArrayList<String> arrMediaFileForReadyToPlay = new ArrayList<String>();
	private ArrayList<String> arrFileDownloadedIndex = new ArrayList<String>();
	/**
	 * Segment indexes whose download finished; playerRunnable requests the next segment only once
	 * the current index appears here.
	 */
	private ArrayList<Integer> arrFileDownloadFinish = new ArrayList<Integer>();

	public static final String MEDIA_FILE_TYPE = ".dat";
	public static final String MEDIA_FILE_NAME = "file_";

	/**
	 * Index of the segment being decoded; it picks the next file name and the segment start time
	 * used for position.
	 */
	public int indexOfFileForPlaying = 0;

	/**
	 * Called when DecodeManager reaches the end of a file: it advances to the next numbered file
	 * while live or before the end, and otherwise reports end of content.
	 */
	private DecodeEventListener mDecodeEventListener = new DecodeEventListener() {

		@Override
		public int videoClipPlayToEnd(DecodeManager DM) {
			Log.v("aaa", "DM.getUri()" + arrMediaFileForReadyToPlay.indexOf(DM.getUri()));

			// getDuration is in ms, so dividing by 1000 compares seconds with seconds; for
			// example, 120000 ms gives 120 s.
			if (hlsManager.getIsLive() || getCurrentTime() < getDuration() / 1000) {
				FileUtils fu = new FileUtils(_context);
				// With indexOfFileForPlaying 3 this checks <storage>/file_4.dat.
				String checkPath = mFileStoragePath + MEDIA_FILE_NAME + (indexOfFileForPlaying + 1) + MEDIA_FILE_TYPE;
				if (hlsManager.getIsLive()) {
					// wait until the next live segment has been written, or the player is released
					while (!fu.isFileExists(checkPath) || fu.getFileLength(checkPath) == 0) {
						// release sets this flag, so a live wait never outlives the player.
						if (isPlayerClosed) {
							return 0;
						}
						Sleep(100);
					}
				}
				decodeManager.close();
				// The pre-increment keeps indexOfFileForPlaying equal to the opened file, so
				// systemRunnable reads the matching segment start time.
				DM.setUri(mFileStoragePath + MEDIA_FILE_NAME + (++indexOfFileForPlaying) + MEDIA_FILE_TYPE);
				decodeManager.open();
			} else {
				mWGplayerListener.onEndOfContent();
			}
			return 0;
		}
	};

	/**
	 * Deletes stored segment files and forgets the ready list.
	 */
	private void initValueWithStart() {
		FileUtils fu = new FileUtils(_context);
		fu.DeleteFileType(mFileStoragePath, MEDIA_FILE_TYPE);
		arrMediaFileForReadyToPlay.clear();
	}

	/**
	 * Interruption is logged and swallowed, so loops that call this stop only by checking
	 * isPlayerClosed themselves.
	 */
	private void Sleep(long timeMS) {
		try {
			Thread.sleep(timeMS);

			if (isPlayerClosed) {
				return;
			}

		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Deletes every .dat file in the storage directory, which is the only type segments are saved
	 * as.
	 */
	private void clearfile() {

		FileUtils fu = new FileUtils(_context);

		fu.DeleteFileType(mFileStoragePath, MEDIA_FILE_TYPE);

	}

	/**
	 * Field initializers run in textual order, so mDecodeEventListener must be declared above this
	 * line; otherwise DecodeManager would receive null.
	 */
	private DecodeManager decodeManager = new DecodeManager(this, mDecodeEventListener);

	/**
	 * Completions since the last start; start resets it so the two-file threshold counts afresh.
	 */
	private int downloadedFileQuantity = 0;

	public WG_JellyBeanPlayer() {
		mPlayerState = PlayerState.Close;
	}

	/**
	 * Receives playlist, download and error events from the HLSManager created in open.
	 */
	private PlayerControlEventListener playerControlEventListener = new PlayerControlEventListener() {

		@Override
		public int onError(HLSManager.HLSManagerErrorCode errCode, String strMessage) {
			Log.v("qqq", errCode + " / " + strMessage);
			// Requires setLinstener to have been called before any error arrives.
			mWGplayerListener.onError(strMessage);

			return 0;
		}

		@Override
		public int streamDataReadCompleted(boolean isReload) {

			// Only the first playlist load starts playback; reloads such as playerRunnable's live
			// refresh leave playback running. Live and on-demand both begin at index 0.
			if (!isReload) {
				if (hlsManager.getIsLive()) {
					start();
				} else {

					start(0);
				}
			}

			return 0;
		}

		@Override
		public int downloadfileCompeleted(int downloadFileIndex, String strfilePath) {
			// Setting mDownloadFileIndex here lets playerRunnable see the finished index on its
			// next tick and request the one after it.
			arrFileDownloadFinish.add(downloadFileIndex);
			downloadedFileQuantity++;
			mDownloadFileIndex = downloadFileIndex;
			String filepath = mFileStoragePath + strfilePath;
			Log.v("qqq", "filepath : " + filepath);

			if (arrMediaFileForReadyToPlay.indexOf(filepath) == -1) {
				arrMediaFileForReadyToPlay.add(filepath);
			}

			Log.v("aaa", "downloadFileIndex : " + downloadFileIndex);
			// Decoding waits for a second file, so one segment is buffered ahead. Starting at
			// index 5: file 5 arrives (count 1) and nothing opens; file 6 arrives (count 2) and
			// file 5, at entry 0, opens. Switching to Playing stops later completions from
			// reopening.
			if (mPlayerState == PlayerState.Start && downloadedFileQuantity > 1) {

				String uri = arrMediaFileForReadyToPlay.get(0);

				Log.v("aaa", "==> arrMediaFileForReadyToPlay.get(0) : " + uri + " / " + arrMediaFileForReadyToPlay.size());
				
				decodeManager.setUri(uri);
				decodeManager.open();

				setState(Player_PLAYING);

				mPlayerState = PlayerState.Playing;
			}

			return 0;

		}

	};

	/**
	 * Runs every 500 ms: it delivers one queued state change, then the position while playing.
	 */
	private Runnable systemRunnable = new Runnable() {
		@Override
		public void run() {

			if (isPlayerClosed) {
				return;
			}

			if(!m_lState.isEmpty())
			{
				// push and pop both work at the head of the list, so two changes queued within one
				// tick are delivered newest first.
				int[] stateChange =m_lState.pop();
				int preState= stateChange[0];
				int nowState= stateChange[1];
				mWGplayerListener.onPlayerStateChange(preState, nowState);
			}

			if (mPlayerState == PlayerState.Playing) {

				if (currentTime <= getDuration() / 1000) {
					// Position equals the segment start in seconds plus the decoder position; for
					// example, a segment at 30 s with the decoder at 4500 ms gives 34.
					currentTime = (int) hlsManager.getArrMediaElementStartTime(indexOfFileForPlaying) + decodeManager.getFileCurrentTimeMS() / 1000;
					mWGplayerListener.onTime(currentTime);

				} else {
					// Clamps to the duration, reports the end, and leaves Playing so the end is
					// reported once.
					currentTime = (getDuration() / 1000);
					mWGplayerListener.onEndOfContent();
					// told once; a later start or seek plays again
					mPlayerState = PlayerState.Stop;
				}
			}

			systemTimeHandler.postDelayed(this, 500);
		}
	};

	/**
	 * Runs every second and chains downloads one segment at a time.
	 */
	private Runnable playerRunnable = new Runnable() {
		@Override
		public void run() {

			if (isPlayerClosed) {
				return;
			}

			if (hlsManager.getIsLive()) {
				// A live stream has used all listed segments, so the handler thread waits about 3
				// s (30 × 100 ms) and then reloads the playlist with isReload true.
				if (mDownloadFileIndex >= hlsManager.getAmountOfMediaFile()) {

					for (int i = 0; i < 30; i++) {
						Sleep(100);
					}

					hlsManager.getDataInPlaylist(true);

				} else {
					if (arrFileDownloadFinish.indexOf(mDownloadFileIndex) != -1) {
						hlsManager.downloadMediafile(++mDownloadFileIndex);
					}
				}
			} else {
				if (mDownloadFileIndex < hlsManager.getAmountOfMediaFile()) {
					if (arrFileDownloadFinish.indexOf(mDownloadFileIndex) != -1) {
						hlsManager.downloadMediafile(++mDownloadFileIndex);
					}
				}
			}

			playerTimeHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public int init(final Context context, int intLoggerLevel) {

		// Returns an error code below API 16, where the decoding path isn't supported.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return INIT_PLAYER_FAILED_WITH_ANDROID_OLD_API_VERSION;
		}

		Log.v("qqq", "[0001] init");
		mPlayerState = PlayerState.Init;
		_context = context;

		WgHttpRequest.THE_LOCATION_OF_STORAGE = 4096;

		FileUtils fu = new FileUtils(context);
		// Segments live in <SD card path>/temp/; leftover .dat files there are removed first.
		mFileStoragePath = fu.getAndroidSDCardPATH() + "/temp/";
		fu.DeleteFileType(mFileStoragePath, MEDIA_FILE_TYPE);

		mPlayerState = PlayerState.Init;

		String strPackageName = context.getApplicationContext().getPackageName();

		File fileDir = context.getFilesDir();

		fileDir.getAbsolutePath();
		if (fileDir != null) {
			strPackageName.length();
		} else {
			throw new IllegalStateException(NO_FILE_DIRECTORY_TO_STORAGE_IN_DEVICE);
		}

		return COMPLETED_SUCCESSFULLY;
	}

	@Override
	public int open(String strVideoURI) {
		
		Log.v("qqq", "[0002]  open");
		
		setState(Player_OPEN);

		mPlayerState = PlayerState.Open;
		_videoURI = strVideoURI;
		arrMediaFileForReadyToPlay.clear();

		// A fresh HLSManager per open. start, stop, seek, release and most queries use it, so open
		// must come first.
		hlsManager = new HLSManager(this, playerControlEventListener);
		hlsManager.initialize();
		hlsManager.getDataInPlaylist(false);

		return COMPLETED_SUCCESSFULLY;
	}

	@Override
	public void start() {
		start(0);
	}

	/**
	 * The steps follow a fixed order: files are cleared, the time is mapped to an index, and the
	 * counters and lists are reset before the first download request, so its completion counts
	 * toward the two-file threshold.
	 */
	@Override
	public void start(int sec) {

		clearfile();

		mDownloadFileIndex = timeToIndex(sec);
		Log.d("qqq", "[0002]  start : " + mDownloadFileIndex + " / sec : " + sec);
		mPlayerState = PlayerState.Start;
		hlsManager.start();
		indexOfFileForPlaying = mDownloadFileIndex;
		downloadedFileQuantity = 0;
		arrFileDownloadFinish.clear();
		arrMediaFileForReadyToPlay.clear();

		hlsManager.downloadMediafile(mDownloadFileIndex);
		
		// a start after a stop or seek replaces the polling, which would otherwise run twice
		systemTimeHandler.removeCallbacks(systemRunnable);
		playerTimeHandler.removeCallbacks(playerRunnable);
		systemTimeHandler.postDelayed(systemRunnable, 500);
		playerTimeHandler.postDelayed(playerRunnable, 1000);
	}

	/**
	 * Maps seconds to a segment index by proportion, assuming equal-length segments. With 10
	 * segments over 100 s, 35 s gives 350/100 = 3; any time at or past 100 s gives 9; a time of 0
	 * or less, or a zero duration, gives 0.
	 */
	public int timeToIndex(int sec) {
		if (sec <= 0) {
			return 0;
		}
		int duration = getDuration() / 1000;
		int indexOfMediaFiles = 0;

		if (duration == 0) {
			return 0;
		} else if (sec < duration) {
			indexOfMediaFiles = (hlsManager.getAmountOfMediaFile() * sec) / duration;
		} else {
			indexOfMediaFiles = hlsManager.getAmountOfMediaFile() - 1;
		}

		return indexOfMediaFiles;
	}

	/**
	 * Halts downloading and decoding and deletes files but leaves the polling runnables scheduled;
	 * the next start replaces them.
	 */
	@Override
	public void stop() {
		setState(Player_STOP);
		hlsManager.stop();
		decodeManager.close();
		clearfile();
	}

	@Override
	public void pause() {
		
		if (decodeManager != null) {
			decodeManager.pause();
		}
		
		setState(Player_PAUSE);
		
		isPause = true;
		last_playing_time = total_playing_time;
	}

	@Override
	public void resume() {
		
		if (decodeManager != null) {
			decodeManager.resume();
		}
		
		setState(Player_PLAYING);
		isPause = false;

	}

	@Override
	public void seek(int time) {
		// A seek is a full restart at the segment that timeToIndex picks for the time.
		stop();
		start(time);
	}

	@Override
	public void close() {
		stop();

	}

	/**
	 * release closes the decoder and downloader first, then sets the flag that ends both runnables
	 * on their next tick and any live wait. It then deletes the files and tears down the shared
	 * AudioTrack.
	 */
	@Override
	public void release() {
		decodeManager.close();
		hlsManager.stop();

		isPlayerClosed = true;
		clearfile();
		if (AudioInstance.getAudioInstance() != null) {
			AudioInstance.getAudioInstance().flush();
			AudioInstance.getAudioInstance().stop();
			AudioInstance.getAudioInstance().release();
			// a released track can't play again, so the next player makes a new one
			AudioInstance.mAudioTrack = null;
		}
	}

	/**
	 * HLSManager gives seconds, and this returns ms (120 becomes 120000); before open it returns
	 * 0.
	 */
	@Override
	public int getDuration() {
		if (hlsManager == null) {
			return 0;
		}
		return hlsManager.getDuration() * 1000;
	}

	/**
	 * In seconds, and updated only by systemRunnable while playing.
	 */
	@Override
	public int getCurrentTime() {

		return currentTime;
	}

	@Override
	public void setUserAgent(String strUserAgentName) {

	}

	@Override
	public void getUserAgent() {

	}

	@Override
	public int getVideoWidth() {
		if (decodeManager == null) {
			return 0;
		}
		return decodeManager.getResolution().x;
	}

	@Override
	public int getVideoHeight() {
		if (decodeManager == null) {
			return 0;
		}
		return decodeManager.getResolution().y;
	}

	/**
	 * Registers this player for surface callbacks; the decoder gets its surface in surfaceChanged.
	 */
	@Override
	public void setDisplay(SurfaceHolder sh) {

		if (sh != null) {
			sh.addCallback(this);
		}

	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public String getVideoPlayingURL() {
		return _videoURI;
	}

	public Context getContext() {
		return _context;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Called on every format or size change, so the decoder always holds the current Surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.v("qqq", "get surface");
		decodeManager.setSurface(holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public int open(String strVideoURI, int start_time) {
		open(strVideoURI);

		return COMPLETED_SUCCESSFULLY;
	}

	@Override
	public String getBitrate() {

		// Reports the bitrate of stream 0 only.
		return hlsManager.getBitrate(0);
	}

	@Override
	public int getStreamAmount() {

		return hlsManager.getAmountOfStreams();
	}

	/**
	 * Codes reported by getState and paired in listener state changes.
	 */
	private static final int Init_State = 0;
	private static final int Player_OPEN = 1;
	private static final int Player_SEEK = 2;
	private static final int Player_STOP = 3;
	private static final int Player_PLAYING = 4;
	private static final int Player_PAUSE = 5;
	private static final int Player_START = 6;
	private int player_state = Init_State;
	private int last_playing_time = 0;
	private int total_playing_time = 0;
	private boolean isPause = false;

	@Override
	public int getState() {
		return player_state;
	}

	@Override
	public void setLinstener(WGplayerListener WGlistener) {
		mWGplayerListener = WGlistener;
	}

	/**
	 * Queues the pair (previous code, new code) at the head of m_lState, then updates
	 * player_state. Unknown codes fall to default and are neither queued nor stored. For example,
	 * open and then the first decode queue (0,1) and then (1,4).
	 */
	private void setState(int now_state_index) {
		int arrStateTemp[] =new int[2];
		switch (now_state_index) {
		case Init_State:
			arrStateTemp[0]=player_state;
			arrStateTemp[1]=now_state_index;
			m_lState.push(arrStateTemp);
			player_state = Init_State;// set new state
			break;
		case Player_OPEN:
			arrStateTemp[0]=player_state;
			arrStateTemp[1]=now_state_index;
			m_lState.push(arrStateTemp);
			player_state = Player_OPEN;//set new state
			break;
		case Player_SEEK:
			arrStateTemp[0]=player_state;
			arrStateTemp[1]=now_state_index;
			m_lState.push(arrStateTemp);
			player_state = Player_SEEK;//set new state
			break;			
		case Player_STOP:
			arrStateTemp[0]=player_state;
			arrStateTemp[1]=now_state_index;
			m_lState.push(arrStateTemp);
			player_state = Player_STOP;//set new state
			break;			
		case Player_PLAYING:
			arrStateTemp[0]=player_state;
			arrStateTemp[1]=now_state_index;
			m_lState.push(arrStateTemp);
			player_state = Player_PLAYING;//set new state
			break;			
		case Player_PAUSE:
			arrStateTemp[0]=player_state;
			arrStateTemp[1]=now_state_index;
			m_lState.push(arrStateTemp);
			player_state = Player_PAUSE;//set new state
			break;			
		case Player_START:
			arrStateTemp[0]=player_state;
			arrStateTemp[1]=now_state_index;
			m_lState.push(arrStateTemp);
			player_state = Player_START;//set new state
			break;			
		default:
			break;
		}
		
	}
}
