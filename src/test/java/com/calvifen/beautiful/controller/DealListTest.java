/*
 * Drives the deal list screen, which is opened by a view deep link, against the stubbed portal and
 * the local database. Helpers open the screen, unwrap its adapter, read the deal ids it holds and
 * wait for a given count, because loading is asynchronous. swipe and touch replay a finger gesture
 * on one row, so the adapter's own swipe handling runs. The tests cover paged loading up to a
 * category's total, a retry after a failed load, favouring and liking by swipe, offline reading
 * from the database and the header row on large screens.
 */
package com.calvifen.beautiful.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.beautiful.PortalTest;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.adapter.SwipeDealListAdapter;
import com.calvifen.beautiful.controller.deallist.DealListActivity_;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Deal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealListTest extends PortalTest {


    /**
     * Builds and resumes the screen with a VIEW intent whose data is the given link, the same way
     * a deep link starts it.
     */
    private static DealListActivity_ open(String link) {
        return Robolectric.buildActivity(DealListActivity_.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static ListView list(DealListActivity_ activity) {
        return activity.findViewById(R.id.list_content);
    }

    /**
     * A list with header views returns a HeaderViewListAdapter wrapper from getAdapter, and
     * unwrapping it reaches the deal adapter; the cast throws if the inner adapter is of another
     * type.
     */
    private static SwipeDealListAdapter adapter(DealListActivity_ activity) {
        android.widget.ListAdapter adapter = list(activity).getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (SwipeDealListAdapter) adapter;
    }

    /**
     * Returns an empty list while no adapter is set, so a waitFor poll can run before the first
     * load without failing.
     */
    private static List<Integer> dealIds(DealListActivity_ activity) {
        List<Integer> ids = new ArrayList<>();
        if (adapter(activity) != null) {
            for (Deal deal : adapter(activity).getItems()) {
                ids.add(deal.getDealId());
            }
        }
        return ids;
    }

    /**
     * Polls until exactly count deals are shown; the check is an equality, so it relies on loading
     * stopping at that number.
     */
    private static void waitForDeals(final DealListActivity_ activity, final int count) throws Exception {
        PortalTest.waitFor(() -> dealIds(activity).size() == count);
    }

    /** A finger moving along a row of the list, as a user swipes it. */
    private static void swipe(ListView list, int position, float dx) {
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition; a row scrolled off screen gives null and the next lines would
        // throw.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] location = new int[2];
        // The list's screen position, which touch uses to build raw coordinates and then shift
        // back to list-local ones.
        list.getLocationOnScreen(location);
        // The gesture starts at the row's horizontal centre and moves by dx: the tests pass -200
        // (left) to favour and 200 (right) to like.
        float x = list.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // All four events share one timestamp; the two moves split the distance in half, so the
        // swipe logic sees movement before the finger lifts.
        touch(list, time, MotionEvent.ACTION_DOWN, x, y, location);
        touch(list, time, MotionEvent.ACTION_MOVE, x + dx / 2, y, location);
        touch(list, time, MotionEvent.ACTION_MOVE, x + dx, y, location);
        touch(list, time, MotionEvent.ACTION_UP, x + dx, y, location);
        // Advances the main looper by one second so that animations and callbacks posted by the
        // swipe finish before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(ListView list, long time, int action, float x, float y, int[] location) {
        // obtain takes raw coordinates, so the list's screen offset is added first and then
        // removed by offsetLocation, which leaves list-local x and y.
        MotionEvent event = MotionEvent.obtain(time, time, action, x + location[0], y + location[1], 0);
        event.offsetLocation(-location[0], -location[1]);
        list.dispatchTouchEvent(event);
    }

    /**
     * Reads the text of the toast view in the activity's own layout, where the swipe results are
     * reported.
     */
    private static String toast(DealListActivity_ activity) {
        return ((TextView) activity.findViewById(R.id.text_toast)).getText().toString();
    }

    @Test
    public void aCategoryLoadsItsPagesUntilItsTotal() throws Exception {
        // Category 1 arrives in pages: four deals in the order shown, and the page=2 request
        // proves a second page was fetched.
        DealListActivity_ activity = open("beautiful://deallist?categoryid=1");
        waitForDeals(activity, 4);
        assertEquals(java.util.Arrays.asList(101, 107, 109, 104), dealIds(activity));
        assertTrue(portal.getRequests().contains(
                "GET http://m.portal.example/world/api/deal?appversion=btfandfrsas&categoryID=1&page=2"));

        // Selecting spinner position 0 switches to another list, which is expected to grow to ten
        // deals.
        activity.getSpinner().setSelection(0);
        waitForDeals(activity, 10);
    }

    @Test
    public void afterAFailedLoadTheRetryLoadsAgain() throws Exception {
        DealListActivity_ activity = open("beautiful://deallist?categoryid=3");
        waitForDeals(activity, 3);
        // With the portal stub unavailable, the load started by the spinner change has to fail and
        // show the error text.
        portal.setAvailable(false);
        try {
            activity.getSpinner().setSelection(1);
            PortalTest.waitFor(() -> activity.findViewById(R.id.text_error).getVisibility() == View.VISIBLE);
        } finally {
            portal.setAvailable(true);
        }
        // The refresh button on the error view reloads the selected list, which is then expected
        // to hold four deals.
        activity.findViewById(R.id.button_refresh_clever).performClick();
        waitForDeals(activity, 4);
        // once all are loaded, a pull to refresh loads them again
        SwipeDealListAdapter loaded = adapter(activity);
        // A pull to refresh installs a new adapter, so comparing identity with the earlier one
        // tells a fresh load apart from the old list, which also shows four deals.
        activity.getContentFragment().onRefresh();
        PortalTest.waitFor(() -> adapter(activity) != loaded && dealIds(activity).size() == 4);
    }

    @Test
    public void swipesFavourAndLikeADealAndTheFavouritesListShowsIt() throws Exception {
        DealListActivity_ activity = open("beautiful://deallist?categoryid=2");
        waitForDeals(activity, 3);
        // A left swipe on row 0 favours deal 102 and writes the flag before returning, so no wait
        // is needed; the right swipe on row 1 likes deal 105 asynchronously, hence the wait on the
        // toast before checking the flag and a count of 10.
        swipe(list(activity), 0, -200);
        assertEquals("Lipstick duo was added to your favorites", toast(activity));
        assertTrue(DatabaseManager.getInstance().getDealWithId(102).isFavorite());

        swipe(list(activity), 1, 200);
        PortalTest.waitFor(() -> toast(activity).equals("You like Mascara test"));
        assertTrue(DatabaseManager.getInstance().getDealWithId(105).isLike());
        assertEquals(10, DatabaseManager.getInstance().getDealWithId(105).getLikes());

        // The favourites link shows only deal 102; a left swipe there unfavours it, and with the
        // list now empty the error layout appears.
        DealListActivity_ favourites = open("beautiful://favorite");
        assertEquals(java.util.Collections.singletonList(102), dealIds(favourites));
        swipe(list(favourites), 0, -200);
        assertFalse(DatabaseManager.getInstance().getDealWithId(102).isFavorite());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.layout_error).getVisibility());
        // a magnetic swipe still likes
        adapter(activity).enableMagnetism(true, 20);
        // The id of the third row is read before the swipe, so the wait checks the deal that row
        // actually held.
        int third = dealIds(activity).get(2);
        swipe(list(activity), 2, 200);
        PortalTest.waitFor(() -> DatabaseManager.getInstance().getDealWithId(third).isLike());
    }

    @Test
    public void offlineTheListComesFromTheDatabaseAndStillFavours() throws Exception {
        // After PortalTest.offline() the first screen finds nothing and shows the no-connection
        // message; once a deal is stored in the database, a second screen lists it and can still
        // favour it.
        PortalTest.offline();
        DealListActivity_ empty = open("beautiful://deallist");
        assertEquals(empty.getString(R.string.error_no_internet_connection),
                ((TextView) empty.findViewById(R.id.text_error)).getText().toString());

        DatabaseManager.getInstance().createOrUpdateDeal(new Deal(new JSONObject("{\"dealID\":7,\"title\":\"Stored\","
                + "\"categories\":[{\"categoryID\":2,\"name\":\"Make-up\"}],\"pictures\":[],\"stores\":[],\"contents\":[]}")));
        DealListActivity_ activity = open("beautiful://deallist");
        waitForDeals(activity, 1);
        swipe(list(activity), 0, -200);
        assertTrue(DatabaseManager.getInstance().getDealWithId(7).isFavorite());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensHeadTheListWithTheFirstDeal() throws Exception {
        // Under the large qualifier only the first row carries a description view, so the first
        // deal heads the list in a fuller layout.
        DealListActivity_ activity = open("beautiful://deallist?categoryid=2");
        waitForDeals(activity, 3);
        assertNotNull(list(activity).getChildAt(0).findViewById(R.id.text_description));
        assertEquals(null, list(activity).getChildAt(1).findViewById(R.id.text_description));
    }
}
