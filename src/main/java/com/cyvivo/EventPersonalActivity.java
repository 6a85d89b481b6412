/*
 * Runs the booking screen for personal sessions: a three-page week strip to pick a day, a pager
 * over the day's timetable entries in StartActivity.dataPTT, and a grid of 48 slot views for free
 * times. Picking a day or swiping to another week builds a timetable URL and runs
 * PersonalTimetable. Moving the entry pager hands the entry's iFlags to ac.loadBinaryFlags, then
 * binaryToTimes turns StartActivity.binFlags into time labels and loadTimes shows them. Tapping a
 * slot runs GetListAS, which either opens ASActivity or sets asPressOK and re-runs onResume;
 * onResume then shows a confirmation dialog whose OK runs CheckedInToken. Most state lives in
 * StartActivity static fields, and installTV must run before loadTimes or hideEP, which index the
 * slot arrays.
 */
package com.cyvivo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views the background tasks touch (pbEP, the slot arrays) are static, so the nested tasks and the
 * static helpers binaryToTimes and loadTimes can reach them without an activity reference.
 */
public class EventPersonalActivity extends FragmentActivity {
    TextView     epBack, epTitle, nameLastCard;

    /**
     * pbEP is the spinner shown while a request runs; progressBarEP shows how far pagerEP is
     * through dataPTT.
     */
    public static ProgressBar pbEP, progressBarEP;
    static RelativeLayout  laySumEP;

    public static ImageView ivShadowCenter;
    public static TextView  tvInfoEP, sumEP;
    /**
     * Page of pagerEP last handled; the idle handler compares it with the current item to tell
     * whether the page really changed.
     */
    public static int      curPage;
    public String          allEP;
    private TextView       tvHeader, tvText, tvCancel, tvOK;
    private Dialog         dialogToken;
    /**
     * Slot cells: allOvals[i] and allTimes[i] form one cell, and index i runs from 0 to 47,
     * matching the 48 views bound in installTV.
     */
    public static ImageView[] allOvals  = new ImageView[48];
    public static TextView[]  allTimes   = new TextView[48];

