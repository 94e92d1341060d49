/*
 * Plays audio from a URL in an Android service that is controlled through intents. onStartCommand
 * branches on the action string to open, pause, resume, seek, loop, report state or stop a single
 * ObtarioPlayer. playMusic creates that player on first use through initPlayer, which attaches a
 * listener. The listener turns player events into broadcasts and shows or cancels the playback
 * notification. The intent handlers write fields such as musicURL, isMember, isLoop, mSec,
 * offlineTicks and bBuffer, and the listener callbacks read them, so the other commands find no
 * player to act on until an OPEN has created one.
 */
package com.obtario.semusicgo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.obtario.wgcodeplayer.WGCodePlayer;
import com.obtario.wgcodeplayer.WGCodePlayerListener;
import com.obtario.wgcodeplayer.ObtarioPlayer;

public class MediaPlayerService extends Service {
	
	/**
	 * Created with the looper of the thread that builds the service and handed to the player in
	 * initPlayer.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Starts true, so a state query before the first onBufferingEnd also reports loading.
	 * onBufferingBegin and onBuffering set it, and onBufferingEnd clears it.
	 */
	private boolean bBuffer = true;
	private String musicURL = "";
	/**
	 * Read again from the MEMBER extra on each OPEN. It decides whether seeking is allowed, the
	 * start position after an open, and the tick limit in onTime.
	 */
	private boolean isMember = false;
	
	private boolean isAudio = true;
	/**
	 * Only the LOOPING action changes this, so it carries over from one OPEN to the next.
	 */
	private boolean isLoop = false;
	
	/**
	 * Counts onTime callbacks since the last audio OPEN or preview restart, whatever seconds the
	 * player reports. Non-members are cut off when it reaches 30.
	 */
	private int mSec = 0;
	
	/**
	 * Set whenever the service asks to stop itself. While it is true, onTime sends no time updates
	 * and makes no preview check.
	 */
	public boolean isStopSelf = false;
	public static volatile boolean bAlive = false;
    public static boolean isNotification = false;
    public static NotificationManager	mNotificationManager;
    /**
     * Counts onTime ticks in a row without a connection. It returns to 0 on OPEN and on any tick
     * that finds a network.
     */
    public int offlineTicks = 0;
    private static final int PLAYER_NOTIFICATION = 6666666;

	public static final String INTENT_ACTION_OPEN = "com.obtario.playertest.MusicService.OPEN";
	public static final String INTENT_ACTION_PAUSE = "com.obtario.playertest.MusicService.PAUSE";
	public static final String INTENT_ACTION_ASKSTATE = "com.obtario.playertest.MusicService.ASKSTATE";
	public static final String INTENT_ACTION_RESUME = "com.obtario.playertest.MusicService.RESUME";
	public static final String INTENT_ACTION_STOP = "com.obtario.playertest.MusicService.STOP";
	public static final String INTENT_ACTION_SEEK = "com.obtario.playertest.MusicService.SEEK";
	public static final String INTENT_ACTION_LOOPING = "com.obtario.musicgo.MediaPlayerService.LOOP";
	public static final String INTENT_KEY_SEEK = "seek_time";
    
	public static final String BROADCAST_ACTION_BUFFERING = "com.obtario.playertest.MusicService.StateBuffering";
	public static final String BROADCAST_ACTION_LOADING = "com.obtario.playertest.MusicService.StateLoading";
	public static final String BROADCAST_ACTION_PLAY = "com.obtario.playertest.MusicService.StatePlay";
	public static final String BROADCAST_ACTION_PAUSE = "com.obtario.playertest.MusicService.StatePause";
	public static final String BROADCAST_ACTION_ONTIME = "com.obtario.playertest.MusicService.OnTime";
	public static final String BROADCAST_ACTION_ERROR = "com.obtario.playertest.MusicService.Error";
	public static final String BROADCAST_ACTION_OFFLINE = "com.obtario.playertest.MusicService.Offline";
	public static final String BROADCAST_ACTION_END = "com.obtario.playertest.MusicService.StateEnd";
	
