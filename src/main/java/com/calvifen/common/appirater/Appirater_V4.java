/*
 * Each call adds one to a count kept under its event key in private preferences. From the third
 * count on, and only until the user has answered, each call shows a love/hate dialog. Both buttons
 * go through answer, which stores the answered flag, closes the dialog and starts the chosen
 * intent. Cancelling the dialog resets only that key's count to 0, so three more events of that
 * key are needed before it shows again. Counts are kept per key, and any single key reaching three
 * is enough.
 */
package com.calvifen.common.appirater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.calvifen.common.aufcommon.provider.CalvifenProvider;

/**
 * Rating prompt: counts the user's significant events, per event key, and once one of them has happened
 * {@link #EVENTS_UNTIL_PROMPT} times shows the love / hate dialog. "Love" opens the app's store page, "hate"
 * a feedback e-mail; either answer ends the prompt for good, while a dismissed dialog starts that count again.
 */
public class Appirater_V4 {
    public static final int EVENTS_UNTIL_PROMPT = 3;
    private static final String PREFS_NAME = "com.calvifen.common.appirater";
    private static final String PREF_ANSWERED = "appirater_answered";

    public static void checkAppirater(final Activity activity, final String eventKey, final String store,
                                      final CalvifenProvider provider) {
        // A finishing or missing activity returns before counting, so that event is not recorded.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // The count is saved before the check, so it keeps growing after an answer. For example,
        // the third call turns 2 into 3, which passes the check and shows the dialog.
        int count = prefs.getInt(eventKey, 0) + 1;
        prefs.edit().putInt(eventKey, count).apply();
        // While the prompt is unanswered and not cancelled, every later call (4, 5, …) shows the
        // dialog again.
        if (count < EVENTS_UNTIL_PROMPT || prefs.getBoolean(PREF_ANSWERED, false)) {
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.appirater_layout_v4);
        dialog.findViewById(R.id.appirater_love_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(activity, prefs, dialog, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        dialog.findViewById(R.id.appirater_hate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail goes to the address resource, and its body is formatted with the
                // provider's app version and the store name given by the caller.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.appirater_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.appirater_email_subject));
                mail.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.appirater_email_text, provider.getAppVersion(), store));
                answer(activity, prefs, dialog, mail);
            }
        });
        // A cancel by back key or outside touch clears the count but not the answered flag.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                prefs.edit().putInt(eventKey, 0).apply();
            }
        });
        dialog.show();
    }

    private static void answer(Activity activity, SharedPreferences prefs, Dialog dialog, Intent intent) {
        // The flag is stored before the activity starts, so the prompt is over even when no app
        // can handle the intent.
        prefs.edit().putBoolean(PREF_ANSWERED, true).apply();
        dialog.dismiss();
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
