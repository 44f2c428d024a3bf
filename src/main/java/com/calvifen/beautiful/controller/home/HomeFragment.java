/*
 * Builds the home screen from three requests sent through the shared Volley queue under the tag
 * "homerequest". A deal request fills a tappable header from its first result, and a week tests
 * request fills a row of test views. A featured products request is only sent after the week tests
 * answer or fail. Test ids are collected first, so products already shown as tests can be skipped.
 * Pausing or stopping cancels every tagged request, and onResume resends any that were cancelled
 * before delivering. Item views report their size back, and the fragment then gives every test
 * view that size.
 */
package com.calvifen.beautiful.controller.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.deal.DealActivity_;
import com.calvifen.beautiful.controller.webview.WebViewActivity;
import com.calvifen.beautiful.controller.webview.WebViewEnum;
import com.calvifen.beautiful.model.object.ClubExpertObject;
import com.calvifen.beautiful.model.object.ClubExpertProduct;
import com.calvifen.beautiful.model.object.ClubExpertTest;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.request.DealJsonRequest;
import com.calvifen.beautiful.model.request.FeaturedProductsJsonRequest;
import com.calvifen.beautiful.model.request.WeekTestsJsonRequest;
import com.calvifen.beautiful.model.request.listeners.DealJsonRequestResponseListener;
import com.calvifen.beautiful.model.request.listeners.FeaturedProductsJsonRequestResponseListener;
import com.calvifen.beautiful.model.request.listeners.WeekTestsJsonRequestResponseListener;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.beautiful.util.TypeFaceHelper;
import com.calvifen.beautiful.util.UrlHelper;
import com.calvifen.beautiful.view.ExpertClubItemView;
import com.calvifen.beautiful.view.ExpertClubItemView_;
import com.calvifen.common.request.VolleyManager;
import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends Fragment implements FeaturedProductsJsonRequestResponseListener,
        WeekTestsJsonRequestResponseListener, DealJsonRequestResponseListener,
        ExpertClubItemView.ExpertClubItemViewListener
{

    /**
     * Stays null until the week tests request answers or fails, so onResume checks it for null
     * before inspecting it.
     */
    private FeaturedProductsJsonRequest featuredProductsRequest;

    /**
     * Size last reported by an item view through expertClubItemViewDidResize; resizeWeekTestsViews
     * applies it to every test view. Both values start at 0.
     */
    private int ecViewRefHeight;

    private int ecViewRefWidth;

    @ViewById(R.id.scrollview_week_tests)
    protected HorizontalScrollView weekTestsScrollView;

    @ViewById(R.id.layout_products_section)
    protected LinearLayout homeProductsLayout;

    @ViewById(R.id.layout_tests_section)
    protected LinearLayout homeTestsLayout;

    @ViewById(R.id.layout_product_items_holder)
    protected LinearLayout productItemsLayout;

    @ViewById(R.id.layout_tests_items_holder)
    protected LinearLayout testsItemsLayout;

    private WeekTestsJsonRequest weekTestRequest;

    @ViewById(R.id.home_deal_imageview)
    protected ImageView headerImageView;
    
    @ViewById(R.id.home_top_layout)
    protected MaterialRippleLayout headerLayout;

    private DealJsonRequest homeDealRequest;

    @ViewById(R.id.text_gradient)
    protected View gradientView;

    /**
     * Ids of the tests shown, filled before the featured products request is sent so products with
     * the same id can be skipped.
     */
    private ArrayList<String> testItemsIds = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Both requests leave on attach, before the view exists, so the response handlers guard
        // view work with getActivity or getView.
        this.getHomeDeal();

        this.getWeekTests();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A request that onPause or onStop cancelled before it answered is sent again.
        if (homeDealRequest.isCanceled() && !homeDealRequest.hasHadResponseDelivered())
        {
            this.getHomeDeal();
        }
        if (weekTestRequest.isCanceled() && !weekTestRequest.hasHadResponseDelivered())
        {
            this.getWeekTests();
        }
        if (featuredProductsRequest != null && featuredProductsRequest.isCanceled()
                && !featuredProductsRequest.hasHadResponseDelivered())
        {
            this.getFeaturedProducts();
        }
    }

    @AfterViews
    public void setUp()
    {
        // For one app version only, the deal and tests titles get a font loaded from the named
        // font file.
        if (BeautifulApplication.getInstance().getString(R.string.appversion).equals("ecbandplsas"))
        {
            TypeFaceHelper.setCustomFont(getActivity(), (TextView) getView().findViewById(R.id.home_deal_title),
                    "Garamond Regular.ttf");

            TypeFaceHelper.setCustomFont(getActivity(), (TextView) getView().findViewById(R.id.home_tests_title),
                    "Garamond Regular.ttf");
        }
    }

    private void getFeaturedProducts()
    {
        String featuredProductUrl = UrlHelper.getClubExpertFeaturedProducts();
        // Each call replaces the field with a fresh request, so onResume always inspects the
        // latest one; the listener is attached before the request is queued.
        this.featuredProductsRequest = new FeaturedProductsJsonRequest(Request.Method.GET,
                featuredProductUrl, null, null, null);

        this.featuredProductsRequest.setListener(this);

        // The shared tag lets onPause and onStop cancel all three home requests in one call.
        VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(
                this.featuredProductsRequest, "homerequest");
    }

    private void getWeekTests()
    {
        String weekTestsJsonUrl = UrlHelper.getClubExpertWeekTests();
        this.weekTestRequest = new WeekTestsJsonRequest(Request.Method.GET, weekTestsJsonUrl, null,
                null, null);

        this.weekTestRequest.setListener(this);

        VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(
                this.weekTestRequest, "homerequest");
    }

    private void getHomeDeal()
    {
        // The deal list URL is built with the argument "1", and only the first deal in the answer
        // is used.
        String homeDealJsonUrl = UrlHelper.getDealList("1");
        this.homeDealRequest = new DealJsonRequest(Request.Method.GET, homeDealJsonUrl, null, null,
                null);

        this.homeDealRequest.setListener(this);

        VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(
                this.homeDealRequest, "homerequest");
    }

    @Override
    public void expertClubItemViewDidResize(int width, int height)
    {
        ecViewRefHeight = height;
        ecViewRefWidth = width;

        // Every reported size resizes all test views at once, so the last item view to report
        // decides the size.
        this.resizeWeekTestsViews();
    }

    @Override
    public void expertClubItemViewTestClicked(ClubExpertObject object)
    {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);

        Bundle data = new Bundle();
        data.putString("webview_url", object.getUrl());
        data.putString("webview_ga_screen", "webview_" + object.getUrl());
        // The type travels as its ordinal, so the receiver depends on WebViewEnum's declaration
        // order; reordering the enum changes which type opens.
        data.putInt("webview_type", WebViewEnum.FULL_WEBVIEW.ordinal());
        data.putParcelable("webview_smart", new MockSmartInfo(null));

        intent.putExtras(data);
        startActivity(intent);
    }

    private void resizeWeekTestsViews()
    {
        // One params object is shared by all test views, giving them all the same width and
        // height.
        LinearLayout.LayoutParams innerItemsParams = new LinearLayout.LayoutParams(ecViewRefWidth,
                ecViewRefHeight);

        int childcount = testsItemsLayout.getChildCount();

        for (int i = 0; i < childcount; i++)
        {
            ExpertClubItemView innerView = (ExpertClubItemView) testsItemsLayout.getChildAt(i);
            innerView.setLayoutParams(innerItemsParams);
            // With exactly one test, the holder becomes full width with centred content, and the
            // section title switches to its singular plural form.
            if (childcount == 1)
            {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                testsItemsLayout.setLayoutParams(lp);
                testsItemsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                innerView.setGravity(Gravity.CENTER_HORIZONTAL);

                TextView testsSectionTitle = (TextView) getView().findViewById(
                        R.id.home_tests_title);
                Resources res = getResources();
                // The first 1 selects the plural form for one item; the second fills the format
                // argument.
                String quantityString = res.getQuantityString(
                        R.plurals.home_tests_section_title, 1, 1);
                testsSectionTitle.setText(quantityString);

            }
        }
    }

    @Override
    public void onResponse(Object response)
    {

    }

    @Override
    public void featuredProductJsonRequestOnResponse(ArrayList<ClubExpertObject> response)
    {
        for (int i = 0; i < response.size(); i++)
        {
            ClubExpertObject currentItem = response.get(i);

            if (currentItem instanceof ClubExpertProduct)
            {
                if (this.getActivity() != null)
                {

                    // i counts positions in the response, not products added. So at most two
                    // product views appear, and fewer when a test id or a non-product occupies one
                    // of the first two positions.
                    if (!(testItemsIds.contains(currentItem.getId())) && i < 2)
                    {
                        // Only products that are not already shown as tests
                        // and that are among the first two items of the response

                        ExpertClubItemView clubExpertItemView = ExpertClubItemView_.build(
                                getActivity(), null);
                        clubExpertItemView.setListener(this);
                        clubExpertItemView.loadWithProduct(currentItem);

                        // Width 0 with weight 1 makes the added views share the row width equally.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        clubExpertItemView.setLayoutParams(param);

                        productItemsLayout.addView(clubExpertItemView);
                        this.homeProductsLayout.setVisibility(View.VISIBLE);
                    }

                }
                else
                {
                    // Once the fragment has no activity, the products section is hidden instead.
                    this.homeProductsLayout.setVisibility(View.GONE);
                }
            }
        }
        // Test views are sized again after products are added, using the last reported size.
        this.resizeWeekTestsViews();
    }

    @Override
    public void weekTestsJsonRequestOnResponse(ArrayList<ClubExpertObject> response)
    {
        // Both branches chain the featured products request, so products are filtered against
        // testItemsIds that are already filled. On a week tests error, the error callback requests
        // them.
        if (response != null && !response.isEmpty())
        {
            this.homeTestsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < response.size(); i++)
            {
                ClubExpertObject currentItem = response.get(i);

                // Items that are not ClubExpertTest are skipped without a view.
                if (currentItem instanceof ClubExpertTest)
                {
                    if (this.getActivity() != null)
                    {
                        // The id is recorded before the view is built, so every shown test is in
                        // testItemsIds when the products request follows.
                        testItemsIds.add(currentItem.getId());
                        ExpertClubItemView clubExpertItemView = ExpertClubItemView_.build(
                                getActivity(), null);
                        clubExpertItemView.setListener(this);
                        clubExpertItemView.loadWithProduct(currentItem);

                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        clubExpertItemView.setLayoutParams(param);
                        testsItemsLayout.addView(clubExpertItemView);
                    }
                    else
                    {
                        // Without an activity no view can be built, so the tests section is
                        // hidden.
                        this.homeTestsLayout.setVisibility(View.GONE);
                    }
                }
            }
            
            // Once tests are loaded firing featured products :
            this.getFeaturedProducts();
        }
        else
        {
            this.homeTestsLayout.setVisibility(View.GONE);
            
            // Once tests are loaded firing featured products :
            this.getFeaturedProducts();
        }
    }

    @Override
    public void dealJsonRequestOnResponse(ArrayList<Deal> response)
    {
        // An empty list, or a fragment whose view is gone, leaves the header untouched.
        if (response.size() > 0 && this.getView() != null)
        {
            final Deal firstDeal = response.get(0);

            TextView titleView = (TextView) this.getView().findViewById(R.id.home_deal_title);
            titleView.setText(firstDeal.getTitle());

            TextView subtitleView = (TextView) this.getView().findViewById(R.id.home_deal_subtitle);
            subtitleView.setText(firstDeal.getBaseline());

            this.headerImageView = (ImageView) this.getView().findViewById(
                    R.id.home_deal_imageview);
            String imageUrl = firstDeal.getPhotoUrlForSize("640x600");

            // The larger photo is preferred; when its URL is empty, the smaller size is used.
            if (TextUtils.isEmpty(imageUrl))
            {
                imageUrl = firstDeal.getPhotoUrlForSize("160x96");
            }

            ImageLoader.getInstance().displayImage(imageUrl, headerImageView);
            
            if (isLargeScreen(getActivity()))
            {
                // On large screens the header height follows the layout width
    
                int width = getView().findViewById(R.id.home_top_layout).getWidth();
                // A width of 1080 px gives ceil(1080 / 1.0666667) = 1013 px for both the image and
                // its container.
                int heightPaddingTopImage = (int) Math.ceil(width / 1.0666667f);
    
                headerImageView.getLayoutParams().height = heightPaddingTopImage;
                getView().findViewById(R.id.home_top_layout).getLayoutParams().height = heightPaddingTopImage;
            }
            else
            {
                // On smaller screens the full display width is used instead of the header layout's
                // width.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                int heightPaddingTopImage = (int) Math.ceil(width / 1.0666667f);

                headerImageView.getLayoutParams().height = heightPaddingTopImage;
                getView().findViewById(R.id.home_top_layout).getLayoutParams().height = heightPaddingTopImage;
            }
                
            // The listener captures firstDeal, so a tap opens the deal that filled the header.
            headerLayout.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                   
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            gradientView.setBackgroundResource(R.drawable.textview_gradient_selected);
                            break;
                        case MotionEvent.ACTION_UP:
                            showDealsList(firstDeal);
                            gradientView.setBackgroundResource(R.drawable.textview_gradient);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            gradientView.setBackgroundResource(R.drawable.textview_gradient);
                            break;
                    }
                    // Returning true consumes every touch on the header, including moves, which
                    // the switch ignores.
                    return true;
                }
            });
            

        }
    }

    public static boolean isLargeScreen(Context context)
    {
        // Only the size bits of screenLayout are compared with LARGE, so large and extra large
        // configurations both count.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private void showDealsList(Deal deal)
    {
        // The deal screen receives a one-element id list, starting position 0, and a URL for more
        // deals built with the argument "15".
        ArrayList<Integer> dealsId = new ArrayList<Integer>();
        dealsId.add(deal.getDealId());

        Bundle data = new Bundle();
        data.putIntegerArrayList("deal_ids", dealsId);
        data.putInt("position", 0);

        data.putString("deal_url_next", UrlHelper.getDealList("15"));

        Intent intent = new Intent(getActivity(), DealActivity_.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void featuredProductJsonRequestOnResponseError(VolleyError error)
    {
        // A failed featured request is only logged and not retried.
        Log.v("AUFBEA", error.toString());
    }

    @Override
    public void weekTestsJsonRequestOnResponseError(VolleyError error)
    {
        Log.v("AUFBEA", error.toString());
        // The products are still shown, with no tests to keep out of them.
        this.getFeaturedProducts();
    }

    @Override
    public void dealJsonRequestOnResponseError(VolleyError error)
    {
        // A failed deal request is only logged; the header keeps its layout defaults.
        Log.v("AUFBEA", error.toString());
    }

    @Override
    public void onPause()
    {
        // Cancelling here leaves the requests cancelled without delivery, which is exactly the
        // state onResume resends.
        VolleyManager.getInstance(BeautifulApplication.getInstance()).getRequestQueue()
                .cancelAll("homerequest");
        super.onPause();
    }

    @Override
    public void onStop()
    {
        // The same tagged cancellation as onPause, applied on the stop path.
        VolleyManager.getInstance(BeautifulApplication.getInstance()).getRequestQueue()
                .cancelAll("homerequest");
        super.onStop();
    }
}
