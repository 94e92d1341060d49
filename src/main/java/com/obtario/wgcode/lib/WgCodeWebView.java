/*
 * A WebView that carries its own position record and hands the Back key to a Cocos2dx GL view once
 * web history runs out. Callers set the GL view, then fill the rect record through setRect and
 * setAnchorPoint. getWebViewRectMessage returns that same instance, so any holder of it sees later
 * setter calls.
 */
package com.obtario.wgcode.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WgCodeWebView extends WebView {

	/**
	 * Stays null until setCocos2dxGLSurfaceView is called. While it is null, Back gets nothing
	 * beyond the WebView's own handling.
	 */
	private Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView = null;

	private WgCodeHandler.RectMessage mWebViewRectMessage = new WgCodeHandler.RectMessage();

	public WgCodeWebView(Context context) {
		super(context);
	}

	public WgCodeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WgCodeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCocos2dxGLSurfaceView(Cocos2dxGLSurfaceView cocos2dxGLSurfaceView) {
		this.mCocos2dxGLSurfaceView = cocos2dxGLSurfaceView;
	}

	public WgCodeHandler.RectMessage getWebViewRectMessage() {
		return mWebViewRectMessage;
	}

	public void setRect(int x, int y, int width, int height) {
		mWebViewRectMessage.rectX = x;
		mWebViewRectMessage.rectY = y;
		mWebViewRectMessage.rectW = width;
		mWebViewRectMessage.rectH = height;
	}

	public void setAnchorPoint(float x, float y) {
		mWebViewRectMessage.anchorPointX = x;
		mWebViewRectMessage.anchorPointY = y;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The WebView's own handling runs first for every key, and its result is discarded.
		super.onKeyDown(keyCode, event);

		// The key is always consumed. Back goes back a page while there is history; otherwise it
		// reaches the Cocos2dx view when one is set, after focus has moved to that view.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.mCocos2dxGLSurfaceView != null) {
			if (!canGoBack()) {
				clearFocus();
                mCocos2dxGLSurfaceView.requestFocus();
                mCocos2dxGLSurfaceView.onKeyDown(keyCode, event);
			} else {
				goBack();
			}
        }

		return true;
	}
}
