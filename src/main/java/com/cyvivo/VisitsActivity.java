/*
 * Screen that lists visits: it puts the list view, its AdapterVisitsAM over
 * StartActivity.ac.dataVisitAM, and the progress bar into the shared StartActivity.ac, then starts
 * ReadVisitsAM with a URL built from the server, club number, token and IMEI. The back label and
 * the back button both finish with a slide-right animation.
 */
package com.cyvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VisitsActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visits_am);
        // Список визитов
        StartActivity.ac.lvVisitAM = (ListView) findViewById(R.id.lvVisitAM);
        StartActivity.ac.myAdapterVisitsAM = new AdapterVisitsAM(this, R.layout.item_visits_am, StartActivity.ac.dataVisitAM);
        StartActivity.ac.lvVisitAM.setAdapter(StartActivity.ac.myAdapterVisitsAM);
        StartActivity.ac.lvVisitAM.setDividerHeight(1);
        // ProgressBar
        StartActivity.ac.pbVisitsAM = (ProgressBar) findViewById(R.id.pbVisitsAM);
        // токен без последнего символа
        char[] tokenChars = new char[StartActivity.token.length() - 1];
        StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);
        // Строка запроса
        String url = StartActivity.urlServer + StartActivity.numClub + StartActivity.urlVisits + StartActivity.numClub + "=" + String.valueOf(tokenChars) + "&imei=" + StartActivity.ac.imei;
        StartActivity.pr("ReadVisitsAM: " + url);
        // READ
        new ReadVisitsAM(getApplicationContext()).execute(url);

        TextView back = (TextView) findViewById(R.id.tvBackVisitsAM);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });
        // timerIcon is already null when the activity is created again, e.g. after a rotation.
        if (StartActivity.timerIcon != null) {
            StartActivity.timerIcon.cancel();
            StartActivity.timerIcon = null;
        }
        StartActivity.ac.enablePressMenu(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
}
