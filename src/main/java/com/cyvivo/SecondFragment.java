/*
 * Builds the calendar page for the current week: inflates R.layout.second, publishes its seven
 * day-number and seven day-name views into StartActivity's static arrays, writes seven dates from
 * the week's first day on, and stores today, the first day and the last day in StartActivity.
 * Today's cell is then coloured and the pager adapter notified. The arrays need seven slots, and
 * typefaceMedium and fragmentPagerAdapterCal must be set before the view is created.
 */
package com.cyvivo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

public class SecondFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

                View v = inflater.inflate(R.layout.second, container, false);

                // Index 0 is the first day of the week and index 6 the last; the loops below rely
                // on that order.
                StartActivity.tvNum2[0] = (TextView) v.findViewById(R.id.tv2Num1);
                StartActivity.tvNum2[1] = (TextView) v.findViewById(R.id.tv2Num2);
                StartActivity.tvNum2[2] = (TextView) v.findViewById(R.id.tv2Num3);
                StartActivity.tvNum2[3] = (TextView) v.findViewById(R.id.tv2Num4);
                StartActivity.tvNum2[4] = (TextView) v.findViewById(R.id.tv2Num5);
                StartActivity.tvNum2[5] = (TextView) v.findViewById(R.id.tv2Num6);
                StartActivity.tvNum2[6] = (TextView) v.findViewById(R.id.tv2Num7);

                StartActivity.tvdow2[0] = (TextView) v.findViewById(R.id.tv2dow1);
                StartActivity.tvdow2[1] = (TextView) v.findViewById(R.id.tv2dow2);
                StartActivity.tvdow2[2] = (TextView) v.findViewById(R.id.tv2dow3);
                StartActivity.tvdow2[3] = (TextView) v.findViewById(R.id.tv2dow4);
                StartActivity.tvdow2[4] = (TextView) v.findViewById(R.id.tv2dow5);
                StartActivity.tvdow2[5] = (TextView) v.findViewById(R.id.tv2dow6);
                StartActivity.tvdow2[6] = (TextView) v.findViewById(R.id.tv2dow7);

                //сегодня
                StartActivity.calendarCal = Calendar.getInstance();
                // Today is saved before the calendar is moved back to the week's start.
                StartActivity.todayCal = StartActivity.calendarCal.getTime();

                //установка текущей даты понедельник и воскресенье
                StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1-MainActivity.getDOW());
                // The calendar was moved by 1 - getDOW() days, landing on day 1 of getDOW's
                // numbering: a value of 3 moves it back two days. Adding to DAY_OF_WEEK carries
                // across month and year ends like adding days.
                StartActivity.dateMondayCal = StartActivity.calendarCal.getTime();
                //установка номера дня
                StartActivity.tvNum2[0].setText(MainActivity.getNumDayWeek(StartActivity.dateMondayCal));
                // Six one-day steps fill indexes 1 to 6 and leave the calendar on the last day,
                // saved as dateSundayCal; starting on the 30th of a 31-day month, the dates run
                // 30th, 31st, 1st and on.
                for (int i = 1; i < 7; i++) {
                    StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                    StartActivity.tvNum2[i].setText(MainActivity.getNumDayWeek(StartActivity.calendarCal.getTime()));
                }
                StartActivity.dateSundayCal = StartActivity.calendarCal.getTime();

                //закрашиваем выходные и текущий день
                if (StartActivity.curDOW != 0) {
                    // A cell is coloured only when curDOW is nonzero; day_of_week 1 to 5 gets
                    // cur_day, 6 or 7 red, and it must stay within 1 to 7 or indexing fails.
                    if (StartActivity.day_of_week < 6) {
                        StartActivity.tvNum2[StartActivity.day_of_week-1].setTextColor(getResources().getColor(R.color.cur_day));
                        StartActivity.tvdow2[StartActivity.day_of_week-1].setTextColor(getResources().getColor(R.color.cur_day));
                    } else {
                        StartActivity.tvNum2[StartActivity.day_of_week-1].setTextColor(Color.RED);
                        StartActivity.tvdow2[StartActivity.day_of_week-1].setTextColor(Color.RED);
                    }
                }

                //шрифт дней недели
                for (int i = 0; i < 7; i++) {
                    StartActivity.tvdow2[i].setTypeface(StartActivity.typefaceMedium);
                }

                // Tells the pager its page content changed.
                StartActivity.fragmentPagerAdapterCal.notifyDataSetChanged();

                return v;
            }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
