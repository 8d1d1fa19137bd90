/*
 * Wraps the Moat viewability library for banners. StartMoatAnalytics starts the library for the
 * app with ad-id collection and location turned off. createTracker attaches a tracker to one
 * WebView; its listener only logs state changes. Both catch NoClassDefFoundError, so a host app
 * without the library still runs: nothing is tracked and the tracker is null.
 */
package com.bravotra.android.core.moat;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.moat.analytics.mobile.mat.MoatAnalytics;
import com.moat.analytics.mobile.mat.MoatFactory;
import com.moat.analytics.mobile.mat.MoatOptions;
import com.moat.analytics.mobile.mat.TrackerListener;
import com.moat.analytics.mobile.mat.WebAdTracker;
import com.bravotra.android.core.DLog;

/**
 * Moat viewability for banners: analytics start once with the app, and a tracker follows one ad's
 * WebView.
 */
public class MoatManagerBanner {
    public static WebAdTracker createTracker(WebView viewForTracking) {
        try {
            final MoatFactory moatFactory = MoatFactory.create();
            WebAdTracker moatTracker = moatFactory.createWebAdTracker(viewForTracking);
            // The listener only logs; tracking results do not change how the ad is loaded or
            // shown.
            moatTracker.setListener(new TrackerListener() {
                @Override
                public void onTrackingStarted(String s) {
                    DLog.d("MoatTracker", "onTrackingStarted");
                }

                @Override
                public void onTrackingFailedToStart(String s) {
                    DLog.d("MoatTracker", "onTrackingFailedToStart");
                }

                @Override
                public void onTrackingStopped(String s) {
                    DLog.d("MoatTracker", "onTrackingStopped");
                }
            });
            return  moatTracker;
        } catch (NoClassDefFoundError e)    {
            // Callers get null when the library classes are missing at runtime and must handle it.
            return null;
        }
    }

    public static void StartMoatAnalytics(Context context) {
        // Only an Activity context is used, because start needs its Application; any other context
        // does nothing.
        if (context instanceof  Activity) {
            try {
                MoatOptions options = new MoatOptions();
                options.disableAdIdCollection = true;
                options.disableLocationServices = true;
                MoatAnalytics.getInstance().start(options, ((Activity) context).getApplication());
                DLog.d("startMoat", "Starting MoatAnalytics");
            } catch (NoClassDefFoundError e) {
                DLog.v("startMoat", "NO MOAT!!!");
            }
        }
    }
}
