/*
 * Reads the host app's configuration and the device id for ad requests. getAdServer reads the
 * manifest meta-data. getAndDvId reads the secure device id, derives the do-not-track flag from it
 * and can store both in MFXStorage for the next request.
 */
package com.bravotra.android.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * What the SDK reads of the host app and the device.
 */
public class BravotraSettings {
    /** The host app's manifest meta-data that holds the ad server's address. */
    private static final String AD_SERVER_KEY = "com.bravotra.android.AD_SERVER";

    private final Context mContext;

    /**
     * Keeps the application context, so an activity passed in is not held.
     */
    private BravotraSettings(Context context) {
        mContext = context.getApplicationContext();
    }

    public static BravotraSettings getInstance(Context context) {
        // Every call builds a new object; it holds no state besides that context.
        return new BravotraSettings(context);
    }

    public String getBundleId() {
        return mContext.getPackageName();
    }

    /**
     * The ad server's address, or null when the host app sets none.
     */
    public String getAdServer() {
        try {
            Bundle meta = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle and a missing key both give null.
            return meta == null ? null : meta.getString(AD_SERVER_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device id; without one the user is not to be tracked. When save is set, both go into
     * the next ad request.
     */
    public void getAndDvId(Context context, boolean save, Listener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An absent or empty id sets doNotTrack. The id is stored as given, so a null id removes
        // "and_id" from the stored parameters.
        boolean doNotTrack = id == null || id.isEmpty();
        if (save) {
            MFXStorage.sharedInstance(context).setPrefString("and_id", id);
            MFXStorage.sharedInstance(context).setPrefString("dnt", doNotTrack ? "1" : "0");
        }
        // The listener is called synchronously, before this method returns.
        listener.onFinish(id, doNotTrack);
    }

    public interface Listener {
        void onFinish(String and_id, boolean do_not_track);
    }
}
