/*
 * Pages through a list of deal ids and builds a detail fragment for each page from the id at that
 * index and the page position. The fragments that are alive are tracked by position so callers can
 * reach the page being shown. The map is filled when a fragment is created and cleared when it is
 * destroyed.
 */
package com.calvifen.beautiful.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calvifen.beautiful.controller.deal.DealDetailFragment;

import java.util.ArrayList;

/**
 * This class will create {@link com.calvifen.beautiful.controller.deal.DealDetailFragment}
 */
public class DealPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Deal ids, held by reference. Each index equals a page position.
     */
    private ArrayList<Integer> deals;
    private SparseArray<DealDetailFragment> mPageReferenceMap = new SparseArray<DealDetailFragment>();

    public DealPagerAdapter(FragmentManager fm, ArrayList<Integer> deals) {
        super(fm);
        this.deals = deals;
    }

    @Override
    public Fragment getItem(int position) {

        Integer dealId = deals.get(position);
        DealDetailFragment frag = DealDetailFragment.newInstance(dealId, position);

        // Recorded here so getFragment can return this fragment until destroyItem drops it.
        mPageReferenceMap.put(position, frag);
        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    @Override
    public int getCount() {
        return deals != null ? deals.size() : 0;
    }

    /**
     * Returns null for a position whose fragment has not been created yet or has already been
     * destroyed.
     */
    public DealDetailFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    /**
     * Replaces only the reference. The pager sees the new count once notifyDataSetChanged is
     * called.
     */
    public void setItems(ArrayList<Integer> items) {
        this.deals = items;
    }
}
