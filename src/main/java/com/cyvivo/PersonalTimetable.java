/*
 * Fetches a personal timetable in the background and applies it to shared static screen state on
 * the UI thread. doInBackground sends a GET to the URL given as the first argument. onPostExecute
 * then branches on the reply: a "return" array is a message and leads to the empty state, while a
 * "personal_timetable" array is parsed into DatesPTT rows in StartActivity.dataPTT. Those rows
 * either open EventPersonalActivity or refresh its open pager through showEP. The main progress
 * bar is shown in onPreExecute and hidden at the end of onPostExecute.
 */
package com.cyvivo;

import static com.cyvivo.StartActivity.pr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalTimetable extends AsyncTask<String, Void, JSONObject> {
    /**
     * code and desc take the first "return" item's fields and are only logged here.
     */
    String code;
    String desc;
    Context context;

    PersonalTimetable(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        MainActivity.mainPB.setVisibility(View.VISIBLE);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Only the first argument is used, as the full request URL.
        return loadFree(strings[0]);
    }

    public JSONObject loadFree(String str) {
        return new JSONParser().makeHttpRequestFree(str, "GET", new ArrayList<>());
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // getJSONArray throws JSONException when "return" is absent, so a reply without it lands
        // in the catch block, which is the timetable path.
        try {
            pr("PersonalTimetable: " +json.toString());
            StartActivity.personaltts = json.getJSONArray("return");

            if (StartActivity.personaltts.length() != 0) {
                desc = StartActivity.personaltts.getJSONObject(0).getString("desc");
                code = StartActivity.personaltts.getJSONObject(0).getString("code");
                pr(desc +" code="+ code);
            } else {
                pr("Непредвиденная ошибка чтения JSON");
            }
            // A message, or an empty "return" array, is no timetable: the personal screen shows
            // its empty state, not the trainers of the day asked before.
            EventPersonalActivity.laySumEP.setVisibility(View.INVISIBLE);
            EventPersonalActivity.tvInfoEP.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            try {
                // If this key is missing too, matrixGrid is emptied, so the reply counts as an
                // empty list rather than showing an earlier run's array.
                StartActivity.matrixGrid = json.getJSONArray("personal_timetable");
            } catch (JSONException e1) {
                e1.printStackTrace();
                StartActivity.matrixGrid = new JSONArray();
            }
            if (StartActivity.matrixGrid.length() != 0 ) {
                // i counts only rows that parsed, so it always equals dataPTT.size(). For example,
                // three rows where the middle one lacks "i_flags" give two entries and a page
                // count of 2. interval is set before the other fields are read, so it keeps the
                // value of the last row that had one.
                int i = 0;
                StartActivity.dataPTT.clear();
                for (int y = 0; y < StartActivity.matrixGrid.length(); y++) {
                    try {
                        StartActivity.mG = StartActivity.matrixGrid.getJSONObject(y);
                        StartActivity.interval = StartActivity.mG.getInt("interval");
                        StartActivity.dataPTT.add(i++, new DatesPTT(
                                StartActivity.mG.getString("evt_id"),
                                StartActivity.mG.getString("i_id"),
                                StartActivity.mG.getString("i_lname"),
                                StartActivity.mG.getString("i_fname"),
                                StartActivity.mG.getString("i_pname"),
                                StartActivity.mG.getString("i_departament"),
                                StartActivity.mG.getInt("interval"),
                                StartActivity.mG.getString("i_flags")));
                        pr(StartActivity.dataPTT.get(i - 1).evtId +" "+ StartActivity.dataPTT.get(i - 1).iLname +" "+
                                StartActivity.dataPTT.get(i - 1).iFname +" "+ StartActivity.dataPTT.get(i - 1).iFlags);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                StartActivity.pageCountEP = StartActivity.dataPTT.size();
                pr("PersonalTimetable - всего: "+ StartActivity.pageCountEP);

                // установка переменной времени
                // No flags when no row parsed, so no free times are shown.
                StartActivity.ac.loadBinaryFlags(StartActivity.dataPTT.isEmpty() ? "" : StartActivity.dataPTT.get(0).iFlags);

                // The screen is updated only when that last interval is 2; any other value just
                // falls through to hiding the progress views below.
                if (StartActivity.interval == 2) {
                    // callFromMain chooses between opening a new EventPersonalActivity and
                    // refreshing the one already shown.
                    if (StartActivity.ac.callFromMain) {
                        pr("!!!!!!!!!!! Вызов EventPersonalActivity !!!!!!!!!!!!!");
                        context.startActivity(new Intent(context, EventPersonalActivity.class));
                        // анимация вызова View
                        ((Activity) context).overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                    } else {
                        // The pager is reset to page 0 before the times and progress are computed,
                        // so they read item 0. With 5 rows, setProgressPB gets 0 and 4 and the
                        // counter reads "1/5".
                        StartActivity.pagerAdapterEP.notifyDataSetChanged();
                        StartActivity.pagerEP.setCurrentItem(0, false);

                        EventPersonalActivity.binaryToTimes();

                        EventPersonalActivity.loadTimes();

                        StartActivity.ac.setProgressPB(context,
                                EventPersonalActivity.progressBarEP, StartActivity.pagerEP.getCurrentItem(),
                                StartActivity.dataPTT.size() - 1);

                        EventPersonalActivity.sumEP.setText(StartActivity.pagerEP.getCurrentItem() + 1
                                + "/" + StartActivity.dataPTT.size());
                        showEP();
                    }
                }
            } else {
                Toast.makeText(context, "Список пуст!", Toast.LENGTH_SHORT).show();
                // A page count of 0 means the screen opened next has no pages to show.
                StartActivity.pageCountEP = 0;
                if (StartActivity.ac.callFromMain) {
                    // вызов EventPersonalActivity
                    context.startActivity(new Intent(context, EventPersonalActivity.class));
                    // анимация вызова View
                    ((Activity) context).overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                } else {
                    // вызов cообщения EventPersonalActivity - список пуст
                    EventPersonalActivity.laySumEP.setVisibility(View.INVISIBLE);
                    EventPersonalActivity.tvInfoEP.setVisibility(View.VISIBLE);
                }
            }
        }
        MainActivity.mainPB.setVisibility(View.INVISIBLE);
        // Only when the screen was refreshed in place does it have a spinner to hide; clickCal is
        // set true again so the calendar accepts clicks. showEP does the same on its path.
        if (!StartActivity.ac.callFromMain) {
            EventPersonalActivity.pbEP.setVisibility(View.GONE);
            StartActivity.ac.clickCal = true;
        }
    }

    /**
     * Switches the personal screen from its empty state to the pager: the counter is shown, the
     * info text hidden, and faded views restored to full opacity.
     */
    private void showEP() {
        pr("*** showEP ***");

        EventPersonalActivity.laySumEP.setVisibility(View.VISIBLE);
        EventPersonalActivity.tvInfoEP.setVisibility(View.INVISIBLE);
        StartActivity.pagerEP.setAlpha(1.0F);
        EventPersonalActivity.progressBarEP.setAlpha(1.0F);
        EventPersonalActivity.ivShadowCenter.setAlpha(0.5F);
        // Walks a fixed 48 entries, so allOvals and allTimes must hold at least 48 views each.
        for (int i=0;i < 48;i++){
            EventPersonalActivity.allOvals[i].setAlpha(1.0F);
            EventPersonalActivity.allTimes[i].setAlpha(1.0F);
        }
        EventPersonalActivity.pbEP.setVisibility(View.GONE);
        StartActivity.ac.clickCal = true;
    }
}
