package com.calvifen.beautiful.view.viewpagerindicator;

/**
 * This class contains the method for getting icon resources, while adapters that implement it may provide icons for
 * a page indicator.
 *
 */
public interface IconPagerAdapter {

    /** Get icon representing the page at index */
    int getIconResId(int index);

    /** Get the number of pages in the adapter */
    int getCount();
}
