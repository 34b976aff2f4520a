/*
 * Installs a GameRenderer, built with the context and this view, as the GL renderer, and tells it
 * the surface is gone before the base class tears it down; pause and resume are native.
 */
package com.minolio.fishparty;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class GameGLSurfaceView extends GLSurfaceView {

	GameRenderer mRenderer;

	public GameGLSurfaceView(Context context) {
		super(context);
		mRenderer = new GameRenderer(context, this);
		setRenderer(mRenderer);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The renderer never uses its GL10 argument here.
		mRenderer.surfaceDestroyed(null);
		super.surfaceDestroyed(holder);
	}

	public native void nativePause();
	public native void nativeResume();
}
