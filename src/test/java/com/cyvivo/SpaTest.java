/*
 * Exercises the SPA catalogue build against the test server for club 71. It covers the club list,
 * walking the catalogue by level and by master, switching grid layouts, booking a service with an
 * added extra, and listing and cancelling registrations. The helpers tap items of the grid in the
 * flipper's current view, wait until MainActivity's progress bar is no longer visible, and read
 * results from static lists in StartActivity. Registrations are created directly through the
 * server's check-in URL with the signed-in token before the list screen opens, so that test waits
 * for the login first.
 */
package com.cyvivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import clubserver.ClubServer;

/**
 * The SPA build (club 71): the catalogue, personal booking of a service with extras, my registrations.
 * In the app's package (to reach its package-private members); the SPA build picks it by its name.
 */
public class SpaTest extends ClubCase {

    /**
     * Reads mainPB directly, so it is called only after MainActivity has been created.
     */
    static boolean idle() {
        return MainActivity.mainPB.getVisibility() != View.VISIBLE;
    }

    /** The start screen's timetable button: the catalogue of the day. */
    static MainActivity catalogue() {
        StartActivity s = start();
        StartActivity.butCraft.performClick();
        MainActivity m = next(s, MainActivity.class);
        // Waits both for the bar to hide and for at least one catalogue entry, so an empty
        // catalogue fails here instead of passing.
        assertTrue(waitFor(() -> idle() && StartActivity.dataCatalogSPA.size() > 0));
        return m;
    }

    static List<String> items() {
        List<String> r = new ArrayList<>();
        // Names come in dataCatalogSPA order, and shows compares that whole list, order included.
        for (CatalogSPA c : StartActivity.dataCatalogSPA) r.add(c.wareName);
        return r;
    }

    /** Taps an item of the grid on screen and waits for what it loads. */
    static void tap(int position) {
        ((GridView) StartActivity.ac.flipper.getCurrentView()).performItemClick(null, position, position);
        assertTrue(waitFor(SpaTest::idle));
    }

    static void shows(String title, String... names) {
        assertEquals(title, StartActivity.ac.mainBarTitle.getText().toString());
        // List.of keeps order, and the info line must count the same entries: three names give
        // "Всего: 3".
        assertEquals(List.of(names), items());
        assertEquals("Всего: " + names.length, MainActivity.infoSPA.getText().toString());
    }

    /** A service of the catalogue opens the personal booking for the day. */
    static EventPersonalActivity book(MainActivity m, int position) {
        ((GridView) StartActivity.ac.flipper.getCurrentView()).performItemClick(null, position, position);
        assertTrue(waitFor(() -> shadowOf(m).peekNextStartedActivity() != null));
        return next(m, EventPersonalActivity.class);
    }

    static String epTitle(EventPersonalActivity ep) {
        return ((TextView) ep.findViewById(R.id.epTitle)).getText().toString();
    }

    static Calendar nextMonday() {
        Calendar c = Calendar.getInstance();
        // getDOW runs from 1 on Monday to 7 on Sunday (tvNum2[getDOW() - 1] is today's cell), so
        // adding 8 - DOW days gives next Monday: on Wednesday (3) it adds 5.
        c.add(Calendar.DAY_OF_MONTH, 8 - MainActivity.getDOW());
        return c;
    }

    @Test
    public void theClubListHoldsOnlyTheSpaNetwork() {
        StartActivity s = start();
        ((ListView) s.findViewById(R.id.startMenuList)).performItemClick(null, 0, 0);
        SessionTest.awaitNext(s, ClubsActivity.class);
        assertEquals(List.of("SPA-салон Лотос"), StartActivity.clubs);
        assertEquals(1, StartActivity.cLV.getAdapter().getCount());
    }

