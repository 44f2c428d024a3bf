/*
 * Shows one web page in a WebView, set up from Intent extras or deeplink query parameters, in one
 * of the two WebViewEnum modes. In full mode, links load in place and a hand-kept pair of back and
 * forward URL stacks drives the backward and forward menu items. In light mode, http and https
 * links are handed to another app. The web view and chrome clients switch the screen between
 * loading, content, error (swipe to refresh) and fullscreen video through the show*View helpers.
 * The pageFailed flag, shared between the two clients, lets a failed load keep its error view. The
 * user agent is extended with the app's version strings before the first load.
 */
package com.calvifen.beautiful.controller.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.global.BeautifulActivity;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.beautiful.util.UrlHelper;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.aufcommon.deeplink.DeeplinkListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Locale;

public class WebViewActivity extends BeautifulActivity implements SwipeRefreshLayout.OnRefreshListener, DeeplinkListener {

    public final static String INTENT_WEBVIEW_TYPE = "webview_type";
    public final static String INTENT_WEBVIEW_TITLE = "webview_title";
    public final static String INTENT_WEBVIEW_URL = "webview_url";
    public final static String INTENT_WEBVIEW_GA_SCREEN = "webview_ga_screen";
    public final static String INTENT_WEBVIEW_SMART = "webview_smart";
    private String title;
    private WebViewEnum webViewType;
    private String currentUrl;
    /**
     * backUrl and forwardUrl are stacks whose last element is the top. Only FULL_WEBVIEW mode
     * fills them, and they are kept apart from the WebView's own history.
     */
    private ArrayList<String> backUrl = new ArrayList<>();
    private ArrayList<String> forwardUrl = new ArrayList<>();
    private WebView webView;
    private String gaScreen;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private myWebViewClient mWebViewClient;
    private myWebChromeClient mWebChromeClient;
    private FrameLayout videoView;
    /**
     * The fullscreen view the page handed over through onShowCustomView; it is non-null exactly
     * while that view is showing.
     */
    private View mCustomView;
    /**
     * Holds the extended user agent built by getWebviewVersionInfo; as a field, it keeps its value
     * across calls.
     */
    private String alreadySetUA;
    /**
     * Set by onReceivedError and cleared by onPageStarted; onProgressChanged reads it so that a
     * failed load is not replaced by the content view.
     */
    private boolean pageFailed;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        View viewToolbar = findViewById(R.id.toolbar);
        if (viewToolbar != null && viewToolbar instanceof Toolbar) {
            toolbar = (Toolbar) viewToolbar;
            setSupportActionBar(toolbar);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.webview);

        // Hides the web, refresh and video views before anything loads; the progress bar is not
        // changed.
        showLoadingView();

        // When fromDeeplink is set, these fields keep what onDeeplinkReceive assigned; otherwise
        // they are read from the Intent.
        if (! fromDeeplink) {
            final Intent i = getIntent();
            title = i.hasExtra(INTENT_WEBVIEW_TITLE) ? i.getStringExtra(INTENT_WEBVIEW_TITLE) : null;
            currentUrl = i.getStringExtra(INTENT_WEBVIEW_URL);
            // The stored number indexes WebViewEnum.values(): a missing extra gives 0
            // (LIGHT_WEBVIEW), 1 gives FULL_WEBVIEW, and any other value throws
            // ArrayIndexOutOfBoundsException.
            webViewType = WebViewEnum.values()[i.getIntExtra(INTENT_WEBVIEW_TYPE, WebViewEnum.LIGHT_WEBVIEW.ordinal())];
            gaScreen = i.getStringExtra(INTENT_WEBVIEW_GA_SCREEN);
            smartInfo = i.getParcelableExtra(INTENT_WEBVIEW_SMART);
        }

        if (smartInfo == null) smartInfo = new MockSmartInfo(null);

        // Only an explicit title is applied now; onPageFinished later sets the page's own title.
        if (title != null) setTitle(title);

        getWebviewVersionInfo();

        getWebviewVersionInfo();

        getWebviewVersionInfo();

        webView.getSettings().setJavaScriptEnabled(true);

        videoView = (FrameLayout) findViewById(R.id.customViewContainer);
        mWebViewClient = new myWebViewClient();
        webView.setWebViewClient(mWebViewClient);
        mWebChromeClient = new myWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(true);

        // Runs again right before the first load, so that request goes out with the extended user
        // agent.
        getWebviewVersionInfo();

        webView.loadUrl(currentUrl);


