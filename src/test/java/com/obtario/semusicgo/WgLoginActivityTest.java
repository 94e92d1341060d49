package com.obtario.semusicgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The operator login as the game starts it: doSetStore(store), then doFetLogin -> Portal.loginFet. */
@RunWith(RobolectricTestRunner.class)
public class WgLoginActivityTest {

	private ActivityController<WgLoginActivity> open;

	// as Portal.loginFet (or logoutFet, with isLogout set) starts it; the previous screen is closed
	// first, as its web view is shared
	private WgLoginActivity login(int store) {
		close();
		OPSetting.iStore = store;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WgLoginActivity.class);
		if (!Portal.isLogout)
			i.putExtra("dologin", true);
		open = Robolectric.buildActivity(WgLoginActivity.class, i).setup();
		return open.get();
	}

	@After
	public void close() {
		if (open != null)
			open.destroy();
		open = null;
	}

	static WebView webview(WgLoginActivity login) {
		return (WebView) login.findViewById(R.id.webview);
	}

	@Test
	public void fetLoginHandsTheApiAddressToTheGame() {
		WgLoginActivity login = login(OPSetting.FET);
		WebView web = webview(login);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://login.telco-a.example/"));

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "api://http//host/x"));
		// Portal.loginFetDone logs the address it hands to nativeSetFetLoginResult(1, url)
		assertEquals("login done URL: http://host/x", PurchaseActivityTest.lastLog("Login", "login done"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void logoutClearsTheLoginCookies() {
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("https://login.telco-a.example/", "sid=1");
		Portal.isLogout = true;
		WgLoginActivity login = login(OPSetting.FET);
		assertNull(cookies.getCookie("https://login.telco-a.example/"));
		assertTrue(login.isFinishing() && !Portal.isLogout);
	}

	@Test
	public void viboLoginOnWifiNeedsTheSavedSubId() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("466890123456789");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// as Portal.setSubId (doSetSubId) stores it
		app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("466890123456789", "SUB1").commit();

		assertEquals("http://c.wap.svc.gamestudio.example/musicgo149/", shadowOf(webview(login(OPSetting.VIBO))).getLastLoadedUrl());

		app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
		assertNull(shadowOf(webview(login(OPSetting.VIBO))).getLastLoadedUrl());
		assertEquals(app.getString(R.string.Change_Vibo),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
	}
}
