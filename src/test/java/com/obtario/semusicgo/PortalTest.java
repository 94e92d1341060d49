/*
 * Tests Portal, the activity that hosts the native game, by calling the Java methods the game
 * calls on JNIObject and Portal. It reads back the calls meant for the game, which appear as text
 * in Robolectric's log under the tag "game". Before each test startPortal launches a fresh Portal
 * through start(), which also clears JNIObject's kept activity, the audio focus helper and the
 * active Facebook session, so a second start inside a test acts as a new launch. told() hands out
 * only entries logged since its previous call, so each assertion sees just what the steps before
 * it caused; MusicVideoTest reuses startPortal and told through its own PortalTest.
 */
package com.obtario.semusicgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.facebook.Session;
import com.facebook.SignInActivity;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.obtario.apbwlogin.core.LoginActivity;
import com.obtario.wgcode.lib.WgCodeHelper;
import com.obtario.wgcode.lib.WgCodeWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Portal as Android starts it; the native game's part is played by calling the methods it calls. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	private Portal portal;
	private TelephonyManager tm;
	/**
	 * Count of game log entries that told() has already returned.
	 */
	private int heard;

	@Before
	public void startPortal() {
		// Launches as a push would, with a pushact extra that
		// startShowsTheGameAndListensToPlayerAndPhone expects in the cocos2dx preferences.
		portal = start(new Intent().putExtra("pushact", "play, 42"));
		tm = (TelephonyManager) portal.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** A new start of the game: JNIObject keeps the first activity, Facebook its active session. */
	static Portal start(Intent intent) {
		// Clears the private static by reflection; left set, JNIObject would keep the Portal from
		// an earlier start.
		ReflectionHelpers.setStaticField(JNIObject.class, "singleton", null);
		Portal.mAudioFocusHelper = null;
		Session.setActiveSession(null);
		Portal started = Robolectric.buildActivity(Portal.class, intent).setup().get();
		idle();
		return started;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the game stand-in was told since the last call. */
	List<String> told() {
		List<String> game = game();
		// game() builds a new list on each call, so this view cannot change under the caller. With
		// 5 entries and heard at 3, entries 3 and 4 come back and heard becomes 5.
		List<String> news = game.subList(heard, game.size());
		heard = game.size();
		return news;
	}

	/** All that the game stand-in was told in this test. */
	static List<String> game() {
		return ShadowLog.getLogsForTag("game").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private void key(int keyCode) {
		portal.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void startShowsTheGameAndListensToPlayerAndPhone() {
		FrameLayout content = portal.findViewById(android.R.id.content);
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals("play, 42", WgCodeHelper.loadStringFromCocos2dxPrefsFile(portal, "pushact", ""));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0911222333");
		List<ShadowLog.LogItem> phone = ShadowLog.getLogsForTag("PhoneState");
		assertEquals("phone is ringing", phone.get(phone.size() - 1).msg);

		String player = "com.obtario.playertest.MusicService.";
		portal.sendBroadcast(new Intent(player + "StateLoading"));
		portal.sendBroadcast(new Intent(player + "StatePlay").putExtra("duration_time", 215000));
		portal.sendBroadcast(new Intent(player + "OnTime").putExtra("current_time", 61000));
		idle();
		// StateLoading reaches the game as state 3 and StatePlay as state 1 with duration_time as
		// given; OnTime sets syncEndTime to current_time unchanged.
		assertEquals(List.of("nativeMediaPlayerPreparedDone(3, -1)", "nativeMediaPlayerPreparedDone(1, 215000)"), told());
		assertEquals(61000, JNIObject.syncEndTime());
	}

	@Test
	public void deviceAndVolume() {
		AudioManager am = (AudioManager) portal.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertTrue(JNIObject.setPlayerVolume(1));
		// After setPlayerVolume(1) the player volume reads 1, the current volume 0, and the
		// maximum one below the stream's own.
		assertEquals(List.of(1, 0, max - 1), List.of(JNIObject.getPlayerVolume(), JNIObject.getNowVolume(), JNIObject.getMaxVolume()));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// the game hears the same scale as getNowVolume and getMaxVolume
		String top = "nativeGetVolume(" + (max - 1) + ")";
		// The stream reaches max, yet the game hears max - 1: if max were 15, each of the two
		// presses of volume up reports nativeGetVolume(14).
		assertEquals(List.of("nativeGetVolume(0)", "nativeGetVolume(0)", top, top), told());

		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setLine1Number("0911222333");
		shadowOf(tm).setNetworkOperator("46692");
		// Values set on the shadow come back unchanged; the scale factor and SDK level are those
		// of the emulated device.
		assertEquals(List.of("356938035643809", "0911222333", "46692", 1.0f, 35),
				List.of(JNIObject.getDeviceImei(), JNIObject.getPhoneNum(), JNIObject.getOpcode(), JNIObject.getContentScaleFactor(), JNIObject.getOSSDKInt()));
		assertTrue(JNIObject.getUserAgent(), JNIObject.getUserAgent().endsWith("+DefaultDevice%2FAndroidmdpi+AppVersion%2F10"));
		// Empty text comes back empty.
		assertEquals("", JNIObject.getStringWithEllipsis("", 100, 20, true));
		// (Robolectric's legacy text measuring only cuts, without the ellipsis)
		assertTrue(JNIObject.getStringWithEllipsis("A very long song title that cannot fit", 20, 20, true).length() < 38);

		assertTrue(JNIObject.setSilenceMode(false) && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
		// Each call returns true and leaves the ringer in the matching mode.
		assertTrue(JNIObject.setSilenceMode(true) && am.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
		JNIObject.exitApplication();
		assertTrue(portal.isFinishing());
	}

	@Test
	public void webOverlayFollowsTheGame() {
		FrameLayout content = portal.findViewById(android.R.id.content);
		portal.webViewLoadRequestMessage(""); // before the overlay exists: nothing to load
		portal.webViewRectCreateMessage(20, 40, 300, 200);
		portal.webViewRectCreateMessage(0, 0, 10, 10);
		idle();
		// Two creates still give one overlay beside the game view, placed by the first call's
		// rectangle: the second create's 0, 0, 10, 10 is not applied.
		assertEquals(2, content.getChildCount());
		WgCodeWebView web = (WgCodeWebView) content.getChildAt(1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
		// x and y become the left and bottom margins under LEFT | BOTTOM gravity.
		assertEquals(List.of(Gravity.LEFT | Gravity.BOTTOM, 20, 40, 300, 200), List.of(lp.gravity, lp.leftMargin, lp.bottomMargin, lp.width, lp.height));
		portal.webViewRectUpdateMessage(0, 0, 0, 0);
		portal.webViewAnchorPointUpdateMessage(0.2f, 0.8f);
		portal.webViewRectVisibleMessage(false);
		portal.webViewLoadRequestMessage("http://127.0.0.1/news");
		idle();
		// An update to 0 by 0 becomes -1 by -1, MATCH_PARENT, so the overlay fills the content.
		assertEquals(List.of(-1, -1), List.of(web.getLayoutParams().width, web.getLayoutParams().height));
		assertEquals(0.8f, web.getWebViewRectMessage().anchorPointY, 0);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
		List<String> loadedAtAgent = new ArrayList<>();
		// Swaps the shadow's settings by reflection for settings that note which URL was last
		// loaded at the moment the agent gets set.
		ReflectionHelpers.setField(shadowOf(web), "webSettings", new RoboWebSettings() {
			@Override
			public synchronized void setUserAgentString(String ua) {
				loadedAtAgent.add(shadowOf(web).getLastLoadedUrl());
				super.setUserAgentString(ua);
			}
		});
		portal.webViewloadRequestWithUserAgentMessage("http://127.0.0.1/shop", "GameUA/2");
		idle();
		assertEquals("GameUA/2", web.getSettings().getUserAgentString());
		assertEquals(List.of("http://127.0.0.1/news"), loadedAtAgent); // the agent is set before the shop loads
		shadowOf(web).setCanGoBack(true);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With history available, Back on the overlay goes back once in the page.
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		WebViewClient client = shadowOf(web).getWebViewClient();
		View loading = web.getChildAt(0);
		client.onPageStarted(web, "http://127.0.0.1/shop", null);
		// The overlay's first child is its loading indicator, shown while a page starts.
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Navigation is left to the WebView (false), and the game is told the URL with 0.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
		client.onPageFinished(web, "http://127.0.0.1/shop");
		client.onLoadResource(web, "http://127.0.0.1/late.png");
		// Finishing hides the indicator, and a resource loading afterwards does not show it again.
		assertEquals(View.GONE, loading.getVisibility());
		client.onReceivedError(web, -2, "host lookup", "http://127.0.0.1/gone");
		boolean[] cancelled = { false };
		SslError ssl = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/");
		// On an SSL error the handler is cancelled and the game hears code -999 with the error's
		// text.
		client.onReceivedSslError(web, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, ssl);
		assertTrue(cancelled[0]); // the page is not shown
		assertEquals(List.of("nativeWebViewDidStartLoad()", "nativeWebViewShouldStartLoadWithRequest(http://127.0.0.1/next, 0)", "nativeWebViewDidFinishLoad()",
				"nativeWebViewDidSFailLoadWithError(-2, host lookup)", "nativeWebViewDidSFailLoadWithError(-999, " + ssl + ")"), told());

		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/app.apk", "UA", "", "application/octet-stream", 10);
		Intent view = shadowOf(portal).getNextStartedActivity();
		// A download is handed to the system as ACTION_VIEW of its URL.
		assertEquals(List.of(Intent.ACTION_VIEW, "http://127.0.0.1/app.apk"), List.of(view.getAction(), view.getDataString()));
		portal.webViewDestoryMessage();
		idle();
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void analyticsHitsReachTheTracker() {
		// Hits held before this test's calls are skipped, so only the new ones are compared.
		List<Map<String, String>> before = GoogleAnalytics.getInstance(portal).getHits();
		portal.GAISendEventMessage("UA-1", "music", "play", "song 42", 3);
		portal.GAISendViewMessage("UA-1", "Home");
		portal.GAISendTimingMessage("UA-1", "load", 250, "home", "wifi");
		portal.GAISendExceptionMessage("UA-2", "no songs", true);
		portal.GAISendSessionStartMessage("UA-1", false);
		portal.GAISendViewMessage("", "Home"); // no tracking id: dropped
		idle();
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(portal).getHits();
		// Each call becomes one hit, in call order; the event value 3 and the timing 250 arrive as
		// strings, and a session start given false is sent as sessionControl "end".
		assertEquals(List.of(
				Map.of("trackingId", "UA-1", "hitType", "event", "category", "music", "action", "play", "label", "song 42", "value", "3"),
				Map.of("trackingId", "UA-1", "hitType", "appview", "screen", "Home"),
				Map.of("trackingId", "UA-1", "hitType", "timing", "category", "load", "interval", "250", "name", "home", "label", "wifi"),
				Map.of("trackingId", "UA-2", "hitType", "exception", "description", "no songs", "fatal", "true"),
				Map.of("trackingId", "UA-1", "hitType", "session", "sessionControl", "end")), hits.subList(before.size(), hits.size()));
	}

	/** Answers the sign-in screen that the last call opened, as the person would. */
	private void signIn(String id, String email) {
		SignInActivity.setAccount(id, email);
		// setAccount decides the answer; the screen is built from the requested intent, and its
		// result code and data are handed back to Portal.
		ShadowActivity.IntentForResult asked = shadowOf(portal).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(SignInActivity.class, asked.intent).setup().get();
		shadowOf(portal).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	@Test
	public void facebookSignInIsKeptAndShares() {
		JNIObject.doFBLogin();
		// A null account is a failed sign-in, reported as false with an empty id and email.
		signIn(null, null);
		JNIObject.doFBLogin();
		signIn("1001", "fan@example.com");
		assertEquals(List.of("nativeFBLoginUserData(false, , )", "nativeFBLoginUserData(true, 1001, fan@example.com)"), told());

		portal = start(new Intent());
		// After a new start the kept session signs in again, and the game is told about the same
		// user.
		assertTrue(told().contains("nativeFBLoginUserData(true, 1001, fan@example.com)"));
		JNIObject.triggerFacebook("Song 42", "Singer", "Listen", "http://127.0.0.1/42", null, null);
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
		JNIObject.doFBLogout();
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void facebookSignInWithoutEmailIsReported() {
		String signedIn = "nativeFBLoginUserData(true, 1002, )";
		JNIObject.doFBLogin();
		signIn("1002", null);
		assertEquals(List.of(signedIn), told());
		portal = start(new Intent()); // the kept session: the start's request and the session's callback
		assertEquals(List.of(signedIn, signedIn), told().stream().filter(signedIn::equals).collect(Collectors.toList()));
	}

	@Test
	public void smsPurchaseReportsItsDelivery() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		JNIObject.doPurchase("cuid", "smsto:1234:BUY 10:x");
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		// From "smsto:1234:BUY 10:x", 1234 is the destination and BUY 10 the text.
		assertEquals(List.of("1234", "BUY 10"), List.of(sent.getDestinationAddress(), sent.getText()));
		sent.getSentIntent().send(portal, Activity.RESULT_OK, null);
		sent.getDeliveryIntent().send(portal, Activity.RESULT_OK, null);
		idle();
		sent.getSentIntent().send(portal, SmsManager.RESULT_ERROR_NO_SERVICE, null); // a resend that fails
		idle();
		// A message that is sent and delivered reports success once; the failing resend then
		// reports failure.
		assertEquals(List.of("nativeSMSGetMessage(true)", "nativeSMSGetMessage(false)"), told());
		// a second purchase: each of its reports is told once
		JNIObject.doPurchase("cuid", "smsto:1234:BUY 20:x");
		sent = sms.getLastSentTextMessageParams();
		sent.getSentIntent().send(portal, Activity.RESULT_OK, null);
		sent.getDeliveryIntent().send(portal, Activity.RESULT_CANCELED, null);
		idle();
		// Here the successful send tells the game nothing, and the cancelled delivery tells it
		// false once.
		assertEquals(List.of("nativeSMSGetMessage(false)"), told());

		sms.clearLastSentTextMessageParams();
		// Text with no fourth part, or with the sms: scheme, sends nothing.
		JNIObject.doPurchase("cuid", "smsto:1234:BUY 10");
		JNIObject.doPurchase("cuid", "sms:1234:BUY 10:x");
		assertNull(sms.getLastSentTextMessageParams());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		JNIObject.doPurchase("cuid", "smsto:1234:BUY 10:x");
		assertNull(sms.getLastSentTextMessageParams());
		// Without a SIM nothing is sent either; together, these three attempts tell the game of
		// one failure.
		assertEquals(List.of("nativeSMSGetMessage(false)"), told());
	}

	@Test
	public void loginClientAnswersTheGame() throws Exception {
		assertEquals("", portal.ALC_getProfilesMessage()); // no client yet
		portal.ALC_initWGLoginClientMessage("CH", "PF", "SV");
		portal.ALC_executeLoginMessage();
		idle();
		Intent login = shadowOf(portal).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Login starts LoginActivity with the channel code passed as param_clientChannelCode.
		assertEquals("CH", login.getStringExtra("param_clientChannelCode"));
		// Asking for a profile field before any login gives error_null_profile.
		assertEquals("error_null_profile", portal.ALC_getProfileMessage("IsGuestUser"));

		portal.ALC_RegMessage("CH", "PF", "SV");
		idle();
		// Registration answers asynchronously, so this idles the main looper for up to 20 s of
		// real time until a toast appears.
		for (long end = System.currentTimeMillis() + 20000; ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
		}
		assertEquals("已申裝或身分不可申裝", ShadowToast.getTextOfLatestToast());
		// The game is told the failure reason together with the profile error.
		assertEquals(List.of("nativeALCResultCallBack(user_cannot_reg, error_null_profile)"), told());
	}
}
