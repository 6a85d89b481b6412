/*
 * Keeps a phone field to at most 11 chars that start with '7', then '9', and go on with digits.
 * After each change it finds the first char breaking those rules and deletes it, or cuts overlong
 * text to 11 chars, showing a message either way.
 */
package com.cyvivo;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

public class TWatcherPhone implements TextWatcher {

	private EditText editText;
	Activity activ;
	int length, pos;
	
	TWatcherPhone(Activity a, EditText editText) {
		activ = a;
        this.editText=editText;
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
			// первый недопустимый символ во всей строке (вставка, правка в середине), иначе последний
			for (pos=0; pos<length-1; pos++) {
				c=editText.getText().charAt(pos);
				if (((pos==0) && (c!='7')) || ((pos==1) && (c!='9')) || ((pos>1) && ((c<0x30) || (c>0x39)))) break;
			}
			// If no char before the last breaks a rule, the loop ends with pos at length-1, so the
			// last char is the one tested. With a single char, pos is 0.
			c=editText.getText().charAt(pos); // текущий символ

			// Length wins over a bad char; the cut text is checked when appending runs this
			// watcher again.
			if (length>11) {
				StartActivity.ac.showMessage(activ, "Превышение длины строки!\nМаксимально: 11", Toast.LENGTH_SHORT, Gravity.CENTER);
				tempS=editText.getText().subSequence(0, 11).toString();
				editText.setText("");
				editText.append(tempS);
			}
			else if (((pos==0) && // 1 символ не 7
					(c!='7')) ||
				    ((pos==1) && // 2 символ не 9
					(c!='9')) ||
				    ((pos>1) &&  // 3...11 символы цифры
					((c<0x30) || (c>0x39)))){
				StartActivity.ac.showMessage(activ, "\"" + c + "\"  - недопустимый символ!", Toast.LENGTH_SHORT, Gravity.CENTER);
				// "79a12" stops at pos 2 on 'a' and becomes "7912".
				tempS=new StringBuilder(editText.getText()).deleteCharAt(pos).toString();
				editText.setText("");
				editText.append(tempS);
			}
		} // if
	}		
}
