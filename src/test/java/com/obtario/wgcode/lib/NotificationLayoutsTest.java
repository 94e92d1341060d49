package com.obtario.wgcode.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push notifications hand their layouts to the status bar as RemoteViews, which accepts only
 * RemoteViews-allowed views; a test of the notification itself never lays them out.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationLayoutsTest {

	@Test
	public void notificationLayoutsApplyAsRemoteViews() {
		Application app = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(app);

		// as postTextNotification and NotificationDialog fill them
		for (int layout : new int[] { R.layout.custom_notification_item, R.layout.custom_notification_item_dark }) {
			RemoteViews rv = new RemoteViews(app.getPackageName(), layout);
			rv.setImageViewResource(R.id.notification_icon, com.obtario.semusicgo.R.drawable.icon_push);
			rv.setTextViewText(R.id.notification_title, "title");
			rv.setTextViewText(R.id.notification_subtitle, "body");
			View v = rv.apply(app, parent);
			assertEquals("body", ((TextView) v.findViewById(R.id.notification_subtitle)).getText().toString());
		}

		// as postImageNotification fills it
		RemoteViews rv = new RemoteViews(app.getPackageName(), R.layout.customtwo_notification_item_dark);
		rv.setViewVisibility(R.id.small_icon, View.GONE);
		rv.setImageViewBitmap(R.id.icon, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		rv.setImageViewResource(R.id.right_icon, com.obtario.semusicgo.R.drawable.icon_push);
		rv.setTextViewText(R.id.info, "title");
		rv.setTextViewText(R.id.title, "body");
		rv.setTextViewText(R.id.text, "14:05");
		View v = rv.apply(app, parent);
		assertEquals(View.GONE, v.findViewById(R.id.small_icon).getVisibility());
		assertEquals("14:05", ((TextView) v.findViewById(R.id.text)).getText().toString());
		assertEquals(4, ((ImageView) v.findViewById(R.id.icon)).getDrawable().getIntrinsicWidth());
	}
}
