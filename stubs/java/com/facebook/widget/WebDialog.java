/*
 * Stand-in for the Facebook SDK's WebDialog, which no registry serves: the feed dialog shows the
 * post's fields and a Share button. Share posts it (the listener gets its post_id); cancelling
 * gives the listener an error.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	private static int postCount = 0;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * Ignores the session, which the SDK's builder uses for its access token.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, listener);
		}
	}

	private WebDialog(Context context, Bundle parameters, final OnCompleteListener listener) {
		super(context);
		StringBuilder post = new StringBuilder();
		for (String key : parameters.keySet()) {
			post.append(key).append(": ").append(parameters.getString(key)).append('\n');
		}
		TextView text = new TextView(context);
		text.setText(post);
		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				// A local count, where the SDK returns the id Facebook gives the post.
				values.putString("post_id", "post_" + (++postCount));
				if (listener != null) {
					listener.onComplete(values, null);
				}
				dismiss();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					// The SDK sends its subclass FacebookOperationCanceledException instead.
					listener.onComplete(null, new FacebookException("share cancelled"));
				}
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(share);
		setContentView(layout);
	}
}
