/*
 * Lets native Cocos2d-x game code drive an overlay WebView, analytics events and a login client
 * from a base activity that concrete game activities extend. Each public method ending in Message
 * wraps its arguments in an android.os.Message and sends it to mWgCodeHandler. The matching
 * do-prefixed methods do the actual work: they build, place, show, load and remove the WebView,
 * forward events to GoogleAnalyticsHelper, or call WGLoginClient. The WebView fields are shared
 * state, and the update, visibility, anchor and load methods return silently until
 * doWebViewRectCreate has built the view. Page events and login results go back to native code
 * through the native methods declared near the end.
 */
package com.obtario.wgcode.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obtario.apbwlogin.client.LoginException;
import com.obtario.apbwlogin.client.WGLoginClient;

import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract Cocos2d-x activity that is also the WgCodeHelper listener and the
 * WGLoginClient.AsyncResponse receiver, so login results arrive in onResultCallBack.
 */
public abstract class WgCodeActivity extends Cocos2dxActivity 
	implements WgCodeHelper.WgCodeHelperListener,
			   WGLoginClient.AsyncResponse
{
	private static final String TAG = WgCodeActivity.class.getSimpleName() ;
	
	/**
	 * Null until doALC_initWGLoginClient runs, either directly or lazily from doALC_Reg and
	 * doALC_UnReg; the other ALC methods check for null and only log a warning.
	 */
	private WGLoginClient mApbwLoginClient;	 

	private WgCodeHandler mWgCodeHandler ;
	
	/**
	 * Built by doWebViewRectCreate and cleared by doWebViewDestory; the rect, visibility, anchor
	 * and load methods do nothing while it is null.
	 */
	private WgCodeWebView mWgCodeWebView ;
	/**
	 * Full-size overlay holding the spinner, added as a child of the WebView; CocoWebViewClient
	 * shows and hides it as pages load.
	 */
	private RelativeLayout mWgCodeWebViewLoadingLayout ;
	private ProgressBar mWgCodeWebViewLoadingBar ;
	private String mWgCodeWebViewRelatedUrl ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The handler must exist before any Message method runs, because those methods call
		// sendMessage on it without a null check.
		this.mWgCodeHandler = new WgCodeHandler(this);	
		WgCodeHelper.init(this,this);
		
		Intent intent = getIntent();
		// Saves the launch intent's parameters; onNewIntent repeats this for intents delivered to
		// an existing instance, so the most recent intent's parameters are the ones saved.
		WgCodeHelper.saveParameterFrom(this,intent);
	}
	
	@Override
	protected void onNewIntent (Intent intent)
	{
		super.onNewIntent(intent);
		WgCodeHelper.saveParameterFrom(this,intent);
	}
	
	
	public void webViewRectCreateMessage(int rectX,int rectY,int rectW,int rectH) 
	{
		// Carries the four rect values in a RectMessage rather than calling doWebViewRectCreate
		// directly.
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_WEBVIEW_RECTCREATE;
		msg.obj = new WgCodeHandler.RectMessage(rectX, rectY, rectW, rectH) ;
		this.mWgCodeHandler.sendMessage(msg) ;
	}
	
	public void webViewDestoryMessage() 
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_WEBVIEW_DESTORY;
		msg.obj = null ;
		this.mWgCodeHandler.sendMessage(msg) ;
	}
	
	
	public void doWebViewRectCreate(int rectX,int rectY,int rectW,int rectH) 
	{
		// Creates the view only once, so a second create call with a different rect is ignored;
		// use webViewRectUpdateMessage to move or resize an existing view.
		if ( this.mWgCodeWebView == null )
		{
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.MATCH_PARENT);
			
			this.mWgCodeWebView = new WgCodeWebView(this) ;
			
			// The rect is stored on the view's own RectMessage first, because layoutRectUpdate
			// reads position and size from there rather than from these arguments.
			this.mWgCodeWebView.getWebViewRectMessage().rectX = rectX ;
			this.mWgCodeWebView.getWebViewRectMessage().rectY = rectY ;
			this.mWgCodeWebView.getWebViewRectMessage().rectW = rectW ;
			this.mWgCodeWebView.getWebViewRectMessage().rectH = rectH ;
			
			this.mWgCodeWebView.setCocos2dxGLSurfaceView(this.getCocos2dxGLSurfaceView()) ;
			this.mWgCodeWebView.setLayoutParams(this.layoutRectUpdate(layout)) ;
			// Downloads are not handled inside the WebView; their URL goes to openRequestUrl,
			// which hands it to another app through ACTION_VIEW.
			this.mWgCodeWebView.setDownloadListener(new DownloadListener() 
			{
			    @Override
			    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			    {
			    	WgCodeActivity.this.openRequestUrl(url);
			    }
			});
				
			// An indeterminate spinner, centred in a match-parent RelativeLayout that starts GONE,
			// so nothing shows until a page load begins.
			this.mWgCodeWebViewLoadingBar = new ProgressBar(this) ;
			this.mWgCodeWebViewLoadingBar.setIndeterminate(true) ;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.mWgCodeWebViewLoadingLayout = new RelativeLayout(this) ;
			this.mWgCodeWebViewLoadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.mWgCodeWebViewLoadingLayout.addView(this.mWgCodeWebViewLoadingBar, params );
			this.mWgCodeWebViewLoadingLayout.setVisibility(View.GONE);
			this.mWgCodeWebView.addView(this.mWgCodeWebViewLoadingLayout) ;
			
			// android.R.id.content is the activity's content FrameLayout; a view added there after
			// the existing children is drawn above them.
			FrameLayout framelayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content); 	
			framelayout.addView(this.mWgCodeWebView) ;			
		}
	}
	
	public void doWebViewDestory() 
	{		
		// Does nothing when no view exists, so destroying twice is harmless.
		if ( this.mWgCodeWebView != null )
		{
			FrameLayout framelayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content); 	
			
			if ( this.mWgCodeWebViewLoadingBar != null )
			{
				framelayout.removeView(this.mWgCodeWebViewLoadingBar) ;
				this.mWgCodeWebViewLoadingBar.invalidate() ;
				this.mWgCodeWebViewLoadingBar = null ;				
			}
			
			if ( this.mWgCodeWebView != null )
			{
				framelayout.removeView(this.mWgCodeWebView) ;
				// The view is removed from the content frame before destroy releases it; nulling
				// the field lets a later create call build a fresh view.
				this.mWgCodeWebView.destroy() ;
				this.mWgCodeWebView = null ;	
			}
		
		}
	}
	
	public void webViewRectUpdateMessage(int rectX,int rectY,int rectW,int rectH) 
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_WEBVIEW_RECTUPDATE;
		msg.obj = new WgCodeHandler.RectMessage(rectX, rectY, rectW, rectH) ;
		this.mWgCodeHandler.sendMessage(msg) ;		
	}
	
	public void openRequestUrl(final String pRequestURL)
	{					
		try
		{
			String url = URLEncoder.encode(pRequestURL,"UTF-8");
			url = Uri.decode(url);
			
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(url));
	        // Any exception, including the case where no app handles the URL, is caught and only
	        // printed.
	        this.startActivity(i);
		}
    	catch(Exception e) 
	    {
    		e.printStackTrace();
	    }		
	}	
	
	public void doWebViewRectUpdate(int rectX,int rectY,int rectW,int rectH) 
	{	
		if ( this.mWgCodeWebView != null )
		{
    		// Reuses the view's current params object; layoutRectUpdate changes it in place, and
    		// setLayoutParams applies it again so the new margins and size take effect.
    		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)this.mWgCodeWebView.getLayoutParams();
    		
            this.mWgCodeWebView.getWebViewRectMessage().rectX = rectX ;
            this.mWgCodeWebView.getWebViewRectMessage().rectY = rectY ;
            this.mWgCodeWebView.getWebViewRectMessage().rectW = rectW ;
            this.mWgCodeWebView.getWebViewRectMessage().rectH = rectH ;
    		
            this.mWgCodeWebView.setLayoutParams(this.layoutRectUpdate(layout)) ;		
		}
	}
	
	
	public void webViewRectVisibleMessage(boolean visible) 
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_WEBVIEW_RECTVISIBLE;
		msg.obj = Boolean.valueOf(visible) ;
		this.mWgCodeHandler.sendMessage(msg) ;		
	}	
	
	public void doWebViewRectVisible(boolean visible) 
	{	
		if ( this.mWgCodeWebView != null )
		{
			// GONE rather than INVISIBLE, so the hidden view takes no layout space.
			this.mWgCodeWebView.setVisibility( visible ? View.VISIBLE : View.GONE ) ;
		}
	}	
	
	public void webViewAnchorPointUpdateMessage(float posX,float posY)
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_WEBVIEW_ANCHORPOINTUPDATE;
		// Reuses RectMessage with a zero rect; only the two anchor values in the extra fields
		// matter here.
		msg.obj = new WgCodeHandler.RectMessage(0, 0, 0, 0, posX, posY) ;
		this.mWgCodeHandler.sendMessage(msg) ;		
	}
	
	public void doWebViewAnchorPointUpdate(float posX,float posY)
	{
		if ( this.mWgCodeWebView != null )
		{
    		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)this.mWgCodeWebView.getLayoutParams();
    		
            // Sets the anchor on the view, then writes the stored rect back into the current
            // params object in place.
            this.mWgCodeWebView.setAnchorPoint( posX, posY ) ;
    		
            this.layoutRectUpdate(layout);		
		}
	}	
	
	public void webViewLoadRequestMessage(String pRequestURL)
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_WEBVIEW_LOADREQUEST;
		msg.obj = pRequestURL ;
		this.mWgCodeHandler.sendMessage(msg) ;		
	}


	public void webViewloadRequestWithUserAgentMessage(String pRequestURL, String pUserAgent)
	{
		// The URL and the user agent travel together in one JSONObject under the keys
		// "pRequestURL" and "pUserAgent". If put throws, the exception is printed and no message
		// is sent.
		JSONObject json = new JSONObject();
		try{
			json.put("pRequestURL", pRequestURL);
			json.put("pUserAgent", pUserAgent);
			Message msg = new Message();
			msg.what = WgCodeHandler.HANDLER_WEBVIEW_LOADREQUESTWITHUSERAGENT;
			msg.obj = json;
			Log.d("OMG","pRequestURL="+pRequestURL+", pUserAgent="+pUserAgent);
			this.mWgCodeHandler.sendMessage(msg) ;
		}catch (JSONException e){
			e.printStackTrace();
		}

	}

	public void doWebViewLoadRequest(String pRequestURL)
	{
		if ( this.mWgCodeWebView != null )
		{    		
			// A new client per load means mPageFinished starts false for every request.
			this.mWgCodeWebView.setWebViewClient(new CocoWebViewClient());		 
			this.mWgCodeWebView.loadUrl(pRequestURL) ;				
		}
	}
	public void doWebViewLoadRequestWithUserAgent(String pRequestURL, String pUserAgent)
	{
		if ( this.mWgCodeWebView != null )
		{
			this.mWgCodeWebView.setWebViewClient(new CocoWebViewClient());
			// The user agent is set before loadUrl so this request uses it. It stays in the view's
			// settings for later loads, including those made by doWebViewLoadRequest.
			this.mWgCodeWebView.getSettings().setUserAgentString(pUserAgent);
			this.mWgCodeWebView.loadUrl(pRequestURL) ;
		}
	}
	
	//--------------------------------------------------------------------------------------------
	//
	//	RECT MESSAGE 
	//
	//--------------------------------------------------------------------------------------------	
    private FrameLayout.LayoutParams layoutRectUpdate(FrameLayout.LayoutParams layout) 
    {
    	// Positions the view from the bottom-left of the content frame: rectX becomes the left
    	// margin and rectY the bottom margin. A width or height that is zero or negative means
    	// fill the parent. For example, a rect of (20, 40, 300, 0) gives margins of left 20 and
    	// bottom 40, a width of 300 and a height of MATCH_PARENT.
    	WgCodeHandler.RectMessage msg = this.mWgCodeWebView.getWebViewRectMessage() ;
    	
    	int x = msg.rectX,y = msg.rectY;
		layout.gravity = Gravity.LEFT | Gravity.BOTTOM;
		layout.setMargins(x, 0, 0, y);		
		layout.width = ( msg.rectW > 0 ? msg.rectW : ViewGroup.LayoutParams.MATCH_PARENT ) ;
		layout.height= ( msg.rectH > 0 ? msg.rectH : ViewGroup.LayoutParams.MATCH_PARENT );

		return layout ;
    }
	
	//--------------------------------------------------------------------------------------------
	//
	//	GAI MESSAGE
	//
	//--------------------------------------------------------------------------------------------
	public void GAISendEventMessage(String strTrackingId, String strCategory, String strAction, String strLabel,int iValue)
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_GAISENDEVENT;
		// GAIMessage fields are tracking id, category, action, label, value and a boolean flag;
		// events leave the flag false.
		msg.obj = new WgCodeHandler.GAIMessage(strTrackingId, strCategory, strAction, strLabel,iValue,false) ;
		this.mWgCodeHandler.sendMessage(msg) ;		
	}	
	
	public void doGAISendEvent(String strTrackingId, String strCategory, String strAction, String strLabel,int iValue)
	{
		// Passes the application context rather than the activity to the analytics singleton.
		GoogleAnalyticsHelper.getSingleton(this.getApplicationContext()).sendEvent(strTrackingId, strCategory, strAction, strLabel,iValue);
	}

	public void GAISendViewMessage(String strTrackingId, String strView)
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_GAISENDVIEW;
		// The view name rides in the category slot; the other strings are empty and the value is
		// zero.
		msg.obj = new WgCodeHandler.GAIMessage(strTrackingId, strView,"","",0,false) ;
		this.mWgCodeHandler.sendMessage(msg) ;	
	}
	
	public void doGAISendView(String strTrackingId, String strView)
	{
		GoogleAnalyticsHelper.getSingleton(this.getApplicationContext()).sendView(strTrackingId, strView);
	}
			
	public void GAISendTimingMessage(String strTrackingId,String strCategory,int iValue,String strName,String strLabel)
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_GAISENDTIMING;
		// The timing name goes in the action slot and the label in the label slot, while iValue
		// keeps the value slot, even though the argument order here differs from doGAISendTiming.
		msg.obj = new WgCodeHandler.GAIMessage(strTrackingId, strCategory,strName,strLabel,iValue,false);
		this.mWgCodeHandler.sendMessage(msg) ;		
	}	
	
	public void doGAISendTiming(String strTrackingId,String strCategory,int iValue,String strName,String strLabel)
	{
		GoogleAnalyticsHelper.getSingleton(this.getApplicationContext()).sendTiming(strTrackingId,strCategory, iValue, strName,strLabel);
	}
	
	
	public void GAISendExceptionMessage(String strTrackingId,String strDescription,boolean fatal)
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_GAISENDEXCEPTION;
		// The fatal flag uses the boolean slot; the description rides in the category slot.
		msg.obj = new WgCodeHandler.GAIMessage(strTrackingId, strDescription,"","",0,fatal) ;
		this.mWgCodeHandler.sendMessage(msg) ;		
	}
	
	public void doGAISendException(String strTrackingId,String strDescription,boolean fatal)
	{
		GoogleAnalyticsHelper.getSingleton(this.getApplicationContext()).sendException(strTrackingId, strDescription, fatal);
	}	
		
	public void GAISendSessionStartMessage(String strTrackingId,boolean start)
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_GAISENDSESSIONSTART;
		// The start flag uses the boolean slot, and every string except the tracking id is empty.
		msg.obj = new WgCodeHandler.GAIMessage(strTrackingId, "","","",0,start) ;
		this.mWgCodeHandler.sendMessage(msg) ;		
	}
	
	public void doGAISendSessionStart(String strTrackingId,boolean start)
	{
		GoogleAnalyticsHelper.getSingleton(this.getApplicationContext()).sendSessionStart(strTrackingId, start);
	}		
	
	
	//--------------------------------------------------------------------------------------------
	//
	//	ALC MESSAGE
	//
	//--------------------------------------------------------------------------------------------
	public void ALC_initWGLoginClientMessage(String channelcode,String platformcode,String servicecode)
	{
		Message msg = new Message(); 
		msg.what = WgCodeHandler.HANDLER_ALC_INITWGLOGINCLIENT;
		msg.obj = new WgCodeHandler.ALCMessage(channelcode,platformcode,servicecode,null,null) ;
		this.mWgCodeHandler.sendMessage(msg) ;		
	}
	
	public void doALC_initWGLoginClient(String channelcode,String platformcode,String servicecode)
	{
		// Each call builds a new client that replaces any previous one. Registering this activity
		// as delegate routes results to onResultCallBack, and the SDK version is logged for
		// diagnosis.
		this.mApbwLoginClient =new WGLoginClient(channelcode,platformcode,servicecode, this);
		this.mApbwLoginClient.setDelegate(this);
        Log.i(TAG, "ApbwLoginSDKVersion: " + this.mApbwLoginClient.getVersion());		
	}
	
	public void ALC_executeLoginMessage()
	{
		Message msg = new Message();
		msg.what = WgCodeHandler.HANDLER_ALC_EXECUTELOGIN;
		// Carries an ALCMessage whose fields are all null, since login needs no arguments; the SSO
		// and logout messages do the same.
		msg.obj = new WgCodeHandler.ALCMessage(null,null,null,null,null);
		this.mWgCodeHandler.sendMessage(msg);
	}
	
	public void doALC_executeLogin() {
        if (this.mApbwLoginClient != null)
        {
            try
            {
            	// A LoginException is logged and not forwarded, so native code receives no result
            	// for that failure from this method.
            	this.mApbwLoginClient.executeLogin();
            }
            catch (LoginException e)
            {
                Log.e(TAG, "ApbwLoginSDK.executeLogin: ", e);
            }
        }
        else
        {
            Log.w(TAG, "ApbwLoginSDK not init");
        }
	}


	public void ALC_executeSSOMessage()
	{
		Message msg = new Message();
		msg.what = WgCodeHandler.HANDLER_ALC_EXECUTESSO;
		msg.obj = new WgCodeHandler.ALCMessage(null,null,null,null,null);
		this.mWgCodeHandler.sendMessage(msg);
	}
	
	public void doALC_executeSSO() {
        if (this.mApbwLoginClient != null) {
        	this.mApbwLoginClient.executeSSO();
        } else {
            Log.w(TAG, "ApbwLoginSDK not init");
        }
	}
	
	public void ALC_LogOutMessage()
	{
		Message msg = new Message();
		msg.what = WgCodeHandler.HANDLER_ALC_LOGOUT;
		msg.obj = new WgCodeHandler.ALCMessage(null,null,null,null,null);
		this.mWgCodeHandler.sendMessage(msg);
	}

	public void doALC_LogOut()
	{
		if (this.mApbwLoginClient != null)
		{
			this.mApbwLoginClient.logOut(getApplicationContext());
		}
		else
		{
			Log.w(TAG, "ApbwLoginSDK not init");
		}
	}
	
	public void ALC_RegMessage(String channelcode,String platformcode,String servicecode)
	{
		Message msg = new Message();
		msg.what = WgCodeHandler.HANDLER_ALC_REG;
		msg.obj = new WgCodeHandler.ALCMessage(channelcode,platformcode,servicecode,null,null);
		this.mWgCodeHandler.sendMessage(msg);
	}

	public void doALC_Reg(String channelcode,String platformcode,String servicecode)
	{
		// Creates the client lazily with the same codes, so a registration works even if init was
		// never requested; the codes are then passed to reg again.
		if ( this.mApbwLoginClient == null )
		{
			this.doALC_initWGLoginClient(channelcode, platformcode, servicecode);
		}
		
		this.mApbwLoginClient.reg(channelcode,platformcode,servicecode,this);
	}
	
	public void ALC_UnRegMessage(String channelcode,String platformcode,String servicecode)
	{
		Message msg = new Message();
		msg.what = WgCodeHandler.HANDLER_ALC_UNREG;
		msg.obj = new WgCodeHandler.ALCMessage(channelcode,platformcode,servicecode,null,null);
		this.mWgCodeHandler.sendMessage(msg);
	}
	
	public void doALC_UnReg(String channelcode,String platformcode,String servicecode)
	{
		// Creates the client lazily in the same way as doALC_Reg before calling unreg.
		if ( this.mApbwLoginClient == null )
		{
			this.doALC_initWGLoginClient(channelcode, platformcode, servicecode);
		}
		
		this.mApbwLoginClient.unreg(channelcode,platformcode,servicecode,this);
	}	
	
	public String ALC_getProfilesMessage() 
	{
		// Returns an empty string when the client has not been created, so callers get "" instead
		// of null in that case.
		String result ="" ;
		
		if (this.mApbwLoginClient != null) {
			result = this.mApbwLoginClient.getProfile();
		} else {
            Log.w(TAG, "ApbwLoginSDK not init");
		}
		
		return result ;
	}
	
	public String ALC_getProfileMessage(String keyString) 
	{
		String result ="";
		
		// Same fallback as ALC_getProfilesMessage, but asks the client for a single value by key.
		if (this.mApbwLoginClient != null)
		{
			result = this.mApbwLoginClient.getProfile(keyString);
		}
		else
		{
            Log.w(TAG, "ApbwLoginSDK not init");
		}
		
		return result ;
	}	
	
	@Override
	public void onResultCallBack(String result)
	{	
		// Reads the full profile before the switch so it can be sent to native code together with
		// the result.
		String message = this.mApbwLoginClient.getProfile();
		
		// Each known result shows a short Traditional Chinese toast; the SSO and update results
		// reuse the login texts. error_user_cancel, event_sso and any unlisted string show
		// nothing.
		switch(result)
		{
			case "login_success":
				Toast.makeText(this, "登入成功", Toast.LENGTH_SHORT).show();
				break;
			case "login_failed":
				Toast.makeText(this, "登入失敗", Toast.LENGTH_SHORT).show();
				break;
			case "logout_success":
                Toast.makeText(this, "登出成功", Toast.LENGTH_SHORT).show();
				break;
			case "logout_failed":
                Toast.makeText(this, "登出失敗", Toast.LENGTH_SHORT).show();
				break;
			case "sso_success":
                Toast.makeText(this, "登入成功", Toast.LENGTH_SHORT).show();
				break;                      
			case "sso_failed":
                Toast.makeText(this, "登入失敗", Toast.LENGTH_SHORT).show();
				break;
			case "error_user_cancel":
				break;
			case "event_sso":
				break;		
			case "reg_success":
                Toast.makeText(this, "申裝成功", Toast.LENGTH_SHORT).show();
				break;		
			case "reg_failed":
                Toast.makeText(this, "申裝失敗", Toast.LENGTH_SHORT).show();
				break;		
			case "user_cannot_reg":
                Toast.makeText(this, "已申裝或身分不可申裝", Toast.LENGTH_SHORT).show();
				break;		
			case "unreg_success":
                Toast.makeText(this, "退租成功", Toast.LENGTH_SHORT).show();
				break;		
			case "unreg_failed":
                Toast.makeText(this, "退租失敗", Toast.LENGTH_SHORT).show();
				break;		
			case "user_cannot_unreg":
                Toast.makeText(this, "已退租或身分不可退租", Toast.LENGTH_SHORT).show();
				break;	
			case "update_failed":
                Toast.makeText(this, "登入失敗", Toast.LENGTH_SHORT).show();
				break;		
			case "update_success":
                Toast.makeText(this, "登入成功", Toast.LENGTH_SHORT).show();
				break;									
		}
		
		// Every result, including ones with no toast, is passed to native code with the profile
		// read above.
		this.nativeALCResultCallBack(result,message) ;				
	}
	
	
    //---------------------------------------------------------------------------------------------------------------------------
    // NATIVE CALLBACK FUNCTION
    //---------------------------------------------------------------------------------------------------------------------------
	private native void nativeALCResultCallBack(final String event,final String message) ;
	/**
	 * Called from shouldOverrideUrlLoading with a request value of 0; its boolean return decides
	 * whether the WebView loads the URL itself.
	 */
	private native boolean nativeWebViewShouldStartLoadWithRequest(final String url,final int request) ;
	private native void nativeWebViewDidStartLoad() ;
	private native void nativeWebViewDidFinishLoad() ;
	/**
	 * Receives the WebView error code and description, or -999 with the error text for certificate
	 * failures.
	 */
	private native void nativeWebViewDidSFailLoadWithError(final int code,final String detail) ;	
	
    //---------------------------------------------------------------------------------------------------------------------------
    // WEB VIEW CLIENT 
    //---------------------------------------------------------------------------------------------------------------------------
	private class CocoWebViewClient extends WebViewClient 
	{
		/**
		 * Is false from onPageStarted until onPageFinished; while it is false, onLoadResource
		 * keeps showing the loading overlay.
		 */
		private boolean mPageFinished = false ;

		public CocoWebViewClient() 
		{
			super() ;			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Under the WebViewClient contract, a true result from native code stops the WebView
			// from loading the URL, and false lets it continue.
			return WgCodeActivity.this.nativeWebViewShouldStartLoadWithRequest(url,0) ;	
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
	           // Called for every sub-resource, so the overlay is shown again for each resource
	           // until onPageFinished hides it; resources the page loads after that leave it hidden.
	           if ( WgCodeActivity.this.mWgCodeWebViewLoadingLayout != null && !this.mPageFinished )
	           {
	        	   WgCodeActivity.this.mWgCodeWebViewLoadingLayout.setVisibility(View.VISIBLE) ;
	           }  	        		 
			super.onLoadResource(view, url) ;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Set before the overlay is hidden, so resources the page requests later do not show
			// the overlay again.
			this.mPageFinished = true ;
			WgCodeActivity.this.nativeWebViewDidFinishLoad() ;	
	           if ( WgCodeActivity.this.mWgCodeWebViewLoadingLayout != null )
	           {
	        	   WgCodeActivity.this.mWgCodeWebViewLoadingLayout.setVisibility(View.GONE) ;
	           }			
			
			super.onPageFinished(view, url) ;
			
	        // Gives the WebView focus once the page has loaded, so the page's fields can receive
	        // key input.
	        view.requestFocus();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			this.mPageFinished = false ;
			WgCodeActivity.this.nativeWebViewDidStartLoad() ;	
	           if ( WgCodeActivity.this.mWgCodeWebViewLoadingLayout != null )
	           {
	        	   WgCodeActivity.this.mWgCodeWebViewLoadingLayout.setVisibility(View.VISIBLE) ;
	           }  
	           
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Uses the older error callback that receives an int code; the overlay is hidden so
			// the spinner does not stay on screen after a failed load.
			Log.d("WebView","WebView.onReceivedError("+errorCode+")"+description + "[" + failingUrl + "]") ;
			
			WgCodeActivity.this.nativeWebViewDidSFailLoadWithError(errorCode,description) ;	
			
	           if ( WgCodeActivity.this.mWgCodeWebViewLoadingLayout != null )
	           {
	        	   WgCodeActivity.this.mWgCodeWebViewLoadingLayout.setVisibility(View.GONE) ;
	           }              
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
		{
			// Reports certificate failures to native code with the fixed code -999 and the
			// SslError's text.
			WgCodeActivity.this.nativeWebViewDidSFailLoadWithError(-999,error.toString()) ;								
			Log.d("WebView","WebView.onReceivedSslError("+error.toString()+")") ;        	
		        // reject pages whose certificate failed validation
		        handler.cancel();
		 }
		
	}	
}
