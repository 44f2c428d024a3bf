/*
 * Hosts one DealControllerFragment that pages through deals, and passes it its starting state as
 * fragment arguments. The deal ids, next-page link and position come from the intent extras, from
 * a notification bundle through onNotificationReceive, or from a deeplink's dealid query parameter
 * through onDeeplinkReceive. onCreate then packs whatever the fields hold into a bundle with
 * recreateBundle. The activity also makes the toolbar the action bar with an up arrow, tints the
 * status bar, and gives the shown DealDetailFragment the first chance at the back key.
 */
package com.calvifen.beautiful.controller.deal;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.AbstractActivity;
import com.calvifen.common.aufcommon.deeplink.DeeplinkListener;
import com.calvifen.common.notification.NotificationListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;

/**
 * Activity Deal to manage one or more deal.<br>
 * Reads the deal ids, the next link and the position from its extras, a notification bundle or a deeplink.
 */
@EActivity
public class DealActivity extends AbstractActivity implements DeeplinkListener, NotificationListener {

    public static final String INTENT_KEY_DEAL_IDS = "deal_ids";
    public static final String INTENT_KEY_URL_NEXT = "deal_url_next";
    public static final String INTENT_KEY_POSITION = "position";
    public static final String INTENT_KEY_DEAL_ID_NOTIFICATION = "deal_id_notification";

    private int position = 0;

    private DealDetailFragment currentFragment;

    //Arguments
    private String nextLink;

    private ArrayList<Integer> dealIds;

    /**
     * Only onDeeplinkReceive sets this, and only while the inherited fromNotification flag is on;
     * otherwise it is passed on as 0.
     */
    private int dealIdNotification;

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // When the inherited fromNotification or fromDeeplink flag is set, the extras are not read
        // here. The fields then hold only what the notification or deeplink callbacks stored, or
        // their defaults.
        if ((!fromNotification && !fromDeeplink) && getIntent().getExtras() != null) {
            onBundleReceive(getIntent().getExtras());
        }

        setContentView(R.layout.activity_deal);

        DealControllerFragment dealControllerFragment = new DealControllerFragment();
        // The arguments are built from the fields as they stand at this point, so the fields must
        // be filled before this line.
        dealControllerFragment.setArguments(recreateBundle());

        final View viewToolbar = findViewById(R.id.toolbar);
        if (viewToolbar != null && viewToolbar instanceof Toolbar) {
            toolbar = (Toolbar) viewToolbar;
            setSupportActionBar(toolbar);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.deal_main_container, dealControllerFragment).commit();

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(false);
        // set a custom tint color for all system bars
        tintManager.setTintColor(ContextCompat.getColor(this, R.color.transparent));

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }

        //Change Up button in toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The theme-aware getDrawable overload needs API 21; older versions use the
            // single-argument form.
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha, getTheme());
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            //noinspection deprecation
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes first to the current detail fragment. The event is consumed here only
        // when that fragment exists and returns true; any other key, or a back press it does not
        // handle, gets the default handling.
        if (!(keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null && currentFragment.onKeyDown(keyCode, event))) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Recreate a bundle with his private variable
     *
     * @return Bundle recreated
     */
    private Bundle recreateBundle() {
        // Uses the keys that DealControllerFragment.onCreate reads back. A null list or link is
        // stored as null, and an unset position or notification id as 0.
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_URL_NEXT, nextLink);
        bundle.putInt(INTENT_KEY_POSITION, position);
        bundle.putInt(INTENT_KEY_DEAL_ID_NOTIFICATION, dealIdNotification);
        bundle.putIntegerArrayList(INTENT_KEY_DEAL_IDS, dealIds);
        return bundle;
    }

    /**
     * Use the bundle received to initialize every variable needed
     *
     * @param bundle Bundle received. Can come from extras or notifications. Must be Non null var
     */
    private void onBundleReceive(@NonNull Bundle bundle) {
        // Missing keys leave dealIds and nextLink null and position 0. The notification deal id is
        // not read from this bundle.
        dealIds = bundle.getIntegerArrayList(INTENT_KEY_DEAL_IDS);
        nextLink = bundle.getString(INTENT_KEY_URL_NEXT);
        position = bundle.getInt(INTENT_KEY_POSITION, 0);
    }

    @Override
    public void onNotificationReceive(@NonNull Bundle bundle) {
        onBundleReceive(bundle);
    }

    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {
        Uri uri = Uri.parse(deeplink);

        // For example, a deeplink with ?dealid=42 gives dealIds = [42] and replaces any earlier
        // list. An absent, empty or non-digit value leaves the fields unchanged.
        String dealIdString = uri.getQueryParameter("dealid");
        if (!TextUtils.isEmpty(dealIdString) && TextUtils.isDigitsOnly(dealIdString)) {
            dealIds = new ArrayList<>();
            dealIds.add(Integer.valueOf(dealIdString));

            if (fromNotification) {
                // Records the deeplinked deal as the notification deal, which the controller
                // fragment falls back to when it restores the page after a load.
                dealIdNotification = dealIds.get(0);
            }
        }
    }

    /**
     * Registers the page whose onKeyDown gets the first chance at the back key; null turns that
     * off.
     */
    public void setCurrentFragment(DealDetailFragment currentFragment) {
        this.currentFragment = currentFragment;
    }
}
