/*
 * Shows the services that can be bought for the event at
 * StartActivity.data[StartActivity.posSetka], lets the user tick one, and buys it from the
 * deposit. onCreate binds the shared StartActivity.eServiceData list to the ListView through
 * StartActivity.esAdapter and starts GetES. GetES fills that list from the server's "wares" array
 * and then starts GetBalance, which writes the deposit into depoES and hides pbES. Tapping a row
 * makes it the only checked entry; OK finds that entry, asks for confirmation and runs BuyES,
 * which on code "0" starts GetBalance again. Each of the four request URLs carries the club
 * number, the token without its last character and the imei value from StartActivity.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventServicesActivity extends Activity implements AdapterView.OnItemClickListener{
    TextView depoES, esCancel,esOK;
    /**
     * Index of the checked entry in StartActivity.eServiceData, or -1 when none is checked; the OK
     * handler recomputes it on each tap, and the confirm button reads it later.
     */
    int numStr = -1;
    public ProgressBar pbES;
    /**
     * Holds the last object read from StartActivity.evservices in GetES.onPostExecute; it is
     * overwritten for every ware.
     */
    JSONObject evservice;
    /**
     * The ware fields are overwritten for each item in GetES's loop, so after loading they hold
     * the values of the last ware read.
     */
    public String es_ware_code;
    public String es_ware_name;
    public String es_ware_pack;
    public String es_ware_desc;
    public String es_ware_valid;
    public String es_ware_price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_services);

        // Находим TextView для депозита
        depoES = findViewById(R.id.depoES);
        // Cancel behaves exactly like the back key, including the slide-out animation.
        esCancel = findViewById(R.id.esCancel);
        esCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        esOK = findViewById(R.id.esOK);
        esOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reset before the scan so that a selection from an earlier tap cannot survive
                // when nothing is checked now.
                numStr = -1;  // не выбрана позиция в списке сервисов
                if (StartActivity.eServiceData.size() != 0) {
                    // Takes the first checked entry. onItemClick keeps at most one entry checked,
                    // so this is the user's selection.
                    for (int i = 0; i < StartActivity.eServiceData.size(); i++) {
                        if (StartActivity.eServiceData.get(i).check) {
                            numStr = i;
                            break;
                        }
                    }
                }
                if (numStr == -1) {
                    // выбранная позиция отсутствует
                    Toast.makeText(getApplicationContext(),"Вы не выбрали услугу!",Toast.LENGTH_SHORT).show();
                }
                else {
                    // выбрана строка - диалог подтверждения
                    AlertDialog.Builder builder = new AlertDialog.Builder(EventServicesActivity.this);
                    builder.setTitle("ПОДТВЕРЖДЕНИЕ\nПОКУПКИ УСЛУГИ");
                    builder.setMessage("\n"
                            +"Услуга:"
                            +"\n"
                            +StartActivity.eServiceData.get(numStr).name
                            +"\n\n"
                            +"Цена:"
                            +"\n"
                            +StartActivity.eServiceData.get(numStr).price+" рублей."
                    );
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //URL для покупки услуги

                                    // урезаю токен
                                    char[] tokenChars = new char[StartActivity.token.length()-1];
                                    StartActivity.token.getChars(0,StartActivity.token.length()-1,tokenChars,0);

                                    // The buy request carries the code of the entry at numStr and
                                    // the event id of the entry at StartActivity.posSetka, both
                                    // read when the confirm button is tapped.
                                    String urlBuyES =
                                            StartActivity.urlServer
                                                    + StartActivity.numClub + "/api/mobile/buy/from_deposit/?"
                                                    + StartActivity.numClub + "="
                                                    + String.valueOf(tokenChars)
                                                    + "&ware_code=" + StartActivity.eServiceData.get(numStr).code
                                                    + "&evt_id=" + StartActivity.data.get(StartActivity.posSetka).strEvtId
                                                    + "&imei=" + StartActivity.ac.imei;
                                    StartActivity.pr("Buy From Deposit: " + urlBuyES);
                                    // BuyES shows pbES, then reports the server's desc in a toast
                                    // once the response arrives.
                                    new BuyES(getApplicationContext()).execute(urlBuyES);
                                    dialog.dismiss();
                                }
                            }
                    );
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        // заполняем список услуг
        StartActivity.esAdapter = new EventServicesListAdapter(this, R.layout.event_services_item_row, StartActivity.eServiceData);
        StartActivity.esLV = (ListView) findViewById(R.id.event_services_LV);
        StartActivity.esLV.setAdapter(StartActivity.esAdapter);
        StartActivity.esLV.setOnItemClickListener(this);
        StartActivity.esLV.setSelection(0);
        // Single-choice mode; the visible highlight and checkbox still come from each entry's
        // check flag, drawn by the adapter.
        StartActivity.esLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        pbES = findViewById(R.id.pbES);

        //URL для загрузки Услуг

        // урезаю токен
        char[] tokenChars = new char[StartActivity.token.length()-1];
        StartActivity.token.getChars(0,StartActivity.token.length()-1,tokenChars,0);

        // Requests the services of the current event; GetES.onPostExecute parses the response.
        String urlGetES =
                StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/wares/?"
                + StartActivity.numClub + "="
                + String.valueOf(tokenChars)
                + "&evt_id=" + StartActivity.data.get(StartActivity.posSetka).strEvtId
                + "&imei=" + StartActivity.ac.imei;

        StartActivity.pr("EventActivity: "+ urlGetES);
        // Loading the services starts the chain: when GetES finishes, it starts GetBalance, which
        // fills depoES and hides the progress bar.
        new GetES(getApplicationContext()).execute(urlGetES);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every check flag and then sets the tapped one, so at most one entry is ever
        // checked. notifyDataSetChanged redraws the checkboxes and backgrounds from those flags.
        for (int i = 0; i < StartActivity.eServiceData.size(); i++){
            StartActivity.eServiceData.get(i).check = false;
        }
        StartActivity.eServiceData.get(position).check = true;
        StartActivity.esAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Also reached from the Cancel button; finish() must run before overridePendingTransition
        // so the slide-right animation applies to this exit.
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }


    // Асинхронно загружаем данные по услугам в JSON-массив. parse в onPostExecute
    // Выводим наглядную информацию по услугам.
    class GetES extends AsyncTask<String, Void, JSONObject> {
        /**
         * Application context passed in by the activity; the toasts in onPostExecute use it.
         */
        Context context;
        String desc;
        String code;

        public GetES(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Clearing here, on the UI thread before the request, is what lets onPostExecute add
            // each ware at index i. The list starts empty, so index i is always its current end.
            StartActivity.eServiceData.clear();
            // включаем POG на экране
            pbES.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            // JSONParserLight.http runs off the UI thread; its result goes straight to
            // onPostExecute.
            return new JSONParserLight().http(url[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Two response shapes are handled. A "return" array (a status with desc and code) is
            // only logged and leaves eServiceData empty. When getJSONArray("return") throws
            // because the key is absent, the catch falls back to the "wares" array of services.
            try {
                StartActivity.pr(""+json.toString());
                StartActivity.evservices = json.getJSONArray("return");
                if(StartActivity.evservices.length() != 0){
                    evservice =  StartActivity.evservices.getJSONObject(0);
                    desc = evservice.getString("desc");
                    code = evservice.getString("code");
                    StartActivity.pr(desc + " code=" + code);
                    }
            } catch (Exception e){
                try {
                    StartActivity.evservices = json.getJSONArray("wares");
                    // An empty "wares" array shows a toast and adds nothing.
                    if(StartActivity.evservices.length() == 0){
                        Toast.makeText(this.context, "Список покупок пуст", Toast.LENGTH_LONG).show();
                        StartActivity.pr("Непредвиденная ошибка чтения JSON");
                    }
                    else {
                        for (int i=0;i<StartActivity.evservices.length();i++)
                        {
                            // getString throws when a key is missing. That ends the loop in the
                            // catch below with a toast, and the wares added before it stay in the
                            // list.
                            evservice = StartActivity.evservices.getJSONObject(i);
                            // читаем из свойств
                            es_ware_code = evservice.getString("ware_id");
                            es_ware_name = evservice.getString("ware_name");
                            es_ware_pack = evservice.getString("ware_pack");
                            es_ware_desc = evservice.getString("ware_desc");
                            es_ware_valid = evservice.getString("ware_valid");
                            es_ware_price = evservice.getString("ware_price");

                            // заносим в массив eServiceData
                            StartActivity.eServiceData.add(i, new EventServices(
                                    es_ware_code,
                                    es_ware_name,
                                    es_ware_price,
                                    es_ware_valid,
                                    false
                                    ));
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(this.context, "CRAFT\nОшибка при чтении списка сервисов", Toast.LENGTH_LONG).show();
                }
            }
            // Redraws after every branch, including the error ones, so a list left empty by
            // onPreExecute is shown empty.
            StartActivity.esAdapter.notifyDataSetChanged();

            // исходя из результата выше - в depoES выводим сумму
            //URL для загрузки Баланса

            // урезаю токен
            char[] tokenChars = new char[StartActivity.token.length()-1];
            StartActivity.token.getChars(0,StartActivity.token.length()-1,tokenChars,0);

            // The balance is always requested after the services load. The progress bar stays
            // visible until GetBalance hides it.
            String urlGetBalance =
                    StartActivity.urlServer
                            + StartActivity.numClub + StartActivity.urlBalance
                            + StartActivity.numClub + "="
                            + String.valueOf(tokenChars)
                            + "&imei=" + StartActivity.ac.imei;
            StartActivity.pr("getBalance: " + urlGetBalance);
            new GetBalance(getApplicationContext()).execute(urlGetBalance);
        }
    }


    // Покупка услуги

    class BuyES extends AsyncTask<String, Void, JSONObject> {
        /**
         * Application context used only for the result toasts.
         */
        Context context;
        String desc;
        String code;

        public BuyES(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // включаем POG на экране
            pbES.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            return new JSONParserLight().http(url[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null response throws at json.toString() and lands in the catch block, like a
            // missing "return" key or a missing desc or code.
            try {
                StartActivity.pr("" + json.toString());
                if(json.getJSONArray("return").length() == 0){
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }
                else {
                    desc = json.getJSONArray("return").getJSONObject(0).getString("desc");
                    code = json.getJSONArray("return").getJSONObject(0).getString("code");
                    // Only code "0" counts as success. The list is then redrawn and the balance
                    // reloaded, and GetBalance hides pbES. Any other code hides pbES here.
                    if (code.equals("0")){
                        // Покупка успешна. Обновляем данные и баланс
                        StartActivity.esAdapter.notifyDataSetChanged();
                        // урезаю токен
                        char[] tokenChars = new char[StartActivity.token.length()-1];
                        StartActivity.token.getChars(0,StartActivity.token.length()-1,tokenChars,0);

                        String urlGetBalance =
                                StartActivity.urlServer
                                        + StartActivity.numClub + StartActivity.urlBalance
                                        + StartActivity.numClub + "="
                                        + String.valueOf(tokenChars)
                                        + "&imei=" + StartActivity.ac.imei;
                        StartActivity.pr("getBalance: " + urlGetBalance);
                        new GetBalance(getApplicationContext()).execute(urlGetBalance);
                    }
                    else {
                        pbES.setVisibility(View.INVISIBLE);
                    }
                    // The server's desc is shown for success and failure alike.
                    Toast.makeText(this.context, desc, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                Toast.makeText(this.context, "CRAFT\nОшибка при покупке сервиса", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Асинхронно загружаем данные по Депозиту.
    class GetBalance extends AsyncTask<String, Void, JSONObject> {
        Context context;

        private String bal_code;
        private String bal_name;
        private String bal_sum;

        public GetBalance(Context context) {
            this.context = context;
        }

        /**
         * Does nothing extra: pbES was already made visible by GetES or BuyES, which start this
         * task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            return loadFree(url[0]);
        }

        // загрузка без авторизации
        public JSONObject loadFree(String url) {
            // Sends a GET through JSONParser.makeHttpRequestFree with an empty parameter list; all
            // parameters travel in the URL.
            JSONObject json = new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // This is a substring test on the whole JSON text, so any occurrence of "balance", as
            // a key or as a value, takes this branch.
            if(json.toString().contains("balance")){
                // The three lists are parallel: index i in each holds the code, name and sum of
                // the same balance entry. They are cleared together so the indexes stay aligned.
                StartActivity.balCODE.clear();
                StartActivity.balNAME.clear();
                StartActivity.balSUM.clear();
                try {
                    // Получение массива
                    StartActivity.balances = json.getJSONArray("balance");
                } catch (JSONException ignored) {

                }
                // Циклический перебор объектов
                for (int i=0; i < StartActivity.balances.length(); i++)
                {
                    try {
                        StartActivity.balance = StartActivity.balances.getJSONObject(i);
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                        break;
                    }
                    // All three reads must succeed before the adds below run, which keeps the
                    // lists the same length. The first bad element stops the loop, so the lists
                    // hold only the entries before it.
                    try {
                        // читаем из свойств
                        bal_code = StartActivity.balance.getString("bal_code");
                        bal_name = StartActivity.balance.getString("bal_name");
                        bal_sum = StartActivity.balance.getString("bal_sum");
                    }
                    catch (NumberFormatException | JSONException e){
                        break;
                    }

                    StartActivity.balCODE.add(i, bal_code);
                    StartActivity.balNAME.add(i, bal_name);
                    StartActivity.balSUM.add(i, bal_sum);
                }
                // Выводим депозит
                depoES.setText(StartActivity.balSUM.isEmpty() ? "Депозит не поддерживается" : "Депозит: " + StartActivity.balSUM.get(0));
            }
            else {
                depoES.setText("Депозит не поддерживается");
                StartActivity.ac.showMessage(getApplicationContext(), "ЛИЧНЫЙ КАБИНЕТ\n\nВРЕМЕННО\n\n НЕ ПОДДЕРЖИВАЕТСЯ!", Toast.LENGTH_SHORT, 17);
            }
            // Hidden in both branches; this ends the progress shown since GetES or BuyES started.
            pbES.setVisibility(View.INVISIBLE);
        }
    }
}
