package com.calvifen.common.util;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads values of a JSON object without throwing: a missing or unreadable value gives a default.
 */
public class JsonHelper {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * @return the int value, numbers sent as text included; 0 when it is missing or not a number
     */
    public static int getJSONInt(JSONObject json, String key) {
        try {
            return json != null && !json.isNull(key) ? json.getInt(key) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return the value as text; "" when the object or the value is missing
     */
    public static String getJSONString(JSONObject json, String key) {
        return json != null && !json.isNull(key) ? json.optString(key) : "";
    }

    /**
     * @return the date, read in GMT; null when it is missing or can't be read
     */
    public static Calendar getJSONCalendar(JSONObject json, String key) {
        String value = getJSONString(json, key);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTime(format.parse(value));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
