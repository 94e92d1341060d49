/*
 * Lets the push base receiver handle each broadcast first, then, for the received-message action,
 * strips the consumed extras, stores the intent's parameters and opens the Portal activity.
 */
package com.obtario.semusicgo;

import android.content.Context;
import android.content.Intent;

import com.obtario.wgcode.lib.WgCodeHelper;
import com.obtario.wgcode.lib.WgPushBaseReceiver;
import com.obtario.wgcode.lib.WgPushManager;

/**
 *    主要用來接收boradcast，再將implicit明轉成explicit，讓程式可轉到指定Activity；
 */
public class GCMIntentReceiver extends WgPushBaseReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    
    final String action = intent.getAction();
    
    if("GCM_RECEIVED_ACTION".equals(action)) {
    	WgPushManager.removeUsedExtra(intent, false);
    	WgCodeHelper.saveParameterFrom(context, intent);
  	  
  	    final Intent moveToActivityIntent = new Intent(Intent.ACTION_MAIN);
	    moveToActivityIntent.setClass(context, Portal.class);
	    // A receiver's context is not an activity, so starting an activity from it needs a new
	    // task.
	    moveToActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(moveToActivityIntent);
    }
  }
}
