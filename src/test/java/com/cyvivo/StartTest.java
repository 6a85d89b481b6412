/*
 * Checks the launcher screen: the club's contact fields and description after the info load, the
 * offer pager with one page per live image offer and its automatic page change, the registration
 * button's text before and after sign-in, and that only the timetable screen has an action bar.
 * Sign-in uses the "setting" preferences written before start.
 */
package com.cyvivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher against the stand-in: club info, offers, and the saved login. */
public class StartTest extends ClubCase {

    @Test
    public void startScreenShowsTheClubAndItsOffers() {
        StartActivity s = start();
        // Only the address is awaited; the other fields are then checked once, without waiting.
        assertTrue(waitFor(() -> StartActivity.ac.tvClubAdressStart.getText().toString().contains("Садовая")));
        assertEquals("Фитнес-клуб Центральный", StartActivity.ac.tvTitleStart.getText().toString());
        assertEquals("+7 (495) 123-45-67", StartActivity.ac.tvClubTelStart.getText().toString());
        assertEquals("Адрес сайта не указан", StartActivity.ac.tvClubSiteStart.getText().toString());
        assertEquals("central@club.test", StartActivity.ac.tvClubEmailStart.getText().toString());
        assertTrue(StartActivity.ac.startInfoAboutClub.getText().toString().startsWith("Тренажёрный зал"));
        // two live image offers; the video and the expired offer get no page
        assertEquals(2, StartActivity.pageCount);
        assertEquals(StartActivity.pageCount, StartActivity.pager.getAdapter().getCount());
        for (int p = 0; p < 2; p++) {
            // Pages of a FragmentPagerAdapter are found by the tag "android:switcher:<pager
            // id>:<position>", and each page shows its own number out of two.
            View page = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.startPager + ":" + p).getView();
            assertEquals((p + 1) + "/2", ((TextView) page.findViewById(R.id.startSumActions)).getText().toString());
        }
        int shown = StartActivity.pager.getCurrentItem();
        // Idling the main looper for StartActivity.delay must move the pager on by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.delay));
        assertNotEquals(shown, StartActivity.pager.getCurrentItem());
        assertFalse(StartActivity.login);
        assertEquals("РЕГИСТРАЦИЯ", StartActivity.startRegistration.getText().toString());
        // Exactly one of the two button bars is visible; the XOR fails if both or neither are.
        assertTrue(StartActivity.downButtonsVertical.getVisibility() == View.VISIBLE
                ^ StartActivity.downButtonsHorizontal.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOfferOpensInFullWithItsImage() {
        StartActivity s = start();
        // Two pages are awaited because the offers load after start.
        assertTrue(waitFor(() -> StartActivity.pageCount == 2));
        s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.startPager + ":" + StartActivity.pager.getCurrentItem())
                .getView().findViewById(R.id.LLActionStart).performClick();
        FullActionsActivity full = next(s, FullActionsActivity.class);
        System.gc(); // the image arrives after a collection too
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso delivers on a delayed message
            return full.ivFullImage.getDrawable() != null;
        }));
    }

    @Test
    public void onlyTheTimetableHasTheActionBar() {
        StartActivity s = start();
        // The start screen itself must have no action bar, while the timetable screen must have
        // one.
        assertNull(s.getSupportActionBar());
        StartActivity.butCraft.performClick();
        assertNotNull(next(s, MainActivity.class).getSupportActionBar());
    }

    @Test
    public void savedLoginSignsIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("save_userid", "petrov").putString("save_password", "qwerty12").commit();
        start();
        assertTrue(waitFor(() -> StartActivity.login));
        assertEquals("ЛИЧНЫЙ КАБИНЕТ", StartActivity.startRegistration.getText().toString());
        assertTrue(StartActivity.token.length() > 1);
    }
}
