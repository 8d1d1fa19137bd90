/*
 * Builds the query parameters of the next ad request in one private SharedPreferences file. The
 * setters write groups of keys: app and device data, ad size and type, consent, and location.
 * ControllerEngine.callBannerLoad then reads all of them through getParams. Every instance opens
 * the same file, so a value written by one caller reaches the next request and stays until it is
 * overwritten or cleared with null.
 */
package com.bravotra.android.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * The parameters of the next ad request, kept in the SDK's own SharedPreferences, which every
 * instance shares.
 */
public class MFXStorage {
    private final SharedPreferences mPrefs;

    private MFXStorage(Context context) {
        mPrefs = context.getSharedPreferences("bravotra_request", Context.MODE_PRIVATE);
    }

    public static MFXStorage sharedInstance(Context context) {
        return new MFXStorage(context);
    }

    /**
     * A null value removes the key.
     */
    public void setPrefString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getParams right after this call already sees the value.
        mPrefs.edit().putString(key, value).apply();
    }

    public Map<String, ?> getParams() {
        // Returns every key stored so far, including ones written for earlier requests that were
        // not reset since.
        return mPrefs.getAll();
    }

    public void setBasicParams(Context context, String adapter) {
        setPrefString("adapter", adapter);
        setPrefString("bundle", BravotraSettings.getInstance(context).getBundleId());
        setPrefString("os_version", Build.VERSION.RELEASE);
        setPrefString("model", Build.MODEL);
    }

    public void setBannerParams(int w, int h, String invh) {
        setAdParams(w, h, invh, "banner");
    }

    public void setInterstitialParams(int w, int h, String invh) {
        setAdParams(w, h, invh, "interstitial");
    }

    /**
     * The size is stored as text; for example, 300 and 250 become "300" and "250".
     */
    private void setAdParams(int w, int h, String invh, String adType) {
        setPrefString("width", String.valueOf(w));
        setPrefString("height", String.valueOf(h));
        setPrefString("invh", invh);
        setPrefString("ad_type", adType);
    }

    /**
     * The IAB consent keys that the host app's consent tool keeps in its default preferences.
     */
    public void setGDPRParams(Context context) {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing consent key gives null. The parameter is then removed, not left with an old
        // value.
        setPrefString("gdpr", appPrefs.getString("IABConsent_SubjectToGDPR", null));
        setPrefString("gdpr_consent", appPrefs.getString("IABConsent_ConsentString", null));
    }

    /**
     * The newest last known location, when the host app holds a location permission.
     */
    public void setLocationParams(Context context) {
        Location best = null;
        // Either permission is enough; with neither, best stays null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers. The fix with the largest time wins,
            // so a newer fix from any provider replaces an older one.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            }
        }
        // Without a location both keys are cleared, so no earlier position is sent. With a fix at
        // latitude 52.5 the value is "52.5".
        setPrefString("lat", best == null ? null : String.valueOf(best.getLatitude()));
        setPrefString("lon", best == null ? null : String.valueOf(best.getLongitude()));
    }
}
