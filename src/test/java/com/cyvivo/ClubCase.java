package com.cyvivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

import clubserver.ClubServer;

/** Shared by the tests: a fresh stand-in server per test, the app's start, and waiting for its background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClubCase {
    protected ClubServer server;
    /** Activities built by start() and next(), closed after each test so no stale window outlives it. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        freshProcess();
        server = ClubServer.start();
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
        for (ActivityController<?> c : opened) try { c.close(); } catch (Throwable ignored) { }
        opened.clear();
    }

    /** What a new process starts with: the statics the app's screens read before they set them. */
    public static void freshProcess() {
        StartActivity.ac = null;
        StartActivity.login = false;
        StartActivity.token = "";
        StartActivity.allLV = false;
        StartActivity.busy = false;
        StartActivity.busyfree = false;
        StartActivity.putHome = false;
        StartActivity.choicebutton = 0;
        StartActivity.numTT = "";
        StartActivity.urlTT = "";
        StartActivity.rezult_EvtName.clear();
        StartActivity.rezult_IName.clear();
        StartActivity.timerButton = null;
        StartActivity.ssCurLevel = 0;
        Arrays.fill(StartActivity.ssLevel, -1);
        StartActivity.auto_handler = null;
        StartActivity.auto_handler_AC = null;
        StartActivity.startP_AC = false;
        EventActivity.evFree = null;
    }

    /** Lets the requests still queued in the app's AsyncTasks finish. */
    public static void settle() {
        for (int round = 0; round < 4; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds; false after 20 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** Opens the launcher as the system does and waits until it has asked the server for the member's session. */
    public static StartActivity start() {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class);
        opened.add(c);
        StartActivity a = c.setup().get();
        waitFor(() -> StartActivity.startRegistration.getText().length() > 0 && StartActivity.startPB.getVisibility() != android.view.View.VISIBLE);
        return a;
    }

    /** Swipes a pager one page on as a finger does (drag, let go), then runs its scroll frame by frame until it settles. */
    public static void swipeToNext(android.support.v4.view.ViewPager p) {
        p.beginFakeDrag();
        p.fakeDragBy(-0.7f * p.getWidth());
        p.endFakeDrag();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            p.computeScroll();
        }
    }

    /** Brings back an activity built here, as when the screen above it closes: onPause, then onResume. */
    public static void returnTo(Activity a) {
        for (ActivityController<?> c : opened) if (c.get() == a) { c.pause().resume(); return; }
        throw new AssertionError("not opened here: " + a);
    }

    /** Builds the activity that the given one asked to start. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + i);
        ActivityController<T> c = Robolectric.buildActivity(cls, i);
        opened.add(c);
        return c.setup().get();
    }
}
