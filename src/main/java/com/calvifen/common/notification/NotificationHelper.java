/*
 * Builds a registration report for the push server and posts it, and separately posts a delivery
 * callback for a received message. The report joins the stored registration id, device model, OS
 * version, device id, app versions, optional location, MAC address and app-supplied parameters
 * into one query string. The registration id is cached in a static field shared by every call.
 * Both requests run on AsyncTasks off the calling thread, ignore the response and only print
 * failures.
 */
package com.calvifen.common.notification;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotificationHelper {

    /**
     * Starts empty so the first call loads it from stored preferences; it is assigned only while
     * empty, so once set it is kept for the life of the process.
     */
    private static String regid = "";

    /**
     * Method in order to send the information user / telephone / version application to the push server
     * @param context context necessary to get information about the phone
     * @param notificationProvider interface in order to get information from lib
     * @param appVersion version of the application
     * @param versionName name of the version of the application
     * @param mLocation information about geolocalisation
     * @param addressMac mac address of the device
     */
    public static void sendNotificationInformation(final Context context,
                                                   NotificationProvider notificationProvider,
                                                   String appVersion,
                                                   String versionName,
                                                   Location mLocation,
                                                   String addressMac) {

        if (TextUtils.isEmpty(regid)) {
            // Yields "" when nothing is stored, the app version changed or the stored registration
            // expired; then nothing is sent and the next call tries the lookup again.
            regid = NotificationRegister.getRegistrationId(context);
        }

        if (!TextUtils.isEmpty(regid)) {

            StringBuilder stringNotificationBuilder = new StringBuilder();

            stringNotificationBuilder.append("https://push.example/world/mobile/pushnotif/pushnotif_save.asp?");
            stringNotificationBuilder.append("t=").append(regid);
            stringNotificationBuilder.append("&a=0&b=0&s=0");
            stringNotificationBuilder.append("&p=GCM");
            try {
                // Each value is encoded in its own try, so a failed encoding drops only that
                // parameter and the rest of the URL is still built.
                String phoneModel = URLEncoder.encode(Build.MODEL, "UTF-8");
                stringNotificationBuilder.append("&m=").append(phoneModel);
            } catch (UnsupportedEncodingException uEx) {
                uEx.printStackTrace();
            }

            try {
                String osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                stringNotificationBuilder.append("&v=").append(osVersion);
            } catch (UnsupportedEncodingException uEx) {
                uEx.printStackTrace();
            }

            try {
                // The "" prefix turns a null ANDROID_ID into the text "null", so encode never gets
                // null here.
                String phoneId = URLEncoder.encode("" + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID), "UTF-8");

                stringNotificationBuilder.append("&d=").append(phoneId);
            }catch (UnsupportedEncodingException uEx) {
                uEx.printStackTrace();
            }

            // Both values share one try, so a failure on the first skips the second; neither may
            // be null, since URLEncoder.encode does not accept null.
            try {
                stringNotificationBuilder.append("&appversion=").append(URLEncoder.encode(appVersion, "UTF-8"));
                stringNotificationBuilder.append("&av=").append(URLEncoder.encode(versionName, "UTF-8"));
            } catch (UnsupportedEncodingException uEx) {
                uEx.printStackTrace();
            }

            // Numbers are appended as Java prints them, e.g. a fix at 48.85, 2.35 with accuracy
            // 12.5 gives "&lat=48.85&lon=2.35&...&acc=12.5"; locav tells the server whether these
            // fields exist.
            if (mLocation != null) {
                stringNotificationBuilder.append("&locav=1");
                stringNotificationBuilder.append("&lat=").append(mLocation.getLatitude());
                stringNotificationBuilder.append("&lon=").append(mLocation.getLongitude());
                stringNotificationBuilder.append("&alt=").append(mLocation.getAltitude());
                stringNotificationBuilder.append("&acc=").append(mLocation.getAccuracy());
            } else {
                stringNotificationBuilder.append("&locav=0");
            }

            try {
                // A null MAC still sends the key, as an empty "&mac=" value.
                stringNotificationBuilder.append("&mac=").append((addressMac == null) ? "" : URLEncoder.encode(addressMac, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

            // The provider must be non-null; its text is appended as is, so it has to start with
            // "&" and be encoded already.
            String parameterPush = notificationProvider.addParametersPush();

            if (!TextUtils.isEmpty(parameterPush)) {
                stringNotificationBuilder.append(parameterPush);
            }

            final String notification = stringNotificationBuilder.toString();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The whole query string is part of the POST URL and no body is sent; a new
                    // client is made per request and shut down in finally to release its
                    // connections.
                    HttpPost httppost = new HttpPost(notification);
                    HttpClient httpclient = new DefaultHttpClient();
                    try {
                        httpclient.execute(httppost);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }



    /**
     * Method to send the callback for the message with this id to the push server
     * @param messageId is the information get from the notification information
     */
    public static void sendNotificationCallback(final String messageId) {
        // isDigitsOnly returns true for "", hence the separate empty check; e.g. "12345" is sent,
        // while "12a" or "" sends nothing, and an all-digit id can go into the URL without
        // encoding.
        if (messageId != null && !messageId.equals("") && TextUtils.isDigitsOnly(messageId)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    String notificationCallBack =
                            "https://push.example/world/mobile/pushnotif/pushnotif_callback.asp?id=" + messageId;
                    HttpPost httppost = new HttpPost(notificationCallBack);
                    HttpClient httpclient = new DefaultHttpClient();
                    try {
                        httpclient.execute(httppost);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }
}
