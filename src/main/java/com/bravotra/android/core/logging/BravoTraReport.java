/*
 * Reports faults caught in SDK tasks. register keeps the application context so report can name
 * the app. report then logs the stack trace as an error and adds a fault line to the event log.
 */
package com.bravotra.android.core.logging;

import android.content.Context;
import android.util.Log;

import com.bravotra.android.core.DLog;

/**
 * Fault reports: an exception caught in SDK work is logged and added to the event log.
 */
public class BravoTraReport {
    private static Context sAppContext = null;

    public static void register(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static void report(Throwable t) {
        // Before register is called, the app shows as "unregistered app".
        String app = sAppContext == null ? "unregistered app" : sAppContext.getPackageName();
        DLog.e("BravotraSDK", "fault in " + app + ": " + Log.getStackTraceString(t));
        ReportsQueueManager.getInstance().addEventLog("fault: " + t, "sdk", ReportsQueueManager.getLineNumber());
    }
}
