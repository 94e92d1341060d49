/*
 * Hosts a web login page in a WebView and passes its outcome to Portal. onCreate either consumes a
 * clear-cache or logout flag and finishes, or picks a start page by OPSetting.iStore; the VIBO and
 * VIBOLOVE stores first check the network type and APN through checkViboNetWork. The LoginWeb
 * client shows a cancelable loading dialog on each page start and dismisses it when the page
 * finishes. It catches "api" scheme URLs and one other fixed URL, passes them to
 * Portal.loginFetDone and closes the activity. The dialog field is replaced by every showTheDialog
 * call, so the web callbacks always act on the latest dialog.
 */
package com.obtario.semusicgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtario.semusicgo.vibo.APNHelper;

import java.util.Arrays;
import java.util.List;

public class WgLoginActivity extends Activity {

	public static final String TAG = "Login";
	/**
	 * Set in onCreate and cleared in onDestroy, so it points at the live login screen or is null.
	 */
	public static WgLoginActivity _instance = null;
	
	private TelephonyManager tm;
	private Dialog dialog;
	private SharedPreferences.Editor spEditor;
	private SharedPreferences sharedPref;
	/**
	 * Static, so it outlives a single instance; initWebview builds it only while it is null, and
	 * onDestroy nulls it so the next launch binds to the new layout.
	 */
	private static WebView webview;
	private Intent intent;
	private ProgressBar dialogBar;
	private TextView dialogText;
	private Button dialogBtn,dialogBtn2;
	private List loginResult;
	private String version,versionResponse,vUrl;
	/**
	 * Set to true once an "api" URL is caught, so onPageFinished stops dismissing the dialog after
	 * the login result has been handed off.
	 */
	private boolean open=false;
	private ConcertAdCloseListener conAdListener;
	public interface ConcertAdCloseListener {
		public void callback();
	}

