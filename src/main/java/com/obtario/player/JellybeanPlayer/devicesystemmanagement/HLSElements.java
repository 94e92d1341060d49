/*
 * Holds the data parsed from an HLS stream: the base URL, the variant chunklist URLs, the
 * bitrates, and the segment URLs with their start times and durations, plus the total duration and
 * a live flag. Each list setter except the duration one appends a value only if it is not already
 * there, returning 0 if it added it and -1 if not. Getters return "" or -1 for an index past the
 * end.
 */
package com.obtario.player.JellybeanPlayer.devicesystemmanagement;

import java.util.ArrayList;

public class HLSElements 
{
	/**
	 * Encapsulation variables
	 */
	private final int SUCCESS = 0;
	private final int FAIL = -1;
	private String _streamSourceUrl = "";
	/**
	 * Prefix of the source URL up to and including its last "/", used to resolve relative entries.
	 */
	private String _HLSBaseURL = "";
	/**
	 * Chunklist URLs in insertion order; getChunklist(i) reads position i, so the bitrateIndex
	 * passed to setChunklist does not decide where an entry lands.
	 */
	private ArrayList<String> arrChunkList = new ArrayList<String>();
	private ArrayList<String> arrMediaFileUrlList = new ArrayList<String>();
	private ArrayList<String> arrBitrate = new ArrayList<String>();
	private ArrayList<Float> arrMediaElementStartTime = new ArrayList<Float>();
	private ArrayList<Float> arrMediaElementDuration = new ArrayList<Float>();
	private int _duration = 0;
	private int _amountOfStreams = 0;
	private boolean _isLive = false;
	
	/**
	 * Constructor
	 */
	public HLSElements ()
	{
		//files clear
		arrChunkList.clear();
		arrMediaFileUrlList.clear();
		arrBitrate.clear();
		arrMediaElementStartTime.clear();		
	}
	
	/**
	 * Encapsulation get & set functions
	 */
	public int setStreamSourceUrl(String streamSourceUrl)
	{
		int flag = SUCCESS;
		if(streamSourceUrl.toLowerCase().indexOf("http://") != -1
			&& streamSourceUrl.toLowerCase().indexOf("playlist.m3u8") != -1)
		{
			_HLSBaseURL = streamSourceUrl.substring(0, streamSourceUrl.lastIndexOf("/")+1);
			_streamSourceUrl = streamSourceUrl;
		}
		else
		{
			flag = FAIL;
		}
		return flag;
	}
	
	public String getStreamSourceUrl()
	{
		return _streamSourceUrl;
	}
	
	public String getHLSBaseURL()
	{
		return _HLSBaseURL;
	}
	
	public int setChunklist(int bitrateIndex, String chunklist)
	{
		int flag = FAIL;
		// Duplicates are found with String.equals; a repeated URL is not added and the call
		// returns -1.
		if(arrChunkList.indexOf(chunklist) == -1)
		{
			arrChunkList.add(chunklist);
			flag = SUCCESS;
		}
		return flag;
	}
	
	public String getChunklist(int bitrateIndex)
	{
		// An index at or past the end yields "" rather than throwing.
		if(bitrateIndex >= arrChunkList.size())
			return "";
		else
			return arrChunkList.get(bitrateIndex);
	}
	
	public int setMediaFileUrl(String mediaFileUrl)
	{
		int flag = FAIL;
		if(arrMediaFileUrlList.indexOf(mediaFileUrl) == -1)
		{
			arrMediaFileUrlList.add(mediaFileUrl);
			flag = SUCCESS;
		}
		return flag;
	}
	
	public String getMediaFileUrl(int index)
	{
		if(index >= arrMediaFileUrlList.size())
			return "";
		else
			return arrMediaFileUrlList.get(index);
	}
	
	public int getAmountOfMediaFile()
	{
		return arrMediaFileUrlList.size();
	}
	
	public String getBitrate(int index)
	{
		if(index >= arrBitrate.size())
			return "";
		else
			return arrBitrate.get(index);
	}
	
	public int setBitrate(String bitrate)
	{
		int flag = FAIL;
		if(arrBitrate.indexOf(bitrate) == -1)
		{
			arrBitrate.add(bitrate);
			flag = SUCCESS;
		}
		return flag;
	}
	
	public int getDuration()
	{
		return _duration;
	}
	
	public void setDuration(int duration)
	{
		_duration = duration;
	}
	
	public int getAmountOfStreams()
	{
		// One more than the chunklist count: two chunklists give 3, and an empty list still gives
		// 1.
		return arrChunkList.size()+1;
	}	
	
	public float getArrMediaElementStartTime(int index)
	{
		// -1 marks an index past the end, since real start times are not negative.
		if(index >= arrMediaElementStartTime.size())
			return -1;
		else
			return arrMediaElementStartTime.get(index).floatValue();
	}
	
	public int setArrMediaElementStartTime(float mediaElementStartTime)
	{
		int flag = FAIL;
		// The float is boxed to Float and compared with Float.equals, so an equal start time is
		// not added a second time.
		if(arrMediaElementStartTime.indexOf(mediaElementStartTime) == -1)
		{
			arrMediaElementStartTime.add(mediaElementStartTime);
			flag = SUCCESS;
		}
		return flag;
	}
	
	public float getArrMediaElementDuration(int index)
	{
		if(index >= arrMediaElementDuration.size())
			return -1;
		else
			return arrMediaElementDuration.get(index).floatValue();
	}
	
	public int setArrMediaElementDuration(float mediaElementDuration)
	{
		// one entry per segment, equal durations included, so index i stays segment i
		arrMediaElementDuration.add(mediaElementDuration);
		return SUCCESS;
	}
	
	public boolean getIsLive()
	{
		return _isLive;
	}
	
	public void setIsLive(boolean isLive)
	{
		_isLive = isLive;
	}	
}
