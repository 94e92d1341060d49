/*
 * Receives GCM pushes and turns each one into a status-bar notification, sometimes a full-screen
 * image popup, plus push-manager calls that record and report the push id. onMessage drops a push
 * whose id equals the last one saved in the preferences file. Unless notifications are switched
 * off, it then downloads the optional image into the WgPushManager bitmap cache, keyed by its URL.
 * postImageNotification and the popup activity both read that cache by the same URL, so the image
 * must be cached before either runs. The get… methods and instanceOfWgPushImageNotification are
 * hooks a subclass can override.
 */
package com.obtario.wgcode.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IntentService responsible for handling GCM messages.
 */
public class WgGCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "WgGCMIntentService";
	
	/**
	 * Static, so every service instance in the process shares it. It makes the read, compare and
	 * save of the last push id one step, so two deliveries of the same id cannot both pass.
	 */
	private static final Object lock = new Object();

	public WgGCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
    public WgGCMIntentService(String senderId) {
        super(senderId);
    }

    @Override
    protected void onError(Context ctx, String sError) {
        Log.d(TAG, "onError: " + sError);
    }

    @Override
    protected void onMessage(Context ctx, Intent intent) {
    	Log.i(TAG, "WgPush:" + this.toString());
    	Log.i(TAG, "onMessage:" + intent.getExtras());
        
        String strChannelPushLogId = intent.getStringExtra("channelpushlogid");
        Log.i(TAG, "GetPushId:" + strChannelPushLogId);
        
        //	skip a push that was already handled
        synchronized (lock) {
        	// A null or empty id skips de-duplication and still produces a notification. Only the
        	// most recent id is kept, so a repeat of an older id (A, B, then A) passes.
        	if (!TextUtils.isEmpty(strChannelPushLogId)) {
        		String last = WgCodeHelper.loadStringFromCocos2dxPrefsFile(this,"lastpid","");
        		if (strChannelPushLogId.equals(last)) {
        			return;
        		} else {
        			WgCodeHelper.saveToCocos2dxPrefsFile(this,"lastpid",strChannelPushLogId);
        		}
        	}
		}

        String strPushType = intent.getStringExtra("ptype");
        Log.i(TAG, "GetPushType:" + strPushType);
        
        String strAlertbody = intent.getStringExtra("alertbody");
        Log.i(TAG, "GetAlertbody:" + strAlertbody);

        long when = System.currentTimeMillis();
        String strNotificationPackageName = getNotificationPackageName();
        String strNotificationContentTitle = (String) getNotificationContentTitle();
        
        // The image URL travels in the same "ld" extra that the popup activity later uses as its
        // cache key.
        String strImgUrl = intent.getStringExtra("ld");
        // The manager is initialised before isCloseNotification is asked. When notifications are
        // switched off nothing is posted, but the id is still recorded and reported below.
        WgPushManager.getInstance().initManager(ctx);
        
        //	close notification
        if (WgPushManager.getInstance().isCloseNotification(ctx)) {
        	
        } else if (!TextUtils.isEmpty(strAlertbody)) {
        	//	gcm has body, normal notification
        	
        	//	png
			boolean hasImage = false;
			if (!TextUtils.isEmpty(strImgUrl)) {
				// A failed download leaves hasImage false, so the push falls back to the icon-only
				// layout rather than being dropped.
				Bitmap bmp = downloadImage(strImgUrl);
				if (bmp != null) {
					hasImage = true;
					WgPushManager.getInstance().addBitmap(strImgUrl, bmp);
				}
			}
			
        	// In the no-image branch an empty URL is passed and bSmallIcon forces the icon slot,
        	// so the layout shows the app icon.
        	if (hasImage) {
        		//	gcm has png
        		postImageNotification(ctx, intent, strNotificationPackageName, strNotificationContentTitle, strAlertbody, strChannelPushLogId, strImgUrl, when, false);
        		
        		//	pop
        		if ("imgtxt".equals(strPushType)) {
	        		// The popup starts only for pushes of type "imgtxt" that also got an image.
	        		// The status-bar entry is posted either way.
	        		popImageNotification(ctx, intent, strNotificationPackageName, strNotificationContentTitle, strAlertbody, strChannelPushLogId, strImgUrl, when);
        		}
        	} else {
        		//	gcm has no png
        		postImageNotification(ctx, intent, strNotificationPackageName, strNotificationContentTitle, strAlertbody, strChannelPushLogId, "", when, true);
        	}
        }

        // Runs for every push that passed de-duplication, including pushes with no body or with
        // notifications switched off.
        WgPushManager.getInstance().AddChannelPushLogId(ctx, strChannelPushLogId);
        
        // Without a stored registration id, the device token is refreshed instead of reporting
        // receipt of this push.
        if (TextUtils.isEmpty(WgPushManager.getInstance().mRegisterId)) {
        	WgPushManager.getInstance().updateDeviceToken(ctx);
        } else {
        	WgPushManager.getInstance().doReceiveNotificationTask(ctx, strChannelPushLogId);
        }
    }
    
    /**
     * Builds a single-line notification from a custom layout. onMessage does not call it; it posts
     * through postImageNotification.
     */
    protected void postTextNotification(Context ctx, Intent intent, 
    		String strNotificationPackageName, 
    		String strNotificationContentTitle, 
    		String strAlertbody, 
    		String strChannelPushLogId,
    		String strImgUrl,
    		long when) {
    	
    	//	get channelpushlogid int..
        int nid = 0;
        try {
        	// The numeric push id is both the notification id and the PendingIntent request code,
        	// so a repeated id replaces the earlier entry. parseInt also throws
        	// NumberFormatException on null, so a missing or non-numeric id, such as "abc", falls
        	// back to the low 32 bits of the clock.
        	nid = Integer.parseInt(strChannelPushLogId);
        } catch (NumberFormatException e) {
        	nid = (int)System.currentTimeMillis();
        }
        
        //	pending notificaion intent
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("GCM_RECEIVED_ACTION");
        notificationIntent.addCategory(strNotificationPackageName);
        // A tap delivers a broadcast, not an activity start, carrying every push extra plus the
        // title and package name.
        notificationIntent.putExtras(intent.getExtras());
        notificationIntent.putExtra("nContentTitle", strNotificationContentTitle);
        notificationIntent.putExtra("nPackageName", strNotificationPackageName);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code instead of keeping stale ones.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, nid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        //	Notification Info
        int icon = getNotificationIconId();
        CharSequence tickerText = getNotificationTickerText();

        int layoutRid = R.layout.custom_notification_item;
        // The dark layout is used on Ice Cream Sandwich and later, the light layout on older
        // releases.
        if (isBackgroundBlackForNotification()) {
        	layoutRid = R.layout.custom_notification_item_dark;
        }
        RemoteViews contentView = new RemoteViews(getNotificationPackageName(), layoutRid);
        contentView.setImageViewResource(R.id.notification_icon, icon);
        contentView.setTextViewText(R.id.notification_title, strNotificationContentTitle);
        contentView.setTextViewText(R.id.notification_subtitle, strAlertbody);
        
        //	Notification
        Notification notification = new Notification(icon, tickerText, when);
        // Auto-cancel removes the entry once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
        
        //	set notification
        try {
        	NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        	mNotificationManager.notify(nid, notification);
        } catch(Exception e){
        	e.printStackTrace();
        }
	}
    
    protected void postImageNotification(Context ctx, Intent intent, 
    		String strNotificationPackageName, 
    		String strNotificationContentTitle, 
    		String strAlertbody, 
    		String strChannelPushLogId,
    		String strImgUrl,
    		long when,
    		boolean bSmallIcon) {
    	
    	//	get channelpushlogid int..
        int nid = 0;
        try {
        	// Same id rule as postTextNotification: "1024" gives id 1024. A null or non-numeric id
        	// gives a clock-based id, which the popup later cannot cancel by parsing.
        	nid = Integer.parseInt(strChannelPushLogId);
        } catch (NumberFormatException e) {
        	nid = (int)System.currentTimeMillis();
        }
        
        //	pending notificaion intent
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("GCM_RECEIVED_ACTION");
        notificationIntent.addCategory(strNotificationPackageName);
        notificationIntent.putExtras(intent.getExtras());
        notificationIntent.putExtra("nContentTitle", strNotificationContentTitle);
        notificationIntent.putExtra("nPackageName", strNotificationPackageName);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, nid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        //	Notification Info
        int icon = getNotificationIconId();
        int smallicon = getNotificationTickerIconId();
        CharSequence tickerText = getNotificationTickerText();
     
        //	get bitmap
        Bitmap bmp = WgPushManager.getInstance().getBitmap(strImgUrl);
        
        int layoutRid = R.layout.customtwo_notification_item_dark;
        if (isBackgroundBlackForNotification()) {
        	layoutRid = R.layout.customtwo_notification_item_dark;
        }
        
        //	time 
       	Time time = new Time();
       	// The post time is shown in 24-hour "HH:MM" form, for example 14:05 for a push at 2:05 pm.
       	time.set(when);

        RemoteViews contentView = new RemoteViews(getNotificationPackageName(), layoutRid);
		// The large image slot holds the bitmap cached by onMessage under this URL. It is used
		// only when that bitmap exists and the caller did not ask for the icon. The other slot is
		// hidden, so only one shows.
		if (!bSmallIcon && bmp != null) {
			contentView.setViewVisibility(R.id.icon, View.VISIBLE);
			contentView.setViewVisibility(R.id.small_icon, View.GONE);
			contentView.setImageViewBitmap(R.id.icon, bmp);
		} else {
			contentView.setViewVisibility(R.id.icon, View.GONE);
			contentView.setViewVisibility(R.id.small_icon, View.VISIBLE);
			contentView.setImageViewResource(R.id.small_icon, icon);
		}
		contentView.setImageViewResource(R.id.right_icon, icon);
        contentView.setTextViewText(R.id.info, strNotificationContentTitle);
        contentView.setTextViewText(R.id.title, strAlertbody);
       	contentView.setTextViewText(R.id.text, time.format("%H:%M").toString());

        // The status-bar icon comes from getNotificationTickerIconId, which defaults to the same
        // icon as the layout.
        Notification notification = new Notification(smallicon, tickerText, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
        
        //	set notification
        try {
            NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(nid, notification);
        } catch(Exception e){
        	e.printStackTrace();
        }
	}
    
    protected void popImageNotification(Context ctx, Intent intent, 
    		String strNotificationPackageName, 
    		String strNotificationContentTitle, 
    		String strAlertbody, 
    		String strChannelPushLogId,
    		String strImgUrl,
    		long when) {

        //	pending notificaion intent
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("GCM_RECEIVED_ACTION");
        notificationIntent.addCategory(strNotificationPackageName);
        notificationIntent.putExtras(intent.getExtras());
        notificationIntent.putExtra("nContentTitle", strNotificationContentTitle);
        notificationIntent.putExtra("nPackageName", strNotificationPackageName);
        // NEW_TASK is needed because the activity is started from a service context, which has no
        // task of its own.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target class comes from instanceOfWgPushImageNotification, so a subclass can swap in
        // its own popup.
        notificationIntent.setClass(this, instanceOfWgPushImageNotification());
   
        try {
        	this.startActivity(notificationIntent);
        } catch(Exception e){
        	e.printStackTrace();
        }
	}

    protected Class<?> instanceOfWgPushImageNotification() {
    	return WgPushBaseImageNotification.class;
    }
    
	protected boolean isBackgroundBlackForNotification() {
		// True from Ice Cream Sandwich on, which selects the dark layouts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return true;
		} else {
			return false;
		}
	}
	
	protected boolean isWhiteIconForNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return true;
		} else {
			return false;
		}
	}
    
    protected String getNotificationPackageName() {
    	return getPackageName();
    }
    
    protected int getNotificationIconId() {
    	return android.R.drawable.ic_dialog_info;
    }
    
    protected int getNotificationTickerIconId() {
    	return getNotificationIconId();
    }
    
    protected CharSequence getNotificationTickerText() {
    	return "You got message";
    }
    
    protected CharSequence getNotificationContentTitle() {
    	return "Walkgme";
    }

    @Override
    protected void onRegistered(Context ctx, String regId) {
        Log.i(TAG, "onRegistered: " + regId);
        
        // Stored before the registration task starts. onMessage also checks this stored id to
        // choose between refreshing the token and reporting receipt.
        WgPushManager.getInstance().setRegisterId(regId);
    	WgPushManager.getInstance().doPushRegistrationTask(ctx);
    }

    @Override
    protected void onUnregistered(Context ctx, String regId) {
        Log.i(TAG, "onUnregistered: " + regId);
    }
    
    protected Bitmap downloadImage(String imgurl) {
		Bitmap bmp = null;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			String strUrl = imgurl;
			if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
				strUrl = "http://" + imgurl;
			}

			URL url = new URL(strUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			// Any status other than 200 gives null, and the finally block still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Server returned HTTP " + connection.getResponseCode() + "\n" + connection.getResponseMessage());
				return null;
			}
			input = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, which the caller treats like a
			// failed download.
			bmp = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
			// Network, URL and I/O errors are logged and yield null rather than propagating.
			bmp = null;
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bmp;
	}
}
