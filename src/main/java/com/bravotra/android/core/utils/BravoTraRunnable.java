/*
 * Base for tasks the SDK posts to a thread. run calls bravoTraRun and turns any Exception into a
 * BravoTraReport instead of letting it reach the thread.
 */
package com.bravotra.android.core.utils;

import android.content.Context;

import com.bravotra.android.core.logging.BravoTraReport;

/**
 * SDK work posted to a thread: an exception from it is reported instead of crashing the host app.
 */
public abstract class BravoTraRunnable implements Runnable {
    /**
     * context is the one the work runs for; the report goes to the context that registered.
     */
    public BravoTraRunnable(Context context) {
    }

    public abstract void bravoTraRun();

    @Override
    public void run() {
        try {
            bravoTraRun();
        } catch (Exception e) {
            // Only Exception is caught; an Error still reaches the thread.
            BravoTraReport.report(e);
        }
    }
}
