/*
 * Holds the state of one text-entry request: the typed value, its length limit, the password flag,
 * the field's rectangle, and whether input is wanted and whether a return was pressed. show, hide,
 * onKey and setValue update this state and post a message ID to Game.mThis's handler, which does
 * the visible work. Nothing is posted when Game.mThis is null. onKey edits the value one character
 * at a time.
 */
package com.minolio.fishparty;

import android.content.Context;
import android.view.KeyEvent;

public class Keyboard {
	String mValue = "";
	boolean mIsPassword = false;
	Context mContext;
	GameGLSurfaceView mView;
	boolean mRequired;
	boolean mIsPressReturn;
	int mMaxLength;
    public static final String VALID_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz 1234567890.#$&*_-+/\\|";
    public static byte[] VALID_KEYS_VALUES;
    int mX,mY,mW,mH;
	public Keyboard(Context context, GameGLSurfaceView view) {
		mContext = context;
		mView = view;
		mRequired = false;
		mIsPressReturn = false;
		mMaxLength = 250;
		mX = 0;
		mY = 0;
		mW = 100;
		mH = 50;
        // This static array is rebuilt from VALID_KEYS each time a Keyboard is constructed.
        VALID_KEYS_VALUES = VALID_KEYS.getBytes();
	}

	public void show(String str_text, int max_length, boolean bPassword, int x, int y, int width, int height) {
		// Only the first show after a hide clears the return flag and sets the length limit. Later
		// calls while input is still required change only the rectangle and password flag.
		if (!mRequired) {
			mRequired = true;
			mIsPressReturn = false;
			mMaxLength = max_length;
		}

		mX = x;
		mY = y;
		mW = width;
		mH = height;
		mIsPassword = bPassword;
		if (Game.mThis != null)
		Game.mThis.handler.sendEmptyMessage(Game.MsgID.SHOW_NATIVE_EDIT_FIELD.ordinal());
	}

	public void hide() {
		mRequired = false;	
		if (Game.mThis != null)
		Game.mThis.handler.sendEmptyMessage(Game.MsgID.HIDE_NATIVE_EDIT_FIELD.ordinal());
	}

	public void onKey(int key, int keyCode) {
		// Any of these four key codes counts as return and asks for the soft keyboard to be
		// hidden. The value itself is left as it is.
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK 
				|| keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
			mIsPressReturn = true;
			if (Game.mThis != null)
			Game.mThis.handler.sendEmptyMessage(Game.MsgID.HIDE_SOFT_KEYBOARD.ordinal());
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (mValue.length() > 0) {
				mValue = mValue.substring(0, mValue.length() - 1);
			}
		} else if (mValue.length() < mMaxLength) {
			// key is a character code. Zero or negative codes add nothing, and nothing is appended
			// once the value reaches mMaxLength.
			if (key > 0) {
				mValue += (char) key;
			}
		}
	}

	public boolean isReturn() {
		return mIsPressReturn;
	}
	
	public boolean isRequired() {
		return mRequired;
	}

	public void setValue(String str) {
		mValue = str;
		if (Game.mThis != null)
		Game.mThis.handler.sendEmptyMessage(Game.MsgID.UPDATE_NATIVE_EDIT_VALUE.ordinal());
	}

	public String getValue() {
		return mValue;
	}

	public void setMaxLength(int max) {
		mMaxLength = max;
	}

	public void reset() {
		mValue = "";
	}

	/**
	 * The value is cleared before hide() posts its message.
	 */
	public void onPause() {
		reset();
		hide();
	}

	public void onResume() {
	}
}
