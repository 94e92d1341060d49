/*
 * Customizes the push notification service for each channel build by branching on the package name
 * the app runs under. The icon, ticker icon, ticker text and title each get a channel-specific
 * resource, and any other package falls back to the general resources. Message handling is passed
 * straight to the base service.
 */
package com.obtario.semusicgo;

import android.content.Context;
import android.content.Intent;

import com.obtario.wgcode.lib.WgGCMIntentService;

public class GCMIntentServiceChannels extends WgGCMIntentService {

  /**
   * Log Tag -- WgGCMIntentService
   */
  private static final String TAG = "WgGCMIntentService";
  
  /**
   * applicationInfo.packageName:
   *    NOT the namespace of building apk file
   */
  @Override
  protected String getNotificationPackageName() {
    // Returns the package name the app runs under, which is what the channel checks below compare
    // against.
    return getPackageName();
  }
  
  @Override
  protected void onMessage(final Context ctx, final Intent intent) {
	  super.onMessage(ctx, intent);
  }
  
  /**
   * This method return product icon which is shown on the top-left of the msg.
   * The product icon may vary from channels.
   */
  @Override
  protected int getNotificationIconId() {
	
	// Default for the vibo, plain and unknown packages; only fet and apbw get their own icon.
	int iconId = R.drawable.icon_push;
	final String packageName = getPackageName();
	if("com.obtario.semusicgo.fet".equals(packageName)) {
		iconId = R.drawable.icon_fet_push; 
	} else if("com.obtario.semusicgo.apbw".equals(packageName)) {
		iconId = R.drawable.icon_apbw_push;
	} else if("com.obtario.semusicgo.vibo".equals(packageName)) {
		iconId = R.drawable.icon_push;
	} else if("com.obtario.semusicgo".equals(packageName)) {
		iconId = R.drawable.icon_push;
	}
	return iconId;
  }
  
  @Override
  protected int getNotificationTickerIconId() {
	
	int iconId = R.drawable.icon_push;
	
	// 若背景是黑色 且 icon圖案或文字是白色，則ticker顯示預設的圖示
	if(isBackgroundBlackForNotification() && isWhiteIconForNotification()) {
	  iconId = android.R.drawable.ic_dialog_info;
	} else {
	  // Mirrors the channel mapping of getNotificationIconId.
	  final String packageName = getPackageName();
	  if("com.obtario.semusicgo.fet".equals(packageName)) {
	    iconId = R.drawable.icon_fet_push; 
	  } else if("com.obtario.semusicgo.apbw".equals(packageName)) {
	    iconId = R.drawable.icon_apbw_push;
	  } else if("com.obtario.semusicgo.vibo".equals(packageName)) {
	    iconId = R.drawable.icon_push;
	  } else if("com.obtario.semusicgo".equals(packageName)) {
	    iconId = R.drawable.icon_push;
	  }
	}
	
	return iconId;
  }
  
  @Override
  protected CharSequence getNotificationTickerText() {
	  
	// Each known channel has its own ticker string; any other package, like the plain one, uses
	// push_ticker_text.
	CharSequence tickerText;
	final String packageName = getPackageName();
	if("com.obtario.semusicgo.fet".equals(packageName)) {
	  tickerText = getString(R.string.push_ticker_text_fet); 
	} else if("com.obtario.semusicgo.apbw".equals(packageName)) {
	  tickerText = getString(R.string.push_ticker_text_apbw);
	} else if("com.obtario.semusicgo.vibo".equals(packageName)) {
	  tickerText = getString(R.string.push_ticker_text_vibo);
	} else if("com.obtario.semusicgo".equals(packageName)) {
	  tickerText = getString(R.string.push_ticker_text);
	} else {
	  tickerText = getString(R.string.push_ticker_text); // 一般版用此顯示
	}
	return tickerText;
  }
  
  @Override
  protected CharSequence getNotificationContentTitle() {
	// The title is the channel's app name, e.g. app_name_fet under com.obtario.semusicgo.fet;
	// unknown packages get app_name.
	CharSequence contentTitle;
	final String packageName = getPackageName();
	if("com.obtario.semusicgo.fet".equals(packageName)) {
	  contentTitle = getString(R.string.app_name_fet); 
	} else if("com.obtario.semusicgo.apbw".equals(packageName)) {
	  contentTitle = getString(R.string.app_name_apbw);
	} else if("com.obtario.semusicgo.vibo".equals(packageName)) {
	  contentTitle = getString(R.string.app_name_vibo);
	} else if("com.obtario.semusicgo".equals(packageName)) {
	  contentTitle = getString(R.string.app_name);
	} else {
	  contentTitle = getString(R.string.app_name); // 一般版用此顯示
	}
	return contentTitle;
  }
  
  @Override
  protected Class<?> instanceOfWgPushImageNotification() {
	// Gives the base service WgPushImageNotification as the image-notification class.
	return WgPushImageNotification.class;
  }
}
