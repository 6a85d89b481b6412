/*
 * Robolectric tests that drive the personal-account grid end to end. Each test stores a club and
 * login in the "setting" preferences, launches StartActivity through start(), and waits on static
 * flags that background loads set, such as StartActivity.login and loadBalanceInfo. The helpers
 * chain as signedIn, then account, then tapGrid and open: open waits for a started intent and then
 * builds its activity with next. Assertions mostly read static fields of StartActivity, its
 * ApiController ac and AbonActivity, so they see whatever the screen loaded last. Some tests
 * change the server mid-test through server.fail or server.stop.
 */
package com.cyvivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal account (AbonActivity's grid) of member petrov in club 12, from the app's start. */
public class AccountTest extends ClubCase {

    // grid cells of the fitness build, in namesAM order
    static final int BALANCE = 0, MEMBERSHIPS = 1, SERVICES = 2, DEPOSIT = 3, GUESTS = 4, INTRANET = 5, CHAT = 6, VISITS = 7;

    /** Saves petrov's login, starts the app and waits until GetToken has signed in. */
    StartActivity signedIn(String club) {
        // Delegates with the default login, so every test that uses it signs in as the same
        // member.
        return signedIn(club, "petrov", "qwerty12");
    }

    /** The same with another member's login. */
    StartActivity signedIn(String club, String user, String password) {
        // commit() writes synchronously, so all three values are stored before start() launches
        // the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("save_nclub", club)
                .putString("save_userid", user).putString("save_password", password).commit();
        StartActivity s = start();
        // waitFor polls the static flag; assertTrue fails the test if waitFor returns false, so
        // nothing below runs unsigned.
        assertTrue(waitFor(() -> StartActivity.login));
        return s;
    }

    /** The start screen's account button, then the grid with its balance loaded. */
    AbonActivity account() {
        // Club "12" is the club whose grid has the eight cells listed in the constants above.
        StartActivity s = signedIn("12");
        StartActivity.startRegistration.performClick();
        AbonActivity a = next(s, AbonActivity.class);
        // The grid's balance request is asynchronous. Waiting on this flag means the deposit text
        // and the grid adapter are filled before any test reads them.
        assertTrue(waitFor(() -> StartActivity.loadBalanceInfo));
        return a;
    }

    /** Waits until the activity has started another one, then builds that one. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // The simple class name is the assertion message, so a timeout names the activity that
        // never started.
        assertTrue(cls.getSimpleName(), waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return next(from, cls);
    }

    /**
     * Waits until the adapter view has laid out a child at that index, then clicks it. The
     * position doubles as the row id.
     */
    static void tap(AdapterView<?> list, int position) {
        waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * The tap goes to the grid held in the static StartActivity.ac.gvAM, not to a view looked up
     * in a. The opened activity is then read from a's started intents.
     */
    static <T extends Activity> T tapGrid(AbonActivity a, int cell, Class<T> cls) {
        tap(StartActivity.ac.gvAM, cell);
        return open(a, cls);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        // The search is depth-first and pre-order: root itself is checked first, then each child
        // in index order, so the first match in that order wins. It returns null when nothing
        // matches, so callers that click the result depend on the text being shown.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /**
     * Only the most recent toast is compared, and only by exact equality. An earlier toast with
     * the same text does not satisfy the wait once a newer one has replaced it.
     */
    static boolean toast(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gridShowsTheDepositAndOfflineTheNoInternetScreen() {
        AbonActivity a = account();
        // Eight cells, one for each constant from BALANCE (0) to VISITS (7).
        assertEquals(8, StartActivity.ac.gvAM.getAdapter().getCount());
        assertEquals("Депозит: 1500.00", AbonActivity.tvDepositAM.getText().toString());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline for the next tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(StartActivity.ac.gvAM, BALANCE);
        // The no-connection text is searched in the whole window. The grid id must then be gone,
        // which shows that the layout was replaced rather than overlaid.
        assertNotNull(withText(a.getWindow().getDecorView(), "Нет подключения к интернету"));
        assertNull(a.findViewById(R.id.gvAbonMenu));
    }

    @Test
    public void aMemberWithoutAccountsFindsTheAccountClosed() {
        // This login's member has no accounts, so the balance flag never becomes true.
        StartActivity s = signedIn("12", "kozlov", "gym2024");
        StartActivity.startRegistration.performClick();
        next(s, AbonActivity.class);
        // The hidden progress bar marks the end of loading; waiting on loadBalanceInfo here would
        // only time out.
        assertTrue(waitFor(() -> StartActivity.ac.pbAbonMenu.getVisibility() != View.VISIBLE));
        assertFalse(StartActivity.loadBalanceInfo);
    }

    @Test
    public void accountScreensSurviveARotation() {
        AbonActivity a = account();
        // Each cell is opened from the same AbonActivity and recreated, as after a configuration
        // change. CHAT is the one cell not covered.
        tapGrid(a, BALANCE, BalanceActivity.class).recreate();
        tapGrid(a, MEMBERSHIPS, Abonements.class).recreate();
        tapGrid(a, SERVICES, ServiceActivity.class).recreate();
        tapGrid(a, DEPOSIT, AddDeposit.class).recreate();
        tapGrid(a, GUESTS, InvitesActivity.class).recreate();
        tapGrid(a, INTRANET, IntranetActivity.class).recreate();
        tapGrid(a, VISITS, VisitsActivity.class).recreate();
        // After VisitsActivity is recreated, its list still fills with the three visits.
        assertTrue(waitFor(() -> StartActivity.ac.lvVisitAM.getAdapter().getCount() == 3));
    }

    @Test
    public void balancesPaymentsAndTheirFilters() {
        BalanceActivity b = tapGrid(account(), BALANCE, BalanceActivity.class);
        assertEquals("1500.00", ((TextView) b.findViewById(R.id.balDeposit)).getText().toString());
        assertEquals("Бонусы:", ((TextView) b.findViewById(R.id.tvBonus)).getText().toString());
        assertEquals(View.GONE, b.findViewById(R.id.line3).getVisibility()); // contract 0.00
        assertEquals("1000.00", ((TextView) b.findViewById(R.id.balSertificate)).getText().toString());

        click(b, R.id.balOk);
        PayActivity p = open(b, PayActivity.class);
        // Five payments before any filter.
        assertEquals(5, StartActivity.ac.payLV.getAdapter().getCount());
        click(p, R.id.pmGoFilters);
        FilterActivity f = open(p, FilterActivity.class);
        // the two filters: "Тип" with 4 values, "Счёт" with 4 values, each under a header row
        assertEquals(10, StartActivity.ac.filLV.getAdapter().getCount());
        // withText searches laid-out child views, not the adapter, so the rows must be rendered
        // first.
        waitFor(() -> StartActivity.ac.filLV.getChildCount() > 1);
        // The row with this value text is clicked. After OK, only payments of type 1 remain, so
        // this value selects type 1.
        withText(StartActivity.ac.filLV, "Пополнение").performClick();
        click(f, R.id.filOk);
        assertTrue(f.isFinishing());
        // Three of the five payments pass the filter.
        assertEquals(3, StartActivity.ac.payShowData.size());
        for (Pay pay : StartActivity.ac.payShowData) assertEquals(1, pay.type);
    }

    @Test
    public void freezingAMembershipChangesItsState() {
        AbonActivity a = account();
        Abonements ab = tapGrid(a, MEMBERSHIPS, Abonements.class);
        ListView list = (ListView) ab.findViewById(R.id.abonlistView);
        assertEquals(2, list.getAdapter().getCount());
        // abonSTATNAME is a static list of status names, read here by index, with the first
        // membership at 0.
        assertEquals("Действует", StartActivity.abonSTATNAME.get(0));
        tap(list, 0);
        // Tapping the first membership opens an action dialog whose first item is the freeze
        // action. Its positive button leads on to Zamoroska.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Заморозить", d.getListView().getAdapter().getItem(0));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Zamoroska z = open(ab, Zamoroska.class);
        type(z, R.id.et, "10");
        withText(z.getWindow().getDecorView(), "Заморозить").performClick();
        assertTrue(waitFor(z::isFinishing));
        // The expected date uses the default time zone and the same dd.MM.yyyy pattern as the
        // toast, so the check holds on any day the test runs.
        String today = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
        assertEquals("Абонемент заморожен с " + today + " на 10 дн.", ShadowToast.getTextOfLatestToast());

        // The old list is finished and the screen reopened, so the membership data is loaded again
        // and shows the frozen state. masACT[0][0] confirms that the first membership's action has
        // switched.
        ab.finish();
        Abonements frozen = tapGrid(a, MEMBERSHIPS, Abonements.class);
        assertTrue(StartActivity.abonSTATNAME.get(0).startsWith("Заморожен с "));
        assertEquals("unfreeze", AbonActivity.masACT[0][0]);

        // unfreezing without a reply does not show the earlier freeze as done
        tap((ListView) frozen.findViewById(R.id.abonlistView), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Zamoroska u = open(frozen, Zamoroska.class);
        // The server stops before the confirm, so the unfreeze request gets no reply. The last
        // toast must not be the earlier freeze message.
        server.stop();
        withText(u.getWindow().getDecorView(), "Заморозить").performClick();
        assertTrue(waitFor(u::isFinishing));
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Абонемент заморожен"));
    }

    @Test
    public void aServerErrorShowsNoEarlierMembershipsOrServices() {
        AbonActivity a = account();
        // Both screens are opened once first, so their lists hold data before the endpoints start
        // failing.
        tapGrid(a, MEMBERSHIPS, Abonements.class).finish();
        tapGrid(a, SERVICES, ServiceActivity.class).finish();
        server.fail("api/mobile/contracts");
        server.fail("api/mobile/services");
        // With the endpoint failing, the tap must show the empty-list toast instead of reusing the
        // earlier list.
        tap(StartActivity.ac.gvAM, MEMBERSHIPS);
        assertTrue(toast("Список абонементов пуст"));
        tap(StartActivity.ac.gvAM, SERVICES);
        assertTrue(toast("Список услуг пуст"));
        // No activity may have started from the two failing taps.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void services() {
        ServiceActivity s = tapGrid(account(), SERVICES, ServiceActivity.class);
        ListView lv = (ListView) s.findViewById(R.id.srvLV);
        assertEquals(2, lv.getAdapter().getCount());
        // Both rows must be laid out, because withText only finds rendered views.
        waitFor(() -> lv.getChildCount() == 2);
        assertNotNull(withText(lv, "Персональная тренировка 60 мин"));
        assertNotNull(withText(lv, "бессрочно"));
    }

    /** Through the main menu, which reads the club list with the clubs' payment gates. */
    AbonActivity accountFromTheMainMenu(String club) {
        // Uses the default login for the given club.
        StartActivity s = signedIn(club);
        StartActivity.butCraft.performClick();
        MainActivity m = next(s, MainActivity.class);
        // chClubSort must be a valid index, 0 or more, before any test uses it to index
        // clubsPaySort. Three gate entries means the club list has loaded.
        assertTrue(waitFor(() -> StartActivity.clubsPaySort.size() == 3 && StartActivity.chClubSort >= 0));
        ListView drawer = (ListView) m.findViewById(R.id.lv_sliding_menu);
        // Drawer row 1 is the entry that opens the account grid.
        tap(drawer, 1);
        AbonActivity a = open(m, AbonActivity.class);
        assertTrue(waitFor(() -> StartActivity.loadBalanceInfo));
        return a;
    }

    @Test
    public void depositTopUpOpensTheClubsPaymentPage() {
        settle();
        StartActivity.clubsPaySort.clear(); // as in a fresh app: the start screen reads the club list itself
        AddDeposit d = tapGrid(account(), DEPOSIT, AddDeposit.class);
        type(d, R.id.etAD, "500");
        click(d, R.id.tvOkAD);
        PayDepositActivity p = open(d, PayDepositActivity.class);
        String url = shadowOf((android.webkit.WebView) p.findViewById(R.id.wvPD)).getLastLoadedUrl();
        // The URL is built from the club path, the gate id taken from the club list, the amount as
        // typed, the device imei, and a parameter named after the club that carries the trimmed
        // token.
        assertEquals("http://127.0.0.1:18080/12/api/mobile/payment/create/?paygate_id=pg-central&amount=500&imei="
                + StartActivity.ac.imei + "&12=" + StartActivity.token.trim(), url);
    }

    @Test
    public void depositAmountIsChecked() {
        AddDeposit d = tapGrid(accountFromTheMainMenu("12"), DEPOSIT, AddDeposit.class);
        EditText amount = (EditText) d.findViewById(R.id.etAD);
        // The field drops characters it does not accept: "5x" becomes "5", and a second dot is
        // dropped, so "1.2." becomes "1.2". curAddDeposit mirrors the accepted text.
        amount.setText("5x");
        assertEquals("5", amount.getText().toString());
        amount.setText("1.2.");
        assertEquals("1.2", amount.getText().toString());
        assertEquals("1.2", StartActivity.curAddDeposit);
        amount.setText("");
        // An empty amount is refused with a toast, and no payment screen starts.
        click(d, R.id.tvOkAD);
        assertEquals("Сумма не введена!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void aClubWithoutPaymentGateHasNoTopUp() {
        AbonActivity a = accountFromTheMainMenu("13");
        // Club 13's entry at chClubSort is an empty gate id, which turns the deposit cell off.
        assertEquals("", StartActivity.clubsPaySort.get(StartActivity.chClubSort));
        tap(StartActivity.ac.gvAM, DEPOSIT);
        assertTrue(toast("Функция не подключена"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void guestsListAndANewVisit() {
        InvitesActivity g = tapGrid(account(), GUESTS, InvitesActivity.class);
        // Invites load in the background, so the wait is on the list size rather than on the
        // screen.
        assertTrue(waitFor(() -> StartActivity.invitesData.size() == 2));
        Invites planned = StartActivity.invitesData.get(1);
        assertTrue(planned.data, planned.data.endsWith(" 12:30"));
        assertTrue(planned.pay);
        // Status 0 is the state of this planned, paid visit as the server lists it.
        assertEquals(0, planned.status);

        // The plus button opens a dialog with three fields, for first name, last name and phone.
        click(g, R.id.invPlus);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etTwoEditText0)).setText("Анна");
        ((EditText) d.findViewById(R.id.etTwoEditText1)).setText("Смирнова");
        ((EditText) d.findViewById(R.id.etTwoEditText2)).setText("79161112233");
        d.findViewById(R.id.butTwoEditOk2).performClick();
        // The new guest is appended at index 2 with both names joined by a space, and the earlier
        // entry stays as it was.
        assertTrue(waitFor(() -> StartActivity.invitesData.size() == 3));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Гость приглашён на "));
        assertEquals("Анна Смирнова", StartActivity.invitesData.get(2).name);
        assertTrue(StartActivity.invitesData.get(1).data.endsWith(" 12:30"));
    }

    @Test
    public void intranetPageAndAScannedTag() {
        IntranetActivity i = tapGrid(account(), INTRANET, IntranetActivity.class);
        String url = shadowOf((android.webkit.WebView) i.findViewById(R.id.pd_webview)).getLastLoadedUrl();
        // The intranet page is the club path plus the trimmed token.
        assertEquals("http://127.0.0.1:18080/12/intranet/" + StartActivity.token.trim(), url);

        android.content.Intent tag = new android.content.Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(android.nfc.NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4});
        // onNewIntent is called directly with a tag-discovered intent whose EXTRA_ID holds the
        // tag's id bytes.
        i.onNewIntent(tag);
        android.content.ClipboardManager cb = (android.content.ClipboardManager) i.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the id bytes written in order as uppercase hex, two digits per byte.
        assertEquals("04A1B2C3D4", cb.getPrimaryClip().getItemAt(0).getText().toString());
        // no text field takes input here (the page is not rendered), so the id is not typed
        assertEquals("Номер NFC-метки скопирован в буфер обмена", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatHistorySendingAndASpokenMessage() {
        MainChatActivity mc = tapGrid(account(), CHAT, MainChatActivity.class);
        ListView contacts = (ListView) mc.findViewById(R.id.listView);
        // Scans all contacts for id "504", keeping the last match. admin stays -1 if there is
        // none.
        int admin = -1;
        for (int k = 0; k < StartActivity.ac.mainChatData.size(); k++)
            if (StartActivity.ac.mainChatData.get(k).id.equals("504")) admin = k;
        tap(contacts, admin);
        ChatActivity c = open(mc, ChatActivity.class);
        // The history loads two earlier messages.
        assertTrue(waitFor(() -> StartActivity.ac.chatData.size() == 2));

        type(c, R.id.chatET, "Можно перенести заморозку?");
        click(c, R.id.chatGo);
        assertTrue(toast("Сообщение отправлено"));
        click(c, R.id.chatMic);
        android.os.Bundle said = new android.os.Bundle();
        said.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.List.of("Спасибо")));
        // Clearing the toasts first stops toast() from matching the "sent" toast left over from
        // the typed message.
        ShadowToast.reset();
        // Feeding a recognition result makes the spoken text go out as a message.
        shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
        assertTrue(toast("Сообщение отправлено"));

        c.finish();
        // Reopening the chat reloads its history. The two new messages follow the two old ones, at
        // indexes 2 and 3, in the order they were sent.
        tap(contacts, admin);
        open(mc, ChatActivity.class);
        assertTrue(waitFor(() -> StartActivity.ac.chatData.size() == 4));
        assertEquals("Можно перенести заморозку?", StartActivity.ac.chatData.get(2).text);
        assertEquals("Спасибо", StartActivity.ac.chatData.get(3).text);
    }

    @Test
    public void visitHistory() {
        VisitsActivity v = tapGrid(account(), VISITS, VisitsActivity.class);
        ListView lv = (ListView) v.findViewById(R.id.lvVisitAM);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 3));
        assertEquals("Тренажёрный зал", StartActivity.ac.dataVisitAM.get(0).name);
    }

    @Test
    public void theNextMemberToSignInSeesOnlyOwnVisits() {
        StartActivity s = signedIn("12");
        StartActivity.startRegistration.performClick();
        AbonActivity a = next(s, AbonActivity.class);
        assertTrue(waitFor(() -> StartActivity.loadBalanceInfo));
        tapGrid(a, VISITS, VisitsActivity.class).finish();
        // The first member's three visits are now held in the static list.
        assertTrue(waitFor(() -> StartActivity.ac.dataVisitAM.size() == 3));

        MainActivity m = SessionTest.mainMenu(s, "Авторизация");
        LoginActivity l = next(m, LoginActivity.class);
        SessionTest.typeLogin(l, "orlova", "lotos71");
        assertTrue(waitFor(l::isFinishing));
        MenuScreensTest.menu(m, "Личный кабинет");
        AbonActivity b = open(m, AbonActivity.class);
        assertTrue(waitFor(() -> StartActivity.loadBalanceInfo));
        tapGrid(b, VISITS, VisitsActivity.class);
        // The wait is on the progress bar, because a count of 0 also holds before loading ends.
        assertTrue(waitFor(() -> StartActivity.ac.pbVisitsAM.getVisibility() != View.VISIBLE));
        // The second member's list is empty, so the first member's visits are not shown again.
        assertEquals(0, StartActivity.ac.lvVisitAM.getAdapter().getCount());
    }
}