	public static String apnType="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_instance = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Shared with the Cocos2d-x side; getSubId and setSubId key entries in it by the SIM
		// subscriber ID.
		sharedPref = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		spEditor = sharedPref.edit();
		dialog =new Dialog(this);
		initWebview();
		// Both flags are reset here, so only the launch right after a purchase cache clear or a
		// logout takes this branch. The VIBO stores just close; the others wipe the WebView cache
		// and cookies first.
		if(PurchaseActivity.isClearCache || Portal.isLogout){
			PurchaseActivity.isClearCache = false;
			Portal.isLogout = false;
			if(OPSetting.iStore == OPSetting.VIBO){
				finish();
			}else if (OPSetting.iStore == OPSetting.VIBOLOVE){
				finish();
			}else{

				webview.clearCache(true);
				// CookieSyncManager must exist before getInstance() can sync, and sync flushes the
				// cookie removal to storage.
				CookieSyncManager.createInstance(this);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();// 清除用户的cookie
				CookieSyncManager.getInstance().sync();
				finish();
			}
		}else{
			// FET opens an https login page and APBW an http page directly. Any other store value
			// leaves the WebView empty.
			switch (OPSetting.iStore) {
			case OPSetting.FET:
				webview.loadUrl("https://login.telco-a.example/IDConvert2/a.wap.svc.gamestudio.example/istyle/wg/tmusicgo/");
				break;
			case OPSetting.VIBO:
			case OPSetting.VIBOLOVE:	
				WebView.enablePlatformNotifications();
				checkViboNetWork();
				break;
			case OPSetting.APBW:
				webview.loadUrl("http://b.wap.svc.gamestudio.example/musicgo/");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The client is detached so that page callbacks arriving after destroy do not show dialogs
		// on this finished activity.
		super.onDestroy();
		spEditor = null;
		sharedPref = null;
		tm = null;
		intent=null;
		dialogText=null;
		dialogBar=null;
		loginResult=null;
		versionResponse=null;
		version=null;
		vUrl=null;
		dialogBtn=null;
		dialogBtn2=null;
		if (webview != null) {
			webview.setWebViewClient(null);
        }
		webview = null;
		_instance = null;
	}
	/**
	 * Compares versions as strings, not as numbers, and returns false only when the installed name
	 * sorts first. Example: installed "1.10" and given "1.9" sort as ["1.10","1.9"], so the result
	 * is false. If the package lookup fails, versionNow stays "" and sorts first.
	 */
	private boolean versionCheck(String _version){
		
		boolean versionResponse=true;
		String versionNow="";
		try {
			versionNow=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
			if(!versionNow.equals(_version)){
				String versionA[]={_version,versionNow};
				Arrays.sort(versionA);
				  
				if(versionA[0].equals(versionNow))
					versionResponse=false;	
			}
		
		return versionResponse;
		
	}
	/**
	 * Chooses what to do from the connection type: on Wi-Fi it needs a stored value for this SIM,
	 * on mobile it needs the Vibo APN, and with no connection it shows an error dialog.
	 */
	private void checkViboNetWork(){
				if(OPSetting.iStore == OPSetting.VIBO 
						|| OPSetting.iStore == OPSetting.VIBOLOVE){			
						if(APNHelper.getUserNetwork(this)==APNHelper.NETWORKSTATE_WIFI){
							Log.i(TAG, "wifi");
							// A non-empty value stored for this SIM's subscriber ID allows login
							// over Wi-Fi; without one the user is sent to change networks.
							if (!TextUtils.isEmpty(getSubId())){
								
								webview.loadUrl("http://c.wap.svc.gamestudio.example/musicgo149/");
								showTheDialog(1);
							}
							else{
								askChangeAPNSetting();
							}
						}else if(APNHelper.getUserNetwork(this)==APNHelper.NETWORKSTATE_MOBILE){
							if(APNHelper.isViboAPN(this)){
								// When the carrier cannot identify the user, manual proxy
								// instructions are shown first, and the page loads only after OK
								// is pressed.
								if(APNHelper.bCanotIdentity){
									AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this); 
									MyAlertDialog.setMessage("至設定區手動設定APN資訊如以下方可播放APP:\n1.代理伺服器位址 (Proxy)\n172.24.128.36\n2.連接埠號碼 (Port)8080"); 
									DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										webview.loadUrl("http://c.wap.svc.gamestudio.example/musicgo149/"); 
										showTheDialog(1);

									} 

									};
									MyAlertDialog.setNeutralButton("確定", OkClick);
									MyAlertDialog.show();
									
								}else{
									webview.loadUrl("http://c.wap.svc.gamestudio.example/musicgo149/"); 
									showTheDialog(1); 
								}
								
							}else{
								Log.i(TAG, "not Vibo Network");
								askChangeAPNSetting();
								
							}
						}else{
							// The old dialog is dismissed because showTheDialog replaces the field
							// without closing it; state -1 shows the layout's default text with
							// its OK button.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							showTheDialog(-1);
							Log.i(TAG, "not Connected");
						}
			   }
	}	
	
	/**
	 * Shows a non-cancelable notice whose only button opens the system Wi-Fi settings and closes
	 * this activity, so the user must leave to continue.
	 */
	private void askChangeAPNSetting() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_progress);
		dialogBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		dialogText = (TextView) dialog.findViewById(R.id.textView1);
		dialogBtn = (Button) dialog.findViewById(R.id.button2);
		dialogBtn.setText(getString(R.string.OK));
		dialogBar.setVisibility(View.GONE);
		dialogText.setText(getString(R.string.Change_Vibo));
		
		
		dialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS));
				finish();
				}
			});
		dialog.show();
	}
	
	/**
	 * Returns "" when the subscriber ID is null, empty or the literal "null"; otherwise returns
	 * the stored value for that ID, or "" if none was saved.
	 */
	private String getSubId() {
		if (tm.getSubscriberId() != null
				&& !"".equals(tm.getSubscriberId())
				&& !"null".equals(tm
						.getSubscriberId())){
			return sharedPref.getString(tm.getSubscriberId(), "");
		}else
			return "";
	}
	private void setSubId(String subId) {
		if (tm.getSubscriberId() != null
				&& !"".equals(tm.getSubscriberId())
				&& !"null".equals(tm
						.getSubscriberId())){
			// commit() writes to storage synchronously, on the calling thread.
			spEditor.putString(tm.getSubscriberId(), subId).commit();
	}}
	
	/**
	 * Builds a fresh non-cancelable dialog for a numeric state and shows it at the end. By default
	 * its OK button only dismisses it.
	 */
	private void showTheDialog(int state) {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.fet_dialog_progress);
		dialogBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		dialogText = (TextView) dialog.findViewById(R.id.textView1);
		dialogBtn = (Button) dialog.findViewById(R.id.button2);
		dialogBtn.setText(getString(R.string.OK));
		
		
		dialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// States 0 and 1 show progress text with no button. States 2, 3 and 6 show an error with
		// no spinner. State 5 reports success, and its button also closes the activity.
		if (state == 0) {
			dialogText.setText(getString(R.string.LoginInit));
			dialogBtn.setVisibility(View.GONE);
		} else if (state == 1) {
			dialogText.setText(getString(R.string.Logining));
			dialogBtn.setVisibility(View.GONE);
		} else if (state == -1) {
			

		} else if (state == 2) {
			dialogText.setText(getString(R.string.RegisterError1));
			dialogBar.setVisibility(View.GONE);
		} else if (state == 3) {
			dialogText.setText(getString(R.string.RegisterError2));
			dialogBar.setVisibility(View.GONE);
		} else if (state == 4) {
			dialog.dismiss();
		} else if (state == 5) {
			// States 5 and 6 read loginResult at indexes 5 and 7, so that list must hold at least
			// 6 or 8 entries respectively.
			dialogText.setText(getString(R.string.LoginSuccess)
					+ loginResult.get(5).toString());
			dialogBar.setVisibility(View.GONE);
			dialogBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		} else if (state == 6) {
			dialogText.setText(getString(R.string.AAAError)
					+ loginResult.get(7));
			dialogBar.setVisibility(View.GONE);
		} else if (state == 7) {

		} else if (state == 8) {
			// State 8 is the only cancelable one: pressing back cancels it and closes the login
			// screen.
			dialog.setCancelable(true);
			dialogText.setText(getString(R.string.Loading));
			dialogBtn.setVisibility(View.GONE);
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					finish();
				}
			});
		}else if(state==9){
			dialog.dismiss();
			dialogText.setText(getString(R.string.CheckVersion));
			dialogBtn.setVisibility(View.GONE);
			
		}else if(state==10){
			
			dialog.dismiss();
			// State 10 swaps in a two-button layout, so dialogText and dialogBtn are looked up
			// again from the new content.
			dialog.setContentView(R.layout.fet_dialog_select);
			dialogText = (TextView) dialog.findViewById(R.id.textView1);
			dialogText.setText(getString(R.string.newVersion_fet));
			dialogBtn = (Button) dialog.findViewById(R.id.button1);
			dialogBtn.setText(getString(R.string.verdownload));
			dialogBtn2 = (Button) dialog.findViewById(R.id.button2);
			dialogBtn2.setText(getString(R.string.verWiat));
			
			dialogBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// vUrl must be set before this button is tapped, since it is the download
					// address opened in an external viewer.
					Uri uri = Uri.parse (vUrl);
					intent = new Intent(Intent.ACTION_VIEW, uri);
					
					startActivity(intent);
					dialog.dismiss();
					finish();
				}
			});
			dialogBtn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
				});
			
		}
		dialog.show();
	}
	
	private void clearPlayingSong(){
	}
	
	private void initWebview() {
		Log.i(TAG, "login initWebview");
		// The layout is set on every call, but the static WebView is looked up and configured only
		// the first time.
		setContentView(R.layout.fet_login);
		if (webview == null) {
			webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new LoginWeb());
			
			// 設定UA
			webview.getSettings()
					.setUserAgentString(Portal.getUserAgent(this) + " APAction/Logon");
			// Focus is requested on touch so that form fields in the page can receive typed input.
			// Returning false lets the WebView still handle the touch itself.
			webview.setOnTouchListener( new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
				    case MotionEvent.ACTION_UP:
				        if (!v.hasFocus()) {
				            v.requestFocus();
				        }
				        break;
					}
					return false;
				}
			} );

			Log.i(TAG, "login initWebview done");
		}
		
	}

	class LoginWeb extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dialog.isShowing()&&!open) {
				dialog.dismiss();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Every navigation replaces the current dialog with the cancelable loading dialog
			// (state 8).
			showTheDialog(8);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// true stops the WebView from loading the URL. The listed addresses fall through with
			// true and are not opened anywhere.
			boolean result = true;

			// 攔截以下網址,不在WebView中載入
			if (url
					.equals("http://aptest.mobile.telco-a.example/mobile/")
					|| url
							.equals("http://aptest.mobile.telco-a.example/mobile")
					|| url.equals("http://www.telco-a.example/")
					|| url
							.equals("http://dev.www.telco-a.example/cs/DisPatch/MiniForgetAccount")
					|| url
							.equals("http://dev.www.telco-a.example/cs/DisPatch/MiniForgetPassowrd")
					|| url
							.equals("http://dev.www.telco-a.example/cs/Satellite/MemberFlow/MiniMfResendRegisterationMail")
					|| url
							.equals("http://www.telco-a.example/cs/Satellite/MemberFlow/MiniMfResendRegisterationMail")
  					|| url
  							.equals("http://dev.www.telco-a.example/cs/Satellite?pagename=MemberCenter/Page/McApp12T&cid=2041423843057")
					|| url
							.equals("http://www.telco-a.example/cs/Satellite?pagename=MemberCenter/Page/McApp12T&cid=2041423843057")
					|| url
							.equals("http://dev.www.telco-a.example/cs/Satellite?pagename=MemberCenter/Article/McArticleBodyT&cid=2041424483229")
					|| url
							.equals("https://aptest.mobile.telco-a.example/iSmart/myaccount/")
					|| url
							.equals("http://www.telco-a.example/cs/DisPatch/MiniJoinMember?eventId=0000000001")
					|| url
							.equals("http://www.telco-a.example/cs/DisPatch/MiniForgetAccount")
					|| url
							.equals("http://www.telco-a.example/cs/DisPatch/MiniForgetPassowrd")) {

			} else if (("api").equals(Uri.parse(url).getScheme())) {
				open = true;
				webview.setVisibility(View.INVISIBLE);
				
				if(url.contains("api://"))				
					url = url.replace("api://", "");
				
				if(url.contains("http//"))
					url = url.replace("http//", "http://");
				Portal.loginFetDone(url);
				
				finish();
			} else if(("http://vmall.telco-b.example/").equals(url)) {
				
				// This URL is passed on unchanged, and open stays false.
				webview.setVisibility(View.INVISIBLE);
    			Portal.loginFetDone(url);				
				
    			finish();
			}else{				
				// Any other URL uses the default WebViewClient decision.
				result = super.shouldOverrideUrlLoading(view, url);				
			}

			return result;

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// On any certificate error the load is cancelled, so the page is never shown.
			handler.cancel(); // 憑證錯誤時取消載入
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i("TAG", "onReceivedError:" + errorCode + " " + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private class LoginTask extends AsyncTask<String, Integer, Long> {
		private boolean hasError = false;

		@Override
		protected Long doInBackground(String... params) {
			try {
				Log.i(TAG, "doInBackground");
			} catch (Exception e) {
				hasError = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			Log.i(TAG, "onPostExecute");
			// The dialog is dismissed only when no error was flagged and the activity is not
			// already closing.
			if (!hasError) {
				if (!isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * The listener is kept so that onActivityResult can call it again later.
	 */
	private void callConcertAd(ConcertAdCloseListener listener) {
		conAdListener = listener;
		conAdListener.callback();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled result calls the listener stored by callConcertAd, so that must run first.
		// Any other result starts the returned intent and closes this screen.
		if (resultCode == RESULT_CANCELED) {
			conAdListener.callback();
		} else {
			startActivity(intent);
			finish();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back returns control to the native Cocos side before closing, and the key is still
			// passed to super.
			Portal.nativeCocosForeground();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
