/*
 * Robolectric tests of class booking, run through helpers such as openTimetable, swipeWeek,
 * openClass, loaded and signIn. A test swipes the timetable to next week, finds a row in
 * StartActivity.data by class name and weekday label, and opens EventActivity. It then presses the
 * action button, which is a static view like the other EventActivity fields. Completion is
 * detected by waiting for the row's strWri marker, or for the places count, together with
 * loaded(). Calendar writes, toasts, dialogs and started intents are checked through Robolectric
 * shadows.
 */
package com.cyvivo;

import static com.cyvivo.TimetableTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Classes of next week from the timetable: details, booking, ratings, a free trial and extras. */
public class BookingTest extends ClubCase {

    /** The timetable swiped to next week, where every class is still ahead. */
    static MainActivity nextWeek() {
        MainActivity m = openTimetable();
        swipeWeek(-1);
        return m;
    }

    /** The row of a class by name and weekday label. */
    static int row(String name, String day) {
        // A linear search that returns the first match. The AssertionError names the class and the
        // day, so a missing row fails the test clearly.
        for (int i = 0; i < StartActivity.data.size(); i++)
            if (StartActivity.data.get(i).strEvtName.equals(name) && StartActivity.data.get(i).strWeekDay.equals(day)) return i;
        throw new AssertionError(name + " " + day);
    }

    static String text(int id, android.app.Activity a) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The comment dialog of a rating: sends it with that comment. */
    static void sendComment(String comment) {
        // The latest dialog is the one a star click opened. Its text is set, and then its second
        // button sends the rating.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etOneEditText)).setText(comment);
        d.findViewById(R.id.butOneEdit2).performClick();
    }

    @Test
    public void bookingIsMarkedWrittenToTheCalendarAndCancelled() {
        // With calendar permissions granted the app writes the booking to the calendar; the test
        // without this grant expects no writes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        signIn("petrov", "qwerty12");
        MainActivity m = nextWeek();
        int pos = row("Аэробика", "Пн");
        assertEquals("15", StartActivity.data.get(pos).strPlaces);
        EventActivity e = openClass(m, pos);
        assertEquals("15", EventActivity.evFree.getText().toString());
        assertEquals("Запись", EventActivity.evOK.getText().toString());
        // The button finishes EventActivity at once. The booking itself completes in the
        // background.
        EventActivity.evOK.performClick();
        assertTrue(e.isFinishing());
        // A single space in strWri marks the row as booked, and loaded() waits for the list
        // reload.
        assertTrue(waitFor(() -> StartActivity.data.get(pos).strWri.equals(" ") && loaded()));
        // One place is taken, so 15 becomes 14.
        assertEquals("14", StartActivity.data.get(pos).strPlaces);
        // Building the row view shows the booked badge at alpha 200.
        assertEquals(200, ((ImageView) StartActivity.adapter.getView(pos, null, StartActivity.lv).findViewById(R.id.ivWri)).getImageAlpha());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Вы записаны: Аэробика"));

        List<ShadowContentResolver.InsertStatement> ins = shadowOf(e.getContentResolver()).getInsertStatements();
        // Three writes: the event and two reminders, at 120 and 30 minutes. The event lasts 55
        // minutes, so dtend minus dtstart is 3,300,000 ms.
        assertEquals(3, ins.size());
        assertEquals("Фитнес-клуб Центральный", ins.get(0).getContentValues().getAsString("title"));
        assertEquals("Аэробика", ins.get(0).getContentValues().getAsString("description"));
        assertEquals(55 * 60000L, ins.get(0).getContentValues().getAsLong("dtend") - ins.get(0).getContentValues().getAsLong("dtstart"));
        assertEquals(120, (int) ins.get(1).getContentValues().getAsInteger("minutes"));
        assertEquals(30, (int) ins.get(2).getContentValues().getAsInteger("minutes"));

        e = openClass(m, pos);
        // Once booked, the same button cancels. The cancel puts the count back to 15 and clears
        // strWri to an empty string.
        assertEquals("Отменить", EventActivity.evOK.getText().toString());
        EventActivity.evOK.performClick();
        assertTrue(waitFor(() -> StartActivity.data.get(pos).strPlaces.equals("15") && loaded()));
        assertEquals("", StartActivity.data.get(pos).strWri);
        assertEquals("Запись отменена", ShadowToast.getTextOfLatestToast());
    }

    /** Petrov books a class of next week and waits until its row is marked booked. */
    static EventActivity book(String name, String day) {
        signIn("petrov", "qwerty12");
        MainActivity m = nextWeek();
        int pos = row(name, day);
        EventActivity e = openClass(m, pos);
        EventActivity.evOK.performClick();
        // This waits for the same booked marker and list reload as the main booking test.
        assertTrue(waitFor(() -> StartActivity.data.get(pos).strWri.equals(" ") && loaded()));
        return e;
    }

