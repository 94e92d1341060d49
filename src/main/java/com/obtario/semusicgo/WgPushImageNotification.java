/*
 * Shows push notifications with an image and no play button, using a launcher icon chosen by the
 * running package name. Tapping one reports the push log ID, then starts Portal in
 * mPackageNameOfReadyToLaunch as a new task.
 */
package com.obtario.semusicgo;

import android.content.Intent;

import com.obtario.wgcode.lib.WgPushBaseImageNotification;

public class WgPushImageNotification extends WgPushBaseImageNotification {
	@Override
	protected boolean isShowButtonPlay(String action) {
		return false;
	}
	
	@Override
	protected  int getNotificationIconId() {
		// The "vibo" package and the base package keep this default icon.
		int iconId = R.drawable.icon;
		
		String pkgName = getPackageName();
		if ("com.obtario.semusicgo.fet".equals(pkgName)) {
			iconId = R.drawable.icon_fet;
		} else if ("com.obtario.semusicgo.apbw".equals(pkgName)) {
			iconId = R.drawable.icon_apbw;
		} else if ("com.obtario.semusicgo.vibo".equals(pkgName)) {
			
		} else if ("com.obtario.semusicgo".equals(pkgName)) {
			
		}
		
		return iconId;
	}
	@Override
	protected void launchApp(final String pushLogId) {
		try {
			doReportNotificationTask(pushLogId);
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.setClassName(mPackageNameOfReadyToLaunch, "com.obtario.semusicgo.Portal");
			// A new task is needed because the activity is started from this notification
			// component.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
