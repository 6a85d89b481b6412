/*
 * Shows a dialog where the user adds a text comment to a star rating, then either discards it or
 * sends it to the server. The constructor builds the dialog at once, so show() only displays it.
 * The flag picks the target: true means an event (EventActivity views and userRatingEvent), false
 * means an instructor (EventFotoDesc views and userRatingPerson). Sending hides that target's
 * rating panel and clears its shown-state flag in StartActivity.ac. It then builds a GET URL from
 * the trimmed token, the encoded comment and the item id at StartActivity.posSetka, and passes the
 * URL to that target's AsyncTask.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class DialogOneEdit implements View.OnClickListener {

    private Dialog dialog;
    private Activity activity;
    private EditText etOneEditText;
    /**
     * The rating as text: the header shows it, and sending parses it with Integer.valueOf, so it
     * must hold a decimal integer or a NumberFormatException is thrown.
     */
    private String rating;
    private boolean flag; // true смотрим событие, false - инструкторы

    /**
     * Builds the dialog right away through init(), so every view and listener is ready before
     * show() is called.
     */
    public DialogOneEdit(Activity activity, String rating, boolean flag) {
        this.activity = activity;
        this.rating = rating;
        this.flag = flag;
        init();
    }

    // Инициализация
    private void init() {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_one_edit);
        // Back and outside taps do not close it, so the buttons are the only way out.
        dialog.setCancelable(false);

        TextView tvOneEditHD = (TextView) dialog.findViewById(R.id.tvOneEditHD);
        etOneEditText = (EditText) dialog.findViewById(R.id.etOneEditText);
        Button but1 = (Button) dialog.findViewById(R.id.butOneEdit1);
        Button but2 = (Button) dialog.findViewById(R.id.butOneEdit2);

        // Заголовок с рейтингом
        tvOneEditHD.setText(MessageFormat.format("Ваша оценка: {0}", rating));

        // Максимальное число символов комментария
        etOneEditText.setText("");
        // The field is cleared first, so the watcher, given the field and the limit 120, starts
        // from an empty comment.
        TWatcherForOneEdit tWatcher = new TWatcherForOneEdit(activity, etOneEditText, 120);
        etOneEditText.addTextChangedListener(tWatcher);

        // Both buttons share this class's onClick, which tells them apart by view id.
        but1.setOnClickListener(this);
        but2.setOnClickListener(this);

    }

    public void show(){
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Starts empty, so if encoding fails it stays empty and the later check turns it into
        // NoDescription.
        String desc="";

        switch (view.getId()){
            // Discarding sets all five stars of the current target back to the grey image before
            // closing, so the chosen rating is no longer shown.
            case R.id.butOneEdit1: // Закрыть без сохранения

                // В зависимости от ситуации выводим нужную миниатюру рейтинга
                setAllStarsGrey(R.drawable.light_grey_star_full_64, flag);
                // Закрываем диалог
                dialog.cancel();
                break;
            case R.id.butOneEdit2: // Отправить на сервер ------------------------------------------------

                // Проверка на длину комментария при рейтинге < 4
                if (Integer.valueOf(rating) < 4 && etOneEditText.getText().toString().length() < 2){
                    // A rating below 4 needs at least 2 characters of comment: rating 3 with "ok"
                    // goes on, while rating 3 with "a" only shows this toast and leaves the dialog
                    // open.
                    StartActivity.ac.showMessage(activity, "Оставьте комментарий!", Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {

                    // !!! Закрываем ЛЮБОЙ рейтинг, если он раскрыт
                    if (flag) { // Событие
                        // The slide-out animation plays only when the panel is marked as shown,
                        // but the panel is hidden and the flag cleared in either case.
                        if(StartActivity.ac.showLikeEvent) {
                            EventActivity.llLike.startAnimation(StartActivity.animMove[1]);
                        }
                        EventActivity.llLike.setVisibility(View.INVISIBLE);
                        StartActivity.ac.showLikeEvent = false;
                    } else { // Инструктор
                        if(StartActivity.ac.showLikePerson) {
                            EventFotoDesc.llFotoLike.startAnimation(StartActivity.animMove[1]);
                        }
                        EventFotoDesc.llFotoLike.setVisibility(View.INVISIBLE);
                        StartActivity.ac.showLikePerson = false;
                    }

                    // Формируем запрос на сервер
                    try { // Кодируем русские символы
                        // URL-encoding makes spaces, ampersands and Cyrillic text fit inside the
                        // desc query parameter, so "a b" becomes "a+b".
                        desc = URLEncoder.encode(etOneEditText.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {e.printStackTrace();}

                    // Защита на отправку пустых полей
                    if(desc.length() == 0){desc = "NoDescription";}

                    // Токен без последнего символа
                    char[] tokenChars = new char[StartActivity.token.length()-1];
                    // Copies every character of the token except the last, so a token of length n
                    // gives n-1 chars; the token must not be empty, because length 0 makes the
                    // array size negative.
                    StartActivity.token.getChars(0, StartActivity.token.length()-1, tokenChars, 0);

                    if (flag){
                        // The token is sent as the value of a parameter named after the club
                        // number, and the event id comes from the entry at posSetka in
                        // StartActivity.data.
                        String urlfull = StartActivity.urlServer + StartActivity.numClub
                                +"/api/mobile/rate/set/?"+StartActivity.numClub
                                +"=" + String.valueOf(tokenChars)
                                +"&type=event";
                        urlfull+=    "&id="+StartActivity.data.get(StartActivity.posSetka).strEvtId
                                +"&value="+ StartActivity.ac.userRatingEvent  // Выставленная пользователем
                                +"&desc="+desc
                                +"&imei="+StartActivity.ac.imei;
                        // The logged copy hides the token by replacing the exact text between "="
                        // and "&type=" with ***.
                        StartActivity.pr("DialogOneEdit - установка рейтинга для занятия: "
                                +urlfull.replace("=" + String.valueOf(tokenChars) + "&type=", "=***&type="));
                        // The request runs in the background, and the dialog closes right after
                        // without waiting for the reply.
                        new EventActivity.SetRatingEvent(activity).execute(urlfull);
                    } else {
                        String urlfull = StartActivity.urlServer + StartActivity.numClub
                                +"/api/mobile/rate/set/?"+StartActivity.numClub
                                +"=" + String.valueOf(tokenChars)
                                +"&type=personal";
                        urlfull+= "&id="+StartActivity.data.get(StartActivity.posSetka).strId
                                +"&value="+ StartActivity.ac.userRatingPerson  // Выставленная пользователем
                                +"&desc="+desc
                                +"&imei="+StartActivity.ac.imei;
                            StartActivity.pr("DialogOneEdit - установка рейтинга для инструктора: "
                                +urlfull.replace("=" + String.valueOf(tokenChars) + "&type=", "=***&type="));
                        new EventFotoDesc.SetRatingPerson(activity).execute(urlfull);
                    }

                    // Закрываем диалог
                    dialog.cancel();


                }

                break;
        }
    }

    // Закрашиваем все звёзды на сетке для события
    private void setAllStarsGrey(int resurs, boolean flag){
        // Sets the same drawable on all five star views of the chosen screen, so those static
        // views must already exist.
        if (flag) { // Событие
            EventActivity.star1.setImageResource(resurs);
            EventActivity.star2.setImageResource(resurs);
            EventActivity.star3.setImageResource(resurs);
            EventActivity.star4.setImageResource(resurs);
            EventActivity.star5.setImageResource(resurs);
        } else { // Инструктор
            EventFotoDesc.fotoStar1.setImageResource(resurs);
            EventFotoDesc.fotoStar2.setImageResource(resurs);
            EventFotoDesc.fotoStar3.setImageResource(resurs);
            EventFotoDesc.fotoStar4.setImageResource(resurs);
            EventFotoDesc.fotoStar5.setImageResource(resurs);
        }
    }

}
