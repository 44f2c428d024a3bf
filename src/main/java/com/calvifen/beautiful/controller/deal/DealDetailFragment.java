/*
 * Shows one deal as a page of a pager. The deal id comes from the arguments set in newInstance.
 * DealManager fetches the deal and calls back into onDealManagerSuccess or onDealManagerError. On
 * success the fragment builds an ad targeting string and then renders the page in loadContentView:
 * header, expiry state, details, category chips, a store map and a list of typed content blocks
 * (HTML embeds, images, text and videos). Three helpers switch between the loading, error and
 * content views. The map, video players and embedded WebViews live in fields that onPauseFrag and
 * onResumeFrag pause and resume, and an inner WebChromeClient moves an embed's video into a
 * fullscreen container and back.
 */
package com.calvifen.beautiful.controller.deal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.ActionFragment;
import com.calvifen.beautiful.controller.remind.RemindActivity;
import com.calvifen.beautiful.controller.storelist.StoreListActivity;
import com.calvifen.beautiful.controller.webview.WebViewActivity;
import com.calvifen.beautiful.controller.webview.WebViewEnum;
import com.calvifen.beautiful.model.DealManager;
import com.calvifen.beautiful.model.object.Brand;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Content;
import com.calvifen.beautiful.model.object.ContentTypeEnum;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.object.DealTypeEnum;
import com.calvifen.beautiful.model.object.Store;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.beautiful.util.TypeFaceHelper;
import com.calvifen.beautiful.util.map.StoreClusterRenderer;
import com.calvifen.beautiful.util.map.StoreMapItem;
import com.calvifen.beautiful.view.PredicateLayout;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.aufcommon.CommonActivity;
import com.calvifen.common.notification.NotificationHelper;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smartadserver.android.library.SASBannerView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DealDetailFragment extends ActionFragment implements DealManager.DealManagerListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the page index. The index is compared with the controller's current pager
     * item to decide whether this page may fire its action and update the bottom bar.
     */
    public static final String FRAGMENT_POSITION_IN_PAGER = "position_in_pager";
    protected static final String FRAGMENT_DEAL_ID = "deal_id";
    /**
     * Page index read from the arguments. It stays 0 when the arguments are missing or are skipped
     * because a deal was already set.
     */
    private int positionFragmentInPager;
    private int dealId;
    /**
     * Loaded deal. It is null until onDealManagerSuccess or setDeal assigns it, and almost every
     * render and click path dereferences it.
     */
    private Deal deal;
    private SwipeRefreshLayout swipeLayout;
    private SASBannerView centerBanner;
    private SASBannerView bottomBanner;
    private FrameLayout centerBannerContainer;
    private FrameLayout bottomBannerContainer;
    private MapView mapView;
    /**
     * Media players keyed by content order. A player is added only once its VideoView reports
     * prepared, so a video that never prepares is never paused by onPauseFrag.
     */
    private SparseArray<MediaPlayer> videos;
    private GoogleMap map;
    private ClusterManager<StoreMapItem> clusterManager;
    /**
     * Embedded WebViews keyed by content order. SparseArray.append replaces the earlier entry when
     * two contents share an order, so only the last WebView with that order is paused and resumed.
     */
    private SparseArray<WebView> webviews;
    // For WebView Player Fullscreen support
    private FrameLayout customViewContainer;
    /**
     * Chrome client of the most recently built embed. hideCustomView goes through it, and this
     * works for a fullscreen view opened by any embed because the fullscreen state lives in the
     * fragment's own fields.
     */
    private myWebChromeClient mWebChromeClient;
    /**
     * Set together with mCustomView and currentPlayedWebview when a WebView enters fullscreen, and
     * cleared (except this callback) when it leaves. inCustomView reports whether mCustomView is
     * non-null.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View mCustomView;
    private WebView currentPlayedWebview;

    /**
     * Ad configuration for the deal page. Its target string is filled in onDealManagerSuccess, and
     * its formats pair with the two banners in getSmartViewReferences.
     */
    private SmartInfo smartInfo;

    // Notification ON
    private boolean fromNotification = false;

    /**
     * Packs the deal id and pager position into the arguments so onCreate can read them back. The
     * Integer dealId is unboxed by putInt, so it must not be null.
     */
    public static DealDetailFragment newInstance(Integer dealId, int positionFragmentInPager) {

        DealDetailFragment fragment = new DealDetailFragment();

        Bundle args = new Bundle();
        args.putInt(FRAGMENT_DEAL_ID, dealId);
        args.putInt(FRAGMENT_POSITION_IN_PAGER, positionFragmentInPager);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only when no deal was handed in through setDeal beforehand; otherwise
        // dealId and the pager position keep their defaults of 0.
        if (deal == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                dealId = bundle.getInt(FRAGMENT_DEAL_ID);
                positionFragmentInPager = bundle.getInt(FRAGMENT_POSITION_IN_PAGER, 0);
            }
        }

        // Every page starts with the deal-page ad configuration unless one already exists.
        if (smartInfo == null)
            smartInfo = new MockSmartInfo(MockSmartInfo.SmartType.DEALPAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Caches the banners, map and fullscreen container for later use. Each banner is linked to
        // its own container so it can expand within it.
        View view = inflater.inflate(R.layout.fragment_deal_detail, container, false);
        if (view != null) {
            swipeLayout = view.findViewById(R.id.layout_refresh);
            centerBanner = view.findViewById(R.id.banner_center);
            centerBannerContainer = view.findViewById(R.id.banner_center_container);
            centerBanner.setExpandParentContainer(centerBannerContainer);
            bottomBanner = view.findViewById(R.id.banner_bottom);
            bottomBannerContainer = view.findViewById(R.id.banner_bottom_container);
            bottomBanner.setExpandParentContainer(bottomBannerContainer);
            mapView = view.findViewById(R.id.view_map);
            customViewContainer = view.findViewById(R.id.customViewContainer);
            // MapView needs the host's lifecycle forwarded to it. It is created here without saved
            // state, which must happen before initMap calls getMapAsync.
            mapView.onCreate(null);
            // Swipe-to-refresh calls onRefresh, which fetches the deal again through loadDeal.
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(R.color.beautiful_main,
                    R.color.dark_red, R.color.beautiful_main,
                    R.color.dark_red);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The loading state shows first. A deal already set through setDeal is rendered at once;
        // otherwise it is fetched and rendered in the success callback.
        showLoadingView();
        if (deal == null) {
            loadDeal();
        } else {
            loadContentView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the page ready so the ActionFragment base can decide, through
        // isFillActionCondition, whether to run onActionCall.
        setActionReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the map, players and WebViews and clears the action-ready flag through the same
        // routine the pager can call.
        onPauseFrag();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Check if fullscreen mode is enable, and exit if it's the case
        if (inCustomView()) {
            // Leaving fullscreen here brings back the action bar, the portrait lock and the share
            // layout before the fragment stops.
            hideCustomView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is only created in onCreateView, so the null check covers a fragment whose
        // view was never built.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Returns true when the key was used. The first press exits fullscreen video; otherwise it
     * steps back in the last fullscreen WebView's history if that WebView can go back. It returns
     * false otherwise, so the caller can handle the key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (inCustomView()) {
            hideCustomView();
            consumed = true;
        } else {
            if (mCustomView == null && currentPlayedWebview != null && currentPlayedWebview.canGoBack()) {
                currentPlayedWebview.goBack();
                consumed = true;
            }
        }
        return consumed;
    }

    private void loadDeal() {
        // Asynchronous fetch. The result arrives in onDealManagerSuccess or onDealManagerError,
        // both of which stop the refresh spinner.
        DealManager.getDeal(dealId, this);
    }

    @Override
    public void onRefresh() {
        loadDeal();
    }

    @Override
    public void onDealManagerSuccess(Deal deal) {
        // The swipe layout may be null if the view was never created, so it is checked before the
        // spinner is stopped.
        if (swipeLayout != null)
            swipeLayout.setRefreshing(false);

        this.deal = deal;
        // Builds a semicolon-separated key=value targeting string, for example
        // "av=<version>;dealid=42;brandid=7;categoryid=3;screenSize=5;". There is one brandid
        // entry per brand and one categoryid entry per category.
        String target = "av=" + BeautifulApplication.getInstance().getVersionName() + ";";
        // Add deal reference
        target = target.concat("dealid=" + dealId + ";");
        // Add brand reference
        for (Brand brand : this.deal.getBrands()) {
            target = target.concat("brandid=" + brand.getBrandId() + ";");
        }
        // Add category reference
        for (Category cat : this.deal.getCategories()) {
            target = target.concat("categoryid=" + cat.getCategoryId() + ";");
        }
        // Compute screen size
        DisplayMetrics dm = new DisplayMetrics();

        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            final int width = dm.widthPixels;
            final int height = dm.heightPixels;
            final int dens = dm.densityDpi;

            // Diagonal in inches from pixels and density. For example, 1080x1920 at 480 dpi gives
            // 2.25 and 4.0 inches, sqrt(5.0625+16)=4.59, which rounds to 5. The size is skipped
            // when the fragment has no activity.
            double wi = (double) width / (double) dens;
            double hi = (double) height / (double) dens;
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);
            int screenInches = (int) Math.round(Math.sqrt(x + y));
            // Add size of screen
            target = target.concat("screenSize=" + screenInches + ";");
        }

        // The target must be set before rendering, because the ad references built later read this
        // same smartInfo.
        smartInfo.setTarget(target);
        loadContentView();
    }


    @Override
    public void onDealManagerError(String error) {
        if (swipeLayout != null)
            swipeLayout.setRefreshing(false);
        // Shows the message from DealManager in the error view, which keeps the swipe layout
        // visible so the user can pull to retry.
        showErrorView(error);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadContentView() {

        // Renders the page only while the view exists, but always ends by marking the action ready
        // and showing the content view. It requires a non-null deal.
        View v = getView();
        if (v != null) {
            ImageLoader.getInstance().displayImage(deal.getPhotoUrlForSize("640x600"), ((ImageView) v.findViewById(R.id.image_header)));
            TypeFaceHelper.setCustomFont(getActivity(), ((TextView) v.findViewById(R.id.text_header_title)), "NuevaStd-Italic.otf");
            ((TextView) v.findViewById(R.id.text_header_description)).setText(deal.getBaseline());
            ((TextView) v.findViewById(R.id.text_header_title)).setText(deal.getTitle());
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The header height follows the 640x600 photo ratio. For example, a 1080 px wide
            // screen gives 1080/1.0666667 ≈ 1012.5, rounded up to 1013 px for both the image and
            // its layout.
            int heightPaddingTopImage = (int) Math.ceil(width / 1.06666667f);
            (v.findViewById(R.id.image_header)).getLayoutParams().height = heightPaddingTopImage;
            (v.findViewById(R.id.layout_header)).getLayoutParams().height = heightPaddingTopImage;
            initMap(v);
            boolean showExpireSoon = false;
            // Only GOOD_DEAL deals get the button, calendar and expiry UI. Other types only get
            // extra editorial padding.
            if (deal.getType() == DealTypeEnum.GOOD_DEAL) {
                ((TextView) v.findViewById(R.id.text_deal_enable)).setText(deal.getButtonText());
                // getTimeInMillis is epoch milliseconds, so the GMT zone does not change the
                // comparison with the end date.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                long timeSystemMillis = cal.getTimeInMillis();
                Date startDate = deal.getStartDate();
                if (startDate != null) {
                    startDate.getTime();


                    Date endDate = deal.getEndDate();
                    // The available and expired UI only appears when both a start date and an end
                    // date are present. Otherwise none of it is shown.
                    if (endDate != null) {
                        long timeEndDealMillis = endDate.getTime();

                        // A positive interval means the deal is still running. Zero or a negative
                        // interval shows the expired label instead.
                        long timeIntervalBeforeEndDeal = timeEndDealMillis - timeSystemMillis;

                        if (timeIntervalBeforeEndDeal > 0) {
                            // Deals ending within three days (259,200,000 ms) show a plural
                            // countdown. For example, 30 hours left is 108,000,000 ms, and
                            // 108,000,000/86,400,000=1.25 rounds up to 2 days.
                            if (timeIntervalBeforeEndDeal < (3 * 24l * 60l * 60l * 1000l)) {
                                int daysLeft = (int) Math.ceil(timeIntervalBeforeEndDeal / (float) (24l * 60l * 60l * 1000l));
                                ((TextView) v.findViewById(R.id.text_deal_expire_soon)).setText(
                                        getResources().getQuantityString(R.plurals.activity_deal_expire_soon, daysLeft, daysLeft));
                                showExpireSoon = true;

                            }
                            v.findViewById(R.id.layout_deal_available).setVisibility(View.VISIBLE);

                            // The redirect button is hidden when the deal has no link, so openUrl
                            // is never given an empty URL from here.
                            if (deal.getButtonLink() != null && deal.getButtonLink().length() != 0) {
                                v.findViewById(R.id.layout_deal_enable).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openUrl(deal.getButtonLink());

                                        // tagguage : Cliquable
                                        String label = createGAEventLabel(deal);
                                        // fromNotification is set in onActionCall when this deal
                                        // was opened from a notification. It is cleared on the
                                        // first click, so only one redirect event carries the
                                        // message id.
                                        if (fromNotification) {
                                            fromNotification = false;
                                            label += " - " + ((CommonActivity) getActivity()).getMessageId();
                                        }

                                        // The analytics label is "<dealId> - <title>", plus " -
                                        // <messageId>" when the click follows a notification.
                                        GATracker.sendEvent(BeautifulApplication.getInstance(), "redirect_button", label, "webview_");
                                    }
                                });
                            } else {
                                v.findViewById(R.id.layout_deal_enable).setVisibility(View.GONE);
                            }
                            (v.findViewById(R.id.layout_add_calendar)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the whole deal as a Parcelable to the reminder
                                    // screen, then slides that screen in from the bottom.
                                    Intent remindIntent = new Intent(getActivity(), RemindActivity.class);
                                    Bundle data = new Bundle();
                                    data.putParcelable("deal", deal);
                                    remindIntent.putExtras(data);
                                    startActivity(remindIntent);

                                    // anim design
                                    getActivity().overridePendingTransition(R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);

                                    // ga
                                    GATracker.sendEvent(BeautifulApplication.getInstance(), "add_to_calendar", createGAEventLabel(deal), "add_to_calendar");
                                }
                            });
                        } else {
                            (v.findViewById(R.id.text_deal_expired)).setVisibility(View.VISIBLE);

                            (v.findViewById(R.id.text_deal_expired)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the expired label only shows an informational
                                    // dialog.
                                    showExpiredDealAlert();
                                }
                            });
                        }

                    }
                }
            } else {
                v.findViewById(R.id.view_padding_edito).setVisibility(View.VISIBLE);
            }
            // The countdown row is hidden unless the three-day check above set the flag, which
            // covers every deal type and every missing date.
            v.findViewById(R.id.layout_deal_expire_soon).setVisibility(showExpireSoon ? View.VISIBLE : View.GONE);

            String detail = deal.getDetails();
            TextView titleDetailText = v.findViewById(R.id.text_detail_title);
            TextView contentDetailText = v.findViewById(R.id.text_detail_content);

            // Details are HTML. Both the title and the body are hidden together when the details
            // are empty or null.
            if (TextUtils.isEmpty(detail)) {
                titleDetailText.setVisibility(View.GONE);
                contentDetailText.setVisibility(View.GONE);
            } else {
                contentDetailText.setText(Html.fromHtml(detail));
                titleDetailText.setVisibility(View.VISIBLE);
                contentDetailText.setVisibility(View.VISIBLE);
            }

            final PredicateLayout grid = v.findViewById(R.id.layout_categories);
            // One "# name" chip is added per category. The grid is hidden when the list is null or
            // empty.
            if (deal.getCategories() != null && !deal.getCategories().isEmpty()) {
                grid.setVisibility(View.VISIBLE);
                for (final Category category : deal.getCategories()) {


                    View view = android.view.View.inflate(getActivity(), R.layout.fragment_deal_detail_category, null);
                    ((TextView) view).setText("# " + category.getName());
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Builds a deep link such as "<scheme>://<host>?appid=5&categoryid=12"
                            // from string resources and the category. It is opened through an
                            // ACTION_VIEW intent so the app's own link handling shows the matching
                            // deal list.
                            String deeplink = getString(R.string.deeplink_scheme)
                                    + "://"
                                    + getString(R.string.deeplink_host_deal_list)
                                    + "?appid="
                                    + category.getAppId()
                                    + "&categoryid="
                                    + category.getCategoryId();

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(deeplink));
                            startActivity(intent);
                        }
                    });
                    grid.addView(view);
                }
                grid.setVisibility(View.VISIBLE);
            } else {
                grid.setVisibility(View.GONE);
            }
            // The bottom bar update and the content blocks depend on the pager controller
            // fragment, so both are skipped when the host is not DealActivity_ or the controller
            // is missing.
            if (getActivity() != null && getActivity() instanceof DealActivity_) {
                DealControllerFragment frag = (DealControllerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.deal_main_container);
                if (frag != null) {
                    // Only the page the pager is currently showing drives the shared bottom bar.
                    if (positionFragmentInPager == frag.getViewPager().getCurrentItem()) {
                        frag.updateBottomBar(deal);
                    }
                    LinearLayout contentLayout = (LinearLayout) v.findViewById(R.id.layout_content);
                    if (contentLayout != null) {
                        if (deal.getContents() != null) {
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            for (final Content content : deal.getContents()) {
                                // Each content block becomes its own view appended to the content
                                // layout in list order. A type with no case adds nothing.
                                switch (content.getType()) {
                                    case EMBED:
                                    case EMBEDFB:
                                        View contentView = inflater.inflate(R.layout.fragment_deal_detail_layout_embed, contentLayout, false);
                                        WebView webview = (WebView) contentView;
                                        webview.getSettings().setJavaScriptEnabled(true);
                                        contentLayout.addView(contentView);
                                        if (webviews == null) {
                                            webviews = new SparseArray<>();
                                        }
                                        // Keyed by the content's order so onPauseFrag and
                                        // onResumeFrag can reach the WebView later.
                                        webviews.append(content.getOrder(), webview);

                                        // Set custom webclient to intercept url loading
                                        final myWebViewClient mWebViewClient = new myWebViewClient();
                                        // Every navigation inside the embed is handed to openUrl
                                        // instead of loading in place.
                                        webview.setWebViewClient(mWebViewClient);

                                        // Set Custom chromeclient to manage fullscreen
                                        mWebChromeClient = new myWebChromeClient(webview);
                                        webview.setWebChromeClient(mWebChromeClient);

                                        webview.getSettings().setJavaScriptEnabled(true);
                                        webview.getSettings().setAppCacheEnabled(true);
                                        webview.getSettings().setBuiltInZoomControls(false);
                                        webview.getSettings().setSaveFormData(true);
                                        if (content.getType() == ContentTypeEnum.EMBED) {
                                            // EMBED content is raw HTML loaded with the deal's web
                                            // URL as its base, so relative links and scripts
                                            // resolve against that URL.
                                            webview.loadDataWithBaseURL(deal.getWebUrl(), content.getContent(), "text/html", "utf-8", null);
                                        } else {
                                            // EMBEDFB content is parsed with Jsoup, and the
                                            // WebView loads the src of the first iframe that has
                                            // one. If there is no iframe, the WebView stays blank.
                                            Document document = Jsoup.parse(content.getContent());
                                            if (document != null) {
                                                Elements elements = document.select("iframe");
                                                if (!elements.isEmpty()) {
                                                    webview.loadUrl(elements.attr("src"));
                                                }
                                            }
                                        }
                                        break;
                                    case IMAGE:
                                        contentView = inflater.inflate(R.layout.fragment_deal_detail_layout_image, contentLayout, false);
                                        // Image content is a URL loaded asynchronously by the
                                        // shared ImageLoader.
                                        ImageLoader.getInstance().displayImage(content.getContent(), (ImageView) contentView);
                                        contentLayout.addView(contentView);
                                        break;
                                    case TEXT:
                                        contentView = inflater.inflate(R.layout.fragment_deal_detail_layout_text, contentLayout, false);
                                        ((TextView) contentView).setText(Html.fromHtml(content.getContent()));
                                        ((TextView) contentView).setMovementMethod(LinkMovementMethod.getInstance()); //for html link
                                        contentLayout.addView(contentView);
                                        break;
                                    case VIDEO:

                                        // Video content is a URI played in a VideoView with
                                        // standard controls anchored to it. Its MediaPlayer is
                                        // recorded only after preparation.
                                        MediaController controller = new MediaController(getActivity());
                                        contentView = inflater.inflate(R.layout.fragment_deal_detail_layout_video, contentLayout, false);
                                        controller.setAnchorView(contentView);
                                        controller.setMediaPlayer(((VideoView) contentView));
                                        ((VideoView) contentView).setMediaController(controller);
                                        ((VideoView) contentView).setVideoURI(Uri.parse(content.getContent()));
                                        ((VideoView) contentView).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                if (videos == null) {
                                                    videos = new SparseArray<>();
                                                }
                                                videos.append(content.getOrder(), mp);
                                            }
                                        });
                                        contentLayout.addView(contentView);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs even when the view was gone, so the action and content state are always set after a
        // load.
        setActionReady(true);
        showContentView();
    }

    private void initMap(View v) {
        // The map and the two "show stores" links appear only when the deal has stores. With no
        // stores the map keeps its layout visibility.
        if (deal.getStores() != null && !deal.getStores().isEmpty()) {
            mapView.setVisibility(View.VISIBLE);
            loadStoreText((v.findViewById(R.id.text_show_stores_up)));
            loadStoreText((v.findViewById(R.id.text_show_stores_down)));
            // Runs asynchronously once the map is ready. Map setup, the camera and the markers all
            // happen in this callback.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    if (map != null) {

                        if (map.getUiSettings() != null) {
                            map.getUiSettings().setMyLocationButtonEnabled(true);
                            map.getUiSettings().setZoomControlsEnabled(true);
                            // Zoom and scroll gestures are disabled, so the map only changes
                            // through its controls. A tap opens the full store list instead.
                            map.getUiSettings().setZoomGesturesEnabled(false);
                            map.getUiSettings().setScrollGesturesEnabled(false);
                        }
                        // Without fine or coarse location permission the callback returns here, so
                        // the camera is not positioned and no markers or tap handler are added.
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    map.setMyLocationEnabled(true);
                    MapsInitializer.initialize(getActivity());
                    double lat;
                    double lng;
                    // The map centers on the last known application location if there is one, or
                    // else on the first store in the deal's iteration order.
                    Location loc = BeautifulApplication.getInstance().getLocation();
                    if (loc == null) {
                        // Get first location
                        Store store = deal.getStores().iterator().next();
                        // The store coordinates go through float, so they carry float precision
                        // even though lat and lng are doubles.
                        lat = store.getLatitude().floatValue();
                        lng = store.getLongitude().floatValue();
                    } else {
                        lat = loc.getLatitude();
                        lng = loc.getLongitude();
                    }
                    setUpClusterer(lat, lng);
                    // A tap anywhere on the map opens the store list for this deal and logs a
                    // store_list event with the deal label.
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng arg0) {
                            if (deal != null && getActivity() != null) {
                                Intent intent = new Intent(getActivity(), StoreListActivity.class);
                                Bundle data = new Bundle();
                                data.putParcelable("deal", deal);
                                intent.putExtras(data);
                                startActivity(intent);
                                // ga
                                GATracker.sendEvent(BeautifulApplication.getInstance(), "store_list", createGAEventLabel(deal), "store_list");
                            }
                        }
                    });
                }
            });
        }
    }

    private void setUpClusterer(final double lat, final double lng) {
        // Position the map.

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Zoom level 10 centered on the chosen point.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10);
                map.moveCamera(cameraUpdate);

                // Initialize the manager with the context and the map.
                clusterManager = new ClusterManager<>(getActivity(), map);

                // Marker clicks go to the cluster manager, and the custom renderer draws the store
                // clusters.
                clusterManager.setRenderer(new StoreClusterRenderer(getActivity(), map, clusterManager));

                map.setOnMarkerClickListener(clusterManager);
                // Add cluster items (markers)
                addItemsToMap();
            }
        });

    }

    private void addItemsToMap() {
        // Wraps each store in a StoreMapItem and adds it to the cluster manager. This must run
        // after setUpClusterer has created the manager.
        for (Store store : deal.getStores()) {
            StoreMapItem storeItem = new StoreMapItem(store);
            clusterManager.addItem(storeItem);
        }
    }

    public void showExpiredDealAlert() {
        if (getActivity() != null) {
            // The dialog is only shown while the fragment has an activity. It has a single OK
            // button and can be dismissed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(R.string.ok, null);
            builder.setMessage(R.string.this_deal_has_expired_sorry);
            builder.setCancelable(true);
            builder.create().show();
        }
    }


    private void loadStoreText(View showStoreText) {

        // A null view (a layout without that link) is ignored. Otherwise the link is shown and
        // opens the store list like a map tap.
        if (showStoreText != null) {
            showStoreText.setVisibility(View.VISIBLE);
            showStoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deal != null && getActivity() != null) {
                        Intent intent = new Intent(getActivity(), StoreListActivity.class);
                        Bundle data = new Bundle();
                        data.putParcelable("deal", deal);
                        intent.putExtras(data);
                        startActivity(intent);
                        // ga
                        GATracker.sendEvent(BeautifulApplication.getInstance(), "store_list", createGAEventLabel(deal), "store_list");
                    }
                }
            });
        }
    }

    public static String createGAEventLabel(@NonNull Deal deal) {
        // Analytics label shared by every event on this page. For example, deal 42 titled "Spa"
        // gives "42 - Spa".
        return deal.getDealId() + " - " + deal.getTitle();
    }

    private void openUrl(final String url) {
        // Button type 2 opens the link in an external browser
        if (deal.getButtonType() == 2) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } else {
            // http and https links open in the in-app WebViewActivity in full mode with empty ad
            // info. Any other scheme is handed to the system through ACTION_VIEW.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                Bundle data = new Bundle();
                data.putString("webview_url", url);
                data.putInt("webview_type", WebViewEnum.FULL_WEBVIEW.ordinal());
                data.putParcelable("webview_smart", new MockSmartInfo(null));
                i.putExtras(data);
                startActivity(i);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    }

    public void onPauseFrag() {
        if (mapView != null) {
            mapView.onPause();
        }

        if (videos != null) {
            // Pauses every recorded player. The loop reads each key by index because SparseArray
            // keys are content orders and need not be contiguous.
            for (int i = 0; i < videos.size(); i++) {
                int key = videos.keyAt(i);
                MediaPlayer player = videos.get(key);
                if (player != null) {
                    player.pause();
                }
            }
        }
        if (webviews != null) {
            for (int i = 0; i < webviews.size(); i++) {
                int key = webviews.keyAt(i);
                WebView webview = webviews.get(key);
                if (webview != null) {
                    webview.onPause();
                }
            }
        }
        // Clearing the flag stops the base class from running the page action while the page is
        // not in front.
        setActionReady(false);
    }

    public void onResumeFrag() {
        if (mapView != null) {
            mapView.onResume();
        }
        // Only the map and the WebViews are resumed here. Videos stay paused until the user plays
        // them again.
        if (webviews != null) {
            for (int i = 0; i < webviews.size(); i++) {
                int key = webviews.keyAt(i);
                WebView webview = webviews.get(key);
                if (webview != null) {
                    webview.onResume();
                }
            }
        }
    }

    private void showContentView() {
        View v = getView();
        if (v != null) {
            // The content state hides the swipe layout, so pull-to-refresh is only available in
            // the loading and error states.
            v.findViewById(R.id.layout_refresh).setVisibility(View.GONE);
            v.findViewById(R.id.text_error).setVisibility(View.GONE);
            v.findViewById(R.id.progressbar).setVisibility(View.GONE);
            v.findViewById(R.id.scrollview_content).setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView(String error) {
        View v = getView();
        if (v != null) {
            // The error state keeps the swipe layout visible and activated so the user can retry
            // with a pull.
            v.findViewById(R.id.layout_refresh).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_refresh).setActivated(true);
            v.findViewById(R.id.text_error).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.text_error)).setText(error);
            v.findViewById(R.id.progressbar).setVisibility(View.GONE);
            v.findViewById(R.id.scrollview_content).setVisibility(View.GONE);
        }
    }

    private void showLoadingView() {
        View v = getView();
        if (v != null) {
            // The loading state has the same layout as the error state, but shows the progress bar
            // instead of the message.
            v.findViewById(R.id.layout_refresh).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_refresh).setActivated(true);
            v.findViewById(R.id.text_error).setVisibility(View.GONE);
            v.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            v.findViewById(R.id.scrollview_content).setVisibility(View.GONE);
        }
    }


    @Override
    protected boolean isFillActionCondition() {
        // The action may run only when the deal is loaded, the fragment has an activity, the pager
        // controller exists and its current item is this page.
        Activity activity = getActivity();
        // Check data load
        // Check opened fragment
        return (deal != null
                && activity != null
                && getActivity().getSupportFragmentManager().findFragmentById(R.id.deal_main_container) != null && ((DealControllerFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.deal_main_container)).getViewPager().getCurrentItem() == positionFragmentInPager);
    }


    @Override
    protected void onActionCall() {
        ((DealActivity) getActivity()).setCurrentFragment(this);
        SparseArray<String> customDim = new SparseArray<>();
        StringBuilder customDealString = new StringBuilder();

        // Analytics value for slot 3, for example "Spa (42)", with "-<messageId>" appended when
        // the page was opened from a notification for this deal.
        customDealString.append(deal.getTitle()).append(" (").append(deal.getDealId()).append(")");


        DealActivity_ activity = ((DealActivity_) getActivity());
        if (activity != null) {
            if (activity.isFromNotification()) {
                DealControllerFragment frag = (DealControllerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.deal_main_container);

                // Check that the notification targets this deal
                if (dealId == frag.getDealIdNotification()) {
                    // Marks the notification as handled for this deal. The redirect button later
                    // appends the message id once, and the activity flag is reset so other pages
                    // do not repeat this.
                    fromNotification = true;
                    customDealString.append("-").append(activity.getMessageId());

                    // The message id is also sent under the index supplied by the common provider
                    // for notification opens.
                    customDim.append(BeautifulApplication.getInstance().getCommonProvider().getCustomDimensionOpenedIndex(), activity.getMessageId());

                    NotificationHelper.sendNotificationCallback(activity.getMessageId());

                    activity.setFromNotification(false);
                }
            }
        }

        // Slot 3 is always sent, together with any notification slot added above, in a single
        // "dealpage" event.
        customDim.append(3, customDealString.toString());

        GATracker.sendCustomDimension(getActivity(), "dealpage", customDim);

        if (mapView != null) {
            // Resumes the map when the page becomes the active action.
            mapView.onResume();
        }
    }


    @Override
    public SmartInfo getSmartInfo() {
        return smartInfo;
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // Pairs the center and bottom banners with their formats, in that order. The banners come
        // from onCreateView, so the view must have been created first.
        SmartAdViewReference referenceCenter = new SmartAdViewReference(centerBanner, smartInfo.getFormatCenter());
        SmartAdViewReference referenceBottom = new SmartAdViewReference(bottomBanner, smartInfo.getFormatBottom());
        return new SmartAdViewReference[]{referenceCenter, referenceBottom};
    }

    // Fullscreen webview management

    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. openUrl decides
            // whether to use the in-app browser or the system.
            openUrl(url);

            return true;
        }

    }

    class myWebChromeClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        private WebView webView;

        /**
         * Keeps the WebView this client belongs to, so a fullscreen session can record which embed
         * is playing.
         */
        public myWebChromeClient(WebView webview) {
            webView = webview;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // The requested orientation is ignored; fullscreen always switches to sensor
            // orientation.
            onShowCustomView(view, callback);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Only one fullscreen view can exist at a time. A second request is refused at once
            // through its callback.
            if (mCustomView != null) {
                // Verify if videoView is already displayed
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;

            // Hides the whole page so that only the fullscreen container is visible.
            View v = getView();
            if (v != null) {
                v.findViewById(R.id.layout_refresh).setVisibility(View.GONE);
                v.findViewById(R.id.text_error).setVisibility(View.GONE);
                v.findViewById(R.id.progressbar).setVisibility(View.GONE);
                v.findViewById(R.id.scrollview_content).setVisibility(View.GONE);
            }

            if (customViewContainer != null) {
                customViewContainer.setVisibility(View.VISIBLE);
                // Add the video view to its parent view
                customViewContainer.addView(view);
            }
            // Fullscreen hides the action bar, lets the sensor rotate the screen and hides the
            // controller's share layout. This needs a DealActivity host with a controller fragment
            // present.
            DealActivity activity = (DealActivity) getActivity();
            activity.getSupportActionBar().hide();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Hide share button
            DealControllerFragment frag = (DealControllerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.deal_main_container);
            frag.hideShareLayout();
            // Set custom video view
            customViewCallback = callback;
            currentPlayedWebview = webView;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // The progress view is inflated once and reused for later videos.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Does nothing when no fullscreen view is showing, so it can be called more than once.
            if (mCustomView != null) {

                View v = getView();
                if (v != null) {
                    v.findViewById(R.id.layout_refresh).setVisibility(View.GONE);
                    v.findViewById(R.id.text_error).setVisibility(View.GONE);
                    v.findViewById(R.id.progressbar).setVisibility(View.GONE);
                    v.findViewById(R.id.scrollview_content).setVisibility(View.VISIBLE);
                }

                // Hide the custom view.
                customViewContainer.setVisibility(View.GONE);
                // Remove the custom view from its container.
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                // Tells the WebView that its fullscreen view is gone so it can resume inline
                // playback.
                customViewCallback.onCustomViewHidden();

                DealActivity activity = (DealActivity) getActivity();

                activity.getSupportActionBar().show();
                // Leaving fullscreen restores the action bar and locks portrait again.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Show share view
                DealControllerFragment frag = (DealControllerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.deal_main_container);
                frag.showShareLayout();
                // Reset view
                mCustomView = null;
                currentPlayedWebview = null;
            }
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        // Requires at least one embed to have built a chrome client. Callers check inCustomView
        // first, which is only true after such a client has shown a view.
        mWebChromeClient.onHideCustomView();
    }

    public Deal getDeal() {
        return this.deal;
    }

    /**
     * When called before onCreate, the deal id and pager position are not read from the arguments,
     * and onViewCreated renders this deal without fetching it.
     */
    public void setDeal(Deal deal) {
        this.deal = deal;
    }

}
