/*
 * Shows a list of deals, either one category's deals downloaded page by page through DealManager
 * or the favorites stored in the database, chosen by dealListType from the host activity.
 * loadCategoryDeals requests the page at urlNext, and onDealCategoryManagerSuccess merges the
 * response into deals, builds the adapter on the first page, then updates urlNext, totalItems and
 * adapterState so the next call can continue or stop. Filter changes and pull-to-refresh clear
 * that paging state before reloading. Swiping a row right toggles and saves its favorite flag, and
 * swiping left sends a like request whose response replaces the row's deal. Tapping a row either
 * hands the deal to the listener on large screens or opens DealActivity_ with the ids of every
 * loaded deal.
 */
package com.calvifen.beautiful.controller.deallist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.BuildConfig;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.ActionFragment;
import com.calvifen.beautiful.controller.adapter.AdapterEnum;
import com.calvifen.beautiful.controller.adapter.SwipeDealListAdapter;
import com.calvifen.beautiful.controller.adapter.swipe.OnMultiActionSwipeListener;
import com.calvifen.beautiful.controller.deal.DealActivity_;
import com.calvifen.beautiful.controller.deal.DealDetailFragment;
import com.calvifen.beautiful.controller.home.HomeActivity;
import com.calvifen.beautiful.model.DealManager;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.request.DealJsonRequest;
import com.calvifen.beautiful.util.AnimationUtil;
import com.calvifen.beautiful.util.CollectionHelper;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.beautiful.view.CleverListView;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.appirater.Appirater_V4;
import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;

/**
 * Fragment that owns the list, its loading, error and toast views, and the paging state shared by
 * the download callbacks and the swipe handlers.
 */
@EFragment
public class DealListFragment extends ActionFragment implements SwipeRefreshLayout.OnRefreshListener, DealManager.DealCategoryManagerListener {

    // Category can be null if no filter select other that all category
    private Category category;

    private CleverListView contentView;
    private View errorView;
    private TextView errorTextView;
    private ProgressBar loadingView;
    private TextView toastView;

    /**
     * Null until a first page or the favorites are loaded; filters and refresh set it back to null
     * so the next success builds a fresh adapter.
     */
    private SwipeDealListAdapter adapter;

    /**
     * Passed to every adapter this fragment builds, and returned by getSmartInfo.
     */
    private SmartInfo smartInfo;

    /**
     * The same list instance is handed to the adapter, so in-place additions, removals and
     * replacements show up after notifyDataSetChanged.
     */
    private ArrayList<Deal> deals;
    /**
     * Next-page link from the last response; null asks DealManager for the first page.
     */
    private String urlNext;
    /**
     * Total count reported by the last response; zero keeps loading allowed in loadCategoryDeals.
     */
    private int totalItems;
    private DealListEnum dealListType = DealListEnum.CATEGORY;
    /**
     * NONE lets loadCategoryDeals start a request, DOWNLOADING_NEXT blocks it while one runs,
     * STOPPED blocks it once every reported item is loaded.
     */
    private AdapterEnum adapterState = AdapterEnum.NONE;
    private Boolean didChangeCategory;

    /**
     * Set from outside; receives each merged download and, on large screens, tapped deals.
     */
    public DealListFragmentListener listener;

    public interface DealListFragmentListener {
        void dealListDidDownloadItems(ArrayList<Deal> deals);
        void dealListItemSelected(Deal item, int position);
    }

