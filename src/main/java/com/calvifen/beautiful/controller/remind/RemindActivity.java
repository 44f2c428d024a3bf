/*
 * Hosts the add-to-calendar screen: it inflates its layout, installs the toolbar as the action
 * bar, sets the title and shows a close icon in the up position. finish also swaps in a custom
 * exit animation.
 */
package com.calvifen.beautiful.controller.remind;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.AbstractActivity;

public class RemindActivity extends AbstractActivity {

	/**
	 * Intent extra key under which RemindFragment reads the Parcelable deal.
	 */
	public static final String INTENT_KEY_DEAL = "deal";
    protected Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_remind);

        View viewToolbar = findViewById(R.id.toolbar);
        if (viewToolbar != null && viewToolbar instanceof Toolbar) {
            toolbar = (Toolbar) viewToolbar;
            setSupportActionBar(toolbar);
        }

		setTitle(R.string.add_to_calendar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.bouton_fermer);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
	}
}
