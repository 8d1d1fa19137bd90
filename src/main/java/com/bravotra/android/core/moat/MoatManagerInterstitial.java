/*
 * Gives interstitials the same Moat WebView tracker as banners, with the same null result when the
 * library is missing.
 */
package com.bravotra.android.core.moat;

import android.webkit.WebView;

import com.moat.analytics.mobile.mat.WebAdTracker;

/**
 * Moat viewability for interstitials: the same tracker as a banner's.
 */
public class MoatManagerInterstitial {
    public static WebAdTracker createTracker(WebView viewForTracking) {
        return MoatManagerBanner.createTracker(viewForTracking);
    }
}
