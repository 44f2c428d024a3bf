package com.calvifen.common.analytics;

/**
 * Constant for analytics.
 */
public class AnalyticsConstant {

    /** Key for the SharedPreferences Editor **/
    public static final String PREFERENCES_KEY_EDITOR = "com.calvifen.common.analytics";
    /** Prefix key for the start analytics SharedPreferences Editor **/
    public static final String PREFERENCES_KEY_START_ANALYTICS = "start_analytics";

    /** The max valid count send start analytics per month. **/
    public static final float START_ANALYTICS_SENT_VALID_COUNT = 5;

    /** The name for the notification screen **/
    public static final String GA_SCREEN_NOTIFICATION = "notification";

}
