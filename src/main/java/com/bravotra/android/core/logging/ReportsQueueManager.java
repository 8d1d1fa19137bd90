/*
 * Keeps one analytics session id per ad type and writes events tagged with it to the log.
 * initAnalyticsSession starts a session for an ad type, and addEventLog prefixes each event with
 * that session. updateFlags picks the log level from the latest ad response.
 */
package com.bravotra.android.core.logging;

import android.content.Context;

import com.bravotra.android.core.DLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event log: each event is logged with the analytics session of its ad type. The ad response's
 * "reports" flag (1) raises the log to release level.
 */
public class ReportsQueueManager {
    private static ReportsQueueManager sInstance = null;

    private final Map<String, String> mSessions = new HashMap<>();
    private boolean mReleaseLevel = false;

    public static synchronized ReportsQueueManager getInstance() {
        if (sInstance == null)
            sInstance = new ReportsQueueManager();
        return sInstance;
    }

    public synchronized void initAnalyticsSession(Context context, String invh, String adType) {
        // A session is the inventory code, a slash and a random UUID. A new call replaces that ad
        // type's earlier session.
        mSessions.put(adType, invh + "/" + UUID.randomUUID());
    }

    public synchronized void addEventLog(String event, String adType, int line) {
        // An ad type with no session prints "session null".
        String msg = "session " + mSessions.get(adType) + " " + adType + ": " + event + " (line " + line + ")";
        if (mReleaseLevel)
            DLog.release("BravotraEvents", msg);
        else
            DLog.v("BravotraEvents", msg);
    }

    /**
     * The line of the caller's code.
     */
    public static int getLineNumber() {
        // Index 0 of the stack trace is this method and index 1 is its caller.
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    public synchronized void updateFlags(String adResponse) {
        try {
            // A missing "reports" value, or any value but 1, lowers the level again. Unreadable
            // JSON keeps the previous level.
            mReleaseLevel = new JSONObject(adResponse).optInt("reports") == 1;
        } catch (JSONException e) {
            DLog.e("BravotraEvents", "flags not read: " + e.getMessage());
        }
    }
}
