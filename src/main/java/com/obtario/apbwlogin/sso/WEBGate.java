/*
 * Starts WEBActivity for a result, passing the logon URL and tagging the request with
 * REQUESTCODE_AUTHORIZE.
 */
package com.obtario.apbwlogin.sso;

import android.app.Activity;
import android.content.Intent;

public class WEBGate {
	/**
	 * requestCode常量，用于识别onActivityResult时区分不同的请求
	 */
	public final static int REQUESTCODE_AUTHORIZE = 559680001;

	/**
	 * 启动WEBActivity，请求authorize，等待返回登录结果
	 * 
	 * @param LogonUrl
	 * @param caller
	 */
	public void authorize(String LogonUrl, Activity caller) {
		Intent intent = new Intent(caller, WEBActivity.class);

		// The key must match the one WEBActivity reads in onCreate.
		intent.putExtra("LogonUrl", LogonUrl);
		caller.startActivityForResult(intent, REQUESTCODE_AUTHORIZE);
	}
}
