/*
 * Shows one timetable entry, picked from the shared StartActivity.data list by posSetka, and lets
 * the user sign up, cancel, rate the lesson, share it and mark it as a favourite. onCreate fills
 * the views from that entry, sets the main button's label from the login and sign-up state, and
 * starts EventInfo to fetch the description and ratings. The nested AsyncTasks send GET requests
 * whose URLs carry the club number, the token without its last character and the device IMEI.
 * Their results go to toasts, the static StartActivity arrays and the device calendar. Most state
 * lives in static fields of StartActivity, MainActivity and the ac helper, so the shared list
 * adapter is refreshed after each server answer.
 */
package com.cyvivo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import static com.cyvivo.MainActivity.buttonsOff;
import static com.cyvivo.MainActivity.buttonsOn;
import static com.cyvivo.MainActivity.ivHomeCal;
import static com.cyvivo.MainActivity.ivStar;
import static com.cyvivo.MainActivity.loadWeekDay;
import static com.cyvivo.MainActivity.mainPB;
import static com.cyvivo.MainActivity.pickDate;
import static com.cyvivo.MainActivity.writeCalendar;
import static com.cyvivo.StartActivity.ac;
import static com.cyvivo.StartActivity.adapter;
import static com.cyvivo.StartActivity.animMove;
import static com.cyvivo.StartActivity.calendar;
import static com.cyvivo.StartActivity.choicePosition;
import static com.cyvivo.StartActivity.curDOW;
import static com.cyvivo.StartActivity.data;
import static com.cyvivo.StartActivity.dateMonday;
import static com.cyvivo.StartActivity.items_EvtName;
import static com.cyvivo.StartActivity.items_IName;
import static com.cyvivo.StartActivity.login;
import static com.cyvivo.StartActivity.lv;
import static com.cyvivo.StartActivity.nameClub;
import static com.cyvivo.StartActivity.nameMonths;
import static com.cyvivo.StartActivity.numClub;
import static com.cyvivo.StartActivity.numTT;
import static com.cyvivo.StartActivity.posSetka;
import static com.cyvivo.StartActivity.pr;
import static com.cyvivo.StartActivity.rezult_EvtName;
import static com.cyvivo.StartActivity.rezult_IName;
import static com.cyvivo.StartActivity.timerButton;
import static com.cyvivo.StartActivity.token;
import static com.cyvivo.StartActivity.typefaceNormal;
import static com.cyvivo.StartActivity.urlServer;
import static com.cyvivo.StartActivity.urlTT;

/**
 * Also serves as the click listener for the five rating stars; onClick tells them apart by view
 * id.
 */
public class EventActivity extends Activity implements View.OnClickListener {

    /**
     * Mirrors whether the current entry is a favourite, matched on event name, instructor name and
     * club number; onCreate sets it from the lists and heartClick flips it.
     */
    public boolean find = false;

    /**
     * Auto-hide timer for the rating panel; it is null whenever no hide is pending, which is why
     * both the timer task and the like button cancel it and reset it to null.
     */
    public Timer timerRate;

    public static TextView evCancel, evOK, evService, evFree;
    public static ImageView evFreePicture;
    public static ImageView evFreeImage;

    /**
     * evRating must be static because the static nested SetRatingEvent writes the new lesson
     * rating into it and has no enclosing activity instance to reach.
     */
    public static TextView evRating, evRatingFoto;
    public TextView evName, evNameZal, evTime, evInstr, evFIO, evAllInfo;
    public TextView comment;
    public Date choiceDay;
    public DialogOneEdit doneedit;
    public static ImageView star1, star2, star3, star4, star5, evLike, evSendContent;
    public EditText input;
	public static ImageView evFoto;
    public static LinearLayout llLike;
    LinearLayout evFotoDesc;

