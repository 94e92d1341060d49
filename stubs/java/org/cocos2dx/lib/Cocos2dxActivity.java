/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which is not rebuilt: the activity whose
 * content is the game's GL surface. The native game draws nothing here; the surface only takes the
 * place (and the focus) that the engine's view takes.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		framelayout.addView(mGLSurfaceView);
		setContentView(framelayout);
	}

	public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
		return mGLSurfaceView;
	}
}
