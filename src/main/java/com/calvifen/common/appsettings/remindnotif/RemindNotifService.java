/*
 * Runs on the IntentService worker thread for each reminder intent. It reads the message id and
 * the parcelled reminder from the extras and tells the app's listener. It reports delivery to
 * Google Analytics when the application supports it. It then posts a notification whose tap opens
 * the listener's chosen activity with the message id.
 */
package com.calvifen.common.appsettings.remindnotif;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.calvifen.common.analytics.AnalyticsConstant;
import com.calvifen.common.analytics.ga.GAPushNotificationApplicationProvider;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.notification.NotificationBuilder;

public class RemindNotifService extends IntentService {
    public static final String INTENT_MESSAGE_ID = "messageID";
    public static final String INTENT_REMIND_NOTIF = "remind_notif";

    public RemindNotifService() { super("ReminderService"); }

    public RemindNotifService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Application app = getApplication();
        RemindNotifListener listener = RemindNotifManager.getInstance(app).getRemindNotifListener();
        // The intent must carry extras; without them this line throws a NullPointerException
        // before anything is sent.
        String messageId = intent.getExtras().getString(INTENT_MESSAGE_ID);
        RemindNotif remindNotif = intent.getExtras().getParcelable(INTENT_REMIND_NOTIF);
        Intent notificationIntent = new Intent(this, listener.getClassRemindNotif());
        Bundle bundle = new Bundle();
        bundle.setClassLoader(RemindNotif.class.getClassLoader());
        bundle.putString(INTENT_MESSAGE_ID, messageId);
        notificationIntent.putExtras(bundle);
        notificationIntent.putExtra(INTENT_MESSAGE_ID, messageId);

        // The listener is told even when the reminder could not be read and is null; only the
        // notification below needs a reminder.
        listener.onRemindNotifSend(remindNotif);

        // Analytics errors are caught and printed here, so a failed hit does not stop the
        // notification from being posted.
        try {
            if(app instanceof GAPushNotificationApplicationProvider) {
                GATracker.sendCustomDimension(this, AnalyticsConstant.GA_SCREEN_NOTIFICATION, ((GAPushNotificationApplicationProvider)app).getCustomDimensionDeliveredIndex(), messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (remindNotif != null) {
            new NotificationBuilder(this)
                    .setTitle(remindNotif.getTitle())
                    .setIntent(notificationIntent)
                    .setDescription(remindNotif.getMessage())
                    .setNotificationTag(messageId)
                    .setSmallIcon(listener.getSmallIconRes())
                    .setColor(listener.getColor())
                    .sendNotification();
        }
    }
}
