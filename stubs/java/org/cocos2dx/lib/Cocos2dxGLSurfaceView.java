/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView, which is not rebuilt: the GL surface
 * the native game draws on. It can take the focus, which the web overlay hands back to it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}
}
