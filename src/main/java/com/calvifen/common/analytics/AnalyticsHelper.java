package com.calvifen.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calvifen.common.analytics.comscore.ComscoreHelper;
import com.calvifen.common.analytics.nielsen.NielsenHelper;
import com.calvifen.common.analytics.nielsen.NielsenProvider;

import java.util.Calendar;
import java.util.Locale;

/**
 * Helper class for analytics.
 */
public class AnalyticsHelper {

    /**
     * Send all starts analytics to Comscore and Nielsen
     * At every send, we check if the count of the send do not exeed 5 per month.
     */
    public static void sendStartAnalytics(final Context context, final NielsenProvider nielsenProvider) {
        // Check input parameters
        if (context == null || nielsenProvider == null)
            return;

        // Edit SharedPreferences
        final SharedPreferences prefs = context.getSharedPreferences(AnalyticsConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);

        // Get count send info
        Calendar calendarNow = Calendar.getInstance();
        // Key is per year, zero-based month and default locale, so the count restarts each month
        // and a locale change starts a separate count.
        final String prefKey =
                AnalyticsConstant.PREFERENCES_KEY_START_ANALYTICS
                        + "_" + calendarNow.get(Calendar.YEAR)
                        + "_" + calendarNow.get(Calendar.MONTH)
                        + "_" + Locale.getDefault();
        final int startAnalyticsSentCount = prefs.getInt(prefKey, 0);

        // Int compared with the float limit 5: sends happen only while fewer than 5 were counted
        // for this key.
        if (startAnalyticsSentCount < AnalyticsConstant.START_ANALYTICS_SENT_VALID_COUNT) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    // Send comscore
                    ComscoreHelper.sendComscore(context);

                    // Send Nielsen
                    final boolean success = NielsenHelper.sendNielsen(nielsenProvider);

                    // Increase the count
                    if (success) {
                        // Edit "start analytics" count
                        SharedPreferences.Editor editor = prefs.edit();
                        // Only a Nielsen success counts; Comscore is sent regardless. The count is
                        // read again here, so a start sent meanwhile is not lost.
                        editor.putInt(prefKey, prefs.getInt(prefKey, 0) + 1);
                        editor.apply();
                    }
                    return null;
                }
            }.execute();
        }
    }
}
