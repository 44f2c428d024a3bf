/*
 * Shows deals in a swipeable ViewPager and loads them page by page with Volley, following the next
 * and prev links that each response carries. adapterState gates loading: a load starts only from
 * NONE and records its direction while in flight, and STOPPED blocks further paging once every
 * deal is known. The shared request field lets onResponse read the links and total count from the
 * latest request. Each response merges new deal ids into dealIds and saves the deals to the
 * database on a background thread. It then either rebuilds the adapter or keeps the user on the
 * same deal. A bottom bar toggles favorite and like on the shown deal and shares it with a
 * downloaded image.
 */
package com.calvifen.beautiful.controller.deal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.BuildConfig;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.adapter.AdapterEnum;
import com.calvifen.beautiful.controller.adapter.DealPagerAdapter;
import com.calvifen.beautiful.model.DealManager;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.request.DealJsonRequest;
import com.calvifen.beautiful.view.ArrowViewPager;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.appirater.Appirater_V4;
import com.calvifen.common.aufcommon.CommonActivity;
import com.calvifen.common.request.VolleyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DealControllerFragment extends Fragment implements DealManager.DealManagerListener, Response.ErrorListener, Response.Listener<ArrayList<Deal>>, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page index to open first; onResponse may replace it with the index of dealIdStart.
     */
    private int position = 0;

    /**
     * Page the last like was sent from, kept because the like result arrives later through
     * onDealManagerSuccess.
     */
    private int positionLike = 0;

    /**
     * Deal id to open after the first load. 0 means none; it is cleared once found or when the
     * user changes page.
     */
    private int dealIdStart = 0;

    private ViewPager viewPager;

    private DealPagerAdapter adapter;

    private SwipeRefreshLayout swipeLayout;

    private DealJsonRequest request;

    //arguments
    private AdapterEnum adapterState = AdapterEnum.NONE;

    private String nextLink;

    private String prevLink;

    /**
     * Deal id used to find the page after a load when the current page has no deal yet.
     */
    private int dealIdNotification;

    private ArrayList<Integer> dealIds;

    private ProgressBar loadingView;
    private RelativeLayout contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, ids [5, 8, 13] with position 1 give dealIdStart 8. A position at or past
        // the list size leaves it at 0.
        Bundle args = getArguments();
        if (args != null) {
            dealIdNotification = args.getInt(DealActivity.INTENT_KEY_DEAL_ID_NOTIFICATION, 0);
            nextLink = args.getString(DealActivity.INTENT_KEY_URL_NEXT);
            position = args.getInt(DealActivity.INTENT_KEY_POSITION, 0);
            dealIds = args.getIntegerArrayList(DealActivity.INTENT_KEY_DEAL_IDS);

            if (dealIds != null && !dealIds.isEmpty() && dealIds.size() > position) {
                dealIdStart = dealIds.get(position);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deal_controller, container, false);
        if (view != null) {
            viewPager = (ViewPager) view.findViewById(R.id.pager_deal);
            swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
            loadingView = (ProgressBar) view.findViewById(R.id.progressbar);
            contentView = (RelativeLayout) view.findViewById(R.id.layout_content);

            view.findViewById(R.id.text_share).setOnClickListener(this);
            view.findViewById(R.id.text_favorite).setOnClickListener(this);
            view.findViewById(R.id.text_like).setOnClickListener(this);

            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(R.color.beautiful_main, R.color.dark_red, R.color.beautiful_main,
                    R.color.dark_red);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Once the user moves, a later initial load or refresh no longer jumps back to
                    // the starting deal.
                    dealIdStart = 0;
                    //Reset smartmaster
                    ((CommonActivity) getActivity()).resetSmartMaster();
                    if (adapter != null) {
                        // The selected page is resumed and marked ready, and its two neighbours
                        // are paused.
                        DealDetailFragment frag = adapter.getFragment(position);
                        if (frag != null) {
                            updateBottomBar(frag.getDeal());
                            frag.onResumeFrag();

                            frag.setActionReady(true);
                        }

                        frag = adapter.getFragment(position + 1);
                        if (frag != null) {
                            frag.onPauseFrag();
                        }
                        frag = adapter.getFragment(position - 1);
                        if (frag != null) {
                            frag.onPauseFrag();
                        }
                    }

                    // Loads ahead near either end. With 10 ids, pages 0 to 2 ask for the previous
                    // batch and pages 8 and 9 for the next. The prev check runs first, so in a
                    // short list a page below 3 never triggers the next load. Both calls do
                    // nothing unless adapterState is NONE and their link is non-empty.
                    if (position < 3) {
                        loadPrevDeal();
                    } else if (position > dealIds.size() - 3) {
                        loadNextDeal();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no ids, the first batch is fetched from nextLink; otherwise the pager is shown at
        // once from the given ids.
        if (dealIds == null || dealIds.isEmpty()) {
            loadInitDeal();
        } else {
            if (nextLink == null) {
                // With no next link, paging is STOPPED from the start. Neither prev nor next loads
                // will run until loadInitDeal resets the state.
                adapterState = AdapterEnum.STOPPED;
            }
            loadViewPager();

            //If only 1 deal in list, download the next one
            if (dealIds.size() == 1 && !TextUtils.isEmpty(nextLink)) {
                loadNextDeal();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1337 is the request code that ShareAsyncTask starts the share chooser with.
        if (requestCode == 1337 && resultCode == Activity.RESULT_OK) {
            Appirater_V4.checkAppirater(getActivity(), "appirater_share_deal", BuildConfig.BUILD_STORE, BeautifulApplication.getInstance().getCommonProvider());

            // getDeal shows a toast and returns null when no deal is loaded.
            GATracker.sendEvent(BeautifulApplication.getInstance(), "share", DealDetailFragment.createGAEventLabel(getDeal()), "dealpage");
        }
    }

    private void loadInitDeal() {
        // State NONE makes onResponse take both links and build a new adapter rather than merge
        // into the existing one.
        showLoadingView();
        adapterState = AdapterEnum.NONE;
        // The request goes to nextLink as it stands now, which after earlier responses is the next
        // link they returned.
        request = new DealJsonRequest(Request.Method.GET, nextLink, null, this, this);
        VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(request);
    }

    @Override
    public void onRefresh() {
        loadInitDeal();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The load is over: the next page change or a pull to refresh may load again.
        adapterState = AdapterEnum.NONE;
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);

            // The error view, with its pull to refresh, appears only when nothing has loaded; with
            // deals on screen the failure shows nothing.
            if (dealIds == null || dealIds.isEmpty()) {
                showErrorView();
            }
        }
    }

    @Override
    public void onResponse(final ArrayList<Deal> deals) {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }

        if (dealIds == null) {
            dealIds = new ArrayList<>();
        }

        //Get next link
        if (adapterState == AdapterEnum.NONE) {
            // The links taken depend on the load in flight. The first load takes both, a prev load
            // moves only the prev link and a next load only the next link, so the other end stays
            // where it was.
            nextLink = request.getLink("next");
            prevLink = request.getLink("prev");
        } else if (adapterState == AdapterEnum.DOWNLOADING_PREV) {
            prevLink = request.getLink("prev");
        } else if (adapterState == AdapterEnum.DOWNLOADING_NEXT) {
            nextLink = request.getLink("next");
        }

        //Create deal ids array
        for (final Deal deal : deals) {

            // Ids already in the list are skipped, so overlapping pages add no duplicates. Prev
            // deals are inserted at index 0 one at a time: a batch a, b, c ahead of [5, 8] gives
            // [c, b, a, 5, 8].
            if (!dealIds.contains(deal.getDealId())) {
                if (adapterState == AdapterEnum.DOWNLOADING_PREV) {
                    dealIds.add(0, deal.getDealId());
                } else {
                    dealIds.add(deal.getDealId());
                }
            }
        }

        //Save deals in database
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database writes run on their own thread, which only reads the deals list.
                for (final Deal deal : deals) {
                    DatabaseManager.getInstance().createOrUpdateDeal(deal);
                }
            }
        }).start();


        if (adapterState == AdapterEnum.NONE) {
            // Finds the start deal in the merged list; for example, dealIdStart 8 in [3, 5, 8]
            // sets position 2. If it is absent, position stays as it was.
            if (dealIdStart != 0) {
                //Give the position from the dealId
                for (int i = 0; i < dealIds.size(); i++) {
                    if (dealIds.get(i) == dealIdStart) {
                        position = i;
                        dealIdStart = 0;
                    }
                }
            }

            loadViewPager();
        } else {
            // Keeps the user on the same deal although new ids may have been inserted before it.
            // On deal 5 at index 0 of [5, 8], a prev batch that gives [3, 2, 5, 8] moves it to
            // index 2. If the page has no fragment yet, getDeal shows a toast and
            // dealIdNotification is looked up instead.
            Deal deal = getDeal();
            int dealIdPosition;
            if (deal == null) {
                dealIdPosition = dealIdNotification;
            } else {
                dealIdPosition = deal.getDealId();
            }

            //Restore position after loading new items
            int newIndex = dealIds.indexOf(dealIdPosition);

            // Here the existing adapter is reused and given the longer list; the first load builds
            // a new adapter instead.
            adapter.setItems(dealIds);
            adapter.notifyDataSetChanged();

            //Put back deal to keep user on this page
            viewPager.setCurrentItem(newIndex);

            if (dealIds.size() >= 2) {
                ((ArrowViewPager) viewPager).setRightArrowVisibility(View.VISIBLE);
            }
        }

        //If all deals are loaded STOPPED
        if (request.getTotalItems() <= dealIds.size()) {
            // Once the server's total is reached, no more pages are requested; otherwise the state
            // returns to NONE so the next page change may load again. A refresh still works
            // because loadInitDeal sets NONE itself.
            adapterState = AdapterEnum.STOPPED;
        } else {
            adapterState = AdapterEnum.NONE;
        }
    }

    private void loadPrevDeal() {
        // Allows one load at a time: any state but NONE, including STOPPED, or an empty link makes
        // this do nothing.
        if (adapterState == AdapterEnum.NONE && !TextUtils.isEmpty(prevLink)) {
            adapterState = AdapterEnum.DOWNLOADING_PREV;
            request = new DealJsonRequest(Request.Method.GET, prevLink, null, this, this);
            VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(request);
        }
    }

    private void loadNextDeal() {
        if (adapterState == AdapterEnum.NONE && !TextUtils.isEmpty(nextLink)) {
            adapterState = AdapterEnum.DOWNLOADING_NEXT;
            request = new DealJsonRequest(Request.Method.GET, nextLink, null, this, this);
            // This request is queued with a tag; the prev and initial requests are not.
            VolleyManager.getInstance(BeautifulApplication.getInstance()).addToRequestQueue(request, "dealListRequest");
        }
    }

    private void loadViewPager() {
        // Each call builds a new adapter over the current ids and jumps to position without
        // animation.
        adapter = new DealPagerAdapter(getChildFragmentManager(), dealIds);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, false);

        showContentView();

        // The right arrow is shown only when there are at least two deals.
        if (dealIds.size() >= 2) {
            ((ArrowViewPager) viewPager).setRightArrowVisibility(View.VISIBLE);
        }
        ((ArrowViewPager) viewPager).setSwipeable(true);
    }

    /**
     * Update bottom bar with deal values
     *
     * @param deal Deal to use
     */
    public void updateBottomBar(final Deal deal) {
        // Does nothing without a deal or before the view exists. The views are looked up by id on
        // each call.
        final View v = getView();
        if (deal != null && v != null) {
            final TextView favoriteText = (TextView) v.findViewById(R.id.text_favorite);
            if (favoriteText != null) {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(0, deal.isFavorite() ? R.drawable.tabbar_icon_favoris_active : R.drawable.tabbar_icon_favoris, 0, 0);
            }

            final TextView likeText = (TextView) v.findViewById(R.id.text_like);
            if (likeText != null) {
                likeText.setCompoundDrawablesWithIntrinsicBounds(0, deal.isLike() ? R.drawable.tabbar_icon_jaime_active : R.drawable.tabbar_icon_jaime, 0, 0);
                likeText.setText(String.valueOf(deal.getLikes()));
            }
        }
    }

    /**
     * Update the deal of a fragment of the adapter
     *
     * @param position Int position of the fragment
     * @param deal     Deal - to update
     */
    private void updateFragmentDeal(int position, Deal deal) {
        // Passes the changed deal to that page's fragment so the detail screen matches the bottom
        // bar; a page without a created fragment is skipped.
        if (adapter != null) {
            DealDetailFragment frag = adapter.getFragment(position);
            if (frag != null) {
                frag.setDeal(deal);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no deal on screen, every button does nothing beyond the toast that getDeal shows.
        final Deal deal = getDeal();
        if (deal != null) {
            final int position = viewPager.getCurrentItem();
            switch (v.getId()) {
                case R.id.text_favorite:
                    // The deal object is flipped in place and saved on a background thread, while
                    // the UI updates straight away.
                    deal.setFavorite(!deal.isFavorite());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DatabaseManager.getInstance().createOrUpdateDeal(deal);
                        }
                    }).start();

                    updateFragmentDeal(position, deal);
                    updateBottomBar(deal);

                    final String textToast = String.format(getString(deal.isFavorite() ? R.string.success_add_favorite : R.string.success_remove_favorite), deal.getTitle());
                    Toast.makeText(getActivity(), textToast, Toast.LENGTH_SHORT).show();

                    if (deal.isFavorite()) {
                        Appirater_V4.checkAppirater(getActivity(), "appirater_add_favorite", BuildConfig.BUILD_STORE, BeautifulApplication.getInstance().getCommonProvider());
                    }
                    GATracker.sendEvent(BeautifulApplication.getInstance(), deal.isFavorite() ? "favorite_added" : "favorite_removed", DealDetailFragment.createGAEventLabel(deal), "dealpage");
                    break;
                case R.id.text_like:
                    // Remembered so that the later like result updates the page it was sent from,
                    // not whichever page is shown by then.
                    positionLike = position;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // DealManager reports back to this fragment through
                            // onDealManagerSuccess or onDealManagerError.
                            DealManager.likeDeal(deal, DealControllerFragment.this);
                        }
                    }).start();
                    break;
                case R.id.text_share:
                    // The task reads the deal at the given page index and fetches its sharing
                    // image off the main thread.
                    ShareAsyncTask task = new ShareAsyncTask();
                    task.execute(viewPager.getCurrentItem());
                    break;
            }
        }
    }

    @Override
    public void onDealManagerSuccess(Deal deal) {
        // The toast follows the like flag of the deal as returned, so it reads as added or
        // removed.
        final String textToast = String.format(getString(deal.isLike() ? R.string.success_add_like : R.string.success_remove_like), deal.getTitle());
        Toast.makeText(getActivity(), textToast, Toast.LENGTH_SHORT).show();

        updateFragmentDeal(positionLike, deal);
        updateBottomBar(deal);

        if (deal.isLike()) {
            Appirater_V4.checkAppirater(getActivity(), "appirater_add_like", BuildConfig.BUILD_STORE, BeautifulApplication.getInstance().getCommonProvider());
        }

        GATracker.sendEvent(BeautifulApplication.getInstance(), deal.isLike() ? "like" : "unlike", DealDetailFragment.createGAEventLabel(deal), "dealpage");
    }

    @Override
    public void onDealManagerError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hiding the share bar also locks swiping, and showShareLayout undoes both.
     */
    public void hideShareLayout() {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.layout_share).setVisibility(View.GONE);
            ((ArrowViewPager) viewPager).setSwipeable(false);
        }
    }

    public void showShareLayout() {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
            ((ArrowViewPager) viewPager).setSwipeable(true);
        }
    }

    /**
     * The three show methods switch between the content, loading and error states by toggling the
     * same four views. Only the error state shows the swipe layout for pull to refresh and hides
     * the share bar.
     */
    private void showContentView() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }

        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        View v = getView();
        if (v != null) {
            v.findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }

        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        View v = getView();
        if (v != null) {
            v.findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }

        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.VISIBLE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        View v = getView();
        if (v != null) {
            v.findViewById(R.id.layout_share).setVisibility(View.GONE);
        }
    }

    public int getDealIdNotification() {
        return dealIdNotification;
    }

    /**
     * Besides returning null, this shows a toast whenever there is no adapter or no fragment for
     * the current page, so callers that only probe also trigger the toast.
     */
    public Deal getDeal() {
        if (adapter != null) {
            DealDetailFragment frag = adapter.getFragment(viewPager.getCurrentItem());
            if (frag != null) {
                return frag.getDeal();
            }
        }
        Toast.makeText(getActivity(), R.string.error_deal_not_loaded_yet, Toast.LENGTH_SHORT).show();

        return null;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Downloads the deal's sharing image and stores it in the media store. It then opens a share
     * chooser with the deal's text and, when available, the image.
     */
    private class ShareAsyncTask extends AsyncTask<Integer, Void, Void> {

        private Uri screenshotUri;

        private Deal deal;

        @Override
        protected Void doInBackground(Integer... params) {
            // The deal stays null when the page has no fragment, and onPostExecute then shares
            // nothing.
            if (params.length == 1) {
                if (adapter != null && viewPager != null) {
                    DealDetailFragment frag = adapter.getFragment(params[0]);
                    if (frag != null) {
                        deal = frag.getDeal();
                    }
                }
                if (deal != null) {
                    try {
                        URL url = new URL(deal.getSharingImageUrl());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                        // insertImage returns null on failure, and then no stream is attached. The
                        // application's resolver serves when the screen has been left meanwhile.
                        String path = MediaStore.Images.Media.insertImage(BeautifulApplication.getInstance().getContentResolver(), bitmap, "", null);
                        if (path != null) {
                            screenshotUri = Uri.parse(path);
                        }
                    } catch (IOException e) {
                        // A failed download leaves screenshotUri null, so the share goes out with
                        // text only.
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            try {
                if (deal != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // Turns literal backslash-n sequences in the deal text into real line breaks.
                    share.putExtra(Intent.EXTRA_SUBJECT, deal.getSharingSubject().replace("\\n", "\n"));
                    share.putExtra(Intent.EXTRA_TEXT, deal.getSharingText().replace("\\n", "\n"));

                    if (screenshotUri != null) {
                        share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    }

                    Intent intentChooser = Intent.createChooser(share, getString(R.string.activity_deal_share_with));
                    // The result comes back to onActivityResult with code 1337.
                    startActivityForResult(intentChooser, 1337);
                }
            } catch (IllegalStateException e) {
                // getString and startActivityForResult throw IllegalStateException when the
                // fragment is no longer attached, for example after the screen is left during the
                // download. The user then sees an error toast.
                e.printStackTrace();
                Toast.makeText(BeautifulApplication.getInstance(), R.string.error_action, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
