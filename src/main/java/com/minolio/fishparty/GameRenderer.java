/*
 * Renders the game on the GL thread and hands work to the native engine. onSurfaceCreated sizes
 * the screen against a 480x320 base and starts the native side, resources and game in a fixed
 * order. It then builds a glyph renderer whose size follows that scale. onDrawFrame either renders
 * or, while a web view is shown, only updates, then sleeps to hold about 30 frames a second. The
 * context and keyboard are static, so the static helpers can show and hide input, read text and
 * swap buffers without an instance.
 */
package com.minolio.fishparty;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Display;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Set by the constructor and cast to Activity in onSurfaceCreated. ResLoader reads it, so it
	 * must be set before resources load. destroy() nulls it.
	 */
	public static Context mContext = null;
	public GameGLSurfaceView mView = null;
	public AndroidFontRenderer mFontRenderer = null;
	static Keyboard mKeyboard;
    private String LOGTAG = LogUtil.makeLogTag(GameRenderer.class);
    
	/**
	 * 33 ms is about 1000 / 30, one frame at the FPS target.
	 */
	public static final int     FRAME_TIME              = 33;
    public static final int     FPS                     = 30;
    public static final boolean LIMIT_FPS               = true;


	// ******************************************************************
	// Internal Functions /////////////////////////////////////////////////////
	// ******************************************************************
    private native void nativeInit();    
    private native void nativeDestroy();
    private static native void nativeRender();
    private static native void nativeResize(int w, int h);
    private static native void nativeSetLostContext();
    private static native void nativeStart(int nOsType, int width, int height, int langtype);
    

	public GameRenderer(Context c, GameGLSurfaceView view) {
        mContext = c;
        mView = view;
        mKeyboard = new Keyboard(mContext, mView);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Activity gameActivity = (Activity)mContext;
		Display d = gameActivity.getWindowManager().getDefaultDisplay();
		// The display size is used only if there is no view. Otherwise the view's own size
		// replaces it.
		int w = d.getWidth();
		int h = d.getHeight();
		
		if(mView != null){
			w = mView.getWidth();
			h = mView.getHeight();
			// Initialize Scale size for display
	        Game.mScreenScaleX = w / 480.0F;
	        Game.mScreenScaleY = h / 320.0F;
		}

	    // ResLoader.init reads mContext and runs before the game and nativeStart are initialized.
	    nativeInit();
	    
	    ResLoader.init();
	    
	    Game.nativeInit();
	   
	    nativeStart(1, w, h, Game.mCurrentLang);  
	    
	    // Setup FontRenderer.
	    int scale = 1;
	    // Picks the glyph strike size from the horizontal scale: 3.5 or more gives 256 px, 1.6 or
	    // more gives 128 px, otherwise 64 px. A scale of 4.0 gives 256.
	    if(Game.mScreenScaleX>=3.5F)
	    {
	    	scale = 4;
	    }else 
	    	if(Game.mScreenScaleX>=1.6F)
	    {
	    	scale = 2;
	    }

	    mFontRenderer = new AndroidFontRenderer(64*scale, 64*scale, false);
	    mFontRenderer.initialize();
	    // Runs after initialize() so the bitmap and buffer exist before the native side is set up.
	    AndroidFontRenderer.nativeInit();
	    
		return;
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		if (mView != null) {
			// The larger dimension is always passed as the viewport width.
			if(width > height)
			    gl.glViewport(0, 0, width, height);
			else
				gl.glViewport(0, 0, height, width);
			// The lost context is flagged and the view is paused and resumed before the new size
			// is sent.
			nativeSetLostContext();
			mView.nativePause();
			mView.nativeResume();
			nativeResize(width, height);
		}
		
		return;
	}

	public void surfaceDestroyed(GL10 gl) {
		nativeDestroy();
		return;
	}
	
	public void onDrawFrame(GL10 gl) {
		try {
			// While the web view is visible, the frame is not cleared or rendered and only the
			// update call runs.
			if ((Game.webView==null) || (!Game.webView.isShown())) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				nativeRender();
			}else{
				Game.nativeUpdateSeastarPlus();
			}
			
		    if (LIMIT_FPS) 
		    {
		        long curTimeTick  = System.currentTimeMillis();
		        // diff is the time left in the 33 ms frame. If the last frame was 20 ms ago it
		        // sleeps 13 ms. On the first frame the tick is 0, so diff is far below zero and
		        // there is no sleep. When no time has passed, diff equals 33 and there is also no
		        // sleep.
		        long diff   = FRAME_TIME - (curTimeTick - s_oldTimeTick);
		        s_oldTimeTick     = curTimeTick;
		        if (diff > 0 && diff < FRAME_TIME) {
		        	try{
		        		Thread.sleep(diff);
		        	}catch(Exception e){
		        	}
		        }
		    }
		} catch (Exception e) {
			// The error is logged only when LogUtil.DEBUG is on, and the frame simply ends.
			LogUtil.w(LOGTAG, e.getLocalizedMessage());
			return;
		}

		return;
	}
	
	static long s_oldTimeTick = 0;

	public void destroy() {
		mContext = null;
	}
	
	public static void swapEGLBuffers()
	{
		// Swaps the display and read surface current on the calling thread, so it must run on the
		// thread that owns the GL context.
		EGL10 m_egl10 = (EGL10)EGLContext.getEGL();
		EGLDisplay m_eglDisplay = m_egl10.eglGetCurrentDisplay();
		EGLSurface m_eglSurface = m_egl10.eglGetCurrentSurface(EGL10.EGL_READ);
		m_egl10.eglSwapBuffers(m_eglDisplay, m_eglSurface);
	}
	
	public Keyboard getKeyboard() {
		return mKeyboard;
	}
	
	public static int isKeyboardRequired() {
		return (mKeyboard != null && mKeyboard.isRequired()) ? 1 : 0;
	}
	
	public static byte[] getKeyboardText() {
		// With no button text the result is a single zero byte. Otherwise the trimmed text is
		// encoded with the platform's default charset.
		byte[] Bytes = new byte[1];
		if(Game.btnText != null)
		{
			String value = Game.btnText.getText().toString();
			Bytes = value.trim().getBytes();

		}
		return Bytes;
	}
	
	public static void setKeyboard(int impl, String text, int max, int x, int y, int w,
			int h) {
		if (mKeyboard != null) {
			// impl 0 hides the keyboard, impl 2 shows it as a password field, and any other value
			// shows plain input.
			if (impl != 0) {
				mKeyboard.show(text, max, impl == 2, x, y, w, h);
			} else {
				mKeyboard.hide();
			}
		}
	}
	
	public static void setKeyboardText(String txt) {
		
		if (mKeyboard != null) {		
			mKeyboard.setValue(txt);
		}
	}
	
	public static native void onKeyboardFinish();
	
	public static int isReturnkeyboard(){
		return (mKeyboard != null && mKeyboard.isReturn()) ? 1 : 0;
	}
}
