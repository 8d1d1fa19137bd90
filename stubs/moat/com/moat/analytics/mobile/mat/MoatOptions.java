// Stand-in for the Moat viewability SDK's start options (see MoatAnalytics).
package com.moat.analytics.mobile.mat;

public class MoatOptions {
    public boolean disableAdIdCollection = false;
    public boolean disableLocationServices = false;
}
