// Stand-in for the comScore SDK's Census (not served here): it counts the starts it is told of.
package com.comscore.analytics;

import android.content.Context;

public class Census {
    private static final Census instance = new Census();
    private int startCount;

    public static Census getInstance() {
        return instance;
    }

    public synchronized void notifyStart(Context context, String customerId, String publisherSecret) {
        startCount++;
    }

    public synchronized int getStartCount() {
        return startCount;
    }
}
