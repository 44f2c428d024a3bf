package com.calvifen.beautiful.controller.menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The carousel of our other apps in the drawer.
 */
public class OurAppsViewPager extends ViewPager {

    public OurAppsViewPager(Context context) {
        super(context);
    }

    public OurAppsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
