package com.calvifen.beautiful.controller.global;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.BeautifulApplication_;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.AbstractActivity;
import com.calvifen.beautiful.controller.menu.AufActionBarDrawerToggle;
import com.calvifen.beautiful.controller.menu.LeftNavigationDrawerFragment;
import com.calvifen.beautiful.controller.menu.LeftNavigationDrawerFragment_;
import com.calvifen.beautiful.util.Constants;
import com.facebook.appevents.AppEventsLogger;

/**
 * Restarts itself when the language preference changes. It records itself as the application's
 * current activity while resumed.
 */
public abstract class BeautifulActivity extends AbstractActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final int leftDrawerId = R.id.left_drawer;

    protected int contentViewResId;
    protected Toolbar toolbar;
    protected FrameLayout leftNavigationDrawerLayout;
    protected DrawerLayout navigationDrawerLayout;

    protected LeftNavigationDrawerFragment leftNavigationDrawerFragment;
    protected AufActionBarDrawerToggle drawerToggle;

    /**
     * To override this method, we need to explicitly call it in the subclass.
     * Sets the content view; falls back to the previously used one when none is given.
     *
     * @param savedInstanceState       data saved if the activity is getting killed by the OS
     * @param activityContentViewResId content view layout id of the activity
     */
    public void onCreate(Bundle savedInstanceState, int activityContentViewResId) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 means reuse the one from the previous call. On a first call contentViewResId
        // is still 0 as well.
        if (activityContentViewResId == 0) {
            activityContentViewResId = this.contentViewResId;
        }
        setContentView(activityContentViewResId);
        // This is remembered so a later call with 0, or restartActivity, can set the same layout
        // again.
        this.contentViewResId = activityContentViewResId;
        AppEventsLogger.activateApp(this);
    }

    /**
     * Restart the current activity
     */
    private void restartActivity() {
        // This relaunches with the same intent and finishes this instance, so the page reopens
        // with its original extras.
        Intent intent = getIntent();
        startActivity(intent);
        finish();
        setContentView(contentViewResId);
        leftNavigationDrawerFragment.forceReload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // callback for shared preferences
        if (key.equals("pref_language")) {
            // This reacts only to the language key; every other preference change is ignored.
            restartActivity();
        }
    }

    /**
     * Reset the view by binding the view
     */
    protected void resetView() {
        //We purge the thread pool
        try {
            ((BeautifulApplication) getApplicationContext()).threadPoolExecutor.purge();
        } catch (Exception e) {
            //We don't care about errors here
            if (Constants.DEBUG) {
                Log.w("AUFBEA", "Error while purging the thread pool");
            }
        }
        leftNavigationDrawerLayout = (FrameLayout) findViewById(R.id.left_drawer);
        navigationDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawerLayout.setStatusBarBackground(R.color.beautiful_main);
        final View v = findViewById(R.id.toolbar);

        // A layout without a toolbar keeps whatever action bar the theme gives.
        if (v != null && v instanceof Toolbar) {

            toolbar = (Toolbar) v;
            setSupportActionBar(toolbar);
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();

        //Check if the the navigation fragment has been previously saved, if not we use it
        // Until its transaction runs, the fragment this screen added is known by its field only.
        if (leftNavigationDrawerLayout != null && leftNavigationDrawerFragment == null
                && fragmentManager.findFragmentByTag("leftMenuFragment") == null) {
            // The drawer fragment is added only when none with this tag exists yet, which avoids a
            // duplicate after a state restore.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            //Reload the fragment by creating a new instance
            leftNavigationDrawerFragment = LeftNavigationDrawerFragment_.builder().build();
            leftNavigationDrawerFragment.setUp(this, (DrawerLayout) findViewById(R.id.drawer_layout));
            fragmentTransaction.replace(leftDrawerId, leftNavigationDrawerFragment, "leftMenuFragment");
            fragmentTransaction.commit();

        } else {
            // A fragment is already attached, or this screen added one already: that one is set up
            // again.
            if (leftNavigationDrawerFragment == null) {
                leftNavigationDrawerFragment = (LeftNavigationDrawerFragment) fragmentManager.findFragmentByTag("leftMenuFragment");
            }
            leftNavigationDrawerFragment.setUp(this, (DrawerLayout) findViewById(R.id.drawer_layout));
        }
        drawerToggle = new AufActionBarDrawerToggle(this, navigationDrawerLayout,
                leftNavigationDrawerLayout);
        if (navigationDrawerLayout != null) {
            navigationDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            // syncState is posted so it runs after the current UI-thread work, once the drawer
            // layout exists on screen.
            navigationDrawerLayout.post(new Runnable() {
                @Override

                public void run() {
                    drawerToggle.syncState();
                }
            });
            drawerToggle.setDrawerIndicatorEnabled(true);
            navigationDrawerLayout.setDrawerListener(drawerToggle);
        }
    }

    /**
     * Remembers the layout, so restartActivity sets the same one again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.contentViewResId = layoutResID;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen on show restarts when the language preference changes.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // The current-activity reference is set after super.onResume and removed again in onPause.
        if (getApplicationContext() != null && getApplicationContext() instanceof BeautifulApplication_) {
            BeautifulApplication_ application = (BeautifulApplication_)getApplicationContext();
            AppEventsLogger.activateApp(this);
            application.setCurrentActivity(this);
        }
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        // The reference is cleared before the pool is purged and before super.onPause. An activity
        // that is already resumed is left untouched.
        clearReferences();
        if (getApplicationContext() instanceof BeautifulApplication) {
            try {
                ((BeautifulApplication_) getApplicationContext()).threadPoolExecutor.purge();
            } catch (Exception e) {
                //We don't care about errors here
                if (Constants.DEBUG) {
                    Log.w("AUFBEA", "Error while purging the thread pool");
                }
            }
        }
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The leftDrawerId subtree is unbound after super.onDestroy, once the view hierarchy is no
        // longer shown.
        clearReferences();
        unbindReferences(this, leftDrawerId);
    }

    /**
     * Display or not the arrow
     *
     * @param isArrowDisplay should the arrow be displayed
     */
    public void setDisplayArrow(boolean isArrowDisplay) {
        if (drawerToggle != null) {
            drawerToggle.setDisplayArrow(isArrowDisplay);
        }
    }

    /**
     * Hook for subclasses; does nothing by default
     */
    public void checkAppiRaterForLaunch() {
    }

    /**
     * Getter for the drawer toggle
     *
     * @return the saved drawer toggle
     */
    public AufActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Toggle the navigation drawer
     *
     */
    public void toggleLeftDrawer() {

        if (navigationDrawerLayout != null && leftNavigationDrawerLayout != null) {
            if (navigationDrawerLayout.isDrawerOpen(leftNavigationDrawerLayout)) {
                navigationDrawerLayout.closeDrawer(leftNavigationDrawerLayout);
            } else {
                navigationDrawerLayout.openDrawer(leftNavigationDrawerLayout);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware menu key is consumed here and never reaches super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used to unbind and delete all the views of a layout. We normally can avoid a memory leak
     * doing this, especially for images associated to view.
     *
     * @param activity current activity
     * @param viewID id of the view to unbind
     * @category utils
     */
    public static void unbindReferences(Activity activity, final int viewID) {
        try {
            // Every failure below, of any Throwable type, is swallowed, so teardown never throws
            // into onDestroy. System.gc is only a request to the VM.
            View view = activity.findViewById(viewID);
            if (view != null) {
                unbindViewReferences(view);
                // check for ViewGroup
                if (view instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) view);
                }
            }
            System.gc();
        } catch (Throwable th) {
            // Mostly a RuntimeException, just try to do as much as possible

        }

    }

    /**
     * Used to unbind a view group
     *
     * @param viewGroup view group to unbind
     */
    private static void unbindViewGroupReferences(ViewGroup viewGroup) {
        // This goes depth first: each child and its descendants are unbound before this group
        // drops its children.
        int nrOfChildren = viewGroup.getChildCount();

        for (int i = 0; i < nrOfChildren; i++) {
            View view = viewGroup.getChildAt(i);
            unbindViewReferences(view);
            if (view instanceof ViewGroup) {
                unbindViewGroupReferences((ViewGroup) view);
            }
        }
        // AdapterView subclasses throw on removeAllViews; the catch keeps the loop result and
        // moves on.
        try {
            viewGroup.removeAllViews();
        } catch (Throwable th) {
            // AdapterViews, ListViews and potentially other ViewGroups don't
            // support the removeAllViews operation
        }
    }

    /**
     * Remove the reference on the current item
     *
     * @param view bind and clean the view
     */
    private static void unbindViewReferences(View view) {
        // Each listener is reset in its own try, so one failing setter does not stop the others.
        try {
            view.setOnClickListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Throwable e) {
        }
        // Detaching the drawable callback stops the drawable from holding a reference back to the
        // view.
        Drawable d = view.getBackground();
        if (d != null) {
            d.setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            d = imageView.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }
        // A destroyed WebView cannot be used again, so this must only run on views being
        // discarded.
        if (view instanceof WebView) {
            ((WebView) view).destroyDrawingCache();
            ((WebView) view).destroy();
        }
    }

    private void clearReferences(){
        // The reference is cleared only when it still points at this instance, so a newer activity
        // that has already resumed keeps its registration.
        if(getApplicationContext() != null && getApplicationContext() instanceof BeautifulApplication_){
            BeautifulApplication_ application = (BeautifulApplication_)getApplicationContext();
            Activity currActivity = application.getCurrentActivity();
            if (currActivity != null && currActivity.equals(this))
                application.setCurrentActivity(null);
        }
    }

    public abstract  String getReference();
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;
        // Only the home/up item is handled, by toggling the drawer; every other item goes to
        // super.
        switch (item.getItemId()) {
            case android.R.id.home:
                toggleLeftDrawer();
                consumed = true;
                break;
        }
        if (!consumed) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Getter for the toolbar
     * @return the toolbar
     */
    public Toolbar getToolbar() {
        return toolbar;
    }
}
