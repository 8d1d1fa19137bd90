/*
 * Thin wrapper over android.util.Log with one method per level: release goes to info, and d, v and
 * e go to debug, verbose and error.
 */
package com.bravotra.android.core;

import android.util.Log;

/**
 * The SDK's log: release lines always show at info level, the others at their own level.
 */
public class DLog {
    public static void release(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
