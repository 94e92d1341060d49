/*
 * Drives the operator subscription flow from start to finish. setUp points PurchaseActivity at a
 * local AuthServer, starts Portal and selects the FET store. Then purchase() passes the user data
 * and privilege through JNIObject and builds the PurchaseActivity that Portal launched. Each test
 * reads what the server recorded and what PortalTest.game() says the game was told. One path ends
 * on the web page's close link, and the other ends on the error dialog that a failure answer
 * brings up.
 */
package com.obtario.semusicgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AuthServer;

/**
 * The operator subscription as the game starts it: doSetUserData(cuid, csid), then doPurchaseFet(privilege),
 * against the stand-in auth server, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	private AuthServer server;
	private Portal portal;

	@Before
	public void setUp() throws Exception {
		server = new AuthServer(0);
		// auth_URL is assigned before Portal starts, so every request of the flow goes to this
		// server.
		PurchaseActivity.auth_URL = server.url("");
		portal = PortalTest.start(new Intent());
		JNIObject.doSetStore(OPSetting.FET);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PurchaseActivity purchase(String privilege) {
		JNIObject.doSetUserData("cuid1", "csid1");
		JNIObject.doPurchaseFet(privilege);
		// Returns the built activity so that the activities it starts and the dialogs it shows can
		// be checked next.
		return WgLoginActivityTest.next(portal, PurchaseActivity.class).get();
	}

	@Test
	public void subscribingEndsUnpaidWhenThePageIsClosed() throws Exception {
		PurchaseActivity purchase = purchase("0");
		// The request runs off the test thread, so the test waits until the web page has been
		// started before it reads the first recorded request.
		LoaderTest.waitFor(() -> shadowOf(purchase).peekNextStartedActivity() != null);
		AuthServer.Request request = server.requests.get(0);
		assertEquals("POST /reg.do OperatorAP cuid1 csid1", request.method + " " + request.path + " " + request.headers.getFirst("ClientAPType")
				+ " " + request.headers.getFirst("ChannelUserId") + " " + request.headers.getFirst("ChannelServiceId"));

		PurchaseWebActivity page = WgLoginActivityTest.next(purchase, PurchaseWebActivity.class).get();
		WebView view = page.findViewById(R.id.webview);
		assertEquals(server.url("page"), shadowOf(view).getLastLoadedUrl());
		// the page's only way on: its close link
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url("MUSICGOAP_CLOSE")));
		assertEquals(List.of("nativePurchaseResult(0, false)"), PortalTest.game());
		assertTrue(page.isFinishing() && purchase.isFinishing());
	}

	@Test
	public void failAnswerShowsTheErrorCode() throws Exception {
		// With failCode set, the server answers with a failure, and privilege "10" sends the
		// request to /unreg.do, while "0" sent it to /reg.do above.
		server.failCode = "E42";
		PurchaseActivity purchase = purchase("10");
		String error = purchase.getString(R.string.AAAError) + "E42";
		LoaderTest.waitFor(() -> error.equals(WgLoginActivityTest.dialogText()));
		assertEquals("/unreg.do", server.requests.get(0).path);

		// button2 closes the dialog and gives the same unpaid result as the close link path.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals(List.of("nativePurchaseResult(0, false)"), PortalTest.game());
		assertTrue(purchase.isFinishing());
	}
}
