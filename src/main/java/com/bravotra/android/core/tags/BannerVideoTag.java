/*
 * Hosts a video banner in a WebView-based tag: the base receives renderUrl, while the VAST
 * response text is kept in vastArray and handed to the page through getAd and moat_init. Here moat
 * comes from the constructor; the tracker is created in the constructor, started only in onSuccess
 * and stopped in closeTagAd. onPauseVideo and onResumeVideo pair the view's own pause and resume
 * with the page's optional window.pause and window.resume hooks. callTagFunc forwards controller
 * calls into the page and reports "ok" back to ControllerEngine.
 */
package com.bravotra.android.core.tags;

import android.content.Context;

import com.moat.analytics.mobile.mat.WebAdTracker;
import com.bravotra.android.JSInterface.TagToAdAPI;
import com.bravotra.android.core.DLog;
import com.bravotra.android.core.MFXStorage;
import com.bravotra.android.core.BravotraSettings;
import com.bravotra.android.core.javascriptengine.ControllerEngine;
import com.bravotra.android.core.moat.MoatManagerBanner;
import com.bravotra.android.core.utils.BravoTraRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerVideoTag extends BaseTag{
    private String mAdapterName = "core";
    /**
     * Raw VAST response text that must be a JSON array; getAd parses it and onSuccess inlines it
     * unchanged as a script argument.
     */
    String vastArray;
    Context mCtx;
    WebAdTracker adTracker;

    public BannerVideoTag(Context c, String adapter, String renderUrl, int adWidth, int adHeight, String vastResponse, final String guid, final String inVh, final boolean moat, final OnTagReadyCallback cb) throws Exception{
        super(c, adWidth, adHeight, renderUrl, guid, inVh, moat, cb);
        mCtx = c;
        this.vastArray = vastResponse;
        addJavascriptInterface(new TagToAdAPI(this), "bravotra");
        MFXStorage.sharedInstance(context).setBasicParams(context, adapter);
        // Stores interstitial-style params with the size exactly as given, with no snapping to a
        // supported size.
        MFXStorage.sharedInstance(context).setInterstitialParams(adWidth, adHeight, mInvh);
        MFXStorage.sharedInstance(context).setGDPRParams(context);
        if (this.moat) {
            // Created only when moat is set; createTracker may still return null, which onSuccess
            // and closeTagAd both check.
            adTracker = MoatManagerBanner.createTracker(this);
        }
    }

    public void closeTagAd() {
        // Stops tracking only when moat is set and a tracker exists, then destroys the view in
        // every case.
        if (moat && adTracker != null)
            adTracker.stopTracking();
        this.destroy();
    }

    /**
     * Same dispatch as the other tags: the call text is name(params), e.g. "play()" for name
     * "play" and params "", run at once on the looper thread or posted otherwise, with "ok" sent
     * to the controller right after submission when cb_id is non-null.
     */
    public  void callTagFunc(final String name,final String params,final String cb_id){
        final BannerVideoTag self=this;
        final String cbStr = String.format("%s(%s)", name, params);
        DLog.v("BravotraSDK", "dbg: ### ==> BannerVideoTag calls "+cbStr);
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            self.evaluateJavascript(cbStr, null);
            if (cb_id != null) {
                DLog.v("BravotraSDK", "dbg: ### <== BannerVideoTag calls callCallback for "+name+" ###");
                ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
            }
        }
        else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    self.evaluateJavascript(cbStr, null);
                    if (cb_id != null) {
                        DLog.v("BravotraSDK", "dbg: ### <== BannerVideoTag calls callCallback for "+name+" ###");
                        ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
                    }
                }
            });
        }
    }

    public void load() {
    }

    @Override
    public JSONObject getAd() {
        JSONObject obj= new JSONObject();
        try {
            // Parsed first, so when vastArray is not a valid JSON array the error is logged and
            // the returned object stays empty, without the muted and fullscreen keys.
            obj.put("vastArray", new JSONArray(vastArray));
            // Fixed values: the banner video always starts muted and never fullscreen.
            obj.put("muted", true);
            obj.put("fullscreen", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    public String getAdType() {
        return "Banner";
    }

    /**
     * Pauses the view at once on the caller's thread, then posts the page pause; the window.pause
     * guard leaves pages without that hook untouched.
     */
    public void onPauseVideo() {
        this.onPause();
        final BannerVideoTag self=this;
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                String js = "javascript:if(window.pause) window.pause();";
                self.loadUrl(js);
            }
        });
    }

    /**
     * Runs in the reverse order of onPauseVideo: the page resume script is sent first, then the
     * view resumes, both on the main handler thread.
     */
    public void onResumeVideo() {
        final BannerVideoTag self=this;
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                String js = "javascript:if(window.resume) window.resume();";
                self.loadUrl(js);
                self.onResume();
            }
        });
    }

    public void onComplete() {

    }

    public void onFinished() {

    }

    public void onSuccess() {
        final BannerVideoTag self=this;
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                // Needs both the flag and a tracker; vastArray is placed unquoted as the third
                // moat_init argument.
                if (moat && adTracker != null) {
                    adTracker.startTracking();
                    String bundle = BravotraSettings.getInstance(context).getBundleId();
                    String js = "javascript:"
                            + "window.moat_init('"
                            + mInvh
                            + "', '"
                            + bundle
                            + "' ,"
                            + vastArray
                            + " );";
                    self.loadUrl(js);
                }
            }
        });
    }

    public void onFail(String err) {

    }

    public void onClick(String url) {

    }

    @Override
    public void onClose() {

    }
}
