/*
 * Runs a login screen that sends the entered credentials in a GET request and, when the reply is
 * plain text, keeps it as the session token and refreshes the weekly schedule. Its state lives in
 * static fields of StartActivity, EventActivity and MainActivity, which it reads and overwrites
 * rather than owning. On submit, Task fetches the reply through Http. When the current screen name
 * is "MainActivity", Task starts Free, and Free's result starts Reg, so the three run strictly in
 * that order. Free fills free-place counts into the shared schedule entries, and Reg marks the
 * registered ones, refreshes the lists, the open event screen and MainActivity's controls, then
 * closes this screen. The "setting" preferences keep the last club, timetable choice and the
 * values under save_userid and save_password.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.cyvivo.EventActivity.evFree;
import static com.cyvivo.EventActivity.evFreeImage;
import static com.cyvivo.EventActivity.evFreePicture;
import static com.cyvivo.EventActivity.evOK;
import static com.cyvivo.StartActivity.allLV;
import static com.cyvivo.StartActivity.chClubSort;
import static com.cyvivo.StartActivity.choiceTT;
import static com.cyvivo.StartActivity.clubs;
import static com.cyvivo.StartActivity.data;
import static com.cyvivo.StartActivity.dateMonday;
import static com.cyvivo.StartActivity.free;
import static com.cyvivo.StartActivity.frees;
import static com.cyvivo.StartActivity.login;
import static com.cyvivo.StartActivity.masEVTID;
import static com.cyvivo.StartActivity.masEVTREST;
import static com.cyvivo.StartActivity.masREGID;
import static com.cyvivo.StartActivity.numClub;
import static com.cyvivo.StartActivity.posSetka;
import static com.cyvivo.StartActivity.pr;
import static com.cyvivo.StartActivity.pw;
import static com.cyvivo.StartActivity.reg;
import static com.cyvivo.StartActivity.regs;
import static com.cyvivo.StartActivity.token;
import static com.cyvivo.StartActivity.un;
import static com.cyvivo.StartActivity.urlServer;

public class LoginActivity extends Activity {

    public TextView     tvBackLog, tvLoginOk, tvHelp, tvResetPW, butActiv, tvclub;
    public ImageView    ivpw;
    public LinearLayout showPass;
    public ProgressBar  pbLogin;
    /**
     * Holds the help dialog currently shown, so a new tap can dismiss it first and the Close
     * button can reach it.
     */
    public AlertDialog  dialogHelp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The two EditTexts are stored on StartActivity.ac, and Task.onPostExecute reads the
        // entered text from there. They are prefilled from un and pw, and the cursor goes to the
        // end of the username.
        StartActivity.ac.usernameET = (EditText) findViewById(R.id.username);
        StartActivity.ac.usernameET.setText(StartActivity.un);
        StartActivity.ac.usernameET.setSelection(StartActivity.ac.usernameET.getText().length());

        StartActivity.ac.passwordET = (EditText) findViewById(R.id.password);
        StartActivity.ac.passwordET.setText(StartActivity.pw);

        ivpw = findViewById(R.id.ivPW);
        showPass = findViewById(R.id.show_password);
        showPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity.pr("Тип ввода: " + StartActivity.ac.passwordET.getInputType());
                // Switches between hidden and visible password input. Any type other than
                // TEXT|PASSWORD, including the visible one, becomes TEXT|PASSWORD, and
                // TEXT|PASSWORD becomes TEXT|VISIBLE_PASSWORD.
                StartActivity.ac.passwordET.setInputType(StartActivity.ac.passwordET.getInputType() == (InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD) ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Puts the cursor back at the end of the text after the input type changes.
                StartActivity.ac.passwordET.setSelection(StartActivity.ac.passwordET.getText().length());
                // The icon is chosen from the type just set, so it always matches the current
                // state of the field.
                if (StartActivity.ac.passwordET.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    ivpw.setImageResource(R.drawable.hide_password_light_64);
                } else {
                    ivpw.setImageResource(R.drawable.show_password_64);
                }
            }
        });

        butActiv = (TextView) findViewById(R.id.tvActivation);
        butActiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogActiv alertD = new DialogActiv(LoginActivity.this);
                alertD.show();
            }
        });

        tvBackLog = (TextView) findViewById(R.id.tvBackLog);
        tvBackLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes with the same slide-right animation that onBackPressed uses.
                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });

        tvHelp = (TextView) findViewById(R.id.tvHelp);
        tvHelp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press appends "!" to pw only if it does not already end with one, so
                // repeated presses add it once. The result is shown in the field and stored under
                // save_password with apply, which writes asynchronously, unlike the commit in
                // saveSet.
                if (!pw.endsWith("!")) {
                    pw += "!";
                }
                StartActivity.ac.passwordET.setText(pw);

                SharedPreferences mSett = getSharedPreferences("setting", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSett.edit();
                editor.putString("save_password", pw);
                editor.apply();

                return true;
            }
        });
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder b_instruct = new AlertDialog.Builder(LoginActivity.this);
                b_instruct.setTitle("Информация по авторизации");
                b_instruct.setIcon(R.drawable.kraftlogo32);
                b_instruct.setCancelable(true);
                b_instruct.setMessage("\n" +
                        "Для авторизации и получения доступа к личному кабинету, необходимо ввести логин и пароль." + "\n\n" +
                        "Для получения логина и пароля необходимо получить код активации у менеджера клуба, " +
                        "предоставив ему свой номер телефона." + "\n\n" +
                        "После получения кода активации, Вам необходимо его ввести, нажав на \"Получение логина и пароля\" на данном экране." + "\n\n" +
                        "В появившемся диалоге введите код активации в формате: 123-456-789 (тире \"-\" вводить обязательно!)." + "\n\n" +
                        "Если код активации не просрочен, то логин и пароль прописываются в поля автоматически. Вам остается только нажать ОК." + "\n\n" +
                        "______________" + "\n\n" +
                        "Для сброса/обновления пароля необходимо также нажать на \"Получение логина и пароля\" " +
                        "и в появившемся диалоге набрать четырехзначный код." + "\n\n" +
                        "Если кода нет, то необходимо в диалоговом окне \"Получение логина и пароля\" нажать на \"Нет кода\" " +
                        "и перейти в диалог по вводу зарегистрированного в клубе номера телефона." + "\n\n" +
                        "Если зарегистрированный номер телефона введен правильно, то Вам придет СМС с четырехзначным кодом, " +
                        "который и необходимо ввести, как описано выше." + "\n\n" +
                        "Также как и с кодом активации, логин и пароль прописываются в поля автоматически. Вам остается только нажать ОК." + "\n\n" +
                        "______________" + "\n\n" +
                        "P.S." + "\n\n" +
                        "1. Система передачи СМС работает только в том случае, если клуб ее подключил." + "\n\n" +
                        "2. Не забудьте сохранить в блокноте телефона или в другом месте свои логин и пароль." + "\n\n" +
                        "\n\n" +
                        "\n\n" +
                        "\n" +
                        "(c) \"ООО Альфа Разработка\", 2020 год." + "\n\n");
                // Dismisses through the field, which by the time of the click refers to the dialog
                // created below.
                b_instruct.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialogHelp.dismiss();
                    }
                });

                // Dismisses any earlier dialog before the reference is replaced, so no older
                // dialog stays on screen without a way to reach it.
                if (dialogHelp != null) {
                    dialogHelp.dismiss();
                    dialogHelp = null;
                }
                dialogHelp = b_instruct.create();
                // The window attributes are read, changed to a 0.3 dim behind the dialog, and
                // written back, because the change only takes effect through setAttributes.
                WindowManager.LayoutParams win = dialogHelp.getWindow().getAttributes();
                win.dimAmount = 0.3f;
                dialogHelp.getWindow().setAttributes(win);
                dialogHelp.setCanceledOnTouchOutside(true);

                // If show throws, the error is logged and a short centred message replaces the
                // dialog.
                try {
                    dialogHelp.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    StartActivity.ac.showMessage(getApplicationContext(), "Ошибка при выводе диалога", Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        });

        tvLoginOk = (TextView) findViewById(R.id.tvLoginOk);
        tvLoginOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The user and password go through Uri.encode, so characters such as & or = cannot
                // split the query; for example "a&b" becomes "a%26b". The imei value is appended
                // as is.
                String urlList = urlServer + numClub + "/api/mobile/login/?" + "user=" + Uri.encode(StartActivity.ac.usernameET.getText().toString()) + "&pass=" + Uri.encode(StartActivity.ac.passwordET.getText().toString()) + "&imei=" + StartActivity.ac.imei;
                // The logged line carries only the URL prefix and the user, not the password.
                StartActivity.pr("LoginActivity: " + urlServer + numClub + "/api/mobile/login/?" + "user=" + StartActivity.ac.usernameET.getText());

                // This check runs after the URL is built. A space in either field stops the
                // request with a message; otherwise a Task starts with the application context.
                if (StartActivity.ac.usernameET.getText().toString().contains(" ")||StartActivity.ac.passwordET.getText().toString().contains(" ")) {
                    StartActivity.ac.showMessage(getApplicationContext(), "Пробел не допустим!", Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {

                    Task task = new LoginActivity.Task(getApplicationContext());
                    task.execute(urlList);
                }
            }
        });

        tvclub = (TextView) findViewById(R.id.tvclub);
        // If clubs.get(chClubSort) throws, the exception is only logged and the label keeps its
        // layout text.
        try {
            tvclub.setText(clubs.get(chClubSort));
        } catch (Exception e) {
            e.printStackTrace();
        }

        pbLogin = (ProgressBar) findViewById(R.id.pbLogin);

        // Persists the current shared values as soon as the screen opens, before any edit.
        saveSet();
    }

    /**
     * Writes with commit, which blocks until the write finishes. It is called here at creation and
     * again after a successful login, once un and pw hold the entered values.
     */
    public void saveSet() {
        // запоминаем последние настройки
        SharedPreferences mSett = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSett.edit();
        editor.putString("save_nclub", numClub);
        editor.putString("save_userid", un);
        editor.putString("save_password", pw);
        editor.putInt("save_itemtt", choiceTT);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pr("*** LoginActivity onResume ***");
        // Keeps the soft keyboard hidden every time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide-right exit as the back link. Reg also calls this method to close the
        // screen after a successful login.
        this.finish();
        this.overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }

    /**
     * Runs the login request off the UI thread. The stored context is not used; messages go
     * through the outer activity's getApplicationContext.
     */
    class Task extends AsyncTask<String, Void, String> {
        Context context;

        public Task(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Hides back, help and OK while the request runs. The failure branch restores
                // them; on success the screen closes instead.
                pbLogin.setVisibility(View.VISIBLE);
                tvBackLog.setVisibility(View.INVISIBLE);
                tvHelp.setVisibility(View.INVISIBLE);
                tvLoginOk.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            return load(params[0]);
        }

        public String load(String url) {
            // Issues a GET with an empty parameter list. Http returns "" if the request or the
            // read fails.
            return new LoginActivity.Http().makeHttp(url, "GET",
                    new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            pr("Получение токена: " + json);

            try {       // если не пришла инфа с сайта

                // The reply counts as a failure if it is empty, contains "error" anywhere, or
                // starts with "{", so only plain non-JSON text is taken as a token. A network
                // failure leaves makeHttp's result as "", which lands here and shows the
                // wrong-data toast.
                if(json.length()==0 || json.contains("error") || json.startsWith("{")){

                    Toast toast = Toast.makeText(getApplicationContext(), "НЕВЕРНЫЕ ДАННЫЕ!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    pbLogin.setVisibility(View.INVISIBLE);
                    tvBackLog.setVisibility(View.VISIBLE);
                    tvHelp.setVisibility(View.VISIBLE);
                    tvLoginOk.setVisibility(View.VISIBLE);

                 }else {
                    // The token keeps the trailing newline that makeHttp adds; later URLs strip it
                    // before use.
                    token = "" + json;
                    StartActivity.login = true;
                    StartActivity.un = StartActivity.ac.usernameET.getText().toString();
                    StartActivity.pw = StartActivity.ac.passwordET.getText().toString();
                    pr( "LoginActivity: "+StartActivity.un );
                    // un and pw were just set from the fields, so saveSet now stores the
                    // credentials that succeeded.
                    saveSet();
                    StartActivity.startRegistration.setText("ЛИЧНЫЙ КАБИНЕТ");
                    StartActivity.startRegistrationH.setText("ЛИЧНЫЙ КАБИНЕТ");
                    // Only when the current screen name is "MainActivity" does the Free and Reg
                    // chain run. In that case the progress bar stays visible until Reg closes this
                    // screen; otherwise it is hidden and the screen closes at once.
                    if ( StartActivity.ac.currentNameActivity.equals("MainActivity") ) {

                        MainActivity.idNum.setText(MessageFormat.format("{0}", StartActivity.ac.usernameET.getText()));
                        // The length check keeps token.length() - 1 from going negative, which
                        // would make new char[-1] throw.
                        if (StartActivity.login && token.length() != 0) {

                            // Copies every character but the last, dropping the "\n" that makeHttp
                            // appends. For example, "abc\n" has length 4, so three chars, "abc",
                            // are copied.
                            char[] tokenChars = new char[token.length() - 1];
                            token.getChars(0, token.length() - 1, tokenChars, 0);
                            // "=".concat(...) binds before the + chain, so the query gets
                            // "&<numClub>=abc", with numClub as the parameter name. The year gets
                            // 1900 added and the month 1 added, with no zero padding, so a month
                            // index of 2 appears as "-3-".
                            String urlFree = urlServer + numClub + "/api/mobile/events/available/?type_tt=week&" + numClub + "=".concat(String.valueOf(tokenChars)) + "&date_tt=" + (dateMonday.getYear() + 1900) + "-" + (dateMonday.getMonth() + 1) + "-" + dateMonday.getDate() + "&imei=" + StartActivity.ac.imei;
                            pr("Free: " + urlFree);
                            // Free receives this Task only to pass it on to Reg.
                            new Free(this).execute(urlFree);
                        }

                    } else {
                        pbLogin.setVisibility(View.INVISIBLE);
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
                // Any exception in the success path is only logged, and the controls stay as they
                // are.
                e.printStackTrace();
            }
        }
    }

    /**
     * A new Http is created for each call, so is starts null and result starts "" every time.
     */
    class Http {
        InputStream is     = null;
        String      result = "";

        public String makeHttp(String url, String method,
                               List<NameValuePair> params) {
            try {

                // Only the exact strings "POST" and "GET" send anything; any other method leaves
                // is null. The parameter list is used only by POST.
                if (method.equals("POST")) {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost          httpPost   = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(params));

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity   httpEntity   = httpResponse.getEntity();
                    is = httpEntity.getContent();
                } else if (method.equals("GET")) {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet           httpGet    = new HttpGet(url);

                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity   httpEntity   = httpResponse.getEntity();
                    is = httpEntity.getContent();
                }

            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                // Request errors are only logged. The stream stays null, so the read below fails
                // and the result stays "".
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Reads the body as UTF-8, line by line, through an 8-char buffer. Each line gets
                // "\n" appended, the last one included, so a body "abc" becomes "abc\n". A null
                // stream throws here and is caught below.
                BufferedReader reader  = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                StringBuilder  builder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                // The stream is closed only when reading succeeds.
                is.close();
                result = builder.toString();

            } catch (Exception e) {
                // On any read failure, the error is logged and result keeps its earlier value,
                // which is "" for a fresh instance.
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }
            return result;
        }
    }

    /* Происходит всегда первой */
    class Free extends AsyncTask<String, Void, JSONObject> {

        private String evtId, evtRest, evtMembers;
        private int posInList = 0;
        /**
         * Holds the Task only so it can be handed to Reg.
         */
        LoginActivity.Task context;

        public Free(LoginActivity.Task context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return loadFree(params[0]);
        }

        public JSONObject loadFree(String urlFree) {
            return new JSONParser().makeHttpRequestFree(urlFree, "GET", new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(JSONObject resultJsonFree) {
            super.onPostExecute(resultJsonFree);

            // Clears both lists before refilling them, so entries from an earlier load do not
            // remain.
            masEVTID.clear();
            masEVTREST.clear();

            try {
                // A reply without events_available gives an empty array, so every schedule entry
                // below gets the "  " marker.
                frees = resultJsonFree.getJSONArray("events_available");
            } catch (JSONException e) {
                frees = new JSONArray();

            }
            // The first malformed entry stops the loop, and the entries before it are kept.
            // add(posInList, ...) lines up with the index because the lists were just cleared and
            // are filled in order.
            for (posInList = 0; posInList < frees.length(); posInList++) {
                try { /* соберем информацию о числе "свободных мест" */
                    free = frees.getJSONObject(posInList);

                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
                try {
                    evtId = free.getString("evt_id");
                    evtRest = free.getString("evt_rest");
                    evtMembers = free.getString("evt_members");
                    masEVTID.add(posInList, evtId);
                    masEVTREST.add(posInList, evtRest);

                } catch (NumberFormatException | JSONException e) {
                    break;
                }
            }
            // For each schedule entry, a linear search finds the first matching evt_id, and its
            // evt_rest at the same index is taken. For example, id "17" with masEVTID ["12","17"]
            // gives pos 1, so masEVTREST.get(1) is used.
            for (int i=0;i<StartActivity.data.size();i++){
                String tmp=StartActivity.data.get(i).strEvtId;
                boolean found = false;
                int pos=0;
                for (int j=0;j<StartActivity.masEVTID.size();j++) {
                    if (tmp.equals(StartActivity.masEVTID.get(j))) {
                        found=true;
                        pos=j;
                        break;
                    }
                }
                if(!found){
                    // Two spaces mark an entry with no free-place data; Reg's event-screen update
                    // shows it as a lock.
                    StartActivity.data.get(i).strPlaces="  ";
                }else {
                    StartActivity.data.get(i).strPlaces=StartActivity.masEVTREST.get(pos);
                }
            }

            // Drops the token's trailing newline the same way Task does before building its URL.
            char[] tokenChars = new char[token.length()-1];
            token.getChars(0, token.length() - 1, tokenChars, 0);
            String urlReg = urlServer + numClub + "/api/mobile/events/registered/?type_tt=week&" + numClub + "=".concat(String.valueOf(tokenChars)) + "&date_tt=" + (dateMonday.getYear() + 1900) + "-" + (dateMonday.getMonth() + 1) + "-" + dateMonday.getDate() + "&imei=" + StartActivity.ac.imei;
            pr("Reg: " + urlReg);
            // Starts the second request only after the free-place data is merged, passing the same
            // Task on.
            new Reg(context).execute(urlReg);
        }
    }

 /* Происходит второй */
    class Reg extends AsyncTask<String, Void, JSONObject> {

        private String evtId;
        LoginActivity.Task context;

        public Reg(LoginActivity.Task context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return loadFree(params[0]);
        }

        public JSONObject loadFree(String urlFree) {
            return new JSONParser().makeHttpRequestFree(urlFree, "GET", new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(JSONObject resultJsonFree) {
            super.onPostExecute(resultJsonFree);
            // Clears the registered ids before the new reply is parsed.
            masREGID.clear();

            try {
                // A missing events_registered gives an empty array, which takes the "no registered
                // classes" log branch.
                regs = resultJsonFree.getJSONArray("events_registered");
            } catch (JSONException e) {
                regs = new JSONArray();

            }
            if (regs.length() != 0 ) {

                // The loop stops at the first malformed entry, and the ids collected before it are
                // kept.
                for (int i = 0; i < regs.length(); i++) {
                    try {
                        reg = regs.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                    try {
                        evtId = reg.getString("evt_id");
                    } catch (NumberFormatException | JSONException e) {
                        break;
                    }
                    masREGID.add(i, evtId);
                    pr(i + " " + masREGID.get(i));
                }

                // Each schedule entry whose id is in masREGID gets strWri " ". Entries with no
                // match keep their current strWri, and the event screen treats "" as not
                // registered (blue) and anything else as registered (green).
                for(int i=0;i<data.size();i++){
                    for(int j=0;j<masREGID.size();j++){
                        if(data.get(i).strEvtId.equals(masREGID.get(j))){
                            data.get(i).strWri=" ";
                        }
                    }
                }
            }else pr("Login - Нет зарегистрированных занятий ");

            // Refreshes the list only after both the free-place pass and the registration pass
            // have updated data.
            StartActivity.adapter.notifyDataSetChanged();
            // setAllColor runs only when allLV is set.
            if ( allLV ) MainActivity.setAllColor(getApplicationContext());

            // The success toast shows only while login is true.
            if(login) Toast.makeText(getApplicationContext(), "ВЫ АВТОРИЗОВАНЫ!", Toast.LENGTH_SHORT).show();

            if (evOK != null) evOK.setText("Запись");
            // The event screen is updated only when evFree exists and its context, cast to
            // EventActivity, is not finishing; it then reflects data.get(posSetka).
            if (evFree != null && !((EventActivity) evFree.getContext()).isFinishing()) { // экран занятия открыт
                if (data.get(posSetka).strWri.equals("")) {
                    evFreePicture.setImageResource(R.drawable.bluecircle64);
                } else {
                    evFreePicture.setImageResource(R.drawable.greencircle64);
                }
                String str = data.get(posSetka).strPlaces;
                // "unlimit" shows an infinity icon and "  " a lock. Any other value shows the
                // count as text with the image cleared through resource 0.
                if (str.equals("unlimit")) {
                    evFree.setText("");
                    evFreeImage.setImageResource(R.drawable.infinity64_light);
                } else if (str.equals("  ")) {
                    evFree.setText("");
                    evFreeImage.setImageResource(R.drawable.lock64_light);
                } else {
                    evFree.setText(data.get(posSetka).strPlaces);
                    evFreeImage.setImageResource(0);
                }
            }

            // Re-enables MainActivity's buttons and calendar, hides its progress bar, and closes
            // this screen with the slide animation.
            MainActivity.buttonsOn();
            MainActivity.ivHomeCal.setEnabled(true);
            MainActivity.mainPB.setVisibility(View.INVISIBLE);
            onBackPressed();
        }
    }

}
