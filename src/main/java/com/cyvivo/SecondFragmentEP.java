/*
 * Builds a week page for a second calendar: inflates R.layout.ep_second, publishes its fourteen
 * day views into StartActivity's ep arrays, and writes seven dates starting from
 * StartActivity.epDateMondayCal instead of today, so that date must be set first. The last date is
 * stored as epDateSundayCal. With epCurDOW set only that day is coloured; with epCurDOW 0 the
 * whole week gets its default colours. The pager adapter is notified at the end.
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

public class SecondFragmentEP extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

                View v = inflater.inflate(R.layout.ep_second, container, false);

                StartActivity.epNum2[0] = (TextView) v.findViewById(R.id.ep2Num1);
                StartActivity.epNum2[1] = (TextView) v.findViewById(R.id.ep2Num2);
                StartActivity.epNum2[2] = (TextView) v.findViewById(R.id.ep2Num3);
                StartActivity.epNum2[3] = (TextView) v.findViewById(R.id.ep2Num4);
                StartActivity.epNum2[4] = (TextView) v.findViewById(R.id.ep2Num5);
                StartActivity.epNum2[5] = (TextView) v.findViewById(R.id.ep2Num6);
                StartActivity.epNum2[6] = (TextView) v.findViewById(R.id.ep2Num7);

                StartActivity.epdow2[0] = (TextView) v.findViewById(R.id.ep2dow1);
                StartActivity.epdow2[1] = (TextView) v.findViewById(R.id.ep2dow2);
                StartActivity.epdow2[2] = (TextView) v.findViewById(R.id.ep2dow3);
                StartActivity.epdow2[3] = (TextView) v.findViewById(R.id.ep2dow4);
                StartActivity.epdow2[4] = (TextView) v.findViewById(R.id.ep2dow5);
                StartActivity.epdow2[5] = (TextView) v.findViewById(R.id.ep2dow6);
                StartActivity.epdow2[6] = (TextView) v.findViewById(R.id.ep2dow7);

                // The current time is discarded; the calendar is reset to the stored week start
                // next.
                StartActivity.epCalendarCal = Calendar.getInstance();

                //установка текущей даты понедельник и воскресенье
                StartActivity.epCalendarCal.setTime(StartActivity.epDateMondayCal);
                // Index 0 shows the stored start itself; the loop then adds one day per index up
                // to 6, crossing month ends, e.g. from the 29th of a 30-day month to the 30th,
                // then the 1st.
                StartActivity.epNum2[0].setText(MainActivity.getNumDayWeek(StartActivity.epDateMondayCal));
                for (int i = 1; i < 7; i++) {
                    StartActivity.epCalendarCal.add(Calendar.DAY_OF_WEEK, 1);
                    StartActivity.epNum2[i].setText(MainActivity.getNumDayWeek(StartActivity.epCalendarCal.getTime()));
                }
                // After six steps the calendar sits on the last shown day.
                StartActivity.epDateSundayCal = StartActivity.epCalendarCal.getTime();

                //закрашиваем выходные и текущий день
                if (StartActivity.epCurDOW != 0) {
                    // epCurDOW 1 to 5 gets cur_day and 6 or 7 red; values outside 1 to 7 would
                    // overrun the seven-element arrays.
                    if (StartActivity.epCurDOW < 6) {
                        StartActivity.epNum2[StartActivity.epCurDOW - 1].setTextColor(getResources().getColor(R.color.cur_day));
                        StartActivity.epdow2[StartActivity.epCurDOW - 1].setTextColor(getResources().getColor(R.color.cur_day));
                    } else {
                        StartActivity.epNum2[StartActivity.epCurDOW - 1].setTextColor(Color.RED);
                        StartActivity.epdow2[StartActivity.epCurDOW - 1].setTextColor(Color.RED);
                    }
                } else {
                    // With epCurDOW 0, the first five days get cur_day and the last two red, in
                    // both arrays.
                    for (int i = 0; i < 5; i++) {
                        StartActivity.epNum2[i].setTextColor(getResources().getColor(R.color.cur_day));
                        StartActivity.epdow2[i].setTextColor(getResources().getColor(R.color.cur_day));
                    }
                    StartActivity.epNum2[5].setTextColor(Color.RED);
                    StartActivity.epNum2[6].setTextColor(Color.RED);
                    StartActivity.epdow2[5].setTextColor(Color.RED);
                    StartActivity.epdow2[6].setTextColor(Color.RED);
                }

                //шрифт дней недели
                for (int i = 0; i < 7; i++) {
                    // Only day names get the medium typeface; the numbers keep the layout's.
                    StartActivity.epdow2[i].setTypeface(StartActivity.typefaceMedium);
                }

                StartActivity.epFragmentPagerAdapterCal.notifyDataSetChanged();

                return v;
            }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
