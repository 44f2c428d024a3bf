/*
 * Converts dp to pixels, rounding to the nearest pixel: 10 dp at density 1.5 is 15 px, and 3 dp
 * gives 4.5, which rounds to 5.
 */
package com.calvifen.common.util;

import android.content.Context;

/**
 * Converts dimensions.
 */
public class DimensionConverter {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
