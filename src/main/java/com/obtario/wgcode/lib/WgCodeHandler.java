/*
 * Routes Android Messages to the matching do* method on a WgCodeActivity. handleMessage switches
 * on msg.what and hands off to one private method per code. That method casts msg.obj to the
 * payload the code expects, then calls the activity through a weak reference. WebView geometry
 * codes take a RectMessage, visibility takes a Boolean, URL loading takes a String or a
 * JSONObject, tracking codes take a GAIMessage and the login codes use ALCMessage. Senders must
 * pair each what with the right obj type, or the cast throws ClassCastException. Any message is
 * silently dropped once the activity has been collected.
 */
package com.obtario.wgcode.lib;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WgCodeHandler
 * WgCodeActivity的Handler
 * 把消息中的参数分发给WgCodeActivity的相应方法
 *
 */
public class WgCodeHandler extends Handler {
	
    /**
     * WebView codes 3 to 9. All three groups share one switch, so every value must stay unique
     * across WebView, tracking and login codes.
     */
    public static final int HANDLER_WEBVIEW_RECTCREATE = 3;
	public static final int HANDLER_WEBVIEW_RECTUPDATE = 4;
	public static final int HANDLER_WEBVIEW_RECTVISIBLE = 5;
	public static final int HANDLER_WEBVIEW_ANCHORPOINTUPDATE = 6;
	public static final int HANDLER_WEBVIEW_LOADREQUEST = 7;
	public static final int HANDLER_WEBVIEW_DESTORY = 8;
	public static final int HANDLER_WEBVIEW_LOADREQUESTWITHUSERAGENT = 9;
	
	/**
	 * Tracking codes; every one of them expects a GAIMessage in msg.obj.
	 */
	public static final int HANDLER_GAISENDEVENT = 1001;
	public static final int HANDLER_GAISENDVIEW = 1002;
	public static final int HANDLER_GAISENDTIMING = 1003;
	public static final int HANDLER_GAISENDEXCEPTION = 1004;
	public static final int HANDLER_GAISENDSESSIONSTART = 1005;
	
	/**
	 * Login codes. Init, register and unregister expect an ALCMessage in msg.obj, while login, SSO
	 * and logout never read msg.obj.
	 */
	public static final int HANDLER_ALC_INITWGLOGINCLIENT = 2001;
	//登录
	public static final int HANDLER_ALC_EXECUTELOGIN = 2002;
	public static final int HANDLER_ALC_EXECUTESSO = 2003;
	public static final int HANDLER_ALC_LOGOUT = 2004;
	public static final int HANDLER_ALC_REG = 2005;
	public static final int HANDLER_ALC_UNREG = 2006;
	
	//activity弱引用
    private WeakReference<WgCodeActivity> mActivity;

    /**
     * WgCodeHandler构造方法
     * @param activity wgCodeActivity
     */
    public WgCodeHandler(WgCodeActivity activity) {
        // Only a weak reference is held, so queued messages do not keep the activity reachable.
        // Each handler calls get() and skips its call when it returns null.
        mActivity = new WeakReference<WgCodeActivity>(activity);
    }

    /**
     * Geometry payload. Create and update read only the four rect fields, and the anchor update
     * reads only the two anchor fields.
     */
    public static class RectMessage {
    	public int rectX;
    	public int rectY;
    	public int rectW;
    	public int rectH;

    	public float anchorPointX;
    	public float anchorPointY;

    	public RectMessage(int x, int y, int w, int h, float aPointX, float aPointY) {
    		rectX = x;
    		rectY = y;
    		rectW = w;
    		rectH = h;
    		anchorPointX = aPointX;
    		anchorPointY = aPointY;
    	}

    	/**
    	 * Defaults the anchor to the centre. For example, RectMessage(10, 20, 300, 200) yields
    	 * anchorPointX = anchorPointY = 0.5.
    	 */
    	public RectMessage(int x, int y, int w, int h) {
    		this(x, y, w, h, 0.5F, 0.5F);
    	}

    	/**
    	 * Zero-sized rect at the origin with a centred anchor.
    	 */
    	public RectMessage() {
    		this(0, 0, 0, 0, 0.5F, 0.5F);
    	}
    }

