/*
 * Shows the subscription web page passed in the "Url" extra and watches its navigation to decide
 * when the purchase is done. The WebView's user agent is tagged with a reg or unreg action based
 * on the current privilege. The PurchaseWeb client shows a loading dialog while each page loads
 * and closes the screen on load errors. It also checks each requested address for close markers or
 * store-specific success addresses. isPurchaseSuccess collects the outcome, and
 * Portal.purchaseFetDone reports it when the user presses back or a close address appears, after
 * which the flag is reset.
 */
package com.obtario.semusicgo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class PurchaseWebActivity extends Activity {
	private WebView webview;
	private String url;
	
	private Dialog dialog;
	private TextView dialogText;
	private Button dialogBtn;
	
	private static final String TAG = "Purchase";
	
	/**
	 * Turned on by a matching reg/unreg address, reported once on close, then reset to false.
	 */
	public boolean isPurchaseSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_web);
		
		// A placeholder so that dialog.isShowing() in the client callbacks has an object before
		// showTheDialog first runs.
		dialog = new Dialog(this);
		url = getIntent().getStringExtra("Url");
		
		webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new PurchaseWeb());
		// A privilege other than "0" or "10" keeps the default user agent.
		if(Portal.strUserPrivilege.equals("0")) {
    		webview.getSettings().setUserAgentString(Portal.getUserAgent(this) + " APAction/Reg");
    	}
    	else if(Portal.strUserPrivilege.equals("10")) {
    		webview.getSettings().setUserAgentString(Portal.getUserAgent(this) + " APAction/UnReg");
    	}
		// Gives the WebView focus on touch down or up; returning false lets the WebView still
		// handle the touch itself.
		webview.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus())
						v.requestFocus();
					break;
				}
				return false;
			}
		});
		webview.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		url = null;
		// Detaching the client stops callbacks from reaching this destroyed activity.
		if(webview != null) 
			webview.setWebViewClient(null);
		webview = null;
		dialogBtn = null;
		dialog = null;
		dialogText = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyBack");
			// Back closes both screens: this one through super, and PurchaseActivity directly.
			Portal.purchaseFetDone(isPurchaseSuccess);
			isPurchaseSuccess = false;
			PurchaseActivity._instance.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showTheDialog() {
    	dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.fet_dialog_progress);
		
		dialogText = (TextView)dialog.findViewById(R.id.textView1);
		dialogBtn = (Button)dialog.findViewById(R.id.button2);
		
		dialogText.setText(getString(R.string.Loading));
		dialogBtn.setVisibility(View.GONE);
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d(TAG, "onCancel");
			}
		});
		dialog.show();
    }
	
	class PurchaseWeb extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			if(dialog.isShowing())
				dialog.dismiss();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Any previous loading dialog is dismissed first, so a chain of redirects does not
			// stack dialogs.
			if(dialog.isShowing())
				dialog.dismiss();
			showTheDialog();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			finish();
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			 // Cancelling the handler stops loading any page whose certificate check fails.
			 handler.cancel();
		 }
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isOverride = true;
			
			// An "api:" address closes only this screen without reporting, leaving
			// PurchaseActivity to handle the result code.
			if ("api".equals(Uri.parse(url).getScheme())) {
				if (url.contains("api://")) {
					url = url.replace("api://", "");
				}
				if (url.contains("http//")) {
					url = url.replace("http//", "http://");
				}
				finish();
			}
			else if(url.contains("MUSICGOAP_CLOSE")) {
				Log.d(TAG, "MUSICGOAP_CLOSE back to C++");
				Portal.purchaseFetDone(isPurchaseSuccess);
				isPurchaseSuccess = false;
				finish();
				PurchaseActivity._instance.finish();
			}
			else {
				// Which addresses count as a completed reg/unreg depends on OPSetting.iStore. For
				// store 4 the check is a plain substring, so "unreg.do" already matches "reg".
				if(OPSetting.iStore == 1) {
					if(url.contains("reg.do") || url.contains("unreg.do")) {
						PurchaseActivity.isClearCache = true;
						isPurchaseSuccess = true;
					}
				}
				else if(OPSetting.iStore == 4) {
					if(url.contains("reg") || url.contains("unreg")) {
						PurchaseActivity.isClearCache = true;
						isPurchaseSuccess = true;
					}
				}
				else if(OPSetting.iStore == 2 || OPSetting.iStore == 3) {
					// Two fixed store addresses, which must match exactly, report the result and
					// close both screens. Returning true stops the WebView from loading them.
					if(url.equals("http://store.vendor.example/musicgo149") || 
							url.equals("http://vmall.vibo.net.tw/")) {
						Log.d(TAG, "vibo back to C++");
						Portal.purchaseFetDone(isPurchaseSuccess);
						isPurchaseSuccess = false;
						finish();
						PurchaseActivity._instance.finish();
						return isOverride;
					}
					else if(url.contains("/subscribe.php?") || url.contains("/unsubscribe.php?")) {
						Log.d(TAG, "reg/unreg done");
						PurchaseActivity.isClearCache = true;
						isPurchaseSuccess = true;
					}
				}
				// Every address not handled above goes to the default client decision, so the
				// WebView loads it itself.
				isOverride = super.shouldOverrideUrlLoading(view, url);
			}
			
			return isOverride;
		}
	}
}
