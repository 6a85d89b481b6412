/*
 * Shows one person's photo, name, description and, when opened from an event, a five-star rating
 * panel. The int StartActivity.ac.callFromEvent selects the mode: 1 takes everything from the
 * event screen and StartActivity.data, while 0 and 2 take the name from other sources and fetch
 * the description from the server with GetPersonInfo. The Write button hands the person's family
 * name and id to shared StartActivity.ac fields and then leaves by one of two routes. The views
 * are held in static fields so that the static SetRatingPerson task can update the rating label
 * when a rating reply arrives.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFotoDesc extends Activity implements View.OnClickListener {

    TextView evFotoFIO, evFotoInfo, evFotoCancel, evFotoWrite;
    /**
     * Static, so every new instance overwrites them and code without an instance, such as
     * SetRatingPerson, reaches the label of the most recently created screen.
     */
    public static ImageView evFotoDesc, fotoStar1, fotoStar2, fotoStar3, fotoStar4, fotoStar5, evFotoLike;
    Drawable drawable;
    public static LinearLayout llFotoLike, llFoto;
    public static TextView evFotoRating;
    public ProgressBar pbFotoDesc;
    /**
     * Set only while the rating panel is open; it is cancelled and cleared either by a manual
     * close or by its own 30-second task.
     */
    public Timer timerFotoRate;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ev_foto_description);

        StartActivity.pr("EventFotoDesc - callFromEvent: " + StartActivity.ac.callFromEvent +
                " currentNameActivity: " + StartActivity.ac.currentNameActivity);

        pbFotoDesc = (ProgressBar) findViewById(R.id.pbFotoDesc);

        evFotoFIO = (TextView) findViewById(R.id.ev_foto_fio);

        // The name comes from the StartActivity.data row at posSetka in mode 1, from fioEP in mode
        // 2 and from expListFIO in mode 0; any other value leaves the layout's own text.
        if (StartActivity.ac.callFromEvent == 1) {
            evFotoFIO.setText(StartActivity.data.get(StartActivity.posSetka).strIName);
        } else if (StartActivity.ac.callFromEvent == 2) {
            evFotoFIO.setText(StartActivity.ac.fioEP);
        } else if (StartActivity.ac.callFromEvent == 0) {
            evFotoFIO.setText(ExpListActivity.expListFIO);
        }

        evFotoRating = (TextView) findViewById(R.id.ev_foto_rating);

        // The rating is only known in mode 1, so other modes blank the label rather than keep
        // layout text.
        if (StartActivity.ac.callFromEvent == 1) {
            evFotoRating.setText(MessageFormat.format("Оценка: {0}", StartActivity.ac.instrRating));
        } else {
            evFotoRating.setText("");
        }

        // Height is 18/30 of sH, multiplied before dividing so integer division keeps precision,
        // e.g. sH 1920 gives 1920*18/30 = 1152 pixels.
        TableLayout.LayoutParams layoutParamsMainlist = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT, (StartActivity.sH * 18 / 30));
        llFoto = (LinearLayout) findViewById(R.id.ll_foto);
        llFoto.setLayoutParams(layoutParamsMainlist);

        evFotoDesc = (ImageView) findViewById(R.id.iv_ev_foto);

        // In mode 1 the event screen's current photo becomes the shared drawableImage before it is
        // shown here.
        if (StartActivity.ac.callFromEvent == 1) {
            StartActivity.ac.drawableImage = EventActivity.evFoto.getDrawable();
        }

        // Outside mode 1 the shared drawable is used only when errorReadPhoto is false; otherwise
        // the layout's default image stays.
        if (StartActivity.ac.callFromEvent == 1 || !StartActivity.ac.errorReadPhoto) {
            evFotoDesc.setImageDrawable(StartActivity.ac.drawableImage);
        }

        evFotoInfo = (TextView) findViewById(R.id.tv_ev_foto_info);

        // Mode 1 has the description already; modes 0 and 2 request it by instructor id, and
        // GetPersonInfo fills evFotoInfo when the reply comes back.
        if (StartActivity.ac.callFromEvent == 1) {
            evFotoInfo.setText(MessageFormat.format("{0}\n\n\n", EventActivity.info_i_desc));
        } else if (StartActivity.ac.callFromEvent == 0) {
            // The address joins server base, club number, device imei and the id picked in the
            // staff list.
            String urlGetPersonInfo = (StartActivity.urlServer + StartActivity.numClub +
                    "/api/mobile/personal/info/?imei=" + StartActivity.ac.imei +
                    "&i_id=" + ExpListActivity.expListIID);
            StartActivity.pr("EventFotoDesc0: " + urlGetPersonInfo);
            new GetPersonInfo(this).execute(urlGetPersonInfo);
        } else if (StartActivity.ac.callFromEvent == 2) {
            // Same request as mode 0 but with the id stored in iIdEP.
            String urlGetPersonInfo = (StartActivity.urlServer + StartActivity.numClub +
                    "/api/mobile/personal/info/?imei=" + StartActivity.ac.imei +
                    "&i_id=" + StartActivity.ac.iIdEP);
            StartActivity.pr("EventFotoDesc2: " + urlGetPersonInfo);
            new GetPersonInfo(this).execute(urlGetPersonInfo);
        }

        evFotoCancel = (TextView) findViewById(R.id.ev_foto_cancel);
        evFotoCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventFotoDesc.this.onBackPressed();
            }
        });

        evFotoWrite = (TextView) findViewById(R.id.ev_foto_write);

        // Write is offered only while isNowSPA() holds and in modes 0 and 1, since fio and iid
        // below are derived only for those modes.
        if (StartActivity.ac.isNowSPA() && StartActivity.ac.callFromEvent < 2) {
            evFotoWrite.setVisibility(View.VISIBLE);
            // The person is the class's instructor when opened from an event (mode 1), else the
            // one picked in the staff list.
            final String fio = StartActivity.ac.callFromEvent == 1 ? StartActivity.data.get(StartActivity.posSetka).strIName : ExpListActivity.expListFIO;
            final String iid = StartActivity.ac.callFromEvent == 1 ? StartActivity.data.get(StartActivity.posSetka).strId : ExpListActivity.expListIID;
            evFotoWrite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The route depends on which screen is current; any name other than these two
                    // makes the tap do nothing.
                    if (StartActivity.ac.currentNameActivity.equals("StartActivity")) {
                        // The flag is set and this screen closed first, then the progress bar
                        // shows while the navigation waits.
                        StartActivity.ac.exitFotoDesc = true;
                        EventFotoDesc.this.onBackPressed();
                        StartActivity.startPB.setVisibility(View.VISIBLE);
                        // Any pending navigation is cancelled first so only one MainActivity
                        // launch is ever scheduled.
                        if (StartActivity.timerGoMain != null) {
                            StartActivity.timerGoMain.cancel();
                            StartActivity.timerGoMain = null;
                        }
                        StartActivity.timerGoMain = new Timer();
                        // After 300 ms on the timer's thread, the UI work is posted back with
                        // runOnUiThread.
                        StartActivity.timerGoMain.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The family name is the text before the first space of
                                        // fio, e.g. "Ivanov Ivan" gives "Ivanov"; without a
                                        // space the whole string is used.
                                        if (fio.contains(" ")) {
                                            StartActivity.ac.familyName =
                                                    fio.substring(0,
                                                            fio.indexOf(" "));
                                        } else {
                                            StartActivity.ac.familyName = fio;
                                        }
                                        StartActivity.ac.familyId = iid;
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                        // The timer has fired once, so it is cancelled and
                                        // cleared, letting the null check above see no pending
                                        // task.
                                        StartActivity.timerGoMain.cancel();
                                        StartActivity.timerGoMain = null;
                                        StartActivity.startPB.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }, 300);
                    } else if (StartActivity.ac.currentNameActivity.equals("MainActivity")) {
                        // Already inside MainActivity, the family is set directly and goLevelZero
                        // is called instead of starting a new screen.
                        StartActivity.ac.modeSPA = false;
                        if (fio.contains(" ")) {
                            StartActivity.ac.familyName =
                                    fio.substring(0,
                                            fio.indexOf(" "));
                        } else {
                            StartActivity.ac.familyName = fio;
                        }
                        StartActivity.ac.familyId = iid;
                        StartActivity.ac.goLevelZero(getApplicationContext());
                        StartActivity.ac.exitFotoDesc = true;
                        EventFotoDesc.this.onBackPressed();
                    }
                }
            });
        } else {
            evFotoWrite.setVisibility(View.GONE);
        }

        llFotoLike = (LinearLayout) findViewById(R.id.LL_foto_like);

        evFotoLike = (ImageView) findViewById(R.id.iv_foto_like);

        // Stars and the like icon are bound only in mode 1; in other modes fotoStar1..5 keep
        // whatever an earlier instance assigned.
        if (StartActivity.ac.callFromEvent == 1) {
            fotoStar1 = (ImageView) findViewById(R.id.iv_foto_star1);
            fotoStar2 = (ImageView) findViewById(R.id.iv_foto_star2);
            fotoStar3 = (ImageView) findViewById(R.id.iv_foto_star3);
            fotoStar4 = (ImageView) findViewById(R.id.iv_foto_star4);
            fotoStar5 = (ImageView) findViewById(R.id.iv_foto_star5);
            fotoStar1.setOnClickListener(this);
            fotoStar2.setOnClickListener(this);
            fotoStar3.setOnClickListener(this);
            fotoStar4.setOnClickListener(this);
            fotoStar5.setOnClickListener(this);
            // Reset so the first tap on the like icon opens the panel.
            StartActivity.ac.showLikePerson = false;
            // Index 0 slides the panel in and 1 slides it out; 2 and 3 animate the like icon on
            // open and on close.
            final Animation[] animMoveLeft = {
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right_90),
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_leftoff_90),
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale),
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scaleoff)};
            // Rating needs a logged-in user; otherwise the icon is hidden and the panel can't be
            // opened.
            if (StartActivity.login) {
                evFotoLike.setVisibility(View.VISIBLE);
                evFotoLike.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Each tap toggles the panel, so two taps open and then close it.
                        StartActivity.ac.showLikePerson = !StartActivity.ac.showLikePerson;
                        if (StartActivity.ac.showLikePerson) {
                            evFotoLike.startAnimation(animMoveLeft[2]);
                            StartActivity.ac.showMessage(getApplicationContext(),
                                    "Оцените инструктора ...", Toast.LENGTH_SHORT, Gravity.CENTER);
                            // Every star is reset to grey on open so a previous choice isn't
                            // shown.
                            setStarsGrey(R.drawable.light_grey_star_full_64);
                            llFotoLike.setVisibility(View.VISIBLE);
                            llFotoLike.startAnimation(animMoveLeft[0]);
                            timerFotoRate = new Timer();
                            // hide the rating panel automatically after 30 seconds
                            timerFotoRate.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Checking the flag keeps an already closed panel from being
                                    // animated out a second time.
                                    if (StartActivity.ac.showLikePerson) {
                                        StartActivity.ac.showLikePerson = false;
                                        // The panel is hidden on the UI thread because this task
                                        // runs on the timer's thread.
                                        EventFotoDesc.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                llFotoLike.startAnimation(animMoveLeft[1]);
                                                llFotoLike.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                        // The timer cancels itself after its single run, leaving
                                        // the field null for the next open.
                                        if (timerFotoRate != null) {
                                            timerFotoRate.cancel();
                                            timerFotoRate = null;
                                        }
                                    }
                                }
                            }, 30000);
                        } else {
                            evFotoLike.startAnimation(animMoveLeft[3]);
                            // A manual close cancels the pending auto-close before hiding the
                            // panel.
                            if (timerFotoRate != null) {
                                timerFotoRate.cancel();
                                timerFotoRate = null;
                            }
                            llFotoLike.startAnimation(animMoveLeft[1]);
                            llFotoLike.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else {
                evFotoLike.setVisibility(View.INVISIBLE);
            }
        } else {
            evFotoLike.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finishes with a slide-right transition; Cancel and both Write routes also leave through
     * here.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }

    /**
     * Star N turns stars 1..N yellow and the rest grey, stores N as a string in userRatingPerson
     * and opens DialogOneEdit with it; e.g. star 3 lights stars 1-3, greys 4-5 and stores "3".
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_foto_star1:
                fotoStar1.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar2.setImageResource(R.drawable.light_grey_star_full_64);
                fotoStar3.setImageResource(R.drawable.light_grey_star_full_64);
                fotoStar4.setImageResource(R.drawable.light_grey_star_full_64);
                fotoStar5.setImageResource(R.drawable.light_grey_star_full_64);
                StartActivity.ac.userRatingPerson = "1";
                new DialogOneEdit(EventFotoDesc.this,
                        StartActivity.ac.userRatingPerson, false).show();
                break;
            case R.id.iv_foto_star2:
                fotoStar1.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar2.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar3.setImageResource(R.drawable.light_grey_star_full_64);
                fotoStar4.setImageResource(R.drawable.light_grey_star_full_64);
                fotoStar5.setImageResource(R.drawable.light_grey_star_full_64);
                StartActivity.ac.userRatingPerson = "2";
                new DialogOneEdit(EventFotoDesc.this,
                        StartActivity.ac.userRatingPerson, false).show();
                break;
            case R.id.iv_foto_star3:
                fotoStar1.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar2.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar3.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar4.setImageResource(R.drawable.light_grey_star_full_64);
                fotoStar5.setImageResource(R.drawable.light_grey_star_full_64);
                StartActivity.ac.userRatingPerson = "3";
                new DialogOneEdit(EventFotoDesc.this,
                        StartActivity.ac.userRatingPerson, false).show();
                break;
            case R.id.iv_foto_star4:
                fotoStar1.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar2.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar3.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar4.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar5.setImageResource(R.drawable.light_grey_star_full_64);
                StartActivity.ac.userRatingPerson = "4";
                new DialogOneEdit(EventFotoDesc.this,
                        StartActivity.ac.userRatingPerson, false).show();
                break;
            case R.id.iv_foto_star5:
                fotoStar1.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar2.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar3.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar4.setImageResource(R.drawable.light_yellow_star_full_64);
                fotoStar5.setImageResource(R.drawable.light_yellow_star_full_64);
                StartActivity.ac.userRatingPerson = "5";
                new DialogOneEdit(EventFotoDesc.this,
                        StartActivity.ac.userRatingPerson, false).show();
                break;
        }
    }

    /**
     * Sets all five stars to the same image; it is called with the grey star when the panel opens.
     */
    private void setStarsGrey(int id) {
        fotoStar1.setImageResource(id);
        fotoStar2.setImageResource(id);
        fotoStar3.setImageResource(id);
        fotoStar4.setImageResource(id);
        fotoStar5.setImageResource(id);
    }

    /**
     * Static nested task that sends a GET through JSONParser.makeHttpRequestFree and reads one of
     * two reply shapes.
     */
    static class SetRatingPerson extends AsyncTask<String, Void, JSONObject> {
        Context context;
        String desc, code;

        public SetRatingPerson(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            return loadFree(urls[0]);
        }

        public JSONObject loadFree(String str) {
            return new JSONParser().makeHttpRequestFree(str, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
            // A "return" array means the server sent a message, and its first entry's desc is
            // shown; when that key is absent, getJSONArray throws and the catch reads
            // "ratingvalue" instead.
            try {
                StartActivity.evratingfotos = obj.getJSONArray("return");
                if (StartActivity.evratingfotos.length() != 0) {
                    StartActivity.evratingfoto = StartActivity.evratingfotos.getJSONObject(0);
                    desc = StartActivity.evratingfoto.getString("desc");
                    code = StartActivity.evratingfoto.getString("code");
                    Toast.makeText(context, "ВНИМАНИЕ!\n" + desc, Toast.LENGTH_LONG).show();
                } else {
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }
            } catch (Exception e) {
                try {
                    StartActivity.evratingfotos = obj.getJSONArray("ratingvalue");
                    if (StartActivity.evratingfotos.length() != 0) {
                        // Shows the new rating value from the reply and confirms the user's stored
                        // choice; with neither key present, a warning toast is shown.
                        evFotoRating.setText(MessageFormat.format("Оценка: {0}",
                                StartActivity.evratingfotos.getJSONObject(0).getString("value")));
                        Toast.makeText(context, "Ваша оценка: " + StartActivity.ac.userRatingPerson +
                                " принята", Toast.LENGTH_LONG).show();
                    } else {
                        StartActivity.pr("Непредвиденная ошибка чтения JSON");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(context, "ВНИМАНИЕ!\nНеверная информация об оценке занятия",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Inner, not static, so it can reach this instance's pbFotoDesc and evFotoInfo.
     */
    class GetPersonInfo extends AsyncTask<String, Void, JSONObject> {

        Context context;
        String desc, code;

        public GetPersonInfo(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar appears on the UI thread before the request starts and is hidden in
            // onPostExecute.
            pbFotoDesc.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return new JSONParserLight().http(args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A "return" array means an error whose desc is toasted, with a placeholder text
            // shown; otherwise the catch reads the "personal_info" object.
            try {
                StartActivity.pr("GetPersonInfo: " + json.toString());
                StartActivity.infomasters = json.getJSONArray("return");
                if (StartActivity.infomasters.length() != 0) {
                    StartActivity.infomaster = StartActivity.infomasters.getJSONObject(0);
                    desc = StartActivity.infomaster.getString("desc");
                    code = StartActivity.infomaster.getString("code");
                    Toast.makeText(context, desc, Toast.LENGTH_LONG).show();
                    evFotoInfo.setText("Описания нет\n\n\n\n\n\n\n\n\n\n");
                } else {
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }
            } catch (Exception e) {
                try {
                    StartActivity.infomaster = (JSONObject) json.get("personal_info");
                    // An empty i_desc gives the same placeholder as the error case; the trailing
                    // newlines pad the text.
                    if (StartActivity.infomaster.getString("i_desc").length() != 0) {
                        evFotoInfo.setText(MessageFormat.format("{0}\n\n\n\n\n",
                                StartActivity.infomaster.getString("i_desc")));
                    } else {
                        evFotoInfo.setText("Описания нет\n\n\n\n\n\n\n\n\n\n");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(context, "ВНИМАНИЕ!\nНеверная информация о мастере",
                            Toast.LENGTH_LONG).show();
                }
            }
            // Reached after either branch, including a failed parse, so the bar doesn't stay
            // visible.
            pbFotoDesc.setVisibility(View.INVISIBLE);
        }
    }
}
