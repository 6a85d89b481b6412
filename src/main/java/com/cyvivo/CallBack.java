/*
 * Form for requesting a call back. onClickCB checks the name and then the phone. If both pass, it
 * sends the call_back URL with the URL-encoded name, the raw phone and the imei through
 * CallBackURL. CallBackURL stores the "return" array on StartActivity.messages and shows the first
 * entry's code and description. The screen then closes, whatever the outcome.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CallBack extends Activity {
    TextView okButton, tvCancelCB;
    EditText cbName, cbTel;
    ImageView ivbackcb;
    /**
     * Static, so the last message object read stays available to other code after this screen
     * closes.
     */
    static JSONObject ms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callback);
        cbName = (EditText) findViewById(R.id.cbName);
        cbTel = (EditText) findViewById(R.id.cbTel);
        okButton = (TextView) findViewById(R.id.tvCallBackOK);
        tvCancelCB = (TextView) findViewById(R.id.tvCancelCB);
        cbName.addTextChangedListener(new TWatcher(this,cbName,15));

        cbTel.addTextChangedListener(new TWatcherActiv(this,cbTel,false));

    }

    public void onClickCancelCB(View v) {
        onBackPressed();
    }

    public void onClickCB(View v) {
        switch (v.getId()) {
            case R.id.tvCallBackOK:
                String name = cbName.getText().toString(), tel = cbTel.getText().toString();
                String urlName="";
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run; if it did, urlName would stay empty.
                    urlName = URLEncoder.encode(name,"UTF-8");
                }
                catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                boolean repeat = false;
                int len=name.length();
                // A one-character name is rejected the same way as an empty one: the field is
                // cleared and a toast is shown.
                if (len>1) {
                    // name may contain only letters and spaces
                    for(int i = 0; i < len; i++){
                        char c = name.charAt(i);
                        // Digits, hyphens and apostrophes fail this check. For example,
                        // "Anna-Maria" is rejected and the field is cleared.
                        if (!(Character.isSpaceChar(c) || Character.isLetter(c))) {
                            repeat = true;
                            break;
                        }
                    }
                    if (repeat) {
                        cbName.setText("");
                        Toast toast = Toast.makeText(this,"Имя может содержать\nТОЛЬКО\nбуквы и пробел!",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        break;
                    }
                    else {
                        // Example: "89123456789" has 11 characters and starts with '8' then '9',
                        // so it passes. "+79123456789" fails because its first character is '+'.
                        if (tel.length() > 10) {
                            if ((tel.charAt(0) == '8' || tel.charAt(0) == '7') && tel.charAt(1) == '9') {
                                // Only the name is URL-encoded; the phone text is appended as
                                // typed.
                                String url = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/call_back/?imei=" + StartActivity.ac.imei + "&name=" + urlName + "&phone=" + cbTel.getText();
                                StartActivity.pr(url);
                                new CallBackURL(this).execute(url);

                            } else {
                                Toast toast = Toast.makeText(this,"Вы ввели неверный номер сотового!",Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                            }
                        } else {
                            // A phone of 1 to 10 characters gets a "too short" message. An empty
                            // phone gets a separate "not entered" message.
                            if (tel.length() > 0) {
                                Toast toast = Toast.makeText(this,"Вы ввели короткий номер сотового!",Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                            } else {
                                Toast toast = Toast.makeText(this,"Вы не ввели Ваш номер сотового!",Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                            }
                        }
                        break;
                    }
                }
                else {
                    cbName.setText("");
                    Toast toast = Toast.makeText(this,"Вы не ввели Ваше имя!",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    break;
                }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright,R.anim.moverightoff);
    }
    /**
     * Sends the call-back request in the background, reports the server reply, and always closes
     * the form afterwards.
     */
    class CallBackURL extends AsyncTask<String, Void, JSONObject> {
        String desc,code;
        Context context;

        CallBackURL(Context context) {
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            return new JSONParserLight().http(params[0]);
        }
        @Override
        protected void onPostExecute(final JSONObject json) {
            try {
                StartActivity.pr("" + json.toString());
                StartActivity.messages = json.getJSONArray("return");
                if (StartActivity.messages.length() != 0) {
                    ms = StartActivity.messages.getJSONObject(0);
                    desc = ms.getString("desc");
                    code = ms.getString("code");
                    // Code "0" means success: the typed name is shown with the description. Any
                    // other code is shown with its description through showMessage at the bottom.
                    if (code.equals("0")) {
                        Toast.makeText(context, cbName.getText() + "!\n" + desc, Toast.LENGTH_LONG).show();
                    } else {
                        StartActivity.ac.showMessage(context, code + " - " + desc, Toast.LENGTH_LONG, Gravity.BOTTOM);
                    }
                } else {
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "SPORTCLUB / Ошибка при обработке обратного звонка", Toast.LENGTH_LONG).show();
            }
            // This is reached after success, failure and an empty array alike, so the form always
            // closes once the reply is handled.
            onBackPressed();
        }
    }

}