    @Test
    public void catalogueLevelsGridsAndAMastersOwnCatalogue() {
        MainActivity m = catalogue();
        assertNotNull(StartActivity.timerHelp);
        // tvNum2 is indexed from Monday at 0, so 2 is Wednesday.
        StartActivity.tvNum2[2].performClick(); // Wednesday: every master works
        assertTrue(waitFor(SpaTest::idle));
        shows("Товары и услуги", "Массаж", "Уход за лицом", "Кедровая бочка");
        // Each tap goes one level deeper; at the third level the bar title joins parent and child
        // with " - ".
        tap(1);
        shows("Уход за лицом", "Чистка лица", "Экспресс-уход", "Пилинги");
        tap(2);
        shows("Уход за лицом - Пилинги", "Химический пилинг");
        // ivBackSPA goes back one level at a time and restores each level's title and items.
        StartActivity.ac.ivBackSPA.performClick();
        assertTrue(waitFor(SpaTest::idle));
        shows("Уход за лицом", "Чистка лица", "Экспресс-уход", "Пилинги");
        StartActivity.ac.ivBackSPA.performClick();
        assertTrue(waitFor(SpaTest::idle));
        shows("Товары и услуги", "Массаж", "Уход за лицом", "Кедровая бочка");

        // The first menu button cycles the flipper through four grids: after i presses the
        // displayed child is i % 4, so the fourth press wraps to grid 0, and the expected column
        // counts are 1, 2, 3 and then 1 again, each grid keeping the three top-level items.
        int[] columns = {1, 2, 3, 1};
        for (int i = 1; i <= 4; i++) {
            shadowOf(m).clickMenuItem(R.id.button1);
            assertEquals(i % 4, StartActivity.ac.flipper.getDisplayedChild());
            GridView g = (GridView) StartActivity.ac.flipper.getCurrentView();
            assertEquals(columns[i - 1], g.getNumColumns());
            assertEquals(3, g.getAdapter().getCount());
        }

        // The second menu button lists masters; picking one shows only that master's categories,
        // and a category then shows that master's services.
        shadowOf(m).clickMenuItem(R.id.button2);
        assertTrue(waitFor(SpaTest::idle));
        shows("Все мастера", "Морозова", "Волкова", "Лебедев");
        tap(1);
        shows("Волкова", "Уход за лицом");
        tap(0);
        shows("Волкова - Уход за лицом", "Чистка лица", "Экспресс-уход", "Пилинги");
        book(m, 0);
        // Booking from a master's catalogue limits the personal screen to that master and keeps
        // the chosen service in nameCard.
        assertEquals("1/1", EventPersonalActivity.sumEP.getText().toString());
        assertEquals("Волкова", StartActivity.dataPTT.get(0).iLname);
        assertEquals("Чистка лица", StartActivity.ac.nameCard);
    }

    @Test
    public void memberBooksAServiceWithAnExtraOnAnotherDay() {
        PersonalBookingTest.signIn("orlova", "lotos71");
        MainActivity m = catalogue();
        EventPersonalActivity ep = book(m, 2); // Кедровая бочка, 30 min
        // The calendar moves to next week before a day is picked, and each change waits for pbEP
        // to disappear.
        swipeToNext(StartActivity.epCal);
        assertTrue(waitFor(() -> EventPersonalActivity.pbEP.getVisibility() == View.GONE));
        StartActivity.epNum2[0].performClick(); // Monday of next week: only Морозова
        assertTrue(waitFor(() -> EventPersonalActivity.pbEP.getVisibility() == View.GONE));
        // The title carries next Monday's full date as formatted by getFullData.
        assertEquals("Запись на " + StartActivity.ac.getFullData(nextMonday()), epTitle(ep));
        assertEquals("1/1", EventPersonalActivity.sumEP.getText().toString());
        // The master's free half-hours run 10:00–13:30 and 15:00–18:30, with nothing from 14:00 to
        // 14:30.
        List<String> hours = PersonalBookingTest.halfHours(10, 14);
        hours.addAll(PersonalBookingTest.halfHours(15, 19));
        assertEquals(hours, PersonalBookingTest.shownSlots());

        // This service opens ASActivity before the booking dialog; row 1 of its two extras is
        // chosen, its price shows in asResult, and OK stores its ware id in related_ware_id.
        PersonalBookingTest.slot("10:00").performClick();
        assertTrue(waitFor(() -> shadowOf(ep).peekNextStartedActivity() != null));
        ASActivity as = next(ep, ASActivity.class);
        assertEquals(2, StartActivity.asLV.getCount());
        StartActivity.asLV.performItemClick(null, 1, 1);
        assertEquals("500.0", as.asResult.getText().toString());
        as.asOK.performClick();
        assertEquals("7131", StartActivity.ac.related_ware_id);
        // Back on the booking screen, the confirmation dialog lists the service, then the master's
        // name with the patronymic on its own line.
        returnTo(ep);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Кедровая бочка\nМорозова Елена\nНиколаевна", ((TextView) d.findViewById(R.id.tvText)).getText().toString());
        d.findViewById(R.id.tvOK).performClick();
        assertTrue(waitFor(ep::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Запись: Морозова Елена, "));

        // Opening the same service on the same Monday again shows the booked 10:00 gone from the
        // slots.
        book(m, 2);
        swipeToNext(StartActivity.epCal);
        assertTrue(waitFor(() -> EventPersonalActivity.pbEP.getVisibility() == View.GONE));
        StartActivity.epNum2[0].performClick();
        assertTrue(waitFor(() -> EventPersonalActivity.pbEP.getVisibility() == View.GONE));
        hours.remove("10:00");
        assertEquals(hours, PersonalBookingTest.shownSlots());
    }

    /**
     * Books over HTTP with the signed-in token without using the screens; evt_id joins 701 and the
     * yyyyMMdd day, and the reply must contain a code of "0".
     */
    static void bookOnServer(String day, int hour) throws Exception {
        try (InputStream in = new URL(ClubServer.BASE + "71/api/mobile/events/checked-in/?evt_id=701-" + day + "&71="
                + StartActivity.token.trim() + "&hour=" + hour + "&minute=0&ware_id=7120").openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":\"0\""));
        }
    }

