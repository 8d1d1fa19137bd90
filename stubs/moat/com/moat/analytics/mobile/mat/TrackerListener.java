// Stand-in for the Moat viewability SDK's tracker listener (see MoatAnalytics).
package com.moat.analytics.mobile.mat;

public interface TrackerListener {
    void onTrackingStarted(String message);

    void onTrackingFailedToStart(String message);

    void onTrackingStopped(String message);
}
