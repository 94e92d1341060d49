/*
 * Performs the HTTP work for an HLSManager. Media segments are downloaded with HttpURLConnection
 * and written to local storage, returning the HTTP status or -1. Playlist text is fetched with
 * Apache HttpClient after the query map is appended to the URL and the header map is copied onto
 * the request. The storage directory depends on the static THE_LOCATION_OF_STORAGE switch.
 */
package com.obtario.player.JellybeanPlayer.devicesystemmanagement;

import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WgHttpRequest 
{
	/**
	 * Method
	 */
	public static final String GET_METHOD 	= "GET";
	public static final String POST_METHOD = "POST";
	/**
	 * Static, so one change applies to every instance; 0x1001 selects internal storage and any
	 * other value, including this default, selects the SD card.
	 */
	public static int THE_LOCATION_OF_STORAGE = 0x1000;
	/********************************************/
	/******** Constants									*******/
	/********************************************/
	private final int SEC_CONNECT_TIMEOUT = 30000; //millisecond
	private final int SEC_READ_TIMEOUT 	= 120000; //millisecond
	/********************************************/
	/******** Variables										 *******/
	/********************************************/
	private HLSManager _hlsManager = null;
	/********************************************/
	/******** Constructor									 *******/
	/********************************************/
	public WgHttpRequest(HLSManager hlsManager)
	{
		_hlsManager = hlsManager;
	}
	/********************************************/
	/******** Functions										 *******/
	/********************************************/
	public int httpDownloadfile(String strUrl, String fileName, boolean isFileAppend)
	{
		// A null method becomes GET in setDownloadRequestProperty.
		return httpDownloadfile (strUrl, fileName, null, isFileAppend);
	}
	
	public int httpDownloadfile(String strUrl, String fileName, String method, boolean isFileAppend)
	{
		// Clears the shared static stop flag that HLSManager.stop sets, so a stop requested
		// earlier does not carry into this download.
		FileUtils.isHttpStop = false;
		FileUtils fileUtil = new FileUtils();
		
		HttpURLConnection conn = null;
		int resCode = 0;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection)url.openConnection();
			setDownloadRequestProperty(conn, method);
			conn.connect();
			
			resCode = conn.getResponseCode();
			// A non-200 status is returned before any body is read; HLSManager.downloadMediafile
			// retries until it gets HTTP_OK.
			if(resCode != HttpURLConnection.HTTP_OK)
				return resCode;
			
			InputStream inputStream = conn.getInputStream();
			long contentSize = conn.getContentLength();
			
			//read buffer from network stream
            if(inputStream == null)
            	return -1;
            
            String filePath = getFileStoragePath();
            
            //write buffer to file in local storage.
            FileUtils fu = new FileUtils(_hlsManager.getContext());
            // A failed write turns the result into -1, but the stream is still closed below.
            if(fu.writeToFileFromInputStream(filePath+fileName, inputStream, isFileAppend) == false)
            	resCode = -1;
            
            inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			resCode = -1;
		}finally{
			if(conn !=null)
				conn.disconnect();
		}			
		return resCode;			
	}
	
	public String getFileStoragePath()
	{
		FileUtils fu = new FileUtils(_hlsManager.getContext());
		String fileStoragePath = "";
		// With the default switch the result is the SD card path followed by "/temp/", and the
		// file name is appended to it by the caller.
		if(THE_LOCATION_OF_STORAGE == 0x1001)
		{
			//internal storage
			fileStoragePath = fu.getFILESPATH();
		}
		else
		{
			//sdcard storage
			fileStoragePath = fu.getAndroidSDCardPATH()+"/temp/";
		}
		return fileStoragePath;
	}
	
	/**
	 * Get Text data with URL string, Query string and Header implementation.
	 * @param strUrl
	 * @param queryString
	 * @param header
	 * @return
	 * @throws Exception
	 */
	public String httpTextDataRequest(String strUrl, Map queryString, Map header) throws Exception
	{
		// Parameters are appended before the URI is parsed; a URISyntaxException or a network
		// error propagates to the caller.
		strUrl = parameterize(strUrl, queryString);
		URI jUri = new URI(strUrl);
		return httpTextDataRequest( jUri, header);
	}	
	
	/**
	 * Get Text data with URI implementation.
	 * @param uri
	 * @param header
	 * @return
	 * @throws Exception
	 */
	public String httpTextDataRequest(URI uri, Map header) throws Exception
	{
		HttpGet httpGet = new HttpGet(uri);
		if(header != null && header.size() >0)
		{
			Iterator keys = header.keySet().iterator();
			while(keys.hasNext())
			{
				Object key = keys.next();
				httpGet.setHeader(key.toString(), header.get(key).toString());
			}
		}
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
		// When the status is not 200 the status code text, e.g. "404", is returned in place of the
		// body.
		String result = String.valueOf(httpResponse.getStatusLine().getStatusCode());
		if(result.equals("200"))
		{
			result = EntityUtils.toString(httpResponse.getEntity());
		}
		return result;
	}
	
	/**
	 * Connect parameters set to URI, each name and value URL-encoded.
	 * @param uri
	 * @param parameters
	 * @return
	 */
	public String parameterize(String uri, Map parameters)
	{
		if(parameters==null || parameters.size()==0 )
		{ 
			return uri; 
		}
		StringBuffer sb = new StringBuffer(uri);
		
		if(uri.indexOf('?') == -1)
		{
			sb.append('?'); 
		}
		else
		{
			sb.append('&');
		}
		Iterator iterator = parameters.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			// An array value expands to repeated pairs, e.g. k=["a","b"] gives "k=a&k=b".
			if(entry.getValue().getClass().isArray())
			{
				Object[] list = (Object[]) entry.getValue();
				for(int i = 0; i <list.length; i++)
				{
					if(i>0)
					{
						sb.append('&');
					}
					sb.append(Uri.encode(String.valueOf(entry.getKey())));
					sb.append('=');
					sb.append(Uri.encode(String.valueOf(list[i])));
				}
			}
			else
			{
				sb.append(Uri.encode(String.valueOf(entry.getKey())));
				sb.append('=');
				sb.append(Uri.encode(String.valueOf(entry.getValue())));
			}
			// "&" goes only between entries, so the result has no trailing separator.
			if(iterator.hasNext())
			{
				sb.append('&');
			}
		}
		return sb.toString();
	}
	
	/**
	 * Set http request property for downloading implementation.
	 * @param conn
	 * @param method
	 * @throws java.net.ProtocolException 
	 */
	private void setDownloadRequestProperty(HttpURLConnection conn,String method) throws ProtocolException
	{
		// Turns caching off and sends "Connection: close" so each download uses a fresh, uncached
		// response. Output is enabled only for POST.
		if(method == null) method = GET_METHOD;
		conn.setDefaultUseCaches(false);
		conn.setUseCaches(false);
	    conn.setReadTimeout(SEC_READ_TIMEOUT);
	    conn.setConnectTimeout(SEC_CONNECT_TIMEOUT);
	    conn.setRequestMethod(method);
		conn.setRequestProperty("Pragma","no-cache");
		conn.setRequestProperty("Cache-Control","no-cache");
		conn.setRequestProperty("Connection", "close");
		if(method.equals(POST_METHOD))
		{
			conn.setDoOutput(true);
		}
	}
}
