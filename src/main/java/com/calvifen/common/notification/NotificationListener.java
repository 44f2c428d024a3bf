package com.calvifen.common.notification;

import android.os.Bundle;
import android.support.annotation.NonNull;

public interface NotificationListener {
    /**
     * Triggered when notification is received
     * @param bundle bundle received from notification
     */
    void onNotificationReceive(@NonNull Bundle bundle);
}
