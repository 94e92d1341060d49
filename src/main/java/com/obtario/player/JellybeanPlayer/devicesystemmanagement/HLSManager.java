package com.obtario.player.JellybeanPlayer.devicesystemmanagement;

import android.content.Context;
import android.os.Build;

import com.obtario.player.JellybeanPlayer.WG_JellyBeanPlayer;
import com.obtario.player.JellybeanPlayer.statemanagement.PlayerControlEventListener;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HLSManager extends HLSElements
{
	/**
	 * Error Code Set
	 */
	public enum HLSManagerErrorCode
	{
		ERROR_OF_GET_PLAYLIST 				(-0xF000, "error, player can't get playlist!!!"),
		ERROR_OF_GET_CHUNKLIST 				(-0xEFFF, "error, player can't get chunklist!!!"),
		ERROR_OF_READ_PLAYLIST 				(-0xEFFE, "error, player can't analyze playlist !!!"),
		ERROR_OF_READ_CHUNKLIST 			(-0xEFFD, "error, player can't analyze chunklist!!!"),
		ERROR_OF_DOWNLOAD_MEDIA_FILE		(-0xEFFC, "error, player download media file failed"),
		UNKNOWERROR							(-0xE001, "error, player request hls data failed duo to unknow error.");
		
		private int _stateCode;
		private String _stateDescription = null;
		private HLSManagerErrorCode(int stateCode, String stateDescription){
			_stateCode = stateCode;
			_stateDescription = stateDescription;
		}
	}
	/**
	 * Constants definition
	 */
	private final int FAIL = -1;
	private final int SUCCESS = 0;
	public static final int NUM_OF_FILE_MERGE = 0;
	
	/**
	 * Variables definition
	 */
	private Context _context = null; //android context
	private int mergeCount = 0;
	private int mergeFileIndex = 0;
	private ArrayList<Integer> arrMerageFileHeadIndex = new ArrayList<Integer>();
	private WG_JellyBeanPlayer _player = null;
	private Map _QueryStringSet = new HashMap();
	private Map _headerPlugIn = new HashMap();
	private float _totalDuration = 0;
	private int _bitrateSelectIndex = 0;
	private int mCurrentDownloadIndex = 0;
	private volatile boolean isStop = false;
	private String mSessionId = "";
	private PlayerControlEventListener _playerControlEventListener = null; //control message queue
	
	private HLSManager _hlsManager = this;
	
	/**
	 * Constructor
	 * @param player
	 * @param playerControlEventListener
	 */
	public HLSManager(WG_JellyBeanPlayer player, PlayerControlEventListener playerControlEventListener)
	{
		_player = player;
		setContext(_player.getContext());
		mSessionId = getSessionID(10);
		_playerControlEventListener = playerControlEventListener;		
	}
	
	/**
	 * Get merge m3u8 file start index.
	 * @param index
	 */
	public int getArrMerageFileHeadIndex(int index)
	{
		int headIndex = 0;
		if(arrMerageFileHeadIndex.isEmpty() || index>=arrMerageFileHeadIndex.size())
		{
			headIndex=0;
		}
		else{
			headIndex=arrMerageFileHeadIndex.get(index);
		}
		return headIndex;
	}
	
	/**
	 * Initialize HLSManager instance, set stream source on player instance to this instance. 
	 * @return state code
	 */
	public int initialize()
	{
		int stateCode = 0;
		if(_player == null) 
		{
			stateCode = FAIL;
		}
		else
		{
			setStreamSourceUrl(_player.getVideoPlayingURL());
			stateCode = SUCCESS;
		}
		return stateCode;
	}
	
	/**
	 * Set stop flag to true and send interrupt event to data request procedure.
	 */
	public void stop()
	{
		isStop = true;
		FileUtils.isHttpStop = true;
	}
	
	/**
	 * Start data request procedure
	 */
	public void start()
	{
		isStop = false;
	}

	/**
	 * Get valid data in playlist and chunklist.
	 * @return
	 */
	public int getDataInPlaylist(final boolean isReload)
	{
		new Thread(new Runnable()
			{
				@Override
				public void run() 
				{							
					WgHttpRequest wgHttpRequest = new WgHttpRequest(_hlsManager);
					String strPlaylist = "";
					String strChunkList = "";
					try 
					{
						//request first layer m3u8 playlist.
						if(isReload == false)
						{
							if(_QueryStringSet.isEmpty())
							{
								setQueryString(_QueryStringSet);
							}
							if(_headerPlugIn.isEmpty())
							{
								setHeader(_headerPlugIn);
							}					
							strPlaylist = wgHttpRequest.httpTextDataRequest(getStreamSourceUrl(), getQueryString(), getHeader());
							mergeFileIndex = 0;
							//analyze playlist and fify local source of playlist.
							if(parsePlaylist(strPlaylist) == FAIL)
							{
								_playerControlEventListener.onError(HLSManagerErrorCode.ERROR_OF_READ_PLAYLIST, HLSManagerErrorCode.ERROR_OF_READ_PLAYLIST._stateDescription);
							}
						}
						//request second layer m3u8 chunklist with special bitrate
						strChunkList = wgHttpRequest.httpTextDataRequest(_hlsManager.getChunklist(_bitrateSelectIndex),getQueryString(),getHeader());
						//analyze chunklist and set to local data source of player.
						if(parseChunklist(strChunkList) == FAIL)
						{
							_playerControlEventListener.onError(HLSManagerErrorCode.ERROR_OF_READ_CHUNKLIST, HLSManagerErrorCode.ERROR_OF_READ_CHUNKLIST._stateDescription);
						}
						_playerControlEventListener.streamDataReadCompleted(isReload);
					} catch (Exception e) {
						_playerControlEventListener.onError(HLSManagerErrorCode.UNKNOWERROR, HLSManagerErrorCode.UNKNOWERROR._stateDescription);
						e.printStackTrace();
					}							
				}
			}
		).start();		
		return 0;
	}
	
	/**
	 * Download special index of video fragment.
	 * Waits until the fragment is close enough to the playing one, then retries the download until it succeeds or stop is called.
	 * @param index 
	 */
	public int downloadMediafile(final int index)
	{
		int result = 0;
		if(index>=getAmountOfMediaFile())
			result = -1;
		else{
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{	
					while((index-(_player.indexOfFileForPlaying)) > 5)
					{
						try {
							Thread.sleep(100);						
							if(isStop == true)
							{
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					int resCode = 0;
					if(!isStop)
					{
						boolean isFileAppend = false;
						String fileStorageName = "file_"+index+".dat";
						while(true)
						{
							WgHttpRequest wgHttpRequest = new WgHttpRequest(_hlsManager);
							resCode = wgHttpRequest.httpDownloadfile(getHLSBaseURL()+getMediaFileUrl((index)), fileStorageName, isFileAppend);
							if(resCode == HttpURLConnection.HTTP_OK)
								break;
							if(isStop)
								return;
							_playerControlEventListener.onError(HLSManagerErrorCode.ERROR_OF_DOWNLOAD_MEDIA_FILE, HLSManagerErrorCode.ERROR_OF_DOWNLOAD_MEDIA_FILE._stateDescription);
							try {
								Thread.sleep(2000);		
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}					
						_playerControlEventListener.downloadfileCompeleted(index, fileStorageName);
					}
				}
			}).start();	
			result = 0;
		}
		return result;
	}
	
	/**
	 * get the current merge file index.
	 * @return
	 */
	public int getCurrentMergeFileIndex()
	{
		return mergeFileIndex;
	}
	
	/**
	 * 
	 * @return
	 */
	public int getCurrentDownloadIndex()
	{
		return mCurrentDownloadIndex;
	}

	/**
	 * Set query string to HTTP request.  
	 * @param QueryStringSet
	 */
	public int setQueryString(Map QueryStringSet)
	{
		int stateCode = 0;
		if(QueryStringSet == null){
			stateCode = FAIL;
		}
		else{
			_QueryStringSet = QueryStringSet;
			QueryStringSet.put("sessionid", mSessionId);
			QueryStringSet.put("version", "20141205-walkplayer");
			stateCode = SUCCESS;
		}
		return stateCode;
	}
	
	/**
	 * Get query string.
	 * @return
	 */
	public Map getQueryString()
	{
		return _QueryStringSet;
	}
	/**
	 * Set header for HTTP request.
	 * @param headerPlugIn
	 * @return
	 */
	public int setHeader(Map headerPlugIn)
	{
		int stateCode = 0;
		if(headerPlugIn == null){
			return FAIL;
		}
		else{ //default header values set
			_headerPlugIn = headerPlugIn;
			String user_agent = System.getProperty("http.agent");
			if (user_agent == null || user_agent.equals(""))
			{
				user_agent = "(Android " + Build.VERSION.RELEASE +"; "+
						Locale.getDefault().toString() +"; "+
						Build.MANUFACTURER+" "+
						Build.MODEL+" Build/"+
						Build.DISPLAY+")";
			}			
			_headerPlugIn.put("User-Agent", user_agent);
		}
		return stateCode;
	}
	
	/**
	 * Get HTTP Request Header.
	 * @return
	 */
	public Map getHeader()
	{
		return _headerPlugIn;
	}
	
	/**
	 * Set android running context. 
	 * @param ctx
	 * @return
	 */
	public int setContext(Context ctx)
	{
		int stateCode = 0;
		if(ctx==null)
			stateCode=FAIL;
		else
			_context = ctx;
		return stateCode;
	}
	/**
	 * Get android running context.
	 * @return
	 */
	public Context getContext()
	{
		return _context;
	}
	
	/**
	 * Generate random session id with the digit of given. 
	 * @param iNumDigit
	 * @return
	 */
	private String getSessionID(int iNumDigit)
	{
		String tempSessionId = "";
		SecureRandom random = new SecureRandom();

		for(int i=0; i<iNumDigit; i++)
		{
			int digit = random.nextInt(9)+1;
			tempSessionId += digit;
		}

		return tempSessionId;
	}	
	
	/**
	 * Analyze first layer playlist and set valid data eliminated duplicate item. 
	 * @param data
	 * @return
	 */
	public int parsePlaylist(String data)
	{
		int index = 0;
		int flag = FAIL;
		while(data != "")
		{
			if(getFirstLine(data).indexOf("#EXT-X-STREAM-INF") != -1)
			{
				String bitrate = "";
				String tempLine = "";
				tempLine = getFirstLine(data);
				tempLine = tempLine.substring(tempLine.indexOf(",")+1);
				if(tempLine.indexOf(",") != -1)
					bitrate = tempLine.substring(tempLine.indexOf("=")+1, tempLine.indexOf(","));
				else	
					bitrate = tempLine.substring(tempLine.lastIndexOf("=")+1);
				setBitrate(bitrate);
				data = getNextLines(data);
				
				tempLine = getFirstLine(data);
				String chunkUrl = "";
				if(tempLine.indexOf("http://") != -1)
				{	
					chunkUrl = tempLine;				
				}
				else
				{
					chunkUrl = getHLSBaseURL()+tempLine;
				}
				setChunklist(index, chunkUrl);				
				index++;
			}
			else
			{
				data = getNextLines(data);
			}
		}
		if (getAmountOfStreams()!=0)
			flag = SUCCESS;
		
		return flag;
	}
	
	/**
	 * Analyze second layer playlist. 
	 * @param strChunkListData
	 */
	public int parseChunklist(String strChunkListData)
	{
		if(strChunkListData.indexOf("ENDLIST")==-1)
		{
			//when it is live playback 
			setIsLive(true);
		}
		else
		{
			//when it is recorded playback
			setIsLive(false);
		}			
		
		while(strChunkListData != "" && strChunkListData.length() >= 2)
		{
			if(strChunkListData.indexOf("#EXTINF") == 0)
			{
				String inf = getFirstLine(strChunkListData);
				String strDuration = strChunkListData.substring(inf.lastIndexOf(":")+1, inf.lastIndexOf(","));
				float mediaElementDuration = Float.parseFloat(strDuration);
				
				strChunkListData = getNextLines(strChunkListData);
				if(strChunkListData != "")
				{
					String mediaFileName = getFirstLine(strChunkListData);
					if(isMediaFileExisted(mediaFileName) == false)
					{
						setMediaFileUrl(mediaFileName);
						setArrMediaElementStartTime(_totalDuration);		
						setArrMediaElementDuration(mediaElementDuration);
						_totalDuration+=mediaElementDuration;
					}
				}
				strChunkListData = getNextLines(strChunkListData);				
			}
			else
			{
				strChunkListData = getNextLines(strChunkListData);
			}
		}
		setDuration((int) _totalDuration);
		return 0;
	}
	
	/**
	 * Check out is there exist some file source's url if in local data list. 
	 * @param name
	 * @return
	 */
	private boolean isMediaFileExisted(String name)
	{
		boolean flag = false;
		for(int i=0; i<getAmountOfMediaFile(); i++)
		{
			if(getMediaFileUrl(i).indexOf(name) != -1)
			{
				flag = true;			
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Get a single line string to \n in a string. If there isn't any \n in the string, return original string. 
	 * @param text
	 * @return
	 */
	private String getFirstLine(String text)
	{
		int pos = text.indexOf("\n");
		if(pos != -1)
		{
			return text.substring(0, pos);
		}
		else
		{
			return text;
		}
	}
	
	/**
	 * Get string after \n. If there isn't any \n in the string, return empty string. 
	 * @param text
	 * @return
	 */
	private String getNextLines(String text)
	{
		int pos = text.indexOf("\n");
		if(pos != -1)
		{
			return text.substring(pos+1);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Print log messages of all valid data address. 
	 */
	@Override
	public String toString()
	{
		String result = "";
		result += "Amount of streams : " + getAmountOfStreams() + "\n";
		result += "Duration : " + getDuration() + "\n";
		result += "Amount of media files : " + getAmountOfMediaFile();
		
		return result;
	}
}