    /**
     * HomeActivity always hosts the category list; any other host is cast to DealListActivity_ and
     * asked for the list type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.smartInfo = new MockSmartInfo(MockSmartInfo.SmartType.LISTPAGE);

        if (getActivity() instanceof HomeActivity) {
            dealListType = DealListEnum.CATEGORY;
        } else {
            dealListType = ((DealListActivity_) getActivity()).getDealListType();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The type is read again here so the layout inflated below matches the current host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() instanceof HomeActivity) {
            dealListType = DealListEnum.CATEGORY;
        } else {
            dealListType = ((DealListActivity_) getActivity()).getDealListType();
        }

        View v;
        if (dealListType == DealListEnum.FAVORITE) {
            v = inflater.inflate(R.layout.fragment_favorite, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_deal_list, container, false);
        }

        if (v != null) {
            errorView = v.findViewById(R.id.layout_error);
            errorTextView = (TextView) v.findViewById(R.id.text_error);
            contentView = (CleverListView) v.findViewById(R.id.list_content);
            loadingView = (ProgressBar) v.findViewById(R.id.progress_bar);
            toastView = (TextView) v.findViewById(R.id.text_toast);

            contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    // Ads position selected
                    if (adapter.isAdPosition(position))
                        return;

                    // Adapter positions include ad rows, while deals and the detail screen use
                    // indices into the deal list alone.
                    int positionWithoutAds = adapter.getPositionWithoutAds(position);

                    ArrayList<Deal> deals = adapter.getItems();
                    if (deals != null) {
                        // The detail activity receives the id of every loaded deal, the tapped
                        // index and the next-page link, rather than a single deal.
                        ArrayList<Integer> dealsId = new ArrayList<>();
                        for (Deal deal : deals) {
                            dealsId.add(deal.getDealId());
                        }
                        // Large screens pass the deal itself to the listener and stay on this
                        // screen.
                        if (isLargeScreen(getActivity())) {
                            listener.dealListItemSelected((Deal) adapter.getItem(positionWithoutAds), positionWithoutAds);
                        } else {
                            Bundle data = new Bundle();
                            data.putIntegerArrayList("deal_ids", dealsId);
                            data.putInt("position", positionWithoutAds);
                            data.putString("deal_url_next", urlNext);

                            Intent intent = new Intent(getActivity(), DealActivity_.class);
                            intent.putExtras(data);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        contentView.setFooterState(CleverListView.FooterEnum.NONE);

        // Only the category layout gets pull-to-refresh, on errorView cast to SwipeRefreshLayout,
        // and a footer button that retries the page load.
        if (dealListType == DealListEnum.CATEGORY) {
            ((SwipeRefreshLayout) errorView).setOnRefreshListener(this);
            contentView.setCleverListViewRefreshButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategoryDeals();
                }
            });
            // The loading view is shown, but no load starts in this method.
            showLoadingView();
        }

        return v;
    }

    /**
     * Favorites are rebuilt from the database on each resume; a category list keeps its downloaded
     * deals and only copies favorite and like values from the database onto them.
     */
    @Override
    public void onResume() {
        super.onResume();

        // If favorite, reload the list at each view restore
        if (dealListType == DealListEnum.FAVORITE) {
            loadFavoriteDeals();
        } else {
        // If category, reload local deals
            updateDealsFromDB();
        }

        // Ad views are reset and ads re-enabled, since onPause turned them off.
        if (this.adapter != null) {
            this.adapter.resetAdViews();
            this.adapter.notifyDataSetChanged();
            this.adapter.setSmartReady(true);
        }

        this.setActionReady(true);
    }

    /**
     * Stops ad display and actions while the fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();

        this.setActionReady(false);
        if (this.adapter != null)
            this.adapter.setSmartReady(false);
    }

    /**
     * Switches to another category: clears deals, adapter and paging link, then loads its first
     * page.
     */
    public void filterSelectCategory(Category category) {
        showLoadingView();
        this.category = category;
        deals = null;
        if (deals != null) {
            deals.clear();
        }

        adapter = null;
        urlNext = null;
        // loadCategoryDeals only runs in state NONE, so without this reset a filter change during
        // a download would not start a new load.
        adapterState = AdapterEnum.NONE;
        this.setActionReady(false);
        loadCategoryDeals();
    }

    /**
     * Same reset as filterSelectCategory, with a null category standing for all categories.
     */
    public void filterSelectAll(){
        showLoadingView();

        category = null;
        if (deals != null) {
            deals.clear();
        }
        deals = null;
        urlNext = null;
        adapter = null;

        adapterState = AdapterEnum.NONE;
        this.setActionReady(false);
        loadCategoryDeals();
    }

