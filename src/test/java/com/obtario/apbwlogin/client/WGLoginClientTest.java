/*
 * Runs WGLoginClient end to end under Robolectric against a local LoginServer, checking the result
 * strings its delegate receives, the profile values it keeps and the requests the server records.
 * Each call that needs a screen makes the host start a LoginActivity, which the tests build by
 * hand from the recorded intent. Results arrive through the main looper, which await idles until
 * one comes or 20 s pass. setUp points LoginAPI at the server and makes the active network a
 * connected Wi-Fi one.
 */
package com.obtario.apbwlogin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.obtario.apbwlogin.core.AlarmReceiver;
import com.obtario.apbwlogin.core.LoginAPI;
import com.obtario.apbwlogin.core.LoginActivity;
import com.obtario.apbwlogin.core.SimChangedReceiver;
import com.obtario.apbwlogin.sso.WEBActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class WGLoginClientTest {
	private LoginServer server;
	private Activity host;
	private WGLoginClient client;
	/**
	 * The delegate appends results in the order they come, and awaitResult takes them from the
	 * head, so each result is checked once. A copy-on-write list lets adding and removing happen
	 * on different threads.
	 */
	private final List<String> results = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		// A new server per test, so request index 0 in a test is that test's first request.
		server = new LoginServer(0);
		// LoginAPI.server is static: every LoginAPI call in this test goes to this server, and the
		// next test replaces it.
		LoginAPI.server = server.url("");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// The client codes given here come back in requests, e.g. ClientChannelCode "CH".
		client = new WGLoginClient("CH", "PF", "SV", host);
		client.setDelegate(results::add);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// The type name set above is what the client reports, lower-cased, as APNType "wifi".
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sets the operator code and subscriber id that the client reads to choose a login path.
	 */
	private void sim(String operator, String imsi) {
		TelephonyManager tel = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setSimOperator(operator);
		shadowOf(tel).setSubscriberId(imsi);
	}

	/** Starts the LoginActivity that the last call asked for, as Android would. */
	private LoginActivity startLoginActivity(Intent intent) {
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Only create() runs, as the tests need just the work the activity starts in onCreate.
		return Robolectric.buildActivity(LoginActivity.class, intent).create().get();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls the condition every 10 ms for at most 20 s, idling the main looper each round so
		// posted callbacks run. A timeout returns quietly and leaves the failure to the caller's
		// assertion.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String awaitResult() throws InterruptedException {
		await(() -> !results.isEmpty());
		// Null on timeout makes the caller's assertEquals fail with a readable value instead of an
		// exception.
		return results.isEmpty() ? null : results.remove(0);
	}

	private String login() throws Exception {
		// executeLogin only asks the host to start a LoginActivity; nothing happens until the test
		// starts it.
		client.executeLogin();
		startLoginActivity(shadowOf(host).getNextStartedActivity());
		return awaitResult();
	}

	@Test
	public void guestLoginThenSsoThroughTheLogonPage() throws Exception {
		sim("46692", "466920000000001");
		// A successful guest login asks the app for SSO.
		assertEquals("event_sso", login());
		assertEquals("true", client.getProfile("IsGuestUser"));
		assertEquals("/guestLogin.do", server.requests.get(0).path);
		assertEquals("CH", server.requests.get(0).values.get("ClientChannelCode"));
		assertEquals("wifi", server.requests.get(0).values.get("APNType"));
		// A guest may not register, so reg reports user_cannot_reg.
		client.reg("CH", "PF", "SV", host);
		assertEquals("user_cannot_reg", awaitResult());

		client.executeSSO();
		// SSO again goes through a LoginActivity, which starts WEBActivity for a result showing
		// the stored LogonUrl.
		LoginActivity login = startLoginActivity(shadowOf(host).getNextStartedActivity());
		Intent web = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(WEBActivity.class.getName(), web.getComponent().getClassName());
		Activity webActivity = Robolectric.buildActivity(WEBActivity.class, web).create().get();
		WebView view = webActivity.findViewById(7000);
		String logonUrl = shadowOf(view).getLastLoadedUrl();
		assertEquals(client.getProfile("LogonUrl"), logonUrl);
		// The person signs in on the logon page, which sends the browser to api://.
		HttpURLConnection page = (HttpURLConnection) new URL(logonUrl + "?MIN=0911222333").openConnection();
		page.setInstanceFollowRedirects(false);
		String back = page.getHeaderField("Location");
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back));
		// Returns WEBActivity's result to LoginActivity, as Android would on finish.
		shadowOf(login).receiveResult(web, shadowOf(webActivity).getResultCode(), shadowOf(webActivity).getResultIntent());
		assertEquals("sso_success", awaitResult());
		assertEquals("false", client.getProfile("IsGuestUser"));

		// A new SIM drops the profile, without a screen.
		new SimChangedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		// The LoginActivity started from the application context finishes at once.
		assertTrue(startLoginActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).isFinishing());
		assertEquals("error_null_profile", client.getProfile());
		client.executeSSO();
		startLoginActivity(shadowOf(host).getNextStartedActivity());
		// With the profile gone, SSO fails.
		assertEquals("sso_failed", awaitResult());
	}

	@Test
	public void minLoginOn46605AndSilentReloginFromTheAlarm() throws Exception {
		sim("46605", "466051234567890");
		assertEquals("login_success", login());
		// The MIN sent is the subscriber id without its first five digits: 466051234567890 gives
		// 1234567890.
		assertEquals("1234567890", server.requests.get(0).values.get("MIN"));
		assertEquals("false", client.getProfile("IsGuestUser"));
		client.reg("CH", "PF", "SV", host);
		assertEquals("reg_success", awaitResult());
		// A successful reg raises UserPrivilege to "10"; a second reg is refused.
		assertEquals("10", client.getProfile("UserPrivilege"));
		client.reg("CH", "PF", "SV", host);
		assertEquals("user_cannot_reg", awaitResult());
		client.unreg("CH", "PF", "SV", host);
		assertEquals("unreg_success", awaitResult());
		client.logOut(host);
		assertEquals("logout_success", awaitResult());
		// Logging out leaves a guest profile.
		assertEquals("true", client.getProfile("IsGuestUser"));

		AlarmManager alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
		// The saved intent of the next scheduled alarm is delivered to AlarmReceiver directly.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
		LoginActivity relogin = startLoginActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(relogin.isFinishing());
		assertEquals("error_null_profile", client.getProfile());
		// The profile is empty until the silent re-login stores a new one; the re-login sends
		// nothing to the delegate.
		await(() -> !client.getProfile().equals("error_null_profile"));
		assertEquals("/minLogin.do", server.requests.get(server.requests.size() - 1).path);
		assertEquals("false", client.getProfile("IsGuestUser"));
		assertTrue(results.isEmpty());
	}

	@Test
	public void refusedLoginFails() throws Exception {
		// With refuse set, the server rejects every login.
		server.refuse = true;
		sim("46692", "466920000000001");
		assertEquals("login_failed", login());
		// On 46605 a failed MIN login falls back to guest login.
		sim("46605", "466051234567890");
		assertEquals("login_failed", login());
		// The fallback still fails, and its guestLogin.do is the last request.
		assertEquals("/guestLogin.do", server.requests.get(server.requests.size() - 1).path);
	}
}
