/*
 * Pairs a built Notification with the id it is posted under. cancel() removes that id through the
 * system NotificationManager, reached with the stored context.
 */
package com.obtario.player.audioplayer.panel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The notification that AudioService shows while it runs in the foreground.
 */
public class AudioNotification {
	private final Context context;
	private final int id;
	private final Notification notification;

	public AudioNotification(Context context, int id, Notification notification) {
		this.context = context;
		this.id = id;
		this.notification = notification;
	}

	public int getId() {
		return id;
	}

	public Notification get() {
		return notification;
	}

	/**
	 * Only the id is used, so any notification posted under the same id is removed.
	 */
	public void cancel() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}
}
