package com.obtario.semusicgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.AuthServer;

/**
 * The operator subscription as the game starts it: doSetUserData(cuid, csid), then doPurchaseFet(privilege)
 * -> Portal.purchaseFet, against the stand-in auth server, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	private AuthServer server;

	@Before
	public void setUp() throws Exception {
		server = new AuthServer(0);
		PurchaseActivity.auth_URL = server.url("");
		OPSetting.iStore = OPSetting.FET;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// as JNIObject.doSetUserData and Portal.purchaseFet start it
	static ActivityController<PurchaseActivity> purchase(String privilege) {
		Portal.strCuid = "cuid1";
		Portal.strCsid = "csid1";
		Portal.strUserPrivilege = privilege;
		return Robolectric.buildActivity(PurchaseActivity.class).setup();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String lastLog(String tag, String prefix) {
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.startsWith(prefix))
				last = item.msg;
		return last;
	}

	// Portal.purchaseFetDone logs the result it hands to nativePurchaseResult(0, result)
	static String reported() {
		return lastLog("Purchase", "Purchase ");
	}

	@Test
	public void subscribingEndsUnpaidWhenThePageIsClosed() throws Exception {
		ActivityController<PurchaseActivity> c = purchase("0");
		waitFor(() -> shadowOf(c.get()).peekNextStartedActivityForResult() != null);
		AuthServer.Request request = server.requests.get(0);
		assertEquals("POST /reg.do OperatorAP cuid1 csid1", request.method + " " + request.path + " " + request.headers.getFirst("ClientAPType")
				+ " " + request.headers.getFirst("ChannelUserId") + " " + request.headers.getFirst("ChannelServiceId"));

		Intent web = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(PurchaseWebActivity.class.getName(), web.getComponent().getClassName());
		ActivityController<PurchaseWebActivity> w = Robolectric.buildActivity(PurchaseWebActivity.class, web).setup();
		WebView view = (WebView) w.get().findViewById(R.id.webview);
		String page = shadowOf(view).getLastLoadedUrl();
		assertEquals(server.url("page"), page);

		// the page's way out, as the web view would follow it
		String html;
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		Matcher close = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(close.find());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, close.group(1)));
		assertEquals("Purchase fail", reported());
		assertTrue(w.get().isFinishing() && c.get().isFinishing());
	}

	@Test
	public void failAnswerShowsTheErrorCode() throws Exception {
		server.failCode = "E42";
		ActivityController<PurchaseActivity> c = purchase("10");
		waitFor(() -> !server.requests.isEmpty() && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button2).getVisibility() == android.view.View.VISIBLE);
		assertEquals("/unreg.do", server.requests.get(0).path);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(c.get().getString(R.string.AAAError) + "E42", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());

		dialog.findViewById(R.id.button2).performClick();
		assertEquals("Purchase fail", reported());
		assertTrue(c.get().isFinishing());
	}
}
