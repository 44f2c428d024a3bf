/*
 * Robolectric tests covering the rating prompt reached through the favourite button, the ad and
 * analytics requests made by the home, deal and list screens, and a Parcel round trip of a
 * SmartInfo. Ad and analytics calls are checked through the requests and hits their libraries
 * record in the test build.
 */
package com.calvifen.beautiful;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Looper;
import android.widget.TextView;

import com.calvifen.beautiful.controller.deal.DealActivity_;
import com.calvifen.beautiful.controller.deallist.DealListActivity_;
import com.calvifen.beautiful.controller.home.HomeActivity_;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.common.smart.object.SmartInfo;
import com.comscore.analytics.Census;
import com.smartadserver.android.library.ui.SASAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingAndAdsTest extends PortalTest {

    /**
     * Opens the deal screen for a single deal id and returns once the header title has text,
     * meaning the deal has loaded.
     */
    private static DealActivity_ openDeal(int dealId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealActivity_.class);
        intent.putIntegerArrayListExtra("deal_ids", new ArrayList<>(Arrays.asList(dealId)));
        final DealActivity_ deal = Robolectric.buildActivity(DealActivity_.class, intent).setup().get();
        waitFor(() -> deal.findViewById(R.id.text_header_title) != null
                && ((TextView) deal.findViewById(R.id.text_header_title)).getText().length() > 0);
        return deal;
    }

    @Test
    public void theRatingPromptShowsAtTheThirdFavouriteAndItsLoveOpensTheStore() throws Exception {
        DealActivity_ deal = openDeal(102);
        TextView favourite = deal.findViewById(R.id.text_favorite);
        // Four clicks must not show the prompt, but the fifth must. The test name calls that fifth
        // click the third favourite, which matches EVENTS_UNTIL_PROMPT of 3.
        for (int i = 0; i < 4; i++) {
            favourite.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        favourite.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        // The love button must open the store page built from the package name.
        prompt.findViewById(com.calvifen.common.appirater.R.id.appirater_love_button).performClick();
        assertEquals("market://details?id=com.calvifen.beautiful", shadowOf(deal).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsAndAnalyticsReachTheirStandIns() throws Exception {
        // Taken before the launch, so any increase shows that this launch reported a start.
        int starts = Census.getInstance().getStartCount();
        Robolectric.buildActivity(HomeActivity_.class).setup();
        // Waits for both the tag feed request and the start report, since both arrive
        // asynchronously.
        waitFor(() -> portal.getRequests().contains("GET http://m.portal.example/world/feed/gettag__n=btfandfrsas.html")
                && Census.getInstance().getStartCount() > starts);
        // The home screen's ad request must be recorded under this path.
        assertTrue(SASAdView.getRequests().contains("402/401/12167"));
        assertTrue(gaHit("tutorial", "&t", "screenview"));

        openDeal(101);
        // Idles the main looper so the deal screen's queued ad requests run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SASAdView.getRequests().contains("402/403/12162"));
        assertTrue(SASAdView.getRequests().contains("402/403/12163"));
        // The deal page hit carries the deal's title and id in custom dimension 3.
        assertTrue(gaHit("dealpage", "&cd3", "Hydrating serum at -30% (101)"));

        Robolectric.buildActivity(DealListActivity_.class).setup();
        // The list screen's ad request arrives asynchronously, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> SASAdView.getRequests().contains("402/404/12161"));
    }

    @Test
    public void aParcelledSmartInfoKeepsItsLocationAndFormats() {
        SmartInfo info = new MockSmartInfo(MockSmartInfo.SmartType.DEALPAGE);
        Location location = new Location("gps");
        location.setLatitude(48.85);
        info.setLocation(location);
        info.setFormatNative1(12164);
        info.setFormatNative2(12165);
        info.setFormatNetmetrix(12166);
        // writeParcelable stores the class name with the data, and the position is reset to 0
        // before reading back.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(info, 0);
        parcel.setDataPosition(0);
        SmartInfo copy = parcel.readParcelable(SmartInfo.class.getClassLoader());
        assertEquals(48.85, copy.getLocation().getLatitude(), 0);
        // The interstitial format is not set in this test, so the copy must carry the value the
        // object got when it was built.
        assertEquals(Arrays.asList(12164, 12165, 12166, 12167),
                Arrays.asList(copy.getFormatNative1(), copy.getFormatNative2(), copy.getFormatNetmetrix(), copy.getFormatInterstitial()));
    }
}
