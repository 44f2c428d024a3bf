/*
 * Sends a GET to the provider's settings URL through the application's shared Volley queue. When
 * the reply arrives, the reminder read from it replaces the one held by RemindNotifManager, and
 * this includes null when the settings have none. A failed request does nothing, so any reminder
 * set earlier is kept.
 */
package com.calvifen.common.appsettings;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calvifen.common.appsettings.remindnotif.RemindNotif;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.request.VolleyManager;
import com.calvifen.common.util.AlertDialogProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the application settings at each launch and wake-up, and hands the reminder notification they
 * give to {@link RemindNotifManager}.
 */
public class AppSettingsManager {
    private static final AppSettingsManager instance = new AppSettingsManager();

    public static AppSettingsManager getInstance() {
        return instance;
    }

    public void loadAppSettings(final Activity activity, AppSettingsProvider appSettingsProvider,
                                AlertDialogProvider alertDialogProvider) {
        // The null body is cast to JSONObject to pick that JsonObjectRequest constructor overload.
        VolleyManager.getInstance(activity).addToRequestQueue(new JsonObjectRequest(Request.Method.GET,
                appSettingsProvider.getAppSettingsUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null result clears the reminder, so a later startRemindNotifAlarm sets no
                // alarm.
                RemindNotifManager.getInstance(activity.getApplication()).setRemindNotif(readRemindNotif(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    /**
     * @return the reminder of the settings document ({@code data.items[0].remindNotif}), or null
     */
    static RemindNotif readRemindNotif(JSONObject settings) {
        try {
            // Only the first item is read. A missing data or items key, or an empty items array,
            // throws JSONException and gives null.
            JSONObject item = settings.getJSONObject("data").getJSONArray("items").getJSONObject(0);
            // A present but non-object remindNotif also throws and gives null.
            return item.has("remindNotif") ? new RemindNotif(item.getJSONObject("remindNotif")) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
