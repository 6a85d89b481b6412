/*
 * Walks a member and a guest through personal booking. A shared path goes from the start screen
 * into MainActivity, switches the timetable chooser to its second entry, moves the week pager one
 * week ahead and opens Tuesday's row as EventPersonalActivity. The helpers read app state kept in
 * static fields of StartActivity and EventPersonalActivity, so each step waits for the busy flags
 * to clear before the next tap. The tests check the visible half-hour slots on each trainer page,
 * the confirmation dialogs and validation toasts, behaviour with the test server stopped or
 * failing, and a week drag reversed before it settles.
 */
package com.cyvivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import clubserver.ClubServer;

/** Personal booking in the fitness club's "personal" timetable (1202): trainers' pages, free half-hours, booking. */
public class PersonalBookingTest extends ClubCase {

    /**
     * Writes the credentials the app's saved login reads from the "setting" preferences; commit is
     * synchronous, so the values are stored before start() is called.
     */
    static void signIn(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("save_userid", user).putString("save_password", password).commit();
    }

    /**
     * A week counts as loaded only when neither the timetable load (busy) nor the free-place load
     * (busyfree) is running and at least one row exists, so an empty week never satisfies it.
     */
    static boolean weekLoaded() {
        return !StartActivity.busy && !StartActivity.busyfree && StartActivity.data.size() > 0;
    }

    /** From the start screen: the timetable, its "personal" timetable picked, and next week (bookable). */
    static MainActivity personalTimetableNextWeek() {
        StartActivity s = start();
        StartActivity.butCraft.performClick();
        MainActivity m = next(s, MainActivity.class);
        assertTrue(waitFor(PersonalBookingTest::weekLoaded));
        StartActivity.ac.mainBarTitleGroup.performClick();
        TimetableActivity t = next(m, TimetableActivity.class);
        // Position 1 is the chooser's second timetable, which the title check below expects to be
        // the personal one.
        StartActivity.tLV.performItemClick(null, 1, 1);
        t.ttOK.performClick();
        assertTrue(waitFor(PersonalBookingTest::weekLoaded));
        assertEquals("Персональные тренировки", MainActivity.barTitle.getText().toString());
        // The wait is repeated after the swipe because the pager fetches the following week, the
        // one whose slots are booked here.
        swipeToNext(StartActivity.vp);
        assertTrue(waitFor(PersonalBookingTest::weekLoaded));
        return m;
    }

    /** Taps the week's second row, Tuesday's class, and opens the personal booking it starts. */
    static EventPersonalActivity tapTuesday(MainActivity m) {
        StartActivity.lv.performItemClick(null, 1, 1);
        // The started activity is awaited, since it is not recorded at the moment of the click.
        assertTrue(waitFor(() -> shadowOf(m).peekNextStartedActivity() != null));
        return next(m, EventPersonalActivity.class);
    }

    /** The free half-hours shown for the trainer on screen. */
    static List<String> shownSlots() {
        List<String> r = new ArrayList<>();
        // Only VISIBLE cells count; hidden cells stay in allTimes, so the result keeps allTimes
        // order.
        for (TextView t : EventPersonalActivity.allTimes) if (t.getVisibility() == View.VISIBLE) r.add(t.getText().toString());
        return r;
    }

    static TextView slot(String time) {
        for (TextView t : EventPersonalActivity.allTimes)
            if (t.getVisibility() == View.VISIBLE && t.getText().toString().equals(time)) return t;
        // Failing with the list of visible slots shows which times were on screen.
        throw new AssertionError("no free slot " + time + " in " + shownSlots());
    }

    static List<String> halfHours(int from, int to) {
        List<String> r = new ArrayList<>();
        // Both half-hours of each hour from 'from' up to but excluding 'to': halfHours(9, 13)
        // gives 9:00, 9:30 … 12:30, eight entries, with no leading zero on the hour.
        for (int h = from; h < to; h++) { r.add(h + ":00"); r.add(h + ":30"); }
        return r;
    }

