/*
 * Robolectric tests that run the app against the portal test server. The first start must register
 * for push and send the device to the push server. An incoming push message must post a
 * notification whose tap opens the deal and reports the message back. The reminder alarm must be
 * set when the app goes to the background, post its notification, and be cancelled on return.
 * Asynchronous replies are awaited with PortalTest's waitFor, which idles the main looper between
 * checks.
 */
package com.calvifen.beautiful;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.calvifen.beautiful.controller.deal.DealActivity_;
import com.calvifen.beautiful.controller.home.HomeActivity_;
import com.calvifen.beautiful.controller.notification.BeautifulBroadcastReceiver;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.appsettings.remindnotif.RemindNotifService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends PortalTest {

    /**
     * Every notification posted so far, read from the NotificationManager shadow.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * True when any recorded portal request begins with the prefix; requests are recorded as
     * "METHOD url".
     */
    private boolean requested(String start) {
        for (String request : portal.getRequests()) {
            if (request.startsWith(start)) {
                return true;
            }
        }
        return false;
    }


    @Test
    public void theFirstStartRegistersAndSendsTheDeviceToThePushServer() throws Exception {
        // The version name is set before the home screen starts so the registration request
        // carries it. The space shows up form-encoded as "+" in the av parameter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0 beta";
        Robolectric.buildActivity(HomeActivity_.class).setup();
        // The save request must carry a t parameter that begins with "gcm-".
        waitFor(() -> requested("POST https://push.example/world/mobile/pushnotif/pushnotif_save.asp?t=gcm-"));
        assertTrue(portal.getRequests().toString().contains("&av=1.0+beta"));
        // The application must keep the same kind of id it sent.
        assertTrue(BeautifulApplication.getInstance().getRegistrationId().startsWith("gcm-"));
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheDeal() throws Exception {
        // Builds the intent a push delivery carries and hands it straight to the receiver's
        // onReceive.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("messageID", "42");
        message.putExtra("dealID", "103");
        message.putExtra("title", "New deal");
        message.putExtra("message", "A summer fragrance");
        new BeautifulBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), message);
        waitFor(() -> !notifications().isEmpty());
        // The notification hit carries the message id in custom dimension 1.
        assertTrue(gaHit("notification", "&cd1", "42"));
        Notification notification = notifications().get(0);
        assertEquals("New deal", notification.extras.getString(Notification.EXTRA_TITLE));

        // Starts the deal screen with the intent saved in the notification's PendingIntent, as a
        // tap would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<DealActivity_> opened = Robolectric.buildActivity(DealActivity_.class, open).setup();
        final DealActivity_ deal = opened.get();
        // Waits until the deal's title has arrived from the portal and is shown.
        waitFor(() -> deal.findViewById(R.id.text_header_title) != null
                && "Summer fragrance".equals(((TextView) deal.findViewById(R.id.text_header_title)).getText().toString()));
        // Opening the deal from the notification reports message 42 back to the push server.
        waitFor(() -> requested("POST https://push.example/world/mobile/pushnotif/pushnotif_callback.asp?id=42"));
        assertTrue(gaHit("dealpage", "&cd2", "42"));
        // the screen made again, as on a rotation, does not take the notification for a new one
        assertNull(opened.recreate().get().getMessageId());

        // A second message with another id must add a notification rather than replace the first.
        message.putExtra("messageID", "43");
        new BeautifulBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), message);
        waitFor(() -> notifications().size() == 2);
    }

    @Test
    public void theReminderIsSetInTheBackgroundShownAndCancelledOnReturn() throws Exception {
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        final RemindNotifManager reminders = RemindNotifManager.getInstance(RuntimeEnvironment.getApplication());
        // Each pass sets the alarm, checks it and cancels it again, so nothing stays scheduled. It
        // only succeeds once the settings reply has stored a reminder.
        waitFor(() -> {
            // The app settings have given the reminder once an alarm can be set
            reminders.startRemindNotifAlarm();
            boolean loaded = alarms.getNextScheduledAlarm() != null;
            reminders.cancelRemindNotifAlarm();
            return loaded;
        });
        // Marks this process as cached, so that a check of the running processes sees the app in
        // the background when the screen stops.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));

        // Stopping the home screen while in the background must schedule the reminder alarm.
        home.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent remind = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RemindNotifService.class.getName(), remind.getComponent().getClassName());
        // Runs the service directly with the alarm's intent instead of waiting for the alarm time.
        Robolectric.buildIntentService(RemindNotifService.class, remind).create().handleIntent();
        waitFor(() -> !notifications().isEmpty());
        assertEquals("New deals", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // An empty process list means the app is no longer seen as in the background, and
        // restarting the screen must cancel the alarm.
        shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        home.restart().resume();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
