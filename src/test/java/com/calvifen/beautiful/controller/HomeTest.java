/*
 * Robolectric tests of the home screen that build a fresh activity before each test. Each test
 * then waits until the deal header and the product rows have been filled from the portal's
 * responses, and checks the shown texts, the intents started by taps, and the tutorial overlay.
 * The small helpers read a text view by id, or a row of an item holder layout by its index. The
 * tutorial tests expect the tutorial to be visible on the first start in a fresh test environment.
 */
package com.calvifen.beautiful.controller;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.calvifen.beautiful.PortalTest;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.deal.DealActivity_;
import com.calvifen.beautiful.controller.home.HomeActivity_;
import com.calvifen.beautiful.controller.webview.WebViewActivity;
import com.calvifen.common.request.VolleyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PortalTest {
    /**
     * The restart test replaces this with the activity that was restarted, so that waitForHome
     * checks that instance.
     */
    private HomeActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // setup() runs create, start and resume, so the views and the first loads exist before any
        // test body runs.
        activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        return view.getText().toString();
    }

    /**
     * The holder must be a ViewGroup, and getChildAt returns null past the last child, so itemName
     * on a missing row fails with a NullPointerException rather than an assertion.
     */
    private View item(int holderId, int index) {
        return ((ViewGroup) activity.findViewById(holderId)).getChildAt(index);
    }

    private String itemName(int holderId, int index) {
        return ((TextView) item(holderId, index).findViewById(R.id.expert_club_item_product_name)).getText().toString();
    }

    private void waitForHome() throws Exception {
        // Both the product holder and the deal title must be filled, so that no test reads one of
        // them while it is still empty.
        PortalTest.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.layout_product_items_holder)).getChildCount() > 0
                && text(R.id.home_deal_title).length() > 0);
    }

    @Test
    public void homeShowsTheFeaturedDealTestsAndProducts() throws Exception {
        waitForHome();
        assertEquals("Lipstick duo", text(R.id.home_deal_title));
        assertEquals("Spring colours", text(R.id.home_deal_subtitle));
        assertEquals("Rose day cream", itemName(R.id.layout_tests_items_holder, 0));
        assertEquals("Tests of the week", text(R.id.home_tests_title));
        ViewGroup products = activity.findViewById(R.id.layout_product_items_holder);
        // Exactly one product row is expected, not just a first one.
        assertEquals(1, products.getChildCount());
        assertEquals("Argan hair oil", itemName(R.id.layout_product_items_holder, 0));
    }

    @Test
    public void whatALeaveCancelledLoadsOnReturn() throws Exception {
        // The requests wait in the queue until the screen has been left
        RequestQueue queue = VolleyManager.getInstance(activity).getRequestQueue();
        // With the queue stopped, nothing the new screen asks for can complete while it is still
        // in front.
        queue.stop();
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class).setup();
        // The screen is left while its requests are still pending in the stopped queue.
        home.pause().stop();
        queue.start();
        // Coming back must issue the loads again; if it does not, waitForHome never sees filled
        // views.
        home.restart().resume();
        activity = home.get();
        waitForHome();
    }

    @Test
    public void tapsOpenTheDealPagerAndTheWebPages() throws Exception {
        waitForHome();
        View header = activity.findViewById(R.id.home_top_layout);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point (10, 10) inside the header form a tap, which is sent
        // as touch events rather than through performClick.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // getNextStartedActivity hands out started intents in order and consumes them, so each
        // call below returns the one just started.
        Intent deal = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealActivity_.class.getName(), deal.getComponent().getClassName());
        // The deal pager receives a list holding only the featured deal id 102, plus a next-page
        // URL ending in page_size=15.
        assertEquals(Collections.singletonList(102), deal.getIntegerArrayListExtra("deal_ids"));
        assertTrue(deal.getStringExtra("deal_url_next").endsWith("page_size=15"));

        item(R.id.layout_tests_items_holder, 0).findViewById(R.id.expert_club_item_test_button).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("http://m.portal.example/world/clubexpert/test/501.html", test.getStringExtra("webview_url"));
        item(R.id.layout_product_items_holder, 0).findViewById(R.id.expert_club_layout).performClick();
        assertEquals("http://m.portal.example/world/clubexpert/product/502.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
    }

    @Test
    public void tutorialShowsItsThreePagesOnTheFirstStartOnly() throws Exception {
        // On a first start the tutorial covers the screen and the action bar is hidden.
        assertTrue(activity.isTutoVisible());
        assertFalse(activity.getSupportActionBar().isShowing());
        ViewPager pages = activity.findViewById(R.id.viewPager);
        assertEquals(3, pages.getAdapter().getCount());
        View close = activity.findViewById(R.id.tuto_close_button);
        // The close button stays invisible until the last of the three pages, index 2, is shown.
        assertEquals(View.INVISIBLE, close.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tuto_container).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        // A second home screen built after the close shows no tutorial, so the dismissal lasts
        // beyond the closed instance.
        assertFalse(Robolectric.buildActivity(HomeActivity_.class).setup().get().isTutoVisible());
    }

    @Test
    public void backClosesTheTutorialAndShowsTheToolbar() {
        // With the tutorial open, back closes the tutorial instead of finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.tuto_container).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
