package com.calvifen.common.analytics.comscore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.comscore.analytics.Census;

/**
 * Helper class for Comscore.
 */
public class ComscoreHelper {

    /**
     * Notify Comscore of an application start
     */
    public static void sendComscore(@NonNull Context context) {

        // Notify start analytics
        Census.getInstance().notifyStart(context, "YOUR_COMSCORE_CUSTOMER_ID", "YOUR_COMSCORE_PUBLISHER_SECRET");
    }
}