    /**
     * Shared tracking payload; which fields are read depends on the message code, as noted at each
     * handler.
     */
    public static class GAIMessage {
    	public String trackingId;
    	public String category;
		public String action;
		public String label;
    	public int value;
    	public boolean flag;

    	public GAIMessage(String trackingId, String category, String action, String label, int value, boolean flag) {
    		this.trackingId = trackingId;
    		this.category = category;
    		this.action = action;
    		this.label = label;
    		this.value = value;
    		this.flag = flag;
    	}
    }


	/**
	 * Login payload. Init, Reg and UnReg forward channelcode, platformcode and servicecode to the
	 * activity.
	 */
	public static class ALCMessage {
		public String channelcode;
		public String platformcode;
		public String servicecode;
		public String urlString;
		public String keyString;
		public ALCMessage(String channelcode,
				String platformcode, String servicecode,
				String urlString, String keyString) {
			this.channelcode = channelcode;
			this.platformcode = platformcode;
			this.servicecode = servicecode;
			this.urlString = urlString;
			this.keyString = keyString;
		}
	}

    /**
     * WgCodeHandler处理消息方法
     * @param msg
     */
	@Override
    public void handleMessage(Message msg) {
        // A what value with no matching case falls through without any action, since there is no
        // default branch.
        switch (msg.what) {
		//根据什么msg响应什么方法
		//创建WebView
		case HANDLER_WEBVIEW_RECTCREATE :
				this.webViewRectCreate(msg);
				break;
		//更新WebView
		case HANDLER_WEBVIEW_RECTUPDATE :
				this.webViewRectUpdate(msg);
				break;
		//WebView可视
		case HANDLER_WEBVIEW_RECTVISIBLE :
				this.webViewRectVisible(msg);
				break;
		case HANDLER_WEBVIEW_ANCHORPOINTUPDATE :
				this.webViewAnchorPointUpdate(msg);
				break;
		case HANDLER_WEBVIEW_LOADREQUEST :
				this.webViewLoadRequest(msg);
				break;
		case HANDLER_WEBVIEW_DESTORY :
				this.webViewDestory(msg);
				break;
		case HANDLER_WEBVIEW_LOADREQUESTWITHUSERAGENT :
				this.webViewLoadRequestWithUserAgent(msg);
				break;
		case HANDLER_GAISENDEVENT :
				this.GAISendEvent(msg);
				break;
		case HANDLER_GAISENDVIEW :
				this.GAISendView(msg);
				break;
		case HANDLER_GAISENDTIMING :
				this.GAISendTiming(msg);
				break;
		case HANDLER_GAISENDEXCEPTION :
				this.GAISendException(msg);
				break;
		case HANDLER_GAISENDSESSIONSTART :
				this.GAISendSessionStart(msg);
				break;
		case HANDLER_ALC_INITWGLOGINCLIENT :
				this.ALC_initWGLoginClient(msg);
				break;
		case HANDLER_ALC_EXECUTELOGIN :
				this.ALC_executeLogin(msg);
				break;
		case HANDLER_ALC_EXECUTESSO :
				this.ALC_executeSSO(msg);
				break;
		case HANDLER_ALC_LOGOUT :
				this.ALC_LogOut(msg);
				break;
		case HANDLER_ALC_REG :
				this.ALC_Reg(msg);
				break;
		case HANDLER_ALC_UNREG :
				this.ALC_UnReg(msg);
				break;
        }
    }

