/*
 * Holds the one SDK object for the process and gets the ad controller ready. sharedInstance
 * creates that object. performSdkLoadWithCompletion reads the ad server address from the host
 * app's settings, passes it to ControllerEngine and answers its callback later on the main thread.
 */
package com.bravotra.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravotra.android.core.BravotraSettings;
import com.bravotra.android.core.DLog;
import com.bravotra.android.core.javascriptengine.ControllerEngine;
import com.bravotra.android.core.utils.BravoTraRunnable;

/**
 * The SDK: the host app starts it once with sharedInstance; ads load only after that.
 */
public class BravotraSDK {
    private static BravotraSDK sInstance = null;

    /**
     * Creates the instance on the first call only. The context argument is not used, so later
     * calls with other contexts return the same object.
     */
    public static synchronized BravotraSDK sharedInstance(Context context) {
        if (sInstance == null)
            sInstance = new BravotraSDK();
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Makes the controller ready with the ad server's address; cb hears null, or the error, on
     * the main thread.
     */
    public void performSdkLoadWithCompletion(Context context, String reason, final OnLoadSdkCallback cb) {
        DLog.d("BravotraSDK", "dbg: SDK load for " + reason);
        // The address is passed on only when present. A missing one leaves any address set earlier
        // in place, while the callback still reports the error.
        final String adServer = BravotraSettings.getInstance(context).getAdServer();
        if (adServer != null)
            ControllerEngine.getInstance().setAdServer(adServer);
        // The callback is posted rather than called directly, so it always runs after this method
        // returns, even when called on the main thread. An exception thrown in cb is reported by
        // BravoTraRunnable, not thrown.
        new Handler(Looper.getMainLooper()).post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                cb.onLoadResult(adServer == null ? "No ad server set" : null);
            }
        });
    }

    public interface OnLoadSdkCallback {
        void onLoadResult(String err);
    }
}
