/*
 * Drives the app under Robolectric from the start screen into MainActivity, takes the
 * MessageService start it queued and runs it, then fires the service's repeating alarm and checks
 * that the poll posts a single notification. Sending that notification's content intent must open
 * ShowMessage, whose rows are compared with the two seeded messages. After every notification is
 * cancelled, a second alarm run must leave RepeatingServiceCode.messages empty and post nothing.
 * Order matters: the service is built only after its start intent has been read from the shadow
 * application.
 */
package com.cyvivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The background news poll: MessageService's alarm, the "Новости!" notification and ShowMessage. */
public class NewsServiceTest extends ClubCase {

    @Test
    public void newMessagesGiveOneNotificationThatOpensThem() throws Exception {
        // the timetable button opens MainActivity, which starts MessageService; its alarm polls adv
        Application app = RuntimeEnvironment.getApplication();
        StartActivity s = start();
        StartActivity.butCraft.performClick();
        next(s, MainActivity.class);
        Intent si = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), si.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the captured intent is replayed
        // through buildService; create and then startCommand must run before the scheduled alarm
        // is peeked.
        Robolectric.buildService(MessageService.class, si).create().startCommand(0, 1);

        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        // 3 * 3600 * 1000 is 10 800 000 ms, a three-hour repeat interval.
        assertEquals(3 * 3600 * 1000L, alarm.getIntervalMs());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        am.fireAlarm(alarm);
        // The notification is awaited rather than checked at once; asserting exactly one
        // afterwards rules out one notification per message.
        assertTrue(waitFor(() -> nm.size() > 0));
        assertEquals(1, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Новости!", n.extras.getString(Notification.EXTRA_TITLE));

        n.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowMessage.class.getName(), open.getComponent().getClassName());
        ShowMessage m = Robolectric.buildActivity(ShowMessage.class, open).setup().get();
        // The list is the first child of ShowMessage's content view; rows are built through the
        // adapter with no recycled view, text1 holding the title and text2 the body.
        ListView lv = (ListView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        String[][] seeded = {{"Бассейн", "В субботу бассейн работает с 8:00."}, {"Новая программа", "С понедельника в расписании пилатес."}};
        assertEquals(seeded.length, lv.getCount());
        for (int i = 0; i < seeded.length; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(seeded[i][0], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            assertEquals(seeded[i][1], ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        }

        // Clearing the manager first lets the second run prove it posts nothing when the messages
        // are no longer new.
        manager.cancelAll();
        am.fireAlarm(am.peekNextScheduledAlarm());
        assertTrue(waitFor(() -> RepeatingServiceCode.messages.length() == 0));
        assertEquals(0, nm.size());
    }
}
