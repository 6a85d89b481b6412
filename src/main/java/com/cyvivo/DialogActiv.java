/*
 * Shows a code-entry dialog whose OK button chooses a server request by the length of the entered
 * code. Eleven or more characters send an activation request. Exactly four characters send a
 * password-reset request, but only when ac.apiData was already filled by DialogGetNumPhone. Empty
 * input or Cancel hands over to DialogGetNumPhone. Both requests run as AsyncTasks that fetch JSON
 * through JSONParser and keep the first "return" entry in StartActivity's shared activs and activ
 * fields. On success they copy the returned login and password into un, pw and ac's input fields.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import static com.cyvivo.StartActivity.ac;
import static com.cyvivo.StartActivity.activ;
import static com.cyvivo.StartActivity.activs;
import static com.cyvivo.StartActivity.numClub;
import static com.cyvivo.StartActivity.pr;
import static com.cyvivo.StartActivity.pw;
import static com.cyvivo.StartActivity.typefaceMedium;
import static com.cyvivo.StartActivity.typefaceNormal;
import static com.cyvivo.StartActivity.un;
import static com.cyvivo.StartActivity.urlServer;

public class DialogActiv implements View.OnClickListener {
    private Activity activity;
    private Dialog dialog;
    /**
     * Kept as a field because the nested tasks clear it when the server answers code "0" with only
     * two keys.
     */
    private EditText etCode;

    /**
     * The dialog is built at once, but it appears only after show() is called.
     */
    DialogActiv(Activity activity){
        this.activity = activity;
        init();
    }

    private void init(){
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activ);

        TextView tvHead = (TextView) dialog.findViewById(R.id.tvHead);
        TextView tvHeadDesc = (TextView) dialog.findViewById(R.id.tvHeadDesc);
        etCode = (EditText) dialog.findViewById(R.id.etCode);
        tvHead.setTypeface(typefaceMedium);
        tvHeadDesc.setTypeface(typefaceNormal);

        TWatcherActiv inputWatcherActiv = new TWatcherActiv(activity, etCode, true);
        etCode.addTextChangedListener(inputWatcherActiv);
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        TextView butCan = (TextView) dialog.findViewById(R.id.butCan);
        butCan.setTypeface(typefaceMedium);
        butCan.setOnClickListener(this);

        TextView butOK = (TextView) dialog.findViewById(R.id.butOK);
        butOK.setTypeface(typefaceMedium);
        butOK.setOnClickListener(this);
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, told apart by view id; the ids differ, so at most one
        // branch runs per click.
        if (v.getId() == R.id.butOK ){
            String verificationCode = etCode.getText().toString();
            String urlActivOn;

            // For example, "12345678901" (11 characters) goes to activation, "1234" goes to reset,
            // "" reopens the phone dialog, and any length from 1 to 3 or from 5 to 10 shows the
            // incomplete-input message.
            if (verificationCode.length() >=  11) {
                urlActivOn = urlServer + numClub + "/api/mobile/activate/?activate_code=" + verificationCode + "&imei=" + ac.imei;
                pr("Activate: " + urlActivOn);
                new ActivOn(activity).execute(urlActivOn);
            }else{
                if (verificationCode.length() == 4){
                    // A dash in the fourth position of a four-character input is refused, so
                    // "123-" never reaches the reset request.
                    if(etCode.getText().charAt(3) == '-'){
                        ac.showMessage(activity, "Неверный формат ввода!", Toast.LENGTH_SHORT, Gravity.CENTER);
                    }else{
                        // An apiData shorter than five characters counts as not yet obtained, so
                        // the user is first sent to request it by phone number.
                        if(ac.apiData.length() < 5){
                                dialog.cancel(); // убираем показ фрагмента ввода кода
                                new DialogGetNumPhone(activity).show(); // Показываем фрагмент ввода или коррекци номера телефона
                        }else{
                            urlActivOn = urlServer + numClub + "/api/mobile/pass/reset/?verifcation_code=" + verificationCode + "&apiData=" + ac.apiData + "&imei=" + ac.imei;
                            pr("ResetPW: " + urlActivOn);
                            new ResetPW(activity).execute(urlActivOn);
                            // The dialog is cancelled right after the task starts; ResetPW shows
                            // it again when the answer is code "0" with two keys.
                            dialog.cancel();
                        }
                    }
                }else{
                    if (verificationCode.length() == 0){
                        dialog.cancel(); // убираем показ фрагмента ввода кода
                        new DialogGetNumPhone(activity).show(); // Показываем фрагмент ввода или коррекци номера телефона
                    } else {
                        ac.showMessage(activity, "Строка введена не полностью!", Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }
            }
        }
        // Cancel always replaces this dialog with the phone-number dialog.
        if (v.getId() == R.id.butCan ){
            dialog.cancel();
            new DialogGetNumPhone(activity).show();
        }
    }

    /**
     * Sends the activation GET request off the UI thread and applies the answer on the UI thread
     * in onPostExecute.
     */
    class ActivOn extends AsyncTask<String, Void, JSONObject> {
        Context context;
        private String ret_code, ret_desc, ret_login, ret_password;

        ActivOn(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... urlData) {
            // Only the first URL passed to execute is used.
            return loadFree( urlData[0]);
        }

        public JSONObject loadFree( String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            super.onPostExecute(json);
            // The response carries the login and password, so it is not logged
            pr("DialogActiv: response received");
            try {
                // A null response or a missing key throws inside this try, and the catch turns it
                // into the activation-error message.
                activs = json.getJSONArray("return");
                activ = activs.getJSONObject(0);
                ret_code = activ.getString("code");
                // Code "0" with more than two keys is treated as success carrying login and
                // password; code "0" with exactly two keys falls to the else branch, which shows
                // desc and empties the input for another try.
                if (ret_code.equals("0") && activ.length() != 2) {
                    ac.showMessage(activity, "Нажмите \"ОК\"\n для сохранения результатов!", Toast.LENGTH_LONG, Gravity.CENTER);
                    ret_login = activ.getString("login");
                    ret_password = activ.getString("password");
                    // un and pw are shared statics; writing them into ac's fields lets the user
                    // confirm with OK, as the message asks.
                    un = ret_login;
                    pw = ret_password;
                    ac.usernameET.setText(un);
                    ac.passwordET.setText(pw);
                    dialog.cancel();
                }else{
                    ret_desc = activ.getString("desc");
                    ac.showMessage(activity, ret_desc, Toast.LENGTH_LONG, Gravity.CENTER);
                    if(ret_code.equals("0") && activ.length() == 2){

                        etCode.setText("");
                    }
                }
            } catch (Exception e) {e.printStackTrace(); ac.showMessage(activity, "Ошибка при активации!", Toast.LENGTH_LONG, Gravity.CENTER); }
        }
    }

    /**
     * Follows the same flow as ActivOn for the reset endpoint, except that the two-key code "0"
     * answer reopens this dialog, which onClick cancelled when the request was sent.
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
        protected JSONObject doInBackground(String... urlData) {
            return loadFree(urlData[0]);
        }
        public JSONObject loadFree( String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }
        @Override
        protected void onPostExecute(final JSONObject json) {
            super.onPostExecute(json);

            // The response carries the login and password, so it is not logged
            pr("ResetPW: response received");
            try {
                activs = json.getJSONArray("return");
                activ = activs.getJSONObject(0);
                ret_code = activ.getString("code");

                if (ret_code.equals("0") && activ.length() != 2) {
                    ac.showMessage(activity, "Для сохранения результатов\n" +
                            "нажжмите \"ОК\"", Toast.LENGTH_LONG, Gravity.CENTER);
                    ret_login = activ.getString("login");
                    ret_password = activ.getString("password");
                    un = ret_login;
                    pw = ret_password;
                    ac.usernameET.setText(un);
                    ac.passwordET.setText(pw);
                    dialog.cancel();
                }else{
                    ret_desc = activ.getString("desc");
                    ac.showMessage(activity, ret_desc, Toast.LENGTH_LONG, Gravity.CENTER);
                    if(ret_code.equals("0") && activ.length() == 2){

                        etCode.setText("");
                        dialog.show(); // закрыт при отправке кода
                    }
                }
            } catch (Exception e) {e.printStackTrace(); ac.showMessage(activity, "Ошибка при сбросе пароля!", Toast.LENGTH_LONG, Gravity.CENTER); }
        }
    }

}
