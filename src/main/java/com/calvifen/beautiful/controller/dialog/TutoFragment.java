/*
 * Shows a swipeable tutorial. addView queues each page as a child fragment that inflates the
 * layout id passed in its arguments, and a FragmentPagerAdapter over the shared fragments list
 * feeds these pages to the ViewPager, with a circle indicator beneath. resetView builds the
 * adapter once views are bound, so addView can be called before or after it; addView only notifies
 * the adapter once one exists. While attached, the fragment hides the host's support action bar
 * and shows it again on close or detach. Closing is handed to the host activity when it implements
 * OnCloseTutorialButtonListener.
 */
package com.calvifen.beautiful.controller.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.global.BeautifulActivity;
import com.calvifen.beautiful.util.Constants;
import com.calvifen.beautiful.view.viewpagerindicator.CirclePageIndicator;
import com.calvifen.common.analytics.ga.GATracker;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * This fragment will display pages of tutorials
 */
@EFragment(R.layout.tuto_swipe)
public class TutoFragment extends Fragment {

    /**
     * Argument key under which addView stores a page's layout id and TutoPage reads it back.
     */
    protected static final String TUTO_FRAGMENT_RES_LAYOUT_ID_KEY = "TUTO_FRAGMENT_RES_LAYOUT_ID_KEY";

    @ViewById(R.id.viewPager)
    protected ViewPager viewPager;

    @ViewById(R.id.titles)
    protected CirclePageIndicator titleIndicator;

    @ViewById(R.id.tuto_close_button)
    protected ImageButton closeButton;

    private PagerAdapter adapter;
    private OnCloseTutorialButtonListener onCloseTutorialButtonListener;
    /**
     * Pages in display order, shared by addView and the adapter, which reads it live, so each
     * addition needs notifyDataSetChanged once an adapter exists.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onResume() {
        if (Constants.DEBUG) {
            Log.d("AUFBEA", "TutoFragment: onResume");
        }
        super.onResume();
        GATracker.sendScreen(getActivity(), "tutorial");
    }

    @Override
    public void onAttach(Activity activity) {
        if (Constants.DEBUG) {
            Log.d("AUFBEA", "TutoFragment: onAttach");
        }
        // If the host does not implement the listener, the close button only shows the action bar
        // again.
        if (activity instanceof OnCloseTutorialButtonListener) {
            onCloseTutorialButtonListener = (OnCloseTutorialButtonListener) activity;
        } else {
            Log.w("AUFBEA", "No onCloseTutorialButtonListener set. It gonna be impossible to close the tutorial");
        }
        // The action bar is hidden while the tutorial is attached and shown again when it leaves.
        super.onAttach(activity);

        //We disable ActionBar temporarily
        if (activity instanceof BeautifulActivity) {
            // BeautifulActivity sets a support action bar only when its layout has a toolbar, so
            // this can be null.
            if (((BeautifulActivity) activity).getSupportActionBar() != null) {
                ((BeautifulActivity) activity).getSupportActionBar().hide();
            }
        }

    }

    @Override
    public void onDetach() {
        // However the tutorial leaves, the action bar it hid shows again.
        if (getActivity() instanceof BeautifulActivity && ((BeautifulActivity) getActivity()).getSupportActionBar() != null) {
            ((BeautifulActivity) getActivity()).getSupportActionBar().show();
        }
        super.onDetach();
    }

    @AfterViews
    public void resetView() {
        if (Constants.DEBUG) {
            Log.d("AUFBEA", "TutoFragment: resetView");
        }

        // The child fragment manager keeps the pages nested in this fragment rather than in the
        // activity.
        adapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        titleIndicator.setViewPager(viewPager);

        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The close button is visible only on the page at index 2. For example, with three
                // pages, moving to index 1 hides it and reaching index 2 shows it; any page past
                // index 2 hides it again.
                if (position != 2) {
                    closeButton.setVisibility(View.INVISIBLE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }
                // Every page selection sends another tutorial screen hit, in addition to the one
                // from onResume.
                GATracker.sendScreen(getActivity(), "tutorial");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Picks up pages that addView queued before the views were bound.
        adapter.notifyDataSetChanged();

    }

    /**
     * Close the tutorial: show the action bar again and notify the listener
     */
    @Click(R.id.tuto_close_button)
    protected void close() {
        if (Constants.DEBUG) {
            Log.d("AUFBEA", "TutoFragment: close");
        }
        // The action bar is shown here too, so it comes back even if the listener keeps this
        // fragment attached.
        if (getActivity() != null && getActivity() instanceof BeautifulActivity
                && ((BeautifulActivity) getActivity()).getSupportActionBar() != null) {
            ((BeautifulActivity) getActivity()).getSupportActionBar().show();
        }
        if (onCloseTutorialButtonListener != null) {
            onCloseTutorialButtonListener.onCloseTutorialButtonClicked();
        }
    }

    /**
     * Add a tutorial page.
     * Accept as param the layout ID
     *
     * @param layout layout to inflate
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void addView(@LayoutRes int layout) {
        if (Constants.DEBUG) {
            Log.d("AUFBEA", "TutoFragment: addView");
        }
        // With REUSE propagation this runs inline when already on the UI thread and is posted to
        // it otherwise, so the list and adapter change only there.
        TutoPage tutoPage = new TutoPage();
        Bundle args = new Bundle();
        args.putInt(TUTO_FRAGMENT_RES_LAYOUT_ID_KEY, layout);
        tutoPage.setArguments(args);
        fragments.add(tutoPage);
        // Before resetView the adapter is null; the page waits in the list until resetView
        // notifies the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * An inner, non-static class, so getCount and getItem read the enclosing fragment's list
     * directly.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * A static class so the framework can re-create it through its no-argument constructor; its
     * layout id travels in its arguments.
     */
    public static class TutoPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (Constants.DEBUG) {
                Log.d("AUFBEA", "tutoPage: onCreateView");
            }
            Bundle args = getArguments();
            // Without a stored layout id the page returns a null view.
            if (args != null && args.containsKey(TUTO_FRAGMENT_RES_LAYOUT_ID_KEY)) {
                int resId = args.getInt(TUTO_FRAGMENT_RES_LAYOUT_ID_KEY, 0);
                return inflater.inflate(resId, container, false);
            }
            return null;
        }
    }


    /**
     * Implemented by the host activity, where onAttach picks it up.
     */
    public interface OnCloseTutorialButtonListener {
        public void onCloseTutorialButtonClicked();
    }
}
