/*
 * Downloads an HLS stream. Open fetches the master playlist, tagged with a random session ID, and
 * picks a variant. It then fetches that variant's chunk list and fills per-segment name, start
 * time and duration arrays. Download then fetches one segment by its index into a numbered file in
 * a storage folder. When the master playlist text contains PLAYREADY, Open first fetches key files
 * and a license through native calls, and Download adds session and bitrate query parameters and
 * decrypts each segment natively. The first Download after Open is handled as a new file and later
 * ones as continuations, tracked by bNewFile. Reload re-reads the chunk list to pick up new
 * segments of a live stream.
 */
package com.obtario.player.Download;

import android.util.Log;

import com.obtario.player.StorageIO.StorageIO;
import com.obtario.player.WalkPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 *
 * HLS download module built on the HTTP download module,
 * storing the downloaded chunks in the internal video dir or the external video cache dir
 *
 */
public class HLS extends HTTP 
{
	private static String TAG = "HLS";
	private static native int getPlayreadyLicense(String idxFilePath, String url, String custommessage);
	
	/**
	 * Static, so the DRM flag set by one instance's Open is seen by every HLS instance, including
	 * in Download.
	 */
	public static boolean isEncoded = false ;
	/**
	 * Static and rebuilt by every Open, so all instances send the agent string from the most
	 * recent Open.
	 */
	public static String strUserAgent = "" ;
	public static boolean m_isUseJavaHttpDownload = true;
	public static String _videoName = "file";
	private String URL="";
	private String _LeadURL="";
	private String _FileURL="";
	private String mStrUrlAppendInfo = "";
	private String mStrChunkFileUrl = "";
	private final boolean m_bDebug = false;
	
	private File m_fileStoragePAth;
	
	/**
	 * Count of segments parsed so far; only the first nblock entries of Filename, StartTime and
	 * Duration are valid.
	 */
	public int nblock = 0;
	public float TotalDuration = 0;
	
	public boolean isLive = false;
	/**
	 * True until the first Download after Open consumes it; that call gets isNovelFile false, so
	 * it writes the target file directly, and every later call is handled as a continuation.
	 */
	public boolean bNewFile = true;
	public boolean error403 = false;	
	private String musicStoragePath = null;		
	
	/**
	 * Per-segment arrays share one index, the block number, and hold at most 65536 entries;
	 * bitrate and chunkUrl hold at most 5 variants.
	 */
	public String Filename[];
	public float StartTime[];	
	public float Duration[];
	public String bitrate[];
	private String chunkUrl[];
	
	public int num_stream = 0;	
	private boolean isHighQuality = false;	
	private String currentURL = "";
	private String m_strSessionID = "";
	private String mStrToken = "";
	
	private String m_strFileStorageType = "dat"; //file type suffix of the stored HLS chunk files
	
	/**
	 * strFileType is appended to stored file names as given, with no separator, so passing ".ts"
	 * gives names such as file3.ts.
	 */
	public HLS(String strFileType) 
	{
		Filename = new String[65536];
		StartTime = new float[65536];	
		Duration = new float[65536];	
		bitrate = new String[5];
		chunkUrl = new String[5];	
		downloadedAmount = 0;
		URL="";
		_FileURL="";		
		m_strFileStorageType = strFileType;
		
		for (int i=0; i<chunkUrl.length; i++) {
			chunkUrl[i] = "";
		}	
		// Ten digits, each from 1 to 9, sent as the sessionid parameter on playlist and segment
		// requests.
		m_strSessionID = getSessionID(10);
	}
	
