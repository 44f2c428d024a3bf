/*
 * Tests that a change of language restarts the screen that is showing. One test changes it with
 * the spinner on the settings screen, which is opened with the exact intent that the home screen's
 * more-info button started. The other test writes the preference directly while the home screen is
 * alive. In both cases the screen finishes and starts a new instance of its own class.
 */
package com.calvifen.beautiful.controller;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.beautiful.PortalTest;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.home.HomeActivity_;
import com.calvifen.beautiful.controller.params.ParamsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PortalTest {


    @Test
    public void theLanguageSettingRestartsTheScreen() throws Exception {
        ActivityController<HomeActivity_> homeScreen = Robolectric.buildActivity(HomeActivity_.class).setup();
        HomeActivity_ home = homeScreen.get();
        home.findViewById(R.id.button_more_info).performClick();
        Intent info = shadowOf(home).getNextStartedActivity();
        // Home is paused and stopped the way real navigation to the settings screen would leave
        // it.
        homeScreen.pause().stop();
        ParamsActivity_ params = Robolectric.buildActivity(ParamsActivity_.class, info).setup().get();
        assertEquals("Version 1.0", ((TextView) params.findViewById(R.id.text_version)).getText().toString());
        Spinner language = params.findViewById(R.id.spinner_language);
        // French is the entry selected before any change.
        assertEquals("Français", language.getSelectedItem());
        assertFalse(params.isFinishing());

        // Index 1 is the English entry, as the stored "en" below shows.
        language.setSelection(1);
        // The spinner reports a selection through a posted callback, so the main looper must run
        // before the preference is stored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(params).getString("pref_language", null));
        assertTrue(params.isFinishing());
        assertEquals(ParamsActivity_.class.getName(), shadowOf(params).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenWithItsOwnLayoutRestartsToo() {
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // commit() writes at once, and the home screen reacts to the change while it is running,
        // without any user action.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("pref_language", "en").commit();
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