    // Update deals from Database
    private void updateDealsFromDB() {
        if (deals != null) {
            for (Deal deal : deals) {
                Deal dealDb = DatabaseManager.getInstance().getDealWithId(deal.getDealId());
                if (dealDb != null) {
                    deal.setFavorite(dealDb.isFavorite());
                    deal.setLike(dealDb.isLike());
                    deal.setLikes(dealDb.getLikes());
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh drops the loaded list and paging link and reloads from the first page,
        // whatever the state of the earlier loads.
        deals = null;
        urlNext = null;
        adapter = null;
        // Forcing NONE lets the guard in loadCategoryDeals accept the reload even while a download
        // is marked as running.
        adapterState = AdapterEnum.NONE;
        showLoadingView();
        loadCategoryDeals();
    }

    /**
     * Load favorite deals from the database. If there are none, show the error view
     */
    private void loadFavoriteDeals() {
        // The list is sorted by CollectionHelper.orderDeal and a new adapter is built on each
        // call; an empty or null result shows the error view.
        deals = DatabaseManager.getInstance().getDealFavorite();
        if (deals != null) {
            CollectionHelper.orderDeal(deals);
        }
        if (deals != null && !deals.isEmpty()) {
            // A detached fragment has no activity to build the adapter with, and then the views
            // are left as they are.
            if (getActivity() != null) {
                adapter = new SwipeDealListAdapter(getActivity(), (SmartActivityBase) getActivity(), smartInfo, deals, contentView, this);
                addSwipeGesture();
                contentView.setAdapter(adapter);
                showContentView();
            }
        } else {
            showErrorView();
        }
    }

    /**
     * Load category deals
     * Check if category hasn't been downloaded
     * Check if total nb of items is superior to nb items downloaded
     * Check if there is no download happening
     */
    public void loadCategoryDeals() {

        // Loads only when nothing is loaded yet, the total is unknown or larger than what is
        // loaded, and no request is marked running. With totalItems 45 and 20 deals, a load
        // starts; with 45 deals, nothing happens.
        if ((deals == null || totalItems == 0 || totalItems > deals.size()) && adapterState == AdapterEnum.NONE) {
            adapterState = AdapterEnum.DOWNLOADING_NEXT;
            if (contentView != null) {
                contentView.setFooterState(CleverListView.FooterEnum.LOADING_CONTENTS);
            }
            DealManager.getDealForCategory(this, category, urlNext);
        }
    }

    @Override
    public void onDealCategoryManagerSuccess(ArrayList<Deal> response, DealJsonRequest request) {

        // With a null request, urlNext, totalItems and adapterState keep their earlier values.
        if (request != null) {
            urlNext = request.getLink("next");
        }

        contentView.setFooterState(CleverListView.FooterEnum.NONE);

        if (this.deals == null) {
            deals = new ArrayList<>();
        }
        // New deals are appended in response order, and any deal already in the list by equals is
        // skipped, so overlapping pages add no duplicate rows.
        for (Deal deal : response) {
            if (!deals.contains(deal)) {
                deals.add(deal);
            }
        }

        // The first successful page builds the adapter and swipe actions; later pages only notify
        // it, because it shares the deals list.
        if (adapter == null) {
            // Returns before the listener, paging state and views are updated when the fragment
            // has no activity.
            if (getActivity() == null)
                return;
            adapter = new SwipeDealListAdapter(getActivity(), (SmartActivityBase) getActivity(), smartInfo, this.deals, contentView, this);
            addSwipeGesture();
            contentView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (listener != null) {
            listener.dealListDidDownloadItems(deals);
        }

        if (request != null) {
            totalItems = request.getTotalItems();
            // With totalItems 45, 40 loaded deals set NONE so the next page can load; 45 loaded
            // deals set STOPPED.
            if (totalItems == 0 || totalItems > this.deals.size()) {
                adapterState = AdapterEnum.NONE;
            } else {
                adapterState = AdapterEnum.STOPPED;
            }
        }

        showContentView();
        if (this.smartInfo != null) {
            this.setActionReady(true);
        }
    }

    /**
     * Keeps the loaded rows on screen and shows a footer error when some deals exist; with none,
     * the full error view replaces the list.
     */
    @Override
    public void onDealCategoryManagerError(String error) {
        // The load is over: the footer's retry or a pull to refresh may load again.
        adapterState = AdapterEnum.NONE;

        if (deals != null && !deals.isEmpty()) {
            contentView.setFooterState(CleverListView.FooterEnum.ERROR_LOADING_NEXT);
        } else {
            showErrorView();
        }
    }

    /**
     * Sets up both swipe directions on the current adapter; it must run each time a new adapter is
     * built.
     */
    private void addSwipeGesture() {

        adapter.disableLeftBorderAction();
        adapter.disableRightBorderAction();
        adapter.enableAutoReturn(true);

        // The same show and active offsets, read from dimension resources, are used for both
        // directions.
        float showOffset = getResources().getDimension(R.dimen.swipe_show);
        float activeOffset = getResources().getDimension(R.dimen.swipe_active);

        //Swipe right action (favorite)
        this.adapter.addRightSwipePosition(showOffset, activeOffset, R.layout.fragment_deal_list_swipe_right, new OnMultiActionSwipeListener() {
            @Override
            public void onSelectAction(int positionInit) {
                // Converts the swiped adapter position to an index into deals.
                int positionWithoutAds = adapter.getPositionWithoutAds(positionInit);

                // Toggles the favorite flag in memory, then writes the whole deal to the database,
                // so onResume and updateDealsFromDB see the new value.
                deals.get(positionWithoutAds).setFavorite(!deals.get(positionWithoutAds).isFavorite());
                DatabaseManager.getInstance().createOrUpdateDeal(deals.get(positionWithoutAds));

                String text = String.format(getString(deals.get(positionWithoutAds).isFavorite() ? R.string.success_add_favorite : R.string.success_remove_favorite), deals.get(positionWithoutAds).getTitle());
                int color = (deals.get(positionWithoutAds).isFavorite() ? R.color.swipe_add_favorite : R.color.swipe_remove_favorite);
                showToastView(text, color);

                if (adapter != null) {
                    // Rebinds the swiped row and animates only its favorite icon.
                    updateListViewCell(positionInit, false, true);
                }

                if (deals.get(positionWithoutAds).isFavorite()) {
                    // The rating prompt check runs only when a favorite is added, not when one is
                    // removed.
                    Appirater_V4.checkAppirater(getActivity(), "appirater_add_favorite", BuildConfig.BUILD_STORE, BeautifulApplication.getInstance().getCommonProvider());
                }
                GATracker.sendEvent(BeautifulApplication.getInstance(),
                        deals.get(positionWithoutAds).isFavorite() ? "favorite_added" : "favorite_removed",
                        DealDetailFragment.createGAEventLabel(deals.get(positionWithoutAds)),
                        getGAScreen());

                /**
                 * Remove deal if unfavorite on a favorite list
                 */
                if (dealListType == DealListEnum.FAVORITE && !deals.get(positionWithoutAds).isFavorite()) {
                    deals.remove(positionWithoutAds);
                    adapter.notifyDataSetChanged();

                    if (deals.size() == 0) {
                        showErrorView();
                    }

                }
            }
        });

        //Swipe left action (like)
        this.adapter.addLeftSwipePosition(showOffset, activeOffset, R.layout.fragment_deal_list_swipe_left, new OnMultiActionSwipeListener() {
            @Override
            public void onSelectAction(final int positionInit) {
                // This index is taken when the swipe happens; the asynchronous like response finds
                // its deal again.
                final int positionWithoutAds = adapter.getPositionWithoutAds(positionInit);
                Deal deal = deals.get(positionWithoutAds);
                // Asynchronous: the toast, list update and analytics below run only when the
                // server answers.
                DealManager.likeDeal(deal, new DealManager.DealManagerListener() {
                    @Override
                    public void onDealManagerSuccess(Deal deal) {
                        String textToast = String.format(getString(deal.isLike() ? R.string.success_add_like : R.string.success_remove_like), deal.getTitle());
                        int color = (deal.isLike() ? R.color.swipe_like : R.color.swipe_unlike);
                        showToastView(textToast, color);

                        // The deal returned by the server replaces the list entry, so later reads
                        // see the new like state. The list may have changed meanwhile, so the entry
                        // is found again by its deal.
                        int index = deals == null ? -1 : deals.indexOf(deal);
                        if (index >= 0) {
                            deals.set(index, deal);
                        }

                        // The row is animated only if the deal still sits at the index taken at
                        // swipe time, so a changed list does not animate the wrong row.
                        if (adapter != null && index == positionWithoutAds) {
                            updateListViewCell(positionInit, true, false);
                        }

                        if (deal.isLike()) {
                            Appirater_V4.checkAppirater(getActivity(), "appirater_add_like", BuildConfig.BUILD_STORE, BeautifulApplication.getInstance().getCommonProvider());
                        }
                        GATracker.sendEvent(
                                BeautifulApplication.getInstance(),
                                deal.isLike() ? "like" : "unlike",
                                DealDetailFragment.createGAEventLabel(deal),
                                getGAScreen());
                    }

                    @Override
                    public void onDealManagerError(String error) {
                        // Shows the error string from DealManager as a toast in the error color.
                        showToastView(error, R.color.error);
                    }
                });
            }
        });
    }

    // Refresh the visible cell at position and animate its like/favorite icons
    private void updateListViewCell(int position, boolean animateLike, boolean animateFavorite) {

        int first = contentView.getFirstVisiblePosition(),
                last = contentView.getLastVisiblePosition();

        for (int i = first; i <= last; i++) {

            if (position != i) {
                continue;
            }

            final View view = contentView.getChildAt(i - first);
            adapter.getView(i, view, contentView);

            if (animateFavorite) {
                // The icon state is read from the deal at the ad-free index, after the swipe
                // handler has updated it.
                if (deals.get(adapter.getPositionWithoutAds(position)).isFavorite()) {
                    AnimationUtil.fadeIn(view.findViewById(R.id.image_favorite));
                    AnimationUtil.fadeIn(view.findViewById(R.id.divider_favorite));
                } else {
                    AnimationUtil.fadeOut(view.findViewById(R.id.image_favorite));
                    AnimationUtil.fadeOut(view.findViewById(R.id.divider_favorite));
                }
            }

            if (animateLike) {
                if (deals.get(adapter.getPositionWithoutAds(position)).isLike()) {
                    AnimationUtil.fadeOutFadeInt((ImageView) view.findViewById(R.id.image_like), R.drawable.list_icon_jaime_pas, R.drawable.list_icon_jaime);
                } else {
                    AnimationUtil.fadeOutFadeInt((ImageView) view.findViewById(R.id.image_like), R.drawable.list_icon_jaime, R.drawable.list_icon_jaime_pas);
                }
            }

            break;
        }
    }

    /**
     * Return GA screen type depending on fragment data (filter selected and dealListType)
     */
    private String getGAScreen() {

        String gaScreen = null;
        DealListActivity activity = (DealListActivity) getActivity();
        if (activity != null) {
            if (activity.getDealListType() == DealListEnum.FAVORITE) {
                gaScreen = "my_favorites";
            } else {
                if (this.category == null) {
                    gaScreen = "category_all_tips";
                } else {
                    gaScreen = "category_" + category.getName();
                }
            }
        }

        return gaScreen;
    }

    @Override
    protected boolean isFillActionCondition() {
        // True once a deal list and an adapter both exist.
        return (deals != null && adapter != null);
    }

    @Override
    protected void onActionCall() {
        // Posted to the list's queue so ads are enabled and rows redrawn on the UI thread after
        // pending layout, on the adapter that is ready now: a filter change may drop it meanwhile.
        final SwipeDealListAdapter readyAdapter = adapter;
        contentView.post(new Runnable() {
            @Override
            public void run() {
                readyAdapter.setSmartReady(true);
                readyAdapter.notifyDataSetChanged();
            }
        });

        // Custom dimension 4 holds "my_favorites", "category_all_tips" or the bare category name,
        // while the screen name adds the "category_" prefix to a category.
        SparseArray<String> customDim = new SparseArray<>();
        String screen;
        if (dealListType == DealListEnum.FAVORITE) {
            screen = "my_favorites";
            customDim.append(4, "my_favorites");
        } else {
            if (category != null) {
                customDim.append(4, category.getName());
                screen = "category_" + category.getName();
            } else {
                customDim.append(4, "category_all_tips");
                screen = "category_all_tips";
            }
        }
        GATracker.sendCustomDimension(getActivity(), screen, customDim);
    }

    public SmartInfo getSmartInfo() {
        return this.smartInfo;
    }

    /**
     * Always a new empty array.
     */
    public SmartAdViewReference[] getSmartViewReferences() {
        return new SmartAdViewReference[0];
    }

    /**
     * color is a color resource id, resolved here; the toast view is shown, then faded in and out.
     */
    private void showToastView(String text, int color) {
        if (toastView != null) {
            toastView.setVisibility(View.VISIBLE);
            toastView.setBackgroundColor(getResources().getColor(color));
            toastView.setText(text);
        }
        AnimationUtil.fadeInFadeOut(toastView);
    }

    /**
     * Each of the three show methods sets the four views to one state; each view may be null
     * before onCreateView.
     */
    private void showContentView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (errorTextView != null) {
            errorTextView.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showErrorView, errorView stays visible here with its text hidden, and the progress
     * bar is shown.
     */
    private void showLoadingView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public DealListEnum getDealListType() {
        return dealListType;
    }

    public SmartBaseAdapter<?> getSmartAdapter() {
        return adapter;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public String getUrlNext() {
        return urlNext;
    }

    // Utils method
    public static boolean isLargeScreen(Context context) {
        // Masks the size bits of the screen layout; LARGE and any larger size class count as
        // large.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * The offset from the top is a quarter of the screen height: on a screen 1920 pixels tall the
     * row stops 480 pixels down, over 300 ms.
     */
    public void scrollToPosition(int position) {
        int height = getScreenDimensions()[1] / 2;
        contentView.smoothScrollToPositionFromTop(position, height/2, 300);
    }

    /**
     * Returns the display's width and height in pixels; it needs the fragment to be attached to an
     * activity.
     */
    private int[] getScreenDimensions() {
        int width, height;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        return new int[]{width, height};
    }
}
