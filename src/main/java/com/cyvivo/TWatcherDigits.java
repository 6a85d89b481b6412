/*
 * Keeps an EditText to digits and to at most maxLen chars, checking after each change. Overlong
 * text is cut to maxLen; otherwise a last char outside '0'–'9' is dropped. Either way a message is
 * shown.
 */
package com.cyvivo;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

public class TWatcherDigits implements TextWatcher {

	private EditText editText;
	Activity activity;
	int length;
	private int maxLen;

	TWatcherDigits(Activity a, EditText editText, int maxLen) {
		activity = a;
        this.editText=editText;
		this.maxLen=maxLen;
    }
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		length=editText.getText().length();
		char c;
		String tempS;

		if (length>0) { // если не 0
			c=editText.getText().charAt(length-1); // текущий символ

			// With maxLen 4, "12345" becomes "1234". The length check wins over the char check,
			// and appending runs this watcher again on the cut text.
			if (length>maxLen) {
				tempS=editText.getText().subSequence(0, maxLen).toString();
				editText.setText("");
				editText.append(tempS);
				StartActivity.ac.showMessage(activity, "Превышение длины строки!", Toast.LENGTH_SHORT, Gravity.CENTER);
			}
			else if (((c<0x30) || (c>0x39))){
				StartActivity.ac.showMessage(activity, "\"" + c + "\"  - недопустимый символ!", Toast.LENGTH_SHORT, Gravity.CENTER);
				tempS=editText.getText().subSequence(0, editText.getText().length()-1).toString();
				editText.setText("");
				editText.append(tempS);
			}
		} // if
	}
}