    JSONObject evinfo;
    /**
     * Filled from the first object of the "event" array by EventInfo.onPostExecute; held at class
     * level and overwritten by each answer.
     */
    public static String info_evt_id, info_evt_rate, info_evt_desc, info_evt_name, info_i_name, info_i_rate, info_i_link, info_i_desc, info_i_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event);

        evCancel = (TextView)findViewById(R.id.ev_cancel);
        evCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        evFreePicture = (ImageView)findViewById(R.id.ev_free_picture);
        evFree = (TextView)findViewById(R.id.ev_free);
        evFreeImage = (ImageView)findViewById(R.id.ev_free_image);
        evService = (TextView)findViewById(R.id.ev_service);
        evOK = (TextView)findViewById(R.id.ev_ok);

        // Guest view: the places indicator is cleared. The button offers sign-up only for entries
        // whose strFree is "1" and otherwise leads to login. Any failure reading the entry, such
        // as posSetka outside data, closes the screen.
        if (!StartActivity.login) {
            // НЕ АВТОРИЗОВАН
            try {
                evFreePicture.setImageResource(0);
                evFree.setText("");
                if (data.get(StartActivity.posSetka).strFree.equals("1")) {
                    evOK.setText("Запись");
                } else {
                    evOK.setText("Авторизация");
                }
            } catch (Exception e) {
                finish();
            }
        } else {
            // АВТОРИЗОВАН, ОПРЕДЕЛЯЕМ, ЗАПИСАН НА ЭТО ЗАНЯТИЕ ИЛИ НЕТ
            String strPlaces = data.get(StartActivity.posSetka).strPlaces;
            // An empty strWri means the user is not signed up; TaskRegOut sets it back to "" after
            // a successful cancel. Places show three ways: "unlimit" as an infinity icon, exactly
            // two spaces as a lock icon, anything else as text, e.g. "5" shows 5 with no icon.
            if (data.get(StartActivity.posSetka).strWri.equals("")) {
                // НЕ ЗАПИСАН
                evFreePicture.setImageResource(R.drawable.bluecircle64);
                if (strPlaces.equals("unlimit")) {
                    evFree.setText("");
                    evFreeImage.setImageResource(R.drawable.infinity64_light);
                } else if (strPlaces.equals("  ")) {
                    evFree.setText("");
                    evFreeImage.setImageResource(R.drawable.lock64_light);
                } else {
                    evFree.setText(data.get(StartActivity.posSetka).strPlaces);
                    evFreeImage.setImageResource(0);
                }
                evOK.setText("Запись");
                // A green-themed sign-up button here contrasts with the red cancel button below;
                // the colour is the only visual cue besides the label.
                evOK.setBackgroundColor(getResources().getColor(R.color.themeOK));
            } else {
                // ЗАПИСАН - НУЖНА АКТИВНАЯ КНОПКА ОТМЕНА
                evFreePicture.setImageResource(R.drawable.greencircle64);
                // The signed-up branch has no lock case, so a two-space places value is shown as
                // blank text with no icon.
                if (strPlaces.equals("unlimit")) {
                    evFree.setText("");
                    evFreeImage.setImageResource(R.drawable.infinity64_light);
                } else {
                    evFree.setText(data.get(StartActivity.posSetka).strPlaces);
                    evFreeImage.setImageResource(0);
                }
                // evOK's click handler compares its label against the sign-up text to choose
                // between signing up and cancelling, so the labels set here must match that
                // comparison exactly.
                evOK.setText("Отменить");
                evOK.setBackgroundColor(Color.RED);
            }
        }

        // Guests go to LoginActivity and logged-in users to EventServicesActivity; both use the
        // same slide-left transition as the other forward moves.
        evService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StartActivity.login) {
                    // НЕ АВТОРИЗОВАН
                    startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                } else {
                    // АВТОРИЗОВАН
                    startActivity(new Intent(getApplicationContext(),EventServicesActivity.class));
                }

                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            }
        });
        evOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlEventIn, urlEventOut, urlAvailable;
                char[] tokenChar;
                if (!StartActivity.login) {
                    // НЕ АВТОРИЗОВАН
                    if (data.get(StartActivity.posSetka).strFree.equals("1")) {
                        // ЗАПИСЬ НА БЕСПЛАТНОЕ ЗАНЯТИЕ
                        finish();
                        // The free case finishes this screen before opening WriteActivity, so
                        // going back from there does not return here; the login case keeps this
                        // screen on the stack.
                        startActivity(new Intent(getApplicationContext(),WriteActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                    } else {
                        // ПЕРЕХОД В ОКНО АВТОРИЗАЦИИ
                        startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                    }
                } else {
                    // АВТОРИЗОВАН
                    if (evOK.getText().equals("Запись")) {
                        // ЗАПИСАТЬ НА ЗАНЯТИЕ
                        tokenChar = new char [token.length() - 1];
                        // tokenChar holds every character of token except the last, e.g. a
                        // 5-character token gives 4 characters. An empty token would make the
                        // array size negative and throw.
                        token.getChars(0, token.length() - 1, tokenChar, 0);
                        // The trimmed token is sent as a query parameter whose name is the club
                        // number itself, followed by the event id and the device IMEI.
                        urlEventIn = urlServer + numClub + "/api/mobile/events/checked-in/?evt_id=" + data.get(posSetka).strEvtId + "&" + numClub + "=" + String.valueOf(tokenChar) + "&imei=" + ac.imei;
                        // The trimmed token is masked as "***" in every log line of this class.
                        StartActivity.pr("EventActivity - Я пойду!: " + urlEventIn.replace(String.valueOf(tokenChar), "***"));
                        // Keeps choicePosition equal to posSetka; onCreate reads the weekday
                        // through choicePosition.
                        choicePosition = posSetka;
                        // TaskRegIn gets this activity rather than the application context because
                        // it checks calendar permissions and calls writeCalendar with it.
                        new TaskRegIn(EventActivity.this).execute(urlEventIn);

                        urlAvailable = urlServer + numClub + "/api/mobile/events/available/?type_tt=week&" + numClub + "=" + String.valueOf(tokenChar);
                        // date_tt uses the Date getters without zero padding: year offset plus
                        // 1900, zero-based month plus 1, and day of month, so month index 2 and
                        // day 4 give "-3-4".
                        urlAvailable = urlAvailable + "&date_tt=" + (dateMonday.getYear() + 1900) + "-" + (dateMonday.getMonth() + 1) + "-" + dateMonday.getDate();
                        StartActivity.pr("EventActivity - Я пойду! - свободные места: " + urlAvailable.replace(String.valueOf(tokenChar), "***") + urlTT + numTT + "&imei=" + ac.imei);
                        // urlTT, numTT and the IMEI are appended only to the executed URL; the
                        // logged string shows them after the masked part.
                        new MainActivity.TaskFree(getApplicationContext()).execute(urlAvailable + urlTT + numTT + "&imei=" + ac.imei);

                        // The screen closes at once while the started tasks keep running; they
                        // report through toasts, shared lists and the adapter.
                        onBackPressed();
                    } else {
                        // ОТМЕНИТЬ ЗАПИСЬ НА ЗАНЯТИЕ
                        tokenChar = new char [token.length() - 1];
                        token.getChars(0, token.length() - 1, tokenChar, 0);
                        urlEventOut = urlServer + numClub + "/api/mobile/events/checked-out/?evt_id=" + data.get(posSetka).strEvtId + "&" + numClub + "=" + String.valueOf(tokenChar) + "&imei=" + ac.imei;

                        // Same trimmed token and masking as for sign-up; only the endpoint path
                        // differs.
                        StartActivity.pr("EventActivity - Отмена регистрации: " + urlEventOut.replace(String.valueOf(tokenChar), "***"));

                        choicePosition = posSetka;
                        // TaskRegOut receives the application context, which it uses for its
                        // message and for deleteEventCalendar.
                        new TaskRegOut(getApplicationContext()).execute(urlEventOut);

                        onBackPressed();
                    }
                }
            }
        });

        String strDay;

        try {
            // The weekday label comes from the choicePosition entry, while every other field below
            // comes from posSetka; the two are expected to point at the same entry.
            String strDayCEL = data.get(StartActivity.choicePosition).strWeekDay;

            // ДАТА ЗАНЯТИЯ ОТ ПОНЕДЕЛЬНИКА ТЕКУЩЕЙ НЕДЕЛИ
            calendar.setTime(dateMonday);
            // The lesson day is dateMonday plus 0 to 6 days, e.g. "Чт" adds 3 and turns Monday
            // into Thursday; Calendar.add rolls over month and year ends. An unknown label leaves
            // the Monday unchanged.
            switch (strDayCEL) {
                case "Пн":
                    break;
                case "Вт":
                    calendar.add(Calendar.DAY_OF_WEEK, 1);
                    break;
                case "Ср":
                    calendar.add(Calendar.DAY_OF_WEEK, 2);
                    break;
                case "Чт":
                    calendar.add(Calendar.DAY_OF_WEEK, 3);
                    break;
                case "Пт":
                    calendar.add(Calendar.DAY_OF_WEEK, 4);
                    break;
                case "Сб":
                    calendar.add(Calendar.DAY_OF_WEEK, 5);
                    break;
                case "Вс":
                    calendar.add(Calendar.DAY_OF_WEEK, 6);
                    break;
            }
            // choiceDay is also read by deleteEventCalendar to rebuild the lesson start time.
            choiceDay = calendar.getTime();

            evName = (TextView)findViewById(R.id.tv_ev_name);
            evName.setText(data.get(StartActivity.posSetka).strEvtName);
            evNameZal = (TextView)findViewById(R.id.tv_ev_name_zal);
            evNameZal.setText(data.get(StartActivity.posSetka).strRoom);
            evTime = (TextView)findViewById(R.id.tv_ev_time);
            int intShowData = choiceDay.getYear();
            // The year goes into MessageFormat as a string because a four-digit number would be
            // formatted with a locale grouping separator; the day number stays below 1000 and
            // needs no such care.
            strDay = "" + (1900 + intShowData);
            // nameMonths is indexed by the zero-based month, so it must hold twelve names in
            // calendar order.
            evTime.setText(MessageFormat.format("{0}.{1}.{2} {3}, {4} ({5})", choiceDay.getDate(), nameMonths[choiceDay.getMonth()], strDay, data.get(StartActivity.posSetka).strWeekDay, data.get(StartActivity.posSetka).strTime, data.get(StartActivity.posSetka).strDuration));

            evRating = (TextView)findViewById(R.id.tv_ev_rating);

            evInstr = (TextView)findViewById(R.id.tv_ev_instr);
            evFIO = (TextView)findViewById(R.id.tv_ev_fio);

            evFoto = (ImageView)findViewById(R.id.iv_ev_foto);
            evInstr.setText(MessageFormat.format("{0}:", ac.namesForFitness[4]));
            evFIO.setText(data.get(StartActivity.posSetka).strIName);

            evRatingFoto = (TextView)findViewById(R.id.tv_ev_rating_foto);

            evAllInfo = (TextView) findViewById(R.id.tv_ev_info);
            evAllInfo.setTypeface(typefaceNormal);

            // ТЕПЕРЬ ПОЛУЧАЕМ ПОЛНУЮ ИНФОРМАЦИЮ О ЗАНЯТИИ И ИНСТРУКТОРЕ
            String url = urlServer + numClub + "/api/mobile/events/info/?evt_id=" + data.get(StartActivity.posSetka).strEvtId + "&imei=" + ac.imei;

            pr("EventInfo: " + url);
            // EventInfo is started before the remaining views are wired. Its answer lands in
            // evRating, evAllInfo and ac.instrRating, which the photo callback reads.
            new EventInfo(EventActivity.this).execute(url);

            // СНАЧАЛА РАЗБЕРЕМСЯ С ВЫВОДОМ ФОТО
            evFotoDesc = (LinearLayout) findViewById(R.id.ev_show_foto);

            // Обработка клика на большое фото инструктора
            Callback callback = new Callback() {
                // Runs when the photo loads. It shows the instructor rating held in ac.instrRating
                // at that moment and only then replaces the "no photo" toast listener with one
                // that opens EventFotoDesc.
                @Override
                public void onSuccess() {
                    if (ac.instrRating != null) {
                        // ЕСТЬ РЕЙТИНГ
                        evRatingFoto.setText(MessageFormat.format("Оценка: {0}", ac.instrRating));
                    } else {
                        // НЕТ РЕЙТИНГА
                        evRatingFoto.setText("");
                    }

                    evFotoDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ac.callFromEvent = 1;
                            startActivity(new Intent(getApplicationContext(), EventFotoDesc.class));
                            overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                        }
                    });
                }

                @Override
                public void onError() {
                    // On a failed load the question image stays and the click keeps the "no photo"
                    // toast set just below.
                    evRatingFoto.setText("");
                }
            };

            // Обработка клика на большое фото без фото
            evFotoDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(),"Фото инструктора отсутствует",Toast.LENGTH_SHORT).show();
                }
            });

            // The photo URL is urlServer + "static/p/" + club number + "-" + strId + ".jpg". An
            // empty instructor name skips loading, shows "НЕТ" and the question-mark image.
            if (data.get(StartActivity.posSetka).strIName.length() != 0) {
                // ИМЯ ИНСТРУКТОРА ЕСТЬ - ЗАГРУЖАЕМ ФОТО, ИНАЧЕ ФОТО НЕ ПОКАЗЫВАЕМ
                String fotoUrl = StartActivity.urlServer + "static/p/" + numClub + "-" + data.get(StartActivity.posSetka).strId + ".jpg";
                pr("Foto: " + fotoUrl);
                // Picasso shows R.drawable.question while loading and on error; noFade sets the
                // photo without a fade-in.
                Picasso.with(EventActivity.this)
                        .load(fotoUrl)
                        .placeholder(R.drawable.question)
                        .error(R.drawable.question)
                        .noFade()
                        .into(evFoto, callback);
            } else {
                evFIO.setText("НЕТ");
                evFoto.setImageResource(R.drawable.question);
            }

            // ИНТЕРФЕЙС ОЦЕНКИ ТРЕНИРОВКИ
            llLike = (LinearLayout) findViewById(R.id.LL_like);

            // All five stars share this activity's onClick, which lights stars by their id.
            star1 = (ImageView)findViewById(R.id.iv_star1);
            star1.setOnClickListener(this);
            star2 = (ImageView)findViewById(R.id.iv_star2);
            star2.setOnClickListener(this);
            star3 = (ImageView)findViewById(R.id.iv_star3);
            star3.setOnClickListener(this);
            star4 = (ImageView)findViewById(R.id.iv_star4);
            star4.setOnClickListener(this);
            star5 = (ImageView)findViewById(R.id.iv_star5);
            star5.setOnClickListener(this);

            // НАЧАЛЬНОЕ СОСТОЯНИЕ КНОПКИ ОЦЕНКИ И ЕЕ ВИДИМОСТЬ
            ac.showLikeEvent = false;
            // The like button and rating panel are offered only to logged-in users; showLikeEvent
            // is reset just above, so each opening starts with the panel hidden.
            evLike = (ImageView) findViewById(R.id.iv_like);
            if (login) {
                // ПОКАЗЫВАЕМ
                evLike.setVisibility(View.VISIBLE);
                evLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips showLikeEvent. True shows the panel with all stars grey
                        // and animMove[0]; false hides it with animMove[1] and stops the auto-hide
                        // timer.
                        ac.showLikeEvent = !ac.showLikeEvent;
                        if (ac.showLikeEvent) {
                            // ПОКАЗЫВАЕМ
                            evLike.startAnimation(animMove[2]);
                            ac.showMessage(getApplicationContext(),"Оцените занятие ...", Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                            // СРАЗУ ПОКАЗЫВАЕМ ВСЕ СЕРЫМИ
                            setAllStarsGrey(R.drawable.light_grey_star_full_64);
                            llLike.setVisibility(View.VISIBLE);
                            llLike.startAnimation(animMove[0]);

                            // ЧЕРЕЗ 30 СЕКУНД ПАНЕЛЬ ОЦЕНКИ СКРЫВАЕТСЯ САМА
                            timerRate = new Timer();
                            // The task fires once after 30000 ms on the Timer's own thread, so it
                            // only changes the flag there and posts the view changes through
                            // runOnUiThread. If the user already closed the panel, the flag is
                            // false and nothing happens.
                            timerRate.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (ac.showLikeEvent) {
                                        ac.showLikeEvent = false;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                llLike.startAnimation(animMove[1]);
                                                llLike.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                        // Cancelling and clearing timerRate ends its thread and
                                        // lets the next opening create a fresh Timer.
                                        if (timerRate != null) {
                                            timerRate.cancel();
                                            timerRate = null;
                                        }
                                    }
                                }
                            }, 30000);
                        } else {
                            // УБИРАЕМ
                            evLike.startAnimation(animMove[3]);
                            // A manual close cancels the pending auto-hide, so the old task cannot
                            // later close a panel the user has reopened.
                            if (timerRate != null) {
                                timerRate.cancel();
                                timerRate = null;
                            }

                            llLike.startAnimation(animMove[1]);
                            llLike.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else {
                // НЕ ПОКАЗЫВАЕМ
                evLike.setVisibility(View.INVISIBLE);
            }

            evSendContent = (ImageView)findViewById(R.id.iv_send_content);
            evSendContent.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Share text is built from the current evTime and evName labels plus nameClub,
                    // and is offered to any app accepting text/plain through the system chooser.
                    evSendContent.startAnimation(animMove[2]);
                    ac.showMessage(getApplicationContext(),"Загрузка списка приложений ...", Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    // ТЕПЕРЬ ВЫХОДИМ В ОКНО ВЫБОРА ПРИЛОЖЕНИЯ ДЛЯ ОТПРАВКИ
                    Intent send = new Intent();
                    send.setAction(Intent.ACTION_SEND);
                    send.putExtra(Intent.EXTRA_TEXT, evTime.getText() + " иду на \"" + evName.getText() + "\"\n" +
                                                      "в \"" + nameClub + "\"\n\n" + "Присоединяйтесь!");
                    send.setType("text/plain");
                    startActivity(Intent.createChooser(send, "\n" + "Чтобы поделиться походом в\n" +
                            "\"" + nameClub + "\"" + "\n" +
                            "на занятие:" + "\n" +
                            "\"" + evName.getText()  + "\",\n" +
                            "выберите из списка:" + "\n"));
                }
            });

            // ИЗБРАННОЕ
            ImageView evAddSelect = (ImageView)findViewById(R.id.ev_add_select);
            // ПРОВЕРИТЬ ЕСТЬ ЛИ В СПИСКЕ !!!!

            find = false;
            // A favourite matches only if event name, instructor name and club number all agree at
            // the same index of the parallel ac.select lists; the log reads index 0 only after the
            // size check.
            if (ac.selectNameEvent.size() != 0) {
                pr("Номер клуба: " + ac.selectNumberClub.get(0) + " " + numClub);
                for (int i = 0; i < ac.selectNameEvent.size(); i++) {
                    if ((ac.selectNameEvent.get(i).equals(data.get(StartActivity.posSetka).strEvtName)) && (ac.selectNameMaster.get(i).equals(data.get(StartActivity.posSetka).strIName)) && (ac.selectNumberClub.get(i).equals(numClub))) {
                        // НАЙДЕНО
                        find = true;
                        break;
                    }
                }
            }
            if (find) {
                // A full heart marks a favourite, an outline heart a non-favourite; heartClick
                // switches between the same two images.
                evAddSelect.setImageResource(R.drawable.heart_red_full_128);
            } else {
                evAddSelect.setImageResource(R.drawable.heart_red_128);
            }
            // ДОБАВЛЕНИЕ / ИСКЛЮЧЕНИЕ ИЗ ИЗБРАННОГО
            evAddSelect.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // timerButton, shared through StartActivity, acts as a lock. While its 600 ms
                    // timer is pending, further taps are ignored; afterwards heartClick runs on
                    // the UI thread and the lock is released by setting it to null.
                    if (timerButton == null) {
                        evAddSelect.startAnimation(animMove[2]);
                        timerButton = new Timer();
                        timerButton.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        heartClick(evAddSelect);
                                        timerButton.cancel();
                                        timerButton = null;
                                    }
                                });
                            }
                        },600);
                    }
                }
            });

            // Calendar access is checked on each opening. If either permission is missing, both
            // are requested at once unless the system asks for a rationale, in which case a
            // non-cancelable dialog explains it first and its OK button makes the request.
            int permissionCheckReed = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALENDAR);
            int permissionCheckWrite = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR);
            if ((permissionCheckReed != PackageManager.PERMISSION_GRANTED) || (permissionCheckWrite != PackageManager.PERMISSION_GRANTED)) {
                // ПРАВ НЕТ, ПРОВЕРЯЕМ НУЖНО ЛИ ЕЩЕ ЧТО-ТО ПОКАЗЫВАТЬ
                if ((!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALENDAR))) && (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)))) {
                    // ОБЪЯСНЕНИЕ НЕ НУЖНО - СРАЗУ ЗАПРАШИВАЕМ РАЗРЕШЕНИЯ
                    requestMultiplePermissions();
                } else {
                    // СОЗДАЕМ ДИАЛОГОВОЕ ОКНО С ПРЕДУПРЕЖДЕНИЕМ
                    AlertDialog.Builder existsPermission = new AlertDialog.Builder(EventActivity.this);
                    // заголовок окна
                    existsPermission.setTitle("Доступ к календарю")
                            // сообщение окна информации
                            .setMessage("Если Вы хотите получать напоминание о записи на занятие, в следующем диалоге необходимо открыть доступ к календарю и повторить выполнение команды")
                            .setCancelable(false)
                            // кнопка да, вызов диалога, где перечисляются разрешения
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // ДАЕМ ЗАПРОС РАЗРЕШЕНИЙ
                                            requestMultiplePermissions();
                                        }
                                    });
                    AlertDialog alert = existsPermission.create();
                    alert.show();
                }
            }
        } catch (Exception e) {
            // Any failure while filling the screen, such as an index outside data or a null field,
            // closes the activity instead of showing a partial screen.
            finish();
        }
    } // end onCreate

    /**
     * Toggles the current entry in the four parallel favourites lists and saves each one under
     * keys 1 to 4 through ac.saveArrayList. The index found by the search loop is used for
     * removal, so all four lists must keep the same length and order.
     */
    private void heartClick(ImageView heart) {
        boolean found;
        int curSize = ac.selectNumberClub.size();

        // i starts at -1 but is used for removal only when found is true, and then the loop has
        // already set it to the match.
        int i = -1;
        int pos;

        if (curSize != 0) {
            found = false;
            for (i = 0; i < curSize; i++) {
                if ((ac.selectNameEvent.get(i).equals(data.get(StartActivity.posSetka).strEvtName)) && (ac.selectNameMaster.get(i).equals(data.get(StartActivity.posSetka).strIName)) && (ac.selectNumberClub.get(i).equals(numClub))) {
                    // НАЙДЕНО
                    found = true;
                    break;
                }
            }
        } else {
            found = false;
        }

        if (found) {
            // УЖЕ В ИЗБРАННОМ - УДАЛЯЕМ
            heart.setImageResource(R.drawable.heart_red_128);

            // Removing at the same index from all four lists keeps club, event, instructor name
            // and instructor id aligned.
            ac.selectNumberClub.remove(i);
            ac.selectNameEvent.remove(i);
            ac.selectNameMaster.remove(i);
            ac.selectIDMaster.remove(i);

            Toast.makeText(getApplicationContext(),"Исключено из списка ИЗБРАННОЕ", Toast.LENGTH_SHORT).show();
            ac.saveArrayList(getApplicationContext(), ac.selectNumberClub, 1);
            ac.saveArrayList(getApplicationContext(), ac.selectNameEvent, 2);
            ac.saveArrayList(getApplicationContext(), ac.selectNameMaster, 3);
            ac.saveArrayList(getApplicationContext(), ac.selectIDMaster, 4);

            // If favourites remain and the filtered view ac.selectOn is active, the filter lists
            // are rebuilt from the favourites and the week is reloaded. Buttons are disabled first
            // and goTaskFree enables them again.
            if (ac.selectNumberClub.size() > 0) {
                if (ac.selectOn) {
                    // ВЫБОРОЧНЫЙ РЕЖИМ - ПЕРЕСТРАИВАЕМ РАСПИСАНИЕ ПО ИЗБРАННОМУ
                    buttonsOff();
                    ivHomeCal.setEnabled(false);
                    rezult_EvtName.clear();
                    // pos and i advance together from zero, so each add appends and the filter
                    // becomes an exact copy of the favourites list.
                    for (pos = 0, i = 0; i < ac.selectNameEvent.size(); pos++, i++) {
                        rezult_EvtName.add(pos, ac.selectNameEvent.get(i));
                    }
                    rezult_IName.clear();
                    for (pos = 0, i = 0; i < ac.selectNameMaster.size(); pos++, i++) {
                        rezult_IName.add(pos, ac.selectNameMaster.get(i));
                    }
                    loadWeekDay(getApplicationContext(), curDOW);
                    goTaskFree();
                }
            }

            // When the last favourite is removed, the filters are refilled from the full items
            // lists. The filtered view is switched off and the main heart icon is reset to the
            // outline image.
            if (ac.selectNumberClub.size() == 0) {
                // СПИСОК ИЗБРАННОГО ПОЛНОСТЬЮ ОБНУЛИЛСЯ
                buttonsOff();
                ivHomeCal.setEnabled(false);
                rezult_EvtName.clear();
                for (pos = 0, i = 0; i < items_EvtName.size(); pos++, i++) {
                    rezult_EvtName.add(pos, items_EvtName.get(i));
                    pr("rezult_EvtName: " + rezult_EvtName.get(i));
                }
                rezult_IName.clear();
                for (pos = 0, i = 0; i < items_IName.size(); pos++, i++) {
                    rezult_IName.add(pos, items_IName.get(i));
                    pr("rezult_IName: " + rezult_IName.get(i));
                }
                loadWeekDay(getApplicationContext(), curDOW);
                goTaskFree();

                ac.selectOn = false;
                ivStar.setImageResource(R.drawable.heart_red_128);
            }

            find = false;
        } else {
            // В ИЗБРАННОМ НЕТ - ДОБАВЛЯЕМ
            heart.setImageResource(R.drawable.heart_red_full_128);
            // A new favourite is appended at index curSize, the end of each list, with strId
            // stored as the instructor id.
            ac.selectNumberClub.add(curSize, numClub);
            ac.selectNameEvent.add(curSize, data.get(StartActivity.posSetka).strEvtName);
            ac.selectNameMaster.add(curSize, data.get(StartActivity.posSetka).strIName);
            ac.selectIDMaster.add(curSize, data.get(StartActivity.posSetka).strId);

            Toast.makeText(getApplicationContext(),"Добавлено в избранное", Toast.LENGTH_SHORT).show();
            ac.saveArrayList(getApplicationContext(), ac.selectNumberClub, 1);
            ac.saveArrayList(getApplicationContext(), ac.selectNameEvent, 2);
            ac.saveArrayList(getApplicationContext(), ac.selectNameMaster, 3);
            ac.saveArrayList(getApplicationContext(), ac.selectIDMaster, 4);

            find = true;
        }
    }

    // ОТДЕЛЬНО ВЫПОЛНЕННЫЙ КОД ПРОВЕРКИ СВОБОДНЫХ ЗАНЯТИЙ
    private void goTaskFree() {
        // Logged-in users get the list scrolled to the top and a free-places request for the week
        // of dateMonday; guests get no request. Either way it re-enables the main buttons and
        // calendar icon that heartClick disabled, then refreshes the adapter.
        String strListFree;

        if (login) {
            lv.setSelection(0);

            char[] tokenChar = new char [token.length() - 1];
            token.getChars(0, token.length() - 1, tokenChar, 0);

            strListFree = urlServer + numClub + "/api/mobile/events/available/?type_tt=week&" + numClub + "=" + String.valueOf(tokenChar);
            // Here the IMEI sits inside strListFree, before urlTT and numTT are appended.
            strListFree = strListFree + "&date_tt=" + (dateMonday.getYear() + 1900) + "-" + (dateMonday.getMonth() + 1) + "-" + dateMonday.getDate() + "&imei=" + ac.imei;
            pr("onTouch - выбор дня недели - свободные места: " + strListFree.replace(String.valueOf(tokenChar), "***") + urlTT + numTT);
            new MainActivity.TaskFree(getApplicationContext()).execute(strListFree + urlTT + numTT);
        }
        buttonsOn();
        ivHomeCal.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    // ЗАПРОС РАЗРЕШЕНИЙ
    private void requestMultiplePermissions() {
        // Both calendar permissions are requested together under request code 501, which
        // onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this,
                new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 501);
    }

    // ПОЛУЧИ РЕЗУЛЬТАТ РАБОТЫ С ДОСТУПОМ К КАЛЕНДАРЮ
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // РАЗРЕШЕНИЕ НА РАБОТУ С КАЛЕНДАРЕМ
        if (requestCode == 501) {
            // Only the first result, for READ_CALENDAR, decides the confirmation toast; a denial
            // shows nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Разрешение было предоставлено", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Star n turns stars 1 to n yellow and the rest grey, stores "n" in ac.userRatingEvent and
        // opens DialogOneEdit with it. For example, star 3 gives three yellow stars, two grey ones
        // and "3".
        switch (v.getId()) {

            // ОБРАБОТКА НАЖАТИЯ НА ЗВЕЗДЫ РЕЙТИНГА ТРЕНИРОВКИ
            case R.id.iv_star1:
                star1.setImageResource(R.drawable.light_yellow_star_full_64);
                star2.setImageResource(R.drawable.light_grey_star_full_64);
                star3.setImageResource(R.drawable.light_grey_star_full_64);
                star4.setImageResource(R.drawable.light_grey_star_full_64);
                star5.setImageResource(R.drawable.light_grey_star_full_64);
                ac.userRatingEvent = "1";
                new DialogOneEdit(this, ac.userRatingEvent,true).show();
                break;
            case R.id.iv_star2:
                star1.setImageResource(R.drawable.light_yellow_star_full_64);
                star2.setImageResource(R.drawable.light_yellow_star_full_64);
                star3.setImageResource(R.drawable.light_grey_star_full_64);
                star4.setImageResource(R.drawable.light_grey_star_full_64);
                star5.setImageResource(R.drawable.light_grey_star_full_64);
                ac.userRatingEvent = "2";
                new DialogOneEdit(this, ac.userRatingEvent,true).show();
                break;
            case R.id.iv_star3:
                star1.setImageResource(R.drawable.light_yellow_star_full_64);
                star2.setImageResource(R.drawable.light_yellow_star_full_64);
                star3.setImageResource(R.drawable.light_yellow_star_full_64);
                star4.setImageResource(R.drawable.light_grey_star_full_64);
                star5.setImageResource(R.drawable.light_grey_star_full_64);
                ac.userRatingEvent = "3";
                new DialogOneEdit(this, ac.userRatingEvent,true).show();
                break;
            case R.id.iv_star4:
                star1.setImageResource(R.drawable.light_yellow_star_full_64);
                star2.setImageResource(R.drawable.light_yellow_star_full_64);
                star3.setImageResource(R.drawable.light_yellow_star_full_64);
                star4.setImageResource(R.drawable.light_yellow_star_full_64);
                star5.setImageResource(R.drawable.light_grey_star_full_64);
                ac.userRatingEvent = "4";
                new DialogOneEdit(this, ac.userRatingEvent,true).show();
                break;
            case R.id.iv_star5:
                star1.setImageResource(R.drawable.light_yellow_star_full_64);
                star2.setImageResource(R.drawable.light_yellow_star_full_64);
                star3.setImageResource(R.drawable.light_yellow_star_full_64);
                star4.setImageResource(R.drawable.light_yellow_star_full_64);
                star5.setImageResource(R.drawable.light_yellow_star_full_64);
                ac.userRatingEvent = "5";
                new DialogOneEdit(this, ac.userRatingEvent,true).show();
                break;
        }
    }

    // УСТАНАВЛИВАЕТ ВСЕ ЗВЕЗДЫ РЕЙТИНГА В ОДИНАКОВОЕ ИЗОБРАЖЕНИЕ
    private void setAllStarsGrey(int resImage) {

        // Applies whichever image resource it receives to all five stars; the like button passes
        // the grey star.
        star1.setImageResource(resImage);
        star2.setImageResource(resImage);
        star3.setImageResource(resImage);
        star4.setImageResource(resImage);
        star5.setImageResource(resImage);

    }

    /**
     * Does nothing but warn when either calendar permission is missing. With access, it checks
     * that at least one calendar exists, then deletes every event in calendar 1 whose title is the
     * club name, description is the event name and start matches the lesson start.
     */
    public void deleteEventCalendar(Context context) {
        int permissionCheckReed = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR);
        int permissionCheckWrite = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR);
        if ((permissionCheckReed == PackageManager.PERMISSION_GRANTED) && (permissionCheckWrite == PackageManager.PERMISSION_GRANTED)) {
            // ПРОВЕРЯЕМ НАЛИЧИЕ КАЛЕНДАРЕЙ
            String[] calendarsProjection = new String[] {
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.NAME
            };
            Uri calendars = Uri.parse("content://com.android.calendar/calendars");

            // This query only tests whether any calendar row exists; the cursor is closed right
            // after the test.
            Cursor managedCursor = managedQuery(calendars, calendarsProjection, null, null, null);

            if (managedCursor != null && managedCursor.moveToFirst()) {

                managedCursor.close();
                // ВРЕМЯ НАЧАЛА ЗАНЯТИЯ
                String tmp = data.get(StartActivity.posSetka).strTime;
                // strTime must start in HH:MM form, for example "09:30" gives 9 and 30. A shorter
                // string throws StringIndexOutOfBoundsException.
                String tmpHH = tmp.substring(0, 2), tmpMM = tmp.substring(3, 5);
                int yyyy = choiceDay.getYear() + 1900, mm = choiceDay.getMonth() + 1, dd = choiceDay.getDate();

                // DTSTART is compared for exact equality with this value, so it must be built the
                // same way as the start stored when the reminder was written.
                long startEvent = pickDate(yyyy, mm, dd,
                        Integer.valueOf(tmpHH), //время начала
                        Integer.valueOf(tmpMM)); //время начала

                String[] mProjection = new String[]{
                        CalendarContract.Events.CALENDAR_ID,
                        CalendarContract.Events.TITLE,
                        CalendarContract.Events.DESCRIPTION,
                        CalendarContract.Events.DTSTART,
                        CalendarContract.Events.DTEND,
                        CalendarContract.Events._ID,
                };
                // The calendar id 1 is fixed in the query. SQLite LIKE ignores ASCII case and
                // treats % and _ as wildcards, so the loop re-checks exact equality before
                // deleting.
                String selection = "((" + CalendarContract.Events.CALENDAR_ID + " = 1) AND (" +
                        CalendarContract.Events.TITLE + " LIKE ?) AND (" +
                        CalendarContract.Events.DESCRIPTION + " LIKE ?) AND (" +
                        CalendarContract.Events.DTSTART + "=" + startEvent + ") AND (" +
                        CalendarContract.Events.DELETED + " != 1))";
                String[] selectionArgs = new String[]{
                        String.valueOf(nameClub),
                        String.valueOf(data.get(StartActivity.posSetka).strEvtName)
                };
                Uri myEvents = Uri.parse("content://com.android.calendar/events");

                Cursor cur = getContentResolver().query(myEvents, mProjection, selection, selectionArgs, null);

                // A null cur (no calendar provider) is skipped; cur is closed after the loop on
                // every path.
                if (cur != null && cur.getCount() != 0) {
                    try {
                        cur.moveToFirst();
                        do {
                            String curTitle = cur.getString(1);
                            String curDesc = cur.getString(2);
                            String curStrartEvent = cur.getString(3);
                            int curID = cur.getInt(5);

                            // Only rows whose title, description and start string match exactly
                            // are deleted; the start is compared as its decimal text.
                            if ((curTitle.equals(nameClub)) &&
                                    (curDesc.equals(data.get(StartActivity.posSetka).strEvtName)) &&
                                    (curStrartEvent.equals(String.valueOf(startEvent)))) {

                                // УДАЛЯЕМ СОБЫТИЕ ИЗ КАЛЕНДАРЯ
                                Uri uri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), curID);
                                // Each match is deleted by its _ID appended to the events URI,
                                // through the passed context's resolver.
                                context.getContentResolver().delete(uri, null, null);
                            }
                        } while (cur.moveToNext());
                        cur.close();
                    } catch (AssertionError | Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Ошибка отмены записи на занятие!", Toast.LENGTH_SHORT).show();
                    }
                }
                if (cur != null) cur.close();
            }
        } else {
            Toast.makeText(context, "Удаление напоминания невозможно из-за отсутствия доступа к календарю", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the slide-right animation, the reverse of the slide-left used when opening
        // other screens; evCancel and both evOK branches close this way.
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }

    // ЗАПИСЬ НА ЗАНЯТИЕ
    class TaskRegIn extends AsyncTask<String,Void, JSONObject> {
        String code, msg;
        Context context;
        Activity act;

        /**
         * Keeps the activity for the permission checks and writeCalendar; the context field is
         * never assigned.
         */
        public TaskRegIn(Activity a) {
            this.act = a;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            // этот метод будет выполняться в фоновом потоке
            // получаем JSONObject из JSON-файла
            return loadFree(url[0]);
        }

        /**
         * Called from doInBackground on the worker thread; it sends a GET with an empty parameter
         * list and hands the parsed object to onPostExecute.
         */
        public JSONObject loadFree(String Url) {
            // передаем этот JSONObject обратно в
            // onPostExecute
            JSONParser jParser = new JSONParser();

            JSONObject json = jParser.makeHttpRequestFree(Url, "GET", new ArrayList<>());

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The first object of the "return" array carries code and desc. Code "0" means
            // success: the message is shown at the bottom and a calendar entry is written only
            // when both calendar permissions are held. Other codes show the message centered; an
            // empty array shows nothing.
            super.onPostExecute(json);
            // выполняется в главном потоке
            //    то есть, можно изменять UI
            try {
                // получаем корневой узел Return
                StartActivity.regins = json.getJSONArray("return");
                if (StartActivity.regins.length() != 0) {
                    code = StartActivity.regins.getJSONObject(0).getString("code");
                    msg = StartActivity.regins.getJSONObject(0).getString("desc");

                    pr("TaskRegIn - регистрация на занятие: " + msg + " код: " + code);

                    //писать в календарь
                    if (code.equals("0")) {
                        ac.showMessage(getApplicationContext(),msg, Toast.LENGTH_SHORT,Gravity.BOTTOM);
                        // ПРОПИСАТЬ СОБЫТИЕ В КАЛЕНДАРЬ !
                        // 1 - ПРОВЕРЯЕМ НАЛИЧИЕ ПРАВ НА РАБОТУ С КАЛЕНДАРЕМ
                        int permissionCheckReed = ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_CALENDAR);
                        int permissionCheckWrite = ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_CALENDAR);

                        // The calendar entry is written only when both permissions are held.
                        if ((permissionCheckReed == PackageManager.PERMISSION_GRANTED) && (permissionCheckWrite == PackageManager.PERMISSION_GRANTED)) {
                            // ПРАВА ЕСТЬ
                            writeCalendar(act);
                        }
                        //конец проверка прав доступа в календарь
                    } else {
                        ac.showMessage(getApplicationContext(),msg, Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(EventActivity.this.getApplicationContext(), "Ошибка регистрации на занятие!", Toast.LENGTH_SHORT).show();
            }
            // The shared adapter is refreshed whatever the answer, including the JSON error path.
            adapter.notifyDataSetChanged();
        }
    }

    // ОТМЕНА ЗАПИСИ НА ЗАНЯТИЕ
    class TaskRegOut extends AsyncTask<String,Void, JSONObject> {
        String code, desc;
        Context context;

        /**
         * Stores the application context passed from evOK, used for the message toast and
         * deleteEventCalendar.
         */
        public TaskRegOut(Context a) {
            this.context = a;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The main progress bar is shown before the request. This task hides it only on a
            // non-zero code or a JSON error; on success it leaves it visible.
            mainPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            // этот метод будет выполняться в фоновом потоке
            // получаем JSONObject из JSON-файла
            return loadFree(url[0]);
        }

        public JSONObject loadFree(String Url) {
            // передаем этот JSONObject обратно в
            // onPostExecute
            JSONParser jParser = new JSONParser();

            JSONObject json = jParser.makeHttpRequestFree(Url, "GET", new ArrayList<>());

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // выполняется в главном потоке
            //    то есть, можно изменять UI
            try {
                // получаем корневой узел Return
                StartActivity.regouts = json.getJSONArray("return");
                if (StartActivity.regouts.length() != 0) {
                    code = StartActivity.regouts.getJSONObject(0).getString("code");
                    desc = StartActivity.regouts.getJSONObject(0).getString("desc");

                    // The server's desc is shown for every code, success or not.
                    ac.showMessage(context, "" + StartActivity.regouts.getJSONObject(0).getString("desc"), Toast.LENGTH_SHORT,Gravity.BOTTOM);
                    pr("TaskRegOut - Отмена регистрации: " + desc + " код: " + code);
                    if (code.equals("0")) {
                        // Clearing strWri marks the entry as not signed up, the same test onCreate
                        // uses. It writes to whichever entry posSetka points at when the answer
                        // arrives.
                        data.get(posSetka).strWri = "";

                        // ОБНОВЛЯЕМ СВОБОДНЫЕ МЕСТА
                        char[] tokenChar = new char [token.length() - 1];
                        token.getChars(0, token.length() - 1, tokenChar, 0);
                        String strListFree = urlServer + numClub + "/api/mobile/events/available/?type_tt=week&" + numClub + "=" + String.valueOf(tokenChar);
                        strListFree = strListFree + "&date_tt=" + (dateMonday.getYear() + 1900) + "-" + (dateMonday.getMonth() + 1) + "-" + dateMonday.getDate();
                        pr("TaskRegOut - свободные места: " + strListFree.replace(String.valueOf(tokenChar), "***") + urlTT + numTT + "&imei=" + ac.imei);
                        // On success the week's free places are requested again and then the
                        // calendar reminder for this lesson is deleted.
                        new MainActivity.TaskFree(getApplicationContext()).execute(strListFree + urlTT + numTT + "&imei=" + ac.imei);

                        // ИЗ КАЛЕНДАРЯ УДАЛЯЕМ ЗАПИСЬ
                        deleteEventCalendar(context);
                    } else {
                        mainPB.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(EventActivity.this.getApplicationContext(), "Ошибка отмены регистрации!", Toast.LENGTH_SHORT).show();
                mainPB.setVisibility(View.INVISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    // ИНФОРМАЦИЯ О ЗАНЯТИИ И ИНСТРУКТОРЕ
    class EventInfo extends AsyncTask<String, Void, JSONObject> {
        String desc, code;
        Context context;

        public EventInfo(Context a) {
            this.context = a;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread and returns the parsed answer of a plain GET through
         * JSONParserLight.
         */
        @Override
        protected JSONObject doInBackground(String... url) {
            // этот метод будет выполняться в фоновом потоке
            return new JSONParserLight().http(url[0]);
        }

        /**
         * The answer has one of two shapes. A "return" array holds an error code and desc, which
         * are only logged. If that key is missing, getJSONArray throws and the catch reads the
         * "event" array instead, with the event and instructor fields.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // выполняется в главном потоке
            //    то есть, можно изменять UI

            try {
                // ПОЛНЫЙ ВЫВОД ВСЕГО ОТВЕТА НА ЗАПРОС !!!!!!!
                pr("EventActivity - EventInfo: " + json.toString());

                // evinfos lives in StartActivity, so other screens read the same last answer.
                StartActivity.evinfos = json.getJSONArray("return");
                if (StartActivity.evinfos.length() != 0) {
                    // ответ содержит ошибку
                    evinfo = StartActivity.evinfos.getJSONObject(0);

                    desc = evinfo.getString("desc");
                    code = evinfo.getString("code");

                    pr(desc + " code=" + code);
                } else {
                    pr("Непредвиденная ошибка чтения JSON");
                }
            } catch (Exception e) {
                try {
                    StartActivity.evinfos = json.getJSONArray("event");
                    if (StartActivity.evinfos.length() != 0) {
                        // сам массив

                        evinfo = StartActivity.evinfos.getJSONObject(0);

                        info_evt_id = evinfo.getString("evt_id");
                        info_evt_rate = evinfo.getString("evt_rate");
                        info_evt_desc = evinfo.getString("evt_desc");
                        info_evt_name = evinfo.getString("evt_name");
                        info_i_name = evinfo.getString("i_name");
                        info_i_rate = evinfo.getString("i_rate");
                        info_i_link = evinfo.getString("i_link");
                        info_i_desc = evinfo.getString("i_desc");
                        info_i_id = evinfo.getString("i_id");

                        // The event rating goes to evRating, while the instructor rating is kept
                        // in ac.instrRating for the photo callback. An empty description shows
                        // "Описания нет"; a non-empty one is padded with three newlines.
                        evRating.setText(MessageFormat.format("Оценка: {0}", info_evt_rate));
                        ac.instrRating = info_i_rate;
                        if (info_evt_desc.length() != 0) {
                            evAllInfo.setText(MessageFormat.format("{0}\n\n\n", info_evt_desc));
                        } else {
                            evAllInfo.setText("Описания нет");
                        }

                        pr("EventActivity - info_i_desc: " + info_i_desc);
                    } else {
                        pr("Непредвиденная ошибка чтения JSON");
                    }
                } catch (JSONException j) {
                    j.printStackTrace();
                }
            }

        }

    }

    // ПОСТАВИТЬ ОЦЕНКУ ЗАНЯТИЮ 1, 2, 3, 4 или 5
    static class SetRatingEvent extends AsyncTask<String, Void, JSONObject> {
        String desc, code;

        Context context;

        /**
         * Static, so it holds no activity reference; it reaches the screen only through the static
         * evRating and the ac helper.
         */
        public SetRatingEvent(Context a) {
            this.context = a;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            // этот метод будет выполняться в фоновом потоке
            return new JSONParserLight().http(url[0]);
        }

        /**
         * Same two-shape parsing as EventInfo. A "return" array shows its desc as a long warning.
         * Otherwise the first "ratingvalue" entry is shown as the new lesson rating with a
         * confirmation naming ac.userRatingEvent. If neither key parses, a warning toast is shown.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // выполняется в главном потоке
            //    то есть, можно изменять UI

            try {
                // ОТВЕТ С КОДОМ И ОПИСАНИЕМ ОШИБКИ
                StartActivity.evratings = json.getJSONArray("return");
                if (StartActivity.evratings.length() != 0) {
                    StartActivity.evrating = StartActivity.evratings.getJSONObject(0);

                    desc = StartActivity.evrating.getString("desc");
                    code = StartActivity.evrating.getString("code");
                    Toast.makeText(context, "ВНИМАНИЕ!\n" + desc, Toast.LENGTH_LONG).show();
                } else {
                    pr("Непредвиденная ошибка чтения JSON");
                }
            } catch (Exception e) {
                // ОТВЕТ С НОВЫМ РЕЙТИНГОМ ЗАНЯТИЯ
                try {
                    StartActivity.evratings = json.getJSONArray("ratingvalue");
                    if (StartActivity.evratings.length() != 0) {
                        org.json.JSONObject ratin = StartActivity.evratings.getJSONObject(0);

                        String newRating = ratin.getString("value");

                        // evRating is the static view from the last created EventActivity, which
                        // lets this static class update it.
                        evRating.setText(MessageFormat.format("Оценка: {0}", newRating));
                        Toast.makeText(context, "Ваша оценка: " + ac.userRatingEvent + " принята", Toast.LENGTH_LONG).show();
                    } else {
                        pr("Непредвиденная ошибка чтения JSON");
                    }
                } catch (JSONException j) {
                    j.printStackTrace();
                    Toast.makeText(context, "ВНИМАНИЕ!\nНеверная информация об оценке занятия", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
} // EventActivity
