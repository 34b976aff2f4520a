package com.minolio.fishparty;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SsgTextWatcher implements TextWatcher {
	EditText tf;
	private int maxLength; 
    private int editStart;
    private int editEnd;
     
    public SsgTextWatcher(EditText tf, int pMaxLength){
        this.tf = tf;
        this.maxLength = pMaxLength;
    }
     
    /**
     * The listener is removed while trimming so that setText does not call it again. Characters
     * just before the cursor are deleted until the weighted length fits. Once none is left before
     * the cursor, as after setText, the rest goes from the end of the text.
     */
    public void afterTextChanged(Editable s) {
    	editStart = tf.getSelectionStart();
        editEnd = tf.getSelectionEnd();
        System.out.println("start="+editStart+";End="+editEnd);
         
        tf.removeTextChangedListener(this);
        while (getInputStringLength(s.toString()) > maxLength) {
        	if (editStart == 0) {
        		editStart = editEnd = s.length();
        	}
        	s.delete(editStart - 1, editEnd);
            editStart--;
            editEnd--;
        }
        tf.setText(s);
        tf.setSelection(editEnd);
        tf.addTextChangedListener(this);
    }
     
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
     
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
     
     
    // ASCII characters count as half, all others as one.
    private long getInputStringLength(String strInput){
    	double len = 0.0D;
    	for (int i = 0; i < strInput.length(); i++) {
    		int ch = strInput.charAt(i);
    		if ((ch > 0) && (ch < 127)) {
    			len += 0.5D;
    		} else {
    			len += 1.0D;
    		}
    	}
    	// ASCII counts as half. For example, "abc" is 1.5 and rounds to 2, so three ASCII chars
    	// fit a max of 2.
    	return Math.round(len);
    }
    
}
