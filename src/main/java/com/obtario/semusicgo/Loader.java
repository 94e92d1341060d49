package com.obtario.semusicgo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtario.semusicgo.vibo.APNHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Asks the version-check server at checkVersionURL() for the newest version; the
 * server answers {"version":N,"url":"..."}. When N is above this app's versionCode the update
 * offer is shown and its button opens url; otherwise Portal opens with the extras this activity
 * was started with, and the launcher finishes. Without a network, or when the check fails, the
 * launcher says so and stays.
 */
public class Loader extends Activity {

	private static final String TAG = "Loader";

	private View loadingLayout;
	private View updateLayout;
	private ProgressBar progressBar;
	private TextView loadingText;
	private Button downloadBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkupdate);
		loadingLayout = findViewById(R.id.loadingLayout);
		updateLayout = findViewById(R.id.updateLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loadingText = (TextView) findViewById(R.id.textView1);
		downloadBtn = (Button) findViewById(R.id.btn_download);

		updateLayout.setVisibility(View.GONE);

		if (APNHelper.getUserNetwork(this) == APNHelper.NETWORKSTATE_NONE) {
			showMessage(R.string.NoNetWorkWork);
		} else {
			new CheckVersionTask().execute(checkVersionURL());
		}
	}

	/**
	 * Each channel's launcher overrides this with its own server's address.
	 */
	protected String checkVersionURL() {
		return getString(R.string.check_Version_url);
	}

	private void showMessage(int resId) {
		progressBar.setVisibility(View.GONE);
		loadingText.setText(getString(resId));
	}

	private void offerUpdate(final String url) {
		loadingLayout.setVisibility(View.GONE);
		updateLayout.setVisibility(View.VISIBLE);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				finish();
			}
		});
	}

	private void openPortal() {
		loadingText.setText(getString(R.string.Loading));
		Intent intent = new Intent(this, Portal.class);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Gives the server's reply, or null when it could not be had.
	 */
	private class CheckVersionTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(params[0]));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return new JSONObject(EntityUtils.toString(response.getEntity()));
				}
				Log.e(TAG, "version check: HTTP " + response.getStatusLine().getStatusCode());
			} catch (Exception e) {
				Log.e(TAG, "version check", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject reply) {
			// left while the check ran: nothing more to show or open
			if (isFinishing()) {
				return;
			}
			if (reply == null) {
				showMessage(R.string.NetWorkDead);
				return;
			}
			try {
				int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				if (reply.getInt("version") > versionCode) {
					offerUpdate(reply.getString("url"));
				} else {
					openPortal();
				}
			} catch (JSONException | PackageManager.NameNotFoundException e) {
				Log.e(TAG, "version check reply", e);
				showMessage(R.string.NetWorkDead);
			}
		}
	}
}
