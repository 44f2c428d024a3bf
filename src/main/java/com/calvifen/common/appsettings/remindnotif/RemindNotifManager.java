/*
 * Holds the current reminder for one application and turns it into a single RTC_WAKEUP alarm that
 * starts RemindNotifService. The alarm's intent carries the reminder's id and the reminder itself.
 * Start and cancel both build the PendingIntent with request code 0 for the same service
 * component. Intent matching ignores extras, so cancel finds the alarm that start set, and a
 * second start replaces the first alarm instead of adding another.
 */
package com.calvifen.common.appsettings.remindnotif;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets and cancels the alarm that starts {@link RemindNotifService} while the app is in the background.
 */
public class RemindNotifManager {
    private static RemindNotifManager instance;
    private final Application application;
    private RemindNotif remindNotif;

    private RemindNotifManager(Application application) {
        this.application = application;
    }

    public static synchronized RemindNotifManager getInstance(Application application) {
        // A different Application object gets a fresh manager, with no reminder until the settings
        // are loaded again.
        if (instance == null || instance.application != application) {
            instance = new RemindNotifManager(application);
        }
        return instance;
    }

    /**
     * @param remindNotif The reminder of the app settings, or null for none
     */
    public void setRemindNotif(RemindNotif remindNotif) {
        this.remindNotif = remindNotif;
    }

    /**
     * @return the application, when it listens to the reminders
     */
    public RemindNotifListener getRemindNotifListener() {
        // Returns null when the application does not implement RemindNotifListener.
        return application instanceof RemindNotifListener ? (RemindNotifListener) application : null;
    }

    public void startRemindNotifAlarm() {
        // With no reminder nothing happens, and any alarm set earlier stays scheduled.
        if (remindNotif != null) {
            Intent intent = new Intent(application, RemindNotifService.class);
            intent.putExtra(RemindNotifService.INTENT_MESSAGE_ID, remindNotif.getId());
            intent.putExtra(RemindNotifService.INTENT_REMIND_NOTIF, remindNotif);
            // The delay is in seconds and the 1000L makes the product a long, so 3600 s schedules
            // the alarm 3,600,000 ms ahead without int overflow.
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remindNotif.getDelay() * 1000L,
                    PendingIntent.getService(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public void cancelRemindNotifAlarm() {
        // An intent without extras still matches the one start used, because only the component
        // and request code have to agree.
        getAlarmManager().cancel(PendingIntent.getService(application, 0,
                new Intent(application, RemindNotifService.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    }
}
