/*
 * Loads a staff list as JSON over HTTP GET in the background, then on the UI thread either shows a
 * server status message or fills StartActivity.dataCatalogSPA with one CatalogSPA per entry.
 * execute must get the URL as its first argument. The reply is read twice: a "return" array means
 * a status reply, and only when reading it throws does the code try "personal_timetable". Results
 * go into static state of StartActivity and MainActivity, and the progress bar is hidden whatever
 * the outcome.
 */
package com.cyvivo;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class ReadPersonalSPA extends AsyncTask<String, Void, JSONObject> {

    /**
     * Used only to show toasts.
     */
    Context context;

    // конструктор с параметром
    ReadPersonalSPA(Context context) {
        this.context = context;
    }

    //before start background task
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The empty-list label stays hidden while loading and is shown again only when no entries
        // come back.
        MainActivity.tvMainInfo.setVisibility(View.INVISIBLE);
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

        // JSONObject.getJSONArray throws when the key is absent, so a normal data reply falls into
        // the catch below; a null reply lands there too, through the exception from toString.
        try {
            StartActivity.pr("ReadPersonalSPA:\n"+json.toString());
            // читаем данные из JSON
            StartActivity.maincatalogs = json.getJSONArray("return");
            // An empty "return" array only logs; the list and labels keep their previous contents.
            if (StartActivity.maincatalogs.length() != 0) {
                // возвращаем статус соединения
                desc = StartActivity.maincatalogs.getJSONObject(0).getString("desc");
                code = StartActivity.maincatalogs.getJSONObject(0).getString("code");
                Toast.makeText(context,
                        desc + "\nВыберите другой элемент",
                        Toast.LENGTH_SHORT).show();

                // Cleared so no stale staff stay listed after a status reply; outInfo then reports
                // zero.
                StartActivity.dataCatalogSPA.clear();

                //элементов данных нет
                outInfo(0);
                MainActivity.tvMainInfo.setVisibility(View.VISIBLE);
            } else {
                // лог
                StartActivity.pr("Непредвиденная ошибка чтения JSON");
            }
        } catch (Exception e) {

            //читаем данные
            try {
                StartActivity.maincatalogs = json.getJSONArray("personal_timetable");
                //список персонала
                if (StartActivity.maincatalogs.length() != 0) {

                    StartActivity.dataCatalogSPA.clear();

                    // elementId grows in step with i, so entries keep server order and its final
                    // value is the count: three objects go to indexes 0, 1 and 2, and the label
                    // reads "Всего: 3".
                    int elementId = 0;
                    for (int i = 0; i < StartActivity.maincatalogs.length(); i++) {
                        // получаем объект JSON
                        StartActivity.maincatalog = StartActivity.maincatalogs.getJSONObject(i);

                        // получаем данные из JSON
                        String i_id = StartActivity.maincatalog.getString("i_id");
                        // getString throws if any of these keys is missing, which ends the loop
                        // with the list partly filled and skips outInfo, leaving only the error
                        // toast.
                        String i_departament = StartActivity.maincatalog.getString("i_departament");
                        String evt_id = StartActivity.maincatalog.getString("evt_id");
                        String i_fname = StartActivity.maincatalog.getString("i_fname");
                        String i_pname = StartActivity.maincatalog.getString("i_pname");
                        String i_lname = StartActivity.maincatalog.getString("i_lname");

                        // добавляем в список текущую запись
                        StartActivity.dataCatalogSPA.add(elementId++, new CatalogSPA(i_id, "group", i_departament, evt_id,
                                i_fname, i_pname, i_lname, "", ""));
                    }

                    // выводим данные о загруженных элементах
                    outInfo(elementId);

                } else {
                    StartActivity.dataCatalogSPA.clear();
                    // выводим данные об отсутствии элементах
                    outInfo(0);
                    MainActivity.tvMainInfo.setVisibility(View.VISIBLE);
                }
            } catch (Exception e1) {
                // Generic error
                Toast.makeText(context,
                        "ReadPersonalSPA - Непредвиденная ошибка!",
                        Toast.LENGTH_SHORT).show();
                // лог
                StartActivity.pr("ReadPersonalSPA - Непредвиденная ошибка");
                e.printStackTrace();
            }
        }

        // putHome is reset after every reply, whichever branch ran.
        if (StartActivity.putHome) StartActivity.putHome = false;

        // убираем прогресс бар
        MainActivity.mainPB.setVisibility(View.INVISIBLE);

    }

    //записываем информацию об элементах списка
    private void outInfo(int k){
        // выводим данные о загруженных элементах
        StartActivity.pr("ac.levelSPA: "+StartActivity.ac.levelSPA);
        // The title changes only at level -1; other levels keep their current title.
        if (StartActivity.ac.levelSPA == -1) StartActivity.ac.mainBarTitle.setText("Все мастера");
        // MessageFormat formats the count with the default locale, so 1234 shows as "1,234" in an
        // English locale.
        MainActivity.infoSPA.setText(MessageFormat.format("Всего: {0}", k));
        StartActivity.ac.setAdaptersToFirst();
    };
}
