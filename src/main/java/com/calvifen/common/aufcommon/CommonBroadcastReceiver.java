/*
 * Receives GCM broadcasts and tells registration results apart from messages. An intent carrying a
 * non-empty "registration_id" stores the id and resends the notification info at once. Otherwise,
 * a received message that is neither a send error nor a deleted notice is counted as delivered in
 * Google Analytics. It is then handed to the subclass's onReceiveNotification.
 */
package com.calvifen.common.aufcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvifen.common.analytics.AnalyticsConstant;
import com.calvifen.common.analytics.ga.GAPushNotificationApplicationProvider;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.notification.NotificationRegister;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public abstract class CommonBroadcastReceiver extends BroadcastReceiver {
    public static final String KEY_MESSAGE_ID = "messageID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String registrationId = extras != null ? extras.getString("registration_id") : null;
        if(!TextUtils.isEmpty(registrationId) && context != null) {
            NotificationRegister.setRegistrationId(context, registrationId);

            // and force to send the new values
            CommonApplication.getInstance().sendNotificationInformation();

        } else {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

            String messageType = gcm.getMessageType(intent);

            Bundle bundle = intent.getExtras();
            if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                    && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)
                    && bundle != null && context != null) {
                // If it's a regular GCM message, do some work.
                String action = intent.getAction();
                // Only the GCM RECEIVE action reaches the subclass; other actions that pass the
                // type check are dropped.
                if("com.google.android.c2dm.intent.RECEIVE".equals(action))
                {
                    String messageId = bundle.getString(KEY_MESSAGE_ID);

                    if(context.getApplicationContext() instanceof GAPushNotificationApplicationProvider) {
                        int indexDelivered = ((GAPushNotificationApplicationProvider)context.getApplicationContext()).getCustomDimensionDeliveredIndex();
                        // An index of 0 skips the delivery hit, so a provider can return 0 to turn
                        // delivery tracking off.
                        if (indexDelivered != 0) {
                            GATracker.sendCustomDimension(context, AnalyticsConstant.GA_SCREEN_NOTIFICATION, indexDelivered, messageId);
                        }
                    }

                    onReceiveNotification(context, intent);

                }
            }
        }
    }

    protected abstract void onReceiveNotification(Context context, Intent intent);

}
