/*
 * Asks for a numeric verification code and sends it, with apiData and imei, to the password-reset
 * endpoint. The dialog closes as soon as the request starts. ResetPW runs the request in the
 * background and then, on the UI thread, reads the first element of the "return" array. A non-zero
 * code shows the server's desc. Code 0 with exactly two fields shows desc and reopens the dialog
 * with an empty field. Any other answer gives a login and password that are stored in
 * StartActivity, saved to the "setting" preferences and put into the login form. Cancel closes
 * this dialog and opens DialogGetNumPhone instead.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class DialogResetPW {
	private Dialog dialog;
	private Activity activity;
	private EditText etCode;

	DialogResetPW(Activity activity) {
		this.activity = activity;
		init();
	}

	// Инициализация
	private void init() {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_reset_pw);

		// Задний фон диалога надо тоже затемнить (ниже)
		WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
		// Dims the activity behind the dialog by 40 percent.
		wlp.dimAmount = 0.4f;
		dialog.getWindow().setAttributes(wlp);

		TextView tvResetHead=(TextView) dialog.findViewById(R.id.tvResetHead);
		TextView tvResetHeadDesc=(TextView) dialog.findViewById(R.id.tvResetHeadDesc);
		etCode = (EditText) dialog.findViewById(R.id.etResetCode);

		// Фильтр для поля ввода
		TWatcherDigits tWatcher = new TWatcherDigits(activity, etCode, 6);
		// The watcher gets the field and the limit 6; the OK handler separately asks for at least
		// 4 characters.
		etCode.addTextChangedListener(tWatcher);

		// Переключаем экранную клавиатуру
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open while the dialog is still being built, before show().
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		tvResetHead.setTypeface(StartActivity.typefaceMedium);
		tvResetHeadDesc.setTypeface(StartActivity.typefaceNormal);

		TextView butResetCan=(TextView) dialog.findViewById(R.id.butResetCan);
		butResetCan.setTypeface(StartActivity.typefaceMedium);
		// Cancel goes back to the phone number step by opening a new DialogGetNumPhone.
		butResetCan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Закрываем диалог
				dialog.cancel();
				// Показываем диалог
				new DialogGetNumPhone(activity).show();
			}
		});

		TextView butResetOK=(TextView) dialog.findViewById(R.id.butResetOK);
		butResetOK.setTypeface(StartActivity.typefaceMedium);
		butResetOK.setOnClickListener(new View.OnClickListener() {
  			@Override
			public void onClick(View v) {
				String strCode = etCode.getText().toString(); // Введёный код
				// Fewer than 4 characters sends nothing: "123" only shows this toast and keeps the
				// dialog open.
				if (strCode.length() < 4) {
					StartActivity.ac.showMessage(activity, "Код введен не полностью!", Toast.LENGTH_SHORT, Gravity.CENTER);
				} else {
					StartActivity.ac.showMessage(activity, "Выполнение ...", Toast.LENGTH_SHORT, Gravity.CENTER);
					// Полный адрес запроса
					String urlfull =  StartActivity.urlServer+ StartActivity.numClub
							+"/api/mobile/pass/reset/?"
							+"verifcation_code="+ strCode
							+"&apiData="+StartActivity.ac.apiData
							+"&imei="+ StartActivity.ac.imei;
					// The log hides apiData by replacing its exact value with ***.
					StartActivity.pr("DialogResetPW: "+ urlfull.replace("&apiData="+StartActivity.ac.apiData, "&apiData=***"));
					// The dialog closes right after the task starts; onPostExecute may show it
					// again.
					new ResetPW(activity).execute(urlfull);
					// Закрываем диалог
					dialog.cancel();
				}
			}
		});

	}

	// Показываем диалог
	public void show(){
		dialog.show();
	}

	/**
	 * An inner class, so it can reach this dialog's etCode and dialog when the reply arrives.
	 */
	class ResetPW extends AsyncTask<String, Void, JSONObject> {
		Context context;
		private String ret_code, ret_desc, ret_login, ret_password;

		public ResetPW(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... uri) {
			// Only the first URL passed to execute is used.
			return loadFree(uri[0]);
		}

		public JSONObject loadFree(String uri) {
			// GET with an empty parameter list, because every parameter is already in the URL.
			return new JSONParser().makeHttpRequestFree(uri, "GET",
					new ArrayList<>()
			);
		}

		// Обработка полученных данных
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);

			// Ответ содержит логин и пароль, поэтому в лог выводим только число полей
			StartActivity.pr("DialogResetPW: ответ получен, полей: "+json.length());
			try {
				// Keeps the array and its first object in StartActivity's static fields instead of
				// local variables.
				StartActivity.activs = json.getJSONArray("return");
				StartActivity.activ = StartActivity.activs.getJSONObject(0);
				ret_code = StartActivity.activ.getString("code");
				// Three outcomes: a non-zero code shows desc; code 0 with exactly two fields (code
				// and desc) shows desc and reopens the dialog; code 0 with more fields is a
				// success that carries login and password.
				if (! ret_code.equals("0") || StartActivity.activ.length() == 2) { // 0 - значит всё нормально
					ret_desc = StartActivity.activ.getString("desc");
					StartActivity.ac.showMessage(activity, ret_desc, Toast.LENGTH_LONG, Gravity.CENTER);
					if (ret_code.equals("0") && StartActivity.activ.length() == 2 ) {
						// Убрать код в поле ввода и снова показать диалог, закрытый при отправке кода
						etCode.setText("");
						// Reopens the dialog that was closed when the code was sent, so the user
						// can type the code again.
						dialog.show();
					}
				} else {
					StartActivity.ac.showMessage(activity, "Для сохранения результатов"+"\nнажжмите \"ОК\"", Toast.LENGTH_LONG, Gravity.CENTER);
					ret_login = StartActivity.activ.getString("login");
					ret_password = StartActivity.activ.getString("password");

					// Запись в переменные
					StartActivity.un = ret_login;
					StartActivity.pw = ret_password;

					// !!! Запись в память аккаунт пользователя
					SharedPreferences.Editor ed = context.getSharedPreferences("setting", Activity.MODE_PRIVATE).edit();
					ed.putString("save_nclub", StartActivity.numClub);
					ed.putString("save_userid", StartActivity.un);
					ed.putString("save_password", StartActivity.pw);
					ed.putInt("save_itemtt", StartActivity.choiceTT);
					// Club number, login, password and choiceTT are all written in one synchronous
					// commit to the "setting" preferences file.
					ed.commit();

					// Выводим на экран
					StartActivity.ac.usernameET.setText(StartActivity.un);
					// Puts the new login and password into StartActivity.ac's form fields.
					StartActivity.ac.passwordET.setText(StartActivity.pw);

					// Закрываем диалог
					dialog.cancel();
				}

			} catch (Exception e) {
				// A missing key or malformed JSON ends here and shows a general error toast; the
				// dialog stays closed.
				e.printStackTrace();
				StartActivity.ac.showMessage(activity, "Ошибка при сбросе пароля!", Toast.LENGTH_LONG, Gravity.CENTER);
			}
		} // onPostExecute
	}
}
