/*
 * Builds the first page of the second calendar pager. It binds seven date and seven weekday
 * TextViews into StartActivity's ep arrays, then labels seven consecutive days starting one week
 * before StartActivity.epDateMondayCal. The last of these dates is stored as epDateSundayCal, and
 * the shared ep pager adapter is refreshed. Unlike FirstFragment, it starts from a stored date
 * rather than from today.
 */
package com.cyvivo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

public class FirstFragmentEP extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ep_first, container, false);

        // These static slots are overwritten each time the view is created.
        StartActivity.epNum1[0] = (TextView) view.findViewById(R.id.ep1Num1);
        StartActivity.epNum1[1] = (TextView) view.findViewById(R.id.ep1Num2);
        StartActivity.epNum1[2] = (TextView) view.findViewById(R.id.ep1Num3);
        StartActivity.epNum1[3] = (TextView) view.findViewById(R.id.ep1Num4);
        StartActivity.epNum1[4] = (TextView) view.findViewById(R.id.ep1Num5);
        StartActivity.epNum1[5] = (TextView) view.findViewById(R.id.ep1Num6);
        StartActivity.epNum1[6] = (TextView) view.findViewById(R.id.ep1Num7);

        StartActivity.epdow1[0] = (TextView) view.findViewById(R.id.ep1dow1);
        StartActivity.epdow1[1] = (TextView) view.findViewById(R.id.ep1dow2);
        StartActivity.epdow1[2] = (TextView) view.findViewById(R.id.ep1dow3);
        StartActivity.epdow1[3] = (TextView) view.findViewById(R.id.ep1dow4);
        StartActivity.epdow1[4] = (TextView) view.findViewById(R.id.ep1dow5);
        StartActivity.epdow1[5] = (TextView) view.findViewById(R.id.ep1dow6);
        StartActivity.epdow1[6] = (TextView) view.findViewById(R.id.ep1dow7);

        StartActivity.epCalendarCal = Calendar.getInstance();
        // epDateMondayCal must be set before this view is created; setTime with null throws.
        StartActivity.epCalendarCal.setTime(StartActivity.epDateMondayCal);
        // With epDateMondayCal on the 15th, the labels start on the 8th.
        StartActivity.epCalendarCal.add(Calendar.DAY_OF_WEEK, -7);
        // показываем даты на скрытой вкладке
        StartActivity.epNum1[0].setText(MainActivity.getNumDayWeek(StartActivity.epCalendarCal.getTime()));
        // Six one-day steps end on the 14th in that example, one day before epDateMondayCal, and
        // that date becomes epDateSundayCal.
        for (int i = 1; i < 7; i++) {
            StartActivity.epCalendarCal.add(Calendar.DAY_OF_WEEK, 1);
            StartActivity.epNum1[i].setText(MainActivity.getNumDayWeek(StartActivity.epCalendarCal.getTime()));
        }
        // здесь дата воскресенья недели (с которой). Этой недели.
        StartActivity.epDateSundayCal = StartActivity.epCalendarCal.getTime();

        for (int i = 0; i < 7; i++) {
            StartActivity.epdow1[i].setTypeface(StartActivity.typefaceMedium);
        }

        // Refreshed after the labels are set, so the pager picks up the new page.
        StartActivity.epFragmentPagerAdapterCal.notifyDataSetChanged();

        return view;
    }
}
