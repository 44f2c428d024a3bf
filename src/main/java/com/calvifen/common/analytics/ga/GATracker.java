package com.calvifen.common.analytics.ga;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calvifen.common.analytics.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Helper for Google Analytics hits
 *
 */
public class GATracker
{
    /**
     * Send an screen view hit for Google Analytics
     */
    public static void sendScreen(Context context, String screen)
    {
        Tracker tracker = getTracker(context);
        if (tracker != null)
        {
            // Set before send so the hit is attributed to this screen.
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Sends a GA event
     */
    public static void sendEvent(Context context, String action, String label, String screen)
    {
        Tracker tracker = getTracker(context);
        if (tracker != null)
        {
            tracker.setScreenName(screen);
            // Category is fixed; sendEventShare differs only by using "user-share".
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("user-event")
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Sends a GA share event
     */
    public static void sendEventShare(Context context, String action, String label, String screen)
    {
        Tracker tracker = getTracker(context);
        if (tracker != null)
        {
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("user-share")
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Sends a GA screen with the given custom dimensions.
     * Empty values are skipped.
     */
    public static void sendCustomDimension(Context context, String screen, @NonNull SparseArray<String> customDimension)
    {
        Tracker tracker = getTracker(context);
        if (tracker != null)
        {
            tracker.setScreenName(screen);

            HitBuilders.AppViewBuilder hitBuilder = new HitBuilders.AppViewBuilder();

            // keyAt walks keys in ascending order; each key is used as the dimension index.
            for (int i = 0; i < customDimension.size(); i++)
            {
                final int key = customDimension.keyAt(i);
                final String custom = customDimension.get(key);
                // Null or empty values are skipped, but the screen hit is still sent even if none
                // remain.
                if (!TextUtils.isEmpty(custom))
                {
                    hitBuilder.setCustomDimension(key, custom);
                }
            }

            tracker.send(hitBuilder.build());
        }
    }

    /**
     * Sends a GA screen with a single custom dimension.
     *
     * @param customDimension Custom dimension index.
     * @param custom Custom dimension value.
     */
    public static void sendCustomDimension(Context context, String screen, Integer customDimension, String custom)
    {
        Tracker tracker = getTracker(context);
        if (tracker != null)
        {
            tracker.setScreenName(screen);
            // The Integer index is unboxed here, so a null index throws; the value is not checked
            // for empty.
            tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(customDimension, custom).build());
        }
    }

    /**
     * Get the Google Analytics tracker.
     *
     * @return The Tracker
     */
    private static Tracker getTracker(Context context)
    {
        if (context != null)
        {
            Resources res = context.getResources();
            if (res != null)
            {
                // A new tracker is built on every call, so screen name and settings never carry
                // over between hits.
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(res.getString(R.string.ga_trackingId));
                // Advertising ID collection is switched on for every tracker returned.
                tracker.enableAdvertisingIdCollection(true);
                return tracker;
            }
        }
        // A null context or null resources yields null; every caller then sends nothing, without
        // error.
        return null;
    }

    /**
     * Send an event hit with an custom metric value equals to 1.
     *
     * @param context Current Context.
     * @param index Custom Metric index.
     * @param category Event hit category.
     * @param action Event hit action.
     * @param param Event hit label.
     */
    public static void sendCustomMetric(Context context, int index, String category, String action, int param)
    {
        // The int label is sent as text, e.g. 42 becomes "42".
        sendCustomMetric(context, index, category, action, String.valueOf(param));
    }


    /**
     * Send an event hit with an custom metric value equals to 1.
     *
     * @param context Current Context.
     * @param index Custom Metric index.
     * @param category Event hit category.
     * @param action Event hit action.
     * @param param Event hit label.
     */
    public static void sendCustomMetric(Context context, int index, String category, String action, String param)
    {
        Tracker tracker = getTracker(context);
        if (tracker != null)
        {
            // No screen name is set on this fresh tracker before sending.
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(param)
                            .setCustomMetric(index, 1.0F)
                            .build()
            );
        }
    }
}
