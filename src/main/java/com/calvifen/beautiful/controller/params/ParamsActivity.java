/*
 * Screen that hosts a ParamsFragment in its main container under the support toolbar. onCreate
 * sets up the layout through the base class and installs the toolbar as the action bar. resetView
 * then adds the fragment once, sends an analytics screen hit and turns on the up arrow.
 */
package com.calvifen.beautiful.controller.params;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.global.BeautifulActivity;
import com.calvifen.common.analytics.ga.GATracker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_params)
public class ParamsActivity extends BeautifulActivity {

    @ViewById(R.id.main_container)
    protected FrameLayout paramsContainerLayout;
    private final int mainContainerId = R.id.main_container;
    protected ParamsFragment paramsFragment;
    private final String TUTO_TRANSACTION_TAG_NAME = "TUTO_TRANSACTION_TAG_NAME";

    @App
    protected BeautifulApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.v("AUFBEA", "ParamsActivity: onCreate");
        super.onCreate(savedInstanceState, R.layout.activity_params);

        View viewToolbar = findViewById(R.id.toolbar);
        // Only a Toolbar found in the layout replaces the action bar; toolbar itself is inherited
        // from the base class.
        if (viewToolbar != null && viewToolbar instanceof Toolbar) {
            toolbar = (Toolbar) viewToolbar;
            setSupportActionBar(toolbar);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // resetView runs both after view injection and on every resume, so each step in it must
        // tolerate repeated calls; the analytics hit is sent on every call.
        resetView();
    }

    @Override
    @AfterViews
    public void resetView() {

        GATracker.sendScreen(this, "infos");

        // The null check keeps the fragment from being added twice; paramsContainerLayout stays
        // null until view injection has run.
        if (paramsFragment == null && paramsContainerLayout != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            paramsFragment = ParamsFragment_.builder().build();
            fragmentTransaction.replace(mainContainerId, paramsFragment);
            fragmentTransaction.commit();
        }

        super.resetView();

        // Needs an action bar, from the toolbar above or from the theme, since getSupportActionBar
        // returns null otherwise.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public String getReference() {
        return getString(R.string.deeplink_host_params);
    }

}
