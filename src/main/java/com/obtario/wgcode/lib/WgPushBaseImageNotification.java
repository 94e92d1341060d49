/*
 * A full-screen activity that shows a push's image, title and message. When tapped, it reports the
 * push and launches the app's Portal activity. onCreate lays out the screen and passes its own
 * intent to onNewIntent, so first launch and later intents fill the views the same way. The poster
 * bitmap comes from the WgPushManager cache filled by the GCM service, and onDestroy removes it
 * again.
 */
package com.obtario.wgcode.lib;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WgPushBaseImageNotification extends Activity {
	
	protected static final String TAG = "WgPushManager";

	protected String mPackageNameOfReadyToLaunch;
	protected ImageView mPosterView;
	protected String mPosterUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// It must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        View inflate = getLayoutInflater().inflate(R.layout.image_notification_item, null);
        
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.setContentView(inflate, params);
		
		ImageView close = (ImageView)this.findViewById(R.id.gcm_close);
        Rect wgRect = new Rect();
        close.getGlobalVisibleRect(wgRect);
        // The delegate's onTouchEvent is overridden, so any event it receives closes the screen.
        // Returning false leaves the event unconsumed.
        close.setTouchDelegate(new TouchDelegate(wgRect,close){  
            @Override
            public boolean onTouchEvent(MotionEvent event) {
            	endOfImageNotifictaion();
                return false;
            }
        });
		
		Intent intent = getIntent();
		onNewIntent(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A final copy, so the touch handlers below read the extras of the intent that set them
		// up.
		final Intent it=intent;
		
		//	get title
		String strContentTitle = intent.getStringExtra("nContentTitle");
        if (TextUtils.isEmpty(strContentTitle)) {
        	// Falls back to a fixed title when the push carried none.
        	strContentTitle = "Obtario";
        }
        		
		//	get info
		String strAlertBody = intent.getStringExtra("alertbody");
		String strLeftAction = intent.getStringExtra("la");
		String strLeftData = intent.getStringExtra("ld");
		String strRightData = intent.getStringExtra("rd");
		
		//	get pushId
		final String strChannelPushLogId = intent.getStringExtra("channelpushlogid");
		
        //	get packageName for launch
		mPackageNameOfReadyToLaunch = intent.getStringExtra("nPackageName");
		
		//	get image
		mPosterUrl = strLeftData;
		mPosterView = (ImageView)this.findViewById(R.id.gcm_poster);
		// The poster URL is the "ld" extra, the same key the service cached the downloaded bitmap
		// under. A cache miss shows the fallback drawable.
		Bitmap bmp = WgPushManager.getInstance().getBitmap(mPosterUrl);
		if (bmp != null) {
			mPosterView.setImageBitmap(bmp);
		} else {
			int resId = getNotificationIconId();
			mPosterView.setImageResource(resId);
		}
		Rect wgRect = new Rect();
		mPosterView.getGlobalVisibleRect(wgRect);
		mPosterView.setTouchDelegate(new TouchDelegate(wgRect, mPosterView){
            // This handler passes true to removeUsedExtra and the text-area handler below passes
            // false. Otherwise the two taps do the same steps in the same order: strip used
            // extras, save the rest, report and launch, then finish.
            @Override
            public boolean onTouchEvent(MotionEvent event) {
    			//	remove extra
            	WgPushManager.removeUsedExtra(it, true);
            	
            	//	save extra
            	WgCodeHelper.saveParameterFrom(WgPushBaseImageNotification.this, it);
            	
            	//	to launch
                launchApp(strChannelPushLogId);
                
                //	finish
                endOfImageNotifictaion();
                return super.onTouchEvent(event);
            }
        });
		
		//	gcm_button
		ImageView play = (ImageView)this.findViewById(R.id.gcm_poster_play);
		if (isShowButtonPlay(strLeftAction)) {
			// TextView.VISIBLE and GONE are the View constants inherited by TextView.
			play.setVisibility(TextView.VISIBLE);
		} else {
			play.setVisibility(TextView.GONE);
		}
		
		//	gcm_info
		TextView title = (TextView)this.findViewById(R.id.gcm_title); 
		title.setText(strContentTitle);
        
        //	gcm_msg
        TextView msg = (TextView)this.findViewById(R.id.gcm_msg);
        // An empty body falls back to the "rd" extra, which may itself be null.
        if (!TextUtils.isEmpty(strAlertBody)) {
        	msg.setText(strAlertBody);
        } else {
        	msg.setText(strRightData);
        }
		
		//	gcm_click
		LinearLayout clickLayout = (LinearLayout)this.findViewById(R.id.gcm_click);
        Rect wgRect2 = new Rect();
        clickLayout.getGlobalVisibleRect(wgRect2);
        clickLayout.setTouchDelegate(new TouchDelegate(wgRect2, clickLayout){  
            @Override
            public boolean onTouchEvent(MotionEvent event) {
            	
            	//	set cancel
            	try {
		            String strChannelPushLogId = it.getStringExtra("channelpushlogid");

		            // A null or non-numeric id throws here and is caught, so the notification
		            // stays in place and the launch still happens.
		            int nid = Integer.parseInt(strChannelPushLogId);
		            NotificationManager mNotificationManager = (NotificationManager) WgPushBaseImageNotification.this.getSystemService(Context.NOTIFICATION_SERVICE);
		            mNotificationManager.cancel(nid);
            	} catch(Exception e){
            	    e.printStackTrace();
            	}
            	
            	//	remove extra
            	WgPushManager.removeUsedExtra(it, false);
            	
            	//	save extra
            	WgCodeHelper.saveParameterFrom(WgPushBaseImageNotification.this, it);
            	
				//	to launch
                launchApp(strChannelPushLogId);
                
                //	finish
                endOfImageNotifictaion();
                return super.onTouchEvent(event);
            }
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected boolean isShowButtonPlay(String action) {
		if (!TextUtils.isEmpty(action)) {
			// Needs the literal prefix "play, " including the space: "play, x" shows the button,
			// while "play" or null does not.
			if (action.startsWith("play, ")) {
				return true;
			}
		}
		return false;
	}
	
	protected int getNotificationIconId() {
		return R.drawable.notification_poster;
    }
	
	protected void endOfImageNotifictaion() {
		// The Runnable runs directly on the calling thread, so finish happens before this method
		// returns.
		new Runnable() {
			@Override
			public void run() {
				WgPushBaseImageNotification.this.finish();
			}
		}.run();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the cached poster so the bitmap is not kept after the screen closes.
		WgPushManager.getInstance().removeBitmap(mPosterUrl);
		super.onDestroy();
	}
	
    protected void launchApp(String channelpushlogid) {
		try {
			// The push is reported before the launch. An exception from either step is only
			// logged; one from reporting also skips the launch.
			doReportNotificationTask(channelpushlogid);
	        // The target is "<package>.Portal", so package "a.b" launches "a.b.Portal".
	        WgPushBaseImageNotification.this.startActivity (
	        		new Intent(Intent.ACTION_MAIN)
	        				.setClassName(mPackageNameOfReadyToLaunch, mPackageNameOfReadyToLaunch + ".Portal")
	        				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void doReportNotificationTask(String strChannelPushLogId) {
    	// An empty id reports nothing. Otherwise the manager is initialised with this context
    	// before the report.
    	if (!TextUtils.isEmpty(strChannelPushLogId)) {
    		WgPushManager.getInstance().initManager(this);
    		WgPushManager.getInstance().doReportNotificationTask(this, strChannelPushLogId);
    	}
    }
}
