/*
 * Hosts the game as an Android activity, loading the "fishparty" native library when the class
 * loads and declaring the native entry points. onCreate stacks a GL view and a hidden text field
 * in a FrameLayout and shares them, with itself, through static fields. The handler takes a MsgID
 * ordinal in msg.what and shows, hides or refills the field from the renderer's keyboard state.
 * The lifecycle methods pass pause, resume and destroy on to the GL view, the native side and the
 * keyboard, and results from other activities go to Utils.mSsoHandler.
 */
package com.minolio.fishparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class Game extends Activity {
	public static final String LOGTAG = LogUtil.makeLogTag(Game.class);

	/**
	 * Set in onCreate, so it stays null until the first activity is created.
	 */
	public static Game mThis = null;
	/**
	 * Created in onCreate; the handler dereferences it, so messages must not arrive before that.
	 */
	static EditTextEx btnText = null;
	public static WebView webView = null;
	/**
	 * GameRendererTest expects width / 480 and height / 320 after a surface change, e.g. 960 wide
	 * gives 2.0.
	 */
	public static float mScreenScaleX = 1.0F;
	public static float mScreenScaleY = 1.0F;
	public static int mCurrentLang = 0;

	GameGLSurfaceView mGLView;
	private SsgTextWatcher mTextWatcher = null;

	/**
	 * Senders put ordinal() in msg.what and the handler maps it back with values(), so reordering
	 * these constants changes the numbers already in use, and an out-of-range value throws.
	 */
	public enum MsgID {
		SHOW_NATIVE_EDIT_FIELD,
		HIDE_NATIVE_EDIT_FIELD,
		HIDE_SOFT_KEYBOARD,
		UPDATE_NATIVE_EDIT_VALUE
	}

	static {
		// Runs before any use of the class, so the native methods are bound before the first call.
		System.loadLibrary("fishparty");
	}

	public static native void nativeInit();
	public static native void nativeUpdateSeastarPlus();
	public static native void nativeLoginSuccess(String code, String token, String snsInfo);
	public static native void nativeShareWeiboSdkCallback(int type, int result, String msg);
	public static native String getSeastarPlusUrl();
	public static native String getGameConfig(String key);
	public static native String getUserId_2();

	/**
	 * Shows, hides and updates the text field over the GL view for the Keyboard, which may call
	 * from the GL thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The keyboard is read again on each message, so the geometry and value are current
			// when the UI thread runs.
			Keyboard keyboard = mGLView.mRenderer.getKeyboard();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (MsgID.values()[msg.what]) {
			case SHOW_NATIVE_EDIT_FIELD:
				// Pixel size and position come straight from the keyboard, e.g. x 30, y 40, w 200,
				// h 50 gives margins 30/40 and a 200x50 field.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(keyboard.mW, keyboard.mH);
				params.leftMargin = keyboard.mX;
				params.topMargin = keyboard.mY;
				btnText.setLayoutParams(params);
				if (keyboard.mIsPassword) {
					btnText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					btnText.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				// The watcher is attached after the value is set, so only typing is trimmed.
				btnText.removeTextChangedListener(mTextWatcher);
				btnText.setText(keyboard.getValue());
				// A fresh watcher per show picks up this request's max length.
				mTextWatcher = new SsgTextWatcher(btnText, keyboard.mMaxLength);
				btnText.addTextChangedListener(mTextWatcher);
				btnText.setVisibility(View.VISIBLE);
				btnText.requestFocus();
				// The field takes focus first, because the input method attaches to the focused
				// view.
				imm.showSoftInput(btnText, 0);
				break;
			case HIDE_NATIVE_EDIT_FIELD:
				// The window token comes from the field, so the keyboard is hidden while the field
				// still belongs to the window.
				imm.hideSoftInputFromWindow(btnText.getWindowToken(), 0);
				btnText.setVisibility(View.GONE);
				break;
			case HIDE_SOFT_KEYBOARD:
				imm.hideSoftInputFromWindow(btnText.getWindowToken(), 0);
				// Tells the renderer that text entry has ended, after the keyboard is hidden.
				GameRenderer.onKeyboardFinish();
				break;
			case UPDATE_NATIVE_EDIT_VALUE:
				btnText.setText(keyboard.getValue());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.DEBUG = BuildConfig.DEBUG;
		mThis = this;

		FrameLayout layout = new FrameLayout(this);
		mGLView = new GameGLSurfaceView(this);
		layout.addView(mGLView);
		btnText = new EditTextEx(this);
		btnText.setKeyboard(mGLView.mRenderer.getKeyboard());
		btnText.setVisibility(View.GONE);
		// Added after the GL view, so the FrameLayout draws the field on top of it.
		layout.addView(btnText);
		setContentView(layout);

		// setPackage limits the service intent to this app's own package.
		startService(PushService.getIntent().setPackage(getPackageName()));
		Utils.init360(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GL view, native side and keyboard are paused in that order; onResume follows the same
		// order.
		mGLView.onPause();
		mGLView.nativePause();
		mGLView.mRenderer.getKeyboard().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		mGLView.nativeResume();
		mGLView.mRenderer.getKeyboard().onResume();
	}

	@Override
	protected void onDestroy() {
		// Renderer and resource loader are torn down before super.onDestroy.
		mGLView.mRenderer.destroy();
		ResLoader.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Sina Weibo client answers the SSO login here.
		if (Utils.mSsoHandler != null) {
			Utils.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
