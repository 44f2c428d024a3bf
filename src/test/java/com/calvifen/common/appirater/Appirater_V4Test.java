/*
 * Tests the rating prompt that Appirater_V4 shows once enough named events have been counted for
 * an activity. Each test builds a plain activity, feeds events through checkAppirater with a
 * provider whose version string is expected in the feedback mail, then presses a dialog button and
 * checks the intent it starts. Counts start fresh in each test.
 */
package com.calvifen.common.appirater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.calvifen.common.aufcommon.provider.CalvifenProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Appirater_V4Test {
    /**
     * The drawable id 0 and the version string are all the prompt asks of the provider here.
     */
    private final CalvifenProvider provider = new CalvifenProvider() {
        @Override
        public int getUilLoadDrawable() {
            return 0;
        }

        @Override
        public String getAppVersion() {
            return "btfandfrsas";
        }
    };

    @Test
    public void countsEachEventUpToTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each event name is sent EVENTS_UNTIL_PROMPT - 1 times and no dialog appears, so the
        // counts of the two names are not added together.
        for (int i = 1; i < Appirater_V4.EVENTS_UNTIL_PROMPT; i++) {
            Appirater_V4.checkAppirater(activity, "appirater_add_like", "google", provider);
            Appirater_V4.checkAppirater(activity, "appirater_add_favorite", "google", provider);
        }
        assertNull(ShadowDialog.getLatestDialog());

        // One more like makes that name reach EVENTS_UNTIL_PROMPT, which shows the dialog.
        Appirater_V4.checkAppirater(activity, "appirater_add_like", "google", provider);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The hate button starts a SENDTO mail whose text includes the provider's version string.
        dialog.findViewById(R.id.appirater_hate_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("btfandfrsas"));

        // The reset clears the latest dialog, so the check below only sees a dialog shown after
        // this point.
        ShadowDialog.reset();
        Appirater_V4.checkAppirater(activity, "appirater_add_favorite", "google", provider);
        // Once the prompt has been answered, reaching the count for the other name shows no
        // dialog.
        assertNull("answered: no more prompt", ShadowDialog.getLatestDialog());
    }

    @Test
    public void loveOpensTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // EVENTS_UNTIL_PROMPT calls with a single event name are enough to show the dialog.
        for (int i = 0; i < Appirater_V4.EVENTS_UNTIL_PROMPT; i++) {
            Appirater_V4.checkAppirater(activity, "appirater_share_deal", "google", provider);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.appirater_love_button).performClick();
        // The love button opens the market details page for this app's package name.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
