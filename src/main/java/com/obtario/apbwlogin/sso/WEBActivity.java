package com.obtario.apbwlogin.sso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtario.apbwlogin.core.LoginActivity;

/**
 * 实现sso登录
 */
public class WEBActivity extends Activity {
	private TextView titleView;
	private WebView telecomWEBView;
	private RelativeLayout telecomTitleLayout;
	private RelativeLayout mainLayout;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new RelativeLayout(this);
		this.setContentView(mainLayout);

		// Requires the extra to be present: with no extras at all getExtras returns null and this
		// line throws.
		String url = this.getIntent().getExtras().get("LogonUrl").toString();

		showWeb(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 重写返回键
			Bundle bundle = new Bundle();
			bundle.putString("statue", "error_user_cancel"); // 返回数据
			this.goBack(bundle);
		}
		// The key event still goes on to the default handling after goBack has set the result.
		return super.onKeyDown(keyCode, event);
	}

	private void showWeb(String url) {
		telecomTitleLayout = new RelativeLayout(this, null,
				android.R.attr.windowTitleBackgroundStyle);
		// The id lets the WebView's BELOW rule refer to this bar.
		telecomTitleLayout.setId(5000);
		int telecomTitleBackgroundColor = Color.parseColor("#4169E1");
		telecomTitleLayout.setBackgroundColor(telecomTitleBackgroundColor);

		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		int titleTextViewTextSize = 10;
		// Converts 10 dp to pixels, so a screen with density 2.0 gets 20 px text.
		float sizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				titleTextViewTextSize, this.getResources().getDisplayMetrics());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
		titleView.setText(""); // 标题
		titleView.setId(6000);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		telecomTitleLayout.addView(titleView, rl);
		mainLayout.addView(telecomTitleLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		telecomWEBView = new WebView(this);
		telecomWEBView.setId(7000);
		RelativeLayout.LayoutParams rlWEB = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlWEB.addRule(RelativeLayout.BELOW, telecomTitleLayout.getId());
		mainLayout.addView(telecomWEBView, rlWEB);
		String userAgentStr = telecomWEBView.getSettings().getUserAgentString();
		// Every request from this WebView carries the default user agent plus this marker.
		telecomWEBView.getSettings().setUserAgentString(
				userAgentStr + " APAction/Logon");

		telecomWEBView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("webview", url);
				// Returning true in both branches means this client handles every navigation
				// itself.
				if (url.startsWith("api://")) {
					Bundle bundle = new Bundle();

					url = url.substring("api://".length());

					// 将 http// 还原为 http://
					if (url.contains("http//")) {
						url = url.replace("http//", "http://");
					}
					bundle.putString("statue", "sso_success");
					bundle.putString("ssoUrl", url);

					WEBActivity.this.goBack(bundle);
				} else {
					// Non-api URLs stay inside this WebView instead of opening elsewhere.
					view.loadUrl(url);
				}
				return true;
			}
		});

		telecomWEBView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// 在触控的时候设置子 view能够获取焦点
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}

				return false;
			}
		});

		telecomWEBView.setWebChromeClient(new WebChromeClient());
		telecomWEBView.getSettings().setJavaScriptEnabled(true);
		// setSavePassword is only called on API 18 and below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
			telecomWEBView.getSettings().setSavePassword(false);

		telecomWEBView.loadUrl(url);

		// getInstance requires createInstance to have run first, so the order of these calls
		// matters.
		CookieSyncManager.createInstance(this);
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		// Clears session cookies from the shared cookie store.
		cookieManager.removeSessionCookie();
	}

	public void goBack(Bundle mbundle) {
		Intent intent = new Intent(this, LoginActivity.class);
		// The bundle travels as the result intent's extras and reaches the caller's
		// onActivityResult after finish.
		intent.putExtras(mbundle);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	};
}
