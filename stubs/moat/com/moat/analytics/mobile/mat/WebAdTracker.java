// Stand-in for the Moat viewability SDK's tracker of one WebView ad (see MoatAnalytics): it measures
// nothing, and tells its listener whether tracking started (only once analytics have) and stopped.
package com.moat.analytics.mobile.mat;

import android.webkit.WebView;

public class WebAdTracker {
    private final WebView webView;
    private TrackerListener listener;

    WebAdTracker(WebView webView) {
        this.webView = webView;
    }

    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public void startTracking() {
        if (MoatAnalytics.getInstance().isStarted())
            listener.onTrackingStarted("tracking " + webView);
        else
            listener.onTrackingFailedToStart("MoatAnalytics not started");
    }

    public void stopTracking() {
        listener.onTrackingStopped("stopped tracking " + webView);
    }
}
