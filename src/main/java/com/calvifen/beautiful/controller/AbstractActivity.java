package com.calvifen.beautiful.controller;

import android.view.MenuItem;

import com.calvifen.common.aufcommon.CommonActivity;

/**
 * Base of the app's screens: the common launch, notification and deep-link tasks, and Up going back.
 */
public abstract class AbstractActivity extends CommonActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
