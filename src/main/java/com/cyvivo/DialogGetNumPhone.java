/*
 * Shows a dialog that takes a phone number and asks the server to send a reset or update code by
 * SMS. OK refuses inputs shorter than 11 characters; otherwise it starts GetApiData with a
 * reset_request URL built from urlServer, numClub, the phone and ac.imei. On code "0" the task
 * stores the returned apiData and the phone on ac, then swaps this dialog for DialogResetPW. Any
 * other code shows the server's desc text. The reset flow in DialogActiv needs that stored
 * apiData.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import static com.cyvivo.StartActivity.typefaceMedium;
import static com.cyvivo.StartActivity.typefaceNormal;
import static com.cyvivo.StartActivity.urlServer;

public class DialogGetNumPhone {
    private Activity activity;
    private Dialog dialog;
    private EditText etCode;

    public DialogGetNumPhone(Activity activity){
        this.activity = activity;
        init();
    }

    private void init(){
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_get_num_phone);

        // Dim the screen behind the dialog
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // dimAmount ranges from 0 (no dimming) to 1 (fully dark), so 0.4 darkens the screen behind
        // the dialog moderately.
        params.dimAmount = 0.4f;
        dialog.getWindow().setAttributes(params);

        TextView tvGetNumPhoneDesc = (TextView) dialog.findViewById(R.id.tvGetNumPhoneDesc);
        tvGetNumPhoneDesc.setTypeface(typefaceNormal);

        etCode = (EditText) dialog.findViewById(R.id.etGetNumPhoneCode);
        TWatcherPhone inputWatcherPhone = new TWatcherPhone(activity, etCode);
        etCode.addTextChangedListener(inputWatcherPhone);

        TextView butOK = (TextView) dialog.findViewById(R.id.butGetNumPhoneOK);
        butOK.setTypeface(typefaceMedium);
        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw field text is measured, so an 11-character entry such as an 11-digit
                // number is the shortest accepted input.
                if (etCode.getText().length() < 11) {
                    ac.showMessage(activity, "Номер телефона введен не верно!", Toast.LENGTH_LONG, Gravity.CENTER);
                } else {
                    // This notice appears before the request is sent, so it also shows when the
                    // server later answers with an error.
                    ac.showMessage(activity, "Запрос на получение СМС с кодом сброса/обновления пароля отправлен", Toast.LENGTH_LONG, Gravity.CENTER);

                    String urlGetApiData = urlServer + numClub + "/api/mobile/pass/reset_request/?phone=" + etCode.getText().toString()
                            + "&imei=" + ac.imei;
                    pr("Active: " + urlGetApiData);
                    new GetApiData(activity).execute(urlGetApiData); // Запрашиваем код сброся ароля по телеофноному номеру
                }
            }
        });
    }

    /**
     * Sends the reset_request GET off the UI thread and handles the JSON answer on the UI thread.
     */
    class GetApiData extends AsyncTask<String, Void, JSONObject> {
        Context context;
        private String ret_code, ret_desc, api_data, ret_password;

        public GetApiData(Context context) {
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

                pr("DialogGetNumPhone: " + json.toString());
            try {
                activs = json.getJSONArray("return");
                activ = activs.getJSONObject(0);
                ret_code = activ.getString("code");
                // Code "0" means the SMS was requested; the apiData saved here is what DialogActiv
                // later checks for a length of at least five.
                if (ret_code.equals("0")) {
                    ac.apiData = activ.getString("apiData");
                    // The phone is read from the field when the answer arrives, so it records the
                    // text present at that moment.
                    ac.apiPhone = etCode.getText().toString();
                    dialog.cancel();
                    new DialogResetPW(activity).show();
                }else{
                    ret_desc = activ.getString("desc");
                    ac.showMessage(activity, ret_desc, Toast.LENGTH_LONG, Gravity.CENTER);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ac.showMessage(activity, "Ошибка при получении кода!", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    public void show(){
        dialog.show();
    }

}