    @Test
    public void aLongClassGoesIntoTheCalendarWithItsWholeLength() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        EventActivity e = book("Танцы", "Пт");
        ContentValues v = shadowOf(e.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // Friday's dance class is 120 minutes long, so dtend minus dtstart is 7,200,000 ms.
        assertEquals(120 * 60000L, v.getAsLong("dtend") - v.getAsLong("dtstart"));
    }

    @Test
    public void bookingWithoutCalendarAccessIsStillConfirmed() {
        EventActivity e = book("Аэробика", "Пн");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Вы записаны: Аэробика"));
        // No permission is granted here, so the booking is confirmed while nothing goes into the
        // calendar.
        assertTrue(shadowOf(e.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void theGuestsFreeBadgeMarksTheFreeTrials() {
        nextWeek();
        // The free-trial badge shows at alpha 200, and a class without a trial shows it at 0.
        assertEquals(200, badge(row("Аэробика", "Пн")));  // free trial
        assertEquals(0, badge(row("Силовой тренинг", "Пн")));
    }

    static int badge(int pos) {
        // A null convertView makes the adapter build a fresh row view.
        return ((ImageView) StartActivity.adapter.getView(pos, null, StartActivity.lv).findViewById(R.id.ivFree)).getImageAlpha();
    }

    @Test
    public void classDetailsRatingsSharingAndTheInstructorCard() {
        signIn("petrov", "qwerty12");
        MainActivity m = nextWeek();
        EventActivity e = openClass(m, row("Йога", "Вт"));
        // The rating loads asynchronously and starts at 0.0.
        assertTrue(waitFor(() -> EventActivity.evRating.getText().toString().equals("Оценка: 0.0")));
        assertEquals("Хатха-йога: асаны, дыхание, расслабление.\n\n\n", text(R.id.tv_ev_info, e));

        EventActivity.evLike.performClick();
        EventActivity.star3.performClick();
        // A star click opens the comment dialog. For a class rating an empty comment is refused.
        sendComment("");
        assertEquals("Оставьте комментарий!", ShadowToast.getTextOfLatestToast());
        EditText comment = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etOneEditText);
        comment.setText("Душно в зале");
        // The "#" inserted at index 5 is filtered out, so the text stays unchanged.
        comment.getText().insert(5, "#");  // typed in the middle
        assertEquals("Душно в зале", comment.getText().toString());
        sendComment("Душно в зале");
        // The new rating of 3 stars becomes the shown 3.0.
        assertTrue(waitFor(() -> EventActivity.evRating.getText().toString().equals("Оценка: 3.0")));
        assertEquals("Ваша оценка: 3 принята", ShadowToast.getTextOfLatestToast());

        EventActivity.evSendContent.performClick();
        Intent share = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent. Its EXTRA_TEXT names the class and the club.
        String said = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(said, said.contains("иду на \"Йога\"") && said.contains("Фитнес-клуб Центральный"));

        // The photo counts as loaded once Picasso has set its drawable on the view.
        assertTrue(waitFor(() -> EventActivity.evFoto.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")));
        e.findViewById(R.id.ev_show_foto).performClick();
        EventFotoDesc f = next(e, EventFotoDesc.class);
        assertEquals("Иванова Мария", text(R.id.ev_foto_fio, f));
        assertEquals("Оценка: 4.5", EventFotoDesc.evFotoRating.getText().toString());
        assertTrue(text(R.id.tv_ev_foto_info, f).startsWith("Инструктор групповых программ"));
        EventFotoDesc.evFotoLike.performClick();
        EventFotoDesc.fotoStar5.performClick();
        // For the instructor, an empty comment is accepted, and the rating moves from 4.5 to 4.7.
        sendComment("");
        assertTrue(waitFor(() -> EventFotoDesc.evFotoRating.getText().toString().equals("Оценка: 4.7")));
    }

    /** The trial form of a free class: name and phone typed, then the button. */
    static WriteActivity trial(MainActivity m, int pos) {
        // Without a sign-in, the booking button of a free class opens the trial form.
        EventActivity e = openClass(m, pos);
        assertEquals("Запись", EventActivity.evOK.getText().toString());
        EventActivity.evOK.performClick();
        return next(e, WriteActivity.class);
    }

    static void write(WriteActivity w, String name, String phone) {
        w.wrName.setText(name);
        w.wrTel.setText(phone);
        w.wrButton.performClick();
    }

    @Test
    public void freeTrialWithoutAnAccountIsCheckedBookedAndRemembered() {
        // No sign-in here, so both the free trial form and the login button for other classes are
        // reached.
        MainActivity m = nextWeek();
        int pos = row("Аэробика", "Пн");
        WriteActivity first = trial(m, pos);
        assertEquals("", first.wrName.getText().toString());
        // A one-letter name is refused as if no name had been entered.
        write(first, "А", "79031112233");
        assertEquals("Вы не ввели Ваше имя!", ShadowToast.getTextOfLatestToast());
        // Ten digits count as too short, a leading 6 is refused, and eleven digits starting with 7
        // pass.
        write(first, "Анна", "7903111223");
        assertEquals("Вы ввели короткий номер сотового!", ShadowToast.getTextOfLatestToast());
        write(first, "Анна", "69031112233");
        assertEquals("Вы ввели неверный номер сотового!", ShadowToast.getTextOfLatestToast());
        write(first, "Анна", "79031112233");
        assertTrue(waitFor(first::isFinishing));
        java.util.Calendar monday = java.util.Calendar.getInstance();
        // Adding 8 minus getDOW() days gives next week's Monday when getDOW counts Monday as 1.
        // For example, a Wednesday (3) adds 5 days.
        monday.add(java.util.Calendar.DAY_OF_MONTH, 8 - MainActivity.getDOW());
        // showedToast matches any toast shown, not just the latest one.
        assertTrue(ShadowToast.showedToast("Анна!\nВы записаны на пробное занятие: Аэробика, "
                + new java.text.SimpleDateFormat("dd.MM").format(monday.getTime()) + " в 09:00"));

        WriteActivity second = trial(m, pos);
        // The form is prefilled with the saved name and phone. The same phone is refused for the
        // same class.
        assertEquals("Анна", second.wrName.getText().toString());
        assertEquals("79031112233", second.wrTel.getText().toString());
        second.wrButton.performClick();
        assertTrue(waitFor(second::isFinishing));
        assertTrue(ShadowToast.showedToast("Анна!\nЭтот телефон уже записан на занятие"));

        EventActivity e = openClass(m, row("Силовой тренинг", "Пн"));
        // A class with no free trial asks an unsigned user to log in.
        assertEquals("Авторизация", EventActivity.evOK.getText().toString());
        EventActivity.evOK.performClick();
        next(e, LoginActivity.class);
    }

    /** Signs in, then opens the extras of Monday's aerobics next week. */
    EventServicesActivity extras(String user, String password) {
        signIn(user, password);
        EventActivity e = openClass(nextWeek(), row("Аэробика", "Пн"));
        // evService opens the extras that can be bought for this class.
        EventActivity.evService.performClick();
        return next(e, EventServicesActivity.class);
    }

    @Test
    public void extrasBoughtFromTheDepositAndRefusedWhenItIsTooLow() {
        EventServicesActivity x = extras("petrov", "qwerty12");
        assertTrue(waitFor(() -> x.depoES.getText().toString().equals("Депозит: 1500.00")));
        assertEquals(2, StartActivity.eServiceData.size());
        // Confirming with no row selected is refused.
        x.esOK.performClick();
        assertEquals("Вы не выбрали услугу!", ShadowToast.getTextOfLatestToast());

        // A null view is enough to select the row at index 1.
        StartActivity.esLV.performItemClick(null, 1, 1);  // 8 classes, 3200.00
        x.esOK.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the request has ended and the insufficient-funds toast is shown. The deposit
        // stays at 1500.00.
        assertTrue(waitFor(() -> x.pbES.getVisibility() != android.view.View.VISIBLE
                && ShadowToast.getTextOfLatestToast().startsWith("Недостаточно средств")));
        assertEquals("Депозит: 1500.00", x.depoES.getText().toString());

        StartActivity.esLV.performItemClick(null, 0, 0);  // one class, 500.00
        x.esOK.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1500.00 minus 500.00 leaves the 1000.00 shown here and in the toast.
        assertTrue(waitFor(() -> x.depoES.getText().toString().equals("Депозит: 1000.00")));
        assertTrue(ShadowToast.showedToast("Покупка оформлена: Разовое групповое занятие. Остаток депозита 1000.00"));
    }

    @Test
    public void extrasOfAMemberWithoutAccountsShowNoDeposit() {
        EventServicesActivity x = extras("kozlov", "gym2024"); // the server lists no balance for him
        // With no balance listed, the deposit line shows that a deposit is not supported, while
        // the two extras still load.
        assertTrue(waitFor(() -> x.depoES.getText().toString().equals("Депозит не поддерживается")));
        assertEquals(2, StartActivity.eServiceData.size());
    }

    @Test
    public void aFullClassIsRefusedAndNotMarked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        signIn("petrov", "qwerty12");
        MainActivity m = nextWeek();
        int pos = row("Аквааэробика", "Вт");
        // Zero free places.
        assertEquals("0", StartActivity.data.get(pos).strPlaces);
        EventActivity e = openClass(m, pos);
        EventActivity.evOK.performClick();
        // The class is refused with the no-places toast. The row stays unmarked, and nothing goes
        // into the calendar even though the permissions are granted.
        assertTrue(waitFor(() -> "Свободных мест нет".equals(ShadowToast.getTextOfLatestToast()) && loaded()));
        assertEquals("", StartActivity.data.get(pos).strWri);
        assertTrue(shadowOf(e.getContentResolver()).getInsertStatements().isEmpty());
    }
}
