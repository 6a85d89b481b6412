/*
 * Tests the week timetable opened from the start screen. It compares rows field by field with the
 * server's own week and free-place replies, and covers day and week moves on the strip, switching
 * and keeping timetables and clubs, the programme and instructor filters with their icons, the
 * offline screen, and favourites kept across a restart. openTimetable calls restart, which resets
 * the process with freshProcess and starts StartActivity, and then reopenTimetable, which presses
 * the timetable button and waits until the info line reads "x из y". The static starter field
 * carries the start screen between these helpers, so restart must run before reopenTimetable. Most
 * results are read from static fields of StartActivity and MainActivity.
 */
package com.cyvivo;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import clubserver.ClubServer;

/** The week timetable (MainActivity in club mode) from the start screen's timetable button. */
public class TimetableTest extends ClubCase {

    /**
     * Writes the saved-login keys; commit is synchronous, so they are stored before start() runs.
     */
    static void signIn(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("save_userid", user).putString("save_password", password).commit();
    }

    static boolean loaded() {
        // Requiring " из " in the info line stops a screen whose line is not yet filled from
        // counting as loaded.
        return !StartActivity.busy && !StartActivity.busyfree && MainActivity.info.getText().toString().contains(" из ");
    }

    /** The start screen, its timetable button, and the week loaded. */
    static MainActivity openTimetable() {
        starter = restart();
        return reopenTimetable();
    }

    /** The start screen after a restart: the sign-in also refreshes the free places of a timetable shown before. */
    static StartActivity restart() {
        freshProcess();
        StartActivity s = start();
        // This wait is not asserted, so a timeout does not fail the test; mainPB is null while
        // MainActivity has never been created.
        waitFor(() -> !StartActivity.busyfree && (MainActivity.mainPB == null || MainActivity.mainPB.getVisibility() != View.VISIBLE));
        return s;
    }

    /**
     * Holds the start screen from restart for reopenTimetable and the tests that press its button
     * again.
     */
    static StartActivity starter;

    /** The start screen's timetable button again. */
    static MainActivity reopenTimetable() {
        // The button must be clickable again after an earlier MainActivity was left, or the press
        // would do nothing.
        assertTrue(StartActivity.butCraft.isClickable());
        StartActivity.butCraft.performClick();
        MainActivity m = next(starter, MainActivity.class);
        assertTrue(waitFor(TimetableTest::loaded));
        return m;
    }

    /** Taps today's cell of the strip: the whole week is shown. */
    static void wholeWeek() {
        // Tapping the already selected day's cell clears the day filter, which sets curDOW to 0.
        StartActivity.tvNum2[MainActivity.getDOW() - 1].performClick();
        assertTrue(waitFor(() -> StartActivity.curDOW == 0 && loaded()));
    }