	public float getTotalDuration() {
		return TotalDuration;
	}
	
	
	public float getStartTime(int index) {
		return StartTime[index];
	} 
	
	
	public void stop() { 
		HTTP.Stop();
	}
	
	
	public String getMusicPath() {
		return musicStoragePath;
	}
	
	
	private void setUserAgent() {
		// Falls back to a string built from the Android build fields only when the http.agent
		// property is unset or empty; either way the extra app text and device info are then
		// appended after "?" separators.
		strUserAgent = System.getProperty("http.agent");
		if(strUserAgent == null || strUserAgent.equals("")){
			strUserAgent = "(Android "+ android.os.Build.VERSION.RELEASE + "; "
					+ java.util.Locale.getDefault().toString() +"; "
					+ android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL + " Build/"+android.os.Build.DISPLAY + ")";
		}
		strUserAgent += DownloadMessageObserver.getStrUserAgentExtraAppend()+"?"+StorageIO.getDeviceInfo()+"?";
		debugMsg("[HLS][setUserAgent()] Setup userAgent : "+ strUserAgent);
	}
	
	
	public int Open(File masterPath, String url, boolean bHighisHighQuality, String storagePath) throws Exception
	{
		setUserAgent();

		m_fileStoragePAth = masterPath;

		bNewFile = true;
		
		if ((url.indexOf("http://") != -1) || (url.indexOf("HTTP://") != -1) ){
			debugMsg("[open] video url : "+ url);
			
			URL = url;
			
			isHighQuality = bHighisHighQuality;
			mStrToken = parseUrlToken(URL);
			String strCustomData = mStrToken;
			
			// The session and player version are added with "&" when the URL already has a query,
			// for example master.m3u8?a=1 becomes master.m3u8?a=1&sessionid=...&version=..., and
			// with "?" otherwise.
			String m3u8Appendinfo = "sessionid="+m_strSessionID+"&version="+WalkPlayer.VERSION+"-walkplayer";
			if(URL.indexOf("&") != -1 ){
				mStrUrlAppendInfo = URL+"&"+m3u8Appendinfo;
			}else if(URL.indexOf("?") != -1 ){
				mStrUrlAppendInfo = URL+"&"+m3u8Appendinfo;
			}else{
				mStrUrlAppendInfo = URL+"?"+m3u8Appendinfo; 
			}

			String data="";	
			try {				
					// In high-quality mode the master playlist is not fetched, data stays empty,
					// and isEncoded is then set to false.
					if(!bHighisHighQuality){
						data = HTTP_GET(mStrUrlAppendInfo, strUserAgent);
					}
					isEncoded = isDRMProtected(data);
					
					if (isEncoded) {
						if(!download_keyfile( mStrUrlAppendInfo, storagePath)){
							throw new Exception("[Error][DRM License]Download DRM license file failed");
						}
						// The native license call runs once more when it returns 0, and a second 0
						// aborts Open.
						int getreadyLic = getPlayreadyLicense(storagePath, mStrUrlAppendInfo, strCustomData);
						if(getreadyLic == 0){
							//try again
							getreadyLic = getPlayreadyLicense(storagePath, mStrUrlAppendInfo, strCustomData);
						}
						
						
						switch(getreadyLic){
							case 0:
								throw new Exception("[Error][DRM License] Wrong DRM license key" );
							case 1: 
								break;
						}
						
					}
					debugMsg(data);
					
					if(!isHighQuality){
						// A variant named by a relative path is taken from the master playlist's folder.
						String masterUrl = URL.split("\\?")[0];
						_LeadURL = masterUrl.substring(0, masterUrl.lastIndexOf("/")+1 );
						mStrChunkFileUrl = parse_m3u8(data);
					}else{							
						// Relies on num_stream and chunkUrl left by an earlier Open on this
						// instance made with high quality off.
						mStrChunkFileUrl = chunkUrl[num_stream-1];
					}
					
					if(isEncoded){	 
						String chunklistAppendInfo = "sessionid="+m_strSessionID+"&bitrate="+(isHighQuality?bitrate[num_stream-1]:bitrate[0]);
						if(mStrChunkFileUrl.indexOf("?") !=-1){
							mStrChunkFileUrl += "&"+chunklistAppendInfo;
						}else{
							mStrChunkFileUrl += "?"+chunklistAppendInfo;
						}						
					}
					data = HTTP_GET(mStrChunkFileUrl, strUserAgent);					 
					debugMsg(data);	
					// Passing true resets nblock and TotalDuration, so a repeated Open rebuilds
					// the segment list from scratch.
					parse_chunklist(data,true);
					
					
					// Segment names from the chunk list are resolved against this folder of the
					// chunk list URL, cut after its last "/".
					_FileURL = mStrChunkFileUrl.substring(0,mStrChunkFileUrl.lastIndexOf("/")+1 );
					debugMsg("_FileURL : "+_FileURL );
			} catch (Exception e) {				
				e.printStackTrace();
				if(e.getMessage() != null && e.getMessage().indexOf("Target host must not be null")!= -1){
					return 0;
				}
				throw new Exception(e.getMessage());
			}	
			return nblock;
		} else {
			return 0;
		}
	}
	
	
	private boolean isDRMProtected(String data){
		return (data.indexOf("PLAYREADY") != -1);
	}
	
	
	/**
	 * Parses with first set to false, so segments are added after the existing ones and, for a
	 * live list, names already stored are skipped.
	 */
	public void Reload() throws Exception {
		String data = HTTP_GET(mStrChunkFileUrl);
		parse_chunklist(data,false);
	}
	
