/*
 * A broadcast receiver that logs a push's type, body and id and reports the push id to the push
 * manager.
 */
package com.obtario.wgcode.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Receiver that reports opened push notifications.
 */
public class WgPushBaseReceiver extends BroadcastReceiver {


    private static final String TAG = "WgPushManager";

    @Override
    public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "WgPush:" + this.toString());
    	Log.d(TAG, "onReceive:" + intent.getExtras());
        
        // The type and body are read only for logging.
        String strPushType = intent.getStringExtra("ptype");
        Log.d(TAG, "GetPushType:" + strPushType);
        
        String strAlertbody = intent.getStringExtra("alertbody");
        Log.d(TAG, "GetAlertbody:" + strAlertbody);
        
        String strChannelPushLogId = intent.getStringExtra("channelpushlogid");
        Log.d(TAG, "GetPushId:" + strChannelPushLogId);
        
    	// Without a push id nothing is reported. Otherwise the manager is initialised with the
    	// receiver's context before reporting.
    	if (!TextUtils.isEmpty(strChannelPushLogId)) {
    		WgPushManager.getInstance().initManager(context);
    		WgPushManager.getInstance().doReportNotificationTask(context, strChannelPushLogId);
    	}
    }
}
