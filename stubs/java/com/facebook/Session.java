/*
 * Stand-in for the Facebook SDK's Session, which no registry serves: a sign-in session. Signing in
 * runs the stand-in sign-in screen SignInActivity for a result, which signs in only the account a
 * run or test hands it; the signed-in account is kept (the token cache) until
 * closeAndClearTokenInformation, so a later session starts with its token loaded.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {

	static final int SIGN_IN_REQUEST = 3101;
	private static final String TOKEN_CACHE = "com.facebook.Session.token";

	private static Session activeSession;

	private final SharedPreferences tokenCache;
	private SessionState state;
	String userId;
	String email;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		/** Who may see what the app posts; the stand-in posts nowhere, so it has no effect. */
		public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		/** The stand-in account's id and email are always granted, so it has no effect. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		/** There is one way to sign in here, the stand-in screen, so it has no effect. */
		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context) {
		tokenCache = context.getApplicationContext().getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
		userId = tokenCache.getString("id", null);
		email = tokenCache.getString("email", null);
		state = userId != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Nothing saves a session into a bundle here, so there is none to restore. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		return null;
	}

	/** A new active session, opened at once from the token cache, or through sign-in when allowLoginUI. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	public void openForRead(OpenRequest request) {
		if (request.callback != null) {
			addCallback(request.callback);
		}
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else {
			state = SessionState.OPENING;
			request.activity.startActivityForResult(new Intent(request.activity, SignInActivity.class), SIGN_IN_REQUEST);
		}
	}

	/** Takes the sign-in screen's result; false for any other activity's result. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != SIGN_IN_REQUEST || state != SessionState.OPENING) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			userId = data.getStringExtra("id");
			email = data.getStringExtra("email");
			tokenCache.edit().putString("id", userId).putString("email", email).commit();
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("sign-in cancelled"));
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		tokenCache.edit().clear().commit();
		userId = null;
		email = null;
		setState(SessionState.CLOSED, null);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
