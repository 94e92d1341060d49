/*
 * Static bridge through which callers drive the app. Most methods cast the stored activity to
 * Portal and call it, media commands go to MediaPlayerService as intents with a named action, and
 * device data comes from TelephonyManager and the display metrics. getJniObject must run first
 * with a Portal, because the methods that touch the activity read the static field it sets. Video
 * items are collected into four parallel lists by sentVideoList and handed to VideoActivity when a
 * non-audio source is opened.
 */
package com.obtario.semusicgo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("unused")
public class JNIObject {
	/**
	 * Set only by the first getJniObject call; a later call with another activity leaves it
	 * unchanged.
	 */
	static private Activity mActivity = null;
	static private JNIObject singleton = null;
	static private int miSDKVersion;
	
	static private ArrayList<String> vecImage =  new ArrayList<String>();
	static private ArrayList<String> vecVideo =  new ArrayList<String>();
	static private ArrayList<String> vecTitle =  new ArrayList<String>();
	static private ArrayList<String> vecSinger =  new ArrayList<String>();
	
	private JNIObject(Activity activity) {
		mActivity = activity;
		
		// Splits the release string, e.g. "4.2.2" into 4, 2 and 2; a non-numeric part makes
		// parseInt throw from the constructor.
		String[] sdkv = android.os.Build.VERSION.RELEASE.split("\\.");
		int first = Integer.parseInt(sdkv[0]);
		// Versions before 4.2.1 map to 3 and later ones to 4: "4", "4.1" and "4.2" give 3, while
		// "4.2.2", "4.3" and "5.0" give 4.
		if (first < 4) {
			miSDKVersion = 3;
		} else if (first == 4) {
			if (sdkv.length > 1) {
				int second = Integer.parseInt(sdkv[1]);
				if (second < 2) {
					miSDKVersion = 3;
				} else if (second == 2) {
					if (sdkv.length > 2) {
						int third = Integer.parseInt(sdkv[2]);
						if (third > 0) {
							miSDKVersion = 4;
						} else {
							miSDKVersion = 3;
						}
					} else {
						miSDKVersion = 3;
					}
				} else if (second > 2) {
					miSDKVersion = 4;
				}
			} else {
				miSDKVersion = 3;
			}
		}else{
			miSDKVersion = 4;
		}
	}
	
	static public JNIObject getJniObject(Activity activity) {
		if (singleton == null) {
			singleton = new JNIObject(activity);
		}
		return singleton;
	}
	
