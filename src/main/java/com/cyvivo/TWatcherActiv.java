package com.cyvivo;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Formatted input of up to 11 characters, each position checked against its own rule as the text
 * grows.
 */
public class TWatcherActiv implements TextWatcher {

	public EditText editText;
	Activity activ;
	int length;
	Boolean minus;

	public TWatcherActiv(Activity a, EditText editText, boolean minus) {
		activ = a;
        this.editText=editText;
        this.minus=minus;
    }
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		// length is the count after the latest change, so the 1-based position of c equals length.
		length=editText.length();

		// Longer text is cut to 11 characters, which triggers one more re-entrant pass.
		if (length>11) {
			String tempS=editText.getText().subSequence(0, 11).toString();
			editText.setText("");
			editText.append(tempS);

			Toast toast = Toast.makeText(activ, "Превышение длины строки: макс 11 символов!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (length!=0) // если не 0
		{
		// Each position is checked in turn, as if typed, so a character pasted or typed in the
		// middle is caught too; length is the 1-based position of c.
		for (length=1; length<=editText.length(); length++) {
		char c=editText.getText().charAt(length-1); // текущий символ
		// цифры -при length=1, 2, 3, 6, 7, 9, 10, 11
		// позиции символов считаем от 0
			if (((length==1) || // 1й
					(length==2) || // 2й
					(length==3) || // 3й
					(length==6) || // 6й
					(length==7) || // 7й
					(length==9) || // 9й
					(length==10) || // 10й
					(length==11)) && // 11й
				    ((c>=0x30) && (c<=0x39))) // 0..9
			{
				// допустимый ввод
			} 
			else if (minus && 
					(length==5) && // 5й
					((editText.getText().charAt(3)=='-') && // 3й символ- '-'
				    ((c>=0x30) && (c<=0x39))))
			{
				// допустимый ввод
			} else if (minus &&
					(length==5) && // 5й
					((editText.getText().charAt(3)!='-') && // 3й символ не '-'
				    (c=='Ё')))
			{
				// допустимый ввод
			} else if (minus && 
					(length==4) && // 4й
					((c=='-') ||
				    ((c>=0x30) && (c<=0x39))))
			{
				// допустимый ввод
			} else if (minus && 
					(length==8) && // 8й
					((editText.getText().charAt(3)=='-') && // 3й символ- '-'
				    (c=='-')))
			{
				// допустимый ввод
			} else if (minus && 
					(length==8) && // 8й
					((editText.getText().charAt(3)>=0x30) && (editText.getText().charAt(3)<=0x39)) // 3й символ- цифра
					&& ((c>=0x30) && (c<=0x39)))// тек символ - цифра
			{
				// допустимый ввод
			} else if (!minus && 
					((length==4) || // 4й
					(length==8))  // 8й
					&& ((c>=0x30) && (c<=0x39)))// тек символ - цифра
			{
				// допустимый ввод
			} else if (!minus && 
					(length==5) // 5й
					&& ((c>=0x30) && (c<=0x39)))// тек символ - цифра
			{
				// допустимый ввод
			} else // не допустимый ввод
			{
                                // Any char not matched by a branch above is removed, and the
                                // shortened text comes back through this method.
                                Toast toast = Toast.makeText(activ, "\"" + c + "\"  - недопустимый символ!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                String tempS=new StringBuilder(editText.getText()).deleteCharAt(length-1).toString();
                                editText.setText("");
                                editText.append(tempS);
                                break;
			}			
		}
		}		
	}		
}
