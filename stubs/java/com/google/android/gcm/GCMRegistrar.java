/*
 * Stand-in for GCMRegistrar of the push client library (Google Cloud Messaging), which no registry
 * serves. There is no push service here: register makes up a registration id and hands it to the
 * app's push service (<package>.GCMIntentService) as the registration intent the push service
 * would send; GCMBaseIntentService keeps it, and getRegistrationId returns it until unregister.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Push needs API level 8, this device has " + Build.VERSION.SDK_INT);
		}
	}

	/**
	 * The app must declare the service that the registration and the messages are delivered to.
	 */
	public static void checkManifest(Context context) {
		ComponentName service = serviceIntent(context, ACTION_REGISTRATION).getComponent();
		try {
			context.getPackageManager().getServiceInfo(service, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + service.getClassName() + " in the manifest");
		}
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender id");
		}
		context.startService(serviceIntent(context, ACTION_REGISTRATION)
				.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		context.startService(serviceIntent(context, ACTION_REGISTRATION)
				.putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	/**
	 * Nothing is held between calls: the replies go straight to the app's service.
	 */
	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * The app's push service is the class GCMIntentService in the app's package (each channel build
	 * has its own).
	 */
	private static Intent serviceIntent(Context context, String action) {
		return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
