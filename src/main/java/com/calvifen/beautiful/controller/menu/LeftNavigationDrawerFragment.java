/*
 * Builds the left navigation drawer: a list of deep-link menu entries and a rotating carousel of
 * other apps, both taken from one app-settings item list. initDrawer, run once the views are
 * bound, wires the header, footer buttons and list clicks, then either requests the list over the
 * network or reuses the list cached on the application. A network response, or on error any cached
 * list, goes to prepareMenuDataSource, which rebuilds the adapter, caches the items again and sets
 * up the carousel. Choosing an entry closes the drawers and, after a short delay, either launches
 * its URI or refilters the current deal list. The carousel advances every five seconds until the
 * fragment has no activity.
 */
package com.calvifen.beautiful.controller.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.BuildConfig;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.deallist.DealListActivity;
import com.calvifen.beautiful.controller.global.BeautifulActivity;
import com.calvifen.beautiful.controller.params.ParamsActivity_;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Item;
import com.calvifen.beautiful.model.object.ItemAppSettings;
import com.calvifen.beautiful.model.object.ItemMoreApp;
import com.calvifen.beautiful.model.request.ItemsJsonRequest;
import com.calvifen.beautiful.util.Constants;
import com.calvifen.beautiful.util.UrlHelper;
import com.calvifen.beautiful.view.viewpagerindicator.CirclePageIndicator;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.appirater.Appirater_V4;
import com.calvifen.common.notification.NotificationRegister;
import com.calvifen.common.request.VolleyManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Inflates fragment_left_navigation_drawer and answers its own Volley settings request as both the
 * response and the error listener.
 */
@EFragment(R.layout.fragment_left_navigation_drawer)
public class LeftNavigationDrawerFragment extends Fragment implements Response.Listener<ArrayList<Item>>, Response.ErrorListener {

    /**
     * Id shared by every scheduled carousel step, so cancelAll with it drops whichever step is
     * pending.
     */
    private static final String AUTO_ROTATE_OUR_APP_THREAD_ID = "autoRotateOurApp";
    private static final int AUTO_ROTATE_OUR_APPS_DELAY = 5000;

    /**
     * Milliseconds between closing the drawers and acting on the chosen entry.
     */
    private static final int NAVDRAWER_ITEM_ACTION_DELAY = 200;

    private Activity activity;
    private MenuAdapter adapter;
    private DrawerLayout drawerLayout;
    /**
     * Target of the header row; stays null until a loaded entry has reference "home", and a header
     * click does nothing until then.
     */
    private MenuAdapter.MenuItem homeItem;
    private ArrayList<Item> moreAppItems;

    @ViewById(R.id.indicators)
    protected CirclePageIndicator indicators;
    @ViewById(R.id.menu_list_view)
    protected ListView listView;
    @ViewById(R.id.button_more_info)
    protected ImageButton moreInfoButton;
    @ViewById(R.id.pager)
    protected OurAppsViewPager ourAppViewPager;

    private OurApplicationAdapter ourAppsAdapter;

    @ViewById(R.id.our_app_container)
    protected LinearLayout ourAppsContainer;

    protected long ourAppsLastTimeScroll;

    protected Button shareAppButton;
    protected Button userTipsButton;

    @App
    protected BeautifulApplication application;

    /**
     * Carousel page last reported by onPageScrolled; showExitPopup and showApp read it, and it
     * starts at 0.
     */
    private int ourAppsPosition = 0;
    /**
     * Every loaded item, shown or not, which is written back to the application cache.
     */
    private ArrayList<Item> menuItems;
    private ItemsJsonRequest request;

