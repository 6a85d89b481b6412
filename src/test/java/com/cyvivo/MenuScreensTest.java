/*
 * Drives each secondary screen of the main menu through Robolectric against the server started by
 * ClubCase. openMain seeds the saved settings, taps the launcher's timetable button and waits for
 * MainActivity to finish loading, and menu then taps a drawer entry by its title. Screens that
 * start only after background work are caught with opened, which polls until the next started
 * intent appears; ClubCase's next expects that intent to be queued already. Most assertions read
 * static fields on StartActivity, which freshProcess resets before each test, or the text of the
 * latest toast.
 */
package com.cyvivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/** The main menu's other screens, each reached from the launcher through the timetable and the drawer. */
public class MenuScreensTest extends ClubCase {
    /**
     * Key/value pairs for the "setting" preferences, laid out as openMain expects: even indexes
     * hold keys and odd indexes hold their values.
     */
    private static final String[] MEMBER = {"save_userid", "petrov", "save_password", "qwerty12"};

    /** With these saved settings, the launcher, then its timetable button: MainActivity with its week loaded. */
    private static MainActivity openMain(String... settings) {
        // The settings file is named "setting" and opened in private mode (0); the pairs are
        // written before the launcher starts, so it reads them when it is created.
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit();
        // Walks the varargs two at a time, so an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException. With MEMBER, i takes the values 0 and 2, which writes
        // save_userid and then save_password.
        for (int i = 0; i < settings.length; i += 2) e.putString(settings[i], settings[i + 1]);
        // commit writes synchronously, so the values are stored before start() builds the
        // launcher.
        e.commit();
        StartActivity s = start();
        // Only a list that begins with save_userid waits for the login flag. openMain() and
        // openMain("save_nclub", "13") go straight on, which is why the unreadable-shop test puts
        // MEMBER's entries ahead of save_nclub.
        if (settings.length > 0 && settings[0].equals("save_userid")) assertTrue(waitFor(() -> StartActivity.login));
        s.findViewById(R.id.butCraft).performClick();
        MainActivity m = next(s, MainActivity.class);
        // The week counts as loaded only when both busy flags are clear and the progress bar is
        // hidden; checking just one of these could return while another request is still running.
        assertTrue(waitFor(() -> !StartActivity.busy && !StartActivity.busyfree
                && MainActivity.mainPB.getVisibility() != View.VISIBLE));
        return m;
    }

