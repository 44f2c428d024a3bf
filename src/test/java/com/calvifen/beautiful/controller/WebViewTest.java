package com.calvifen.beautiful.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvifen.beautiful.PortalTest;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.webview.ExpertClubWebViewActivity_;
import com.calvifen.beautiful.controller.webview.WebViewActivity;
import com.calvifen.beautiful.controller.webview.WebViewEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends PortalTest {
    /**
     * PAGE and the two links are pages on the portal host, so a full page loads them in place.
     */
    private static final String PAGE = "http://m.portal.example/world/clubexpert/test/501.html";
    private static final String LINK = "http://m.portal.example/world/clubexpert/test/502.html";
    private static final String OTHER_LINK = "http://m.portal.example/world/clubexpert/test/503.html";


    /**
     * The type is passed as its ordinal, not as the enum itself.
     */
    private static WebViewActivity open(WebViewEnum type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("webview_url", PAGE);
        intent.putExtra("webview_title", "Rose day cream");
        intent.putExtra("webview_ga_screen", "webview_test");
        intent.putExtra("webview_type", type.ordinal());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String loaded(WebView webView) {
        // This is only the most recent URL given to loadUrl, so going back or forward counts only
        // if it calls loadUrl.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void aFullPageKeepsItsHistoryForTheMenu() {
        WebViewActivity activity = open(WebViewEnum.FULL_WEBVIEW);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(PAGE, loaded(webView));
        assertEquals("Rose day cream", activity.getTitle().toString());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client returns true and loads the link itself, which adds it to the history that the
        // menu walks.
        assertTrue(client.shouldOverrideUrlLoading(webView, LINK));
        assertEquals(LINK, loaded(webView));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.backward));
        assertEquals(PAGE, loaded(webView));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.forward));
        assertEquals(LINK, loaded(webView));
        // After a load from outside the history, refresh still reloads LINK, so refresh follows
        // the activity's own history entry, not the web view's current URL.
        webView.loadUrl("about:blank");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(LINK, loaded(webView));
        // a new link after going back drops the pages ahead
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.backward));
        // Going back to PAGE and then to OTHER_LINK leaves OTHER_LINK ahead, not LINK.
        client.shouldOverrideUrlLoading(webView, OTHER_LINK);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.forward));
        assertEquals(OTHER_LINK, loaded(webView));

        // The error view is found by id on the activity because it is in the activity's own
        // layout.
        assertAFailedPageKeepsItsErrorView(webView, activity.findViewById(R.id.layout_refresh));
    }

    /** The error view stays when the failed load still reaches 100%, until a new load starts. */
    private static void assertAFailedPageKeepsItsErrorView(WebView webView, View errorView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page fails during its load: the host lookup error arrives between the start and the
        // 100% progress.
        client.onPageStarted(webView, LINK, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "No network", LINK);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // A new start clears the error state, so the next 100% shows the web view again and hides
        // the error view.
        client.onPageStarted(webView, LINK, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void aLinkFromOutsideOpensOnlyThePortalsPages() {
        // The page URL is encoded so that its own slashes and dots stay inside the url parameter.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("beautiful://fullwebview?url=" + Uri.encode(PAGE)))).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(PAGE, loaded(page.findViewById(R.id.webview)));

        // The portal's host name appears only in the path of this URL, and the page is still
        // refused, so the check is not a substring match on the whole URL.
        String elsewhere = "http://pages.example/portal.example.html";
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("beautiful://fullwebview?url=" + Uri.encode(elsewhere)))).setup().get();
        assertTrue(other.isFinishing());
        // The refused URL is never loaded, even while the activity finishes.
        assertNotEquals(elsewhere, loaded(other.findViewById(R.id.webview)));
        // The menuwebview link is refused in the same way.
        ExpertClubWebViewActivity_ club = Robolectric.buildActivity(ExpertClubWebViewActivity_.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("beautiful://menuwebview?url=" + Uri.encode(elsewhere)))).setup().get();
        assertTrue(club.isFinishing());
    }

    @Test
    public void aLightPageOpensItsLinksOutside() {
        WebViewActivity activity = open(WebViewEnum.LIGHT_WEBVIEW);
        WebView webView = activity.findViewById(R.id.webview);
        // A light page does not load the link: it starts an outside VIEW intent for it and keeps
        // PAGE.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LINK);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(LINK), outside.getData());
        assertEquals(PAGE, loaded(webView));
    }

    @Test
    public void theExpertClubOpensItsPageBesideTheDrawer() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("beautiful://menuwebview?url="
                + Uri.encode("http://m.portal.example/world/clubexpert/index.html") + "&title=Expert%20Club&googletag=expert_club"));
        // The package manager resolves a menuwebview link to the expert club activity, so that
        // activity's intent filter must accept this scheme and host.
        assertEquals(ExpertClubWebViewActivity_.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ExpertClubWebViewActivity_ activity = Robolectric.buildActivity(ExpertClubWebViewActivity_.class, link).setup().get();
        // The main looper is run so that work posted during setup, such as the menu fragment, is
        // done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://m.portal.example/world/clubexpert/index.html", loaded(webView));
        // The left menu is added under the tag leftMenuFragment, and its list view is part of this
        // screen.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("leftMenuFragment"));
        assertNotNull(activity.findViewById(R.id.menu_list_view));
        // Here the error view is looked up next to the web view, in its parent layout.
        assertAFailedPageKeepsItsErrorView(webView, ((View) webView.getParent()).findViewById(R.id.layout_refresh));
    }
}
