/*
 * Shows an incoming push message in a small activity and, two seconds later, turns it into a
 * status-bar notification and closes itself. onCreate reads the message from the "alertbody"
 * extra, shows it and schedules timerRun; showNotificationBar later reuses the launching intent
 * held in mIntent to build the notification. Tapping the button instead opens Portal and finishes,
 * and onDestroy cancels the pending timer so no notification follows. The title and icon come from
 * helpers that branch on the package name.
 */
package com.obtario.semusicgo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * 收到推撥
 *
 */
public class NotificationDialog extends Activity {
    
    private TextView textView = null;
    private ImageButton imageButton = null;
    
	private Handler mHandlerTime = new Handler();
	
	/**
	 * Kept from onCreate because showNotificationBar runs later and copies all of its extras into
	 * the notification's broadcast intent.
	 */
	Intent mIntent = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The two-second delay counts from creation; whichever comes first, the button tap or this
        // timer, finishes the activity.
        mHandlerTime.postDelayed(timerRun, 2000); // 2 seconds 过两秒做另一件事
        setContentView(R.layout.notification);

        mIntent = this.getIntent();
        String alertBody = mIntent.getStringExtra("alertbody");

        textView = (TextView)findViewById(R.id.notificationText);
        textView.setText(alertBody);
        
        imageButton = (ImageButton)findViewById(R.id.imageButton1);
		imageButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent( NotificationDialog.this, Portal.class);
				// 避免開啟復數的Main Activity
				_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
				startActivity(_intent);
				finish();
			}
        });
    }
    
    @Override
	public void onDestroy() {    	 	
    	// Without this, finishing through the button would still let timerRun fire later and post
    	// a notification for a message the user already opened.
    	mHandlerTime.removeCallbacks(timerRun); //移除等待的weakup動作
    	
    	super.onDestroy();
    }
    
    private final Runnable timerRun = new Runnable() {

		@Override
		public void run() {
			showNotificationBar();	
			finish(); 
		}
	};
    
    public void showNotificationBar() {
		
		//開啟系統通知訊息
		// Tapping the notification sends a GCM_RECEIVED_ACTION broadcast carrying the push extras
		Intent notificationIntent = new Intent();
		notificationIntent.setAction ( "GCM_RECEIVED_ACTION" );
		notificationIntent.addCategory(getPackageName());
		// Forwards every extra of the original push, so the receiver of the tap gets the same data
		// plus the title and package name added below.
		notificationIntent.putExtras(mIntent.getExtras());
		notificationIntent.putExtra("nContentTitle", getNotificationContentTitle());
		notificationIntent.putExtra("nPackageName", getPackageName());

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		String alertBody = mIntent.getStringExtra("alertbody");
		String channelpushlogid = mIntent.getStringExtra("channelpushlogid");
		
		int icon = getNotificationIconId();
		CharSequence tickerText = alertBody; //ticker-text
		long when = System.currentTimeMillis();
		CharSequence contentTitle = getNotificationContentTitle(); //expanded message title

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_item_dark);
		contentView.setImageViewResource(R.id.notification_icon, icon);
		contentView.setTextViewText(R.id.notification_title, contentTitle);
		contentView.setTextViewText(R.id.notification_subtitle, alertBody);

		Notification notification = new Notification(icon, tickerText, when); 
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = contentView;

		// The id both keys the notification and serves as the PendingIntent request code. A
		// "channelpushlogid" of "42" gives id 42; a missing or non-numeric value falls back to the
		// clock.
		int nid = 0;
		
		if (channelpushlogid!=null){
			try {
				nid = Integer.parseInt(channelpushlogid);
			} catch (java.lang.NumberFormatException e) {
				// Not a number.
				nid = (int) System.currentTimeMillis();
			}		
		}else{
			nid = (int) System.currentTimeMillis();
		}
		
		// The notification id is also the request code, so each notification keeps its own
		// PendingIntent and delivers its own push's extras; a repeated id updates them.
		PendingIntent contentIntent = PendingIntent.getBroadcast (
				this, nid,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		notification.contentIntent = contentIntent; //點選後跳轉回來的程式 for APP
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Posting with an id that is already shown replaces that notification rather than adding a
		// second one.
		mNotificationManager.notify(nid, notification);
	}
    
    protected CharSequence getNotificationContentTitle(){
    	String packageName = this.getPackageName();
    	// Picks the title by package name; any package not listed, including the base one, gets
    	// app_name.
    	return ("com.obtario.semusicgo.fet".equals(packageName)) ? 
    			this.getString(R.string.app_name_fet) : 
    			("com.obtario.semusicgo.apbw".equals(packageName)) ? 
    			this.getString(R.string.app_name_apbw) :
    			("com.obtario.semusicgo.vibo".equals(packageName)) ? 
    			this.getString(R.string.app_name_vibo) :
		    	("com.obtario.semusicgo".equals(packageName)) ? 
		    			this.getString(R.string.app_name) : this.getString(R.string.app_name);
    }
    
    protected int getNotificationIconId(){
    	// Default icon; only two package variants replace it, and every other package keeps this
    	// one.
    	int id = R.drawable.icon;
    	String packageName = this.getPackageName();
    	
    	if ("com.obtario.semusicgo.fet".equals(packageName)){
    		id = R.drawable.icon_fet;
    	} else if ("com.obtario.semusicgo.apbw".equals(packageName)){
    		id = R.drawable.icon_apbw;
    	} else if ("com.obtario.semusicgo.vibo".equals(packageName)){
    	} else if ("com.obtario.semusicgo".equals(packageName)){
    		
    	}
    	return id;
    }
    
    protected CharSequence getNotificationTickerText(){
    	String packageName = this.getPackageName();
    	// Same package-name switch as the title, with push_ticker_text as the fallback.
    	return ("com.obtario.semusicgo.fet".equals(packageName)) ? 
    			this.getString(R.string.push_ticker_text_fet) : 
    			("com.obtario.semusicgo.apbw".equals(packageName)) ? 
    			this.getString(R.string.push_ticker_text_apbw) :
    			("com.obtario.semusicgo.vibo".equals(packageName)) ? 
    			this.getString(R.string.push_ticker_text_vibo) :
		    	("com.obtario.semusicgo".equals(packageName)) ? 
		    			this.getString(R.string.push_ticker_text) : this.getString(R.string.push_ticker_text);
    }
}