    /** Waits until the activity asks to start another, then builds that one and returns its controller. */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> cls) {
        // Unlike next, which fails at once when no intent is queued, this keeps polling with the
        // clock running until the screen has started something. That matters where the start
        // follows a server reply or a delayed message.
        assertTrue(waitTimed(() -> shadowOf(from).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent it returns, so a second read for the same
        // start sees null.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so the returned
        // controller holds a screen that is already on display.
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** Like waitFor, but lets the app's clock run too (Picasso delivers its images on a delayed message). */
    private static boolean waitTimed(java.util.function.BooleanSupplier condition) {
        return waitFor(() -> {
            // Each poll first advances the main looper's clock by 50 ms, so messages posted with a
            // delay come due. Plain waitFor only runs messages that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the next activity the given one starts, and returns its intent. */
    private static Intent startedBy(Activity from) {
        // Polls without moving the clock; the intent it returns is removed from the shadow's
        // queue, so each started activity is read once.
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity();
    }

    /** The phone has an app for such intents (a dialler, a mail app). */
    private static void installAppFor(Intent i) {
        // Builds a ResolveInfo with an invented package and activity name. Once it is registered
        // for the exact intent, package-manager queries for that intent return one match.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "test.app";
        ri.activityInfo.name = "test.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, ri);
    }

    /** Taps a person in the open staff list. */
    private static void tapPerson(ExpListActivity e, int group, int child) {
        // Converts (group, child) to the list's flat row index, which counts group headers and the
        // children of expanded groups only, so the group must be expanded first. If only group 2
        // is expanded, headers take rows 0 to 2, child 0 is row 3 and child 1 is row 4.
        int flat = e.expListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The flat index serves as both position and id; a null view is passed and only the list's
        // item-click listener runs.
        e.expListView.performItemClick(null, flat, flat);
    }

    /** Confirms the latest alert dialog. */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps the drawer entry with this title. */
    static void menu(MainActivity m, String title) {
        // Searches the titles linearly for an exact match. The entry's index in listSliding is
        // then used as the list view position, which holds only while the drawer shows the items
        // in the same order with no header rows.
        for (int i = 0; i < m.listSliding.size(); i++)
            if (m.listSliding.get(i).getTitle().equals(title)) {
                m.listViewSliding.performItemClick(null, i, i);
                return;
            }
        // fail throws AssertionError, so a renamed drawer entry stops the test here instead of
        // letting it click a wrong row.
        fail("no menu entry " + title);
    }

    @Test
    public void callBackChecksNameAndPhoneThenSendsTheRequest() {
        MainActivity m = openMain();
        menu(m, "Обратный звонок");
        CallBack cb = next(m, CallBack.class);
        cb.cbName.setText("Анна");
        cb.cbTel.setText("79123456789");
        // A valid name and an 11-digit number beginning with 7 get through the screen's checks,
        // and the screen finishes once the server's reply arrives, so the test polls isFinishing.
        cb.findViewById(R.id.tvCallBackOK).performClick();
        assertTrue(waitFor(cb::isFinishing));
        assertEquals("Анна!\nВаша заявка принята, администратор перезвонит вам.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callBackRefusesBadNamesAndPhonesAndShowsTheServersRefusal() {
        MainActivity m = openMain();
        menu(m, "Обратный звонок");
        CallBack cb = next(m, CallBack.class);
        View ok = cb.findViewById(R.id.tvCallBackOK);
        // Each refusal below shows its toast during the click itself, so reading the latest toast
        // right after performClick is enough.
        ok.performClick();
        assertEquals("Вы не ввели Ваше имя!", ShadowToast.getTextOfLatestToast());
        cb.cbName.setText("Ан1на"); // as pasted: the field checks only the last character typed
        ok.performClick();
        assertEquals("Имя может содержать\nТОЛЬКО\nбуквы и пробел!", ShadowToast.getTextOfLatestToast());
        // A rejected name is cleared from the field, which is why the next step has to set it
        // again.
        assertEquals("", cb.cbName.getText().toString());
        cb.cbName.setText("Анна");
        ok.performClick();
        assertEquals("Вы не ввели Ваш номер сотового!", ShadowToast.getTextOfLatestToast());
        // 7912345 has only seven digits. The next number has eleven digits but begins with 6, and
        // it is refused, while numbers beginning with 7 or 8 pass elsewhere in this file.
        cb.cbTel.setText("7912345");
        ok.performClick();
        assertEquals("Вы ввели короткий номер сотового!", ShadowToast.getTextOfLatestToast());
        cb.cbTel.setText("69123456789");
        ok.performClick();
        assertEquals("Вы ввели неверный номер сотового!", ShadowToast.getTextOfLatestToast());
        // None of the refusals above close the screen; it closes only after a request has gone to
        // the server.
        assertFalse(cb.isFinishing());
        // one letter after a space passes the screen, the server refuses it, and the screen closes
        cb.cbName.setText(" Я");
        cb.cbTel.setText("89123456789");
        ok.performClick();
        assertTrue(waitFor(cb::isFinishing));
        // The server's refusal is shown as the toast text.
        assertEquals("1 - Укажите имя", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopWalksTheTreeAndBuysFromTheDeposit() {
        MainActivity m = openMain(MEMBER);
        menu(m, "Магазин");
        ActivityController<ShopServicesActivity> ssc = opened(m, ShopServicesActivity.class);
        ShopServicesActivity ss = ssc.get();
        // The root level lists three rows. ssLV and ssCurData are statics on StartActivity that
        // the shop screens share.
        assertEquals(3, StartActivity.ssLV.getCount());
        ss.ssOK.performClick();
        // Pressing OK with no row chosen is refused on the screen itself, without a request.
        assertEquals("Сделайте выбор!", ShadowToast.getTextOfLatestToast());
        // a group opens the next level, and back returns with the group still chosen
        StartActivity.ssLV.performItemClick(null, 2, 2);
        ss.ssOK.performClick();
        // OK is hidden while a level loads, so the wait needs both the new level and the button to
        // be visible again.
        assertTrue(waitFor(() -> StartActivity.ssCurLevel == 1 && ss.ssOK.getVisibility() == View.VISIBLE));
        assertEquals("Аквааэробика", StartActivity.ssCurData.get(0).name);
        ss.ssBack.performClick();
        // Back returns to level 0 at once, and ssCurData keeps the earlier choice with its check
        // flag set.
        assertEquals(0, StartActivity.ssCurLevel);
        assertTrue(StartActivity.ssCurData.get(2).check);
        // a level of wares opens the purchase screen with the deposit
        StartActivity.ssLV.performItemClick(null, 0, 0);
        ss.ssOK.performClick();
        ActivityController<ShopEventServicesActivity> sesc = opened(ss, ShopEventServicesActivity.class);
        ShopEventServicesActivity ses = sesc.get();
        // Pausing and stopping the shop screen puts it in the background behind the purchase
        // screen; restart().resume() later brings it back to the front.
        ssc.pause().stop();
        // The deposit loads after the purchase screen opens, hence the wait.
        assertTrue(waitFor(() -> ses.depoSES.getText().toString().equals("Депозит: 1500.00")));
        ses.sesOK.performClick();
        assertEquals("Вы не выбрали услугу!", ShadowToast.getTextOfLatestToast());
        StartActivity.sesLV.performItemClick(null, 1, 1); // 3200.00: too much
        ses.sesOK.performClick();
        // The purchase asks for confirmation in a dialog, and confirm presses that dialog's
        // positive button.
        confirm();
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Недостаточно средств")));
        StartActivity.sesLV.performItemClick(null, 0, 0); // 500.00
        ses.sesOK.performClick();
        confirm();
        // Buying the 500.00 ware lowers the deposit from 1500.00 to 1000.00.
        assertTrue(waitFor(() -> ses.depoSES.getText().toString().equals("Депозит: 1000.00")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Покупка оформлена: Разовое групповое занятие"));
        // close shuts both screens
        ses.sesClose.performClick();
        assertTrue(ses.isFinishing());
        // Bringing the shop screen back after the purchase screen has closed shows that it
        // finishes itself on return.
        ssc.restart().resume();
        assertTrue(ss.isFinishing());
    }

    @Test
    public void shopLevelWithAnUnreadableRowStaysOnItsLevelAndAMemberWithoutAccountsSeesNoDeposit() {
        MainActivity m = openMain("save_userid", "kozlov", "save_password", "gym2024");
        menu(m, "Магазин");
        ShopServicesActivity ss = opened(m, ShopServicesActivity.class).get();
        StartActivity.ssLV.performItemClick(null, 2, 2);
        ss.ssOK.performClick();
        assertTrue(waitFor(() -> StartActivity.ssCurLevel == 1 && ss.ssOK.getVisibility() == View.VISIBLE));
        StartActivity.ssLV.performItemClick(null, 0, 0); // Аквааэробика: the second of its rows has no kind
        ss.ssOK.performClick();
        // The unreadable row stops the move, so the level, its three rows and the ticked first row
        // all stay as they were.
        assertTrue(waitFor(() -> "ВНИМАНИЕ!\nНе корректная информация в магазине ...".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, StartActivity.ssCurLevel);
        assertEquals(3, StartActivity.ssCurData.size());
        assertEquals("Аквааэробика", StartActivity.ssCurData.get(0).name);
        assertTrue(StartActivity.ssCurData.get(0).check);
        StartActivity.ssLV.performItemClick(null, 1, 1); // Сауна: its wares, and no balance for kozlov
        ss.ssOK.performClick();
        ShopEventServicesActivity ses = opened(ss, ShopEventServicesActivity.class).get();
        // For this member the deposit line shows a "not supported" text instead of an amount.
        assertTrue(waitFor(() -> ses.depoSES.getText().toString().equals("Депозит не поддерживается")));
    }

    @Test
    public void shopButtonsComeBackWhenTheServerDoesNotAnswer() throws Exception {
        MainActivity m = openMain(MEMBER);
        menu(m, "Магазин");
        ShopServicesActivity ss = opened(m, ShopServicesActivity.class).get();
        StartActivity.ssLV.performItemClick(null, 2, 2);
        // With the server stopped, the request for the next level fails.
        server.stop();
        ss.ssOK.performClick();
        assertTrue(waitFor(() -> "ВНИМАНИЕ!\nНе корректная информация о магазине.".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure both buttons are visible again, so the member can retry or go back.
        assertEquals(View.VISIBLE, ss.ssOK.getVisibility());
        assertEquals(View.VISIBLE, ss.ssBack.getVisibility());
        // The stopped server is replaced by a new one, so the field again points at a running
        // instance for the teardown's stop().
        server = clubserver.ClubServer.start();
    }

    @Test
    public void aShopWithAnUnreadableRowShowsNoneOfItsRows() {
        // The member's keys come first so that openMain waits for login; save_nclub 13 then picks
        // the club whose shop holds an unreadable row.
        MainActivity m = openMain(MEMBER[0], MEMBER[1], MEMBER[2], MEMBER[3], "save_nclub", "13");
        menu(m, "Магазин");
        ShopServicesActivity ss = opened(m, ShopServicesActivity.class).get();
        // The toast is already shown by the time setup returns, and not one row of that shop is
        // listed, including the readable ones.
        assertEquals("ВНИМАНИЕ!\nНе корректная информация в магазине ...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StartActivity.ssLV.getCount());
        ss.ssOK.performClick();
        assertEquals("Сделайте выбор!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopCheckboxChoosesItsRowAndATrainerOnADeeperLevelGoesWithThePurchase() throws Exception {
        MainActivity m = openMain(MEMBER);
        menu(m, "Магазин");
        ShopServicesActivity ss = opened(m, ShopServicesActivity.class).get();
        // getView builds a fresh row for position 2. Clicking its checkbox records index 2 in
        // ssLevel[0], which freshProcess filled with -1, just as tapping the row would.
        StartActivity.ssAdapter.getView(2, null, StartActivity.ssLV).findViewById(R.id.ss_cb).performClick();
        assertEquals(2, StartActivity.ssLevel[0]);
        ss.ssOK.performClick();
        assertTrue(waitFor(() -> StartActivity.ssCurLevel == 1 && ss.ssOK.getVisibility() == View.VISIBLE));
        // On level 1, the third row names a trainer in short form.
        assertEquals("Плавание с тренером: Соколова А. П.", StartActivity.ssCurData.get(2).name);
        StartActivity.ssLV.performItemClick(null, 2, 2);
        ss.ssOK.performClick();
        ShopEventServicesActivity ses = opened(ss, ShopEventServicesActivity.class).get();
        assertTrue(waitFor(() -> ses.depoSES.getText().toString().equals("Депозит: 1500.00")));
        StartActivity.sesLV.performItemClick(null, 0, 0);
        ses.sesOK.performClick();
        confirm();
        // Buying this ware lowers the deposit from 1500.00 to 600.00, which makes its price
        // 900.00.
        assertTrue(waitFor(() -> ses.depoSES.getText().toString().equals("Депозит: 600.00")));
        // the member's services, as the account screen asks for them, name the trainer
        String tok = StartActivity.token.substring(0, StartActivity.token.length() - 1);
        org.json.JSONArray srv = new JSONParser().makeHttpRequestFree(StartActivity.urlServer + "12" + StartActivity.urlServices
                + "12=" + tok + "&imei=" + StartActivity.ac.imei, "GET", new java.util.ArrayList<>()).getJSONArray("services");
        // The newest service, the last one in the array, carries the trainer's full name.
        assertEquals("Соколова Анна", srv.getJSONObject(srv.length() - 1).getString("srv_master"));
    }

    @Test
    public void newsOpensAnOfferInFullAndAVideoLink() {
        MainActivity m = openMain();
        menu(m, "Лента новостей");
        ActionsActivity a = opened(m, ActionsActivity.class).get();
        // news_fragments is static on ActionsActivity; index 0 holds the offers page and index 1
        // the videos page.
        NewsFragmentOne offers = (NewsFragmentOne) ActionsActivity.news_fragments.get(0);
        // Click listeners are attached only once the images have arrived, so the wait needs both;
        // waitTimed lets the delayed image delivery run.
        assertTrue(waitTimed(() -> offers.newsImage.size() > 1 && offers.newsImage.get(0).hasOnClickListeners()
                && offers.newsImage.get(1).hasOnClickListeners()));
        assertEquals("Лето в клубе", offers.descNew.get(0).getText().toString());
        offers.newsImage.get(0).performClick();
        FullActionsActivity full = opened(a, FullActionsActivity.class).get();
        assertEquals("Лето в клубе", full.tvFullTitle.getText().toString());
        // The full description arrives after the screen has opened, hence the wait.
        assertTrue(waitFor(() -> full.tvFullDesc.getText().toString().startsWith("Скидка 20% на годовой абонемент")));
        full.butBack.performClick();
        assertTrue(full.isFinishing());
        offers.newsImage.get(1).performClick(); // "Приведи друга" has no details
        assertEquals("По данной акции полной информации нет.", ShadowToast.getTextOfLatestToast());
        // Switching the pager to page 1 brings up the videos fragment, which then loads its own
        // list.
        ActionsActivity.pagerNews.setCurrentItem(1);
        NewsFragmentTwo videos = (NewsFragmentTwo) ActionsActivity.news_fragments.get(1);
        assertTrue(waitTimed(() -> videos.newsVideo.size() > 0 && videos.newsVideo.get(0).hasOnClickListeners()));
        assertEquals("Зарядка с Марией", videos.descVideo.get(0).getText().toString());
        videos.newsVideo.get(0).performClick();
        // A video tap opens its link outside the app as an ACTION_VIEW intent.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://video.example/morning", view.getDataString());
        // With checkActivities on, startActivity throws when no activity matches the intent, and
        // the screen turns that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app on the phone opens the link
        videos.newsVideo.get(0).performClick();
        assertEquals("Нет приложения, чтобы открыть ссылку", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoWithoutItsPictureNamesItsLinkFromOne() {
        MainActivity m = openMain("save_nclub", "13");
        menu(m, "Лента новостей");
        opened(m, ActionsActivity.class);
        ActionsActivity.pagerNews.setCurrentItem(1);
        // The failing video is reported by its position, counted from 1.
        assertTrue(waitTimed(() -> "ОШИБКА при загрузке 1-й ссылки!".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aboutTheClubShowsDetailsPhotosAndContacts() {
        MainActivity m = openMain("save_nclub", "13");
        menu(m, "О компании");
        ActivityController<AboutClubActivity> c = opened(m, AboutClubActivity.class);
        AboutClubActivity a = c.get();
        assertEquals("Фитнес-клуб Северный", a.tvAboutClubName.getText().toString());
        assertEquals("пр. Мира, 101", a.tvAboutClubAdress.getText().toString());
        assertEquals("Ежедневно 8:00-22:00", a.tvAboutClubWorkTime.getText().toString());
        // two photos that turn by themselves
        assertEquals(2, StartActivity.pagerClub.getAdapter().getCount());
        // The photos advance on a timer. The first wait sees page 1, and one further delay_AC
        // period wraps the pager back to page 0 of two.
        assertTrue(waitFor(() -> StartActivity.pagerClub.getCurrentItem() == 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.delay_AC));
        assertEquals(0, StartActivity.pagerClub.getCurrentItem());
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // tag finds the first photo's fragment.
        PageFragmentClub first = (PageFragmentClub) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.club_pager + ":0");
        assertTrue(waitTimed(() -> first.ivPageClub.getDrawable() != null));
        // the phone opens a dialler, the address a mail app, each through a chooser
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+7 (495) 765-43-21"));
        installAppFor(dial);
        a.tvAboutClubTel.performClick();
        // The tap starts a chooser whose EXTRA_INTENT holds the dial intent. filterEquals compares
        // action, data, type, class and categories, but not extras.
        assertTrue(dial.filterEquals(startedBy(a).getParcelableExtra(Intent.EXTRA_INTENT)));
        // Pause and resume bring the club screen back to the front before the next tap.
        c.pause().resume();
        installAppFor(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        a.tvAboutClubEmail.performClick();
        Intent mail = startedBy(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail is addressed to the club's own address, passed as a one-element array.
        assertArrayEquals(new String[]{"north@club.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        c.pause().resume();
        // the site opens inside the app
        a.tvAboutClubSite.performClick();
        SiteActivity site = opened(a, SiteActivity.class).get();
        // The site address is made of the server's host and port, the club number 13 and /site/.
        assertEquals("http://127.0.0.1:18080/13/site/", shadowOf(site.siteWV).getLastLoadedUrl());
        c.pause().resume(); // back on the club page, its contacts take taps again
        assertNull(StartActivity.timerButton);
    }

    @Test
    public void ourSiteShowsItsProgressAndGoesBack() {
        MainActivity m = openMain("save_nclub", "13");
        menu(m, "Наши предложения");
        SiteActivity site = opened(m, SiteActivity.class).get();
        WebView wv = site.siteWV;
        String url = "http://127.0.0.1:18080/13/site/";
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        // the page engine (a stand-in that reports the page complete): loading, 40 %, then done
        Object engine = ReflectionHelpers.getField(wv, "mProvider");
        ReflectionHelpers.setField(wv, "mProvider", Proxy.newProxyInstance(WebView.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (p, method, args) ->
                        method.getName().equals("getProgress") ? 100 : method.invoke(engine, args)));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // The client's callbacks are called directly, since no real page is fetched.
        client.onPageStarted(wv, url, null);
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        // While the page is loading it stays hidden, and the text shows the percentage reported by
        // the chrome client.
        assertEquals(View.INVISIBLE, wv.getVisibility());
        assertEquals("40%", site.tvSiteInfo.getText().toString());
        client.onPageFinished(wv, url);
        // Once the page is finished and its progress reads 100, the page is shown and both the
        // text and the bar are gone.
        assertTrue(waitFor(() -> wv.getVisibility() == View.VISIBLE && site.tvSiteInfo.getVisibility() == View.GONE));
        assertEquals(View.GONE, site.sitePB.getVisibility());
        // a link of the site stays inside; back goes back a page, then closes
        assertFalse(client.shouldOverrideUrlLoading(wv, url + "offers"));
        // a link elsewhere that no app on the phone opens says so, and the screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // true means the app took the link itself instead of the WebView loading it.
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://maps.example/north"));
        assertEquals("Нет приложения, чтобы открыть ссылку", ShadowToast.getTextOfLatestToast());
        // Two history entries make the WebView able to go back, so pressing back calls goBack once
        // instead of finishing the screen.
        shadowOf(wv).pushEntryToHistory(url);
        shadowOf(wv).pushEntryToHistory(url + "offers");
        site.onBackPressed();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(site.isFinishing());
        // The screen's own back button closes it, even while history remains.
        site.findViewById(R.id.siteBack).performClick();
        assertTrue(site.isFinishing());
    }

    @Test
    public void ourTeamListsDepartmentsAndOpensAPersonsCard() {
        MainActivity m = openMain();
        menu(m, "Наша команда");
        ExpListActivity e = opened(m, ExpListActivity.class).get();
        // The department titles must come in exactly this order, and each maps to its staff list
        // in expListDetail.
        assertEquals(Arrays.asList("Администрация", "Бассейн", "Групповые программы", "Тренажёрный зал"), e.expListTitle);
        assertEquals(Arrays.asList("Иванова Мария Сергеевна", "Смирнова Ольга Викторовна"), e.expListDetail.get("Групповые программы"));
        // The toggle expands the groups and switches its label to the collapse text.
        e.expOpenClose.performClick();
        assertEquals("Свернуть", e.expOpenClose.getText().toString());
        assertTrue(e.expListView.isGroupExpanded(2));
        tapPerson(e, 2, 0);
        EventFotoDesc card = opened(e, EventFotoDesc.class).get();
        assertEquals("Иванова Мария Сергеевна", card.evFotoFIO.getText().toString());
        assertTrue(waitFor(() -> card.evFotoInfo.getText().toString().startsWith("Инструктор групповых программ, стаж 8 лет.")));
        // errorReadPhoto stays false when the person's photo has been read.
        assertFalse(StartActivity.ac.errorReadPhoto);
        card.evFotoCancel.performClick();
        assertTrue(card.isFinishing());
    }

    @Test
    public void helpExplainsTheTimetableControls() {
        MainActivity m = openMain();
        menu(m, "Помощь");
        About h = opened(m, About.class).get();
        assertEquals("Программы", h.abHProg.getText().toString());
        assertEquals("Выбор по Программам", h.abTProg.getText().toString());
        assertEquals("Инструкторы", h.abHInstr.getText().toString());
        assertEquals("Выбор по Инструкторам", h.abTInstr.getText().toString());
        // The heart legend is visible on the help screen.
        assertEquals(View.VISIBLE, h.layoutHeart.getVisibility());
        h.tvBackAbout.performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void withoutASiteTheOffersEntryAndTheClubPageSaySo() {
        MainActivity m = openMain(); // club 12 gives no site
        menu(m, "Наши предложения");
        assertEquals("Предложений нет!", ShadowToast.getTextOfLatestToast());
        // Without a site, no screen is started; the toast is the only result.
        assertNull(shadowOf(m).getNextStartedActivity());
        menu(m, "О компании");
        AboutClubActivity a = opened(m, AboutClubActivity.class).get();
        // The site line shows a placeholder, and tapping it gives the same "no offers" toast as
        // the drawer entry.
        assertEquals("Адрес сайта не указан", a.tvAboutClubSite.getText().toString());
        a.tvAboutClubSite.performClick();
        assertEquals("Предложений нет!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aPersonWithoutAPhotoStillOpensTheCard() {
        MainActivity m = openMain();
        menu(m, "Наша команда");
        ExpListActivity e = opened(m, ExpListActivity.class).get();
        // Expands group 2 directly so that tapPerson's flat index reaches its children.
        e.expListView.expandGroup(2);
        tapPerson(e, 2, 1);
        EventFotoDesc card = opened(e, EventFotoDesc.class).get();
        // The card opens even though errorReadPhoto is set, and the person's name and description
        // still load.
        assertTrue(StartActivity.ac.errorReadPhoto);
        assertEquals("Смирнова Ольга Викторовна", card.evFotoFIO.getText().toString());
        assertTrue(waitFor(() -> card.evFotoInfo.getText().toString().startsWith("Пилатес, силовые программы, танцы.")));
    }
}
