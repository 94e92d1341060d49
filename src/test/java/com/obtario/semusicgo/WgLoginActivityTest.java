/*
 * Tests the operator login screen that Portal opens after the game's JNIObject calls. login() sets
 * the store, calls login or logout, and builds the WgLoginActivity that Portal started. It keeps
 * that controller in open, so close() can destroy it before the next screen or after the test. The
 * other tests in this package use next() and dialogTest helpers from here: next() builds the
 * activity another one started, and dialogText() reads the latest dialog. The cases cover handing
 * the API address to the game, clearing cookies on logout, and the Vibo check on wifi.
 */
package com.obtario.semusicgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The operator login as the game starts it: doSetStore(store), then doFetLogin or doFetLogout. */
@RunWith(RobolectricTestRunner.class)
public class WgLoginActivityTest {
	private Portal portal;
	private ActivityController<WgLoginActivity> open;

	@Before
	public void startPortal() {
		portal = PortalTest.start(new Intent());
	}

	/** Builds the activity that from started last, as Android would. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Takes the oldest started intent that is still unread, so repeated calls step through
		// launches in order, and a wrong class fails here rather than later.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup();
	}

	static String dialogText() {
		// textView1 holds the message of the app's dialogs, as read by the error and Vibo checks.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString();
	}

	// the screens share one web view: each is gone before the next comes, as after finish()
	@After
	public void close() {
		if (open != null)
			open.destroy();
		open = null;
	}

	private WebView login(int store, boolean logout) {
		// A test may log in several times, so each call closes the earlier screen first.
		close();
		JNIObject.doSetStore(store);
		if (logout)
			JNIObject.doFetLogout();
		else
			JNIObject.doFetLogin("");
		open = next(portal, WgLoginActivity.class);
		return open.get().findViewById(R.id.webview);
	}

	@Test
	public void fetLoginHandsTheApiAddressToTheGame() {
		WebView web = login(OPSetting.FET, false);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://login.telco-a.example/"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "api://http//host/x"));
		assertTrue(open.get().isFinishing());

		login(OPSetting.FET, false);
		// Back on the second screen adds nativeCocosForeground after the first screen's result, in
		// that order.
		open.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of("nativeSetFetLoginResult(1, http://host/x)", "nativeCocosForeground()"), PortalTest.game());
	}

	@Test
	public void logoutClearsTheLoginCookies() {
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("https://login.telco-a.example/", "sid=1");
		login(OPSetting.FET, true);
		assertNull(cookies.getCookie("https://login.telco-a.example/"));
		// Portal.isLogout is false again once logout has run.
		assertTrue(open.get().isFinishing() && !Portal.isLogout);
	}

	@Test
	public void viboLoginOnWifiNeedsTheSavedSubId() {
		shadowOf(portal.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) portal.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("466890123456789");
		shadowOf((ConnectivityManager) portal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String change = portal.getString(R.string.Change_Vibo);
		// On wifi with no saved sub id, nothing is loaded and the Change_Vibo dialog is shown.
		assertNull(shadowOf(login(OPSetting.VIBO, false)).getLastLoadedUrl());
		assertEquals(change, dialogText());

		JNIObject.doSetSubId("SUB1");
		// Once a sub id is set, the same wifi login loads the page.
		assertEquals("http://c.wap.svc.gamestudio.example/musicgo149/", shadowOf(login(OPSetting.VIBO, false)).getLastLoadedUrl());

		JNIObject.popUpChangeVIBO3G();
		PortalTest.idle();
		assertEquals(change, dialogText());
		// button2 of the Change_Vibo dialog opens the system wifi settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(portal).getNextStartedActivity().getAction());
	}
}
