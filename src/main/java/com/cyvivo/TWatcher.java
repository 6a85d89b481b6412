/*
 * Limits an EditText to ln chars and to space, Latin letters and the Cyrillic letter ranges its
 * comments name. After each change it cuts overlong text to the first ln chars. Otherwise it
 * checks only the last char and drops that char if it is not allowed, warning the user.
 */
package com.cyvivo;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

public class TWatcher implements TextWatcher {

	public EditText editText;
	Activity activ;
	int ln;
	int length;
	
	public TWatcher(Activity a, EditText editText, int ln) {
		activ = a;
        this.editText=editText;
        this.ln = ln;
    }
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		length=editText.length();

		// With ln 5, "abcdef" becomes "abcde". Clearing and then appending makes the watcher run
		// again: the empty pass does nothing, and the next pass checks the new last char.
		if (length>ln) {
			String tempS=editText.getText().subSequence(0, ln).toString();
			editText.setText("");
			editText.append(tempS);
			StartActivity.ac.showMessage(activ, "Превышение длины строки!\nМаксимально: " + ln, Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		else if (length!=0) // если не 0
		{
			// Only the final char is tested, so a char put anywhere but the end passes unchecked.
			if (((editText.getText().charAt(editText.length()-1)<0x61) ||
					(editText.getText().charAt(editText.length()-1)>0x7a)) // 0x61 - 0x7a англ
					&& ((editText.getText().charAt(editText.length()-1)<0x41) || // 0x41 - 0x5a ANGL
							(editText.getText().charAt(editText.length()-1)>0x5a))
					&& ((editText.getText().charAt(editText.length()-1)<0x430) || // 0x430 - 0x44f рус
							(editText.getText().charAt(editText.length()-1)>0x44f))
					&& (((editText.getText().charAt(editText.length()-1)<0x410) || // 0x410 - 0x42f РУС
							(editText.getText().charAt(editText.length()-1)>0x42f)))
					&& (editText.getText().charAt(editText.length()-1)!=0x20)){
				Toast toast = Toast.makeText(activ, "\"" + editText.getText().charAt(editText.length()-1) + "\"  - недопустимый символ!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Drops just the last char; the append then runs this method again on the shorter
				// text.
				String tempS=editText.getText().subSequence(0,editText.getText().length()-1).toString();
				editText.setText("");
				editText.append(tempS);
			}
			
		}		
	}		
}
