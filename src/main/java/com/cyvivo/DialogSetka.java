/*
 * Shows a registration dialog for one event time slot, checks the entered name and mobile number,
 * and sends a check-in GET request. The request carries the event id, the hour and minute split
 * from time, the URL-encoded name, the phone, ac.imei, ac.addWareId and, when it is not empty,
 * ac.related_ware_id. The CheckedIn task shows EventPersonalActivity's progress bar while the
 * request runs. It stores the first "return" entry in StartActivity's shared fields. On code "0"
 * it thanks the user, closes the dialog and goes back.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static com.cyvivo.StartActivity.pr;

public class DialogSetka implements View.OnClickListener {
    private Activity activity;
    private Dialog dialog;
    private TextView tvHeadReg2;
    private EditText etName, etTel;
    private TWatcherPhone phoneWatcher;
    private TWatcher nameWatcher;
    private TextView butOK;
    /**
     * time must contain a colon, because onClick splits it into hour and minute around the first
     * one.
     */
    private String time, evtId;

    public DialogSetka(Activity activity, String time, String evtId) {
        this.activity = activity;
        this.time = time;
        this.evtId = evtId;
        init(time);
    }

    private void init(String time) {
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setka);

        tvHeadReg2 = (TextView) dialog.findViewById(R.id.tvHeadReg2);
        etName = (EditText) dialog.findViewById(R.id.etName);
        etTel = (EditText) dialog.findViewById(R.id.etTel);
        butOK = (TextView) dialog.findViewById(R.id.butOK);

        // For time "18:30" the title reads "РЕГИСТРАЦИЯ на 18:30".
        tvHeadReg2.setText(MessageFormat.format("РЕГИСТРАЦИЯ на {0}", time));
        nameWatcher = new TWatcher(activity, etName, 15);
        etName.addTextChangedListener(nameWatcher);
        phoneWatcher = new TWatcherPhone(activity, etTel);
        etTel.addTextChangedListener(phoneWatcher);

        butOK.setOnClickListener(this);
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butOK ) {
            // For "18:30", pos is 2, giving hour "18" and minute "30".
            int pos = time.indexOf(":");
            String hour = time.substring(0,pos);
            String minute = time.substring(pos+1);
            String name = etName.getText().toString();
            String urlName = "";
            String phone = etTel.getText().toString();
            // UTF-8 is a charset every Java platform must support, so this catch does not fire in
            // practice; the encoded name is used only in the URL.
            try {urlName = URLEncoder.encode(name, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
            // Names of zero or one character take the else branch, which clears the field and asks
            // for a name.
            if (name.length() > 1){
                boolean notOk = false;
                // Every character must be a space or a letter; "Anna Maria" passes, while "Anna2"
                // clears the field.
                for (int i=0;i<name.length();i++){
                    if (!Character.isSpaceChar(name.charAt(i)) && !Character.isLetter(name.charAt(i))){
                        notOk = true;
                        break;
                    }
                }
                if (notOk){
                    etName.setText("");
                            Toast toast = Toast.makeText(activity, "Имя может содержать\nТОЛЬКО\nбуквы и пробел!", Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                }else {
                    // The phone needs at least 11 characters and must begin with "89" or "79";
                    // "89161234567" passes, while "84951234567" is refused as not a mobile number.
                    if (phone.length() > 10) {
                        if (!((phone.charAt(0) == '8' || phone.charAt(0) == '7') && phone.charAt(1) == '9')) {
                            Toast toast = Toast.makeText(activity, "Вы ввели неверный номер сотового!", Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                        } else {
                            String urlCheckedIn = StartActivity.urlServer + StartActivity.numClub +
                                    "/api/mobile/events/checked-in/?evt_id=" + evtId + "&hour=" + hour + "&minute=" + minute + "&name=" + urlName + "&phone=" + etTel.getText() + "&imei=" + StartActivity.ac.imei;
                            String w_id = "&ware_id=" + StartActivity.ac.addWareId;
                            urlCheckedIn += w_id;

                            // ware_id is always appended, but related_ware_id only when it is not
                            // empty.
                            if(StartActivity.ac.related_ware_id.length()!=0) {
                                String r_w_id = "&related_ware_id=" + StartActivity.ac.related_ware_id;
                                urlCheckedIn += r_w_id;
                            }

                            pr("Регистрация НЕ авторизованного клиента: " + urlCheckedIn);
                            // The watchers are detached before the dialog is cancelled, so later
                            // changes to these fields no longer reach them.
                            etName.removeTextChangedListener(nameWatcher);
                            etTel.removeTextChangedListener(phoneWatcher);
                            new CheckedIn(activity).execute(urlCheckedIn);
                            dialog.cancel();
                        }
                    } else  if (phone.length() > 0){
                        Toast toast = Toast.makeText(activity, "Вы ввели короткий номер сотового!", Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                    } else{
                        Toast toast = Toast.makeText(activity, "Вы не ввели Ваш номер сотового!", Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                    }
                }
            }else {
                etName.setText("");
                Toast toast = Toast.makeText(activity, "Вы не ввели Ваше имя!", Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0); toast.show();
            }
        }
    }

    /**
     * Sends the check-in request off the UI thread and reports the server's answer with toasts.
     */
    class CheckedIn extends AsyncTask<String, Void, JSONObject> {
        Context context;
        private String ret_code, ret_desc;

        public CheckedIn(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown here and hidden at the end of onPostExecute.
            EventPersonalActivity.pbEP.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... urlData) {
            return loadFree(urlData[0]);
        }

        public JSONObject loadFree( String url) {return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());}

        @Override
        protected void onPostExecute(final JSONObject json) {
            super.onPostExecute(json);
            pr(json.toString());

            try {
                StartActivity.activs = json.getJSONArray("return");
                StartActivity.activ = StartActivity.activs.getJSONObject(0);
                ret_code = StartActivity.activ.getString("code");
            } catch (JSONException e) {e.printStackTrace();}
            // ret_code stays null when the answer cannot be parsed, and that case produces the
            // generic registration error.
            if(ret_code == null) {
                Toast toast = Toast.makeText(activity, "Ошибка при регистрации", Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
            } else if(ret_code.equals("0")) {
                Toast toast = Toast.makeText(activity, "Спасибо!\nС Вами свяжутся для уточнения данных.", Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                dialog.cancel();
                // After a successful registration the calling screen is also left, as if Back had
                // been pressed.
                activity.onBackPressed();
            }else{
                try {
                    ret_desc = StartActivity.activ.getString("desc");
                } catch (JSONException e) {e.printStackTrace();}
                // When desc is missing, ret_desc stays null and the toast shows the text "null"
                // ahead of the error code.
                Toast toast = Toast.makeText(activity, ret_desc + "\n" + "Код ошибки: " + ret_code, Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
            }
            EventPersonalActivity.pbEP.setVisibility(View.INVISIBLE);
        }
    }
}
