package com.obtario.wgcode.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WgCodeHelperTest {
	@Test
	public void launchAndPushExtrasAreKeptForTheGame() {
		Context context = RuntimeEnvironment.getApplication();
		Intent push = new Intent("GCM_RECEIVED_ACTION").putExtra("ra", "play, 42").putExtra("alertbody", "New songs").putExtra("badge", 3);
		WgPushManager.removeUsedExtra(push, false);
		WgCodeHelper.saveParameterFrom(context, push);
		WgCodeHelper.saveParameterFrom(context, new Intent(Intent.ACTION_MAIN));

		SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		assertEquals("play, 42", prefs.getString("pushact", null));
		assertEquals("3", prefs.getString("badge", null));
		assertFalse(prefs.contains("alertbody"));
		assertEquals("play, 42", WgCodeHelper.loadStringFromCocos2dxPrefsFile(context, "pushact", ""));
	}
}
