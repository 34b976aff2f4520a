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
		// These are Android's key codes for Enter, Back, Menu and Search. Each one, once per press
		// on key up, commits the field text and is passed on as Enter, so the keyboard counts it
		// as a return.
		if ((keyCode == 66 || keyCode == 4 || keyCode == 82 || keyCode == 84)
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if(mWrapperKb != null) {
				mWrapperKb.setValue(getText().toString());
				mWrapperKb.onKey(0, 66);
			}
		}
		// Returning false lets the IME and the view still handle the key.
		return false;
	}
}
