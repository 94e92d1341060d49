/*
 * Exercises push handling through GCMIntentService against a local PushServer. setUp loads the
 * native game library, points both push server addresses at the server and makes AsyncTask reports
 * run inline. Each test then delivers intents through deliver(), which runs the service the way
 * Android would and waits until it stops itself. The checks read the server's posts, the shown
 * notifications, the started activities and the saved prefs. They cover registration, an image
 * push with its receive and open reports, skipping a repeated push, a push without an id, and
 * NotificationDialog.
 */
package com.obtario.semusicgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obtario.wgcode.lib.WgCodeHelper;
import com.obtario.wgcode.lib.WgPushManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.MediaServer;
import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private PushServer server;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		System.loadLibrary("game"); // as Portal's static block does
		app = RuntimeEnvironment.getApplication();
		server = new PushServer(0);
		// Both addresses are set, so the push code reaches this server whichever of the two it
		// uses.
		WgPushManager.PUSHNOTIFICATION_SERVER_PRODUCTION = WgPushManager.PUSHNOTIFICATION_SERVER_STAGING = server.url();
		// the reports run on the thread that starts them, so they are done when it is
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every test reads the shown notifications through this shadow, either by id or as a
		// count.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startRegistersTheDeviceWithThePushServer() throws Exception {
		Robolectric.buildActivity(Portal.class).setup(); // WgCodeActivity.onCreate starts the registration
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// Delivering the registration intent lets GCMRegistrar obtain an id, which the service
		// then posts to api/register.
		deliver(registration);
		String id = GCMRegistrar.getRegistrationId(app);
		assertEquals(id, WgPushManager.getInstance().getRegisterId());
		assertEquals(id, server.posts("api/register").get(0).get("registerid"));
		// The PUSHUID pref holds the user id from the register answer, "1" here, and the next
		// registration sends it as channeluserid.
		assertEquals("1", WgCodeHelper.loadStringFromCocos2dxPrefsFile(app, "PUSHUID", ""));
		List<ShadowLog.LogItem> game = ShadowLog.getLogsForTag("game");
		assertEquals("nativePushNotificationObtainDeviceToken(" + id + ")", game.get(game.size() - 1).msg);

		// the next start registers the kept id, with the user id the server gave
		WgCodeHelper.init(app, null);
		shadowOf(Looper.getMainLooper()).idle();
		// When an id is already kept, init starts no registration service and posts the stored id
		// once the main looper runs.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(id, server.posts("api/register").get(1).get("registerid"));
		assertEquals("1", server.posts("api/register").get(1).get("channeluserid"));
	}

	@Test
	public void imageMessageIsShownPoppedUpAndReported() throws Exception {
		File poster = folder.newFile("poster.png");
		Files.write(poster.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		MediaServer media = new MediaServer(folder.getRoot(), 0);
		WgPushManager.getInstance().setRegisterId("registered");
		// Push id "42" becomes both the notification id and the channelpushlogid reported to the
		// server.
		Intent message = message("42").putExtra("ptype", "imgtxt").putExtra("ld", media.url("poster.png"));
		deliver(message);
		// The image is fetched while deliver runs, so the media server can be stopped right after
		// it.
		media.stop();

		assertNotNull(notifications.getNotification(42));
		Intent pop = shadowOf(app).getNextStartedActivity();
		assertEquals(WgPushImageNotification.class.getName(), pop.getComponent().getClassName());
		assertEquals(app.getPackageName(), pop.getStringExtra("nPackageName"));
		WgPushImageNotification popup = Robolectric.buildActivity(WgPushImageNotification.class, pop).setup().get();
		assertEquals("New songs", ((TextView) popup.findViewById(R.id.gcm_msg)).getText().toString());
		assertEquals("42", server.posts("api/receive").get(0).get("channelpushlogid"));

		// the same push again is skipped
		deliver(message);
		// Still one notification, no second popup and one receive report: repeating push id 42
		// changed nothing.
		assertEquals(1, notifications.size());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, server.posts("api/receive").size());

		// a tap on the notification reports it opened, hands its extras to the game and opens Portal
		tap(notifications.getNotification(42));
		assertEquals("42", server.posts("api/open").get(0).get("channelpushlogid"));
		assertEquals("imgtxt", WgCodeHelper.loadStringFromCocos2dxPrefsFile(app, "ptype", ""));
		// The tap saves ptype from the message but leaves alertbody empty in the prefs.
		assertEquals("", WgCodeHelper.loadStringFromCocos2dxPrefsFile(app, "alertbody", ""));
	}

	@Test
	public void messageWithoutPushIdIsShownAndNotReported() throws Exception {
		WgPushManager.getInstance().setRegisterId("registered");
		// A null channelpushlogid still shows a notification, but neither the receive report nor
		// the open report is posted.
		deliver(message(null));
		assertEquals(1, notifications.size());
		tap(notifications.getAllNotifications().get(0));
		assertTrue(server.posts("api/receive").isEmpty());
		assertTrue(server.posts("api/open").isEmpty());
	}

	@Test
	public void notificationDialogTurnsIntoANotificationThatOpensTheApp() {
		Intent push = new Intent().putExtra("alertbody", "New songs").putExtra("channelpushlogid", "7");
		NotificationDialog dialog = Robolectric.buildActivity(NotificationDialog.class, push).setup().get();
		assertEquals("New songs", ((TextView) dialog.findViewById(R.id.notificationText)).getText().toString());
		// Two seconds on the main looper covers the dialog's timed close, which posts a
		// notification under id 7, taken from channelpushlogid "7".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(dialog.isFinishing());
		Intent tap = shadowOf(notifications.getNotification(7).contentIntent).getSavedIntent();
		assertEquals(app.getPackageName(), tap.getStringExtra("nPackageName"));
		// a later push leaves the earlier notification its own push
		Robolectric.buildActivity(NotificationDialog.class, new Intent().putExtra("alertbody", "More songs").putExtra("channelpushlogid", "8")).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// If the second dialog's pending intent had replaced the first, this extra would read "8".
		assertEquals("7", shadowOf(notifications.getNotification(7).contentIntent).getSavedIntent().getStringExtra("channelpushlogid"));
	}

	/** Taps the notification and checks that Portal is opened. */
	private void tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent portal = shadowOf(app).getNextStartedActivity();
		assertEquals(Portal.class.getName(), portal.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, so any added flag fails this check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, portal.getFlags());
	}

	private Intent message(String pushId) {
		// The service reads the RECEIVE action and these extras; a null pushId leaves the
		// channelpushlogid extra null.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("channelpushlogid", pushId).putExtra("alertbody", "New songs");
	}

	/** Starts the push service with the intent, as Android would, and waits until it has handled it. */
	private void deliver(Intent intent) throws InterruptedException {
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		// Handling runs off the main thread, so this polls every 10 ms for up to 20 seconds until
		// the service stops itself, and the assert below fails if it never does.
		for (long end = System.currentTimeMillis() + 20000; !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Idling afterwards runs the main-looper work that the service posted, before the test
		// checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
