/*
 * Starts the home screen under Robolectric and checks the basics: it runs inside the app's
 * application class, has a toolbar-backed action bar and a drawer layout, and holds the menu
 * fragment that the drawer tests look up by the same tag.
 */
package com.calvifen.beautiful;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.calvifen.beautiful.controller.home.HomeActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PortalTest {

    @Test
    public void homeStartsWithToolbarAndDrawer() {
        // setup() runs create, start and resume, so the views and the fragment exist before the
        // checks read them.
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        assertTrue(activity.getApplication() instanceof BeautifulApplication_);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("leftMenuFragment"));
    }
}
