package com.calvifen.common.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.calvifen.common.aufcommon.CommonApplication;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Class helper for Notifications (GCM)
 */
public class NotificationRegister {

    private static final String PREFS_NAME = "com.calvifen.common.notification";
    private static final String PROPERTY_REG_ID = "gcm_registration_id";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "gcm_onServerExpirationTimeMs";
    private static final String PROPERTY_APP_VERSION = "gcm_appVersion";
    private static final String PROPERTY_GOOGLE_PLAY_SERVICE_SHOWED = "gcm_google_play_services_showed";
    /**
     * GCM sender ID (project number).
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Default lifespan (7 days) of a registration until it is considered
     * expired.
     */
    private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    /**
     * Method to analyze if we get the good message when we call the broadcast receiver
     *
     * @param context of the application
     * @param intent  execute by the broadcast receiver
     * @return boolean to know if this is register message
     */
    public static boolean isRegisterInformation(Context context, Intent intent) {
        String registrationId = intent.getExtras().getString("registration_id");

        return (context != null && registrationId != null && !registrationId.equals(""));
    }

    /**
     * Check if the device is compatible with Google Play Services & Register phone for Google Cloud Messaging
     *
     * @param activity Activity used to get ApplicationContext
     */
    public static void register(Activity activity) {
        // Check if Google Play Services is present on device
        int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (googlePlayServicesStatus == ConnectionResult.SUCCESS) {
            Context context = activity.getApplicationContext();
            if (context != null && context instanceof NotificationApplication) {
                // Get registrationId (start a registration if no valid registration id is stored)
                String registrationId = getRegistrationId(context);
                if (registrationId.isEmpty()) {
                    registerBackground(context);
                } else {
                    ((NotificationApplication) context).setRegistrationId(registrationId);
                }
            }
        } else {
            // Show a explicative pop-up to say to user to update his Google Play Services (only one time)
            SharedPreferences localPreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean showGooglePlayServicePopup = localPreferences.getBoolean(PROPERTY_GOOGLE_PLAY_SERVICE_SHOWED, false);
            if (!showGooglePlayServicePopup) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesStatus, activity, 1);
                dialog.show();

                SharedPreferences.Editor editor = localPreferences.edit();
                editor.putBoolean(PROPERTY_GOOGLE_PLAY_SERVICE_SHOWED, true);
                editor.apply();
            }
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersionCode(context);
            if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
                registrationId = "";
            }
        }

        return registrationId;
    }

    /**
     * Checks if the registration has expired.
     *
     * @return true if the registration has expired.
     */
    private static boolean isRegistrationExpired(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // checks if the information is not stale
        long expirationTime =
                prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);

        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Registers the registration id in background.
     */
    private static void registerBackground(final Context context) {
        new AsyncTask<String, String, String>() {
            private GoogleCloudMessaging gcm;

            @Override
            protected String doInBackground(String... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    String regid = gcm.register(SENDER_ID);

                    msg = "Device registered, registration id=" + regid;

                    setRegistrationId(context, regid);
                    // The application keeps the new id, and the push server gets it at once
                    ((NotificationApplication) context).setRegistrationId(regid);
                    CommonApplication.getInstance().sendNotificationInformation();
                } catch (IOException ex) {
                    GCMRegistrar.checkDevice(context);
                    String regIdGCM = GCMRegistrar.getRegistrationId(context);
                    // Get information in shared preferences
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    boolean userRegistered = prefs.getBoolean("userRegistered", false);

                    if (!regIdGCM.equals("") && userRegistered) {
                        setRegistrationId(context, ((NotificationApplication) context).getRegistrationId());
                    } else {
                        GCMRegistrar.register(context, SENDER_ID);
                    }
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (gcm != null) {
                    gcm.close();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration id for the app version and the expiration time.
     *
     * @param context initial context
     * @param regId   registration ID
     */
    public static void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int appVersion = getAppVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME,
                System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS);
        editor.apply();
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
