/*
 * Robolectric tests of the reminder notification: AppSettingsManager.readRemindNotif must pull a
 * RemindNotif out of the settings JSON, and RemindNotifManager must schedule and then cancel an
 * AlarmManager alarm aimed at RemindNotifService. The alarm test depends on call order:
 * startRemindNotifAlarm schedules nothing until setRemindNotif has given the manager a reminder.
 */
package com.calvifen.common.appsettings;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calvifen.common.appsettings.remindnotif.RemindNotif;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.appsettings.remindnotif.RemindNotifService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindNotifTest {

    @Test
    public void settingsGiveTheReminder() throws Exception {
        // The reminder sits in data.items[0].remindNotif, and its delay is sent as the text "3600"
        // yet must come back as the int 3600.
        RemindNotif remind = AppSettingsManager.readRemindNotif(new JSONObject("{\"data\":{\"items\":[{\"remindNotif\":"
                + "{\"id\":\"7\",\"title\":\"Deals\",\"message\":\"New deals\",\"delay\":\"3600\"}}]}}"));
        assertEquals("Deals", remind.getTitle());
        assertEquals("New deals", remind.getMessage());
        assertEquals(3600, remind.getDelay());
        // An item without remindNotif, and a document without data, must both give null rather
        // than throw.
        assertNull(AppSettingsManager.readRemindNotif(new JSONObject("{\"data\":{\"items\":[{}]}}")));
        assertNull(AppSettingsManager.readRemindNotif(new JSONObject("{}")));
    }

    @Test
    public void alarmIsSetAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        RemindNotifManager manager = RemindNotifManager.getInstance(app);
        manager.startRemindNotifAlarm();
        assertNull("no reminder, no alarm", alarms.getNextScheduledAlarm());

        // Here the delay is a JSON number, 60 seconds, rather than text as in the first test.
        manager.setRemindNotif(new RemindNotif(new JSONObject("{\"id\":\"7\",\"title\":\"Deals\",\"delay\":60}")));
        // Read just before scheduling, so the expected trigger time now + 60 s = now + 60000 ms
        // differs from the real one by less than the 1000 ms tolerance below.
        long now = System.currentTimeMillis();
        manager.startRemindNotifAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 60000, alarm.triggerAtTime, 1000);
        // The alarm's PendingIntent must start RemindNotifService and carry the reminder id "7" as
        // a string extra.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RemindNotifService.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra(RemindNotifService.INTENT_MESSAGE_ID));

        manager.cancelRemindNotifAlarm();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
