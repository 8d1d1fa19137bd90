// Stand-in for the Moat viewability SDK (an ad measurement service no registry serves): the host
// app that ships Moat provides the real one. This one only records that analytics were started.
package com.moat.analytics.mobile.mat;

import android.app.Application;

public class MoatAnalytics {
    private static final MoatAnalytics INSTANCE = new MoatAnalytics();
    private volatile boolean started = false;

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public void start(MoatOptions options, Application application) {
        started = true;
    }

    boolean isStarted() {
        return started;
    }
}
