/*
 * Shows a two-page pager of promotion and video fragments and defines an AsyncTask that loads the
 * club's offers into StartActivity's shared lists. onCreate picks the header text from
 * StartActivity.ac.typeSPA, builds the adapter over news_fragments and stores the offers URL in
 * StartActivity.urlActions. GetAllActions clears four lists in onPreExecute and fetches the URL
 * passed to execute in doInBackground. It refills the lists in onPostExecute, so they are complete
 * only after that step has run.
 */
package com.cyvivo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionsActivity extends FragmentActivity {

    /**
     * The first two constants are both page positions and indices into news_fragments;
     * NEWS_FRAGMENTS is the page count getCount reports.
     */
    public static final int NEWS_FRAGMENT_ONE = 0;
    public static final int NEWS_FRAGMENT_TWO = 1;
    public static final int NEWS_FRAGMENTS = 2;
    /**
     * Static, so it is shared by every instance of this screen; getItem reads fragments back by
     * their index constants.
     */
    public static final List<Fragment> news_fragments = new ArrayList<Fragment>();

    public static ViewPager pagerNews;
    public static FragmentPagerAdapter fragmentPagerAdapterNews;

    public static TextView newsHeader, tvNoAct, ivBackAct;
    String actTail;
    ProgressBar pbAct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actions);

        newsHeader = (TextView) findViewById(R.id.newsHeader);
        if (StartActivity.ac.typeSPA) newsHeader.setText("Акции"); else newsHeader.setText("Лента новостей");

        tvNoAct = (TextView) findViewById(R.id.news_no_actions);
        pbAct = (ProgressBar) findViewById(R.id.news_pb);

        ivBackAct = (TextView) findViewById(R.id.ivBackACT);
        ivBackAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff); // moverightoff переход справа на лево
            }
        });

        news_fragments.add(NEWS_FRAGMENT_ONE, new NewsFragmentOne());
        news_fragments.add(NEWS_FRAGMENT_TWO, new NewsFragmentTwo());

        fragmentPagerAdapterNews = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return news_fragments.get(position);
            }

            @Override
            public int getCount() {
                return NEWS_FRAGMENTS;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Any position other than 0 gets the "Видео" title.
                return position == NEWS_FRAGMENT_ONE ? "Акции" : "Видео";
            }

        };

        pagerNews = (ViewPager) findViewById(R.id.news_pager);
        pagerNews.setAdapter(fragmentPagerAdapterNews);
        pagerNews.setCurrentItem(0);
        pagerNews.setPageTransformer(true, new ZoomOutPageTransformer());

        // My Actions

        actTail = StartActivity.ac.imei;
        // With a non-empty token, all but its last character becomes the value of a parameter
        // named by numClub. For example, token "abcd" with numClub 7 gives imei&7=abc. The length
        // check keeps getChars from being asked for -1 characters.
        if (StartActivity.token.length() != 0) {
            char[] tokenChars = new char[StartActivity.token.length() - 1];
            StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);
            actTail = actTail + "&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
        }
        // The URL is urlServer, then numClub, then the offers path with imei= followed by actTail.
        StartActivity.urlActions = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/offers/?imei=" + actTail; // Новый запрос для получения акций клуба

    } // ONCREATE

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff); // moverightoff переход справа на лево
    }

    /**
     * Expects the URL as the first argument of execute. onPreExecute and onPostExecute run on the
     * UI thread around the background fetch.
     */
    class GetAllActions extends AsyncTask<String, Void, JSONObject> {

        /**
         * Hold the current offer's values between parsing and the list inserts in the loop.
         */
        private String act_title, act_desc, act_offer_id, act_date_to;

        Context context;

        public GetAllActions(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbAct.setVisibility(View.VISIBLE);
            // Clearing first lets the index-based add calls in onPostExecute start from 0.
            StartActivity.actTITLE.clear();
            StartActivity.actDESC.clear();
            StartActivity.actID.clear();
            StartActivity.actDATE.clear();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return loadFree(params[0]);
        }

        public JSONObject loadFree(String fUrl) {
            // Sends a GET with an empty parameter list; the returned object is handed to
            // onPostExecute.
            return new JSONParser().makeHttpRequestFree(fUrl, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // Checks the serialized response for the text "offers" rather than for a key. If
            // "offers" is then not an array, the catch puts in an empty array and shows the
            // unavailable message.
            if (json.toString().contains("offers")) {
                try {
                    StartActivity.actions = json.getJSONArray("offers");
                    // The empty-state label changes only on this path; the failure path leaves it
                    // as it was.
                    if (StartActivity.actions.length() == 0) tvNoAct.setVisibility(View.VISIBLE); else tvNoAct.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    StartActivity.actions = new JSONArray();
                    StartActivity.ac.showMessage(getApplicationContext(), "АКЦИИ\n\nНЕ ДОСТУПНЫ!", Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                try {

                    // A missing field in one offer breaks the loop and keeps the offers already
                    // added. A failing getJSONObject ends the loop through the outer catch.
                    for (int i = 0; i < StartActivity.actions.length(); i++) {
                        StartActivity.action = StartActivity.actions.getJSONObject(i);
                        try {
                            act_title = StartActivity.action.getString("title");
                            act_desc = StartActivity.action.getString("desc");
                            act_offer_id = StartActivity.action.getString("offer_id");
                            act_date_to = StartActivity.action.getString("date_to");
                        }  catch (NumberFormatException | JSONException ignored){break;} // Если словили Exception выходим из цикла
                        // add(i, ...) appends, because the lists were cleared and i grows by one
                        // per step. The four adds run together, so the lists stay the same length
                        // and share indices.
                        StartActivity.actTITLE.add(i, act_title);
                        StartActivity.actDESC.add(i, act_desc);
                        StartActivity.actID.add(i, act_offer_id);
                        StartActivity.actDATE.add(i, act_date_to);
                        StartActivity.pr("GetAllActions: " + StartActivity.actTITLE.get(i) + "  " + StartActivity.actDESC.get(i) + " ID: " + StartActivity.actID.get(i) +
                                " Date: " + StartActivity.actDATE.get(i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else { StartActivity.ac.showMessage(getApplicationContext(), "АКЦИИ\n\nНЕ ДОСТУПНЫ!", Toast.LENGTH_SHORT, Gravity.CENTER); }

            // The progress bar is hidden on every path, including the unavailable ones.
            pbAct.setVisibility(View.INVISIBLE);

        } // onPostExecute
    } // GetAllActions


}