    /** GET from the stand-in, as JSON. */
    static Object get(String path) throws Exception {
        // Reads the whole body as UTF-8 and returns its first JSON value, a JSONArray or a
        // JSONObject, for the caller to cast.
        try (InputStream in = new URL(ClubServer.BASE + path).openStream()) {
            return new org.json.JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)).nextValue();
        }
    }

    static String monday(int weeks) {
        Calendar c = Calendar.getInstance();
        // Monday of the week 'weeks' away, in the server's unpadded year-month-day form; on a
        // Thursday (DOW 4) with weeks 0 it goes back 3 days.
        c.add(Calendar.DAY_OF_MONTH, 1 - MainActivity.getDOW() + 7 * weeks);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void weekLoadShowsTheDefaultTimetableWithFreePlaces() throws Exception {
        signIn("petrov", "qwerty12");
        openTimetable();
        assertEquals("Групповые программы", MainActivity.barTitle.getText().toString());
        assertEquals("&tt_id=1201", StartActivity.urlTT + StartActivity.numTT);
        assertEquals("petrov", MainActivity.idNum.getText().toString());

        // The expected rows are rebuilt from the server's raw replies for this week, with the
        // token used for the free-place request.
        JSONArray week = (JSONArray) get("api/mobile/timetable/?client_id=12&type_tt=week&tt_id=1201&date_tt=" + monday(0));
        JSONArray free = ((JSONObject) get("12/api/mobile/events/available/?type_tt=week&tt_id=1201&date_tt=" + monday(0)
                + "&12=" + StartActivity.token.trim())).getJSONArray("events_available");
        int today = MainActivity.getDOW(), n = 0, colour = 0;
        for (int i = 0; i < week.length(); i++) {
            JSONObject e = week.getJSONObject(i), c = e.getJSONObject("evt_color");
            // An event with an empty evt_color takes the previous event's colour, so colour is
            // updated for every event, even those on other days.
            if (c.length() > 0) colour = Color.rgb(c.getInt("r"), c.getInt("g"), c.getInt("b"));  // none: the one before
            // Only today's events are shown on first load, so n counts them and walks
            // StartActivity.data in the same order.
            if (e.getInt("evt_wday") != today) continue;
            MyList row = StartActivity.data.get(n);
            View v = StartActivity.adapter.getView(n++, null, StartActivity.lv);
            assertEquals(e.getString("evt_id"), row.strEvtId);
            assertEquals(e.getString("evt_name"), ((TextView) v.findViewById(R.id.text1)).getText().toString());
            // A literal "null" instructor is shown as an empty line.
            assertEquals(e.getString("i_name").equals("null") ? "" : e.getString("i_name"), ((TextView) v.findViewById(R.id.text2)).getText().toString());
            assertEquals(String.format("%02d:%02d", e.getInt("evt_hour"), e.getInt("evt_minute")), ((TextView) v.findViewById(R.id.text4)).getText().toString());
            assertEquals(e.getString("evt_duration") + "м", ((TextView) v.findViewById(R.id.text5)).getText().toString());
            assertEquals(e.getString("r_name"), ((TextView) v.findViewById(R.id.text7)).getText().toString());
            assertEquals(colour, ((ColorDrawable) v.findViewById(R.id.textL).getBackground()).getColor());
            // Each flag icon is drawn with alpha 200 when its flag is "1" and 0 otherwise.
            assertEquals(e.getString("evt_fpay").equals("1") ? 200 : 0, ((ImageView) v.findViewById(R.id.ivPay)).getImageAlpha());
            assertEquals(e.getString("evt_fnew").equals("1") ? 200 : 0, ((ImageView) v.findViewById(R.id.ivNew)).getImageAlpha());
            assertEquals(e.getString("evt_freg").equals("1") ? 200 : 0, ((ImageView) v.findViewById(R.id.ivReg)).getImageAlpha());
            // An event absent from events_available keeps two spaces as its places text.
            String rest = "  ";
            for (int j = 0; j < free.length(); j++)
                if (free.getJSONObject(j).getString("evt_id").equals(row.strEvtId)) rest = free.getJSONObject(j).getString("evt_rest");
            assertEquals(rest, row.strPlaces);
        }
        assertEquals(n, StartActivity.data.size());
        // Both counts are padded to three digits: 3 of 15 shows as "003 из 015".
        assertEquals(String.format("%03d из %03d", n, week.length()), MainActivity.info.getText().toString());
    }

    /** A finger swipe over the week strip: to the next week (-1) or the previous one (+1). */
    static void swipeWeek(int direction) {
        StartActivity.vp.beginFakeDrag();
        // The drag covers 70% of the width; a negative direction drags left, toward the next week.
        StartActivity.vp.fakeDragBy(direction * StartActivity.vp.getWidth() * 0.7f);
        StartActivity.vp.endFakeDrag();
        // shift is nonzero while the pager is off its middle page, and the loop stops as soon as
        // it returns to 0, after at most 200 frames of 20 ms.
        for (int i = 0; i < 200 && StartActivity.shift != 0; i++) {  // frames of the settling scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            StartActivity.vp.computeScroll();
        }
        // After a week change the pager returns to item 1, the middle page, now holding the new
        // week.
        assertTrue(waitFor(() -> StartActivity.shift == 0 && StartActivity.vp.getCurrentItem() == 1 && loaded()));
    }

    static String dayOf(int weeks, int dow) {
        Calendar c = Calendar.getInstance();
        // Day of month of weekday dow (1 Monday … 7 Sunday) in the week 'weeks' away, without a
        // leading zero; callers strip the strip's leading 0 before comparing.
        c.add(Calendar.DAY_OF_MONTH, dow - MainActivity.getDOW() + 7 * weeks);
        return "" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void daysAndWeeksOfTheStrip() {
        signIn("petrov", "qwerty12");
        openTimetable();
        int other = MainActivity.getDOW() % 7;  // tomorrow's cell (0-based), or Monday on Sunday
        // Tapping a day shows only that day's rows, each carrying that day's name from dayOW.
        StartActivity.tvNum2[other].performClick();
        assertTrue(waitFor(TimetableTest::loaded));
        assertFalse(StartActivity.data.isEmpty());
        for (MyList r : StartActivity.data) assertEquals(StartActivity.dayOW[other], r.strWeekDay);
        // A second tap on the same cell brings back the whole week, 15 classes.
        StartActivity.tvNum2[other].performClick();
        assertTrue(waitFor(TimetableTest::loaded));
        assertEquals("015 из 015", MainActivity.info.getText().toString());

        swipeWeek(-1);
        assertEquals(15, StartActivity.data.size());
        assertEquals(dayOf(1, 1), StartActivity.data.get(0).strDate);
        assertEquals(dayOf(1, 1), StartActivity.tvNum2[0].getText().toString().replaceFirst("^0", ""));
        assertEquals("15", StartActivity.data.get(0).strPlaces);  // next Monday 09:00 aerobics: 20 places, 5 taken
        // Two swipes back from next week land on last week, which has no free-place data, so every
        // row keeps two spaces.
        swipeWeek(1);
        swipeWeek(1);
        assertEquals(dayOf(-1, 1), StartActivity.data.get(0).strDate);
        for (MyList r : StartActivity.data) assertEquals("  ", r.strPlaces);

        // The home button returns to today's week and day once putHome clears.
        MainActivity.ivHomeCal.performClick();
        assertTrue(waitFor(() -> !StartActivity.putHome && loaded()));
        for (MyList r : StartActivity.data) assertEquals(StartActivity.dayOW[MainActivity.getDOW() - 1], r.strWeekDay);
        assertEquals(dayOf(0, 1), StartActivity.tvNum2[0].getText().toString().replaceFirst("^0", ""));
    }

    @Test
    public void anotherTimetableReloadsTheWeekAndIsKept() {
        signIn("petrov", "qwerty12");
        MainActivity m = openTimetable();
        StartActivity.ac.mainBarTitleGroup.performClick();
        TimetableActivity t = next(m, TimetableActivity.class);
        // The first timetable starts ticked; row 1 is then picked and confirmed.
        assertTrue(StartActivity.timetableData.get(0).check);
        StartActivity.tLV.performItemClick(null, 1, 1);
        t.ttOK.performClick();
        assertTrue(t.isFinishing());
        assertTrue(waitFor(TimetableTest::loaded));
        assertEquals("Персональные тренировки", MainActivity.barTitle.getText().toString());
        assertEquals("&tt_id=1202", StartActivity.urlTT + StartActivity.numTT);
        assertEquals("007 из 007", MainActivity.info.getText().toString());
        for (int i = 0; i < 7; i++) {
            String rest = StartActivity.data.get(i).strPlaces;
            // Personal classes show no start time, and their places are either "unlimit" or blank.
            assertTrue(rest, rest.equals("unlimit") || rest.equals("  "));
            assertEquals("", ((TextView) StartActivity.adapter.getView(i, null, StartActivity.lv).findViewById(R.id.text4)).getText().toString());
        }

        // Leaving the screen and pressing the start button again must keep the personal timetable
        // and its tt_id.
        m.onBackPressed();
        reopenTimetable();
        assertEquals("Персональные тренировки", MainActivity.barTitle.getText().toString());
        assertEquals("&tt_id=1202", StartActivity.urlTT + StartActivity.numTT);
    }

    @Test
    public void offlineTheTimetableShowsTheNoInternetScreen() {
        starter = restart();
        // With no active network the timetable screen shows the no-connection text, and the start
        // button stays usable.
        shadowOf((ConnectivityManager) starter.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity.butCraft.performClick();
        MainActivity m = next(starter, MainActivity.class);
        assertNotNull(AccountTest.withText(m.getWindow().getDecorView(), "Нет подключения к интернету"));
        assertTrue(StartActivity.butCraft.isClickable());
    }

    @Test
    public void aSavedChoiceBeyondTheClubsTimetablesFallsBackToItsFirst() {
        // A saved index of 1 for club 13 must end on that club's first timetable, 1301.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("save_nclub", "13").putInt("save_itemtt", 1).commit();
        openTimetable();
        assertEquals("Расписание зала", MainActivity.barTitle.getText().toString());
        assertEquals("&tt_id=1301", StartActivity.urlTT + StartActivity.numTT);
        assertEquals("Функциональный тренинг", StartActivity.data_week.get(0).strEvtName);
    }

    @Test
    public void filtersByProgrammeAndInstructor() {
        MainActivity m = openTimetable();
        wholeWeek();
        // performIdentifierAction runs the options item as a tap would; button1 opens the
        // programme filter.
        assertTrue(MainActivity.globalMenu.performIdentifierAction(R.id.button1, 0));
        ProgrammsActivity p = next(m, ProgrammsActivity.class);
        assertEquals(StartActivity.items_EvtName.size(), StartActivity.pLV.getAdapter().getCount());
        // The row is found through items_EvtName, whose size matches the adapter's count.
        StartActivity.pLV.performItemClick(null, StartActivity.items_EvtName.indexOf("Йога"), 0);
        p.findViewById(R.id.programmOK).performClick();
        assertTrue(waitFor(TimetableTest::loaded));
        assertEquals("003 из 015", MainActivity.info.getText().toString());
        for (MyList r : StartActivity.data) assertEquals("Йога", r.strPrName);
        // An active programme filter switches the first menu icon to doc_color_new.
        assertSame(StartActivity.ac.doc_color_new, MainActivity.globalMenu.getItem(0).getIcon());

        assertTrue(MainActivity.globalMenu.performIdentifierAction(R.id.button2, 0));
        MastersActivity i = next(m, MastersActivity.class);
        assertEquals(Arrays.asList("Иванова Мария", "Смирнова Ольга", "Соколова Анна"), StartActivity.items_IName);
        StartActivity.mLV.performItemClick(null, 2, 0);
        // Cancelling after ticking a row must not reload the week; the second icon is then
        // expected to be mes_light_new.
        i.masterCancel.performClick();
        assertTrue(i.isFinishing());
        assertSame(StartActivity.ac.mes_light_new, MainActivity.globalMenu.getItem(1).getIcon());

        assertTrue(MainActivity.globalMenu.performIdentifierAction(R.id.button2, 0));
        i = next(m, MastersActivity.class);
        i.masterAll.performClick();
        // masterAll ticks every instructor and the tap on row 0 unticks Ivanova, so with yoga
        // still chosen no rows remain.
        StartActivity.mLV.performItemClick(null, 0, 0);
        i.masterOK.performClick();
        assertTrue(waitFor(TimetableTest::loaded));
        assertEquals(3, StartActivity.choicebutton);
        assertSame(StartActivity.ac.mes_color_new, MainActivity.globalMenu.getItem(1).getIcon());
        assertEquals(0, StartActivity.data.size());  // yoga is Ivanova's

        assertTrue(MainActivity.globalMenu.performIdentifierAction(R.id.button1, 0));
        p = next(m, ProgrammsActivity.class);
        p.programmAll.performClick();
        // Two taps on programmAll clear every programme, leaving only the instructor filter
        // (choicebutton 2) and the light programme icon.
        p.programmAll.performClick();
        p.findViewById(R.id.programmOK).performClick();
        assertTrue(waitFor(TimetableTest::loaded));
        assertEquals(2, StartActivity.choicebutton);
        assertSame(StartActivity.ac.doc_light_new, MainActivity.globalMenu.getItem(0).getIcon());
        for (MyList r : StartActivity.data) assertTrue(r.strIName, r.strIName.startsWith("Смирнова") || r.strIName.startsWith("Соколова"));
        assertEquals(8, StartActivity.data.size());
    }

    /** The programme filter with these programmes ticked, confirmed. */
    static void programmes(MainActivity m, String... names) {
        assertTrue(MainActivity.globalMenu.performIdentifierAction(R.id.button1, 0));
        ProgrammsActivity p = next(m, ProgrammsActivity.class);
        // Each name is clicked once at its index in items_EvtName; with no names the filter is
        // confirmed as it stands.
        for (String n : names) StartActivity.pLV.performItemClick(null, StartActivity.items_EvtName.indexOf(n), 0);
        p.findViewById(R.id.programmOK).performClick();
        assertTrue(waitFor(TimetableTest::loaded));
    }

    /** The instructor filter with these rows ticked, confirmed. */
    static void instructors(MainActivity m, int... rows) {
        assertTrue(MainActivity.globalMenu.performIdentifierAction(R.id.button2, 0));
        MastersActivity i = next(m, MastersActivity.class);
        for (int r : rows) StartActivity.mLV.performItemClick(null, r, 0);
        i.masterOK.performClick();
        assertTrue(waitFor(TimetableTest::loaded));
    }

    @Test
    public void eachFilterKeepsTheOtherWhenItIsChosenAgain() {
        MainActivity m = openTimetable();
        wholeWeek();
        programmes(m, "Йога");
        instructors(m);
        // As traced in these tests, choicebutton is 1 with only the programme filter, 2 with only
        // the instructor filter and 3 with both.
        assertEquals(1, StartActivity.choicebutton);
        instructors(m, 0);  // Ivanova
        assertEquals(3, StartActivity.choicebutton);
        // Choosing either filter again leaves the other in place, so the value stays 3 until the
        // programmes are cleared.
        instructors(m, 0);
        assertEquals(3, StartActivity.choicebutton);
        programmes(m, "Йога");
        assertEquals(3, StartActivity.choicebutton);
        // Yoga with Ivanova leaves her three yoga classes.
        assertEquals(3, StartActivity.data.size());
        programmes(m);
        assertEquals(2, StartActivity.choicebutton);
        programmes(m);
        assertEquals(2, StartActivity.choicebutton);
        for (MyList r : StartActivity.data) assertEquals("Иванова Мария", r.strIName);
    }

    @Test
    public void anotherClubLoadsItsTimetableAndInfo() {
        MainActivity m = openTimetable();
        ListView drawer = (ListView) m.findViewById(R.id.lv_sliding_menu);
        // Drawer row 0 opens the club chooser.
        drawer.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> shadowOf(m).peekNextStartedActivity() != null));
        ClubsActivity c = next(m, ClubsActivity.class);
        assertEquals(Arrays.asList("SPA-салон Лотос", "Фитнес-клуб Северный", "Фитнес-клуб Центральный"), StartActivity.clubs);
        StartActivity.cLV.performItemClick(null, 0, 0);
        c.clubsOK.performClick();
        android.support.v7.app.AlertDialog spa = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the SPA club asks in an AlertDialog to open another app; confirming starts a
        // market: URI and leaves numClub at 12.
        spa.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(c).peekNextStartedActivity() != null));
        assertEquals("market", shadowOf(c).getNextStartedActivity().getData().getScheme());
        assertEquals("12", StartActivity.numClub);

        StartActivity.cLV.performItemClick(null, 1, 0);
        c.clubsOK.performClick();
        // Club 13's address together with a loaded week marks the switch as done; the club's info
        // and the neighbouring weeks on the strip (tvNum1 last week, tvNum3 next week) are
        // refreshed with it.
        assertTrue(waitFor(() -> StartActivity.aboutClubAdress.equals("пр. Мира, 101") && loaded()));
        assertEquals("13", StartActivity.numClub);
        assertEquals("Расписание зала", MainActivity.barTitle.getText().toString());
        assertEquals("004 из 004", MainActivity.info.getText().toString());
        assertEquals("Функциональный тренинг", StartActivity.data.get(0).strEvtName);
        assertEquals("north@club.test", StartActivity.ac.tvClubEmailStart.getText().toString());
        assertEquals(dayOf(-1, 1), StartActivity.tvNum1[0].getText().toString().replaceFirst("^0", ""));
        assertEquals(dayOf(1, 1), StartActivity.tvNum3[0].getText().toString().replaceFirst("^0", ""));
    }

    /** Taps a row of the list and builds the class screen it opens. */
    static EventActivity openClass(MainActivity m, int pos) {
        StartActivity.lv.performItemClick(null, pos, pos);
        return next(m, EventActivity.class);
    }

    static int resId(ImageView v) {
        // Reads the resource id the drawable was created from, so heart states are compared as
        // drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The heart on a class: it reacts 600 ms after the tap. */
    static void heart(MainActivity m, int pos, int before) {
        EventActivity e = openClass(m, pos);
        ImageView h = (ImageView) e.findViewById(R.id.ev_add_select);
        assertEquals(before, resId(h));
        h.performClick();
        // timerButton is null again once the delayed heart action has run.
        assertTrue(waitFor(() -> StartActivity.timerButton == null));
        e.evCancel.performClick();
    }

    @Test
    public void favouritesFilterTheWeekAndAreKept() {
        MainActivity m = openTimetable();
        wholeWeek();
        heart(m, 0, R.drawable.heart_red_128);  // Monday 09:00 aerobics, Ivanova
        heart(m, 2, R.drawable.heart_red_128);  // Tuesday 08:00 yoga, Ivanova
        assertEquals(Arrays.asList("Аэробика", "Йога"), StartActivity.ac.selectNameEvent);
        // llHeart turns on the favourites-only view: six classes of the two marked programmes, all
        // Ivanova's.
        m.findViewById(R.id.llHeart).performClick();
        assertTrue(StartActivity.ac.selectOn);
        assertEquals(R.drawable.heart_red_full_128, resId(MainActivity.ivStar));
        assertEquals(6, StartActivity.data.size());
        for (MyList r : StartActivity.data) assertEquals("Иванова Мария", r.strIName);

        // After a restart the favourites come back together with each one's club number.
        m.onBackPressed();
        starter = restart();
        assertEquals(Arrays.asList("Аэробика", "Йога"), StartActivity.ac.selectNameEvent);
        assertEquals(Arrays.asList("12", "12"), StartActivity.ac.selectNumberClub);
        m = reopenTimetable();
        wholeWeek();
        // Tapping a full heart removes aerobics from the favourites.
        heart(m, 0, R.drawable.heart_red_full_128);
        assertEquals(Arrays.asList("Йога"), StartActivity.ac.selectNameEvent);

        // A long press opens the favourites list; deleting its single entry stores Size_array_2 as
        // 0 in the default preferences.
        m.findViewById(R.id.llHeart).performLongClick();
        SelectActivity sel = next(m, SelectActivity.class);
        assertEquals(1, StartActivity.ac.selectLV.getAdapter().getCount());
        StartActivity.ac.selectLV.performItemClick(null, 0, 0);
        sel.findViewById(R.id.selectDel).performClick();
        assertTrue(sel.isFinishing());
        assertEquals(0, android.preference.PreferenceManager.getDefaultSharedPreferences(sel).getInt("Size_array_2", -1));
    }
}
