/*
 * Stand-in for the Facebook SDK's Request, which no registry serves: the "me" request answers
 * with the account the session signed in, later on the main thread as a network request would.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/** The user is null when the session is not open. */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		final GraphUser user = session.isOpened() ? new GraphUser(session.userId, session.email) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(user, new Response());
			}
		});
	}
}
