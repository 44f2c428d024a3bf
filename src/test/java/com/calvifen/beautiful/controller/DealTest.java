/*
 * Exercises the deal pager screen and the screens it starts: the store list with its map, the
 * reminder and the web views. open passes deal ids, a start position and a next-page URL as
 * extras. page waits until the current fragment's content is visible, because deals load
 * asynchronously, and currentPage reaches that fragment through the pager adapter. The tests cover
 * growing the pager with a retry after a failed next page, the detail content and its links,
 * favour, like and share, a Parcel round trip of a dateless deal, store distances and dialogs that
 * outlast a pause, and the calendar insert made by the reminder.
 */
package com.calvifen.beautiful.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.calvifen.beautiful.PortalTest;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.adapter.DealPagerAdapter;
import com.calvifen.beautiful.controller.deal.DealActivity_;
import com.calvifen.beautiful.controller.deal.DealDetailFragment;
import com.calvifen.beautiful.controller.remind.RemindActivity;
import com.calvifen.beautiful.controller.storelist.StoreListActivity;
import com.calvifen.beautiful.controller.webview.WebViewActivity;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.common.request.VolleyManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealTest extends PortalTest {
    /**
     * Next-page URL that asks for deals four at a time; in the paging test the pager grows 4, 8,
     * then 10.
     */
    private static final String ALL_DEALS_BY_4 = "http://m.portal.example/world/api/deal?appversion=btfandfrsas&page_size=4";


    /**
     * The extra keys deal_ids, position and deal_url_next are what the activity is expected to
     * read; ids are wrapped in an ArrayList because putIntegerArrayListExtra requires one.
     */
    private static DealActivity_ open(int position, String next, Integer... ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealActivity_.class);
        intent.putIntegerArrayListExtra("deal_ids", new ArrayList<>(Arrays.asList(ids)));
        intent.putExtra("position", position);
        intent.putExtra("deal_url_next", next);
        return Robolectric.buildActivity(DealActivity_.class, intent).setup().get();
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager_deal);
    }

    /** The page on screen, once its deal is shown. */
    private static View page(final Activity activity) throws Exception {
        // Both checks are needed: the fragment's view can exist before the deal has filled it and
        // made the scroll view visible.
        PortalTest.waitFor(() -> currentPage(activity) != null
                && currentPage(activity).findViewById(R.id.scrollview_content).getVisibility() == View.VISIBLE);
        return currentPage(activity);
    }

    private static View currentPage(Activity activity) {
        ViewPager pager = pager(activity);
        // Returns null until the adapter is set, so page can poll without a null pointer.
        if (pager.getAdapter() == null) {
            return null;
        }
        // getFragment can give null for a position whose fragment is not created yet, which also
        // makes page keep waiting.
        DealDetailFragment page = ((DealPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void thePagerShowsTheChosenDealAndLoadsTheNextPages() throws Exception {
        // Starting from deal 102 alone with a next URL, the first page fills the pager to four
        // items, and deal 102 stays the one shown.
        final DealActivity_ activity = open(0, ALL_DEALS_BY_4, 102);
        PortalTest.waitFor(() -> pager(activity).getAdapter().getCount() == 4);
        assertEquals("Lipstick duo", text(page(activity), R.id.text_header_title));
        // Moving to index 3, the last loaded item, triggers the next page and brings the count to
        // 8.
        pager(activity).setCurrentItem(3);
        PortalTest.waitFor(() -> pager(activity).getAdapter().getCount() == 8);
        assertEquals("Eau de toilette", text(page(activity), R.id.text_header_title));

        // a next page that failed is asked again when the pager comes back to the end
        final List<String> finished = new ArrayList<>();
        // Records the URL of every request that finishes, so the test knows the failed page=3
        // request has completed before the stub comes back up.
        RequestQueue.RequestFinishedListener<Object> done = request -> finished.add(request.getUrl());
        RequestQueue queue = VolleyManager.getInstance(activity).getRequestQueue();
        queue.addRequestFinishedListener(done);
        portal.setAvailable(false);
        try {
            pager(activity).setCurrentItem(7);
            PortalTest.waitFor(() -> finished.toString().contains("page=3"));
        } finally {
            portal.setAvailable(true);
            queue.removeRequestFinishedListener(done);
        }
        // Moving the pager again re-asks for page 3, which now succeeds and adds the last two
        // deals for a total of 10.
        pager(activity).setCurrentItem(6);
        PortalTest.waitFor(() -> pager(activity).getAdapter().getCount() == 10);
    }

    @Test
    public void theDetailShowsContentsChipsAndExpiry() throws Exception {
        DealActivity_ activity = open(0, null, 101);
        View page = page(activity);
        assertEquals("Hydrating serum at -30%", text(page, R.id.text_header_title));
        ViewGroup contents = page.findViewById(R.id.layout_content);
        // Deal 101 has two content blocks; the first one's text is trimmed before comparing, so
        // spacing around it is ignored.
        assertEquals(2, contents.getChildCount());
        assertEquals("Apply morning and evening.", ((TextView) contents.getChildAt(0)).getText().toString().trim());
        assertTrue(text(page, R.id.text_deal_expire_soon).startsWith("Ends in"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_deal_available).getVisibility());

        // Category chips are shown with a "# " prefix, and clicking one opens the deal list deep
        // link with appid and categoryid.
        ViewGroup chips = page.findViewById(R.id.layout_categories);
        assertEquals("# Skin care", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        assertEquals(Uri.parse("beautiful://deallist?appid=1&categoryid=1"), shadowOf(activity).getNextStartedActivity().getData());

        // For deal 101 the offer opens in the app's web view, with the offer URL passed as
        // webview_url; for deal 104 the same click sends a VIEW intent instead, so the mode
        // follows the deal's data.
        page.findViewById(R.id.layout_deal_enable).performClick();
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("http://m.portal.example/world/offer/101.html", inApp.getStringExtra("webview_url"));

        DealActivity_ browser = open(0, null, 104);
        page(browser).findViewById(R.id.layout_deal_enable).performClick();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://m.portal.example/world/offer/104.html"), view.getData());
    }

    @Test
    public void theBottomBarFavoursLikesAndShares() throws Exception {
        DealActivity_ activity = open(0, null, 102);
        page(activity);
        // The favourite is saved asynchronously, so the wait checks that the deal row exists
        // before reading its flag.
        activity.findViewById(R.id.text_favorite).performClick();
        PortalTest.waitFor(() -> DatabaseManager.getInstance().getDealWithId(102) != null
                && DatabaseManager.getInstance().getDealWithId(102).isFavorite());

        TextView like = activity.findViewById(R.id.text_like);
        // The count is kept as text: the first click adds one and sets the like flag, and the
        // second click brings the original text back.
        String likes = like.getText().toString();
        like.performClick();
        PortalTest.waitFor(() -> !like.getText().toString().equals(likes));
        assertEquals(Integer.parseInt(likes) + 1, Integer.parseInt(like.getText().toString()));
        assertTrue(DatabaseManager.getInstance().getDealWithId(102).isLike());
        like.performClick();
        PortalTest.waitFor(() -> like.getText().toString().equals(likes));

        activity.findViewById(R.id.text_share).performClick();
        PortalTest.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The share is started for result through a chooser; the real send intent is wrapped in
        // its EXTRA_INTENT and carries the title followed by the deal URL.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lipstick duo http://m.portal.example/world/deal/102.html", share.getStringExtra(Intent.EXTRA_TEXT));
        // Returning RESULT_OK counts one share under appirater_share_deal in that preferences
        // file, read back with a default of 0.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(1, activity.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE)
                .getInt("appirater_share_deal", 0));
    }

    @Test
    public void dealsWithoutDatesTravelInAParcel() throws Exception {
        // A deal with no start or end date has to survive writeToParcel and CREATOR with both
        // dates still null.
        Deal deal = new Deal(new JSONObject("{\"dealID\":110,\"title\":\"Perfume samples\",\"categories\":[],"
                + "\"pictures\":[],\"stores\":[],\"contents\":[]}"));
        Parcel parcel = Parcel.obtain();
        deal.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading; otherwise createFromParcel would
        // start at the end of the written data.
        parcel.setDataPosition(0);
        Deal copy = Deal.CREATOR.createFromParcel(parcel);
        assertEquals("Perfume samples", copy.getTitle());
        assertNull(copy.getStartDate());
        assertNull(copy.getEndDate());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void storesShowOnTheMapAndInTheListByDistance() throws Exception {
        // A granted fine-location permission and a last known GPS fix give the store list a user
        // position to measure distances from.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location bastille = new Location(LocationManager.GPS_PROVIDER);
        bastille.setLatitude(48.8530);
        bastille.setLongitude(2.3690);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, bastille);

        DealActivity_ dealActivity = open(0, null, 101);
        // The stores button starts the store list, and the captured intent is then used to build
        // that screen directly.
        page(dealActivity).findViewById(R.id.text_show_stores_up).performClick();
        Intent intent = shadowOf(dealActivity).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<StoreListActivity> screen = Robolectric.buildActivity(StoreListActivity.class, intent).setup();
        StoreListActivity activity = screen.get();
        // The looper is idled once so the map view can set up, and again after getMapAsync because
        // the map is delivered on a later pass.
        shadowOf(Looper.getMainLooper()).idle();
        final List<GoogleMap> maps = new ArrayList<>();
        ((MapView) activity.findViewById(R.id.view_map)).getMapAsync(maps::add);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> markers = new ArrayList<>();
        // Each marker's title is collected; containsAll lets the map carry markers beyond the two
        // checked.
        for (Marker marker : maps.get(0).getMarkers()) {
            markers.add(marker.getTitle());
        }
        assertTrue(markers.containsAll(Arrays.asList("Aqualis Opera", "Aqualis Bastille")));

        ListView list = activity.findViewById(R.id.list_store);
        // Rows are sorted by distance from the set location, so the nearest store comes first with
        // its name, address, phone, hours and a distance.
        View first = list.getChildAt(0);
        assertEquals("Aqualis Bastille", text(first, R.id.text_name));
        assertEquals("3 rue de Lyon - 75012 Paris", text(first, R.id.text_address));
        assertEquals("0102030406", text(first, R.id.text_phone));
        assertTrue(text(first, R.id.text_hours).startsWith("Mon-Sun"));
        assertTrue(text(first, R.id.text_distance_value).length() > 0);

        // Clicking row 1 moves the map camera to that store, checked on latitude to within 0.0001
        // degrees.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(48.8720, maps.get(0).getCameraPosition().target.latitude, 0.0001);
        shadowOf(Looper.getMainLooper()).idle();
        // distances are now measured from the chosen store, which is 0 m away
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.text_distance_value).getVisibility());

        // the dialogs keep their store through a pause
        first.findViewById(R.id.text_phone).performClick();
        // The phone view is clicked twice before the pause and resume; the latest dialog's
        // positive button must still dial the first row's number.
        first.findViewById(R.id.text_phone).performClick();
        screen.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0102030406", call.getDataString());

        View address = list.getChildAt(1).findViewById(R.id.text_address);
        // The address dialog also outlasts the pause; its confirm starts navigation whose data
        // carries daddr with the second store's latitude.
        address.performClick();
        address.performClick();
        screen.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("daddr=48.872"));
    }

    @Test
    public void theReminderAddsACalendarEventAtTheChosenPlace() throws Exception {
        DealActivity_ dealActivity = open(0, null, 101);
        // The calendar button starts the reminder screen, built here from the captured intent.
        page(dealActivity).findViewById(R.id.layout_add_calendar).performClick();
        Intent intent = shadowOf(dealActivity).getNextStartedActivity();
        RemindActivity activity = Robolectric.buildActivity(RemindActivity.class, intent).setup().get();

        activity.findViewById(R.id.layout_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month; confirming the date dialog opens the time dialog,
        // which is why the looper is idled before fetching the latest dialog again.
        date.updateDate(2030, 5, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(R.id.layout_place).findViewById(R.id.spinner)).setSelection(1);
        // Validating is expected to insert one calendar event, recorded by the shadow content
        // resolver, and to finish the screen.
        shadowOf(activity).clickMenuItem(R.id.menu_validate);

        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getUri());
        assertEquals("Hydrating serum at -30%", insert.getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertEquals("Aqualis Bastille - 75012", insert.getContentValues().getAsString(CalendarContract.Events.DESCRIPTION));
        assertTrue(activity.isFinishing());
    }
}