  public boolean idxDownload(String strUrl,String strStoragePAth) throws Exception{
	  // A path containing "data" anywhere selects the folder given to Open as the download
	  // location mode.
	  boolean isUsedInExternalStorage = (strStoragePAth.indexOf( "data")!=-1 );
	  
	  HTTP http = new HTTP();
	  return http.downloadFile(false, m_fileStoragePAth, strUrl, strStoragePAth,false,isUsedInExternalStorage);
  }
  
	/**
	 * nfiles picks the segment from the parsed list and file_index only names the output file;
	 * returns false at once when nfiles is not below nblock, and true only when the final download
	 * state is DOWNLOADSUCCESS.
	 */
	public  boolean Download(String storagePath, int nfiles, int file_index) throws Exception{
		if (nfiles >= nblock)
			return false;
		boolean result = false;		
		HTTP http = new HTTP();
		boolean isUsedInExternalStorage = false;

		if(storagePath.indexOf( "data")!=-1 ){
			isUsedInExternalStorage = true;
		}
		
		boolean isNovelFile = false;
		String filename = "";
		String tempFileName = "";
		if(bNewFile){
			bNewFile = false;
		}else{
			isNovelFile = true;
		}
		if(isUsedInExternalStorage){
				// With "data" in the path the files go to the folder passed to Open, otherwise to
				// a temp subfolder of storagePath; musicStoragePath records the folder chosen for
				// getMusicPath.
				filename = m_fileStoragePAth + "/file" + file_index + m_strFileStorageType;
				tempFileName = m_fileStoragePAth + "/temp.bin";
				musicStoragePath = m_fileStoragePAth+"/";
		}else{		
			filename = storagePath + "/temp/file" + file_index + m_strFileStorageType;
			tempFileName = storagePath + "/temp/temp.bin";
			musicStoragePath = storagePath + "/temp/";
		}
		debugMsg("download = " + filename);
		
		DownloadState ds = DownloadState.DOWNLOADFAILED;
		
		String strFileUrl = _FileURL + Filename[nfiles];
		if(isEncoded)	{
			if(mStrChunkFileUrl.indexOf("?") !=-1){
				strFileUrl = _FileURL + Filename[nfiles]+"?sessionid="+ m_strSessionID
						+"&bitrate="+(isHighQuality?bitrate[num_stream-1]:bitrate[0])
						+"&rand="+java.util.Calendar.getInstance().getTimeInMillis();
			}else{
				strFileUrl =  _FileURL + Filename[nfiles]+"&sessionid="+ m_strSessionID
						+ "&bitrate="+(isHighQuality?bitrate[num_stream-1]:bitrate[0])
						+"&rand="+java.util.Calendar.getInstance().getTimeInMillis();
			}			
						  
			
			if(m_isUseJavaHttpDownload){	
				int urlCode;
				result = http.downloadFile(true, m_fileStoragePAth,strFileUrl, tempFileName,false,isUsedInExternalStorage);		 
				try {
					result = http.downloadFile(true, m_fileStoragePAth, strFileUrl, tempFileName,false,isUsedInExternalStorage);
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new Exception(ex.getStackTrace().toString());
				}					
				// The content length reported by the download is passed to the native decoder as
				// the input size.
				urlCode = http.content_length; 
				
				boolean ret = false;
				if (result) {
					// A continuation is decrypted into temp.bin.bin and then appended to the
					// target file, while the first segment is decrypted straight into the target.
					if (isNovelFile) {
						String fileName = tempFileName + ".bin";
						ret = decodePlayreadyVideoFile(tempFileName, fileName, urlCode);						
						if(ret){
							try{
								append_file(fileName, filename);
							}catch(Exception e){
								e.printStackTrace();
								throw new Exception(e.getMessage());
							}								
						}
					} else {
						ret = decodePlayreadyVideoFile(tempFileName, filename, urlCode);
					}											
				}				
			
								
				if (ret) {
					ds = http.getDownloadState();
				}
				
			}else{
				// When the Java downloader is off, the native DownloadFile is used and any
				// non-zero result counts as success; continuations again go through the temp file
				// and append_file.
				if (isNovelFile) {
					long ret = DownloadFile(strFileUrl, tempFileName);
					if (ret != 0) {
						try{
							append_file(tempFileName, filename);
						}catch(Exception e){
							e.printStackTrace();
							throw new Exception(e.getMessage());
						}
						ds = DownloadState.DOWNLOADSUCCESS;
					}
				} else {
					long ret = DownloadFile(strFileUrl, filename);
					if (ret != 0) {
						ds = DownloadState.DOWNLOADSUCCESS;
					}
				}
			}//end else
			
		}else {
			debugMsg("download file url : " + strFileUrl);
			try {
				// isNovelFile tells the HTTP downloader whether this call is a continuation of the
				// first segment's file.
				result = http.downloadFile(false,m_fileStoragePAth, strFileUrl, filename,isNovelFile,isUsedInExternalStorage);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
			ds = http.getDownloadState();
		}
		
		if(ds == DownloadState.DOWNLOADSUCCESS){
			result = true;
		}else{
			result = false;
		}
		return result;		
	}
	
	
	/**
	 * Copies the source bytes onto the end of the target in 4096-byte chunks and does nothing when
	 * the source does not exist; the target is created if absent.
	 */
	private void append_file(String sourcePath, String targetPath) throws Exception {
		File file = new File(sourcePath);
		File des = new File(targetPath);

	    if (file.exists()) {
			FileInputStream fin = new FileInputStream(file);
			FileOutputStream fout = new FileOutputStream(des, true);
			byte[] buf = new byte[4096];
	
			while (true) {
				int len = fin.read(buf);
				if (len == -1) {
					break;
				} else {
					fout.write(buf, 0, len);
				}
			}
			
			fout.flush();
			fout.close();
			fin.close();
	    }	    
	}
	
	
	/**
	 * Returns everything after the first "\n", or an empty string when there is none, which ends
	 * the parsing loops.
	 */
	private String getNextLines(String s) {
		int length = s.indexOf("\n");
		String strTemp = "";
		if(length != -1) {
			strTemp = s.substring(length + 1);
		}
		return strTemp;
	}
	
	
	/**
	 * Cuts at the first "\r" if any, else at the first "\n", so CRLF lines lose both characters
	 * once getNextLines has also run.
	 */
	private String getFirstLine(String s) {
		String str = s;
		int length = str.indexOf("\r");		
		if (length != -1) {
			str = str.substring(0, length);
		} else {
			length = str.indexOf("\n");
			if (length != -1) {
				str = str.substring(0, length);
			} 
		} 
		return str;
	}
	
	
	/**
	 * Matches by substring over the first nblock names, so a stored name that contains the given
	 * one also counts as present.
	 */
	private boolean block_exist(String name) {
		boolean fExist = false; 
		for(int i = 0; i < nblock; i++) {
			if (Filename[i].indexOf(name) != -1) {
				fExist = true;
				break;
			}
		}	
		return fExist;
	}
	
	
	/**
	 * A playlist with no ENDLIST text is treated as live, which enables the duplicate-name check
	 * below.
	 */
	private void parse_chunklist(String s , boolean first) {				
		if (s.indexOf("ENDLIST") == -1)   // No end marker: live stream
			isLive = true;
		else     // End marker present: finished playlist
			isLive = false;			
				
		if (first) {	// We have to reset the number of blocks and total durations 			
			nblock = 0;
			TotalDuration = 0.0f;
		}
		
		while (s != "" && s.length() >= 2) {
			if (s.indexOf("#EXTINF") == 0) { 				
				
				String line = getFirstLine(s);
				int colonIndex = line.lastIndexOf(":");
				int commaIndex = line.lastIndexOf(",");
				// Reads the text between the last ":" and the last ",", so #EXTINF:9.5, gives 9.5;
				// the line after it is taken as the segment name.
				float duration_per_block = Float.parseFloat(line.substring(colonIndex+1, commaIndex));
				s = getNextLines(s);
				if (s != "") {
					String name = getFirstLine(s);
					if ((!isLive || !block_exist(name)) && nblock < Filename.length) {
						Filename[nblock] = name;
						// Start times accumulate: durations 10, 10 and 5 give start times 0, 10
						// and 20 and a TotalDuration of 25.
						StartTime[nblock] = TotalDuration;					
						Duration[nblock] = duration_per_block; 
						TotalDuration += duration_per_block; 
						nblock ++;
					}
					s = getNextLines(s);
				} 
			} else {
				s = getNextLines(s);
			}
		}
	}	
	
	
	/**
	 * Sends no User-Agent header, unlike the two-argument form; a non-200 status or an I/O failure
	 * becomes an Exception whose message comes from httpReponseCodeHandler, with code 0 when no
	 * status was read.
	 */
	private String HTTP_GET(String url) throws Exception { 		
		//cut the url at the first carriage return
		HttpResponse httpResponse;
		String ret = "";
		int index = url.indexOf(13);
		String strUrl = url;
		if(index != -1){
			strUrl = url.substring(0, index);
		}
		
		HttpGet httpRequest = new HttpGet(strUrl);	
		int code = 0;
		try {
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			code = httpResponse.getStatusLine().getStatusCode(); 
			if(code != HttpURLConnection.HTTP_OK){
				throw new Exception(httpReponseCodeHandler(String.valueOf(code)) );
			}
			ret = EntityUtils.toString(httpResponse.getEntity());
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new Exception(httpReponseCodeHandler(String.valueOf(code)) );
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(httpReponseCodeHandler(String.valueOf(code)) );
		}



		return ret;
	}
	
	
	private String HTTP_GET(String strUrl, String strUserAgent) throws Exception{
		String ret = "";
		
		int index = strUrl.indexOf(13);
		if(index != -1){
			strUrl = strUrl.substring(0, index);
		}
		
		debugMsg("HTTP GET ="+strUrl);
		
		HttpResponse httpResponse;
		
		HttpGet httpRequest = new HttpGet(strUrl);	
		httpRequest.setHeader("User-Agent", strUserAgent);
		int code = 0;
		try {
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			code = httpResponse.getStatusLine().getStatusCode(); 
			if(code != HttpURLConnection.HTTP_OK){
				throw new Exception(httpReponseCodeHandler(String.valueOf(code)) );
			}
			
			ret = EntityUtils.toString(httpResponse.getEntity());
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new Exception(httpReponseCodeHandler(String.valueOf(code)) );
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(httpReponseCodeHandler(String.valueOf(code)) );
		}
		return ret;		
	}
	
	
	/**
	 * Each #EXT-X-STREAM line yields one variant; the text after its first comma is searched for
	 * the bitrate, and the following line is its URL, made absolute with _LeadURL unless it
	 * contains "http".
	 */
	private String parse_m3u8(String data){
		String line = "";
		String linetofind = "#EXT-X-STREAM";
		num_stream = 0;
		while (data != "") {
			line = getFirstLine(data);			
			if (line.indexOf(linetofind)== -1) { 
				data = getNextLines(data);
				continue;
			}			
			if (num_stream >= bitrate.length || num_stream >= chunkUrl.length) {
				break;
			}
			line = line.substring(line.indexOf(",") + 1);
			if (line.indexOf(",") != -1) {
				// For BANDWIDTH=800000,RESOLUTION=640x360 this takes 800000, the value up to the
				// next comma; without a further comma the value after the last "=" is used.
				bitrate[num_stream] = line.substring(line.indexOf("=") + 1, line.indexOf(","));
			} else {
				bitrate[num_stream] = line.substring(line.lastIndexOf("=") + 1);
			}
			// The descending-bitrate check runs only from the third variant on, and stops parsing
			// at the first variant with a lower bitrate than the one before it.
			if (num_stream > 1) {				
				if (Integer.valueOf(bitrate[num_stream]) < Integer.valueOf(bitrate[num_stream - 1]))
					break;
			}
			data = getNextLines(data);
			line = getFirstLine(data);
			if (line.indexOf("http") != -1)
				chunkUrl[num_stream] = line;
			else
				chunkUrl[num_stream] = _LeadURL  + line;
			num_stream++;
		
		}
		// High quality picks the last accepted variant when there are at least two, otherwise the
		// first.
		if (isHighQuality & (num_stream > 1)) { 
			currentURL = chunkUrl[num_stream - 1];
		} else { 
			currentURL = chunkUrl[0];
		} 
		return currentURL;
	} 
	
	
	private void debugMsg(String string) {
		if (m_bDebug) {
			Log.i(TAG, string);
		}
	}  
	
	
	private static native boolean decodePlayreadyVideoFile(String inputFilePath, String outputFilePath, int iFileSize);
	private static native int DownloadFile(String url, String strFileName);
	public static native int getDownloadPercentage();
	public static native void stopDownload();
	
	
	/**
	 * When the key file is missing, a registration GET is sent to the license host with the URL
	 * token and its errors are only printed; when it exists, StorageIO.DeleteFileType is called
	 * with the key path and ".dat".
	 */
	private void checkDrmLicenseFile(String licenseUrl, String keyFilePath){
		debugMsg("[DRM] checkDrmLicenseFile  : " + keyFilePath); 
		String appendToken = "/devreg/?token="+mStrToken;
		FileUtils FU = new FileUtils();
		if(!FU.isFileExists(keyFilePath)){
			debugMsg("[DRM] key file does not exist"); 
 			try {
				HTTP_GET(licenseUrl + appendToken);
			} catch (Exception e) {	
				e.printStackTrace();
			} 
		}else{
			debugMsg("[DRM] key file exist, delete old key file"); 
			StorageIO.DeleteFileType(keyFilePath, ".dat");
		}		
	}
	
	
	/**
	 * Fetches four key files from the host of the given URL; the last three are tried only if the
	 * first succeeds, and the result is true only when all four downloads succeed.
	 */
	private boolean download_keyfile(String URL, String strStoragePAth) throws IOException, Exception {
		debugMsg("[DRM] download keyfile  : " + strStoragePAth); 
		boolean bIsTokenEncoded = false;
		boolean isUsedInExternalStorage = false;
		
		String line = "priv.dat";
		String line2 = "bgroupcert.dat";
		String line3 = "devcerttemplate.dat";
		String line4 = "zgpriv.dat"; 
		
		String nextUrl = URL;		
		String strProtocol = nextUrl.substring(0, nextUrl.indexOf( "/", 7));		
		String licenseUrl = strProtocol;
		
		String keyFilePath = strStoragePAth + "/" + line;
		checkDrmLicenseFile(licenseUrl, keyFilePath);		
  
		boolean ret0,ret1,ret2,ret3; 
		HTTP http = new HTTP();
		
		int p = 0;
		if(strStoragePAth.indexOf("data") != -1){
			isUsedInExternalStorage = true;
		}
		if(isUsedInExternalStorage){
			ret0 = http.downloadFile(bIsTokenEncoded, m_fileStoragePAth, licenseUrl + "/" + line, m_fileStoragePAth + "/" + line,false,isUsedInExternalStorage);
			if (ret0) {
				ret1 = http.downloadFile(bIsTokenEncoded, m_fileStoragePAth, licenseUrl + "/" + line2, m_fileStoragePAth + "/" + line2,false,isUsedInExternalStorage);
				ret2 = http.downloadFile(bIsTokenEncoded, m_fileStoragePAth, licenseUrl + "/" + line3, m_fileStoragePAth + "/" + line3,false,isUsedInExternalStorage);
				ret3 = http.downloadFile(bIsTokenEncoded, m_fileStoragePAth, licenseUrl + "/" + line4, m_fileStoragePAth + "/" + line4,false,isUsedInExternalStorage);
				
				p = (ret0 & ret1 & ret2 & ret3) == true ? 1 : 0;
			}
		}else{		
			ret0 = http.downloadFile(bIsTokenEncoded, m_fileStoragePAth, licenseUrl + "/" + line, strStoragePAth + "/" + line,false,isUsedInExternalStorage);
			if (ret0) {
				ret1 = http.downloadFile(bIsTokenEncoded, m_fileStoragePAth, licenseUrl + "/" + line2, strStoragePAth + "/" + line2,false,isUsedInExternalStorage);
				ret2 = http.downloadFile(bIsTokenEncoded, m_fileStoragePAth, licenseUrl + "/" + line3, strStoragePAth + "/" + line3,false,isUsedInExternalStorage);
				ret3 = http.downloadFile(bIsTokenEncoded, m_fileStoragePAth, licenseUrl + "/" + line4, strStoragePAth + "/" + line4,false,isUsedInExternalStorage);
				
				p = (ret0 & ret1 & ret2 & ret3) == true ? 1 : 0;
			}
		}
		
		return (p == 1);		
	}
	
	
	private String getSessionID(int iNumDigit){ 
		String tempSessionId = "";
		int tempD;	     		
		SecureRandom random = new SecureRandom();
		for( int i=0;i<iNumDigit;i++){
			// nextInt(9) gives 0 to 8, so each digit is 1 to 9 and the ID never contains a zero.
			tempD = random.nextInt(9)+1;
			tempSessionId += tempD;
		} 		
		return tempSessionId;		
	}
    
	private String parseUrlToken(String _url){
		String strTokentemp = "null";
		if(_url.indexOf("play_token")!= -1 ){    			
			// Skips "play_token" plus one more character, so ...?play_token=abc yields abc; the
			// result is the literal text "null" when no token is present.
			strTokentemp = _url.substring( _url.indexOf("play_token")+11);
		}						 		
		return strTokentemp;		
	}
}
