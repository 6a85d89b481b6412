package com.cyvivo;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher against the stand-in: club info, offers, and the saved login. */
public class StartTest extends ClubCase {

    @Test
    public void startScreenShowsTheClubAndItsOffers() {
        start();
        assertTrue(waitFor(() -> StartActivity.ac.tvClubAdressStart.getText().toString().contains("Садовая")));
        assertEquals("central@club.test", StartActivity.ac.tvClubEmailStart.getText().toString());
        assertTrue(StartActivity.pageCount > 1);
        assertEquals(StartActivity.pageCount, StartActivity.pager.getAdapter().getCount());
        assertFalse(StartActivity.login);
        assertEquals("РЕГИСТРАЦИЯ", StartActivity.startRegistration.getText().toString());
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