        // The status bar is tinted transparent, and the navigation bar is left untinted.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(false);
        tintManager.setTintColor(ContextCompat.getColor(this, R.color.transparent));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The getDrawable overload that takes a Theme exists only from Lollipop; older versions
        // use the overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable upArrow =getResources().getDrawable(R.drawable.ic_close_white,getTheme());
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow =getResources().getDrawable(R.drawable.ic_close_white);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the given screen name on every resume; onPageFinished also reports once for each
        // finished page.
        GATracker.sendScreen(this, gaScreen);
        // The WebView's onResume and onPause follow the activity's own, pausing and resuming the
        // page along with it.
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The clients are detached before destroy, so no late callback reaches this activity's
        // views.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        webView = null;
        super.onDestroy();
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }
    public void hideCustomView() {
        // Calls the chrome client directly, which restores the web view and tells the page its
        // custom view is hidden.
        this.mWebChromeClient.onHideCustomView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen while a video is fullscreen hides the video, just as closing it
        // would.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        MenuItem back = menu.findItem(R.id.backward);
        // Back and forward appear only in full mode and only while their stack holds a URL;
        // refresh appears in full mode whatever the stacks hold. The supportInvalidateOptionsMenu
        // calls elsewhere rebuild the menu so these tests run again.
        if (back != null && webViewType == WebViewEnum.FULL_WEBVIEW && ! backUrl.isEmpty()) {
            back.setVisible(true);
        }
        MenuItem forward = menu.findItem(R.id.forward);
        if (forward != null && webViewType == WebViewEnum.FULL_WEBVIEW && ! forwardUrl.isEmpty()) {
            forward.setVisible(true);
        }
        MenuItem refresh = menu.findItem(R.id.refresh);
        if (refresh != null && webViewType == WebViewEnum.FULL_WEBVIEW) {
            refresh.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button, shown as a close icon, ends the activity instead of stepping
                // back a page.
                finish();
                result = true;
                break;

            case R.id.backward:
                if (! backUrl.isEmpty()) {
                    // For example, at page B reached from A, backUrl is [A] and forwardUrl is [].
                    // Backward makes forwardUrl [B], currentUrl A and backUrl []. Forward reverses
                    // each of these steps.
                    forwardUrl.add(currentUrl);
                    currentUrl = backUrl.get(backUrl.size()-1);
                    backUrl.remove(backUrl.size()-1);
                    webView.loadUrl(currentUrl);
                }
                supportInvalidateOptionsMenu();
                result = true;
                break;

            case R.id.forward:
                if (! forwardUrl.isEmpty()) {
                    backUrl.add(currentUrl);
                    currentUrl = forwardUrl.get(forwardUrl.size()-1);
                    forwardUrl.remove(forwardUrl.size()-1);
                    webView.loadUrl(currentUrl);
                }
                supportInvalidateOptionsMenu();
                result = true;
                break;

            case R.id.refresh:
                // Refresh reloads currentUrl without changing either stack.
                if (currentUrl != null) webView.loadUrl(currentUrl);
                supportInvalidateOptionsMenu();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {
        WebViewEnum webViewType;

        // This is a substring test: a deeplink containing the full-webview host anywhere selects
        // FULL_WEBVIEW, and any other deeplink gives LIGHT_WEBVIEW.
        if (deeplink.contains(getString(R.string.deeplink_host_full_webview))) {
            webViewType = WebViewEnum.FULL_WEBVIEW;
        } else {
            webViewType = WebViewEnum.LIGHT_WEBVIEW;
        }

        this.webViewType = webViewType;
        // Only the url, title and googletag query parameters are read; the rest of the deeplink is
        // ignored.
        currentUrl = Uri.parse(deeplink).getQueryParameter("url");
        // Only the portal's own pages open in this script-enabled view: a link to another address closes it
        if (!UrlHelper.isPortalPage(currentUrl)) {
            currentUrl = null;
            // finish() does not end this method, so title, gaScreen and smartInfo are still
            // assigned below.
            finish();
        }
        title = Uri.parse(deeplink).getQueryParameter("title");
        gaScreen = Uri.parse(deeplink).getQueryParameter("googletag");
        smartInfo = new MockSmartInfo(null);
    }

    private void getWebviewVersionInfo() {
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends "; appVersion; versionName" only when the agent contains neither string. For
        // example, agent U with versions a and v becomes "U; a; v", and a later call finds them
        // and leaves the agent unchanged.
        if (!userAgent.contains(BeautifulApplication.getInstance().getCommonProvider().getAppVersion()) && !userAgent.contains(BeautifulApplication.getInstance().getVersionName())) {
            webView.getSettings().setUserAgentString(userAgent + "; " + BeautifulApplication.getInstance().getCommonProvider().getAppVersion() + "; " + BeautifulApplication.getInstance().getVersionName());
        }
        // The same test, repeated to store the extended string. When the agent already carries a
        // version, the field keeps whatever an earlier call stored.
        if (!userAgent.contains(BeautifulApplication.getInstance().getCommonProvider().getAppVersion()) && !userAgent.contains(BeautifulApplication.getInstance().getVersionName())) {
            alreadySetUA = userAgent + "; " + BeautifulApplication.getInstance().getCommonProvider().getAppVersion() + "; " + BeautifulApplication.getInstance().getVersionName();
        }
        // Clearing the agent to null, the WebView default, and then applying alreadySetUA makes
        // the stored string the one in effect.
        webView.getSettings().setUserAgentString(null);
        webView.getSettings().setUserAgentString(alreadySetUA);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; page history is handled in onKeyDown, which sees the back key first.
        this.finish();
    }

    @Override
    public void onRefresh() {
        // Swipe to refresh, offered while the error view shows, reloads currentUrl and stops the
        // spinner at once instead of waiting for the page.
        showLoadingView();
        webView.loadUrl(currentUrl);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Routes link taps according to webViewType and records when a load starts, finishes or fails.
     */
    class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // In full mode, every link loads in place and becomes a new history entry: the current
            // URL goes onto backUrl and forwardUrl is cleared, as in a browser after following a
            // link.
            if (webViewType == WebViewEnum.FULL_WEBVIEW) {
                backUrl.add(currentUrl);
                forwardUrl.clear();
                currentUrl = url;
                view.loadUrl(currentUrl);
                supportInvalidateOptionsMenu();
            } else {
                // The scheme strings are matched anywhere in the lowercased URL, not only as a
                // prefix. Matching links open in another app through ACTION_VIEW; any other link
                // goes to the default handling, which lets the WebView load it.
                String urlString = url.toLowerCase(Locale.getDefault());
                if (urlString.contains("http://") || urlString.contains("https://")) {
                    Uri uri = Uri.parse(url);
                    Intent intent =
                            new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    return super.shouldOverrideUrlLoading(view,url);
                }
            }
            // Returning true tells the WebView that this link was handled here.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load starts out unfailed, so a retry after an error can reach the content
            // view.
            pageFailed = false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebViewActivity.this.setTitle(view.getTitle());
            // When no screen name was given, the page title is used as the screen name.
            GATracker.sendScreen(WebViewActivity.this, TextUtils.isEmpty(gaScreen) ? view.getTitle() : gaScreen);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only errors with a description switch to the error view, and getApplicationContext
            // is checked before any view is touched.
            if (description != null){
                pageFailed = true;
                if (getApplicationContext() != null) showErrorView();
            }

        }
    }

    class myWebChromeClient extends WebChromeClient {

        private Bitmap     mDefaultVideoPoster;
        private View       mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // The orientation hint is dropped, so both overloads share one path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // Only one custom view can show at a time: a second request is declined by reporting
            // it hidden at once.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomView = view;
            webView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.addView(view);
            // The callback is kept so that onHideCustomView can tell the page that fullscreen has
            // ended.
            customViewCallback = callback;
            showVideoView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // a failed page keeps its error view, from which it can be loaded again
            if (newProgress >= 100 && !pageFailed) {
                // Progress reaches 100 on both success and failure, so pageFailed decides whether
                // the content view appears.
                WebViewActivity.this.showContentView();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public View getVideoLoadingProgressView()
        {
            // Inflated once and then reused for every video.
            if (mVideoProgressView == null)
            {
                mVideoProgressView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing needs undoing when no custom view is showing.
            if (mCustomView == null)
                return;
            else
            {
                webView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                videoView.removeView(mCustomView);
                customViewCallback.onCustomViewHidden();
                showContentView();
                // Releases the sensor orientation that showVideoView requested.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mCustomView = null;
            }
        }
    }

    /**
     * Each show*View helper sets the visibility of the same four views; of these four helpers,
     * only this one shows the action bar again.
     */
    private void showContentView(){
        if (webView!=null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (progressBar!=null)progressBar.setVisibility(View.GONE);
        // refreshLayout is visible only in the error state, so showing content hides it.
        if (refreshLayout!=null)refreshLayout.setVisibility(View.GONE);
        if (videoView!=null)videoView.setVisibility(View.GONE);
        getSupportActionBar().show();
    }

    private void showVideoView(){
        if (webView!=null) webView.setVisibility(View.GONE);
        if (progressBar!=null)progressBar.setVisibility(View.GONE);
        if (refreshLayout!=null)refreshLayout.setVisibility(View.GONE);
        if (videoView!=null)videoView.setVisibility(View.VISIBLE);
        // Lets the fullscreen video rotate with the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void showLoadingView(){
        if (webView!=null)webView.setVisibility(View.GONE);
        if (refreshLayout!=null)refreshLayout.setVisibility(View.GONE);
        if (videoView!=null)videoView.setVisibility(View.GONE);
    }

    private void showErrorView(){
        if (webView!=null)webView.setVisibility(View.GONE);
        if (progressBar!=null)progressBar.setVisibility(View.GONE);
        // The error state is the swipe-to-refresh layout, and pulling it calls onRefresh.
        if (refreshLayout!=null)refreshLayout.setVisibility(View.VISIBLE);
        if (videoView!=null)videoView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            // The back key first closes a fullscreen video, then steps back through the WebView's
            // own history. Only when neither applies does the default handling reach
            // onBackPressed, which finishes the activity.
            if (inCustomView()) {
                hideCustomView();
                return true;
            }

            // This uses the WebView's built-in history, not backUrl and forwardUrl.
            if ((mCustomView == null) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getReference() {
        // This is the host string that onDeeplinkReceive looks for when it chooses FULL_WEBVIEW.
        return getString(R.string.deeplink_host_full_webview);
    }
}
