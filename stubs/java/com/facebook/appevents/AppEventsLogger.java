// Stand-in for the Facebook SDK's AppEventsLogger (the served SDK crashes in this host): activations are accepted.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
