/*
 * Each broadcast builds a request URL from the server resource string,
 * MessageService.serviceNumClub and MessageService.imeiService, and starts GetMessages with it.
 * GetMessages fetches JSON in the background, copies each "adv" entry's title and desc into
 * ShowMessage.myArrList as a map under "Title" and "Description", then calls sendNotif to post a
 * notification that opens ShowMessage. A "return" array is only logged. Both notification paths
 * use id 11, so a newer notification replaces one still shown.
 */
package com.cyvivo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepeatingServiceCode extends BroadcastReceiver {

    String desc, title, url = "";
    /**
     * Static, so shared by every receiver and task instance; the last parsed array and entry stay
     * here after a run.
     */
    static JSONArray messages;
    static JSONObject message;

    @Override
    public void onReceive(Context context, Intent intent) {

        //<сервер>/<карант>/api/mobile/adv/?imei=<строка-идентификатор>
        url = context.getString(R.string.url_server)+ MessageService.serviceNumClub+ "/api/mobile/adv/?imei=" + MessageService.imeiService;
        pr("RepeatingServiceCode: "+url);


        // onReceive returns right away; fetching and notifying happen later in the task.
        new GetMessages(context).execute(url);
    }

    //служба чтения новых сообщений
    class GetMessages extends AsyncTask<String, Void, JSONObject> {

        Context context;
        ServiceJSONParser jsonParser = new ServiceJSONParser();

        // конструктор с параметром
        public GetMessages(Context context) {
            this.context = context;
        }

        //перед началом выполнения
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //во время выполнения
        @Override
        protected JSONObject doInBackground(String... args) {

            //читаем и возвращаем ответ из скрипта
            return jsonParser.serviceMakeHttp(args[0]);

        }

        //после выполнения
        @Override
        protected void onPostExecute(JSONObject json) {

            pr("++++++++ RepeatingServiceCode - GetMessages - FULL: " + json);

            // A missing "adv" key or a null reply throws and moves to the "return" fallback; an
            // empty "adv" array does nothing, keeping the old list and posting no notification.
            try {
                //читаем данные
                messages = json.getJSONArray("adv");
                //текущие данные сообщения
                if (messages.length() != 0) {
                    // если данные не пустые

                    ShowMessage.myArrList.clear();

                    //проходим по сообщениям
                    for (int i = 0; i < messages.length(); i++) {

                        //считываем данные
                        message = messages.getJSONObject(i);

                        // getString throws on a missing key, so earlier entries stay in myArrList
                        // and no notification is sent.
                        title = message.getString("title");
                        desc = message.getString("desc");

                        // A new map per message is needed because the list keeps references;
                        // reusing one map would make every entry show the last message.
                        ShowMessage.map = new HashMap<String, String>();
                        ShowMessage.map.put("Title", title);
                        ShowMessage.map.put("Description", desc);

                        ShowMessage.myArrList.add(ShowMessage.map);

                    }

                    // передаем сообщение
                    sendNotif(context);

                }
            } catch (Exception e) {
                try {
                    //читаем данные
                    messages = json.getJSONArray("return");
                    if (messages.length() != 0) {
                        // Only the first status entry is logged.
                        message = messages.getJSONObject(0);
                        pr(message.getString("desc") + " Код ошибки: " + message.getString("code"));
                    }
                } catch (Exception e1) {
                    // Reached when neither "adv" nor "return" can be read.
                    e1.printStackTrace();
                    //лог
                    pr("Ошибка при получении новостей");
                }
            }
        }
    }

    // тип NotificationManager
    NotificationManager manager;
    /**
     * The PendingIntent uses request code 1 and no flags, so repeated calls for the same intent
     * get one shared PendingIntent.
     */
    public void sendNotif(Context context) {
        // создаем интент для вызова ShowMessage
        Intent intent = new Intent(context, ShowMessage.class);
        // Создаем pending intent и связываем его с интентом
        PendingIntent pIntent = PendingIntent.getActivity(context, 1,
                intent, 0);

        // версия меньше 11? используем старый код
        pr(android.os.Build.VERSION.SDK_INT + " ??? 11");
        // Below API 11 Notification.Builder does not exist, so the notification is built field by
        // field.
        if (android.os.Build.VERSION.SDK_INT < 11) {

            Notification notification = new Notification();
            // иконка
            notification.icon = R.drawable.kraftlogo32;
            // вызываем notification и устанавливаем заголовочные данные
            try {
                // setLatestEventInfo is looked up by reflection so the code compiles against SDKs
                // that lack it; any failure is only logged and the notification is still posted.
                Method m = notification.getClass().getMethod(
                        "setLatestEventInfo", Context.class, CharSequence.class,
                        CharSequence.class, PendingIntent.class);
                // The content text is null, so only the title "Новости!" is set.
                m.invoke(notification, context, "Новости!", null,
                        pIntent);
            } catch (NoSuchMethodException e) {
                pr("Method not found: " + e);
            } catch (IllegalAccessException e) {
                pr("Method not found: " + e);
            } catch (IllegalArgumentException e) {
                pr("Method not found: " + e);
            } catch (InvocationTargetException e) {
                pr("Method not found: " + e);
            }
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 11, the same as the other branch, so every path replaces the same
            // notification.
            manager.notify(11, notification);
        } else {
            // Создаем Notification.Builder для API 11+
            Notification notification = new Notification.Builder(context)
                    // заголовок
                    .setContentTitle("Новости!")
                    .setSmallIcon(R.drawable.kraftlogo32)
                    .setContentIntent(pIntent)
                            // создаем сообщение
                    .build();
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(11, notification);

        }
    }

    //лог
    void pr(String s) {
        System.out.println(s);
    }

}
