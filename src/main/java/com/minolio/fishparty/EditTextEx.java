package com.minolio.fishparty;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

class EditTextEx extends EditText{
	
	Keyboard mWrapperKb = null;
	
	public EditTextEx(Context context) {
		super(context);
	}
	
	public void setKeyboard(Keyboard Key){
		mWrapperKb = Key;
	}

	@Override
	public boolean onKeyPreIme (int keyCode, KeyEvent event) {
		// Enter, Back, Menu and Search, once per press on key up, commit the field text and are
		// passed on as Enter, so the keyboard counts it as a return.
		if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if(mWrapperKb != null) {
				mWrapperKb.setValue(getText().toString());
				mWrapperKb.onKey(0, KeyEvent.KEYCODE_ENTER);
			}
		}
		// Returning false lets the IME and the view still handle the key.
		return false;
	}
}
