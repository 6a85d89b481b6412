/*
 * Builds the third page of a week calendar pager. It inflates the layout and stores its seven
 * day-number labels and seven weekday labels in StartActivity's static arrays. It fills the number
 * labels for the seven days that start a week after StartActivity.epDateMondayCal. The dates are
 * walked on the shared StartActivity.epCalendarCal instance, so after onCreateView that calendar
 * and epDateSundayCal both hold the last day shown; the pager adapter is then notified.
 */
package com.cyvivo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

public class ThirdFragmentEP extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.ep_third, container, false);

          Calendar cal;

          // The labels live in static arrays so other code can change them after this view is
          // built; each array needs at least seven slots.
          StartActivity.epNum3[0] = (TextView) v.findViewById(R.id.ep3Num1);
          StartActivity.epNum3[1] = (TextView) v.findViewById(R.id.ep3Num2);
          StartActivity.epNum3[2] = (TextView) v.findViewById(R.id.ep3Num3);
          StartActivity.epNum3[3] = (TextView) v.findViewById(R.id.ep3Num4);
          StartActivity.epNum3[4] = (TextView) v.findViewById(R.id.ep3Num5);
          StartActivity.epNum3[5] = (TextView) v.findViewById(R.id.ep3Num6);
          StartActivity.epNum3[6] = (TextView) v.findViewById(R.id.ep3Num7);

          StartActivity.epdow3[0] = (TextView) v.findViewById(R.id.ep3dow1);
          StartActivity.epdow3[1] = (TextView) v.findViewById(R.id.ep3dow2);
          StartActivity.epdow3[2] = (TextView) v.findViewById(R.id.ep3dow3);
          StartActivity.epdow3[3] = (TextView) v.findViewById(R.id.ep3dow4);
          StartActivity.epdow3[4] = (TextView) v.findViewById(R.id.ep3dow5);
          StartActivity.epdow3[5] = (TextView) v.findViewById(R.id.ep3dow6);
          StartActivity.epdow3[6] = (TextView) v.findViewById(R.id.ep3dow7);

          StartActivity.epCalendarCal = Calendar.getInstance();
          cal = StartActivity.epCalendarCal;
          cal.setTime(StartActivity.epDateMondayCal);

          // Worked: starting from day D, label 0 gets D+7 and the loop below gives labels 1 to 6
          // the days D+8 through D+13.
          cal.add(Calendar.DAY_OF_WEEK, 7); // прибавляем 7 дней

          StartActivity.epNum3[0].setText(MainActivity.getNumDayWeek(cal.getTime()));

          for (int i=1; i<7; i++) {
				cal.add(Calendar.DAY_OF_WEEK, 1); // прибавляем 1 день
				StartActivity.epNum3[i].setText(MainActivity.getNumDayWeek(cal.getTime()));
			}

          // After the loop cal stands on D+13, the last date put into a label.
          StartActivity.epDateSundayCal = cal.getTime();

          // Only the weekday labels get the medium typeface; the number labels keep the one from
          // the layout.
          for(int i=0;i<7;i++)
            StartActivity.epdow3[i].setTypeface(StartActivity.typefaceMedium);
		  
        StartActivity.epFragmentPagerAdapterCal.notifyDataSetChanged();


        return v;

    }
  
	
}
