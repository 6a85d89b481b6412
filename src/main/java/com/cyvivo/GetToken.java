/*
 * Requests the login token in the background and updates the start screen from the answer. An
 * empty body is read as a timeout, and a body containing "error" or starting with "{" means not
 * authorized. Any other body is taken as the token itself. On the first successful token it stores
 * the token, sets login and, unless ac.typeSPA is set, starts MainActivity.TaskFree to load free
 * places for the week of dateMonday. The progress bar shown in onPreExecute is hidden at the end
 * of each branch.
 */
package com.cyvivo;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;

import static com.cyvivo.StartActivity.*;

//------------------ GetToken ---------------------------------------
public class GetToken extends AsyncTask<String, Void, String> {

    Context context;

    public GetToken(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startPB.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... str) {
        return load(str[0]);
    }

    public String load(String url) {
        return new GetHttp().makeHttp(url, "GET", new ArrayList<NameValuePair>());
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);
        // GetHttp also returns an empty string on request and read failures, so this branch covers
        // more than timeouts.
        if(json.length()==0){
            Toast.makeText(context,"Получение токена было прервано по тайм-ауту!",Toast.LENGTH_SHORT).show();
            startPB.setVisibility(View.INVISIBLE);
            login=false;
            startRegistration.setText("РЕГИСТРАЦИЯ");
            startRegistrationH.setText("РЕГИСТРАЦИЯ");
            // Screens taller than 1.8 times their width get the vertical button row: 2340 by 1080
            // gives about 2.17 and goes vertical, while 1920 by 1080 gives about 1.78 and goes
            // horizontal.
            if(ac.hScreen/ac.wScreen > 1.8) {
                downButtonsVertical.setVisibility(View.VISIBLE);
                downButtonsHorizontal.setVisibility(View.INVISIBLE);
            }else{
                downButtonsVertical.setVisibility(View.INVISIBLE);
                downButtonsHorizontal.setVisibility(View.VISIBLE);
            }
            return;
        }

        pr("GetToken - Получен токен");
        if(json.contains("error") || json.startsWith("{")){
            // The not-authorized toast appears only if a login was active before, and the flag is
            // then cleared.
            if(login) {
                Toast toast = Toast.makeText(context,"ВЫ НЕ АВТОРИЗОВАНЫ",Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                login = false;
            }
            startRegistration.setText("РЕГИСТРАЦИЯ");
            startRegistrationH.setText("РЕГИСТРАЦИЯ");
            if(ac.hScreen/ac.wScreen > 1.8) {
                downButtonsVertical.setVisibility(View.VISIBLE);
                downButtonsHorizontal.setVisibility(View.INVISIBLE);
            }else{
                downButtonsVertical.setVisibility(View.INVISIBLE);
                downButtonsHorizontal.setVisibility(View.VISIBLE);
            }
        }else{
            Toast toast = Toast.makeText(context,"АВТОРИЗОВАНЫ",Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0); toast.show();
            startRegistration.setText("ЛИЧНЫЙ КАБИНЕТ");
            startRegistrationH.setText("ЛИЧНЫЙ КАБИНЕТ");
            if(ac.hScreen/ac.wScreen > 1.8) {
                downButtonsVertical.setVisibility(View.VISIBLE);
                downButtonsHorizontal.setVisibility(View.INVISIBLE);
            }else{
                downButtonsVertical.setVisibility(View.INVISIBLE);
                downButtonsHorizontal.setVisibility(View.VISIBLE);
            }
            // The token is stored only when not already logged in, so a later successful call
            // leaves the earlier token in place.
            if(!login){
                token = json;
                login = true;
                if(!ac.typeSPA) {
                    try {
                        MainActivity.idNum.setText("" + un);
                        // Drops the last character, the newline GetHttp appends, before the token
                        // goes into the URL.
                        char[] tokenChars = new char[token.length() - 1];
                        token.getChars(0, token.length() - 1, tokenChars, 0);
                        String urlFree = urlServer + numClub + "/api/mobile/events/available/?type_tt=week&" + numClub + "=" + String.valueOf(tokenChars);        //интенет запрос на свободные места
                        // Date parts are not zero-padded, so month 3 day 4 yields "-3-4"; the year
                        // and month get 1900 and 1 added.
                        urlFree = urlFree + "&date_tt=" + (dateMonday.getYear() + 1900) + "-" + (dateMonday.getMonth() + 1) + "-" + (dateMonday.getDate());
                        pr("GetToken - TaskFree - свободные места");
                        new MainActivity.TaskFree(context).execute(urlFree + urlTT + numTT + "&imei=" + ac.imei);
                    } catch (Exception ignored) {
                        pr("");
                    }
                }else{
                    try {
                        MainActivity.idNumSPA.setText(""+un);
                    } catch (Exception ignored) {
                        pr("");
                    }
                }
            }

        }
        startPB.setVisibility(View.INVISIBLE);
    }

}