    @Test
    public void myRegistrationsAreListedAndCancelled() throws Exception {
        PersonalBookingTest.signIn("orlova", "lotos71");
        StartActivity s = start();
        // bookOnServer needs StartActivity.token, so sign-in is awaited before any request.
        assertTrue(waitFor(() -> StartActivity.login));
        // Both bookings are on next Monday; 11:00 is booked before 10:00, so row 0 holding 10:00
        // shows the list is not in booking order.
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(nextMonday().getTime());
        bookOnServer(day, 11);
        bookOnServer(day, 10);

        StartActivity.startRegistration.performClick();
        AbonActivity a = next(s, AbonActivity.class);
        assertTrue(waitFor(() -> StartActivity.loadBalanceInfo));
        int entry = 0;
        while (!StartActivity.dataAbonMenu.get(entry).amInfo.equals("Мои\nрегистрации")) entry++;
        StartActivity.ac.gvAM.performItemClick(StartActivity.ac.gvAM.getAdapter().getView(entry, null, StartActivity.ac.gvAM), entry, entry);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        MyRegsActivity r = next(a, MyRegsActivity.class);
        ListView list = StartActivity.ac.lvMyRegs;
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The date column is expected in dd.MM.yy form, built from characters 6–8, 4–6 and 2–4 of
        // the yyyyMMdd day.
        assertEquals(day.substring(6) + "." + day.substring(4, 6) + "." + day.substring(2, 4), ((TextView) row.findViewById(R.id.tvDateMyRegs)).getText().toString());
        // The start time is followed by the duration in minutes and "м".
        assertEquals("10:00 30м", ((TextView) row.findViewById(R.id.tvTimeMyRegs)).getText().toString());
        assertEquals("Кедровая бочка", ((TextView) row.findViewById(R.id.tvNameMyRegs)).getText().toString());
        assertEquals("Морозова Елена Николаевна", ((TextView) row.findViewById(R.id.tvFIOMyRegs)).getText().toString());

        // The first cancel is confirmed, and the second row is opened before the reply arrives;
        // only one row must go and the screen must stay open.
        cancel(list, row);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // the other one opened before the reply
        assertTrue(waitFor(() -> list.getCount() == 1));
        assertEquals("Запись отменена", ShadowToast.getTextOfLatestToast());
        assertEquals("11:00 30м", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTimeMyRegs)).getText().toString());
        assertFalse(r.isFinishing());
        // Cancelling the remaining 11:00 entry empties the list.
        cancel(list, list.getAdapter().getView(0, null, list));
        assertTrue(waitFor(r::isFinishing)); // the last one cancelled closes the list
    }

    static void cancel(ListView list, View row) {
        // The row view is passed with position and id 0 whichever row it is; the click opens an
        // AlertDialog whose positive button sends the cancel.
        list.performItemClick(row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
