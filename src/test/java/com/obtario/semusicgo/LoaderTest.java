/*
 * Checks the launch screens Loader and LoaderFET against a VersionServer started on the port of
 * the app's version-check URL. Each test publishes a release at or one above the installed
 * versionCode with release(), builds the activity, then polls with waitFor and checks what it
 * shows, starts or leaves running.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obtario.semusicgo.fet.LoaderFET;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
	private Context context;
	private VersionServer server;
	private int versionCode;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Taking the port from the check URL resource makes the app's own request reach this
		// server.
		server = new VersionServer(Uri.parse(context.getString(R.string.check_Version_url)).getPort());
		// The installed versionCode is the base for a current release (equal) and a newer one
		// (plus one).
		versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void release(int stringId, int version, String url) {
		// Only the URL's path is used as the release's key on the server.
		server.release(Uri.parse(context.getString(stringId)).getPath(), version, url);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			// The condition is checked before each wait, the loop fails after 20 s of real time,
			// and the main looper is idled after each sleep so results posted back from the
			// request get run.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void upToDateOpensPortalWithTheLaunchExtras() throws Exception {
		release(R.string.check_Version_url_fet, versionCode, "http://127.0.0.1/unused.apk");
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("pushact", "play, 42");
		final Activity loader = Robolectric.buildActivity(LoaderFET.class, launch).setup().get();
		waitFor(loader::isFinishing);
		// Once the loader finishes, Portal must be the next activity, with the pushact extra
		// passed on unchanged.
		Intent started = shadowOf(loader).getNextStartedActivity();
		assertEquals("com.obtario.semusicgo.Portal", started.getComponent().getClassName());
		assertEquals("play, 42", started.getStringExtra("pushact"));
	}

	@Test
	public void newerVersionOffersItsDownload() throws Exception {
		String apk = "http://127.0.0.1:18081/download/musicgo.apk";
		release(R.string.check_Version_url, versionCode + 1, apk);
		final Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
		final View update = loader.findViewById(R.id.updateLayout);
		waitFor(() -> update.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, loader.findViewById(R.id.loadingLayout).getVisibility());
		// Nothing is started while the update offer is shown.
		assertNull(shadowOf(loader).getNextStartedActivity());

		loader.findViewById(R.id.btn_download).performClick();
		// The download button opens the server's apk URL with ACTION_VIEW.
		Intent view = shadowOf(loader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());
	}

	@Test
	public void withoutNetworkOrAnswerItSaysSoAndStays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Loader offline = Robolectric.buildActivity(Loader.class).setup().get();
		// Without an active network the message is set during setup, so no wait is needed, and the
		// progress bar is hidden.
		assertEquals(context.getString(R.string.NoNetWorkWork), ((TextView) offline.findViewById(R.id.textView1)).getText().toString());
		assertEquals(View.GONE, offline.findViewById(R.id.progressBar1).getVisibility());

		// Network back, but the server has no release at this address (404).
		shadowOf(cm).setActiveNetworkInfo(connected);
		Loader unanswered = Robolectric.buildActivity(Loader.class).setup().get();
		final TextView text = (TextView) unanswered.findViewById(R.id.textView1);
		final String dead = context.getString(R.string.NetWorkDead);
		waitFor(() -> dead.equals(text.getText().toString()));
		// Both failures keep the loader open and start nothing.
		for (Loader loader : new Loader[] { offline, unanswered }) {
			assertFalse(loader.isFinishing());
			assertNull(shadowOf(loader).getNextStartedActivity());
		}
	}
}
