package com.cyvivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member's session from the start screen: offers, the start drawer, login, sign-up, activation, reset and exit. */
public class SessionTest extends ClubCase {

    static SharedPreferences prefs(Context c) {
        // Mode 0 is Context.MODE_PRIVATE.
        return c.getSharedPreferences("setting", 0);
    }

    /** Waits for the activity that the given one starts from background work, then builds it. */
    static <T extends Activity> T awaitNext(Activity from, Class<T> cls) {
        // peek does not consume the intent, so next() can still take it.
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return next(from, cls);
    }

    /** Fills a field of the latest dialog and clicks one of its buttons. */
    static Dialog dialogInput(int field, String text, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(field)).setText(text);
        d.findViewById(button).performClick();
        return d;
    }

    /** The main screen from the start screen, then the main menu's entry with the given name. */
    static MainActivity mainMenu(StartActivity s, String entry) {
        StartActivity.butCraft.performClick();
        MainActivity m = next(s, MainActivity.class);
        MenuScreensTest.menu(m, entry);
        return m;
    }

    static LoginActivity loginScreen() {
        StartActivity s = start();
        return next(mainMenu(s, "Авторизация"), LoginActivity.class);
    }

    static void typeLogin(LoginActivity l, String user, String pass) {
        StartActivity.ac.usernameET.setText(user);
        StartActivity.ac.passwordET.setText(pass);
        l.tvLoginOk.performClick();
    }

    static StartActivity signedInStart(String user, String pass) {
        // Saved before start() so the start screen signs in with them in the background.
        prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("save_userid", user).putString("save_password", pass).commit();
        StartActivity s = start();
        assertTrue(waitFor(() -> StartActivity.login));
        return s;
    }

    /** Start drawer, "Смена адреса", the club with the given name, OK; waits until the start screen has loaded it. */
    static void chooseClub(StartActivity s, String name) {
        ((ListView) s.findViewById(R.id.startMenuList)).performItemClick(null, 0, 0);
        ClubsActivity clubs = awaitNext(s, ClubsActivity.class);
        // The club is picked by its position in StartActivity.clubs.
        StartActivity.cLV.performItemClick(null, StartActivity.clubs.indexOf(name), 0);
        clubs.clubsOK.performClick();
        // Waits for the new address and for the spinner to go, so the club's data has loaded.
        assertTrue(waitFor(() -> StartActivity.ac.tvClubAdressStart.getText().length() > 0
                && StartActivity.startPB.getVisibility() != View.VISIBLE));
    }

    /** The start screen's "РЕГИСТРАЦИЯ": the new-client form filled and sent. */
    static Dialog signUpForm(String first, String phone) {
        StartActivity.startRegistration.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etTwoEditText0)).setText(first);
        ((EditText) form.findViewById(R.id.etTwoEditText1)).setText("Сидоров");
        return dialogInput(R.id.etTwoEditText2, phone, R.id.butTwoEditOk2);
    }

    @Test
    public void anOfferOpensItsFullTextAndSharesIt() {
        StartActivity s = start();
        StartActivity.pager.setCurrentItem(0, false);
        // Idling attaches the page fragment, which the lookup below needs.
        shadowOf(Looper.getMainLooper()).idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages.
        Fragment page = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.startPager + ":0");
        page.getView().findViewById(R.id.LLActionStart).performClick();
        FullActionsActivity f = next(s, FullActionsActivity.class);
        assertEquals("Лето в клубе", f.tvFullTitle.getText().toString());
        assertTrue(waitFor(() -> f.tvFullDesc.getText().toString().startsWith("Скидка 20%")));
        f.ivSendContent.performClick();
        // Sharing goes through a chooser; the SEND intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(f).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Фитнес-клуб Центральный\nЛето в клубе", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startDrawerOpensTheClubListAndTheTeam() {
        StartActivity s = start();
        ListView menu = (ListView) s.findViewById(R.id.startMenuList);
        s.findViewById(R.id.startMenu).performClick();
        menu.performItemClick(null, 0, 0);
        awaitNext(s, ClubsActivity.class);
        assertEquals(3, StartActivity.cLV.getAdapter().getCount());
        assertEquals("Фитнес-клуб Центральный", StartActivity.clubs.get(StartActivity.chClubSort));
        // Position 1 of the drawer opens the team list.
        menu.performItemClick(null, 1, 1);
        ExpListActivity team = awaitNext(s, ExpListActivity.class);
        ExpandableListView groups = (ExpandableListView) team.findViewById(R.id.expListView);
        assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("Администрация", groups.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void aClubChosenOnTheStartScreenCarriesTheSession() {
        StartActivity s = signedInStart("petrov", "qwerty12");
        chooseClub(s, "Фитнес-клуб Северный");
        // The address shown is the chosen club's, and the deposit below is read with the same
        // session.
        assertEquals("пр. Мира, 101", StartActivity.ac.tvClubAdressStart.getText().toString());
        StartActivity.startRegistrationH.performClick();
        next(s, AbonActivity.class);
        assertTrue(waitFor(() -> AbonActivity.tvDepositAM.getText().toString().equals("Депозит: 1500.00")));
    }

    @Test
    public void aClubTheMemberIsNotInEndsTheSession() {
        chooseClub(signedInStart("orlova", "lotos71"), "Фитнес-клуб Северный");
        // orlova is not a member of that club, so switching signs her out and the button reverts
        // to sign-up.
        assertFalse(StartActivity.login);
        assertEquals("РЕГИСТРАЦИЯ", StartActivity.startRegistrationH.getText().toString());
    }

    @Test
    public void loginSignsInAndIsSaved() {
        LoginActivity l = loginScreen();
        l.tvHelp.performLongClick();  // no saved password yet
        assertEquals("!", StartActivity.ac.passwordET.getText().toString());
        l.showPass.performClick();
        // The first tap shows the password, the second hides it again.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, StartActivity.ac.passwordET.getInputType());
        l.showPass.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, StartActivity.ac.passwordET.getInputType());
        l.tvHelp.performClick();
        assertTrue(l.dialogHelp.isShowing());
        assertTrue(((TextView) l.dialogHelp.findViewById(android.R.id.message)).getText().toString().contains("123-456-789"));
        typeLogin(l, "kozlova", "Sun&Moon5");
        assertTrue(waitFor(l::isFinishing));
        assertTrue(StartActivity.login);
        assertEquals("kozlova", prefs(l).getString("save_userid", ""));
        assertEquals("Sun&Moon5", prefs(l).getString("save_password", ""));
        assertEquals("kozlova", MainActivity.idNum.getText().toString());
    }

    @Test
    public void loginAfterAClassScreenWasClosedSignsIn() {
        MainActivity m = TimetableTest.openTimetable();
        TimetableTest.wholeWeek();
        // The last row's class screen is opened and closed before signing in.
        TimetableTest.openClass(m, StartActivity.data.size() - 1).evCancel.performClick();
        StartActivity.tvNum2[MainActivity.getDOW() - 1].performClick();  // today only: fewer rows
        // curDOW is non-zero once a single day is shown.
        assertTrue(waitFor(() -> StartActivity.curDOW != 0 && TimetableTest.loaded()));
        MenuScreensTest.menu(m, "Авторизация");
        LoginActivity l = next(m, LoginActivity.class);
        typeLogin(l, "petrov", "qwerty12");
        assertTrue(waitFor(l::isFinishing));
        assertTrue(StartActivity.login);
    }

    @Test
    public void loginRefusesSpacesWrongCredentialsAndNoServer() {
        LoginActivity l = loginScreen();
        typeLogin(l, "petrov", "qwerty 12");
        // A space is refused before any request, so no spinner appears.
        assertEquals("Пробел не допустим!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, l.pbLogin.getVisibility());
        typeLogin(l, "petrov", "wrong");
        assertTrue(waitFor(() -> "НЕВЕРНЫЕ ДАННЫЕ!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(StartActivity.login);
        server.stop();
        typeLogin(l, "petrov", "qwerty12");
        // With no server the button returns and the spinner hides, but nobody is signed in and the
        // screen stays.
        assertTrue(waitFor(() -> l.tvLoginOk.getVisibility() == View.VISIBLE && l.pbLogin.getVisibility() != View.VISIBLE));
        assertFalse(StartActivity.login);
        assertFalse(l.isFinishing());
    }

    @Test
    public void aServerErrorOnLoginSignsNobodyIn() {
        // With the login endpoint failing, neither the saved credentials nor typed ones may sign
        // in.
        server.fail("api/mobile/login");
        prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("save_userid", "petrov").putString("save_password", "qwerty12").commit();
        LoginActivity l = loginScreen();
        // Lets the automatic sign-in attempt with the saved credentials finish first.
        settle();
        assertFalse(StartActivity.login);
        typeLogin(l, "petrov", "qwerty12");
        assertTrue(waitFor(() -> "НЕВЕРНЫЕ ДАННЫЕ!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(StartActivity.login);
    }

    @Test
    public void signUpRefusesShortDataAKnownPhoneAndAWrongCode() {
        start();
        signUpForm("Ив", "79035550011");
        // A two-letter first name is refused without a request.
        assertEquals("Данные введены не полностью или не верно!", ShadowToast.getTextOfLatestToast());
        signUpForm("Иван", "79161234567");
        assertTrue(waitFor(() -> "Этот телефон уже зарегистрирован".equals(ShadowToast.getTextOfLatestToast())));
        // A phone already registered gets no SMS.
        assertTrue(server.sms().isEmpty());
        signUpForm("Иван", "79035550011");
        assertTrue(waitFor(() -> server.lastSms() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etCode) != null));
        String un = StartActivity.un;
        // Whichever code was sent, a different one is typed.
        dialogInput(R.id.etCode, server.lastSms().equals("1111") ? "2222" : "1111", R.id.butOK);
        assertTrue(waitFor(() -> "ВНИМАНИЕ!\nНеверный код".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code leaves the username as it was.
        assertEquals(un, StartActivity.un);
    }

    @Test
    public void signUpFromTheStartScreen() {
        StartActivity s = start();
        Dialog form = signUpForm("Иван", "79035550011");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != form && server.lastSms() != null));
        dialogInput(R.id.etCode, server.lastSms(), R.id.butOK);
        // The username is "u" and the phone without its leading 7: 79035550011 gives u9035550011.
        assertTrue(waitFor(() -> StartActivity.un.equals("u9035550011")));
        assertEquals("u9035550011", prefs(s).getString("save_userid", ""));
        assertEquals(StartActivity.pw, prefs(s).getString("save_password", ""));
        assertEquals("ПОЛУЧЕНЫ:\nЛогин - u9035550011\nПароль - " + StartActivity.pw, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationCodeAndPasswordResetGiveCredentials() {
        LoginActivity l = loginScreen();
        l.butActiv.performClick();
        dialogInput(R.id.etCode, "123-456-789", R.id.butOK);
        assertTrue(waitFor(() -> StartActivity.ac.usernameET.getText().toString().equals("u9998887766")));
        // Activation fills in a six-character password.
        assertEquals(6, StartActivity.ac.passwordET.getText().length());
        l.butActiv.performClick();
        // An empty activation code leads to the phone dialog of the password reset.
        dialogInput(R.id.etCode, "", R.id.butOK);
        dialogInput(R.id.etGetNumPhoneCode, "79161234567", R.id.butGetNumPhoneOK);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etResetCode) != null));
        dialogInput(R.id.etResetCode, server.lastSms(), R.id.butResetOK);
        assertTrue(waitFor(() -> StartActivity.ac.usernameET.getText().toString().equals("petrov")));
        assertNotEquals("qwerty12", StartActivity.ac.passwordET.getText().toString());
        // The reset gives a new password and saves it in place of the old one.
        assertEquals(StartActivity.ac.passwordET.getText().toString(), prefs(l).getString("save_password", ""));
    }

    @Test
    public void activationAndResetRefuseWrongInput() {
        LoginActivity l = loginScreen();
        l.butActiv.performClick();
        EditText activation = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCode);
        // Characters other than digits and hyphens are dropped: "1x23-456-7" becomes "123-456-7".
        activation.setText("1x23-456-7"); // pasted
        assertEquals("123-456-7", activation.getText().toString());
        // An incomplete code is refused locally with a format message.
        dialogInput(R.id.etCode, "123-", R.id.butOK);
        assertEquals("Неверный формат ввода!", ShadowToast.getTextOfLatestToast());
        dialogInput(R.id.etCode, "111-222-333", R.id.butOK);
        assertTrue(waitFor(() -> "Неверный код активации".equals(ShadowToast.getTextOfLatestToast())));
        // A refused code fills in no username.
        assertEquals("", StartActivity.ac.usernameET.getText().toString());
        dialogInput(R.id.etCode, "", R.id.butOK);
        EditText number = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etGetNumPhoneCode);
        number.setText("7999-000000");
        // The phone field drops hyphens: "7999-000000" becomes "7999000000".
        assertEquals("7999000000", number.getText().toString());
        Dialog phone = dialogInput(R.id.etGetNumPhoneCode, "79990000000", R.id.butGetNumPhoneOK);
        assertTrue(waitFor(() -> "Клиент с таким телефоном не найден".equals(ShadowToast.getTextOfLatestToast())));
        // An unknown number leaves the phone dialog open for another try.
        assertSame(phone, ShadowDialog.getLatestDialog());
        dialogInput(R.id.etGetNumPhoneCode, "79161234567", R.id.butGetNumPhoneOK);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etResetCode) != null));
        String code = server.lastSms();
        server.stop();
        l.butActiv.performClick();
        // The reset code, entered with no server, ends in the reset error message.
        dialogInput(R.id.etCode, code, R.id.butOK);
        assertTrue(waitFor(() -> "Ошибка при сбросе пароля!".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void exitEndsTheSessionAndTheNextStartSignsInAgain() {
        MainActivity m = mainMenu(signedInStart("petrov", "qwerty12"), "Выход");
        assertTrue(m.isFinishing());
        assertFalse(StartActivity.login);
        assertEquals("", StartActivity.token);
        // Exit ends the session but keeps the saved credentials and club, so the next start signs
        // in again.
        assertEquals("petrov", prefs(m).getString("save_userid", ""));
        assertEquals("qwerty12", prefs(m).getString("save_password", ""));
        assertEquals("12", prefs(m).getString("save_nclub", ""));
        Intent back = shadowOf(m).getNextStartedActivity();
        // The start screen is asked to finish, with CLEAR_TOP dropping the screens above it.
        assertTrue(back.getBooleanExtra("finish", false) && (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        StartActivity closing = Robolectric.buildActivity(StartActivity.class, back).setup().get();
        assertTrue(closing.isFinishing());
        // A fresh start signs in again from the kept credentials.
        start();
        assertTrue(waitFor(() -> StartActivity.login));
    }
}
