/*
 * Chooses a standard ad size for the space available.
 */
package com.bravotra.android.core.utils;

import android.graphics.Point;

/**
 * The standard ad sizes, in dp.
 */
public class SizeUtils {
    private static final int[][] BANNER_SIZES = {{320, 50}, {300, 250}, {728, 90}};
    private static final int[][] INTERSTITIAL_SIZES = {{320, 480}, {480, 320}};

    /**
     * The largest standard size that fits in pt; when none fits, the smallest one.
     */
    public static Point getNearestFitSupported(Point pt, boolean interstitial) {
        int[] best = null;
        int[] smallest = null;
        for (int[] size : interstitial ? INTERSTITIAL_SIZES : BANNER_SIZES) {
            // Ties keep the earlier size. The two interstitial sizes have equal area, so 320x480
            // counts as the smallest.
            if (smallest == null || area(size) < area(smallest))
                smallest = size;
            // Both sides must fit, and the largest area wins. For a 400x300 space, 320x50 and
            // 300x250 fit, and 300x250 is chosen. For 200x40 nothing fits, so the smallest,
            // 320x50, is returned.
            if (size[0] <= pt.x && size[1] <= pt.y && (best == null || area(size) > area(best)))
                best = size;
        }
        if (best == null)
            best = smallest;
        return new Point(best[0], best[1]);
    }

    private static int area(int[] size) {
        return size[0] * size[1];
    }
}
