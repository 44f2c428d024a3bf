/*
 * Shows a web page inside a WebViewFragment, in a layout with a toolbar and a left navigation
 * drawer. The page settings (title, URL, view mode, analytics screen name and smart info) are
 * collected into one Bundle, either from the launching Intent in onCreate or from deeplink query
 * parameters in onDeeplinkReceive. That Bundle becomes the fragment's arguments. resetView creates
 * the fragment, onCreate attaches it to the main container, and addDrawer then wires the drawer
 * and its toggle. Back presses and the back key are passed to the fragment first.
 */
package com.calvifen.beautiful.controller.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.global.BeautifulActivity;
import com.calvifen.beautiful.controller.menu.AufActionBarDrawerToggle;
import com.calvifen.beautiful.controller.menu.LeftNavigationDrawerFragment_;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.beautiful.util.UrlHelper;
import com.calvifen.common.aufcommon.deeplink.DeeplinkListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class ExpertClubWebViewActivity extends BeautifulActivity implements DeeplinkListener {

    public final static String INTENT_WEBVIEW_TYPE = "webview_type";
    public final static String INTENT_WEBVIEW_TITLE = "webview_title";
    public final static String INTENT_WEBVIEW_URL = "webview_url";
    public final static String INTENT_WEBVIEW_GA_SCREEN = "webview_ga_screen";
    public final static String INTENT_WEBVIEW_SMART = "webview_smart";
    private final int leftDrawerId = R.id.left_drawer;
    /**
     * Arguments for the fragment, keyed by the five INTENT_WEBVIEW_* names; either onCreate or
     * onDeeplinkReceive writes them.
     */
    private Bundle data;

    /**
     * Created in resetView, then used by onCreate, onBackPressed and onKeyDown.
     */
    private WebViewFragment currentFragment;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_club_webview);

        View viewToolbar = findViewById(R.id.toolbar);
        if (viewToolbar != null && viewToolbar instanceof Toolbar) {
            toolbar = (Toolbar) viewToolbar;
            setSupportActionBar(toolbar);
        }

        // When fromDeeplink is set, data is left as onDeeplinkReceive built it; otherwise it is
        // copied key by key from the Intent.
        if (! fromDeeplink) {
            final Intent i = getIntent();
            data = new Bundle();
            data.putString(INTENT_WEBVIEW_TITLE, i.hasExtra(INTENT_WEBVIEW_TITLE) ? i.getStringExtra(INTENT_WEBVIEW_TITLE) : null);
            data.putString(INTENT_WEBVIEW_URL, i.getStringExtra(INTENT_WEBVIEW_URL));
            // A missing type extra falls back to LIGHT_WEBVIEW's ordinal, 0; the fragment receives
            // the ordinal number, not the enum value.
            data.putInt(INTENT_WEBVIEW_TYPE, i.getIntExtra(INTENT_WEBVIEW_TYPE, WebViewEnum.LIGHT_WEBVIEW.ordinal()));
            data.putString(INTENT_WEBVIEW_GA_SCREEN, i.getStringExtra(INTENT_WEBVIEW_GA_SCREEN));
            data.putParcelable(INTENT_WEBVIEW_SMART, i.getParcelableExtra(INTENT_WEBVIEW_SMART));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // currentFragment is already set here because resetView, an @AfterViews method, runs once
        // setContentView above has inflated the layout.
        currentFragment.setArguments(data);
        fragmentTransaction.replace(R.id.main_container, currentFragment);
        fragmentTransaction.commit();

        // The inherited smartInfo field is not read from the Intent on this path; it is only
        // defaulted to an empty MockSmartInfo when nothing set it.
        if (smartInfo == null) smartInfo = new MockSmartInfo(null);

        addDrawer();
    }

    private void addDrawer() {
        leftNavigationDrawerLayout = (FrameLayout) findViewById(leftDrawerId);
        navigationDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawerLayout.setStatusBarBackground(R.color.beautiful_main);

        View viewToolbar = findViewById(R.id.toolbar);
        if (viewToolbar != null && viewToolbar instanceof Toolbar) {
            toolbar = (Toolbar) viewToolbar;
            setSupportActionBar(toolbar);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (leftNavigationDrawerLayout != null) {
            // resetView may have added the drawer fragment already, its transaction still pending
            if (leftNavigationDrawerFragment == null && fragmentManager.findFragmentByTag("leftMenuFragment") == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                leftNavigationDrawerFragment = LeftNavigationDrawerFragment_.builder().build();
                leftNavigationDrawerFragment.setUp(this, (DrawerLayout) findViewById(R.id.drawer_layout));
                fragmentTransaction.replace(leftDrawerId, leftNavigationDrawerFragment, "leftMenuFragment");
                fragmentTransaction.commit();
            }
        }


        // The toggle is built even when no drawer layout was found; only the wiring inside the
        // check below depends on the layout.
        drawerToggle = new AufActionBarDrawerToggle(this,navigationDrawerLayout,leftNavigationDrawerLayout);
        if (navigationDrawerLayout != null) {
            navigationDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            // syncState is posted so it runs after the current layout pass, once the drawer's open
            // or closed state is settled.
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


    @Override
    @AfterViews
    public void resetView() {
        // Creating the fragment only when it is null keeps a single instance across repeated
        // resetView calls.
        if (currentFragment == null) currentFragment = new WebViewFragment();

        super.resetView();

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public String getReference() {
        // This is the same host string that onDeeplinkReceive looks for when it chooses
        // FULL_WEBVIEW.
        return getString(R.string.deeplink_host_menu_full_webview);
    }

    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {
        WebViewEnum webViewType;

        // This is a substring test, so any deeplink containing the menu full-webview host anywhere
        // selects FULL_WEBVIEW; every other deeplink gives LIGHT_WEBVIEW.
        if (deeplink.contains(getString(R.string.deeplink_host_menu_full_webview))) {
            webViewType = WebViewEnum.FULL_WEBVIEW;
        } else {
            webViewType = WebViewEnum.LIGHT_WEBVIEW;
        }

        data = new Bundle();
        data.putString(INTENT_WEBVIEW_TITLE, Uri.parse(deeplink).getQueryParameter("title"));
        String url = Uri.parse(deeplink).getQueryParameter("url");
        // Only the portal's own pages open in this script-enabled view: a link to another address closes it
        if (!UrlHelper.isPortalPage(url)) {
            url = null;
            // finish() does not return from this method, so the Bundle is still completed below,
            // with a null URL.
            finish();
        }
        data.putString(INTENT_WEBVIEW_URL, url);
        data.putInt(INTENT_WEBVIEW_TYPE, webViewType.ordinal());
        data.putString(INTENT_WEBVIEW_GA_SCREEN, Uri.parse(deeplink).getQueryParameter("googletag"));
        // A deeplink carries no smart info, so an empty MockSmartInfo is stored in its place.
        data.putParcelable(INTENT_WEBVIEW_SMART, new MockSmartInfo(null));
    }

    @Override
    public void onBackPressed() {
        // When a fragment exists, the back press is left entirely to it and the activity does not
        // finish here.
        if (currentFragment != null){
            currentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the fragment reports that it handled the key; other
        // keys, and an unhandled back, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (currentFragment != null && currentFragment.onKeyDown(keyCode, event))) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
