/*
 * Fetches a visit list as JSON over HTTP GET in the background and, on the UI thread, rebuilds
 * StartActivity.ac.dataVisitAM from the "visits" array and notifies myAdapterVisitsAM, or shows
 * the desc of a "return" status array in a toast. execute needs the URL as its first argument.
 * pbVisitsAM is shown before the request and hidden after any outcome, and only a "visits" reply
 * changes the list.
 */
package com.cyvivo;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReadVisitsAM extends AsyncTask<String, Void, JSONObject> {

    Context context;

    // конструктор с параметром
    ReadVisitsAM (Context context) {
        this.context = context;
    }

    //before start background task
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        StartActivity.ac.pbVisitsAM.setVisibility(View.VISIBLE);
    }

    //inside background
    @Override
    protected JSONObject doInBackground(String... args) {
        // JSON из URL
        return loadFree(args[0]);
    }

    // получение JSON из URL
    public JSONObject loadFree(String fURL) {
        JSONParser jsonParser = new JSONParser();
        // запрос к странице
        return jsonParser.makeHttpRequestFree(fURL, "GET",
                new ArrayList<>());
    }

    //after done background
    String desc, code;

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        // A reply without "return" makes getJSONArray throw, which is how a data reply reaches the
        // "visits" branch; a null reply ends in the error toast.
        try {
            //читаем данные
            StartActivity.visits = json.getJSONArray("return");
            //статус ответа
            if (StartActivity.visits.length() != 0) {

                // возвращаем статус соединения
                desc = StartActivity.visits.getJSONObject(0).getString("desc");
                code = StartActivity.visits.getJSONObject(0).getString("code");
                // Only the toast is shown here; the visit list keeps its earlier entries.
                Toast.makeText(context,
                        desc,
                        Toast.LENGTH_SHORT).show();
            } else {
                // лог
                StartActivity.pr("Непредвиденная ошибка чтения JSON");
            }
        } catch (Exception e) {

            //читаем данные
            try {
                StartActivity.visits = json.getJSONArray("visits");
                //список визитов
                if (StartActivity.visits.length() != 0) {

                    StartActivity.ac.dataVisitAM.clear();

                    // elementId matches i, so visits keep server order at indexes 0 to n-1.
                    int elementId = 0;
                    for (int i = 0; i < StartActivity.visits.length(); i++) {
                        // получаем объект JSON
                        StartActivity.visit = StartActivity.visits.getJSONObject(i);

                        // получаем данные из JSON
                        String oper_id = StartActivity.visit.getString("oper_id");
                        // A missing key throws, leaving the list partly rebuilt and the adapter
                        // not notified.
                        String oper_name = StartActivity.visit.getString("oper_name");
                        String oper_desc = StartActivity.visit.getString("oper_desc");
                        String oper_date_from = StartActivity.visit.getString("oper_date_from");
                        String oper_date_to = StartActivity.visit.getString("oper_date_to");

                        // добавляем визит в список
                        StartActivity.ac.dataVisitAM.add(elementId++, new ListVisitAM(oper_id, oper_name, oper_desc,
                                oper_date_from, oper_date_to));

                    }

                    // Notified once after the whole list is built.
                    StartActivity.ac.myAdapterVisitsAM.notifyDataSetChanged();

                } else {
                    // лог
                    StartActivity.pr("");
                    // An empty "visits" array clears the list and refreshes the view so no old
                    // visits stay visible.
                    StartActivity.ac.dataVisitAM.clear();
                    StartActivity.ac.myAdapterVisitsAM.notifyDataSetChanged();
                }
            } catch (Exception e1) {
                // Generic error
                Toast.makeText(context,
                        "Чтение визитов\nНепредвиденная ошибка",
                        Toast.LENGTH_SHORT).show();
                //лог
                e.printStackTrace();
            }
        }

        StartActivity.ac.pbVisitsAM.setVisibility(View.INVISIBLE);

    }
}
