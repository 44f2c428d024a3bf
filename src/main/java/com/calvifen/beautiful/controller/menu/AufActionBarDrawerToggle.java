/*
 * Forwards open, close and slide events to the support ActionBarDrawerToggle only for the left
 * drawer view, tracks whether that drawer is open, and switches the action bar between the drawer
 * indicator and the arrow. setDisplayArrow stores a choice that the close and slide handlers apply
 * again, so the arrow is kept after the indicator would otherwise come back. Every open or close
 * of any drawer invalidates the activity's options menu.
 */
package com.calvifen.beautiful.controller.menu;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.global.BeautifulActivity;

public class AufActionBarDrawerToggle extends ActionBarDrawerToggle {
    /**
     * When true the drawer indicator stays disabled so the arrow shows; onDrawerClosed and
     * onDrawerSlide read it each time.
     */
    private boolean shouldDisplayArrow = false;
    private float profileToggleViewStartX;
    private BeautifulActivity activity;
    private View leftNavigationDrawerLayout;
    private boolean isRightDrawerOpen = false;
    private boolean isLeftDrawerOpen = false;
    private int slideSize = 18;

    public AufActionBarDrawerToggle(BeautifulActivity activity, DrawerLayout drawerLayout,
                                    View leftNavigationDrawerLayout) {
        super(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.activity = activity;
        this.leftNavigationDrawerLayout = leftNavigationDrawerLayout;

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Events from any other drawer skip the base animation and the open flag, but still
        // refresh the menu below.
        if (leftNavigationDrawerLayout != null && drawerView.equals(leftNavigationDrawerLayout)) {
            super.onDrawerClosed(drawerView);
            setDrawerIndicatorEnabled(!shouldDisplayArrow);
            isLeftDrawerOpen = false;
        }

        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (leftNavigationDrawerLayout != null && drawerView.equals(leftNavigationDrawerLayout)) {
            super.onDrawerOpened(drawerView);
            isLeftDrawerOpen = true;
        }
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (leftNavigationDrawerLayout != null && drawerView.equals(leftNavigationDrawerLayout)) {
            super.onDrawerSlide(drawerView, slideOffset);
            // The indicator stays disabled while sliding. A drawer that slides back shut without
            // having opened gets no onDrawerClosed, so the shut position re-enables it as that does.
            setDrawerIndicatorEnabled(slideOffset == 0 && !shouldDisplayArrow);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public boolean isRightDrawerOpen() {
        return isRightDrawerOpen;
    }

    public boolean isLeftDrawerOpen() {
        return isLeftDrawerOpen;
    }

    /**
     * A disabled indicator makes the toggle show the up arrow; the stored flag keeps that choice
     * through later close and slide events.
     */
    public void setDisplayArrow(boolean display) {
        shouldDisplayArrow = display;
        setDrawerIndicatorEnabled(!display);
    }


}
