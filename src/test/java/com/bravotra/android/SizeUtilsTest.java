/*
 * Picks the largest standard size that fits inside the given one, else a fallback: 400x300 gives
 * 300x250, 800x100 gives 728x90, 320x50 gives itself, and 100x20 fits nothing so gets 320x50.
 */
package com.bravotra.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.bravotra.android.core.utils.SizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizeUtilsTest {
    @Test
    public void nearestFitIsTheLargestStandardSizeInsideElseTheSmallest() {
        assertEquals(new Point(300, 250), SizeUtils.getNearestFitSupported(new Point(400, 300), false));
        assertEquals(new Point(728, 90), SizeUtils.getNearestFitSupported(new Point(800, 100), false));
        assertEquals(new Point(320, 50), SizeUtils.getNearestFitSupported(new Point(320, 50), false));
        assertEquals(new Point(320, 50), SizeUtils.getNearestFitSupported(new Point(100, 20), false));
        // With true the candidates differ: 500x400 takes 480x320, and 200x200, which fits none,
        // falls back to 320x480.
        assertEquals(new Point(480, 320), SizeUtils.getNearestFitSupported(new Point(500, 400), true));
        assertEquals(new Point(320, 480), SizeUtils.getNearestFitSupported(new Point(200, 200), true));
    }
}
