/*
 * Runs as the app's main activity around the native library loaded at class init, and links that
 * native code to platform services. Native code calls public methods here to start login,
 * purchase, Facebook login or share, SMS purchases and dialogs, and results go back through the
 * native methods declared near the end. Broadcasts from the player service reach
 * MediaPlayerBroadcastReceiver, which drives changeUiState; changeUiState in turn works audio
 * focus through AudioFocusHelper and reports codes to native. Static fields (_instance,
 * mAudioFocusHelper, mPlayerCurrentTime, the user and purchase strings) hold state shared with
 * static callbacks and other activities. onCreate must run first, because it sets the active
 * Facebook session and the managers that the later calls and onStart use.
 */
package com.obtario.semusicgo;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.obtario.wgcode.lib.WgCodeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Hosts the native code and is its bridge to login, purchase, Facebook, SMS, volume keys and media
 * playback state.
 */
public class Portal extends WgCodeActivity {

	/**
	 * Playback states kept in mNowMusicState and mLastEventState; only their identity matters,
	 * since changeUiState and the focus listener compare them.
	 */
	private static final int STATE_LOADING = 101;
	private static final int STATE_PLAY = 102;
	private static final int STATE_PAUSE = 103;
	private static final int STATE_NONE = 104;
	/**
	 * Shared across activity instances; onCreate replaces it when it was built for another
	 * activity, and changeUiState and onDestroy use it.
	 */
	public static AudioFocusHelper mAudioFocusHelper = null;
	public static int videoPos = 0;
	/**
	 * Set in onCreate to the most recently created activity; popUpChangeVIBO3G uses it as the
	 * dialog's context.
	 */
	public static Portal _instance;
	/**
	 * Set by doSetUserAgent and returned as is by getUserAgent.
	 */
	public static String UserAgent = "";
	private WebView webview;
	/**
	 * strUserPrivilege is stored by purchaseFet just before PurchaseActivity starts;
	 * purchaseFetDone resets strCuid and strCsid to empty.
	 */
	public static String strCuid = "", strCsid = "", strUserPrivilege = "";
	/**
	 * Raised by logoutFet before WgLoginActivity starts; within this class it is only ever set to
	 * true.
	 */
	public static boolean isLogout = false;
	/**
	 * Created on the thread that builds the activity, so posted share work runs on that thread.
	 */
	private Handler mHandlerFB = new Handler();
	/**
	 * Built by the first doFBShare and reused afterwards; it reads the saved share fields when it
	 * fires, so the latest share's values are posted.
	 */
	private Session.StatusCallback statusCallback;
	/**
	 * True after doFBShare and false after doFBLogin; onActivityResult reads it to tell a
	 * cancelled login from a cancelled share.
	 */
	boolean bFBShare = false;
	private Handler mHandler = new Handler();
	/**
	 * Last audio position taken from OnTime broadcasts; reset to 0 by login, login done and
	 * logout.
	 */
	public static int mPlayerCurrentTime = 0;
	public boolean VideoIsSeeking = false;
	public boolean launching = false;
	/**
	 * Share arguments saved by doFBShare, because the status callback that uses them runs later.
	 */
	private String strTitle, strSubtitle, strContexttext, strUrl, strIcon,
			strAction;
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor spEditor;
	private TelephonyManager tm;
	public AudioManager audioManager;
	private Dialog dialogVIBO3G;
	public boolean isVideo = false;
	/**
	 * Current playback state, written only by changeUiState.
	 */
	private int mNowMusicState = STATE_NONE;
	/**
	 * Snapshot of mNowMusicState taken when focus is lost; on a later gain, playback resumes only
	 * if it was STATE_PLAY.
	 */
	private int mLastEventState = STATE_NONE;
	public MediaPlayerBroadcastReceiver myReceiver;
	private BroadcastReceiver smsSentReceiver, smsDeliveredReceiver;
	private boolean mPlayingAndInterrupted = false;
	private boolean misFromPhone = false;
	private MyPhoneStateListener phoneListener;
	/**
	 * Read permissions used by every login open request; onCreate adds "email" once for each
	 * activity instance.
	 */
	List<String> permissionRead = new ArrayList<String>();
	static {
		// Binds the native methods below; it runs at class init, before any of them can be called.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		_instance = this;
	
		// Makes sure the private files directory exists under the app's data directory; mkdirs
		// also creates missing parents.
		File extFilesDir = new File(getApplicationInfo().dataDir+"/files");
		if(!extFilesDir.exists())
		{
			extFilesDir.mkdirs();
		}

		// A recreated activity gets its own helper, since the helper works through its activity.
		if(mAudioFocusHelper == null || mAudioFocusHelper.mContext != this)
		{
			mAudioFocusHelper = new AudioFocusHelper (this);
		}
		
		JNIObject.getJniObject(this);
		
	    //FB UI
	    permissionRead.add("email");
		// Reuses an active session if there is one. Otherwise it restores one from the saved state
		// or creates a new one, and makes it active. A session whose token was loaded from cache
		// is opened straight away, with the same options that doFBLogin uses.
		Session session = Session.getActiveSession();
        if (session == null) {
            if (icicle != null) {
                session = Session.restoreSession(this, null, FBLoginCallback, icicle);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                Session.OpenRequest openRequest = new Session.OpenRequest(this);
                if (openRequest != null) {
                    openRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
                    openRequest.setPermissions(permissionRead);
                    openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                    openRequest.setCallback(FBLoginCallback);
                    session.openForRead(openRequest);
                }
            }
        }
        // For an already open session, the /me request fetches the user; the id and email go to
        // native as a successful login.
        if (session.isOpened())
        {
            // make request to the /me API
            Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        try {
                    		// Objects.toString passes "" when the user map has no email, so native
                    		// never gets null here.
                    		nativeFBLoginUserData(true, user.getId(), Objects.toString(user.asMap().get("email"), ""));
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
		
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);   
		// While this activity is in front, hardware volume keys act on the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		sharedPref = getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		// Kept for the activity's lifetime; setSubId commits through it.
		spEditor = sharedPref.edit();
		
		// Each action added below has a matching branch in MediaPlayerBroadcastReceiver.onReceive.
		myReceiver = new MediaPlayerBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obtario.playertest.MusicService.StateLoading");
        filter.addAction("com.obtario.playertest.MusicService.StatePause");
        filter.addAction("com.obtario.playertest.MusicService.StatePlay");
        filter.addAction("com.obtario.playertest.MusicService.StateBuffering");
        filter.addAction("com.obtario.playertest.MusicService.OnTime");
        filter.addAction("com.obtario.playertest.MusicService.StateEnd");
        filter.addAction("com.obtario.playertest.MusicService.Error");
        filter.addAction("com.obtario.playertest.MusicService.Offline");

        phoneListener = new MyPhoneStateListener();
        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Paired with LISTEN_NONE in onDestroy.
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver (myReceiver, filter);
		
	}
	
	/**
	 * Starts WgLoginActivity in login mode with the "dologin" extra and resets the play position;
	 * loginFetDone is the static path back to native.
	 */
	public void loginFet()
	{
		Log.i("Login", "login start");
		Portal.mPlayerCurrentTime = 0;
		Intent i = new Intent();
		i.putExtra("dologin", true);
		i.setClass(this, WgLoginActivity.class);
		startActivity(i);
	}
	
	/**
	 * Static so it can be called without a Portal reference; it forwards status 1 and the URL to
	 * native.
	 */
	public static void loginFetDone(String strUrl)
	{
		Log.i("Login", "login done URL: " + strUrl);
		Portal.mPlayerCurrentTime = 0;
		nativeSetFetLoginResult (1, strUrl);
	}
	
	/**
	 * Opens the same login activity without the "dologin" extra; isLogout is set before the start
	 * so it already holds when the activity runs.
	 */
	public void logoutFet()
	{
		Log.i("Login", "logout start");
		Portal.mPlayerCurrentTime = 0;
		isLogout = true;
		Intent i = new Intent();
		i.setClass(this, WgLoginActivity.class);
		startActivity(i);
	}
	/**
	 * Stores Subid in preferences under the SIM's subscriber id. The guest id and a subscriber id
	 * that is null, empty or the text "null" store nothing. commit writes synchronously; a second
	 * call for the same SIM overwrites the value.
	 */
	public void setSubId(String Subid)
	{
	
		if("GUEST0000000000".equals(Subid))
			return;
		if(tm.getSubscriberId() != null && !"".equals(tm.getSubscriberId()) && !"null".equals(tm.getSubscriberId()))
		{
			spEditor.putString(tm.getSubscriberId(), Subid).commit();
		}
	}
	
	public void popUpChangeVIBO3G()
	{
		// Builds and shows the dialog through mHandler, so the method can be called off the UI
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				dialogVIBO3G = new Dialog(_instance);
				dialogVIBO3G.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Back cannot close the dialog; only its button can, and the button dismisses it
				// and opens Wi-Fi settings.
				dialogVIBO3G.setCancelable(false);
				dialogVIBO3G.setContentView(R.layout.dialog_progress);
				ProgressBar dialogBar = (ProgressBar)dialogVIBO3G.findViewById(R.id.progressBar1);
				TextView dialogText = (TextView)dialogVIBO3G.findViewById(R.id.textView1);
				Button dialogBtn = (Button)dialogVIBO3G.findViewById(R.id.button2);
				dialogBtn.setText(getString(R.string.OK));
				// Hides the progress bar, so the progress layout serves as a plain message box.
				dialogBar.setVisibility(View.GONE);
				dialogText.setText(getString(R.string.Change_Vibo));
				dialogBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogVIBO3G.dismiss();
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				});
				dialogVIBO3G.show();
			}
		});
	}
	
	/**
	 * Stores the privilege in a static field before PurchaseActivity starts; purchaseFetDone
	 * reports the result to native with type 0.
	 */
	public void purchaseFet(String UserPrivilege)
	{
		Log.d("Purchase", "UserPrivilege = " + UserPrivilege);
		strUserPrivilege = UserPrivilege;
		Intent i = new Intent();
		i.setClass(this, PurchaseActivity.class);		
		startActivity(i);
	}
	
	public static void purchaseFetDone(boolean isSuccess)
	{
		strCuid = "";
		strCsid = "";
		if(isSuccess)
			Log.d("Purchase", "Purchase success");
		else
			Log.d("Purchase", "Purchase fail");
		nativePurchaseResult (0, isSuccess);
	}

	public static void doSetUserAgent(String UA)
	{
		UserAgent = UA;
	}
	
	/**
	 * Ignores its context argument.
	 */
	public static String getUserAgent(Context context) 
	{
		return UserAgent;
	}
	
	/**
	 * Saves the share fields, then opens the session on mHandlerFB. A session that is neither
	 * opened nor closed is opened for read. Any other case goes through openActiveSession with
	 * login UI allowed. Once the status callback sees an open session it posts sendFacebook.
	 * bFBShare keeps a cancelled share from logging out.
	 */
	public void doFBShare(String title, String subtitle, String contexttext, String url, String icon, String action)
	{
		bFBShare = true;
		strTitle = title;
        strSubtitle = subtitle;
        strContexttext = contexttext;
        strUrl = url;
        strIcon = icon;
        strAction = action;

        if(statusCallback == null)
        {
        	statusCallback = new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                    	mHandlerFB.post(new Runnable() {
                            @Override
                            public void run() {
                            	sendFacebook(strTitle, strSubtitle, strContexttext, strUrl, strIcon, strAction);
                            }
                        });
                    }
                }
            };
        }
        
        mHandlerFB.post(new Runnable() {
            @Override
            public void run() {
            	Session session = Session.getActiveSession();
            	
            	if (session != null && !session.isOpened() && !session.isClosed()) {
                    session.openForRead(new Session.OpenRequest(Portal.this).setCallback(statusCallback));
                }
            	else
            	{
            		Session.openActiveSession(Portal.this, true, statusCallback);
            	}
            }
        });
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to the active session first so its login flow can finish. A cancel
		// during login, not during a share, closes any unclosed session, clears its token and
		// reports a failed login with empty id and email.
		super.onActivityResult(requestCode, resultCode, data);
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_CANCELED)
		{
			if(bFBShare == false)
			{
				if(!Session.getActiveSession().isClosed())
				{
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				nativeFBLoginUserData(false, "", "");
			}
		}
	}

	/**
	 * Builds the feed dialog parameters from the non-null arguments only; null ones are left out
	 * of the post.
	 */
	private void sendFacebook(String title, String subtitle, String contexttext, String url, String icon, String action) {

		Bundle postParams = new Bundle();
		if(title != null)
			postParams.putString("name", title);
		if(contexttext != null)
		{
			// Long descriptions are cut. A 150-character text becomes its first 99 characters plus
			// "...", 102 in all, while one of exactly 100 is kept whole.
			if(contexttext.length() > 100)
				postParams.putString("description", contexttext.substring(0, 99) + "...");
			else
				postParams.putString("description", contexttext);
		}
		if(subtitle != null)
			postParams.putString("caption", subtitle);
		if(icon != null)
			postParams.putString("picture", icon);
		if(url != null)
			postParams.putString("link", url);
		if(action != null)
			postParams.putString("actions", action);

		// Shown with the active session. Neither success nor error from the dialog is passed to
		// native code.
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(Portal.this,
				Session.getActiveSession(),
				postParams)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							// When the story is posted, the result carries the post Id.
							values.getString("post_id");
						}
					}

				}).build();
		feedDialog.show();
	}
	
	/**
	 * One instance used by onCreate, doFBLogin, onStart and onStop, so onStop removes the same
	 * object that onStart added.
	 */
	private Session.StatusCallback FBLoginCallback = new LoginCallback();

	/**
	 * Runs on each session state change. Only an open session triggers the /me request, whose id
	 * and email reach native as a successful login; other states report nothing.
	 */
	private class LoginCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							try {
								nativeFBLoginUserData(true, user.getId(), Objects.toString(user.asMap().get("email"), ""));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
        	}
		}
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Needs the active session that onCreate set; paired with removeCallback in onStop.
	    Session.getActiveSession().addCallback(FBLoginCallback);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    Session.getActiveSession().removeCallback(FBLoginCallback);
	}
	
	/**
	 * Volume keys change the music stream volume here and report to native a level one below the
	 * new one, floored at 0. Example: down from 5 sets 4 and reports 3, down at 0 stays 0 and
	 * reports 0, and up at max stays at max and reports max-1. Back and all other keys fall
	 * through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int nowVolume;
		int maxVolume;
		nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		switch(keyCode)
        {
		case KeyEvent.KEYCODE_BACK:
			break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	if(nowVolume != 0)
        		nowVolume--;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nowVolume, AudioManager.FLAG_SHOW_UI);
            if(nowVolume == 0)
            	nativeGetVolume(nowVolume);
            else
            	nativeGetVolume(nowVolume-1);
            return true; // set here, so the system does not step the volume again
        case KeyEvent.KEYCODE_VOLUME_UP:
        	if(nowVolume < maxVolume)
        		nowVolume++;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nowVolume, AudioManager.FLAG_SHOW_UI);
			nativeGetVolume(nowVolume-1);
            return true;
        }
		
        return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// abandonFocus also sends PAUSE to the player service, so playback stops with the
		// activity; the receiver and phone listener from onCreate are released after it.
		super.onDestroy();
		mAudioFocusHelper.abandonFocus();
        if(myReceiver != null)
        	unregisterReceiver(myReceiver);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * Records the new state, then acts on it. Loading reports code 3, play requests audio focus,
	 * and pause does nothing more. None abandons focus, which pauses the service, then reports
	 * code 0 for audio or stops MediaPlayerService for video. The duration passed is -1 in every
	 * case.
	 */
	private void changeUiState(int mode) {
        mNowMusicState = mode;
        switch(mode)
        {
        	case STATE_LOADING:
        		nativeMediaPlayerPreparedDone(3,-1);
        		break;
        	case STATE_PAUSE:
        		break;
        	case STATE_PLAY:
        		mAudioFocusHelper.requestFocus();
        		break;
        	case STATE_NONE:
        		mAudioFocusHelper.abandonFocus();
        		if(!isVideo)
        		{
        			nativeMediaPlayerPreparedDone(0,-1);
        		}
        		else
        		{
					Intent intent = new Intent(this,MediaPlayerService.class);
			    	stopService(intent);
        		}
        		break;

        }
    }
	
	/**
	 * Turns player service broadcasts into state changes. Native hears 1 with the duration on
	 * play, 4 on error and 6 when offline, each only for audio; loading and end reach native
	 * through changeUiState.
	 */
	public class MediaPlayerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if ("com.obtario.playertest.MusicService.StatePlay".equals(action)) {
                changeUiState(STATE_PLAY);
                // The duration is -1 when the broadcast carries no "duration_time" extra.
                if(!isVideo)
                	nativeMediaPlayerPreparedDone(1,intent.getIntExtra("duration_time", -1));
          
            } else if ("com.obtario.playertest.MusicService.StatePause".equals(action)) {
            	changeUiState(STATE_PAUSE);
            } else if ("com.obtario.playertest.MusicService.StateLoading".equals(action)) {
            	changeUiState(STATE_LOADING);
            } else if ("com.obtario.playertest.MusicService.OnTime".equals(action)) {
            	// The position changes only for audio and only for a non-negative current_time, so
            	// a broadcast without the extra keeps the old value.
            	if(!isVideo)
            	{
                	int playerCurrentTime = intent.getIntExtra("current_time", -1);
                	if(playerCurrentTime >= 0)
                		mPlayerCurrentTime = playerCurrentTime;
            	
            	}
            	// An OnTime that arrives while loading counts as playback having started, and
            	// gives the same native report as StatePlay.
            	if(mNowMusicState == STATE_LOADING)
            	{
            		changeUiState(STATE_PLAY);
            		if(!isVideo)
            			nativeMediaPlayerPreparedDone(1,intent.getIntExtra("duration_time", -1));
            	}
            } else if ("com.obtario.playertest.MusicService.StateBuffering".equals(action)) {
            	// Buffering is handled as loading, so native gets code 3 again.
            	changeUiState(STATE_LOADING);
            }else if ("com.obtario.playertest.MusicService.StateEnd".equals(action)) {
            	changeUiState(STATE_NONE);
            } else if ("com.obtario.playertest.MusicService.Error".equals(action)) {
            	if(!isVideo)
            		nativeMediaPlayerPreparedDone(4,-1);
            } else if ("com.obtario.playertest.MusicService.Offline".equals(action)) {
            	if(!isVideo)
            		nativeMediaPlayerPreparedDone(6,-1);
            }
		}
		
	}
	
	/**
	 * Formats seconds as minutes:seconds, padding each part below 10 with a zero. Examples: 125
	 * gives "02:05"; 3725 gives "62:05", since minutes are not folded into hours.
	 */
	public String getFormatTime(int time)
    {	
    	String timestr = "";
    	int minutes,seconds;
    	minutes = time / 60;
    	seconds = time % 60;
    	if(minutes/10==0)
    		timestr += 0;
    	timestr += minutes;
    	timestr += ":";
    	if(seconds/10==0)
    		timestr += 0;
    	timestr += seconds;
    	
    	return timestr;
    	
    }
	
	/**
	 * Accepts only text that splits into exactly four colon-separated parts beginning with
	 * "smsto", and sends part 1 as the number and part 2 as the message. split drops trailing
	 * empty parts, so "smsto:1:T:" has three parts and is rejected. Rejected input returns without
	 * telling native.
	 */
	public void doPurchase(String strCuid, String strSmsTo)
	{
		String strSmstoSplit[] = strSmsTo.split(":");
		
		if(strSmstoSplit==null || strSmstoSplit.length != 4)
			return;
		if(strSmstoSplit[0].equals("smsto") == false)
			return;
		
		this.sendSMS(strSmstoSplit[1], strSmstoSplit[2]);
	}
	
	/**
	 * Sends only when the SIM is ready; otherwise failure is reported to native at once. Both
	 * receivers are registered on the first call and reused on later ones. The sent receiver
	 * reports failure on any result other than OK. The delivery receiver reports true on OK and
	 * false on cancel, so native only hears true from a delivery report.
	 */
	private void sendSMS(String phoneNumber, String message) {
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
		{
			String SENT = "SMS_SEND_ACTION";
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

			if (smsSentReceiver == null) registerReceiver(smsSentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (getResultCode()) {
						case Activity.RESULT_OK:
							// success is reported by the delivery receiver
							break;
						default:
							nativeSMSGetMessage(false);
							break;
					}
				}
			},  new IntentFilter(SENT));

			String DELIVERED = "SMS_DELIVERED_ACTION";
			PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

			if (smsDeliveredReceiver == null) registerReceiver(smsDeliveredReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (getResultCode()) {
						case Activity.RESULT_OK:
							nativeSMSGetMessage(true);
							break;
						case Activity.RESULT_CANCELED:
							nativeSMSGetMessage(false);
							break;
					}
				}
			}, new IntentFilter(DELIVERED));

			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		}
		else {
			nativeSMSGetMessage(false);
		}
	}
	
	/**
	 * Clears the share mark so a cancelled result counts as a failed login. A session that is
	 * neither opened nor closed is opened for read with the email permission; otherwise
	 * openActiveSession shows the login UI. Either way, results arrive through FBLoginCallback.
	 * The active session must exist, which onCreate ensures.
	 */
	public void doFBLogin()
	{
		bFBShare = false;
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			if (openRequest != null) {
				openRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				openRequest.setPermissions(permissionRead);
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				openRequest.setCallback(FBLoginCallback);
				session.openForRead(openRequest);
			}
		}
		else
		{
			Session.openActiveSession(this, true, FBLoginCallback);
		}
	}
	
	/**
	 * Closes the active session and clears its cached token if it is not already closed; native is
	 * not told.
	 */
	public void doFBLogout()
	{
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}
	
	/**
	 * Reads the whole stream one byte at a time into memory and closes both streams. An empty
	 * stream gives an empty array, and an IOException gives null.
	 */
	public static byte[] fileConnect(InputStream in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int ch;
			while ((ch = in.read()) != -1)
				out.write(ch);
			byte[] bs = out.toByteArray();
			out.close();
			in.close();
			return bs;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Bound to functions in the native library loaded by the static block.
	 */
	private native void nativeFBLoginUserData(boolean success, String userId, String email);
	private native void nativeGetVolume(int volume);
	private native void nativeSMSGetMessage(boolean result);
	static native void nativeCocosForeground();
	static native void nativePurchaseResult(int type, boolean result);
	private static native void nativeSetFetLoginResult(int status, String url);
	public native void nativeMediaCurrentTime(int currentTime);
	public native void nativeMediaPlayerPreparedDone (int currentState,int duration);
	/**
	 * Only logs each call state change.
	 */
	public class MyPhoneStateListener extends PhoneStateListener { 

        public void onCallStateChanged(int state,String incomingNumber){
                switch(state){
 
                case TelephonyManager.CALL_STATE_IDLE:
                        Log.i("PhoneState","phone is idle");
                        break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.i("PhoneState","phone is offhood");
                        break;
                case TelephonyManager.CALL_STATE_RINGING:
                        Log.i("PhoneState","phone is ringing");
                        break;
                }
        }
    }
	
	/**
	 * Keeps the context it was built with, which onCreate compares to decide whether to reuse it.
	 * Focus requests and releases use the music stream, and focus changes control
	 * MediaPlayerService through PAUSE and RESUME intents.
	 */
	public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	    AudioManager mAudioManager;
	    Context mContext;

	    public AudioFocusHelper(Context ctx) {
	        mContext = ctx;
	        mAudioManager = (AudioManager)ctx.getSystemService(
	                Context.AUDIO_SERVICE);
	    }

	    /** Requests audio focus. Returns whether request was successful or not. */
	    public boolean requestFocus() {
	        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
	            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
	                AudioManager.AUDIOFOCUS_GAIN);
	    }

	    /** Abandons audio focus. Returns whether request was successful or not. */
	    public boolean abandonFocus() {
	    	// Sends PAUSE to the player service before giving up focus, whatever the current
	    	// state.
	    	Intent intent = new Intent("com.obtario.playertest.MusicService.PAUSE");
        	intent.setClass(Portal.this, MediaPlayerService.class);
        	startService(intent);
	        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
	            mAudioManager.abandonAudioFocus(this);
	    }

	    /**
	     * Any kind of loss saves the current state and pauses the service; a later gain resumes
	     * only if the saved state was STATE_PLAY. A loss that allows ducking is handled like a
	     * transient loss, with a pause and no lower volume.
	     */
	    public void onAudioFocusChange(int focusChange) {
	        switch (focusChange) {
	            case AudioManager.AUDIOFOCUS_GAIN:
	            	if(mLastEventState == STATE_PLAY)
	            	{
	            		Intent intent = new Intent("com.obtario.playertest.MusicService.RESUME");
	                	intent.setClass(Portal.this, MediaPlayerService.class);
	                	startService(intent);
	            	}
	                break;
	            case AudioManager.AUDIOFOCUS_LOSS:
	            	mLastEventState = mNowMusicState;
	            	Intent intent = new Intent("com.obtario.playertest.MusicService.PAUSE");
                	intent.setClass(Portal.this, MediaPlayerService.class);
                	startService(intent);
	                break;
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	            	mLastEventState = mNowMusicState;
	            	Intent intent2 = new Intent("com.obtario.playertest.MusicService.PAUSE");
	            	intent2.setClass(Portal.this, MediaPlayerService.class);
	            	startService(intent2);
	                break;
	        }
	    }
	}

}
