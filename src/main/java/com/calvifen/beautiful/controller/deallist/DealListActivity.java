/*
 * Shows a deal list that is filtered by a category chosen in a toolbar spinner, or a favorite
 * layout when the launch intent's data is a favorite deeplink. onCreate picks the layout and
 * category id from the intent data, shows the loading view and asks CategoryManager for
 * categories. Success fills the spinner, preselects categoryId and calls showContentView, which
 * runs resetView to attach the fragments; failure shows a pull-to-refresh error view that retries.
 * Spinner selections, notification bundles and deeplinks update the shared dealListType and
 * categoryId, which getReference turns into a reference string.
 */
package com.calvifen.beautiful.controller.deallist;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.deal.DealControllerFragment;
import com.calvifen.beautiful.controller.global.BeautifulActivity;
import com.calvifen.beautiful.model.CategoryManager;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.common.aufcommon.deeplink.DeeplinkListener;
import com.calvifen.common.notification.NotificationListener;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DealListActivity extends BeautifulActivity implements CategoryManager.CategoryManagerListenerFull,
        SwipeRefreshLayout.OnRefreshListener, NotificationListener, DeeplinkListener, DealListFragment.DealListFragmentListener {

    /**
     * The value 0 does two jobs: it is the category id meaning all contents, and it is the spinner
     * position of the "all contents" row, which onItemSelected relies on.
     */
    private static final int INTENT_INIT_CATEGORY_ALL = 0;
    public static final String INTENT_KEY_DEAL_LIST_TYPE = "deal_list_type";
    public static final String INTENT_KEY_DEAL_LIST_CATEGORY_ID = "deal_list_category_id";
    private final int MAIN_CONTAINER_ID = R.id.main_container;
    private final int LIST_CONTAINER_ID = R.id.list_content;

    @ViewById(R.id.main_container)
    protected FrameLayout contentContainerLayout;
    protected FrameLayout dealListContainerLayout;
    protected DealListFragment dealListFragment;
    protected DealControllerFragment dealControllerFragment;

    private Boolean didChangeCategory;

    /**
     * Stays CATEGORY unless onBundleReceive or onDeeplinkReceive changes it.
     */
    private DealListEnum dealListType = DealListEnum.CATEGORY;
    private int categoryId = INTENT_INIT_CATEGORY_ALL;
    private ArrayList<Category> categories;

    private SwipeRefreshLayout errorView;
    private TextView errorText;
    private ProgressBar loadingView;

    private Spinner spinner;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        // The layout has to be chosen before super.onCreate, because it receives layoutId.
        int layoutId = R.layout.activity_deal_list;

        // Check if it's a deeplink
        if (getIntent().getDataString() != null) {
            Log.v("AUFBEA", getString(R.string.deeplink_scheme));
            Log.v("AUFBEA", getIntent().getDataString());
            // A link counts as favorite only when it starts with the deeplink scheme and contains
            // the favorite host. Any other data string is parsed for a category, so a link ending
            // in ?categoryid=12 sets categoryId to 12.
            if (getIntent().getDataString().startsWith(getString(R.string.deeplink_scheme))
                    && getIntent().getDataString().contains(getString(R.string.deeplink_host_favorite))) {
                layoutId = R.layout.activity_favorite;
            }
            else {
                layoutId = R.layout.activity_deal_list;

                categoryId = readCategoryId(getIntent().getDataString());
            }
        }

        super.onCreate(savedInstanceState, layoutId);

        // Favorite links show content at once and never request categories.
        if (getIntent().getDataString() != null
                && getIntent().getDataString().startsWith(getString(R.string.deeplink_scheme)) &&
                getIntent().getDataString().contains(getString(R.string.deeplink_host_favorite))) {
            showContentView();
        }

        smartInfo = new MockSmartInfo(MockSmartInfo.SmartType.LISTPAGE);

        if (dealListType == DealListEnum.FAVORITE) {
            setTitle(R.string.all_my_favorite);
        }
        else {
            // The error and loading views are looked up only in this branch, so they stay null
            // otherwise, and the show* methods check them for null.
            setTitle("");
            errorView = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
            errorText = (TextView) findViewById(R.id.text_error);
            errorView.setOnRefreshListener(this);
            errorView.setColorSchemeResources(R.color.beautiful_main, R.color.dark_red, R.color.beautiful_main, R.color.dark_red);

            loadingView = (ProgressBar) findViewById(R.id.progressbar);
            // The loading view covers the wait for CategoryManager, which reports back through
            // onCategoryLoadSuccess or onCategoryLoadError.
            showLoadView();
            loadCategory();
        }

    }

    @Override
    public void resetView() {
        didChangeCategory = true;

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The null guard adds the list fragment only once, even though showContentView calls this
        // method after every successful load or refresh. Setting the listener sends the list
        // callbacks back to this activity.
        if (dealListFragment == null && contentContainerLayout!= null) {
            dealListFragment = DealListFragment_.builder().build();
            dealListFragment.listener = this;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(MAIN_CONTAINER_ID, dealListFragment);
            fragmentTransaction.commit();
        }

        // The controller fragment is added only when dealListContainerLayout is non-null.
        if (dealControllerFragment == null && dealListContainerLayout != null) {
            dealControllerFragment = new DealControllerFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(LIST_CONTAINER_ID, dealControllerFragment);
            fragmentTransaction.commit();
        }

        super.resetView();

        // customizing the action bar
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(null);

    }

    private void onBundleReceive(@NonNull Bundle bundle) {
        // The stored int must be a DealListEnum ordinal: 0 is CATEGORY and 1 is FAVORITE. A
        // missing key falls back to CATEGORY, and a missing category id falls back to all
        // contents.
        dealListType = DealListEnum.values()[bundle.getInt(INTENT_KEY_DEAL_LIST_TYPE,DealListEnum.CATEGORY.ordinal())];
        categoryId = bundle.getInt(INTENT_KEY_DEAL_LIST_CATEGORY_ID,INTENT_INIT_CATEGORY_ALL);
    }

    @Override
    public void onNotificationReceive(@NonNull Bundle bundle) {
        onBundleReceive(bundle);
    }

    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {
        // Unlike onCreate, this checks only that the link contains "favorite", with no scheme
        // check. A favorite link leaves categoryId unchanged.
        if (deeplink.contains("favorite"))  {
            dealListType = DealListEnum.FAVORITE;
        }
        else {
            dealListType = DealListEnum.CATEGORY;
            categoryId = readCategoryId(deeplink);
        }
    }

    /**
     * @return the link's categoryid. isDigitsOnly keeps Integer.valueOf away from signs and letters. A missing,
     * non-numeric or too long categoryid falls back to 0, which means all contents.
     */
    private static int readCategoryId(String link) {
        String categoryIdString = Uri.parse(link).getQueryParameter("categoryid");
        // For example, "007" parses to 7, while "-3" and "12a" fail isDigitsOnly and give 0.
        if (!TextUtils.isEmpty(categoryIdString) && TextUtils.isDigitsOnly(categoryIdString)) {
            try {
                return Integer.valueOf(categoryIdString);
            } catch (NumberFormatException e) {
                // beyond an int: all contents
                return INTENT_INIT_CATEGORY_ALL;
            }
        }
        return INTENT_INIT_CATEGORY_ALL;
    }

    /*
     * Category
     */

    @Override
    public void onRefresh() {
        // Pull-to-refresh on the error view sends the same category request again.
        loadCategory();
    }

    private void loadCategory() {
        CategoryManager.getCategory(this);
    }

    @Override
    public void onCategoryLoadSuccess(ArrayList<Category> categories) {
        // The order of this list fixes the spinner positions: position p > 0 maps to
        // categories.get(p - 1), because row 0 is "all contents".
        this.categories = categories;
        if (errorView != null) {
            errorView.setRefreshing(false);
        }

        ArrayList<String> categoriesString = new ArrayList<>();
        categoriesString.add(getString(R.string.all_contents));
        for (Category category : categories) {
            categoriesString.add(category.getName());
        }
        setTitle("");
        SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.activity_deal_list_spinner_item, categoriesString);

        adapter.setDropDownViewResource(R.layout.activity_deal_list_spinner_item_dropdown);
        // The spinner is looked up inside the toolbar. If it is absent, no selection is set up,
        // but the content view is still shown.
        spinner = (Spinner) findViewById(R.id.toolbar).findViewById(R.id.spinner_toolbar);
        if (spinner != null) {
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The view passed in is a row built by getCustomView, and its title is
                    // repainted white.
                    TextView text = (TextView)view.findViewById(R.id.spinner_item_title);
                    text.setClickable(false);
                    text.setFocusable(false);
                    text.setTextColor(getResources().getColor(R.color.white));

                    // Until resetView has created the fragment, a selection only repaints the
                    // title, and categoryId keeps its value.
                    if (dealListFragment != null) {

                        // resetSmartMaster runs before each filter change.
                        resetSmartMaster();

                        didChangeCategory = true;

                        // For example, position 0 filters all contents and sets categoryId to 0.
                        // Position 3 filters categories.get(2) and takes that category's id.
                        if (position == INTENT_INIT_CATEGORY_ALL) {
                            dealListFragment.filterSelectAll();
                            categoryId = INTENT_INIT_CATEGORY_ALL;
                        } else {
                            dealListFragment.filterSelectCategory(DealListActivity.this.categories.get(position - 1));
                            categoryId = DealListActivity.this.categories.get(position - 1).getCategoryId();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The +1 skips the "all contents" row. For example, with category ids [4, 9, 12] and
            // categoryId 9, the match is at i = 1, so position 2 is selected. When no id matches,
            // the selection is left as it is.
            if (categoryId != INTENT_INIT_CATEGORY_ALL) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getCategoryId() == categoryId) {
                        spinner.setSelection(i + 1);
                        break;
                    }
                }
            }
            else {
                spinner.setSelection(0);
            }
        }
        // This hides the loading and error views and attaches the fragments through resetView.
        showContentView();
    }

    @Override
    public void onCategoryLoadError(String error) {
        // The refresh indicator is stopped before the error message is shown.
        if (errorView != null) {
            errorView.setRefreshing(false);
        }
        if (errorText != null) {
            errorText.setText(error);
        }
        showErrorView();
    }

    /**
     * Three views share the not-content area: the wrapper, errorView and loadingView. Content
     * hides all three, error shows the wrapper with errorView, and loading shows the wrapper with
     * loadingView.
     */
    private void showContentView() {
        View v = findViewById(R.id.layout_not_content);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        resetView();
    }

    private void showErrorView() {
        View v = findViewById(R.id.layout_not_content);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Both the error and the loading state hide the list fragment if it exists.
        if (dealListFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(dealListFragment).commit();
        }
        setTitle(R.string.all_contents);
    }

    private void showLoadView() {
        View v = findViewById(R.id.layout_not_content);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (dealListFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(dealListFragment).commit();
        }
    }

    @Override
    public String getReference() {
        // The favorite type returns the favorite host. For the category type, ids 5, 16 and 32 get
        // the deal list host plus a suffix chosen by the app version string; any other version or
        // id gets the bare host. For example, categoryId 16 with version "ecbanditsas" gives the
        // host followed by "32".
        String ref = "";
        if (dealListType == DealListEnum.FAVORITE) {
            ref = getString(R.string.deeplink_host_favorite);
        }
        else {
            if (dealListType == DealListEnum.CATEGORY) {
                if (categoryId == 5 || categoryId == 16 || categoryId == 32) {
                    String appVersion = BeautifulApplication.getInstance().getCommonProvider().getAppVersion();

            switch (appVersion) {
                case "ecbandessas": {
                    ref = getString(R.string.deeplink_host_deal_list) + "16";
                    break;
                }
                case "ecbanditsas": {
                    ref = getString(R.string.deeplink_host_deal_list) + "32";
                    break;
                }
                case "btfandfrsas": {
                    ref = getString(R.string.deeplink_host_deal_list) + "5";
                    break;
                }
                case "btfanddesas": {
                    ref = getString(R.string.deeplink_host_deal_list) + "32";
                    break;
                }
                default: {
                    ref = getString(R.string.deeplink_host_deal_list);
                    break;
                }
            }
        }
                else  {
                    ref = getString(R.string.deeplink_host_deal_list);
        }
            }
        }
        return ref;
    }

    /*
     * Getters
     */
    public DealListEnum getDealListType() {
        return  dealListType;
    }
    public int getCategoryId() {
        return categoryId;
    }

    public DealListFragment getContentFragment() {
        return dealListFragment;
    }

    /**
     * Null until the first successful category load.
     */
    public ArrayList<Category> getCategories() {
        return  categories;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void dealControllerItemSelected(Deal deal, int index) {

    }

    public void dealControllerDidDownloadItems(ArrayList<Deal> moreItems) {

    }

    @Override
    public void dealListItemSelected(Deal deal, int index) {
    }

    @Override
    public void dealListDidDownloadItems(ArrayList<Deal> moreItems) {
        if (moreItems != null) {
            ArrayList<Integer> dealsId = new ArrayList<>();
            for (Deal deal : moreItems) {
                dealsId.add(deal.getDealId());
            }
        }

    }

    /**
     * The closed spinner and its dropdown both use the dropdown row layout through getCustomView.
     * The selected row is drawn in the main color.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {

        private ArrayList<String> dataSource = new ArrayList<>();

        public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            // dataSource holds the same list given to super, so positions line up with the
            // adapter's items.
            dataSource = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call, and convertView is not reused.
            View row = inflater.inflate(R.layout.activity_deal_list_spinner_item_dropdown, parent, false);

            TextView label = (TextView) row.findViewById(R.id.spinner_item_title);
            label.setText(dataSource.get(position));
            label.setTextColor(getResources().getColor(R.color.dark_light_gray));

            // This reads the outer spinner field, which onCategoryLoadSuccess assigns before
            // calling setAdapter. Only rows that are not selected get the fake_white background.
            if (position == spinner.getSelectedItemPosition()) {
                label.setTextColor(getResources().getColor(R.color.beautiful_main));
            }
            else {
                // Dropdown style
                row.setBackgroundColor(getResources().getColor(R.color.fake_white));
                label.setTextColor(getResources().getColor(R.color.dark_light_gray));
            }
            return row;
        }
    }

}