	public static final String INTENT_KEY_BUFFER = "buffer_percent";
	public static final String INTENT_KEY_TIME = "current_time";
	public static final String INTENT_KEY_BUFTIME = "buffer_time";
	public static final String INTENT_KEY_DURATION = "duration_time";
    private ObtarioPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The manager is kept in a static field, and cancelAll clears any notifications left from
		// an earlier run.
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		isNotification = false;
		
		bAlive = true;
	}
	
	private void setNotification()
	{
		// Build.VERSION.SDK is a string, so it is parsed here. Versions below 14 take the older
		// Notification path.
		int ver = Integer.valueOf(android.os.Build.VERSION.SDK);			
		int icon = 0;
		String title = this.getString(R.string.app_name);
		// store-specific notification icon and title
				if(OPSetting.iStore==OPSetting.APBW)	
				{
					icon = R.drawable.icon_apbw_push;
					title = this.getString(R.string.app_name_apbw);
				}
				else
				if(OPSetting.iStore==OPSetting.FET)	
				{
					icon = R.drawable.icon_fet_push;
					title = this.getString(R.string.app_name_fet);
				}
				else
				if(OPSetting.iStore==OPSetting.VIBO)	
				{
					icon = R.drawable.icon_push;
					title = this.getString(R.string.app_name);
				}
				else
				if(OPSetting.iStore==OPSetting.VIBOLOVE)		
				{
					icon = R.drawable.icon_push;
					title = this.getString(R.string.app_name);
				}
				else
				{
					icon = R.drawable.icon_push;
					title = this.getString(R.string.app_name);
				}
		
		// The flag is set before either notification is built.
		MediaPlayerService.isNotification = true;
		// The older path makes the service foreground with this notification. The newer path only
		// posts it with notify and does not call startForeground.
		if (ver < 14)
		{	
			Notification mNotification = new Notification(icon, title, System.currentTimeMillis());
			Intent notifyIntent = new Intent();
			notifyIntent.setClass(this, Portal.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notifyIntent, 0);
	
			mNotification.setLatestEventInfo(this, title ,nativeGetNotificationInfo(), contentIntent);
		    this.startForeground(PLAYER_NOTIFICATION, mNotification);
		}else
		{
			String nowInfo=nativeGetNotificationInfo();
			NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this)
	        .setSmallIcon(icon)
	        .setContentTitle(title)
	        .setContentText(nowInfo);
			
			
			// Creates an Intent for the Activity
			Intent notifyIntent = new Intent();
			notifyIntent.setClass(this, Portal.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(Portal.class);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0,notifyIntent,0);
			mBuilder.setContentIntent(resultPendingIntent);
			
			// A fixed id means repeated calls replace the one notification instead of adding more.
			mNotificationManager.notify(PLAYER_NOTIFICATION, mBuilder.getNotification());
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android delivers a null intent when it restarts a sticky service. Such an intent is
		// passed straight to the superclass with no command run.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		String strAction = intent.getAction();

		if (INTENT_ACTION_OPEN.equals(strAction)) {
			offlineTicks = 0;
			musicURL = intent.getStringExtra("URL");
			isMember = intent.getBooleanExtra("MEMBER", false);
			isAudio = intent.getBooleanExtra("Audio", true);
			// The Portal instance is told whether the new item is video before any playback
			// decision is made.
			Portal._instance.isVideo = !isAudio;
			isStopSelf = false;
			
			// Video is never played by this service. If audio is playing, the service stops
			// itself. Otherwise the old player is left as it is.
			if (!isAudio)
			{
				// video is not played here; stop the running audio service
				if(player!=null)
					if(player.getState()==WGCodePlayer.WGCODEPLAYER_STATE.STATE_PLAY)
					{
						isStopSelf = true;
						stopSelf();
					}
			} else
			{
			
				// The preview tick count starts over for the new track.
				mSec = 0;
				playMusic();
			}

		}else if (INTENT_ACTION_PAUSE.equals(strAction))
		{
			if(player!=null)
			{
				
				// The notification is cancelled at once, without waiting for the CMD_PAUSE
				// callback, which cancels it again.
				mNotificationManager.cancelAll();
		    	isNotification = false;
				player.pause();
			}
				
		}else if (INTENT_ACTION_RESUME.equals(strAction))
		{
			// Like a pause, a resume that arrives when no player exists is ignored.
			if(player!=null)
			{
				setNotification();
				
				player.resume();
			}
			
		}else if (INTENT_ACTION_SEEK.equals(strAction))
		{
			// Seeking is allowed only for members; for anyone else, or with no player, the request
			// is dropped.
			if(isMember && player!=null)
			{
				// Integer division drops the remainder, so an extra of 45500 seeks to 45.
				int iTime = intent.getIntExtra(INTENT_KEY_SEEK, 0) / 1000;
				player.seek(iTime);
			}
		}
		else if (INTENT_ACTION_LOOPING.equals(strAction)) {
			// Only the flag changes. It takes effect at the next end of content or preview limit.
			isLoop = intent.getBooleanExtra("LOOP", false);
		}
		else if(INTENT_ACTION_ASKSTATE.equals(strAction) && player!=null)
		{
			// The player state is answered with PLAY, PAUSE or LOADING. The notification is shown
			// only while playing. An extra LOADING follows while buffering, and then the current
			// times are sent. With no player yet, nothing is answered.
			if(player.getState()==WGCodePlayer.WGCODEPLAYER_STATE.STATE_PLAY)
			{
				this.sendBroadcast(new Intent(BROADCAST_ACTION_PLAY));
				setNotification();
			}
			else if(player.getState()==WGCodePlayer.WGCODEPLAYER_STATE.STATE_PAUSE)
			{
				mNotificationManager.cancelAll();
				isNotification = false;
				this.sendBroadcast(new Intent(BROADCAST_ACTION_PAUSE));
			}
			else
			{
				mNotificationManager.cancelAll();
				isNotification = false;	
				this.sendBroadcast(new Intent(BROADCAST_ACTION_LOADING));
			}
			if(this.bBuffer)
				this.sendBroadcast(new Intent(BROADCAST_ACTION_LOADING));
				
			Intent it = new Intent(BROADCAST_ACTION_ONTIME);
			it.putExtra(INTENT_KEY_DURATION, player.getDuration());
			it.putExtra(INTENT_KEY_BUFTIME, player.getPreBufferTime());
			it.putExtra(INTENT_KEY_TIME, player.getCurrentTime());
	        this.sendBroadcast(it);
		}else if(INTENT_ACTION_STOP.equals(strAction))
		{
			// STOP closes the player. Its stop and release calls run later in onDestroy, which
			// stopSelf brings about.
			mNotificationManager.cancelAll();
			isNotification = false;	
			if(player!=null)
				player.close();
		    isStopSelf = true;
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void playMusic() {
		// The first call builds the player. Later calls close the current track so the same player
		// can reopen the new URL.
		if (player == null) {
			initPlayer();
		} else {
			player.close();
		}
		
		// A null or blank URL broadcasts an error and stops the service. By this point the player
		// has already been created or closed.
		if (musicURL == null || musicURL.trim().isEmpty()) {
			this.sendBroadcast(new Intent(BROADCAST_ACTION_ERROR));
			isStopSelf = true;
			stopSelf();
			return;
		}
		if (isAudio ) {
			player.open(musicURL);
		}
	}

	/**
	 * Looks at every network from getAllNetworkInfo. It returns true only if a WIFI or MOBILE one
	 * is connected, so any other type counts as offline.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
	
	private void initPlayer() {
		// The player's properties file lives under the app data directory's files folder.
		player = new ObtarioPlayer(this, mHandler, ObtarioPlayer.PLAYER_TYPE.PLAYER_TYPE_MUSIC_FILEPLAN_PLAYER, this.getApplicationInfo().dataDir + "/files/" + "/MusicGo_player.properties");
		// Native playback is used if the player reports either the native player type or the
		// native music model. Otherwise initWG sets it up.
		if(ObtarioPlayer.PLAYER_TYPE.PLAYER_TYPE_NATIVEMEDIAPLAYER==player.getNowPlayerType())
			player.initNative();
	    else
	    if(ObtarioPlayer.PLAYER_TYPE_MUSIC.NATIVE_TYPE_MODEL==player.getNowPlayerTypeMusic())
	    	player.initNative();
	    else
	    	player.initWG(4, null);
	    
	    Log.i("MusicSvc", "player.getNowPlayerType(): " + player.getNowPlayerType());
	    Log.i("MusicSvc", "music type: " + player.getNowPlayerTypeMusic());
	    
	    Log.i("MusicSvc", "playerVer: " + player.getVersion());
	    Log.i("MusicSvc", "device model: " + android.os.Build.MODEL);
	    Log.i("MusicSvc", "device product: " + android.os.Build.PRODUCT);
	    Log.i("MusicSvc", "device brand: " + android.os.Build.BRAND);
	    
	    Log.d("MusicSvc", "musicURL: " + musicURL);

	    // The player's own version string is sent as the user agent.
	    player.setUserAgent(player.getVersion());
	    
	    player.setListener(new WGCodePlayerListener() {
			
			@Override
			public void onVideoSizeChange(int width, int height) {
			}
			
			@Override
			public void onTime(int iSec) 
			{
				// mSec goes up once per callback. iSec is only passed on in the time broadcast.
				mSec ++;
				boolean bNetStatus = true;
				if (!haveNetworkConnection()) {
					bNetStatus = false;
					offlineTicks++;
				}
				// stop the service after more than 30 ticks without network
				if(offlineTicks>30)
				{
					MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_OFFLINE));
					if(player!=null)
						player.stop();
					
					isStopSelf = true;
					stopSelf();
				}else
				if(!isStopSelf)
				{
					// A tick with a network resets the counter, so only an unbroken offline run
					// leads to the stop.
					if(bNetStatus)
						offlineTicks=0;
					
					// non-members are limited to 30 ticks
					if (!isMember && mSec >= 30) {
						if (!isLoop) {
							MediaPlayerService.this
									.sendBroadcast(new Intent(BROADCAST_ACTION_END));
							stopSelf();
						} else {
							mSec = 0; // the reopened preview gets its own 30 ticks
							player.open(musicURL);
						}
					} else {
						// Members, and non-members under the limit, get a time update. It carries
						// the player's duration, buffered time and the iSec it reported.
						Intent it = new Intent(BROADCAST_ACTION_ONTIME);
						it.putExtra(INTENT_KEY_DURATION, player.getDuration());
						it.putExtra(INTENT_KEY_BUFTIME, player.getPreBufferTime());						
						it.putExtra(INTENT_KEY_TIME, iSec);
			            MediaPlayerService.this.sendBroadcast(it);
					}
				}
			}
			
			@Override
			public void onStatusReport(String strStateCode, String strStateMsg) {
				Log.w("MusicSvc", "ReportCode:" + strStateCode + " Msg:" + strStateMsg);
			}
			
			@Override
			public void onError(String strErrorCode, String strErrorMsg) {
				// Any player error ends the service. Receivers get OFFLINE if no network is
				// connected at that moment, otherwise ERROR. The notification itself is removed
				// later in onDestroy.
				Log.e("MusicSvc", "ErrorCode:" + strErrorCode + " Msg:" + strErrorMsg);
				isNotification = false;	
				if (!haveNetworkConnection())
				{
					MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_OFFLINE));
				}else
					MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_ERROR));

				if(player!=null)
				{					
					player.stop();
				}
				
				isStopSelf = true;
				MediaPlayerService.this.stopSelf();

			}
			
			@Override
			public void onEndOfContent() {
				Log.i("MusicSvc", "EndofContent:" + isLoop);

				// Without loop, the player is closed and END is broadcast, but the service keeps
				// running. With loop, the reopen goes through CMD_OPEN again, and mSec is not
				// reset here.
				if (!isLoop) {
					player.close();
					MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_END));
				} else {
					player.open(musicURL);
				}

			}
			
			@Override
			public void onBufferingEnd() {
				Log.i("MusicSvc", "BufferEnd");
				// Clearing the flag stops ASKSTATE from adding its extra LOADING broadcast.
				bBuffer = false;
				MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_PLAY));
				
			}
			
			@Override
			public void onBufferingBegin() {
				Log.i("MusicSvc", "BufferBegin");
				bBuffer = true;
				MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_LOADING));
			}
			
			@Override
			public void onBuffering(int iPercent) {
				Intent intent = new Intent(BROADCAST_ACTION_BUFFERING);
				intent.putExtra(INTENT_KEY_BUFFER, iPercent);
				
				MediaPlayerService.this.sendBroadcast(intent);
				bBuffer = true;
				
			}
			
			@Override
			public void onAsyncCmdComplete(WGCODEPLAYER_ASYNC_CMD eAsyncCMD) {
				switch (eAsyncCMD) {
				case CMD_OPEN:
					// Once the open completes, playback starts. Members start at 0 and non-members
					// at 60. A zeroed time broadcast then resets the receivers' progress display.
					if (isMember) {
						player.start(0);
					}
					else
					{
						player.start(60);
					}
					Log.i("MusicSvc", "Async_Open");
					Intent it2 = new Intent(BROADCAST_ACTION_ONTIME);
					it2.putExtra(INTENT_KEY_DURATION, 0);
					it2.putExtra(INTENT_KEY_BUFTIME, 0);
					it2.putExtra(INTENT_KEY_TIME, 0);
					MediaPlayerService.this.sendBroadcast(it2);
					break;
				case CMD_START:
					Log.i("MusicSvc", "Async_Start");
					// The notification appears only after start completes, and PLAY carries the
					// duration the player now knows.
					MediaPlayerService.this.setNotification();					
					Intent it = new Intent(BROADCAST_ACTION_PLAY);
					it.putExtra(INTENT_KEY_DURATION, player.getDuration());
					MediaPlayerService.this.sendBroadcast(it);
					break;
				case CMD_STOP:
					Log.i("MusicSvc", "Async_Stop");
					mNotificationManager.cancelAll();
					isNotification = false;	
					MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_PAUSE));
					
					break;
				case CMD_PAUSE:
					Log.i("MusicSvc", "Async_Pause");
					mNotificationManager.cancelAll();
					isNotification = false;	
					MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_PAUSE));
					break;
				case CMD_RESUME:
					Log.i("MusicSvc", "Async_Resume");
					
					MediaPlayerService.this.setNotification();

					MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_PLAY));

					break;
				case CMD_SEEK:
					Log.i("MusicSvc", "Async_Seek");

					// After a seek the broadcast matches the player's state. If the player is
					// neither paused nor playing, nothing is sent.
					if(player.getState()==WGCodePlayer.WGCODEPLAYER_STATE.STATE_PAUSE)
					{
						MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_PAUSE));
					}
					else if(player.getState()==WGCodePlayer.WGCODEPLAYER_STATE.STATE_PLAY)
					{
						MediaPlayerService.this.sendBroadcast(new Intent(BROADCAST_ACTION_PLAY));						
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// The superclass runs first. Clearing bAlive is the last step, after the player is
		// released.
		super.onDestroy();

			// This removes the foreground notification and the one posted with notify. The player
			// is then stopped, closed and released in that order.
			stopForeground(true);
			mNotificationManager.cancel(PLAYER_NOTIFICATION);
			isNotification = false;
			if (player != null) {
				player.stop();
				player.close();
				player.release();
			}
		
		bAlive = false;
		Log.i("MusicSvc", "media destroy!!!");
	}

	/**
	 * Each call to setNotification fetches the notification's body text from this native method.
	 */
	public native String nativeGetNotificationInfo();
}
