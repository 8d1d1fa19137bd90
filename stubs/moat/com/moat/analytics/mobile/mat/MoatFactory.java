// Stand-in for the Moat viewability SDK's tracker factory (see MoatAnalytics).
package com.moat.analytics.mobile.mat;

import android.webkit.WebView;

public class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory();
    }

    public WebAdTracker createWebAdTracker(WebView webView) {
        return new WebAdTracker(webView);
    }
}
