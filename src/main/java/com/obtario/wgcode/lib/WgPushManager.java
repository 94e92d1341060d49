/*
 * Keeps one shared instance that registers the device for push notifications and reports push
 * events to a configured server. initManager reads the PushConfig asset to choose the staging or
 * production server, service id and key. It also records the screen size and density, and loads
 * the saved user id, option, group and close flag from preferences. updateDeviceToken gets a GCM
 * registration id and starts PushRegistrationTask, which posts device data to api/register and, on
 * result code "000", stores the returned user id and group. Push log ids are kept as keys of a
 * JSON object in preferences. Each receive or report task posts one id, removes it on a parsed
 * status reply, then starts a task for the next stored id, so pending ids are sent one request at
 * a time.
 */
package com.obtario.wgcode.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WgPushManager {

	/**
	 * Used only in the configuration log lines written by initManager.
	 */
	private final static String VERSION = "20140512";

	/**
	 * Base URL used when the config's staging flag is false; the tasks append "api/open",
	 * "api/receive" or "api/register" directly, so it must end with a slash.
	 */
	public static String PUSHNOTIFICATION_SERVER_PRODUCTION = "http://127.0.0.1:18083/";
	
	/**
	 * Base URL used when staging is selected, which is also the default; the same trailing-slash
	 * rule applies.
	 */
	public static String PUSHNOTIFICATION_SERVER_STAGING = "http://127.0.0.1:18083/";
	
	/**
	 * Sender id passed to GCMRegistrar.register when no registration id is stored yet.
	 */
	public static final String PushNotificationObtarioProjectId = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Created eagerly when the class loads; the constructor is private, so this is the only
	 * instance and getInstance always returns it.
	 */
	private static WgPushManager instance = new WgPushManager();
	
	/**
	 * Filled once by initManager while mScreenWidth is still 0, and sent to the register call as
	 * width, height and dpi.
	 */
	public int mDensityDpi;
	public int mScreenWidth;
	public int mScreenHeight;
	
	public String mDeviceProduct;
	public String mDeviceBrand;
	public String mDeviceModel;
	
	/**
	 * Set by initManager from PushConfig. While mPushServer is empty, the do* methods log and send
	 * nothing.
	 */
	public boolean mbStagingSetting;
	public String mPushServer;
	public String mChannelserviceid;
	public String mEncodeKey;
	public String mRegisterId;
	
	/**
	 * Server-assigned user id, counted as valid only when it parses as a positive int; persisted
	 * under PUSHUID.
	 */
	public String mChannelUserId;
	public String mOpt;
	public String mGroupCode;
	public boolean mCloseNotification;
	
	/**
	 * Copy of the PUSHLOGID preference: ids are keys with empty-string values, and it is reloaded
	 * from preferences on every add or remove.
	 */
	public JSONObject mChannelPushLogIds;
	
	/**
	 * Poster bitmaps keyed by path; emptied by Clear.
	 */
	public HashMap<String, Bitmap> mPosterMap = new HashMap<String, Bitmap>();
	
	private static final String TAG = "WgPushManager";
	/**
	 * Set by initManager; the tasks' onPostExecute methods use it, which is why every task
	 * constructor calls initManager first.
	 */
	private Context mContext;
	
	public synchronized static WgPushManager getInstance(){
		return instance;
	}
	
	private WgPushManager() {
		mDeviceProduct = Build.PRODUCT;
		mDeviceBrand = Build.BRAND;
		mDeviceModel = Build.MODEL;
	
		mChannelPushLogIds = new JSONObject();
	}
	
	/**
	 * True for any id that fails checkChannelUserId, e.g. "", "0" or "abc".
	 */
	public boolean needToReg(){
		return !checkChannelUserId();
	}

	/**
	 * Runs again on every task construction, so config and preferences are re-read each time, and
	 * in-memory user values are replaced by their stored copies.
	 */
	public void initManager(Context ctx) {
		this.mContext = ctx;
		
		WgCodeHelper.init(ctx);
		
		String configAssetName= "PushConfig";
		
		AssetManager am=mContext.getAssets();
		// A config with no "staging" key selects staging.
		boolean bStaging = true;
		try {
			InputStream is = am.open(configAssetName);
			byte [] buffer=new byte[is.available()];
			is.read(buffer);
			is.close();
			
			String text = new String(buffer);
			
			text = WgCodeHelper.fixBOM_JSONObjectString(text);
			
			JSONObject json = new JSONObject(text);
			if(json.has("staging")) {
				bStaging = json.optBoolean("staging",true);
			}
			if(bStaging) {
				Log.i(TAG,"PushNotification STAGING config. " + VERSION);
				mbStagingSetting = true;
				mPushServer = PUSHNOTIFICATION_SERVER_STAGING;
				// A missing csid or key becomes "0"; both values feed secretString and the
				// channelserviceid parameter.
				mChannelserviceid = json.optString("staging_csid","0");
				mEncodeKey = json.optString("staging_key","0");
			} else {
				Log.i(TAG,"PushNotification PROD config. " + VERSION);
				mbStagingSetting = false;
				mPushServer = PUSHNOTIFICATION_SERVER_PRODUCTION;
				mChannelserviceid = json.optString("production_csid","0");
				mEncodeKey = json.optString("production_key","0");
			}
			
		} catch (IOException e1) {
			// Returning here skips the screen metrics and loadSetting, and leaves the server
			// fields as they were before the call.
			Log.e(TAG,"PushNotification config not found.");
			return ;
		} catch (JSONException e) {
			Log.e(TAG,"PushNotification config parser error.", e);
			return ;
		}

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		// Later calls keep the values measured on the first successful call.
		if(mScreenWidth == 0)
		{
			DisplayMetrics dm = new DisplayMetrics();
			Point size = new Point();
			Display display = wm.getDefaultDisplay();
			display.getMetrics(dm);
			display.getSize(size);
			mScreenWidth = size.x;
			mScreenHeight = size.y;
			mDensityDpi = dm.densityDpi;
		}

		loadSetting(mContext);
		
		Log.i(TAG,"PushNotification config Done.");
		
	}

	/**
	 * The id is kept on the Java side even when the native call fails.
	 */
	public void setRegisterId(String id){
		mRegisterId = id;
		try { nativePushNotificationObtainDeviceToken(id); } catch (UnsatisfiedLinkError e) { } // the game is not loaded when a push starts the app
	}
	
	/**
	 * Parses the id as an Integer: "12" gives true; "0", "-3", "12a" and values beyond int range
	 * give false, because parse errors are caught.
	 */
	protected boolean checkChannelUserId() {
		boolean r = false;
		if(!TextUtils.isEmpty(mChannelUserId)) {
			try {
				Integer v = Integer.valueOf(mChannelUserId);
				if(v > 0) {
					r = true;
				}
			} catch (Exception e) {
				
			}
		}
		return r;
	}
	
	public String getRegisterId(){
		return mRegisterId;
	}

	/**
	 * Only the stored value "Y" means closed; the field is updated as a side effect on each call.
	 */
	public boolean isCloseNotification(Context context){
		String pushcn = WgCodeHelper.loadStringFromCocos2dxPrefsFile(context,"PUSHCLOSEN","N");
		mCloseNotification = "Y".equals(pushcn);
		return mCloseNotification;
	}
	
	/**
	 * The user id, group and option are written only when valid or non-empty, so an older stored
	 * value survives an invalid one. The close flag is always written.
	 */
	protected void saveSetting(Context context) {
		if(checkChannelUserId()) {
			WgCodeHelper.saveToCocos2dxPrefsFile(context,"PUSHUID",mChannelUserId);
		}
		if (!TextUtils.isEmpty(mGroupCode)) {
			WgCodeHelper.saveToCocos2dxPrefsFile(context,"PUSHGROUP",mGroupCode);
		}
		if (!TextUtils.isEmpty(mOpt)) {
			WgCodeHelper.saveToCocos2dxPrefsFile(context,"PUSHOPT",mOpt);
		}
		WgCodeHelper.saveToCocos2dxPrefsFile(context,"PUSHCLOSEN",mCloseNotification?"Y":"N");
	}
	
	/**
	 * A missing group loads as "nonmember", the same value the register call sends for an empty
	 * group.
	 */
	protected void loadSetting(Context context) {
		mChannelUserId = WgCodeHelper.loadStringFromCocos2dxPrefsFile(context,"PUSHUID","");
		mOpt = WgCodeHelper.loadStringFromCocos2dxPrefsFile(context,"PUSHOPT","");
		mGroupCode = WgCodeHelper.loadStringFromCocos2dxPrefsFile(context,"PUSHGROUP","nonmember");
		isCloseNotification(context);
	}
	
	/**
	 * Leaves mContext, screen metrics, device fields and mChannelPushLogIds untouched.
	 */
	private void Clear(){
		mRegisterId = null;
		mChannelserviceid = null;
		mPushServer = null;
		mEncodeKey = null;
		mChannelUserId = null;
		mOpt = null;
		mGroupCode = null;
		mCloseNotification = false;
		mPosterMap.clear();
	}
	
	/**
	 * Formats the current local time to the second with a new formatter on each call.
	 */
	public String dateString() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		return formatter.format(new Date());
	}
	
	/**
	 * Hashes the key, the current timestamp and the service id joined in that order. With the
	 * default "0" key and id, the hashed text is "0", then the formatted time, then "0".
	 */
	public String secretString() {
		StringBuffer sb = new StringBuffer();
		sb.append(mEncodeKey);
		sb.append(dateString());
		sb.append(mChannelserviceid);
		String plain = sb.toString();
		return md5(plain);
	}
	
	/**
	 * Returns 32 lowercase hex characters from Hex.encodeHex, or "" if MD5 is unavailable; the
	 * bytes use the platform default charset.
	 */
	public static String md5(String plain)
	{
		String result = "";
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(plain.getBytes());
			result = new String(Hex.encodeHex(algorithm.digest()));
		} catch (NoSuchAlgorithmException nsae) {
		}
		return result;
	}
	
	/**
	 * Resets state first, then unregisters from GCM and releases the registrar's resources.
	 */
	public void onDestroy(Context context) {
		Clear();
		GCMRegistrar.unregister(context);
		GCMRegistrar.onDestroy(context);
	}
	
	protected static native void nativePushNotificationObtainDeviceToken(String token);
	
	/**
	 * Ignores an empty path or a null bitmap; an existing path is overwritten.
	 */
	public void addBitmap(String posterPath, Bitmap bitmap){
		if(!TextUtils.isEmpty(posterPath) && bitmap != null){
			mPosterMap.put(posterPath, bitmap);
		}
	}
	
	/**
	 * Gives null for an empty path or a path that was never added.
	 */
	public Bitmap getBitmap(String posterPath){
		return TextUtils.isEmpty(posterPath)?null:mPosterMap.get(posterPath);
	}
	
	/**
	 * An empty path is ignored; an unknown path simply changes nothing.
	 */
	public void removeBitmap(String posterPath){
		if(!TextUtils.isEmpty(posterPath)){
			mPosterMap.remove(posterPath);
		}
	}
	
    /**
     * checkDevice and checkManifest throw when GCM cannot be used; the catch below logs this. With
     * no stored id, only a registration request is made and nothing is posted to the push server.
     */
    public void updateDeviceToken(Context context){
    	try {
	        GCMRegistrar.checkDevice(context);
	        GCMRegistrar.checkManifest(context);
	        
	        final String strDeviceToken = GCMRegistrar.getRegistrationId(context);
	        if (TextUtils.isEmpty(strDeviceToken)) {
	        	Log.i(TAG,"PushNotification Register-ing");
	        	GCMRegistrar.register(context, PushNotificationObtarioProjectId);
	        } else {
	        	Log.i(TAG,"PushNotification Register-ed. " + strDeviceToken);
	        	
	        	setRegisterId(strDeviceToken);
	        	
	            doPushRegistrationTask(context);
	        }
    		
    	} catch (Exception ex) {
    		Log.e(TAG,"deviceRegisterPushNotification:", ex);
    	}
    }
    
    /**
     * Posts one push log id to api/open. The constructor runs initManager so the outer fields are
     * loaded before doInBackground reads them.
     */
    protected class ReportNotificationTask extends AsyncTask<String, Integer, String> {
    	
		private String mChannelPushLogId;
		
		public ReportNotificationTask(Context context) {
			initManager(context);
    	}
    	protected String doInBackground(String... args) {
    		String result = null;
    		// Kept in a field so onPostExecute can remove this id from the stored set.
    		mChannelPushLogId = args[0];
    		
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
    		
    		nameValuePairs.add(new BasicNameValuePair("channelserviceid",mChannelserviceid ));
    		nameValuePairs.add(new BasicNameValuePair("ver", secretString()));
    		nameValuePairs.add(new BasicNameValuePair("time", dateString()));
    		nameValuePairs.add(new BasicNameValuePair("channeluserid", mChannelUserId));
    		nameValuePairs.add(new BasicNameValuePair("channelpushlogid", mChannelPushLogId));
    		nameValuePairs.add(new BasicNameValuePair("format", "json"));
    		
			try {
				
				Log.i(TAG,"ReportNotificationTask:");
				Log.i(TAG,"pushId:" + mChannelPushLogId);
				Log.i(TAG,"cuid:" + mChannelUserId);
				Log.i(TAG,"csid:" + mChannelserviceid);

            	// The singleton and the outer instance are the same object, so this is the
            	// configured mPushServer.
            	HttpPost httppost = new HttpPost(WgPushManager.getInstance().mPushServer + "api/open");
            	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            	
            	httppost.setHeader("User-Agent", WgCodeHelper.deviceUserAgent(WgCodeHelper.deviceTablet()));
            	
                // Execute HTTP Post Request  
                HttpClient httpclient = new DefaultHttpClient();  
                HttpResponse response = httpclient.execute(httppost);

                // Lines are joined without separators, which still leaves a JSON body parseable.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line);
                }
                result = builder.toString();
                return result;

	        } catch (IOException ex) {
	 
	        	// result stays null, so onPostExecute does nothing and the id stays stored for a
	        	// later attempt.
	        	Log.e(TAG,"ReportNotificationTask", ex);
                
	        }
    		
    		return result;
        }

        /**
         * Any parsed status, success or failure, removes the id and chains to the next one. With
         * stored ids A and B, finishing A removes A, returns B and starts a task for B; after B,
         * "" is returned and the chain stops. A reply without "status" returns before removal.
         */
        protected void onPostExecute(String resultString) {
        	if(!TextUtils.isEmpty(resultString)) {
        		try {
        			resultString = WgCodeHelper.fixBOM_JSONObjectString(resultString);
	        		JSONObject resultJsonObj = new JSONObject(resultString);
	        		JSONObject statusJsonObj = resultJsonObj.optJSONObject("status");
	        		if(statusJsonObj == null) {
	        			return ;
	        		}
	        		String resultcode = statusJsonObj.optString("resultcode");
	        		if(!"000".equals(resultcode)) {

	        			Log.i(TAG,"ReportNotificationTask:FAIL(" + resultcode + ")");
	        			
	        		} else {

	        			Log.i(TAG,"ReportNotificationTask:DONE");
	        			
	        		}
	        		String pid = RemoveChannelPushLogId(mContext,mChannelPushLogId);
					if(!TextUtils.isEmpty(pid)) {
						WgPushManager.getInstance().doReportNotificationTask(mContext,pid);
					}
        		} catch (JSONException e) {
        			Log.e(TAG,"ReportNotificationTask", e);
        		} finally {
        			mChannelPushLogId = null;
        		}
        	}
        
        }
    }
    
    /**
     * Same request flow as ReportNotificationTask, but posts to api/receive.
     */
    protected class ReceiveNotificationTask extends AsyncTask<String, Integer, String> {
    	
		private String mChannelPushLogId;
		
		public ReceiveNotificationTask(Context context) {
			initManager(context);
    	}
    	protected String doInBackground(String... args) {
    		String result = null;
    		mChannelPushLogId = args[0];
    		
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
    		
    		nameValuePairs.add(new BasicNameValuePair("channelserviceid",mChannelserviceid ));
    		nameValuePairs.add(new BasicNameValuePair("ver", secretString()));
    		nameValuePairs.add(new BasicNameValuePair("time", dateString()));
    		nameValuePairs.add(new BasicNameValuePair("channeluserid", mChannelUserId));
    		nameValuePairs.add(new BasicNameValuePair("channelpushlogid", mChannelPushLogId));
    		nameValuePairs.add(new BasicNameValuePair("format", "json"));
    		
			try {
				Log.i(TAG,"ReceiveNotificationTask:");
				Log.i(TAG,"pushId:" + mChannelPushLogId);
				Log.i(TAG,"cuid:" + mChannelUserId);
				Log.i(TAG,"csid:" + mChannelserviceid);
				
            	HttpPost httppost = new HttpPost(WgPushManager.getInstance().mPushServer + "api/receive");
            	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            	
            	httppost.setHeader("User-Agent", WgCodeHelper.deviceUserAgent(WgCodeHelper.deviceTablet()));
            	
                // Execute HTTP Post Request  
                HttpClient httpclient = new DefaultHttpClient();  
                HttpResponse response = httpclient.execute(httppost);

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line);
                }
                result = builder.toString();
                return result;

	        } catch (IOException ex) {
	        	
	        	Log.e(TAG,"ReceiveNotificationTask", ex);

	        	// A null result makes onPostExecute skip removal, so the id remains pending.
	        	return null;

	        }
        }

        protected void onPostExecute(String resultString) {
        	if(!TextUtils.isEmpty(resultString)) {
        		try {
        			resultString = WgCodeHelper.fixBOM_JSONObjectString(resultString);
	        		JSONObject resultJsonObj = new JSONObject(resultString);
	        		JSONObject statusJsonObj = resultJsonObj.optJSONObject("status");
	        		if(statusJsonObj == null) {
	        			return;
	        		}
	        		String resultcode = statusJsonObj.optString("resultcode");
	        		if(!"000".equals(resultcode)) {

	        			Log.i(TAG,"ReceiveNotificationTask:FAIL(" + resultcode + ")");
	        			
	        		} else {

	        			Log.i(TAG,"ReceiveNotificationTask:DONE");
	        			
	        		}
	        		// Chains to another receive task for the next stored id, as the report task
	        		// does.
	        		String pid = RemoveChannelPushLogId(mContext,mChannelPushLogId);
					if(!TextUtils.isEmpty(pid)) {
						WgPushManager.getInstance().doReceiveNotificationTask(mContext,pid);
					}
				} catch (JSONException e) {
					Log.e(TAG,"ReceiveNotificationTask", e);
				} finally {
					mChannelPushLogId = null;
				}
        	}
        }
    }
    
    /**
     * Reloads the stored set, falling back to "{}", and starts empty if parsing fails, which drops
     * what was stored. It then adds pid as a key and writes the set back; a repeated pid keeps a
     * single key.
     */
    public void AddChannelPushLogId(Context context,String pid) {
    	if(!TextUtils.isEmpty(pid)) {
    	
			final String key = "PUSHLOGID";
			final String savedIds_json_string = WgCodeHelper.loadStringFromCocos2dxPrefsFile(context, key, "{}");
			try {
				String saved_string_fixed = WgCodeHelper.fixBOM_JSONObjectString(savedIds_json_string);
				mChannelPushLogIds = new JSONObject(saved_string_fixed);
			} catch (JSONException e1) {
				mChannelPushLogIds = new JSONObject();
			}
    		try {
				mChannelPushLogIds.put(pid, "");
			} catch (JSONException e) {
				
			}
    		
    		String save_string = mChannelPushLogIds.toString();
    		WgCodeHelper.saveToCocos2dxPrefsFile(context,key,save_string);
    	
    	}
    }

    // Removes pid (if given) from the stored ids and returns another pending id, or "" if none remain.
    public String RemoveChannelPushLogId(Context context,String pid) {
    	// With a null pid, as PushRegistrationTask passes, nothing is written and only the first
    	// stored key is returned.
    	String next_pid = "";

		final String key = "PUSHLOGID";
		final String savedIds_json_string = WgCodeHelper.loadStringFromCocos2dxPrefsFile(context, key, "{}");
		try {
			String saved_string_fixed = WgCodeHelper.fixBOM_JSONObjectString(savedIds_json_string);
			mChannelPushLogIds = new JSONObject(saved_string_fixed);
		} catch (JSONException e1) {
			mChannelPushLogIds = new JSONObject();
		}
    	
    	if(!TextUtils.isEmpty(pid)) {
	    	
    		mChannelPushLogIds.remove(pid);
    		
    		String save_string = mChannelPushLogIds.toString();
    		WgCodeHelper.saveToCocos2dxPrefsFile(context,key,save_string);
    	
    	}
    	
		// Each keys() call makes a new iterator, so next() returns the first key the iterator
		// yields.
		if(mChannelPushLogIds.keys().hasNext()) {
			next_pid = mChannelPushLogIds.keys().next();
		}
    	
		return next_pid;
    }
    
    /**
     * Copies the "la" or "ra" extra into "pushact", then removes the push extras from the intent.
     * If the chosen extra is empty, any existing "pushact" is left as it is.
     */
    public static void removeUsedExtra(Intent intent,boolean bClickLeft) {
		if(intent != null) {
			String act = "";
			if(bClickLeft)
			{
				// click left
				act = intent.getStringExtra("la");
			}
			else
			{
				// click right
				act = intent.getStringExtra("ra");
			}
			if(!TextUtils.isEmpty(act)) {
				intent.putExtra("pushact", act);
			}
			intent.removeExtra("alertbody");
			intent.removeExtra("collapse_key");
			intent.removeExtra("data.");
			intent.removeExtra("channelpushlogid");
			intent.removeExtra("from");
            intent.removeExtra("nContentTitle");
            intent.removeExtra("nPackageName");
			
			intent.removeExtra("rd");
			intent.removeExtra("ra");
			intent.removeExtra("l");
			intent.removeExtra("ld");
			intent.removeExtra("la");
			intent.removeExtra("r");
		}
	}
    
    /**
     * Posts registration id, device details, screen metrics and user fields to api/register.
     */
    protected class PushRegistrationTask extends AsyncTask<Void, Integer, String> {

    	public PushRegistrationTask(Context context) {
    		initManager(context);
    	}
    	
    	protected String doInBackground(Void... unused) {
    		String result = null;

    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
    		
    		nameValuePairs.add(new BasicNameValuePair("channelserviceid",mChannelserviceid ));
    		nameValuePairs.add(new BasicNameValuePair("ver", secretString()));
    		nameValuePairs.add(new BasicNameValuePair("time", dateString()));
    		
    		// The user id is left out until a positive one is known; the reply's resultlist
    		// supplies it.
    		if(checkChannelUserId()) {
    			nameValuePairs.add(new BasicNameValuePair("channeluserid", mChannelUserId));
    		}
    		
    		if(!TextUtils.isEmpty(mOpt)){
    			nameValuePairs.add(new BasicNameValuePair("opt1", mOpt));
    		}
    		if(!TextUtils.isEmpty(mGroupCode)) {
    			nameValuePairs.add(new BasicNameValuePair("groupcode", mGroupCode));
    		} else {
    			nameValuePairs.add(new BasicNameValuePair("groupcode", "nonmember"));
    		}
    		nameValuePairs.add(new BasicNameValuePair("format", "json"));
    		
    		// Re-reads the close flag from preferences, updating mCloseNotification, and logs it.
    		boolean bCurrClose = isCloseNotification(mContext);
    		if(bCurrClose) {
    			nameValuePairs.add(new BasicNameValuePair("registerid", mRegisterId));
    		} else {
    			nameValuePairs.add(new BasicNameValuePair("registerid", mRegisterId));
    		}
    		
    		nameValuePairs.add(new BasicNameValuePair("product", mDeviceProduct));
    		nameValuePairs.add(new BasicNameValuePair("brand", mDeviceBrand));
    		nameValuePairs.add(new BasicNameValuePair("model", mDeviceModel));
    		// The int metrics become decimal strings, e.g. 1080 becomes "1080".
    		nameValuePairs.add(new BasicNameValuePair("width", "" + mScreenWidth));
    		nameValuePairs.add(new BasicNameValuePair("height", "" + mScreenHeight));
    		nameValuePairs.add(new BasicNameValuePair("dpi", "" + mDensityDpi));

			try {
				Log.i(TAG,"PushRegistrationTask:");
				Log.d(TAG,"host:" + mPushServer);
				Log.i(TAG,"csid:" + mChannelserviceid);
				Log.i(TAG,"cuid:" + mChannelUserId);
				Log.i(TAG,"opt:" + mOpt);
				Log.i(TAG,"group:" + mGroupCode);
				Log.i(TAG,"close:" + bCurrClose);
				
            	HttpPost httppost = new HttpPost(WgPushManager.getInstance().mPushServer + "api/register");
            	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            	
            	httppost.setHeader("User-Agent", WgCodeHelper.deviceUserAgent(WgCodeHelper.deviceTablet()));
            	
                // Execute HTTP Post Request  
                HttpClient httpclient = new DefaultHttpClient();  
                HttpResponse response = httpclient.execute(httppost);

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line);
                }
                result = builder.toString();
                return result;

	        } catch (Exception ex) {
	 
	        	// Unlike the other two tasks, this one catches every Exception, returning null so
	        	// onPostExecute does nothing.
	        	Log.e(TAG,"PushRegistrationTask.Exception", ex);

	        }
    		return result;
    		
    	}
        
        /**
         * A PUSH_CLOSE code persists the closed flag. Code "000" reads the first resultlist entry;
         * for example, {"channeluserid":42,"groupcode":"vip"} sets "42" and "vip", saves them,
         * then starts sending pending push log ids.
         */
        protected void onPostExecute(String resultString) {
        	Log.i(TAG,"PushRegistrationTask.onPostExecute:" + resultString);
        	if(!TextUtils.isEmpty(resultString)) {
        		try {
        			resultString = WgCodeHelper.fixBOM_JSONObjectString(resultString);
	        		JSONObject resultJsonObj = new JSONObject(resultString);
	        		JSONObject statusJsonObj = resultJsonObj.optJSONObject("status");
	        		if(statusJsonObj == null) {
	        			return;
	        		}
	        		String resultcode = statusJsonObj.optString("resultcode");
	        		if(!"000".equals(resultcode)) {
	        			// FAIL
	        			if("PUSH_CLOSE".equals(resultcode)) {
	        				mCloseNotification = true;
	        				saveSetting(mContext);
	        			}
	        			
	        		}
	        		if("000".equals(resultcode)) {
	        			JSONArray resultlist = resultJsonObj.optJSONArray("resultlist");
	        			if(resultlist != null && resultlist.length() != 0) {
	        				// Throws JSONException if the first element is not an object; the
	        				// catch below logs it with the current settings.
	        				JSONObject data = resultlist.getJSONObject(0);
	        				// optInt gives 0 for a missing or non-numeric value, which fails
	        				// checkChannelUserId, so nothing is saved.
	        				mChannelUserId = Integer.toString(data.optInt("channeluserid"));
	        				
	        				String group = data.optString("groupcode");
	        				if(!TextUtils.isEmpty(group)) {
	        					mGroupCode = data.optString("groupcode");
	        				}
	        				
	        				Log.i(TAG,"GotUserId:" + mChannelUserId);
	        				Log.i(TAG,"GotGroupCode:" + mGroupCode);
	        				if(checkChannelUserId()) {
	        					saveSetting(mContext);
	        					
	        					// Only reads the stored ids; the first one starts a receive task,
	        					// whose completion chains through the rest.
	        					String pid = RemoveChannelPushLogId(mContext,null);
	        					if(!TextUtils.isEmpty(pid)) {
	        						WgPushManager.getInstance().doReceiveNotificationTask(mContext,pid);
	        					}
	        				}
	
	        			}
	        		}
        		} catch (JSONException e) {
        			Log.e(TAG,"PushRegistrationTask", e);
        			Log.e(TAG,"host:" + mPushServer);
    				Log.e(TAG,"csid:" + mChannelserviceid);
    				Log.e(TAG,"cuid:" + mChannelUserId);
    				Log.e(TAG,"opt:" + mOpt);
    				Log.e(TAG,"group:" + mGroupCode);
        		}
        	}
        
        }
    }

    /**
     * The constructor runs initManager before the mPushServer check, so the check sees freshly
     * loaded config. If config is missing, the task is built but never run. AsyncTask.execute must
     * be called from the main thread.
     */
    public void doPushRegistrationTask(Context context) {
    	PushRegistrationTask pushRegistrationTask = new PushRegistrationTask(context);
    	if(TextUtils.isEmpty(mPushServer)) {
    		Log.i(TAG,"PushConfig not found");
    	} else {
    		pushRegistrationTask.execute();
    	}
    }

    /**
     * Sends one push log id to api/open under the same config check as doPushRegistrationTask.
     */
    public void doReportNotificationTask(Context context,String pushId) {
    	ReportNotificationTask nt = new ReportNotificationTask(context);
    	if(TextUtils.isEmpty(mPushServer)) {
    		Log.i(TAG,"PushConfig not found");
    	} else {
    		nt.execute(pushId);
    	}
    }

    /**
     * Sends one push log id to api/receive under the same config check.
     */
    public void doReceiveNotificationTask(Context context,String pushId) {
    	ReceiveNotificationTask nt = new ReceiveNotificationTask(context);
    	if(TextUtils.isEmpty(mPushServer)) {
    		Log.i(TAG,"PushConfig not found");
    	} else {
    		nt.execute(pushId);
    	}
    }
}
