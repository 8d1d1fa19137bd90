/*
 * Runs a banner's ad request and the handshake with its tag. callBannerLoad builds the request URL
 * from the stored parameters, fetches it on a new thread and posts the outcome to the main thread.
 * onAdResponse takes the tag HTML, registers a one-shot callback under a random id and gives the
 * banner the tag. When the tag answers that id with "ok", the banner is marked loaded.
 * callShowBanner later renders it and starts the refresh timer. Banners are found by guid in a
 * static map that the script bridge reads from its own thread.
 */
package com.bravotra.android.core.javascriptengine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bravotra.android.Ads.BannerInner;
import com.bravotra.android.core.DLog;
import com.bravotra.android.core.MFXStorage;
import com.bravotra.android.core.utils.BravoTraRunnable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads banners from the ad server, hands the response to the banner's tag and shows the banner
 * once its tag is ready.
 */
public class ControllerEngine {
    private static ControllerEngine sInstance = null;
    /**
     * Static and guarded by its own lock, because TagToAdAPI looks banners up from the bridge
     * thread. Nothing in this class removes entries.
     */
    private static final Map<String, BannerInner> sBanners = new HashMap<>();

    /**
     * One-shot callbacks keyed by the id handed to the tag; each is removed when it is answered.
     */
    private final Map<String, ControllerCallback> mCallbacks = new HashMap<>();
    /**
     * volatile so that an address set on one thread is seen by controllerReady and callBannerLoad
     * on another.
     */
    private volatile String mAdServer = null;

    public static synchronized ControllerEngine getInstance() {
        if (sInstance == null)
            sInstance = new ControllerEngine();
        return sInstance;
    }

    public static synchronized boolean controllerReady() {
        // Ready needs both the instance and an ad server address.
        return sInstance != null && sInstance.mAdServer != null;
    }

    public static void addBannerToMap(BannerInner banner) {
        synchronized (sBanners) {
            // A second banner with the same guid replaces the first.
            sBanners.put(banner.getGuid(), banner);
        }
    }

    public static BannerInner getBanner(String guid) {
        synchronized (sBanners) {
            return sBanners.get(guid);
        }
    }

    public void setAdServer(String adServer) {
        mAdServer = adServer;
    }

    /**
     * Requests an ad with the stored parameters off the main thread; the banner gets the tag, or
     * the listener the failure, on the main thread.
     */
    public void callBannerLoad(Context ctx, final BannerInner banner, final BannerInner.BannerInnerListener listener) {
        // Each stored parameter becomes one query parameter, encoded by Uri.Builder. The order
        // comes from the preferences map and is not fixed.
        Uri.Builder request = Uri.parse(mAdServer).buildUpon();
        for (Map.Entry<String, ?> param : MFXStorage.sharedInstance(ctx).getParams().entrySet())
            request.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        // floor is added only for a positive price: 0.75 gives floor=0.75, and 0 leaves it out.
        if (banner.getBannerFloorPrice() > 0)
            request.appendQueryParameter("floor", String.valueOf(banner.getBannerFloorPrice()));
        final String url = request.build().toString();
        // The handler is made here so the request thread can post back to the main looper.
        final Handler main = new Handler(Looper.getMainLooper());
        DLog.d("BravotraSDK", "dbg: ### ==> ad request " + url);
        new Thread(new BravoTraRunnable(ctx) {
            @Override
            public void bravoTraRun() {
                String err = null;
                String body = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    int status = conn.getResponseCode();
                    // 204 means the server has no ad and becomes "No ad". Any other status except
                    // 200 gives text such as "HTTP 500 Internal Server Error".
                    if (status == HttpURLConnection.HTTP_NO_CONTENT)
                        err = "No ad";
                    else if (status != HttpURLConnection.HTTP_OK)
                        err = "HTTP " + status + " " + conn.getResponseMessage();
                    else
                        body = readAll(conn.getInputStream());
                    conn.disconnect();
                } catch (IOException e) {
                    // A connection failure gives the exception's text, for example one starting
                    // with java.net.ConnectException.
                    err = e.toString();
                }
                // Copied into finals for the posted task. Exactly one of error and adResponse is
                // non-null.
                final String error = err;
                final String adResponse = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null)
                            listener.onBannerLoadFailed(banner, error);
                        else
                            onAdResponse(banner, listener, adResponse);
                    }
                });
            }
        }).start();
    }

    private void onAdResponse(final BannerInner banner, final BannerInner.BannerInnerListener listener, final String adResponse) {
        String tag;
        try {
            // The response must be a JSON object with a string "tag". Anything else fails the load
            // with the parser's message.
            tag = new JSONObject(adResponse).getString("tag");
        } catch (JSONException e) {
            listener.onBannerLoadFailed(banner, e.getMessage());
            return;
        }
        // A fresh random id for each load, so an answer meant for an earlier load cannot complete
        // a later one.
        String cb_id = UUID.randomUUID().toString();
        mCallbacks.put(cb_id, new ControllerCallback() {
            @Override
            public void onResult(String err, String result) {
                // An error from the tag fails the load. A result other than "ok" with no error
                // does nothing, and the callback is already removed.
                if (err != null) {
                    listener.onBannerLoadFailed(banner, err);
                } else if ("ok".equals(result)) {
                    // On "ok" the response is saved on the banner as its render arguments. Then
                    // the banner is marked loaded and the listener hears onBannerLoaded.
                    banner.saveRenderArgs(adResponse);
                    banner.setBannerStageLoaded();
                    listener.onBannerLoaded(banner);
                }
            }
        });
        // The callback is registered before the banner gets the tag, so an answer never arrives
        // for an id that is not yet in the map.
        banner.setTagHTML(banner.getGuid(), tag, adResponse, cb_id);
    }

    /**
     * A tag's answer to cb_id; ids the engine did not give out are left alone.
     */
    public void callControllerCallback(String cb_id, String err, String result) {
        // remove lets each id be answered at most once. A second answer, or an id this engine
        // never gave out, finds nothing.
        ControllerCallback cb = mCallbacks.remove(cb_id);
        if (cb != null)
            cb.onResult(err, result);
    }

    public void callShowBanner(Context ctx, BannerInner banner, String renderArgs, BannerInner.BannerInnerListener listener) {
        // Runs the tag's render with the saved response as its argument and no callback id;
        // BannerLoadTest sees this as render(<response>).
        banner.callTagFunc("render", renderArgs, null);
        listener.onBannerShown(banner);
        // Only a rate above zero schedules the next load. In BannerLoadTest, 30 gives a new
        // request 30 seconds after showing.
        if (banner.getAppRefreshRate() > 0)
            banner.triggerRefreshIn(banner.getAppRefreshRate());
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096 bytes at a time until the end of the stream, then decodes the whole body as
        // UTF-8.
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private interface ControllerCallback {
        void onResult(String err, String result);
    }
}
