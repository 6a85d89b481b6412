/*
 * Lets the user pick programs from StartActivity.items_EvtName and applies the choice to the main
 * week view. onCreate rebuilds StartActivity.programmData with every item unchecked and binds it
 * through ProgrammsListAdapter. Row clicks and the all button flip check flags in that shared
 * list. onClickProgOK copies the checked names into rezult_EvtName, updates the filter state and
 * reloads the week, then closes the screen.
 */
package com.cyvivo;

import static com.cyvivo.StartActivity.pr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ProgrammsActivity extends Activity implements AdapterView.OnItemClickListener {
    public TextView programmAll;
    public TextView programmCancel;
    public TextView programmOK;
    TextView programmTitle;

    @Override
    // создание окна с таблицей выбора программ
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programms);

        programmTitle = (TextView) findViewById(R.id.programmTitle);

        programmCancel = (TextView) findViewById(R.id.programmCancel);
        programmCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        programmAll = (TextView) findViewById(R.id.programmAll);
        programmOK = (TextView) findViewById(R.id.programmOK);

        // настройка собственного адаптера для списка programmLV
        StartActivity.programmAdapter = new ProgrammsListAdapter(this,
                R.layout.programms_item_row, StartActivity.programmData);

        StartActivity.pLV = (ListView) findViewById(R.id.programmLV);
        StartActivity.pLV.setAdapter(StartActivity.programmAdapter);
        // выбор в списке по одному объекту
        StartActivity.pLV.setOnItemClickListener(this);

        // отключение разделительной линии между элементами
        StartActivity.pLV.setDividerHeight(0);

        // единичный выбор элемента
        StartActivity.pLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        programmTitle.setText("Выбор " + StartActivity.ac.namesForFitness[2]);

        // Each opening starts with every program unchecked, whatever was chosen before.
        StartActivity.programmData.clear();
        for (int i=0;i < StartActivity.items_EvtName.size();i++)
            StartActivity.programmData.add(i, new Programms(StartActivity.items_EvtName.get(i), false));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {
        final Programms programmItem = StartActivity.programmData.get(position);
        // Flips the tapped item's flag; the redraw then updates its checkbox and background
        // colour.
        programmItem.check = !programmItem.check;
        // говорит, что данные изменились, и адаптеру требуется обновить listView
        StartActivity.programmAdapter.notifyDataSetChanged();
    }

    /**
     * If every item is already checked, all are unchecked; otherwise all are checked. For example,
     * three items with one unchecked all become checked, and pressing again clears them. With an
     * empty list, all stays true and nothing changes.
     */
    public void onClickProgALL(View view) {
        boolean all = true;
        for (int i=0;i < StartActivity.items_EvtName.size();i++) {
            Programms item = StartActivity.programmData.get(i);
            if (!item.check) {
                all = false;
                break;
            }
            StartActivity.programmData.set(i, item);
        }
        if (all) {
            for (int i = 0; i < StartActivity.items_EvtName.size(); i++) {
                StartActivity.programmData.get(i).check = false;
            }
        } else {
            for (int i = 0; i < StartActivity.items_EvtName.size(); i++) {
                StartActivity.programmData.get(i).check = true;
            }
        }
        // говорит, что данные изменились, и адаптеру требуется обновить listView
        StartActivity.programmAdapter.notifyDataSetChanged();
    }

    /**
     * Buttons turned off here are turned back on in the else branch below; the request branch does
     * not turn them on here.
     */
    public void onClickProgOK(View v) {
        if (StartActivity.ac.selectOn) StartActivity.rezult_IName.clear();
        MainActivity.buttonsOff();
        StringBuilder value = new StringBuilder();
        int select = 0;
        StartActivity.rezult_EvtName.clear();
        // Checked names are added in list order, so rezult_EvtName keeps the order of
        // items_EvtName.
        for (int i=0;i < StartActivity.items_EvtName.size();i++) {
            Programms item = StartActivity.programmData.get(i);
            if (item.check) {
                StartActivity.rezult_EvtName.add(select++, StartActivity.items_EvtName.get(i));
                value.append("\n").append(StartActivity.items_EvtName.get(i));
            }
        }
        // choicebutton records which filters are active: it goes to 1 or 3 when programs are
        // chosen, and back to 0 or 2 when none are; 2 and 3 keep the instructor filter.
        if (select != 0) {
            if (StartActivity.choicebutton >= 2) StartActivity.choicebutton = 3;
            else StartActivity.choicebutton = 1;
            MainActivity.globalMenu.getItem(0).setIcon(StartActivity.ac.doc_color_new);
            Toast.makeText(getApplicationContext(), "Выбраны:" + value, Toast.LENGTH_LONG).show();
        } else {
            if (StartActivity.choicebutton >= 2) StartActivity.choicebutton = 2;
            else StartActivity.choicebutton = 0;
            MainActivity.globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
            Toast.makeText(getApplicationContext(), "Выбраны все варианты!", Toast.LENGTH_SHORT).show();
        }
        StartActivity.ac.selectOn = false; // выбор программ/инстр. завершён
        // изменение цвета ImageView - перезагрузка табилцы расписания
        MainActivity.ivStar.setImageResource(R.drawable.heart_red_128); // красный цвет
        MainActivity.loadWeekDay(getApplicationContext(), StartActivity.curDOW);

        // If Monday's day of month is below Sunday's, the week lies in one month and gets a short
        // month name with the year. Otherwise it spans two months and the label is looked up by
        // Monday's month.
        if (StartActivity.dateMonday.getDate() < StartActivity.dateSunday.getDate())
            MainActivity.tvCDate.setText(StartActivity.shortMonths[Integer.valueOf(MainActivity.getM()) - 1] +" "+
                    StartActivity.calendar.get(Calendar.YEAR));
        else MainActivity.tvCDate.setText(StartActivity.twoMonths[StartActivity.dateMonday.getMonth()] + "." +
                StartActivity.calendar.get(Calendar.YEAR));

        // Free places are requested only for a logged-in user with a non-empty token; otherwise
        // the view is redrawn at once.
        if (StartActivity.login && StartActivity.token.length() != 0) {
            // если пользователь авторизирован в этом клубе; токен берётся без последнего символа
            char[] tokenChars = new char[StartActivity.token.length() - 1];
            StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);
            // составление url для запроса web севера
            String urlFree = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&" +
                    StartActivity.numClub + "=" + new String(tokenChars);
            // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 in the
            // date_tt value.
            urlFree = urlFree + "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" +
                    (StartActivity.dateMonday.getMonth() + 1) + "-" +
                    StartActivity.dateMonday.getDate();
            // запрос свободных мест у web центра
            pr("showMyDialog - выбор прог/инстр - свободные места: " + urlFree + StartActivity.urlTT +
                    StartActivity.numTT + "&imei=" + StartActivity.ac.imei);
            new MainActivity.TaskFree(getApplicationContext()).execute(urlFree +
                    StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei);
        } else {
            // установка кнопок по окончании загрузки свободных мест
            MainActivity.buttonsOn();
            MainActivity.ivHomeCal.setEnabled(true);
            StartActivity.adapter.notifyDataSetChanged(); // перерисовка всех View
        }
        // The screen closes after the reload has been started, so the main view updates behind the
        // closing slide animation.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide-right animation whether the screen closes by Back, Cancel or OK.
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
}
