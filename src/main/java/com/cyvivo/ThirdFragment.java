/*
 * Builds a page of seven day numbers and seven day labels, storing its text views in
 * StartActivity's static arrays tvNum3 and tvdow3. Each time its view is created, it recomputes
 * the dates from the current time. It keeps today in todayCal and the seventh date in
 * dateSundayCal, then tells StartActivity's pager adapter that its data changed. Because the
 * arrays are static, they hold the views of the most recently created page.
 */
package com.cyvivo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

public class ThirdFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            }




          @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.third, container, false);

              // Indexes 0 to 6 are written, so both arrays need at least seven slots.
              StartActivity.tvNum3[0] = (TextView) v.findViewById(R.id.tv3Num1);
              StartActivity.tvNum3[1] = (TextView) v.findViewById(R.id.tv3Num2);
              StartActivity.tvNum3[2] = (TextView) v.findViewById(R.id.tv3Num3);
              StartActivity.tvNum3[3] = (TextView) v.findViewById(R.id.tv3Num4);
              StartActivity.tvNum3[4] = (TextView) v.findViewById(R.id.tv3Num5);
              StartActivity.tvNum3[5] = (TextView) v.findViewById(R.id.tv3Num6);
              StartActivity.tvNum3[6] = (TextView) v.findViewById(R.id.tv3Num7);
              StartActivity.tvdow3[0] = (TextView) v.findViewById(R.id.tv3dow1);
              StartActivity.tvdow3[1] = (TextView) v.findViewById(R.id.tv3dow2);
              StartActivity.tvdow3[2] = (TextView) v.findViewById(R.id.tv3dow3);
              StartActivity.tvdow3[3] = (TextView) v.findViewById(R.id.tv3dow4);
              StartActivity.tvdow3[4] = (TextView) v.findViewById(R.id.tv3dow5);
              StartActivity.tvdow3[5] = (TextView) v.findViewById(R.id.tv3dow6);
              StartActivity.tvdow3[6] = (TextView) v.findViewById(R.id.tv3dow7);
              StartActivity.calendarCal = Calendar.getInstance();
              StartActivity.todayCal = StartActivity.calendarCal.getTime();
              // The first date is 8 minus getDOW() days after today. If getDOW() returns 3, the
              // seven numbers run from today plus 5 to today plus 11. Calendar.add on DAY_OF_WEEK
              // moves whole days and rolls into the next month or year.
              StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 8 - MainActivity.getDOW());
              StartActivity.tvNum3[0].setText(MainActivity.getNumDayWeek(StartActivity.calendarCal
                      .getTime()));
              for (int j = 1; j < 7; j++) {
                  StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                  StartActivity.tvNum3[j].setText(MainActivity.getNumDayWeek(StartActivity.calendarCal
                          .getTime()));
              }// for
              // After the loop, calendarCal sits on the seventh date, which is saved here.
              StartActivity.dateSundayCal = StartActivity.calendarCal.getTime();

              for (int i = 0; i < 7; i++) {
                  StartActivity.tvdow3[i].setTypeface(StartActivity.typefaceMedium);
              }// for

              // Runs last, once every shared date and view above is set.
              StartActivity.fragmentPagerAdapterCal.notifyDataSetChanged();


             return v;
        }


    }
