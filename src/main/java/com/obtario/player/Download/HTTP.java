/*
 * Downloads one URL over HttpURLConnection into a file, tracking a download state, the server's
 * declared length and a progress percentage. The long downloadFile overload builds the request,
 * requires HTTP 200, checks the declared length with is_file_valid, then hands the stream to
 * writeToFileFromInputStream, which copies it in 1 MiB chunks and reports progress through
 * DownloadMessageObserver. A static volatile flag set by Stop is shared by all instances; each
 * downloadFile call clears it on entry, so a Stop issued before a call starts does not affect that
 * call.
 */
package com.obtario.player.Download;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTP {
	public enum DownloadState
	{
		NOTSTART,
		DOWNLOADING,
		DOWNLOADFAILED,
		DOWNLOADSUCCESS
	}
	/**
	 * Both values are in milliseconds, as setReadTimeout and setConnectTimeout expect: 120000 ms
	 * to read, 30000 ms to connect.
	 */
	private final int SEC_READ_TIMEOUT = 1000 * 120;
	private final int SEC_CONNECT_TIMEOUT = 1000 * 30;
	private FileUtils mFileUtils;
	private DownloadState downloadState = DownloadState.NOTSTART;
	private int mDownloadProgressPercentage = 0;
	/**
	 * Reset to 0 at the start of each long downloadFile call, then set to the server's declared
	 * length.
	 */
	public int content_length = 0;
	/**
	 * Incremented each time writeToFileFromInputStream ends without an exception, an interrupted
	 * copy included.
	 */
	protected int downloadedAmount = 0;
	public final static String RES_CODE_403 = "HTTP 403";
	public final static String RES_CODE_404 = "HTTP 404";
	public final static String RES_CODE_405 = "HTTP 405";
	public final static String RES_CODE_501 = "HTTP 501";
	public final static String RES_CODE_502 = "HTTP 502";
	
	public HTTP()
	{
		downloadState = DownloadState.NOTSTART;
		mFileUtils = new FileUtils();
	}
	public boolean downloadFile(boolean is_encoded, File StoragePath, String strURL,String strSavePath,boolean is_append,boolean is_internal) throws Exception
	{
		// Passes null cookie, method, content type, server encoding and post data, so the request
		// is a plain GET.
		return downloadFile(is_encoded, StoragePath, strURL, null, null, null, null, null, strSavePath, is_append, is_internal);
	}
	public DownloadState getDownloadState()
	{
		return downloadState;
	}	
	private static volatile boolean bInterruptHttpDownload = false; //中斷下載
	
	// encoded content must be 8 bytes plus a whole number (at least one) of 1024-byte blocks
	private boolean is_file_valid(int Content_Length ,boolean is_encoded)
	{
		boolean ret = false;
		if (Content_Length != 0)
		{
			if (!is_encoded) ret = true;
			else
			{
				// Worked numbers: 1032 leaves 1024 and passes, 2056 leaves 2048 and passes, 1040
				// leaves 1032 and fails.
				Content_Length = Content_Length - 8;
				if ((Content_Length >= 1024) && ((Content_Length / 1024 * 1024) == Content_Length)) ret = true;
			}
		}
		return ret;
	}
	public boolean downloadFile(boolean is_encoded, File StoragePath, String strURL,String strCookie,String strMethod,
			String strContent_Type,String strServerEncoding,byte[] postdata,String strSavePath,
			boolean is_append,boolean is_internal) throws Exception
	{
		// Cleared here, so only a Stop arriving during this call can interrupt it.
		bInterruptHttpDownload = false;
		
		HttpURLConnection con = null;
		URL url;
		downloadState = DownloadState.DOWNLOADING;
		content_length = 0;

		boolean bWriteResult = false;
		if (strMethod == null)
			strMethod = "GET";
		try 
		{	              
			url = new URL(strURL);
			con = (HttpURLConnection) url.openConnection();
			con.setDefaultUseCaches(false);
			con.setUseCaches(false);
			con.setReadTimeout(SEC_READ_TIMEOUT);
			con.setConnectTimeout(SEC_CONNECT_TIMEOUT);
			con.setRequestMethod(strMethod);
			con.setRequestProperty("Pragma", "no-cache");
			con.setRequestProperty("Cache-Control","no-cache");
			con.setRequestProperty("Connection","close");
			con.setRequestProperty("User-Agent",HLS.strUserAgent);
			if (null != strCookie)
			{
				strCookie = strCookie.trim();
				if (!strCookie.equals(""))
					con.setRequestProperty("Cookie", "ASP.NET_SessionId="+strCookie);				
			}
			if (strContent_Type != null)
			{
				strContent_Type = strContent_Type.trim();
				if (!strContent_Type.equals(""))
					con.setRequestProperty("Content-Type",strContent_Type);				
			}
			if (strMethod.equals("POST"))
			{
				// Output must be enabled before connect, or getOutputStream below cannot be used.
				con.setDoOutput(true);
			}							
			con.connect();

			if (postdata != null)
			{
				// Post data is written only for POST; with any other method it is ignored.
				if (strMethod.equals("POST"))
				{
					DataOutputStream out = new DataOutputStream(con.getOutputStream());
					out.write(postdata);
					out.flush();
					out.close();
				}
			}

			// Any code other than 200 throws "http NNN", which the catch below maps; for example
			// 404 becomes a rethrown "HTTP 404".
			int responseCode = con.getResponseCode();
			if (responseCode==HttpURLConnection.HTTP_OK)
			{
			}
			else
			{
				throw new Exception("http "+con.getResponseCode());
			}

			InputStream is = con.getInputStream();
			content_length = con.getContentLength();
			if (is_file_valid(content_length, is_encoded))
			{
				if(is != null)
				{
					if(bInterruptHttpDownload)
					{
						// This early return goes through finally, so the connection is still
						// closed.
						downloadState = DownloadState.DOWNLOADFAILED;
						return false;
					}else
						bWriteResult = writeToFileFromInputStream(StoragePath, strSavePath, is, content_length,
							is_append, is_internal);								
					con.disconnect();						
				}				
			}
			else
			{
				// This message matches none of the mapped codes, so the catch swallows it and the
				// call returns false.
				DownloadMessageObserver.setContentLengthEqualToZeroTimes();
				throw new Exception("File Size error");
			}
		} catch (Exception e) {
	        // A null message or a timeout counts as a timeout and returns false, as DOWNLOADFAILED.
	        if(e.getMessage() == null || e.getMessage().indexOf("Connection timed out") != -1)
	        {
	        	DownloadMessageObserver.setAmountOfDownloadTimeout();
	        	downloadState = DownloadState.DOWNLOADFAILED;
	        	return false;
	        }
	        else
	        {
	        	// Codes with no mapping, such as 500, give null; the exception is then dropped and
	        	// control falls through to report DOWNLOADFAILED and return false.
	        	String RES_CODE = httpReponseCodeHandler(e.getMessage());
	        	if(RES_CODE != null)
	        		throw new Exception(RES_CODE);
	        }
		}
		finally
		{
			if(con != null)
				con.disconnect();
		}
	
		// Reached on success, on an interrupted copy and on swallowed errors; only a completed
		// write gives DOWNLOADSUCCESS.
		if(bWriteResult)
			downloadState = DownloadState.DOWNLOADSUCCESS;
		else
			downloadState = DownloadState.DOWNLOADFAILED;
	
		return bWriteResult;
	}
	
	protected String httpReponseCodeHandler(String errorMsg)
	{
		// Checks run in order and the first substring found wins, so a message holding both "403"
		// and "404" maps to 403.
		String RES_CODE =null;
		if(errorMsg.indexOf("403") != -1)
			RES_CODE = RES_CODE_403;
		else if(errorMsg.indexOf("404") != -1)
			RES_CODE = RES_CODE_404;
		else if(errorMsg.indexOf("405") != -1)
			RES_CODE = RES_CODE_405;
		else if(errorMsg.indexOf("501") != -1)
			RES_CODE = RES_CODE_501;
		else if(errorMsg.indexOf("502") != -1)
			RES_CODE = RES_CODE_502;
		return RES_CODE;
	}
	
	public boolean writeToFileFromInputStream(File storagePath, String strFilePath, InputStream is, int iFileSize, boolean is_append, boolean is_internal) {
		boolean bResult = true;
		// A blank path, null stream or zero size returns false before any observer update or file
		// access.
		if ( (strFilePath == null) || (strFilePath.trim().equals("")) || (is == null) || (iFileSize == 0) )
			return false;
		
		DownloadMessageObserver.setDownloadFinishedAndFauire(false);
		
		strFilePath = strFilePath.trim();
		
		// Only non-internal paths get their parent folder created; if that fails nothing is
		// written.
		if(!is_internal){
			File file = new File(strFilePath);
			file = file.getParentFile();
			if(!mFileUtils.createOrExistsFolder(file))
				return false;
		}
		DownloadMessageObserver.setProgressdata(0);
		int progressPercent = 0;
		try 
		{
			OutputStream os;
			File f = new File(strFilePath);
			if(is_append)
				os = new FileOutputStream(f, true);
			else	
				os = new FileOutputStream(f);
			// start read from is
			int length = 1024*1024;
			byte data[] = new byte[length];
			int readBytes = 0;
			long total = 0;
			
			// save data from is to os
			while ( (readBytes = is.read(data)) != -1) {
				total += readBytes;
				// Example: with iFileSize 2097152, the first 1 MiB chunk gives total 1048576 and
				// 50 percent.
				progressPercent = (int)(total * 100 / iFileSize);
				if(DownloadMessageObserver.isBuffering())
				{
					// Multiples of 100, which means 0 and 100, are not reported here; 100 is set
					// after the loop when the copy was not interrupted.
					if(progressPercent % 100 != 0)
					{
						DownloadMessageObserver.setProgressdata((int)(total * 100 / iFileSize));
						setDownloadProgressPercent((int)(total * 100 / iFileSize));
					}
				}
				
				// On interrupt, the chunk just read is dropped. The streams are still closed and
				// the method reports false.
				if(bInterruptHttpDownload)
				{
					bResult = false;
					break;
				}else
					os.write(data,0, readBytes); // write data from is to os
			}
			if(bResult)
				setDownloadProgressPercent(100);
			Log.v("qqq", "file : "+f.getName());
			os.flush();
			os.close();
			is.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			if(ex.getMessage() != null && (ex.getMessage().indexOf("Connection timed out") != -1 ||
					ex.getMessage().indexOf("unexpected end of stream") != -1))
			{
				DownloadMessageObserver.setAmountOfDownloadTimeout();
			}
			// Any exception marks the download as failed and returns false, so downloadedAmount is
			// not incremented.
			DownloadMessageObserver.setDownloadFinishedAndFauire(true);
			bResult = false;
			return bResult;
		}
	
		downloadedAmount++;

		return bResult;
	}
	
	public int getDownloadProgressPercentage() {
		return this.mDownloadProgressPercentage;
	}
	
    private void setDownloadProgressPercent(int donwloadProgressPercentage) {
		this.mDownloadProgressPercentage = donwloadProgressPercentage;
	}
    
    /**
     * Static, so it interrupts whichever instance is downloading; it is checked once before the
     * copy starts and once per chunk read.
     */
    public static void Stop() {
		bInterruptHttpDownload = true;
	}
}
