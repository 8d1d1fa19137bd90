/*
 * Two helpers: a check that the active network is connected, and reading the optional "cpm" price
 * from an ad response.
 */
package com.bravotra.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

public class MFXUtils {
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The ad response's "cpm", or null when it has none.
     */
    public static Double getCPM(JSONObject response) {
        // has is checked first, so a missing key gives null rather than optDouble's NaN.
        return response.has("cpm") ? response.optDouble("cpm") : null;
    }
}
