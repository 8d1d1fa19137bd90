/*
 * Converts dp to pixels using the screen density, rounded; 50 dp at density 3 gives 150.
 */
package com.bravotra.android.core.utils;

import android.content.Context;

public class LayoutUtils {
    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
