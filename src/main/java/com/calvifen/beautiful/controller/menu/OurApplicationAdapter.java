/*
 * Pages a fixed number of OurAppsFragment slots for a view pager. The slot count is set in the
 * constructor and never changes. Callers fill slots with setFragment, and getItem returns whatever
 * a slot holds: null until the slot is set, or when the position is out of range.
 */
package com.calvifen.beautiful.controller.menu;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class OurApplicationAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private OurAppsFragment[] fragments;

    public OurApplicationAdapter(FragmentManager fm, Context context, int count) {
        super(fm);
        this.context = context;
        this.fragments = new OurAppsFragment[count];
    }

    @Override
    public Fragment getItem(int position) {
        return (position >= 0 && position < fragments.length) ? fragments[position] : null;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    public void setFragment(int position, OurAppsFragment fragment)
    {
        if (position >= 0 && position < fragments.length) {
            fragments[position] = fragment;
        }
    }
}
