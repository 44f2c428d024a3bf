package com.calvifen.beautiful.util;

import com.calvifen.beautiful.model.object.Deal;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the app's collections.
 */
public class CollectionHelper {

    /**
     * Orders deals newest first: by start date, deals without one last, then by id, highest first.
     */
    public static void orderDeal(List<Deal> deals) {
        Collections.sort(deals, new Comparator<Deal>() {
            @Override
            public int compare(Deal a, Deal b) {
                if (a.getStartDate() != null && b.getStartDate() != null && !a.getStartDate().equals(b.getStartDate())) {
                    return b.getStartDate().compareTo(a.getStartDate());
                }
                if ((a.getStartDate() == null) != (b.getStartDate() == null)) {
                    return a.getStartDate() == null ? 1 : -1;
                }
                return b.getDealId() - a.getDealId();
            }
        });
    }
}