	/**
	 * 创建WebView方法调用
	 * @param msg x位置 y位置 w宽 h高
	 */
	private void webViewRectCreate(Message msg) {
		// The cast happens before the activity check. A wrong obj type therefore throws even when
		// the activity is already gone.
		RectMessage rectMessage = (RectMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doWebViewRectCreate(rectMessage.rectX, rectMessage.rectY, rectMessage.rectW, rectMessage.rectH);
	}

	/**
	 * msg.obj is not read here, so the sender may leave it null.
	 */
	private void webViewDestory(Message msg) {
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doWebViewDestory();
	}

	/**
	 * 更新WebView
	 * @param msg  x位置 y位置 w宽 h高
	 */
	private void webViewRectUpdate(Message msg) {
		RectMessage rectMessage = (RectMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doWebViewRectUpdate(rectMessage.rectX, rectMessage.rectY, rectMessage.rectW, rectMessage.rectH);
	}

	private void webViewRectVisible(Message msg) {
		// msg.obj must be a Boolean; a null obj passes the cast unchanged and reaches the activity
		// as null.
		Boolean isVisible = (Boolean)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doWebViewRectVisible(isVisible);
	}

	private void webViewAnchorPointUpdate(Message msg) {
		// Only anchorPointX and anchorPointY are forwarded. The sender needs the six-argument
		// constructor to set them, because the shorter constructors fix both at 0.5.
		RectMessage rectMessage = (RectMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doWebViewAnchorPointUpdate(rectMessage.anchorPointX, rectMessage.anchorPointY);
	}

	private void webViewLoadRequest(Message msg) {
		// msg.obj must be the URL as a String, forwarded unchanged.
		String strUrl = (String)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doWebViewLoadRequest(strUrl);
	}

	private void webViewLoadRequestWithUserAgent(Message msg){
		try {
			// Expects a JSONObject with the keys pRequestURL and pUserAgent. If either key is
			// missing, getString throws JSONException before the activity is fetched; the catch
			// prints the stack trace and no load happens.
			JSONObject json = (JSONObject)msg.obj;
			String pRequestURL = json.getString("pRequestURL");
			String pUserAgent = json.getString("pUserAgent");
			WgCodeActivity theActivity = mActivity.get();
			if(theActivity != null){
				theActivity.doWebViewLoadRequestWithUserAgent(pRequestURL, pUserAgent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void GAISendEvent(Message msg) {
		// GAIMessage is a shared carrier whose fields are read differently per code. Event reads
		// trackingId to label and then value.
		GAIMessage gaiMessage = (GAIMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doGAISendEvent(gaiMessage.trackingId, gaiMessage.category, gaiMessage.action, gaiMessage.label, gaiMessage.value);
	}

	/**
	 * View reads only trackingId and category; action, label, value and flag are ignored.
	 */
	private void GAISendView(Message msg) {
		GAIMessage gaiMessage = (GAIMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doGAISendView(gaiMessage.trackingId, gaiMessage.category);
	}

	private void GAISendTiming(Message msg) {
		GAIMessage gaiMessage = (GAIMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		// Timing passes value third, ahead of action and label, unlike the event call.
		if(theActivity != null)
			theActivity.doGAISendTiming(gaiMessage.trackingId, gaiMessage.category, gaiMessage.value, gaiMessage.action, gaiMessage.label);
	}

	private void GAISendException(Message msg) {
		GAIMessage gaiMessage = (GAIMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		// Exception reads trackingId, category and flag. Session start reads trackingId and flag.
		if(theActivity != null)
			theActivity.doGAISendException(gaiMessage.trackingId, gaiMessage.category, gaiMessage.flag);
	}

	private void GAISendSessionStart(Message msg) {
		GAIMessage gaiMessage = (GAIMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doGAISendSessionStart(gaiMessage.trackingId, gaiMessage.flag);
	}

	/**
	 * 初始化WG登录客户端
	 * @param msg
	 */
	private void ALC_initWGLoginClient(Message msg) {
		// Only the three code fields are forwarded; urlString and keyString are not passed on by
		// this handler.
		ALCMessage m = (ALCMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doALC_initWGLoginClient(m.channelcode, m.platformcode, m.servicecode);
	}

	/**
	 * Carries no payload, so any obj or none is accepted.
	 */
	private void ALC_executeLogin(Message msg) {
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doALC_executeLogin();
	}

	private void ALC_executeSSO(Message msg) {
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doALC_executeSSO();
	}

	private void ALC_LogOut(Message msg) {
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doALC_LogOut();
	}

	private void ALC_Reg(Message msg) {
		// Reads the same three code fields as init, so one ALCMessage can serve init, register and
		// unregister.
		ALCMessage m = (ALCMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doALC_Reg(m.channelcode, m.platformcode, m.servicecode);
	}

	private void ALC_UnReg(Message msg) {
		// Mirrors ALC_Reg and differs only in calling doALC_UnReg.
		ALCMessage m = (ALCMessage)msg.obj;
		WgCodeActivity theActivity = mActivity.get();
		if(theActivity != null)
			theActivity.doALC_UnReg(m.channelcode, m.platformcode, m.servicecode);
	}

}
