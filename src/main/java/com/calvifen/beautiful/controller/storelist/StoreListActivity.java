/*
 * Screen that shows a deal's stores: it sets the toolbar with Up navigation and, on first
 * creation, adds a StoreListFragment that receives the intent's extras (the Deal under "deal") as
 * its arguments.
 */
package com.calvifen.beautiful.controller.storelist;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.AbstractActivity;

/**
 * Hosts the store list of a deal. The launching intent carries the Deal under "deal".
 */
public class StoreListActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager restores the fragment itself, so it is added
        // only when there is no saved state, which avoids a second copy.
        if (savedInstanceState == null) {
            StoreListFragment fragment = new StoreListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        }
    }
}