    @Test
    public void memberBooksAFreeHalfHourOfTheSecondTrainerThroughTheTokenDialog() {
        signIn("petrov", "qwerty12");
        MainActivity m = personalTimetableNextWeek();
        EventPersonalActivity ep = tapTuesday(m);
        // sumEP reads page/pages, here the first of two trainers.
        assertEquals("1/2", EventPersonalActivity.sumEP.getText().toString());
        List<String> first = halfHours(9, 13);
        // The first trainer's day is expected to have no slots from 13:00 to 14:30.
        first.addAll(halfHours(15, 20));
        assertEquals(first, shownSlots());

        // Swiping pagerEP moves to the second trainer, whose free half-hours run from 8:00 to
        // 11:30.
        swipeToNext(StartActivity.pagerEP);
        assertEquals("2/2", EventPersonalActivity.sumEP.getText().toString());
        assertEquals(halfHours(8, 12), shownSlots());
        slot("9:00").performClick();
        // A signed-in member gets the token dialog: its header ends with the chosen time and its
        // text ends with the trainer's name split over two lines.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.tvHeader)).getText().toString().endsWith("Регистрация на 9:00"));
        assertTrue(((TextView) d.findViewById(R.id.tvText)).getText().toString().endsWith("Соколова Анна\nПавловна"));
        d.findViewById(R.id.tvOK).performClick();
        // Confirming finishes EventPersonalActivity; the toast must carry the trainer, a
        // dd.MM.yyyy date and the time.
        assertTrue(waitFor(ep::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Запись: Соколова Анна, \\d\\d\\.\\d\\d\\.\\d{4} в 9:00"));

        // Reopening Tuesday shows the booking from the server side: no dialog is left showing and
        // 9:00 is gone from the second trainer's slots.
        tapTuesday(m);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        swipeToNext(StartActivity.pagerEP);
        List<String> left = halfHours(8, 12);
        left.remove("9:00");
        assertEquals(left, shownSlots());
    }

    @Test
    public void guestBooksWithNameAndMobileNumber() {
        // Without signIn no credentials are saved, so the dialog with name and phone fields
        // appears instead of the token one.
        EventPersonalActivity ep = tapTuesday(personalTimetableNextWeek());
        slot("10:00").performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("РЕГИСТРАЦИЯ на 10:00", ((TextView) d.findViewById(R.id.tvHeadReg2)).getText().toString());
        EditText name = d.findViewById(R.id.etName), phone = d.findViewById(R.id.etTel);
        // Each validation rule is tried alone with the other field valid: first a digit in the
        // name, then a four-digit number, then eleven digits, which pass.
        name.setText("Ив4н");
        phone.setText("79161112233");
        d.findViewById(R.id.butOK).performClick();
        assertEquals("Имя может содержать\nТОЛЬКО\nбуквы и пробел!", ShadowToast.getTextOfLatestToast());
        name.setText("Иван");
        phone.setText("7916");
        d.findViewById(R.id.butOK).performClick();
        assertEquals("Вы ввели короткий номер сотового!", ShadowToast.getTextOfLatestToast());
        phone.setText("79161112233");
        d.findViewById(R.id.butOK).performClick();
        assertTrue(waitFor(ep::isFinishing));
        assertEquals("Спасибо!\nС Вами свяжутся для уточнения данных.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestBookingAndOtherDaysWithoutTheServerShowNeitherSuccessNorTheOldDay() throws Exception {
        EventPersonalActivity ep = tapTuesday(personalTimetableNextWeek());
        slot("10:00").performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etName)).setText("Иван");
        ((EditText) d.findViewById(R.id.etTel)).setText("79161112233");
        // Stopping the server before OK makes the registration fail; the error toast appears and
        // the screen stays open for another try.
        server.stop();
        d.findViewById(R.id.butOK).performClick();
        assertTrue(waitFor(() -> "Ошибка при регистрации".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ep.isFinishing());
        // epNum2 indexes the day cells from Monday at 0, so index 2 is Wednesday.
        StartActivity.epNum2[2].performClick(); // Wednesday: no reply either, so no trainer of Tuesday
        // When the day's request fails, the spinner hides and tvInfoEP is shown in place of
        // trainer pages.
        assertTrue(waitFor(() -> EventPersonalActivity.pbEP.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, EventPersonalActivity.tvInfoEP.getVisibility());
        // A new server replaces the stopped one in the shared field; fail makes that one endpoint
        // answer with the server's error, a different failure path from no reply at all.
        server = ClubServer.start();
        server.fail("api/mobile/personal/timetable");
        StartActivity.epNum2[3].performClick(); // Thursday: the server's error message, no timetable either
        assertTrue(waitFor(() -> EventPersonalActivity.pbEP.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, EventPersonalActivity.tvInfoEP.getVisibility());
    }

    @Test
    public void aWeekSwipeDraggedBackBeforeItSettlesKeepsTheWeek() {
        EventPersonalActivity ep = tapTuesday(personalTimetableNextWeek());
        // epCal is the week-calendar pager, whose item 1 is the week on screen; the title and
        // Monday's number are recorded to compare after the drags.
        android.support.v4.view.ViewPager cal = StartActivity.epCal;
        String title = ((TextView) ep.findViewById(R.id.epTitle)).getText().toString();
        String monday = StartActivity.epNum2[0].getText().toString();
        // Each drag is bracketed by begin and end so the pager sees two separate gestures, the
        // second starting before the first has settled.
        cal.beginFakeDrag();
        cal.fakeDragBy(-0.7f * cal.getWidth()); // let go toward next week,
        cal.endFakeDrag();
        cal.beginFakeDrag();
        cal.fakeDragBy(0.6f * cal.getWidth()); // caught and dragged back to this week
        cal.endFakeDrag();
        // Robolectric does not run the scroller on its own, so 100 frames of 20 ms (2 s in all)
        // idle the main looper and call computeScroll to let the pager settle.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            cal.computeScroll();
        }
        // Settling back on item 1 with Monday and the title unchanged shows that no week switch
        // was applied.
        assertEquals(1, cal.getCurrentItem());
        assertEquals(monday, StartActivity.epNum2[0].getText().toString());
        assertEquals(title, ((TextView) ep.findViewById(R.id.epTitle)).getText().toString());
    }

    @Test
    public void slotsStayUsableWhenTheExtrasRequestFails() throws Exception {
        tapTuesday(personalTimetableNextWeek());
        // With the server down, tapping a slot first asks for the list of extras; that request
        // fails with the toast, and the spinner must not stay visible.
        server.stop();
        slot("10:00").performClick();
        assertTrue(waitFor(() -> "Непредвиденная ошибка при чтении списка услуг".equals(ShadowToast.getTextOfLatestToast())));
        assertNotEquals(View.VISIBLE, EventPersonalActivity.pbEP.getVisibility());
        // After the restart the same slot must still be clickable and lead to the booking dialog,
        // so the failed request left the slots usable.
        server = ClubServer.start();
        assertTrue(slot("10:00").isClickable());
        slot("10:00").performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }
}