	static public int getOSSDKInt(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
	static public int getPlayerVolume() {
		return ((Portal) mActivity).audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	static public boolean setPlayerVolume(int value) {
		((Portal) mActivity).audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
		return true;
	}

	static public boolean setSilenceMode(boolean bSilence) {
		// Only switches the ringer to silent; false changes nothing, and the result is true either
		// way.
		if (bSilence)
			((Portal) mActivity).audioManager
					.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		return true;
	}

	static public int getNowVolume() {
		int nowVolume = ((Portal) mActivity).audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Reported on a scale shifted down by one, e.g. stream volume 5 gives 4, and 0 stays 0
		// instead of becoming -1.
		if (nowVolume == 0)
			return 0;
		else
			return (nowVolume - 1);
	}

	static public int getMaxVolume() {
		// Matches the shift in getNowVolume: a stream maximum of 15 is reported as 14.
		return ((Portal) mActivity).audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
	}

	static public void setMediaPlayerDataSource(String pcDataSource,boolean bAudio,boolean bMember) {
		// Audio sources go to the music service; any other source stops that service and plays in
		// VideoActivity with the collected video lists.
		if(bAudio){
			Intent MusicIntent = new Intent("com.obtario.playertest.MusicService.OPEN");
			MusicIntent.setClass(mActivity, MediaPlayerService.class);
			MusicIntent.putExtra("MEMBER", bMember);
			MusicIntent.putExtra("URL", pcDataSource);
			MusicIntent.putExtra("Audio", bAudio);
			mActivity.startService(MusicIntent);
		}else{
			pauseMediaPlayer();
			
			mActivity.stopService(new Intent(Portal._instance, MediaPlayerService.class));
			
			// wait until the music service has shut down
			while(MediaPlayerService.bAlive){
				
			}
			
			
			// Reached only after the spin above sees MediaPlayerService.bAlive turn false; that
			// loop blocks the calling thread while the service shuts down.
			Intent intent = new Intent(mActivity, VideoActivity.class);
			intent.putStringArrayListExtra("PIC", vecImage);
			intent.putStringArrayListExtra("videoURL", vecVideo);
			intent.putStringArrayListExtra("title", vecTitle);
			intent.putStringArrayListExtra("singer", vecSinger);
			intent.putExtra("URL", pcDataSource);
			intent.putExtra("MEMBER", bMember);
			mActivity.startActivity(intent);
		}
	}

	static public void pauseMediaPlayer() {
		Intent MusicIntent = new Intent("com.obtario.playertest.MusicService.PAUSE");
		MusicIntent.setClass(mActivity, MediaPlayerService.class);
		mActivity.startService(MusicIntent);
	}

	static public void startMediaPlayer() {
		Intent MusicIntent = new Intent("com.obtario.playertest.MusicService.RESUME");
		MusicIntent.setClass(mActivity, MediaPlayerService.class);
		mActivity.startService(MusicIntent);
	}

	static public int getMediaPlayerState() {
		return 0;
	}
	
	static public void loopMediaPlayer(boolean isLoop) {
		Intent intent = new Intent("com.obtario.musicgo.MediaPlayerService.LOOP");
		intent.setClass(mActivity, MediaPlayerService.class);
		intent.putExtra("LOOP", isLoop);
		mActivity.startService(intent);
	}
	
	static public void setSeekTime(int milliseconds) {
		Intent MusicIntent = new Intent("com.obtario.playertest.MusicService.SEEK");
		MusicIntent.setClass(mActivity, MediaPlayerService.class);
		MusicIntent.putExtra("seek_time", milliseconds);
		mActivity.startService(MusicIntent);
	}

	static public String getDeviceImei() {
		TelephonyManager telMgr = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getDeviceId();
	}

	static public String getPhoneNum() {
		TelephonyManager telMgr = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getLine1Number();
	}

	static public String getOpcode() {
		TelephonyManager telMgr = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getNetworkOperator();
	}

	static public String getUserAgent() {
		return generateUserAgent(mActivity);
	}

	static public String generateUserAgent(Context context) {
		// The system agent string is used when it is set; otherwise one is built from the release,
		// locale, manufacturer, model and build display.
		String userAgent = System.getProperty("http.agent");
		if (userAgent == null || userAgent.equals("")) {
			userAgent = "(Android " + android.os.Build.VERSION.RELEASE + "; "
					+ java.util.Locale.getDefault().toString() + "; "
					+ android.os.Build.MANUFACTURER + " "
					+ android.os.Build.MODEL + " Build/"
					+ android.os.Build.DISPLAY + ")";
		}

		int dpi = context.getResources().getDisplayMetrics().densityDpi;

		// Adds a density tag from the exact dpi value; any value other than the five listed, such
		// as 213, gives Androidunknown.
		switch (dpi) {
		case 240:
			userAgent += " DefaultDevice/Androidhdpi";
			break;
		case 320:
			userAgent += " DefaultDevice/Androidxhdpi";
			break;
		case 160:
			userAgent += " DefaultDevice/Androidmdpi";
			break;
		case 120:
			userAgent += " DefaultDevice/Androidldpi";
			break;
		case 480:
			userAgent += " DefaultDevice/Androidxxhdpi";
			break;
		default:
			userAgent += " DefaultDevice/Androidunknown";
			break;
		}

		// AppVersion/VERSION
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);

			// Dots are dropped, so version name 2.1.3 becomes 213; if the package is not found,
			// only this tag is skipped.
			String version = info.versionName.replace(".", "");

			userAgent += " AppVersion/" + version;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("ua", userAgent));

		// Form-encodes the agent as a ua parameter, so spaces become plus signs; an '=' inside the
		// value is encoded as %3D, so the replace below can strip only the leading key.
		String str = URLEncodedUtils.format(params, "utf-8");
		
		userAgent = str.replace("ua=", "");
		
		return userAgent;
	}
	
