/*
 * Stand-in for the Facebook sign-in screen and service, which are not rebuilt: it signs in only
 * the account handed to setAccount, and otherwise the sign-in is cancelled. It answers Session's
 * startActivityForResult at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

	private static String accountId;
	private static String accountEmail;

	/** The account that signs in from now on; a null id cancels every sign-in. */
	public static void setAccount(String id, String email) {
		accountId = id;
		accountEmail = email;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (accountId == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("id", accountId).putExtra("email", accountEmail));
		}
		finish();
	}
}
