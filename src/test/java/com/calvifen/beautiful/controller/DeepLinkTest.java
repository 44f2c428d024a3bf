package com.calvifen.beautiful.controller;

import android.content.Intent;
import android.net.Uri;

import com.calvifen.beautiful.PortalTest;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.deal.DealActivity_;
import com.calvifen.beautiful.controller.deallist.DealListActivity_;
import com.calvifen.beautiful.controller.deallist.DealListEnum;
import com.calvifen.beautiful.controller.home.HomeActivity_;
import com.calvifen.beautiful.controller.params.ParamsActivity_;
import com.calvifen.beautiful.controller.webview.ExpertClubWebViewActivity_;
import com.calvifen.beautiful.controller.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends PortalTest {


    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static String screen(String uri) {
        // resolveActivity returns null for a link that no activity handles, so an unmatched host
        // fails here with a null pointer rather than a failed assertion.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link(uri), 0).activityInfo.name;
    }

    @Test
    public void eachHostOpensItsScreen() {
        assertEquals(HomeActivity_.class.getName(), screen("beautiful://home"));
        assertEquals(DealListActivity_.class.getName(), screen("beautiful://deallist?categoryid=3"));
        assertEquals(DealListActivity_.class.getName(), screen("beautiful://favorite"));
        assertEquals(DealActivity_.class.getName(), screen("beautiful://deal?dealid=103"));
        assertEquals(ParamsActivity_.class.getName(), screen("beautiful://params"));
        // The web view hosts take their target page as a URL-encoded url parameter; the full and
        // light hosts both resolve to the same activity.
        assertEquals(WebViewActivity.class.getName(), screen("beautiful://fullwebview?url=http%3A%2F%2Fm.portal.example%2Fa.html"));
        assertEquals(WebViewActivity.class.getName(), screen("beautiful://lightwebview?url=http%3A%2F%2Fm.portal.example%2Fa.html"));
        assertEquals(ExpertClubWebViewActivity_.class.getName(), screen("beautiful://menuwebview?url=http%3A%2F%2Fm.portal.example%2Fa.html"));
    }

    @Test
    public void theLinksQueryReachesTheScreen() throws Exception {
        DealListActivity_ list = Robolectric.buildActivity(DealListActivity_.class, link("beautiful://deallist?categoryid=3")).setup().get();
        // A list started from a link reports isFromDeeplink and takes its category id from the
        // categoryid query value.
        assertTrue(list.isFromDeeplink());
        assertEquals(3, list.getCategoryId());
        // The favorite host needs no query: it sets the FAVORITE list type and the favourites
        // title.
        DealListActivity_ favourites = Robolectric.buildActivity(DealListActivity_.class, link("beautiful://favorite")).setup().get();
        assertEquals(DealListEnum.FAVORITE, favourites.getDealListType());
        assertEquals(favourites.getString(R.string.all_my_favorite), favourites.getTitle().toString());

        // The deal host loads deal 103 by its dealid, so the title is polled until the fetched
        // deal is shown.
        DealActivity_ deal = Robolectric.buildActivity(DealActivity_.class, link("beautiful://deal?dealid=103")).setup().get();
        PortalTest.waitFor(() -> deal.findViewById(R.id.text_header_title) != null
                && "Summer fragrance".equals(((android.widget.TextView) deal.findViewById(R.id.text_header_title)).getText().toString()));
    }
}
