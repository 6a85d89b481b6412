package com.cyvivo;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Free-text field of at most ln chars that allows letters, digits, space and listed punctuation.
 */
public class TWatcherForOneEdit implements TextWatcher {

	public EditText editText;
	Activity activ;
	int ln;
	int length;
	// The chars that the last change put in: count chars from start.
	int start, count;
	
	public TWatcherForOneEdit(Activity a, EditText editText, int ln) {
		activ = a;
        this.editText=editText;
        this.ln = ln;
    }
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.start = start;
		this.count = count;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		length=editText.length();

		if (length>ln) {
			String tempS=editText.getText().subSequence(0, ln).toString();
			editText.setText("");
			editText.append(tempS);
			StartActivity.ac.showMessage(activ, "Превышение длины строки!\nМаксимально: " + ln, Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		else if (length!=0) // если не 0
		{
			// Each char the change put in is checked, wherever the cursor was. A char is rejected
			// only if it falls outside every letter and digit range and differs from each listed
			// symbol; 0x2a appears twice, which changes nothing.
			for (int at = start; at < start + count && at < length; at++)
			if (((editText.getText().charAt(at)<0x61) ||
					(editText.getText().charAt(at)>0x7a)) // 0x61 - 0x7a англ
					&& ((editText.getText().charAt(at)<0x41) || // 0x41 - 0x5a ANGL
							(editText.getText().charAt(at)>0x5a))
					&& ((editText.getText().charAt(at)<0x430) || // 0x430 - 0x44f рус
							(editText.getText().charAt(at)>0x44f))
					&& (((editText.getText().charAt(at)<0x410) || // 0x410 - 0x42f РУС
							(editText.getText().charAt(at)>0x42f)))
					&& (((editText.getText().charAt(at)<0x30) || //  0-9
							((editText.getText().charAt(at)>0x39))))
					&& (editText.getText().charAt(at)!=0x20)
					&& (editText.getText().charAt(at)!=0x2e)
					&& (editText.getText().charAt(at)!=0x2c)
					&& (editText.getText().charAt(at)!=0x2d)
					&& (editText.getText().charAt(at)!=0x21)
					&& (editText.getText().charAt(at)!=0x3f)
					&& (editText.getText().charAt(at)!=0x28)
					&& (editText.getText().charAt(at)!=0x29)
					&& (editText.getText().charAt(at)!=0x2b)
					&& (editText.getText().charAt(at)!=0x2a)
					&& (editText.getText().charAt(at)!=0x25)
					&& (editText.getText().charAt(at)!=0x3a)
					&& (editText.getText().charAt(at)!=0x3c)
					&& (editText.getText().charAt(at)!=0x3e)
					&& (editText.getText().charAt(at)!=0x3d)
					&& (editText.getText().charAt(at)!=0x40)
					&& (editText.getText().charAt(at)!=0x2a)
					&& (editText.getText().charAt(at)!=0x24)) {
				Toast toast = Toast.makeText(activ, "\"" + editText.getText().charAt(at) + "\"  - недопустимый символ!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Setting the text without that char re-enters this watcher, which checks the rest
				// of it.
				String tempS=editText.getText().subSequence(0,at).toString() + editText.getText().subSequence(at+1,length);
				editText.setText("");
				editText.append(tempS);
				break;
			}
			
		}		
	}		
}
