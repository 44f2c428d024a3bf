// Stand-in for the legacy GCM client helper (gcm.jar, not served here): no device registers through it.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
    }
}
