/*
 * Checks that APNHelper.getUserNetwork maps the connection that ConnectivityManager reports as
 * active to its NETWORKSTATE constants. One test switches the shadow's active network between
 * wifi, mobile and none.
 */
package com.obtario.semusicgo.vibo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class APNHelperTest {
	@Test
	public void userNetworkFollowsTheActiveConnection() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(APNHelper.NETWORKSTATE_WIFI, APNHelper.getUserNetwork(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(APNHelper.NETWORKSTATE_MOBILE, APNHelper.getUserNetwork(context));
		// With no active network info at all, the result must be NETWORKSTATE_NONE.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(APNHelper.NETWORKSTATE_NONE, APNHelper.getUserNetwork(context));
	}
}
