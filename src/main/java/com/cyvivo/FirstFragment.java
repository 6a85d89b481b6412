/*
 * Builds the first calendar page. It binds seven date and seven weekday TextViews into
 * StartActivity's static arrays, then fills the date labels with seven consecutive days ending
 * getDOW() days before today, using the shared StartActivity.calendarCal. It also stores today's
 * date and the last shown date in StartActivity and refreshes the shared calendar pager adapter.
 */
package com.cyvivo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

public class FirstFragment extends Fragment {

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

    	View view = inflater.inflate(R.layout.first, container, false);
    	
		// These static slots are overwritten each time the view is created, so they point at the
		// newest page's views.
		StartActivity.tvNum1[0] = (TextView) view.findViewById(R.id.tv1Num1);
        StartActivity.tvNum1[1] = (TextView) view.findViewById(R.id.tv1Num2);
        StartActivity.tvNum1[2] = (TextView) view.findViewById(R.id.tv1Num3);
        StartActivity.tvNum1[3] = (TextView) view.findViewById(R.id.tv1Num4);
        StartActivity.tvNum1[4] = (TextView) view.findViewById(R.id.tv1Num5);
        StartActivity.tvNum1[5] = (TextView) view.findViewById(R.id.tv1Num6);
        StartActivity.tvNum1[6] = (TextView) view.findViewById(R.id.tv1Num7);
        
        StartActivity.tvdow1[0] = (TextView) view.findViewById(R.id.tv1dow1);
        StartActivity.tvdow1[1] = (TextView) view.findViewById(R.id.tv1dow2);
        StartActivity.tvdow1[2] = (TextView) view.findViewById(R.id.tv1dow3);
        StartActivity.tvdow1[3] = (TextView) view.findViewById(R.id.tv1dow4);
        StartActivity.tvdow1[4] = (TextView) view.findViewById(R.id.tv1dow5);
        StartActivity.tvdow1[5] = (TextView) view.findViewById(R.id.tv1dow6);
        StartActivity.tvdow1[6] = (TextView) view.findViewById(R.id.tv1dow7);
    	
    	StartActivity.calendarCal = Calendar.getInstance();
    	
        // Taken before the calendar is moved, so todayCal keeps the current moment.
        StartActivity.todayCal = StartActivity.calendarCal.getTime();

    	StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1 - MainActivity.getDOW() - 7); // 1-4-7 = -10
    	StartActivity.tvNum1[0].setText(MainActivity.getNumDayWeek(StartActivity.calendarCal.getTime()));
    	// Six one-day steps after the first date leave the calendar at today minus getDOW() days,
    	// since 1 - d - 7 + 6 = -d.
    	for (int i = 1; i < 7; i++) {
	    	StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1);
	    	StartActivity.tvNum1[i].setText(MainActivity.getNumDayWeek(StartActivity.calendarCal.getTime()));
    	}
        // здесь дата воскресенья недели (с которой). Этой недели.
    	StartActivity.dateSundayCal = StartActivity.calendarCal.getTime();    	

        for (int i = 0; i < 7; i++) {
        	 StartActivity.tvdow1[i].setTypeface(StartActivity.typefaceMedium);
        }
    	
    	// The pager adapter is shared and is refreshed only after the arrays and dates are set.
    	StartActivity.fragmentPagerAdapterCal.notifyDataSetChanged();
        
        return view;
     }
}