    @AfterViews
    public void initDrawer() {
        // Placeholder until data arrives; prepareMenuDataSource replaces it and only then sets an
        // adapter on the list.
        adapter = new MenuAdapter(getActivity());

        //build menu header
        View header = getActivity().getLayoutInflater().inflate(R.layout.adapter_menu_title, listView, false);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemSelected(homeItem);
            }
        });
        // The header row is selectable and opens homeItem; the footer is added as not selectable,
        // so only its own buttons react.
        listView.addHeaderView(header, null, true);
        View footer = getActivity().getLayoutInflater().inflate(R.layout.adapter_menu_share_and_tip, listView, false);
        listView.addFooterView(footer, null, false);

        shareAppButton = (Button) footer.findViewById(R.id.button_share_app);
        shareAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        userTipsButton = (Button) footer.findViewById(R.id.button_your_tips);
        userTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserTipForm();
            }
        });

        // The tips button's ripple container is hidden unless the appversion string resource
        // equals this exact literal.
        if (!BeautifulApplication.getInstance().getString(R.string.appversion).equals("btfandfrsas")) {
            footer.findViewById(R.id.button_your_tips_ripple).setVisibility(View.GONE);
        }

        // Positions include the header row, whose data item is null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemSelected(parent.getItemAtPosition(position));
            }
        });

        // Keyboard or trackball selection runs the same handler as a click.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemSelected(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Whole days since the last stored request time, by integer division: 30 hours gives 1 and
        // a request, 20 hours gives 0 and the cached list. A missing preference reads as 0, which
        // gives a request.
        long today = new Date(System.currentTimeMillis()).getTime();

        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("com.calvifen.aufemininbeautiful", Context.MODE_PRIVATE);
        long lastDate = sharedPrefs.getLong("appsettingrequestdate", 0);

        long difference = today - lastDate;
        difference = difference / (1000 * 60 * 60 * 24);

        ArrayList<Item> items = BeautifulApplication.getInstance().getMenuItems();

        // The network is also used when nothing is cached, or when Constants.DEBUG is set.
        if (difference > 0 || items == null || items.isEmpty() || Constants.DEBUG) {
            // request app setting with item :
            String url = UrlHelper.getAppSettingUrl();
            this.request = new ItemsJsonRequest(Request.Method.GET, url, null, this, this);

            VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(request);
        } else {
            prepareMenuDataSource(items);
        }


        // The time is stored in both branches, so each run starts the one-day count again.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("appsettingrequestdate", today);
        editor.commit();

    }

    /**
     * Sends the same request without the one-day check and leaves the stored request time alone;
     * the result arrives in onResponse or onErrorResponse.
     */
    public void forceReload() {
        String url = UrlHelper.getAppSettingUrl();
        Log.v("AUFBEA", "calling appsettings");
        this.request = new ItemsJsonRequest(Request.Method.GET, url, null, this, this);
        VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(request);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Click(R.id.button_more_info)
    protected void infoButtonClicked() {
        showInfo();
    }

    /**
     * Counts the share for the rating prompt and analytics, then offers a plain-text subject and
     * body through a chooser.
     */
    protected void shareApp() {
        Appirater_V4.checkAppirater(getActivity(), "appirater_app_shared", BuildConfig.BUILD_STORE, BeautifulApplication.getInstance().getCommonProvider());
        GATracker.sendEvent(getActivity(), "menu-action", "share_app_tapped", "menu");
        Log.v("AUFBEA", "Should Share App");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, application.getString(R.string.app_name_beauty_application_to_test));
        shareIntent.putExtra(Intent.EXTRA_TEXT, application.getString(R.string.app_name_beauty_news_and_deals_not_to_be_miss));
        shareIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(shareIntent, getString(R.string.send_by));
        startActivity(chooser);
    }

    /**
     * Opens a chooser for an email prefilled with the tips address, a subject and a template body.
     */
    protected void showUserTipForm() {
        Appirater_V4.checkAppirater(getActivity(), "appirater_add_tip", BuildConfig.BUILD_STORE, BeautifulApplication.getInstance().getCommonProvider());
        GATracker.sendEvent(getActivity(), "menu-action", "share_tips_tapped", "menu");

        BeautifulApplication.getInstance().getVersionName();
        NotificationRegister.getRegistrationId(getActivity());

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, application.getString(R.string.share_your_tips));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{application.getString(R.string.appirater_email)});
        emailIntent.putExtra(Intent.EXTRA_TEXT, application.getString(R.string.your_tips_may_be_retain)
                + "\n" + "\n" + application.getString(R.string.your_nickname_and_city)
                + "\n" + "\n" + application.getString(R.string.describe_us_your_tip)
                + application.getString(R.string.the_calvifen_team));

        Intent chooser = Intent.createChooser(emailIntent, getString(R.string.send_by));
        startActivity(chooser);

    }

    /**
     * Supplies the drawer layout that onMenuItemSelected closes; before this call selections leave
     * the drawers open.
     */
    public void setUp(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    /**
     * Also bound to list long-clicks. Anything that is not a MenuAdapter.MenuItem, such as a null
     * homeItem, closes nothing and the delayed task does nothing; for a real entry the action runs
     * NAVDRAWER_ITEM_ACTION_DELAY ms after closeDrawers is called.
     */
    @ItemLongClick(R.id.menu_list_view)
    protected void onMenuItemSelected(final Object selectedItem) {

        if (selectedItem instanceof MenuAdapter.MenuItem) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        }

        // when we click on same item we don't refresh it :)
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedItem instanceof MenuAdapter.MenuItem) {
                    GATracker.sendEvent(BeautifulApplication.getInstance(), "menu-action", ((MenuAdapter.MenuItem) selectedItem).tag, "menu");

                    // The entry's extra URI decides the action; its host is compared with the
                    // current screen so the same screen is not launched again.
                    Uri extraUri = Uri.parse(((MenuAdapter.MenuItem) selectedItem).extra);
                    String extraHost = extraUri.getHost();

                    Log.v("AUFBEA", "" + getActivity());
                    Log.v("AUFBEA", "" + getActivity().getIntent());
                    Log.v("AUFBEA", "" + getActivity().getIntent().getDataString());

                    // With a data URI the current screen is identified by that URI's host; without
                    // one, by the activity's reference in the else branch.
                    if (getActivity().getIntent().getDataString() != null) {
                        Uri currentActivityUri = Uri.parse(getActivity().getIntent().getDataString());
                        String currentActivityHost = currentActivityUri.getHost();
                        // Deal-list targets picked from a DealListActivity may stay on the same
                        // screen: a favorite screen relaunches only if the hosts differ, a target
                        // without categoryid relaunches only when the current category id is not
                        // 0, and a target with categoryid refilters in place, or relaunches when
                        // the current id is 0. Example: showing category 3, picking categoryid=5
                        // switches to category 5 without a new activity if 5 is in the activity's
                        // list, and picking categoryid=3 does nothing.
                        if (extraHost.equals(getString(R.string.deeplink_host_deal_list))) {
                            if (getActivity() instanceof DealListActivity) {
                                String extraCategoryId = extraUri.getQueryParameter("categoryid");
                                int currentCategoryId = ((DealListActivity) getActivity()).getCategoryId();

                                if (currentActivityHost.equals("favorite")) {
                                    if (!extraHost.equals(currentActivityHost)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, extraUri);
                                        startActivity(intent);
                                    }
                                } else if (extraCategoryId == null) {
                                    if (currentCategoryId != 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, extraUri);
                                        startActivity(intent);
                                    }
                                } else {
                                    // A categoryid that is not a decimal integer throws
                                    // NumberFormatException here.
                                    int extraCategoryIdInt = Integer.parseInt(extraCategoryId);
                                    if (currentCategoryId != 0) {
                                        if (currentCategoryId != extraCategoryIdInt) {
                                            ArrayList<Category> categories = ((DealListActivity) getActivity()).getCategories();
                                            if (categories != null) {
                                                // Category i sits at spinner position i + 1.
                                                for (int i = 0; i < categories.size(); i++) {
                                                    if (categories.get(i).getCategoryId() == extraCategoryIdInt) {
                                                        ((DealListActivity) getActivity()).getContentFragment().filterSelectCategory(categories.get(i));
                                                        ((DealListActivity) getActivity()).getSpinner().setSelection(i + 1);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, extraUri);
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, extraUri);
                                startActivity(intent);
                            }
                        } else if (!currentActivityHost.equals(extraHost)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, extraUri);
                            startActivity(intent);
                        }
                    } else {
                        // No data URI: the activity's reference string is matched against the
                        // target host instead.
                        String currentRef = ((BeautifulActivity) getActivity()).getReference();
                        if (!currentRef.equals(extraHost)) {
                            Log.v("AUFBEA", extraHost + " and " + extraUri);
                            Intent intent = new Intent(Intent.ACTION_VIEW, extraUri);
                            startActivity(intent);
                        }
                    }
                }

            }
        }, NAVDRAWER_ITEM_ACTION_DELAY);

    }

    /**
     * Does nothing when already on the settings screen; CLEAR_TOP closes activities above an
     * existing settings instance rather than stacking another.
     */
    protected void showInfo() {
        if (!(getActivity() instanceof ParamsActivity_)) {
            Intent intent = new Intent(getActivity(), ParamsActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Highlights the row whose reference matches the hosting BeautifulActivity; does nothing
     * before the adapter exists or while detached.
     */
    public void setCurrentItemSelected() {
        if (adapter != null && getActivity() != null && getActivity() instanceof BeautifulActivity) {
            String reference = ((BeautifulActivity) getActivity()).getReference();
            adapter.setSelectedItem(reference);
        }

    }

    /**
     * Each item is cast to ItemMoreApp below, which holds because prepareMenuDataSource puts only
     * those in moreAppItems. One OurAppsFragment per item fills the adapter at indexes 0 to nbApps
     * - 1.
     */
    protected void initOurApplicationBloc() {
        final int nbApps = moreAppItems.size();
        if (nbApps == 0) {
            ourAppsContainer.setVisibility(View.GONE);
        } else {
            ourAppsAdapter = new OurApplicationAdapter(getChildFragmentManager(), getActivity(), nbApps);

            ourAppViewPager.setOnTouchListener(new View.OnTouchListener() {

                // Position of the first ACTION_DOWN in the current gesture; -1 means none recorded
                // yet.
                private float pointX = -1;
                private float pointY = -1;
                // Largest movement in pixels on each axis for a gesture to still count as a tap.
                private int tolerance = 50;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean returnValue = false;
                    // Keeps the drawer and list from taking over the swipe.
                    ourAppViewPager.requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (pointX < 0) {
                                pointX = event.getX();
                            }
                            if (pointY < 0) {
                                pointY = event.getY();
                            }

                            // get parent view; it handles the event itself, as dispatching it would send
                            // it back to this pager
                            final View scroll = (View) v.getParent();
                            // The parent's result is returned for ACTION_DOWN; other actions
                            // return false, so the pager still handles them and can swipe.
                            returnValue = scroll.onTouchEvent(event);
                            break;

                        case MotionEvent.ACTION_UP:

                            // Example: down at (100, 40) and up at (130, 60) differ by 30 and 20,
                            // both under 50, so it is a tap and the popup opens; up at (200, 40)
                            // is a swipe.
                            boolean sameX = pointX + tolerance > event.getX() && pointX - tolerance < event.getX();
                            boolean sameY = pointY + tolerance > event.getY() && pointY - tolerance < event.getY();
                            if (sameX && sameY) {
                                showExitPopup();
                            }
                            // Reset so the next ACTION_DOWN records a fresh start point.
                            pointX = -1;
                            pointY = -1;
                            break;

                        default:
                            break;
                    }
                    return returnValue;
                }
            });


            // Icons arrive already loaded as bitmaps, so iconName stays null.
            int i = 0;
            for (Item item : moreAppItems) {
                Bitmap iconImage = item.getIcon();
                String title = item.getTitle();
                String subTitle = ((ItemMoreApp) item).getSubtitle();
                String downloadLink = ((ItemMoreApp) item).getUrl();

                OurAppsFragment fragment = OurAppsFragment_.builder().iconName(null).iconImage(iconImage).title(title).downloadLink(downloadLink).subtitle(subTitle).build();

                ourAppsAdapter.setFragment(i, fragment);
                i++;
            }

            ourAppViewPager.setAdapter(ourAppsAdapter);
            indicators.setViewPager(ourAppViewPager);
            indicators.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                }

                // Fires during any scroll, manual or automatic: it records the page, cancels the
                // pending step and schedules a new one, so the next turn comes a full delay after
                // the last movement.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    ourAppsPosition = position;
                    BackgroundExecutor.cancelAll(AUTO_ROTATE_OUR_APP_THREAD_ID, true);
                    autoRotateOurApp();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Starts the rotation chain.
            autoRotateOurApp();
        }
    }

    /**
     * The title comes from the page at ourAppsPosition, or stays empty if that fragment is null;
     * OK opens that app's link.
     */
    public void showExitPopup() {
        String title = "";
        OurAppsFragment fragment = (OurAppsFragment) ourAppsAdapter.getItem(ourAppsPosition);
        if (fragment != null) {
            title = fragment.getTitle();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(getString(R.string.exit_popup_content));
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showApp();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void showApp() {
        // Only an index inside the current adapter is used.
        if (ourAppsPosition < ourAppsAdapter.getCount()) {
            OurAppsFragment fragment = (OurAppsFragment) ourAppsAdapter.getItem(ourAppsPosition);
            if (fragment != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getDownloadLink()));
                // The link opens only if some installed activity can handle it, which keeps
                // startActivity from throwing ActivityNotFoundException; otherwise it is only
                // logged when Constants.DEBUG is set.
                List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    startActivity(intent);
                } else {
                    if (Constants.DEBUG) {
                        Log.w("AUFBEA", "No app to resolve intent : " + fragment.getDownloadLink());
                    }
                }
            }
        }
    }


    /**
     * Each call, this self-call included, runs on the background executor after the 5000 ms delay
     * under AUTO_ROTATE_OUR_APP_THREAD_ID, so the chain steps once per delay and cancelAll with
     * that id drops the pending step. Example: with 3 apps on page 2, the next page is (2 + 1) % 3
     * = 0. The chain stops once the fragment has no activity.
     */
    @Background(delay = AUTO_ROTATE_OUR_APPS_DELAY, id = AUTO_ROTATE_OUR_APP_THREAD_ID)
    protected void autoRotateOurApp() {
        final int nextPosition = (ourAppViewPager.getCurrentItem() + 1) % ourAppsAdapter.getCount();

        if (getActivity() != null) {
            // The pager may only be changed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ourAppViewPager.setCurrentItem(nextPosition, true);
                }
            });
            autoRotateOurApp();
        }
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("AUFBEA", "Error loading dynamic items");
        // The menu is then built from the cached items, if any
        ArrayList<Item> items = BeautifulApplication.getInstance().getMenuItems();
        if (items != null) {
            prepareMenuDataSource(items);
        }
    }

    @Override
    public void onResponse(ArrayList<Item> response) {
        Log.v("AUFBEA", "Did receive menu items");
        // The fresh list is cached before building; prepareMenuDataSource then caches it again as
        // menuItems.
        BeautifulApplication.getInstance().setMenuItems(response);
        this.prepareMenuDataSource(response);
    }

    /**
     * Items are sorted by type: ItemMoreApp items feed the carousel, and ItemAppSettings items
     * become menu rows if their window covers the start of today; every item, shown or not, goes
     * into menuItems.
     */
    private void prepareMenuDataSource(ArrayList<Item> items) {
        // Each load builds the menu anew, so a reload replaces the earlier entries.
        menuItems = new ArrayList<Item>();
        moreAppItems = new ArrayList<Item>();
        adapter = new MenuAdapter(getActivity());
        // Reference time for the display window: the start of the day.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);

        for (Item loadedItem : items) {
            if (loadedItem instanceof ItemMoreApp) {
                moreAppItems.add(loadedItem);
            } else if (loadedItem instanceof ItemAppSettings) {
                Uri extraUri = Uri.parse(((ItemAppSettings) loadedItem).getExtra());
                extraUri.getHost();
                String extraCategoryId = extraUri.getQueryParameter("categoryid");

                // Start must be before today's midnight and end after it. Example: an entry
                // starting at 10:00 today is left out until tomorrow, while one ending at 08:00
                // today is still shown today.
                if (((ItemAppSettings) loadedItem).getStartDate().before(currentDate) && ((ItemAppSettings) loadedItem).getEndDate().after(currentDate)) {
                    MenuAdapter.MenuItem item = adapter.addItem(loadedItem.getTitle(), extraUri.getHost() + ((extraCategoryId != null) ? extraCategoryId : ""), extraUri.toString(), ((ItemAppSettings) loadedItem).getBackgroundImageURL(), ((ItemAppSettings) loadedItem).getTextColor(), ((ItemAppSettings) loadedItem).getHeight(), ((ItemAppSettings) loadedItem).getTag());
                    if (item.reference.equals("home")) {
                        this.homeItem = item;
                    }
                }
            }
            menuItems.add(loadedItem);
        }

        // The new adapter replaces the previous rows; the current screen's row is then
        // highlighted.
        listView.setAdapter(adapter);
        this.setCurrentItemSelected();
        BeautifulApplication.getInstance().setMenuItems(menuItems);
        // The carousel is built only when there are apps to show, since the rotation divides by
        // the page count.
        if (!moreAppItems.isEmpty()) {
            this.initOurApplicationBloc();
            ourAppsContainer.setVisibility(View.VISIBLE);
        } else {
            ourAppsContainer.setVisibility(View.GONE);
        }
    }
}
