/*
 * Runs one subscribe or unsubscribe request for the current user, shows the outcome in a dialog
 * and reports back through Portal.purchaseFetDone. onCreate shows a loading dialog and starts
 * PurchaseTask. PurchaseTask runs doPurchase off the UI thread and stores the parsed reply in
 * purchaseResult, then reads it on the UI thread. A "fail" reply shows the error dialog. A
 * "redirect" reply opens PurchaseWebActivity for a result. The static _instance and isClearCache
 * fields are shared with PurchaseWebActivity, which can finish this screen and flag a completed
 * registration.
 */
package com.obtario.semusicgo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PurchaseActivity extends Activity {
	/**
	 * These point at the dialog most recently built by showTheDialog; each call replaces all four,
	 * so the tasks dismiss the current dialog before showing a new one.
	 */
	private Dialog dialog;
	private ProgressBar dialogBar;
	private TextView dialogText;
	private Button dialogBtn;
		
	/**
	 * Set in onCreate so PurchaseWebActivity can finish this screen together with its own.
	 */
	public static PurchaseActivity _instance;
	
	private PurchaseTask purchaseTask;
	private UserTask userTask;
	private Intent intent;
	
	/**
	 * Holds ResultCode, ErrorCode and RedirectURL at indexes 0, 1 and 2. It is written in
	 * doInBackground and read in onPostExecute, which runs after it.
	 */
	private List purchaseResult;
	/**
	 * Holds ResultCode, UserPrivilege and ValidTime at indexes 0, 1 and 2; status 7 formats index
	 * 2 into its text.
	 */
	private List userResult;
	
	public static final int PurchaseCode = 55968;
	public static final int Error_ServerUnreachable = 2; 
	public static final int Result_OK = 1; 
	public static final int Result_Cancel = 0; 
	
	/**
	 * Set to true by PurchaseWebActivity when it sees a reg/unreg address; the status 5 button
	 * reports success only when this is true.
	 */
	public static boolean isClearCache = false;
	
	/**
	 * Set when the web screen returns Error_ServerUnreachable; in UserTask it selects feedback
	 * status 4 instead of 2.
	 */
	private boolean webError = false;
	
	public static final String ClientAPType = "OperatorAP";
	public static String auth_URL = "http://127.0.0.1:18082/";
	
	/**
	 * Set by doPurchase on the unreg path so that UserTask treats a privilege of "10" after an
	 * unsubscribe as expected.
	 */
	public boolean isUnReg = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this._instance = this;
        // The loading dialog must exist before PurchaseTask's onPostExecute calls
        // dialog.isShowing().
        showTheDialog(0);

        // A new task is built each time because an AsyncTask instance can be executed only once.
        purchaseTask = new PurchaseTask();
		purchaseTask.execute();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	dialog = null;
    	dialogText = null;
    	dialogBtn = null;
    	dialogBar = null;
    
    	purchaseResult = null;
    	
    	purchaseTask = null;
    
    	intent = null;
    }
    
    private void redirectOut() {
    }
    
    /**
     * Builds a fresh non-cancelable dialog for a status. 0 means loading, -1 reports failure and
     * finishes, 1 is a server error, 2, 4 and 5 are feedback texts chosen by privilege "0" or
     * "10", 6 means the query failed, and 7 shows the valid time. The default OK button reports
     * false and closes the screen; statuses 5, 6 and 7 replace it.
     */
    private void showTheDialog(final int status) {
    	dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.fet_dialog_progress);
		
		dialogBar = (ProgressBar)dialog.findViewById(R.id.progressBar1);
		dialogText = (TextView)dialog.findViewById(R.id.textView1);
		dialogBtn = (Button)dialog.findViewById(R.id.button2);
		dialogBtn.setText(getString(R.string.OK));
		
		dialogBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				redirectOut();
				Portal.purchaseFetDone(false);
				finish();
			}
		});
		
		if(status == 0) {
			dialogText.setText(getString(R.string.Loading));
			// While loading, the button is hidden and only the progress bar and text show.
			dialogBtn.setVisibility(View.GONE);
		}
		else if(status == -1) {
			Portal.purchaseFetDone(false);
			finish();
		}
		else if(status == 1) {
			// The server's ErrorCode, at index 1, is appended to the error text.
			dialogText.setText(getString(R.string.AAAError)+purchaseResult.get(1));
			dialogBar.setVisibility(View.GONE);
		}
		else if(status >= 2 && status < 6) {
			dialogBar.setVisibility(View.GONE);
			switch(status) {
			case 2 : 
				if(Portal.strUserPrivilege.equals("0")) {
					dialogText.setText(getString(R.string.PurchaseFeedback11));
				}
				else if(Portal.strUserPrivilege.equals("10")) {
					dialogText.setText(getString(R.string.PurchaseFeedback15));
				}
				break;
			case 4 : 
				if(Portal.strUserPrivilege.equals("0")) {
					dialogText.setText(getString(R.string.PurchaseFeedback14));
				}
				else if(Portal.strUserPrivilege.equals("10")) {
					dialogText.setText(getString(R.string.PurchaseFeedback18));
				}
				break;
			case 5 : 
				if(Portal.strUserPrivilege.equals("0")) {
					dialogText.setText(getString(R.string.PurchaseFeedback13));
				}
				else if(Portal.strUserPrivilege.equals("10")) {
					dialogText.setText(getString(R.string.PurchaseFeedback17));
				}
				
				// Unlike the default button, this one reports success only when the web screen set
				// isClearCache, and it finishes without dismissing the dialog first.
				dialogBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(isClearCache) {
							Portal.purchaseFetDone(true);
						}
						finish();
					}
				});
				break;
			}
		}
		else if(status == 6) {
			dialogText.setText(getString(R.string.PurchaseFeedback19));
			dialogBar.setVisibility(View.GONE);
			dialogBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					redirectOut();
					Portal.purchaseFetDone(false);
					finish();
				}
			});
		}
		else if(status == 7) {
			// The ValidTime string from the query is substituted into the PurchaseFeedback12
			// format.
			dialogText.setText(String.format(getString(R.string.PurchaseFeedback12), userResult.get(2).toString()));
			dialogBar.setVisibility(View.GONE);
			dialogBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					intent = new Intent();
					Portal.purchaseFetDone(false);
					finish();
				}
			});
		} 
		dialog.show();
    }
    
    public void reLogin() {
    	finish();
    }
    
    /**
     * Chooses reg.do for privilege "0" or unreg.do for "10" and sends the same four identifying
     * headers either way. The reply is parsed into a fixed-order list. A non-200 status leaves the
     * body as an empty string, which is still handed to the parser.
     */
    private List doPurchase() throws Exception {
    	String strResult = "";
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = null;
    	
    	if(Portal.strUserPrivilege.equals("0")) {
    		Log.d("purchase", "reg");
    		httppost = new HttpPost(auth_URL + "reg.do");
    	}
    	else if(Portal.strUserPrivilege.equals("10")) {
    		Log.d("purchase", "unreg");
    		isUnReg = true;
    		httppost = new HttpPost(auth_URL + "unreg.do");
    	}
    	
    	httppost.addHeader("ClientAPType", ClientAPType);
    	httppost.addHeader("ChannelUserId", Portal.strCuid);
    	httppost.addHeader("ChannelServiceId", Portal.strCsid);
    	httppost.addHeader("User-Agent", Portal.getUserAgent(this));
    	
    	HttpResponse response = httpclient.execute(httppost);
    	if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    		strResult = EntityUtils.toString(response.getEntity());
    	}
    	
    	List<String> strResultList = new ArrayList<String>();
    	// The order of these three adds defines the indexes that PurchaseTask reads.
    	strResultList.add(StreamDataAdapter.parseItemJSON(strResult, "ResultCode"));
    	strResultList.add(StreamDataAdapter.parseItemJSON(strResult, "ErrorCode"));
    	strResultList.add(StreamDataAdapter.parseItemJSON(strResult, "RedirectURL"));
    	
    	return strResultList;
    }
    
    /**
     * Posts to query.do with the same headers as doPurchase and returns ResultCode, UserPrivilege
     * and ValidTime in that order.
     */
    private List userQuery() throws Exception {
    	String strResult = "";
    	
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost(auth_URL + "query.do");
    	
    	httppost.addHeader("ChannelServiceId", Portal.strCsid);
    	httppost.addHeader("User-Agent", Portal.getUserAgent(this));
    	httppost.addHeader("ClientAPType", ClientAPType);
    	httppost.addHeader("ChannelUserId", Portal.strCuid);
    	
    	HttpResponse response = httpclient.execute(httppost);
    	if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    		strResult = EntityUtils.toString(response.getEntity());
    	}
    	
    	List<String> strResultList = new ArrayList<String>();
    	strResultList.add(StreamDataAdapter.parseItemJSON(strResult, "ResultCode"));
    	strResultList.add(StreamDataAdapter.parseItemJSON(strResult, "UserPrivilege"));
    	// Overwrites the shared privilege with the server's value, so any later privilege check
    	// sees the same value as index 1 of the returned list.
    	Portal.strUserPrivilege = StreamDataAdapter.parseItemJSON(strResult, "UserPrivilege");
    	strResultList.add(StreamDataAdapter.parseItemJSON(strResult, "ValidTime"));
    	
    	return strResultList;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Result codes 0, 1 and 2 all report failure and close the screen; any other code from
    	// this request leaves the screen open.
    	if(requestCode == PurchaseCode) {
    		if(resultCode == Result_OK || resultCode == Result_Cancel) {
    			Portal.purchaseFetDone(false);
    			finish();
    		}
    		else if(resultCode == Error_ServerUnreachable) {
    			webError = true;
    			Portal.purchaseFetDone(false);
    			finish();
    		}
    	}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports failure and finishes the screen, and the key event is still passed on to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Portal.purchaseFetDone(false);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    
    private class UserTask extends AsyncTask<String, Integer, Long> {
    	private boolean hasError = false;
    	
    	protected void onProgressUpdate(Integer... progress) {
    		super.onProgressUpdate(progress);
    	}
    	
    	protected Long doInBackground(String... params) {
			try {
				userResult = userQuery();
			} catch (Exception e) {
				hasError = true;
			}
			return null;
		}
		
    	/**
    	 * Compares the privilege from before the query with the one the server now reports. For
    	 * example, with privilege "0" on the reg path, a returned "10" gives status 5 followed by
    	 * reLogin, and a returned "0" gives status 2, or status 4 after a web error. A "fail"
    	 * ResultCode shows status 6.
    	 */
    	protected void onPostExecute(Long result) {
    		if(!hasError) {
    			if(dialog.isShowing()) {
    				dialog.dismiss();
    			}
    			if(userResult.get(0).equals("success")) {
    				if(Portal.strUserPrivilege.equals("0") || Portal.strUserPrivilege.equals("10")) {
    					if(userResult.get(1).equals("10") && !isUnReg) {
    						showTheDialog(5);
    						reLogin();
    					}
    					else if(Portal.strUserPrivilege.equals("10") && isUnReg) {
    						// unsubscribe requested: nothing to show
    					}
    					else if(userResult.get(1).equals("0")) {
    						if(webError) {
    							showTheDialog(4);
    						}
    						else {
    							showTheDialog(2);
    						}
    					}
    					else if(userResult.get(1).equals("6")) {
    						reLogin();
    					}
    				}
    				else if(Portal.strUserPrivilege.equals("6")) {
    					if(userResult.get(1).equals("10")) {
    						if(webError) {
    							showTheDialog(4);
    						}
    						else {
    							showTheDialog(2);
    						}
    					}
    					else if(userResult.get(1).equals("0")) {
    						showTheDialog(5);
    						reLogin();
    					}
    				}  
    			}
    			else if(userResult.get(0).equals("fail")) {
    				showTheDialog(6);
    			}
    		}
    		super.onPostExecute(result);
    	}
    }
    
    private class PurchaseTask extends AsyncTask<String, Integer, Long> {
    	private boolean hasError = false;
    	
    	protected void onProgressUpdate(Integer... progress) {
    		super.onProgressUpdate(progress);
    	}
    	
    	/**
    	 * Any exception from the request sets hasError, so onPostExecute skips every dialog change
    	 * and navigation.
    	 */
    	protected Long doInBackground(String... params) {
			try {
				purchaseResult = doPurchase();
			} catch (Exception e) {
				hasError = true;
			}
			return null;
		}
		
    	protected void onPostExecute(Long result) {
    		if(!hasError) {
    			if(dialog.isShowing()) {
    				dialog.dismiss();
    			}
    	    	// Result codes other than "fail" and "redirect" only dismiss the loading dialog.
    	    	if(purchaseResult.get(0).equals("fail")) {
    	    		showTheDialog(1);
    	    	}
    	    	else if(purchaseResult.get(0).equals("redirect")) {
    	    		Log.d("purchase", "redirect");
    	    		intent = new Intent();
    	    		// The RedirectURL at index 2 becomes the "Url" extra that PurchaseWebActivity
    	    		// loads in onCreate.
    	    		intent.putExtra("Url", purchaseResult.get(2).toString());
    	    		intent.setClass(PurchaseActivity.this, PurchaseWebActivity.class);
    	    		// It is started for a result so that onActivityResult receives PurchaseCode
    	    		// when the web screen ends.
    	    		startActivityForResult(intent, PurchaseCode);
    				
    	    	}
    		}
    		super.onPostExecute(result);
    	}
    }
}
