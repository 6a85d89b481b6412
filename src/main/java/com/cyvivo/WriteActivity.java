/*
 * Sign-up form for an event. onCreate fills the name and phone from the private file
 * namephone.txt. The button checks the input and sends a check-in request through WriteURL. The
 * event id comes from StartActivity.data at StartActivity.posSetka. When the reply has a non-empty
 * "return" array, the name and phone are saved and the reply text is shown, and code "0" also
 * calls MainActivity.writeCalendar. The screen closes after any reply.
 */
package com.cyvivo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WriteActivity extends Activity {

    TextView wrBack, wrButton;
    EditText wrName, wrTel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write);
        // Кнопка Назад
        wrBack = (TextView) findViewById(R.id.wrBack);
        wrBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });
       // ИМЯ
        wrName = (EditText) findViewById(R.id.wrName);
        // ТЕЛЕФОН
        wrTel = (EditText) findViewById(R.id.wrTel);
        // КНОПКА ЗАПИСАТЬСЯ
        wrButton = (TextView) findViewById(R.id.wrButton);

        // Проверка и чтение имени и номера телефона из файла
        String namephone = readNamePhoneFromFile();
        // The file holds "&name=X&phone=Y". For "&name=Ann&phone=89123456789", bn is 1 and bp is
        // 10, so the name is substring(6, 9) = "Ann" (the -1 drops the '&') and the phone starts
        // at index 16. Both markers must be present.
        if(namephone.length() != 0) {
            int bn = namephone.indexOf("name=");
            int bp = namephone.indexOf("phone=");
            wrName.setText("");
            wrName.append(namephone.substring(bn + 5, bp - 1));
            wrTel.setText("");
            wrTel.append(namephone.substring(bp + 6, namephone.length()));
        }
        // Проверка имени
        wrName.addTextChangedListener(new TWatcher(this, wrName, 15));
        // Проверка телефона
        wrTel.addTextChangedListener(new TWatcherActiv(this, wrTel, false));
    }

    // КЛИК на кнопке wrButton - Записаться
    public void onClickWrite(View v) {
        // Only wrButton is handled; clicks with any other id do nothing.
        switch (v.getId()) {
            case R.id.wrButton:
                // ИМЯ
                String sName = wrName.getText().toString();
                // URLEncoder.encode
                String urlName = "";
                try {
                    // Encodes the name for the query string, so a space becomes "+".
                    urlName = URLEncoder.encode(sName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // ТЕЛЕФОН
                String phone = wrTel.getText().toString();
                // можно набрать только буквы и пробел
                if (sName.length() > 1) {
                    boolean f = false;
                    for (int i = 0; i < sName.length(); i++) {
                        char ch = sName.charAt(i);
                        // Any character that is neither a letter nor a space character, such as a
                        // digit or punctuation, rejects the whole name.
                        if (!Character.isSpaceChar(ch) && !Character.isLetter(ch)) {
                            f = true;
                            break;
                        }
                    }
                    // не годится
                    if (f) {
                        wrName.setText("");
                        Toast toast = Toast.makeText(this, "Имя может содержать\nТОЛЬКО\nбуквы и пробел!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    // годится
                    }else{
                        // The phone must be longer than 10 characters and start with "89" or "79".
                        // "89123456789" (11 characters) passes, while "9123456789" (10) gets the
                        // too-short message.
                        if (phone.length() > 10){
                            // номер телефона начинается с 89 или 79
                            if ((phone.charAt(0) == '8' || phone.charAt(0) == '7') && phone.charAt(1) == '9') {
                                // строка запроса
                                String surl = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/checked-in/?evt_id=" + StartActivity.data.get(StartActivity.posSetka).strEvtId + "&name=" + urlName + "&phone=" + wrTel.getText() + "&imei=" + StartActivity.ac.imei;
                                StartActivity.pr(surl);
                                // СТАРТ ЗАПРОСА
                                new WriteURL(this).execute(surl);

                            } else {
                                Toast toast = Toast.makeText(this, "Вы ввели неверный номер сотового!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else if (phone.length() > 0) {
                            Toast toast = Toast.makeText(this, "Вы ввели короткий номер сотового!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else{
                            Toast toast = Toast.makeText(this, "Вы не ввели Ваш номер сотового!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }else{
                    wrName.setText("");
                    Toast toast = Toast.makeText(this, "Вы не ввели Ваше имя!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
        }
    }

    // Сохранение имени и номера телефона
    public void writeNamePhoneToFile(){
        try {
            // MODE_PRIVATE replaces the file each time, so only the last name and phone pair is
            // kept.
            FileOutputStream fosnamephone = openFileOutput("namephone.txt", MODE_PRIVATE);
            OutputStreamWriter wnamephone = new OutputStreamWriter(fosnamephone);
            // Written in the exact format that onCreate parses: name before phone, each preceded
            // by '&'.
            String cs = "&name=" + wrName.getText().toString() + "&phone=" + wrTel.getText();
            wnamephone.write(cs);
            wnamephone.close();

        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable tw){
            Toast.makeText(getApplicationContext(), "Ошибка при сохранении имени и номера телефона: " + tw.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // Чтение имени и номера телефона
    public String readNamePhoneFromFile() {
        String s = "";
        try {
            FileInputStream fisnamephone = openFileInput("namephone.txt");
            InputStreamReader risnamephone = new InputStreamReader(fisnamephone);
            // Reads in chunks of up to 100 chars and appends each to s until read returns -1.
            char[] cts = new char[100];
            int n;
            // Read the content in the InputStream
            while ((n = risnamephone.read(cts)) != -1) {
                s += String.copyValueOf(cts, 0, n);
            }
            risnamephone.close();
            return s;

        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable tw){
            Toast.makeText(getApplicationContext(), "Ошибка чтения файла: " + tw.toString(), Toast.LENGTH_SHORT).show();
        }
        return "";
    }



    // JSON
    static JSONObject msg;
    // HTTP
    class WriteURL extends AsyncTask<String, Void, JSONObject> {
        Activity a;
        String desc, code;
        public WriteURL(Activity activity){
            this.a = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonObject = null;
            JSONParserLight jp = new JSONParserLight();
            jsonObject = jp.http(strings[0]);
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null response makes json.toString() throw NullPointerException, which the catch
            // below turns into the error toast.
            try {
                // DEBUG
                StartActivity.pr("" + json.toString());
                // Получаем сообщение succes кода и описание
                StartActivity.messages = json.getJSONArray("return");
                // Все нормально
                if (StartActivity.messages.length() != 0) {
                    msg = StartActivity.messages.getJSONObject(0);
                    desc = msg.getString("desc");
                    code = msg.getString("code");
                    // Сохранение имени и номера телефона
                    writeNamePhoneToFile();
                    // Чтение имени и номера телефона
                    readNamePhoneFromFile();
                    // Всплывающее сообщение со статусом занятия
                    Toast toast = Toast.makeText(a, wrName.getText() + "!\n" + desc, Toast.LENGTH_LONG);
                    toast.show();
                    // если Успешно запись
                    if(code.equals("0")){
                        MainActivity.writeCalendar(a);
                    }

                } else {
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(a, "CRAFT / Ошибка при обработке записи на занятие", Toast.LENGTH_LONG);
                toast.show();
            }
            // Runs after success, an empty reply and errors alike, so the form always closes once
            // the request returns.
            onBackPressed();
        }
    }



    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
}
