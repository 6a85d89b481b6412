/*
 * Keeps an amount field to digits with at most one dot and at most maxLen (8) chars. Each accepted
 * text is copied to StartActivity.curAddDeposit, which becomes empty when the field is cleared.
 * Overlong text is cut, and bad text is repaired by delErrorSymbol. Both results are written back
 * through setText and append, which run this watcher again, so the result is checked before it is
 * stored.
 */
package com.cyvivo;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

public class TWatcherDeposit implements TextWatcher {

	public EditText editText;
	Activity activ;
	int length;
	char lastChar;
	char firstChar;
	int maxLen;
	
	public TWatcherDeposit(Activity a, EditText editText) {
		activ = a;
        this.editText=editText;
    }
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		Editable sEdit = editText.getText();
		length=sEdit.length();
		if (length>0){
			firstChar=sEdit.charAt(0);
			maxLen=8;   // максимальная длина суммы

			lastChar=sEdit.charAt(length-1);
			// The length check comes first: nine digits lose the ninth, and the cut text is then
			// validated on the next pass.
			if (length>maxLen) {
				String tempS=sEdit.subSequence(0, maxLen).toString();
				editText.setText("");
				editText.append(tempS);
				StartActivity.ac.showMessage(activ, "Превышение длины строки!\nМаксимально: " + maxLen, Toast.LENGTH_SHORT, Gravity.CENTER);
			}else if(isLegalString(sEdit.toString())) // все хорошо
			{
				// The amount is stored only after it passes the check, so curAddDeposit never
				// holds text that failed it.
				StartActivity.curAddDeposit = sEdit.toString();
			}else{
				StartActivity.ac.showMessage(activ, "\"" + lastChar + "\"" + "  - недопустимый символ!", Toast.LENGTH_SHORT, Gravity.CENTER);
				String tempS=delErrorSymbol(sEdit.toString());
				editText.setText("");
				editText.append(tempS);
			}
		} else StartActivity.curAddDeposit = ""; // поле очищено: суммы нет


	}

	private boolean isLegalString(String inputS) {
		int len = inputS.length();
		int i=0;
		// Empty text is never a legal amount, nor one with a second dot such as "1.2.3".
		if (len == 0) return false;
		char tmp;
		for (i=0; i<len; i=i+1) {
			tmp = inputS.charAt(i) ;
			// indexOf gives the first dot's index, so a dot found at any other index is a repeat.
			if (tmp == 0x2e && inputS.indexOf(0x2e) != i) return false; // вторая точка
			if (!((tmp == 0x2e)|| // . - точка
					((tmp >= 0x30) && (tmp <= 0x39)))) {
							return false;
				}
		} // for
		return true;

	}

	// удаляет все вхождения первого недопустимого символа
	private String delErrorSymbol(String s) {
		int len = s.length();
		int i=0;
		char tmp;
		for (i=0; i<len; i=i+1) {
			tmp = s.charAt(i) ;
			// Only that one repeated dot is removed: "1.2.3" becomes "1.23".
			if (tmp == 0x2e && s.indexOf(0x2e) != i) return s.substring(0, i) + s.substring(i + 1); // вторая точка

			if (!((tmp == 0x2e)|| // . - точка
					((tmp >= 0x30) && (tmp <= 0x39)))) {

				// Every copy of the first bad char is removed at once, so "1a2a" becomes "12".
				return s.replace(""+tmp,"");
			}
		} // for
		return s;
	}



}