    LinearLayout              layShowDesc;
    /**
     * Kept so that a tap on layShowDesc can dismiss the previous description dialog before it
     * builds a new one.
     */
    public AlertDialog        dialogDesc = null;
    DialogSetka dialogSetka;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_personal);

        epTitle          = (TextView) findViewById(R.id.epTitle);
        layShowDesc      = (LinearLayout) findViewById(R.id.layShowDesc);

        laySumEP = (RelativeLayout) findViewById(R.id.laySumEP);
        nameLastCard = (TextView) findViewById(R.id.nameLastCard);
        ivShadowCenter = (ImageView) findViewById(R.id.ivShadowCenter);
        progressBarEP = (ProgressBar) findViewById(R.id.progressBarEP);
        tvInfoEP = (TextView) findViewById(R.id.tvInfoEP);
        pbEP = (ProgressBar) findViewById(R.id.pbEP);

        sumEP = (TextView) findViewById(R.id.sumEP);
        // Only touches StartActivity lists, so it can run before installTV binds the slot views.
        binaryToTimes();

        // The week and the selected weekday are copied into ep-prefixed fields; swiping weeks on
        // this screen then changes only the copies.
        StartActivity.epCurDOW = StartActivity.curDOW;
        StartActivity.epDateMondayCal = StartActivity.dateMondayCal;
        StartActivity.epDateSundayCal = StartActivity.dateSundayCal;

        // A nonzero epCurDOW is a weekday from 1 (Monday) to 7; calendarEP is Monday plus epCurDOW
        // - 1 days, so epCurDOW 3 gives Monday + 2 days, Wednesday. The title reads "Запись на"
        // followed by that full date.
        if(StartActivity.epCurDOW != 0){

            StartActivity.calendarEP = Calendar.getInstance();
            StartActivity.calendarEP.setTime(StartActivity.epDateMondayCal);
            StartActivity.calendarEP.add(Calendar.DAY_OF_WEEK, StartActivity.epCurDOW - 1);
            epTitle.setText(MessageFormat.format("Запись на {0}", StartActivity.ac.getFullData(StartActivity.calendarEP)));
            nameLastCard.setText(MessageFormat.format("{0}", StartActivity.ac.nameCard));
        }

        epBack = (TextView) findViewById(R.id.epBack);
        epBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });

        // The adapter returns fragments by position from this list, so the order here fixes which
        // fragment shows the previous, current and next week.
        StartActivity.epFragments.add(0, new FirstFragmentEP());
        StartActivity.epFragments.add(1, new SecondFragmentEP());
        StartActivity.epFragments.add(2, new ThirdFragmentEP());

        // A fixed count of three pages: previous week, current week, next week.
        StartActivity.epFragmentPagerAdapterCal = new FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                return StartActivity.epFragments.get(position);
            }

        };

        StartActivity.epCal = (ViewPager) findViewById(R.id.epPagerCalendar);
        StartActivity.epCal.setAdapter(StartActivity.epFragmentPagerAdapterCal);
        // Starts on the middle page, so the user can swipe one week either way.
        StartActivity.epCal.setCurrentItem(1);

        // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller to set the
        // paging speed. If the field cannot be found or set, the exception is printed and the
        // pager keeps its default scroller.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    StartActivity.epCal.getContext());
            mScroller.set(StartActivity.epCal, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first argument true asks the pager to draw pages in reverse order while the
        // transformer runs.
        StartActivity.epCal.setPageTransformer(true, new ZoomOutPageTransformer());

        StartActivity.epCal.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                StartActivity.pr("onPageSelected: " +position);
                // The shift is only recorded here. Moving the pages waits for the idle state, so
                // the row contents never change in the middle of a swipe.
                if (position != 1) {
                    if (position == 0){
                        // Only pages 0 and 2 set a shift; landing back on page 1 leaves it as it
                        // was, and the idle handler applies it only on a side page.
                        StartActivity.shiftEP = -7;
                    }
                    if (position == 2){
                        StartActivity.shiftEP = +7;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                StartActivity.pr("state: " + state);

                // Once the week pager has settled on a side page, the middle row copies that
                // page's numbers and the pager jumps back to page 1 without animation, so the
                // three pages always show last, current and next week.
                if (state == ViewPager.SCROLL_STATE_IDLE){
                    // Both conditions are needed: a nonzero shift means a side page was selected,
                    // and a current item other than 1 means the pager has not been reset yet.
                    if (StartActivity.shiftEP != 0 && StartActivity.epCal.getCurrentItem() != 1){

                        // The middle row takes the numbers of the page just reached: row 3 after a
                        // forward swipe, row 1 after a backward one.
                        for (int i = 0; i < 7; i++){
                            if (StartActivity.shiftEP > 0){
                                StartActivity.epNum2[i].setText(StartActivity.epNum3[i].getText().toString());
                            }
                            if (StartActivity.shiftEP < 0){
                                StartActivity.epNum2[i].setText(StartActivity.epNum1[i].getText().toString());
                            }
                        }

                        // The jump has no animation, so the user still sees the same week, now on
                        // the middle page.
                        StartActivity.epCal.setCurrentItem(1, false);

                        // Calendar.add with DAY_OF_WEEK moves by whole days. The new Monday is the
                        // old Monday plus shiftEP days. The calendar then goes back 7 days to fill
                        // row 1, and after seven +1 steps it stands on the new Monday again.
                        StartActivity.epCalendarCal = Calendar.getInstance();
                        StartActivity.epCalendarCal.setTime(StartActivity.epDateMondayCal);
                        StartActivity.epCalendarCal.add(Calendar.DAY_OF_WEEK, StartActivity.shiftEP);
                        StartActivity.epDateMondayCal = StartActivity.epCalendarCal .getTime();
                        StartActivity.epCalendarCal .add(Calendar.DAY_OF_WEEK, -7);

                        // Fills the previous-week row. If the new Monday is day 17, row 1 gets 10
                        // to 16 and the loop leaves the calendar on day 17.
                        for (int i = 0; i < 7; i++){
                            StartActivity.epNum1[i].setText(MainActivity.getNumDayWeek(StartActivity.epCalendarCal.getTime()));
                            StartActivity.epCalendarCal.add(Calendar.DAY_OF_WEEK, 1);
                        }

                        // From the new Monday, +7 reaches next week's Monday, so row 3 gets 24 to
                        // 30 in the same example.
                        StartActivity.epCalendarCal.add(Calendar.DAY_OF_WEEK, 7);

                        for (int i = 0; i < 7; i++){
                            StartActivity.epNum3[i].setText(MainActivity.getNumDayWeek(StartActivity.epCalendarCal.getTime()));
                            StartActivity.epCalendarCal.add(Calendar.DAY_OF_WEEK, 1);
                        }

                        // Clearing the shift stops later idle events, with no new swipe, from
                        // moving the week again.
                        StartActivity.shiftEP = 0;



                        // The same weekday stays selected in the new week, so the title is rebuilt
                        // for it and its timetable is requested.
                        if(StartActivity.epCurDOW != 0){

                            StartActivity.calendarEP.setTime(StartActivity.epDateMondayCal);
                            StartActivity.calendarEP.add(Calendar.DAY_OF_WEEK, StartActivity.epCurDOW - 1);
                            epTitle.setText(MessageFormat.format("Запись на {0}", StartActivity.ac.getFullData(StartActivity.calendarEP)));

                            // The date comes from getDataReverseEP on the calendarEP just set. The
                            // i_id parameter is added only when ac.familyName is not empty.
                            String personalTT = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/personal/timetable/?date=" + getDataReverseEP() + "&imei=" + StartActivity.ac.imei;
                            personalTT = personalTT + "&ware_id=" + StartActivity.ac.addWareId;
                            if (StartActivity.ac.familyName.length() != 0) personalTT = personalTT + "&i_id=" + StartActivity.ac.familyId;
                            StartActivity.ac.callFromMain = false;

                            // hideEP also clears ac.clickCal, so onClickDateEP ignores date taps
                            // while this request is pending.
                            hideEP();
                            pbEP.setVisibility(View.VISIBLE);
                            StartActivity.pr("EventPersonalActivity - personal timetable: " +personalTT);
                            new PersonalTimetable(EventPersonalActivity.this).execute(personalTT);
                        }


                    }
                }

            }
        });

        // The entry pager reads the shared dataPTT list; one page per timetable entry.
        StartActivity.pagerEP = (ViewPager) findViewById(R.id.pagerEP);
        StartActivity.pagerAdapterEP = new ViewPagerAdapterEP(EventPersonalActivity.this, StartActivity.dataPTT);
        StartActivity.pagerEP.setAdapter(StartActivity.pagerAdapterEP);
        StartActivity.pagerEP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                StartActivity.pr("Страница: " + position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if ( state == ViewPager.SCROLL_STATE_IDLE ){
                    // Work is done only when the settled page differs from the one recorded when
                    // dragging began, so a drag that snaps back costs nothing.
                    if (StartActivity.pagerEP.getCurrentItem() != curPage) {
                        // The last page index, size - 1, is the maximum for the progress bar, so
                        // page 0 of 5 reads as the start and page 4 as the end.
                        StartActivity.ac.setProgressPB(getApplicationContext(), progressBarEP, StartActivity.pagerEP.getCurrentItem(), StartActivity.dataPTT.size() - 1);

                        // The int addition runs before the string join, so page index 2 of 5
                        // entries reads "3/5".
                        sumEP.setText(StartActivity.pagerEP.getCurrentItem() + 1 + "/" + StartActivity.dataPTT.size());

                        // Order matters: the flags must be loaded before binaryToTimes reads
                        // StartActivity.binFlags, and freeTimes must be rebuilt before loadTimes
                        // shows it.
                        StartActivity.ac.loadBinaryFlags(StartActivity.dataPTT.get(StartActivity.pagerEP.getCurrentItem()).iFlags);
                        binaryToTimes();

                        loadTimes();

                        curPage = StartActivity.pagerEP.getCurrentItem();
                    }
                    StartActivity.pr("state: " + state + ", page: " + curPage);
                }
                else if ( state == ViewPager.SCROLL_STATE_DRAGGING ){
                    // The page at drag start is the baseline the idle branch compares against.
                    curPage = StartActivity.pagerEP.getCurrentItem();
                    StartActivity.pr("state: " + state + ", page: " + curPage);
                }
                else {
                    // While the pager settles on another page, the old entry's slots are hidden so
                    // they are not shown next to the new entry.
                    if (StartActivity.pagerEP.getCurrentItem() != curPage) {
                        for (int i = 0; i < 48; i++) {
                            allOvals[i].setVisibility(View.GONE);
                            allTimes[i].setVisibility(View.GONE);
                        }
                    }
                    StartActivity.pr("state: " + state + ", page: " + curPage);
                }
            }
        });

        // Binds the 48 slot views; loadTimes and hideEP need them, so this must come before
        // either.
        installTV();
        loadTimes();

        // Same progress and "n/total" label as the idle handler, but for the page shown at start.
        StartActivity.ac.setProgressPB(getApplicationContext(), progressBarEP, StartActivity.pagerEP.getCurrentItem(), StartActivity.dataPTT.size() - 1);

        sumEP.setText(StartActivity.pagerEP.getCurrentItem() + 1 + "/" + StartActivity.dataPTT.size());

        // Hides MainActivity's spinner.
        MainActivity.mainPB.setVisibility(View.INVISIBLE);

        // With no entries, everything is made transparent and the count bar gives way to tvInfoEP.
        if (StartActivity.pageCountEP == 0 ) {
            hideEP();
            laySumEP.setVisibility(View.INVISIBLE);
            tvInfoEP.setVisibility(View.VISIBLE);
        }
        else {
            laySumEP.setVisibility(View.VISIBLE);
            tvInfoEP.setVisibility(View.INVISIBLE);
        }

        // Enables onClickDateEP; hideEP turns it off again while a timetable request runs.
        StartActivity.ac.clickCal = true;

        layShowDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty ac.nameDesc gives a toast instead of a dialog.
                if (StartActivity.ac.nameDesc.length() !=0 ) {
                    // Создаем билдер и передаем ему контекст активности
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            EventPersonalActivity.this);

                    builder.setTitle(StartActivity.ac.nameCard);
                    builder.setIcon(R.drawable.kraftlogo32);
                    builder.setCancelable(true);
                    builder.setMessage("\n" + StartActivity.ac.nameDesc);
                    builder.setPositiveButton("Закрыть",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes through the field, which by then holds the dialog
                                    // this builder created.
                                    dialogDesc.dismiss();
                                }
                            });

                    // Dismissing the old dialog first leaves at most one description dialog open
                    // on repeated taps.
                    if ( dialogDesc != null ) {
                        dialogDesc.dismiss();
                        dialogDesc = null;
                    }

                    dialogDesc = builder.create();
                    dialogDesc.setCanceledOnTouchOutside(true);

                    // If show throws, the trace is printed and a toast reports the failure in
                    // place of the dialog.
                    try {
                        dialogDesc.show();
                    } catch
                            (Exception e) {
                        e.printStackTrace();
                        StartActivity.ac.showMessage(getApplicationContext(), "Ошибка при выводе описания", Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }
                else {
                    StartActivity.ac.showMessage(getApplicationContext(), "Подробного описания нет", Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        });
    }



    /**
     * Each true flag at index i becomes the label hours:minutes, with hours = i / 2 and ":00" for
     * an even i or ":30" for an odd one. For example, i = 18 gives "9:00" and i = 19 gives "9:30".
     * Hours are not zero-padded, and labels come out in ascending index order.
     */
    public static void binaryToTimes(){
        // Cleared first, so the list never keeps times from a previous entry.
        StartActivity.freeTimes.clear();

        for (int i=0; i<StartActivity.binFlags.size(); i++) {
            if (StartActivity.binFlags.get(i)) {
                int hours = i / 2;

                String time = "";
                time = time.concat("" + hours);

                if ((hours * 2) == i) {
                    time = time.concat(":00");
                }
                else {
                    time = time.concat(":30");
                }

                StartActivity.freeTimes.add(time);
            }
        }
    }

    /**
     * Formats calendarEP as year-month-day with no zero padding. Calendar.MONTH counts from 0, so
     * month index 2 with day 5 gives "Y-3-5".
     */
    private String getDataReverseEP(){
        return StartActivity.calendarEP.get(Calendar.YEAR) + "-" + (StartActivity.calendarEP.get(Calendar.MONTH)+1) + "-" + StartActivity.calendarEP.get(Calendar.DAY_OF_MONTH);
    }




    /**
     * Resets every column of the middle week row to normal weight and silver. onClickDateEP then
     * highlights one column on top of this.
     */
    public void setAllGrayEP(Context context) {
        for (int i = 0; i < 7; i++) {
            StartActivity.epNum2[i].setTypeface(null, Typeface.NORMAL);
            StartActivity.epdow2[i].setTypeface(null, Typeface.NORMAL);
            StartActivity.epNum2[i].setTextColor(context.getResources().getColor(R.color.fbutton_color_silver));
            StartActivity.epdow2[i].setTextColor(context.getResources().getColor(R.color.fbutton_color_silver));
        }
    }

    /**
     * Columns 0 to 4 (Monday to Friday) get the current-day color; columns 5 and 6 (Saturday,
     * Sunday) are red.
     */
    public void setAllColorEP(Context context) {
        for (int i = 0; i < 5; i++) {
            StartActivity.epNum2[i].setTextColor(context.getResources().getColor(R.color.cur_day));
            StartActivity.epdow2[i].setTextColor(context.getResources().getColor(R.color.cur_day));
        }
        StartActivity.epNum2[5].setTextColor(Color.RED);
        StartActivity.epNum2[6].setTextColor(Color.RED);
        StartActivity.epdow2[5].setTextColor(Color.RED);
        StartActivity.epdow2[6].setTextColor(Color.RED);
    }





    /**
     * Finds the tapped slot by view id, stores its label as the chosen time, and asks for related
     * wares. All slots stay unclickable until the answer comes back.
     */
    public void onClickTimeEP(View view){
        // Slots are matched by view id, and the chosen time comes from the label the slot shows,
        // not from its index.
        for (int i = 0; i < 48; i++) {
            if (view.getId() == allTimes[i].getId()){
                StartActivity.ac.timeEPA = allTimes[i].getText().toString();
                String callAS = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/ware/related/?ware_id=" + StartActivity.ac.addWareId + "&imei=" + StartActivity.ac.imei;
                StartActivity.pr("EventPersonalActivity - onClickTimeEP: " +callAS);
                // Blocks a second tap from starting another request; GetListAS.onPostExecute makes
                // the slots clickable again.
                for (int j = 0; j < 48; j++) allTimes[j].setClickable(false);
                new GetListAS(EventPersonalActivity.this).execute(callAS);
                break;
            }
        }
    }


    public void onClickDateEP(View view){
        for (int i = 0; i < 7; i++) {
            // A tap counts only when ac.clickCal is true and the view is the number or the weekday
            // label of column i.
            if (StartActivity.ac.clickCal && (view.getId() == StartActivity.epNum2[i].getId() || view.getId() == StartActivity.epdow2[i].getId())) {
                // Column i maps to weekday i + 1, so i = 0 is Monday (1) and i = 6 is Sunday (7).
                StartActivity.epCurDOW = i + 1;

                // All columns go gray first; then only the tapped one gets the medium typeface and
                // a color.
                setAllGrayEP(getApplicationContext());

                StartActivity.epNum2[i].setTypeface(StartActivity.typefaceMedium);
                StartActivity.epdow2[i].setTypeface(StartActivity.typefaceMedium);
                // Weekday columns 0 to 4 take the current-day color and weekend columns 5 and 6
                // take red, as in setAllColorEP.
                if (i < 5) {
                    StartActivity.epNum2[i].setTextColor(getResources().getColor(R.color.cur_day));
                    StartActivity.epdow2[i].setTextColor(getResources().getColor(R.color.cur_day));
                }
                else {
                    StartActivity.epNum2[i].setTextColor(Color.RED);
                    StartActivity.epdow2[i].setTextColor(Color.RED);
                }

                // Same date arithmetic as onCreate: Monday of the week shown plus epCurDOW - 1
                // days.
                StartActivity.calendarEP.setTime(StartActivity.epDateMondayCal);
                StartActivity.calendarEP.add(Calendar.DAY_OF_WEEK, StartActivity.epCurDOW - 1);
                epTitle.setText(MessageFormat.format("Запись на {0}", StartActivity.ac.getFullData(StartActivity.calendarEP)));

                // The query has the same shape as the one built after a week swipe, with i_id only
                // for a non-empty ac.familyName.
                allEP = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/personal/timetable/?date=" + getDataReverseEP() + "&imei=" + StartActivity.ac.imei;
                allEP = allEP + "&ware_id=" + StartActivity.ac.addWareId;
                if (StartActivity.ac.familyName.length() != 0) allEP = allEP + "&i_id=" + StartActivity.ac.familyId;
                StartActivity.ac.callFromMain = false;

                hideEP();
                pbEP.setVisibility(View.VISIBLE);
                StartActivity.pr("onClickDateEP - personal timetable: " +allEP);
                new PersonalTimetable(getApplicationContext()).execute(allEP);
                break;
            }

        }
    }

    /**
     * Uses alpha instead of visibility, so the views stay in the layout while they are made
     * transparent. It also clears ac.clickCal to block date taps.
     */
    private void  hideEP(){
        StartActivity.ac.clickCal = false;
        StartActivity.pagerEP.setAlpha(0f);
        progressBarEP.setAlpha(0f);
        ivShadowCenter.setAlpha(0f);
        for (int i=0; i<48; i++){
            allOvals[i].setAlpha(0f);
            allTimes[i].setAlpha(0f);
        }
    }





    /**
     * The views are bound in id order from 00:00 to 23:30. loadTimes, however, fills them from
     * index 0 with the free-time labels in order, so the label a view shows need not match its id.
     */
    public void installTV(){
        allOvals[0] = (ImageView) findViewById(R.id.iv0000);
        allOvals[1] = (ImageView) findViewById(R.id.iv0030);
        allOvals[2] = (ImageView) findViewById(R.id.iv0100);
        allOvals[3] = (ImageView) findViewById(R.id.iv0130);
        allOvals[4] = (ImageView) findViewById(R.id.iv0200);
        allOvals[5] = (ImageView) findViewById(R.id.iv0230);
        allOvals[6] = (ImageView) findViewById(R.id.iv0300);
        allOvals[7] = (ImageView) findViewById(R.id.iv0330);
        allOvals[8] = (ImageView) findViewById(R.id.iv0400);
        allOvals[9] = (ImageView) findViewById(R.id.iv0430);
        allOvals[10] = (ImageView) findViewById(R.id.iv0500);
        allOvals[11] = (ImageView) findViewById(R.id.iv0530);
        allOvals[12] = (ImageView) findViewById(R.id.iv0600);
        allOvals[13] = (ImageView) findViewById(R.id.iv0630);
        allOvals[14] = (ImageView) findViewById(R.id.iv0700);
        allOvals[15] = (ImageView) findViewById(R.id.iv0730);
        allOvals[16] = (ImageView) findViewById(R.id.iv0800);
        allOvals[17] = (ImageView) findViewById(R.id.iv0830);
        allOvals[18] = (ImageView) findViewById(R.id.iv0900);
        allOvals[19] = (ImageView) findViewById(R.id.iv0930);
        allOvals[20] = (ImageView) findViewById(R.id.iv1000);
        allOvals[21] = (ImageView) findViewById(R.id.iv1030);
        allOvals[22] = (ImageView) findViewById(R.id.iv1100);
        allOvals[23] = (ImageView) findViewById(R.id.iv1130);
        allOvals[24] = (ImageView) findViewById(R.id.iv1200);
        allOvals[25] = (ImageView) findViewById(R.id.iv1230);
        allOvals[26] = (ImageView) findViewById(R.id.iv1300);
        allOvals[27] = (ImageView) findViewById(R.id.iv1330);
        allOvals[28] = (ImageView) findViewById(R.id.iv1400);
        allOvals[29] = (ImageView) findViewById(R.id.iv1430);
        allOvals[30] = (ImageView) findViewById(R.id.iv1500);
        allOvals[31] = (ImageView) findViewById(R.id.iv1530);
        allOvals[32] = (ImageView) findViewById(R.id.iv1600);
        allOvals[33] = (ImageView) findViewById(R.id.iv1630);
        allOvals[34] = (ImageView) findViewById(R.id.iv1700);
        allOvals[35] = (ImageView) findViewById(R.id.iv1730);
        allOvals[36] = (ImageView) findViewById(R.id.iv1800);
        allOvals[37] = (ImageView) findViewById(R.id.iv1830);
        allOvals[38] = (ImageView) findViewById(R.id.iv1900);
        allOvals[39] = (ImageView) findViewById(R.id.iv1930);
        allOvals[40] = (ImageView) findViewById(R.id.iv2000);
        allOvals[41] = (ImageView) findViewById(R.id.iv2030);
        allOvals[42] = (ImageView) findViewById(R.id.iv2100);
        allOvals[43] = (ImageView) findViewById(R.id.iv2130);
        allOvals[44] = (ImageView) findViewById(R.id.iv2200);
        allOvals[45] = (ImageView) findViewById(R.id.iv2230);
        allOvals[46] = (ImageView) findViewById(R.id.iv2300);
        allOvals[47] = (ImageView) findViewById(R.id.iv2330);

        allTimes[0] = (TextView) findViewById(R.id.tv0000);
        allTimes[1] = (TextView) findViewById(R.id.tv0030);
        allTimes[2] = (TextView) findViewById(R.id.tv0100);
        allTimes[3] = (TextView) findViewById(R.id.tv0130);
        allTimes[4] = (TextView) findViewById(R.id.tv0200);
        allTimes[5] = (TextView) findViewById(R.id.tv0230);
        allTimes[6] = (TextView) findViewById(R.id.tv0300);
        allTimes[7] = (TextView) findViewById(R.id.tv0330);
        allTimes[8] = (TextView) findViewById(R.id.tv0400);
        allTimes[9] = (TextView) findViewById(R.id.tv0430);
        allTimes[10] = (TextView) findViewById(R.id.tv0500);
        allTimes[11] = (TextView) findViewById(R.id.tv0530);
        allTimes[12] = (TextView) findViewById(R.id.tv0600);
        allTimes[13] = (TextView) findViewById(R.id.tv0630);
        allTimes[14] = (TextView) findViewById(R.id.tv0700);
        allTimes[15] = (TextView) findViewById(R.id.tv0730);
        allTimes[16] = (TextView) findViewById(R.id.tv0800);
        allTimes[17] = (TextView) findViewById(R.id.tv0830);
        allTimes[18] = (TextView) findViewById(R.id.tv0900);
        allTimes[19] = (TextView) findViewById(R.id.tv0930);
        allTimes[20] = (TextView) findViewById(R.id.tv1000);
        allTimes[21] = (TextView) findViewById(R.id.tv1030);
        allTimes[22] = (TextView) findViewById(R.id.tv1100);
        allTimes[23] = (TextView) findViewById(R.id.tv1130);
        allTimes[24] = (TextView) findViewById(R.id.tv1200);
        allTimes[25] = (TextView) findViewById(R.id.tv1230);
        allTimes[26] = (TextView) findViewById(R.id.tv1300);
        allTimes[27] = (TextView) findViewById(R.id.tv1330);
        allTimes[28] = (TextView) findViewById(R.id.tv1400);
        allTimes[29] = (TextView) findViewById(R.id.tv1430);
        allTimes[30] = (TextView) findViewById(R.id.tv1500);
        allTimes[31] = (TextView) findViewById(R.id.tv1530);
        allTimes[32] = (TextView) findViewById(R.id.tv1600);
        allTimes[33] = (TextView) findViewById(R.id.tv1630);
        allTimes[34] = (TextView) findViewById(R.id.tv1700);
        allTimes[35] = (TextView) findViewById(R.id.tv1730);
        allTimes[36] = (TextView) findViewById(R.id.tv1800);
        allTimes[37] = (TextView) findViewById(R.id.tv1830);
        allTimes[38] = (TextView) findViewById(R.id.tv1900);
        allTimes[39] = (TextView) findViewById(R.id.tv1930);
        allTimes[40] = (TextView) findViewById(R.id.tv2000);
        allTimes[41] = (TextView) findViewById(R.id.tv2030);
        allTimes[42] = (TextView) findViewById(R.id.tv2100);
        allTimes[43] = (TextView) findViewById(R.id.tv2130);
        allTimes[44] = (TextView) findViewById(R.id.tv2200);
        allTimes[45] = (TextView) findViewById(R.id.tv2230);
        allTimes[46] = (TextView) findViewById(R.id.tv2300);
        allTimes[47] = (TextView) findViewById(R.id.tv2330);
    }

    /**
     * Every slot is hidden first. Then the first freeTimes.size() slots are shown with the labels
     * in order, so three free times fill slots 0 to 2.
     */
    public static void loadTimes() {
        int times = 0;

        for (int i = 0; i < 48; i++){
            allOvals[i].setVisibility(View.GONE);
            allTimes[i].setVisibility(View.GONE);
        }

        // An empty list leaves all slots hidden and times at 0.
        if ( StartActivity.freeTimes.size() != 0 ) {
            int m = 0;
            for (int i = 0; i < StartActivity.freeTimes.size(); i++){
                allOvals[m].setVisibility(View.VISIBLE);
                allTimes[m].setVisibility(View.VISIBLE);

                allTimes[m].setText(StartActivity.freeTimes.get(i));
                m++;
            }

            times = m;
        }

        // Rounds the count up to a multiple of 4: 5 gives restNum 1 and becomes 8, 6 becomes 8,
        // and 8 stays 8. Slots from that count to 47 are set to GONE.
        if (times < allTimes.length) {

            int restNum = times % 4;

            if (restNum == 0) times = times;
            else if (restNum == 1) times = times + 3;
            else if (restNum == 2) times = times + 2;
            else if (restNum == 3) times = times + 1;

            if (times < allTimes.length) {
                for (int i = times; i < allTimes.length; i++) {
                    allOvals[i].setVisibility(View.GONE);
                    allTimes[i].setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears any spinner left from a request that led to another screen.
        pbEP.setVisibility(View.INVISIBLE);

        StartActivity.ac.currentNameActivity = "EventPersonalActivity";
        StartActivity.pr("*** EventPersonalActivity onResume ***");

        // asPressOK marks that a time was confirmed, either by GetListAS or by a screen returning
        // here. A logged-in user with a token gets the in-place confirmation dialog; anyone else
        // gets DialogSetka.
        if (StartActivity.ac.asPressOK) {
            StartActivity.ac.asPressOK = false;
            // The non-empty token check also keeps the array size token.length() - 1 at zero or
            // more in the OK handler.
            if (StartActivity.login && StartActivity.token.length() != 0) {
                try {
                    dialogToken = new Dialog(EventPersonalActivity.this, R.style.DialogStyle);
                    dialogToken.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogToken.setContentView(R.layout.dialog_token);

                    tvHeader = (TextView) dialogToken.findViewById(R.id.tvHeader);
                    tvText = (TextView) dialogToken.findViewById(R.id.tvText);
                    tvCancel = (TextView) dialogToken.findViewById(R.id.tvCancel);
                    tvOK = (TextView) dialogToken.findViewById(R.id.tvOK);

                    // The header joins the club name with "Регистрация на" and the chosen time,
                    // such as "9:30".
                    tvHeader.setText(MessageFormat.format(StartActivity.aboutClubName + "\nРегистрация на {0}", StartActivity.ac.timeEPA));
                    // The body shows the card name and the iLname, iFname and iPname fields of the
                    // entry on the current pagerEP page.
                    tvText.setText(MessageFormat.format("{0}\n{1} {2}\n{3}", StartActivity.ac.nameCard, StartActivity.dataPTT.get(StartActivity.pagerEP.getCurrentItem()).iLname, StartActivity.dataPTT.get(StartActivity.pagerEP.getCurrentItem()).iFname, StartActivity.dataPTT.get(StartActivity.pagerEP.getCurrentItem()).iPname));

                    // Captured now, so a later change to ac.timeEPA does not alter what OK sends.
                    final String finalTime = StartActivity.ac.timeEPA;

                    tvOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Splits the label at the colon: "9:30" gives hour "9" and minute
                            // "30".
                            int index = finalTime.indexOf(":");
                            String hour = finalTime.substring(0, index);
                            String minute = finalTime.substring(index + 1);

                            // Copies every character of the token except the last one. That copy
                            // is sent as the value of a parameter whose name is numClub.
                            char[] tokenChars = new char[StartActivity.token.length() - 1];
                            StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);

                            String checkedIn = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/checked-in/?evt_id=" + StartActivity.dataPTT.get(StartActivity.pagerEP.getCurrentItem()).evtId + "&" + StartActivity.numClub + "=" + String.valueOf(tokenChars) + "&hour=" + hour + "&minute=" + minute + "&imei=" + StartActivity.ac.imei;
                            checkedIn = checkedIn + "&ware_id=" + StartActivity.ac.addWareId;

                            // The related_ware_id parameter is added only when it is not empty;
                            // GetListAS sets it to empty when no related wares come back.
                            if (StartActivity.ac.related_ware_id.length() != 0) {
                                checkedIn = checkedIn + "&related_ware_id=" + StartActivity.ac.related_ware_id;
                            }

                            // токен в журнал не выводится
                            String checkedInLog = tokenChars.length != 0 ? checkedIn.replace(String.valueOf(tokenChars), "***") : checkedIn;
                            StartActivity.pr("Регистрация авторизованного клиента: " + checkedInLog);
                            new CheckedInToken(getApplicationContext()).execute(checkedIn);
                            // The dialog closes right after the request starts; CheckedInToken
                            // reports the outcome in a toast.
                            dialogToken.cancel();
                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogToken.cancel();
                        }
                    });
                    dialogToken.show();
                } catch
                        (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Without login or a token, DialogSetka receives the chosen time and the evtId of
                // the current entry.
                dialogSetka = new DialogSetka(EventPersonalActivity.this, StartActivity.ac.timeEPA, StartActivity.dataPTT.get(StartActivity.pagerEP.getCurrentItem()).evtId);
                dialogSetka.show();
            }
        }
    }

    /**
     * Uses the same slide-right animation as epBack.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }


    /**
     * Asks for the wares related to the chosen service. The reply takes one of two forms: a
     * "return" object with a message, or a "ware_related" list.
     */
    class GetListAS extends AsyncTask<String, Void, JSONObject> {
        Context context;
        private String ret_desc;

        public GetListAS(Context context) {this.context = context;}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbEP.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // params[0] is the related-wares URL built in onClickTimeEP.
            return loadFree(params[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            StartActivity.pr("getListAS: " +json.toString());
            pbEP.setVisibility(View.INVISIBLE);
            // Re-enables the slots that onClickTimeEP disabled, whatever the reply holds.
            for (int j = 0; j < 48; j++) allTimes[j].setClickable(true);

            try {
                // If the "return" key is missing, a JSONException is thrown. That exception is
                // what moves control to the "ware_related" branch below.
                StartActivity.activs = json.getJSONArray("return");
                StartActivity.activ = StartActivity.activs.getJSONObject(0);

                ret_desc  = StartActivity.activ.getString("desc");

                Toast.makeText(context, ret_desc, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                try {
                    StartActivity.warerelateds = json.getJSONArray("ware_related");
                    // A non-empty list rebuilds dataRelatedSPA: index 0 holds a header entry whose
                    // fields are empty except the name, which carries the offer text, and indices
                    // 1 to n hold the returned wares in order.
                    if (StartActivity.warerelateds.length() != 0) {

                        StartActivity.dataRelatedSPA.clear();

                        String wareId = "";
                        String wareKind = "";
                        String warePrice = "";
                        String warePriceCurrency = "";
                        String wareDuration = "";
                        String wareDurationDesc = "";
                        String wareName = "\n" + "Воспользуйтесь нашим специальным предложением! Выбирайте также:" + "\n";
                        String warePicture = "";

                        StartActivity.dataRelatedSPA.add(0, new RelatedSPA(wareId, wareKind, warePrice, warePriceCurrency, wareDuration, wareDurationDesc, wareName, warePicture));

                        int j = 1;
                        for (int i = 0; i < StartActivity.warerelateds.length(); i++) {
                            StartActivity.warerelated = StartActivity.warerelateds.getJSONObject(i);
                            wareId = StartActivity.warerelated.getString("ware_id");
                            wareKind = StartActivity.warerelated.getString("ware_kind");
                            warePrice = StartActivity.warerelated.getString("ware_price");
                            warePriceCurrency = StartActivity.warerelated.getString("ware_price_currency");
                            wareDuration = StartActivity.warerelated.getString("ware_duration");
                            wareDurationDesc = StartActivity.warerelated.getString("ware_duration_desc");
                            wareName = StartActivity.warerelated.getString("ware_name");
                            warePicture = StartActivity.warerelated.getString("ware_picture");

                            StartActivity.dataRelatedSPA.add(j, new RelatedSPA(wareId, wareKind, warePrice, warePriceCurrency, wareDuration, wareDurationDesc, wareName, warePicture));

                            j = j + 1;
                        }

                        // ASActivity takes over the choice. On return, onResume acts only if
                        // asPressOK has been set by then.
                        startActivity(new Intent(getApplicationContext(), ASActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                    } else {
                        // With no related wares, no related id is sent. asPressOK is set and
                        // onResume is called directly, so the confirmation flow runs without
                        // leaving the screen.
                        StartActivity.ac.related_ware_id = "";
                        StartActivity.ac.asPressOK = true;
                        onResume();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(context, "Непредвиденная ошибка при чтении списка услуг", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the check-in request and reports the server's "desc" text in a toast.
     */
    class CheckedInToken extends AsyncTask<String, Void, JSONObject> {
        Context context;
        private String ret_code, ret_desc;

        public CheckedInToken(Context context) {this.context = context;}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbEP.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return loadFree(params[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            StartActivity.pr("checkedInToken: " +json.toString());

            try {
                StartActivity.activs = json.getJSONArray("return");
                StartActivity.activ = StartActivity.activs.getJSONObject(0);
                ret_code  = StartActivity.activ.getString("code");
                ret_desc  = StartActivity.activ.getString("desc");
                // ret_code is read but not used. Only the "desc" text reaches the user.
                Toast.makeText(context, ret_desc, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Ошибка при регистрации", Toast.LENGTH_SHORT).show();
            }
            // Whether the reply parsed or not, the spinner is hidden and the screen closes through
            // onBackPressed.
            pbEP.setVisibility(View.INVISIBLE);
            onBackPressed();
        }
    }

}