	static public void exitApplication(){
		// Cancels every notification of the player's manager before the activity finishes.
		if(MediaPlayerService.isNotification){
			MediaPlayerService.mNotificationManager.cancelAll();
		}
		mActivity.finish();
	}
	
	/**
	 * 函數說明：取得圖片放大倍率
	 * 
	 * @return float (實際/原始)
	 */
	static public float getContentScaleFactor() {
		return mActivity.getResources().getDisplayMetrics().density;
	}

	/**
	 * 函數說明：有..的string
	 * 
	 * @return the string ellipsized to width; back cuts the end, otherwise the start
	 */
	static public String getStringWithEllipsis(String pString, int width, int fontSize, boolean back) {
		// Null or empty input returns an empty string without measuring.
		if (TextUtils.isEmpty(pString)) {
			return "";
		}
		TextPaint pTmppaint = new TextPaint();
		pTmppaint.setTypeface(Typeface.DEFAULT);
		pTmppaint.setTextSize(fontSize);
		// Measured with the default typeface at fontSize pixels, e.g. a too-wide "Hello World"
		// becomes "Hello…" or "…World".
		return (back ? TextUtils.ellipsize(pString, pTmppaint, width,
				TextUtils.TruncateAt.END) : TextUtils.ellipsize(pString,
				pTmppaint, width, TextUtils.TruncateAt.START)).toString();
	}
	/*負責java部分*/
	static public void doPurchase(String strCuid, String strSmsTo) {
		((Portal) mActivity).doPurchase(strCuid, strSmsTo);
	}

	static public void doFBLogin() {
		((Portal) mActivity).doFBLogin();
	}

	static public void doFBLogout() {
		((Portal) mActivity).doFBLogout();
	}
	
	static public void sentVideoList(String pic, String video, String title, String singer) {
		// Each call adds one entry to each of the four lists, so they stay index-aligned and item
		// i of each describes the same video.
		JNIObject.vecImage.add(pic);
		JNIObject.vecVideo.add(video);
		JNIObject.vecTitle.add(title);
		JNIObject.vecSinger.add(singer);
	}
	
	static public void clearVideoList() {
		// All four lists are cleared together to keep that alignment.
		JNIObject.vecImage.clear();
		JNIObject.vecVideo.clear();
		JNIObject.vecTitle.clear();
		JNIObject.vecSinger.clear();
	}
	
	static private native void nativeSetUserData(String userData);
	
	static public void triggerFacebook(String title, String subtitle, String contexttext, String url, String icon, String action) {
		((Portal) mActivity).doFBShare(title, subtitle, contexttext, url, icon, action);
	}
	
	static public int syncEndTime() {
		// Before any activity is stored, this reports 0 rather than the player time.
		if (mActivity == null)
			return 0;
		return Portal.mPlayerCurrentTime;
	}

	static public void doSetUserAgent(String UserAgent)
	{
		Portal.doSetUserAgent(UserAgent);
	}
	
	static public void doFetLogin(String RedirectURL)
	{
		((Portal) mActivity).loginFet();		
	}
	
	static public void doFetLogout()
	{
		((Portal) mActivity).logoutFet();
	}

	static public void doPurchaseFet(String UserPrivilege)
	{
		((Portal) mActivity).purchaseFet(UserPrivilege);
	}
	
	static public void doSetUserData(String cuid, String csid)
	{
		// Writes straight into Portal's static fields.
		Portal.strCuid = cuid;
		Portal.strCsid = csid;
	}
	
	static public void doSetStore(int store)
	{
		OPSetting.iStore = store;
	}
	static public void doSetSubId(String Subid){
		((Portal) mActivity).setSubId(Subid);
	}
	
	static public void popUpChangeVIBO3G(){
		((Portal) mActivity).popUpChangeVIBO3G();
	}
}
