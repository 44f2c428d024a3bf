package com.calvifen.beautiful.controller.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.deal.DealActivity_;
import com.calvifen.common.aufcommon.CommonBroadcastReceiver;
import com.calvifen.common.notification.NotificationBuilder;

/**
 * Receives the push messages: each one shows a notification that opens the deal it names.
 */
public class BeautifulBroadcastReceiver extends CommonBroadcastReceiver {
    /**
     * Extra keys that are read from the incoming push intent.
     */
    public static final String KEY_DEAL_ID = "dealID";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";

    @Override
    protected void onReceiveNotification(Context context, Intent intent) {
        String messageId = intent.getStringExtra(KEY_MESSAGE_ID);
        Intent dealIntent = new Intent(context, DealActivity_.class);
        dealIntent.setData(Uri.parse(context.getString(R.string.deeplink_scheme) + "://"
                + context.getString(R.string.deeplink_host_deal) + "?dealid=" + intent.getStringExtra(KEY_DEAL_ID)));
        // The message id travels on to the deal screen along with the link.
        dealIntent.putExtra(KEY_MESSAGE_ID, messageId);
        new NotificationBuilder(context)
                .setTitle(intent.getStringExtra(KEY_TITLE))
                .setDescription(intent.getStringExtra(KEY_MESSAGE))
                .setNotificationTag(messageId)
                .setIntent(dealIntent)
                .sendNotification();
    }
}
