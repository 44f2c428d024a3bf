/*
 * Tests the left navigation drawer shown on the home and deal list screens. menu waits until the
 * drawer's list has loaded entries, titles collects the entries' titles, and tap clicks every
 * entry with a given title and then lets the main looper run for a moment. drawer finds the menu
 * fragment by its leftMenuFragment tag so tests can feed it items directly through onResponse. The
 * tests cover deep link navigation, reloads with a cached fallback, the drawer indicator, row
 * recycling, date windows on items, switching category, the footer buttons and the apps carousel.
 */
package com.calvifen.beautiful.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.PortalTest;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.deallist.DealListActivity_;
import com.calvifen.beautiful.controller.home.HomeActivity_;
import com.calvifen.beautiful.controller.menu.LeftNavigationDrawerFragment;
import com.calvifen.beautiful.controller.menu.MenuAdapter;
import com.calvifen.beautiful.controller.params.ParamsActivity_;
import com.calvifen.beautiful.model.object.Item;
import com.calvifen.beautiful.model.object.ItemAppSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends PortalTest {


    private static ListView menu(FragmentActivity activity) throws Exception {
        final ListView menu = activity.findViewById(R.id.menu_list_view);
        // The wait needs more than one title, not just an adapter, before the tests read or tap
        // the entries.
        PortalTest.waitFor(() -> menu.getAdapter() != null && titles(menu).size() > 1);
        return menu;
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Only MenuAdapter.MenuItem rows have titles; other row kinds are skipped, so indexes
            // in this list differ from adapter positions.
            if (menu.getAdapter().getItem(i) instanceof MenuAdapter.MenuItem) {
                titles.add(((MenuAdapter.MenuItem) menu.getAdapter().getItem(i)).title);
            }
        }
        return titles;
    }

    private static void tap(ListView menu, String title) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof MenuAdapter.MenuItem && ((MenuAdapter.MenuItem) item).title.equals(title)) {
                // Passes the adapter position as both position and id, with a null view; every
                // entry whose title matches is clicked.
                menu.performItemClick(null, i, i);
            }
        }
        // 300 ms of looper time lets work posted by the click run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void menuItemsOpenTheirScreensThroughTheirDeepLinks() throws Exception {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ListView menu = menu(activity);
        assertEquals(java.util.Arrays.asList("Home", "All the deals", "Skin care", "Make-up", "My favorites", "Expert Club"),
                titles(menu));
        tap(menu, "My favorites");
        // Menu entries start screens through their deep links rather than a named component, so
        // the intent is resolved to check where it lands.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("beautiful://favorite"), intent.getData());
        assertEquals(DealListActivity_.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void aReloadReplacesTheMenuAndAFailedOneShowsTheCachedMenu() throws Exception {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ListView menu = menu(activity);
        List<String> loaded = titles(menu);
        ArrayList<Item> cached = BeautifulApplication.getInstance().getMenuItems();
        int cachedCount = cached.size();
        // Feeding the cached items back through onResponse must leave the titles, the two-page
        // apps pager and the cached count unchanged, so a reload replaces the menu rather than
        // adding to it.
        drawer(activity).onResponse(new ArrayList<>(cached));
        assertEquals(loaded, titles(menu));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(cachedCount, BeautifulApplication.getInstance().getMenuItems().size());

        // a day later the settings request fails: the cached menu shows
        activity.getSharedPreferences("com.calvifen.aufemininbeautiful", 0).edit().putLong("appsettingrequestdate", 0).commit();
        portal.setAvailable(false);
        try {
            HomeActivity_ later = Robolectric.buildActivity(HomeActivity_.class).setup().get();
            assertEquals(loaded, titles(menu(later)));
        } finally {
            portal.setAvailable(true);
        }
    }

    @Test
    public void aDrawerThatSlidesBackShutShowsItsIndicatorAgain() {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        View drawer = activity.findViewById(R.id.left_drawer);
        // A slide offset above zero turns the indicator off, and an offset of 0, with the drawer
        // shut, turns it back on.
        activity.getDrawerToggle().onDrawerSlide(drawer, 0.3f);
        assertFalse(activity.getDrawerToggle().isDrawerIndicatorEnabled());
        activity.getDrawerToggle().onDrawerSlide(drawer, 0f);
        assertTrue(activity.getDrawerToggle().isDrawerIndicatorEnabled());
    }

    @Test
    public void titleRowsShowAndRecycledRowsDropTheirImage() {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ListView list = activity.findViewById(R.id.menu_list_view);
        // A fresh adapter holding one row of each kind: a title, a divider, a blank row and a home
        // item at position 3.
        MenuAdapter adapter = new MenuAdapter(activity);
        adapter.addItemTitle("Beauty");
        adapter.addDivider();
        adapter.addBlankItem();
        adapter.addItem("Home", "home", "beautiful://home", "", "", 0, "home");
        assertEquals("Beauty", ((TextView) adapter.getView(0, null, list)).getText().toString());
        // Divider and blank rows are text views with empty text.
        assertEquals("", ((TextView) adapter.getView(1, null, list)).getText().toString());
        assertEquals("", ((TextView) adapter.getView(2, null, list)).getText().toString());

        View row = adapter.getView(3, null, list);
        ImageView image = row.findViewById(R.id.background_image);
        // A drawable put on the row's image has to be cleared when getView reuses the row, so a
        // recycled row never shows the previous item's image.
        image.setImageDrawable(new ColorDrawable(Color.RED));
        // assertSame proves the convertView was reused rather than inflated again.
        assertSame(row, adapter.getView(3, row, list));
        assertNull(image.getDrawable());
    }

    @Test
    public void aWindowThatEndsTodayHoldsAllDay() throws Exception {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ListView menu = menu(activity);
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now the afternoon
        int offset = 14 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", offset < -12 ? offset + 24 : offset)));
        try {
            // Today is formatted in the shifted zone and the item ends at 10:00 UTC that day,
            // which may already be past: at 23:00 GMT (zone GMT-9) it ended 13 hours earlier, yet
            // the item must still be listed for the whole day.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
            ArrayList<Item> items = new ArrayList<>();
            items.add(new ItemAppSettings(new JSONObject("{\"tag\":\"sale\",\"title\":\"Last day sale\",\"extra\":"
                    + "\"beautiful://deallist?categoryid=4\",\"startDate\":\"2020-01-01T00:00:00Z\",\"endDate\":\""
                    + today + "T10:00:00Z\"}")));
            drawer(activity).onResponse(items);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(titles(menu).contains("Last day sale"));
    }

    private static LeftNavigationDrawerFragment drawer(FragmentActivity activity) {
        return (LeftNavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentByTag("leftMenuFragment");
    }

    @Test
    public void aCategoryItemSwitchesTheDealList() throws Exception {
        final DealListActivity_ activity = Robolectric.buildActivity(DealListActivity_.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("beautiful://deallist?categoryid=2"))).setup().get();
        ListView menu = menu(activity);
        // Waits for the categories so the spinner reflects the link: category id 2 sits at
        // position 2.
        PortalTest.waitFor(() -> activity.getCategories() != null);
        assertEquals(2, activity.getSpinner().getSelectedItemPosition());

        // Tapping a category while the list is open switches the spinner and the category id in
        // place, without starting an activity.
        tap(menu, "Skin care");
        assertEquals(1, activity.getSpinner().getSelectedItemPosition());
        assertEquals(1, activity.getCategoryId());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoShareAndTipsButtons() throws Exception {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ListView menu = menu(activity);
        // More info opens the params screen directly, while share and tips open chooser intents
        // whose wrapped intent is read from EXTRA_INTENT.
        activity.findViewById(R.id.button_more_info).performClick();
        assertEquals(ParamsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View footer = activity.findViewById(R.id.button_share_app);
        footer.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name_beauty_news_and_deals_not_to_be_miss), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.button_your_tips).performClick();
        Intent tips = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The tips intent is an email of type message/rfc822 addressed to the appirater_email
        // string.
        assertEquals("message/rfc822", tips.getType());
        assertEquals(activity.getString(R.string.appirater_email), tips.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void ourAppsTurnByThemselvesAndOpenAfterTheirPopup() throws Exception {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        menu(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.our_app_container).getVisibility());
        final ViewPager apps = activity.findViewById(R.id.pager);
        assertEquals(2, apps.getAdapter().getCount());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calvifen.recipes"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        // Registering a handler for the store intent lets it resolve in the test package manager,
        // so the popup's confirm can start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, with no move between them, count as a tap on the
        // current page and open the popup titled with that app's name.
        apps.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        apps.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Recipes", shadowOf(popup).getTitle());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // With no further input the pager moves to page 1 by itself, checked by polling.
        PortalTest.waitFor(() -> apps.getCurrentItem() == 1);
    }
}
