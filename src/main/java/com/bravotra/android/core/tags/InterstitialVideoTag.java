/*
 * Hosts a full-screen video ad in an Activity's WebView-based tag. The base receives the render
 * script URL, and the VAST response text is kept in vastArray for getAd and moat_init. The
 * constructor registers the TagToAdAPI bridge, fills MFXStorage with interstitial params and, when
 * the inherited moat flag is set, creates a tracker. onSuccess starts that tracker, and onClose
 * (also reached through closeTagAd) stops it and finishes the Activity on the main thread. The
 * pause and resume methods keep the view and the page's optional video hooks in step, and
 * notifyBackPressToJS forwards back presses.
 */
package com.bravotra.android.core.tags;

import android.app.Activity;

import com.moat.analytics.mobile.mat.WebAdTracker;
import com.bravotra.android.JSInterface.TagToAdAPI;
import com.bravotra.android.core.DLog;
import com.bravotra.android.core.MFXStorage;
import com.bravotra.android.core.BravotraSettings;
import com.bravotra.android.core.javascriptengine.ControllerEngine;
import com.bravotra.android.core.moat.MoatManagerInterstitial;
import com.bravotra.android.core.utils.BravoTraRunnable;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialVideoTag extends BaseTag{
    /**
     * Null unless moat was set and createTracker returned a tracker; every use checks both.
     */
    WebAdTracker adTracker;
    Activity activity;
    /**
     * Raw VAST response text that must be a JSON array; parsed in getAd and inlined unchanged into
     * moat_init.
     */
    String vastArray;

    public InterstitialVideoTag(Activity c, String adapter, String renderScriptURL, int adWidth, int adHeight, String vastArray, String guid, String inVh, boolean moat, HashMap<String, String> params, final OnTagReadyCallback cb) throws Exception{
        super(c, adWidth, adHeight, renderScriptURL, guid, inVh, moat, cb);
        this.activity = c;
        this.vastArray = vastArray;

        addJavascriptInterface(new TagToAdAPI(this), "bravotra");
        MFXStorage.sharedInstance(context).setBasicParams(context, adapter);
        // Uses the width and height as given for the stored interstitial params.
        MFXStorage.sharedInstance(context).setInterstitialParams(adWidth, adHeight, mInvh);
        MFXStorage.sharedInstance(context).setGDPRParams(context);
        if (this.moat) {
            adTracker = MoatManagerInterstitial.createTracker(this);
        }
    }

    public void load() {
    }

    /**
     * Delegates to onClose, so the controller's close also finishes the Activity.
     */
    public void closeTagAd() {
        this.onClose();
    }

    /**
     * Logs, then runs name(params) on the looper thread, directly or posted; e.g. name "seek" with
     * params "10" becomes "seek(10)". The controller gets "ok" right after submission when cb_id
     * is non-null, without waiting for the script result.
     */
    public  void callTagFunc(final String name,final String params,final String cb_id){
        final InterstitialVideoTag self=this;
        final String cbStr = String.format("%s(%s)", name, params);
        DLog.v("BravotraSDK", "dbg: ### ==> InterstitialVideoTag calls "+cbStr);
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            self.evaluateJavascript(cbStr, null);
            if (cb_id != null) {
                DLog.v("BravotraSDK", "dbg: ### <== InterstitialVideoTag calls callCallback for "+name+" ###");
                ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
            }
        }
        else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    self.evaluateJavascript(cbStr, null);
                    if (cb_id != null) {
                        DLog.v("BravotraSDK", "dbg: ### <== InterstitialVideoTag calls callCallback for "+name+" ###");
                        ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
                    }
                }
            });
        }
    }

    @Override
    public JSONObject getAd() {
        JSONObject obj= new JSONObject();
        try {
            // Only vastArray is reported, with no muted or fullscreen keys. If vastArray does not
            // parse, the error is logged and an empty object is returned.
            obj.put("vastArray", new JSONArray(vastArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String getAdType() {
        return "Interstitial";
    }

    /**
     * The view's onPause runs immediately on the caller's thread, while the guarded page pause is
     * posted, so pages without window.pause are left alone.
     */
    public void onPauseVideo() {
        this.onPause();
        final InterstitialVideoTag self=this;
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                String js = "javascript:if(window.pause) window.pause();";
                self.loadUrl(js);
            }
        });
    }

    /**
     * Sends the page resume first and then resumes the view, both inside one posted task.
     */
    public void onResumeVideo() {
        final InterstitialVideoTag self=this;
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                String js = "javascript:if(window.resume) window.resume();";
                self.loadUrl(js);
                self.onResume();
            }
        });
    }

    /**
     * Runs loadUrl without posting, so the caller must be on the view's thread; window.OnBack is
     * called unguarded.
     */
    public void notifyBackPressToJS() {
        String js = "javascript:window.OnBack();";
        loadUrl(js);
    }

    @Override
    public void onClose() {
        // Stops tracking, when a tracker exists, before finishing the Activity, and does both on
        // the main thread.
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                if (moat && adTracker != null) {
                    adTracker.stopTracking();
                }
                activity.finish();
            }
        });
    }

    public void onComplete() {

    }

    public void onFinished() {

    }

    public void onSuccess() {
        final InterstitialVideoTag self=this;
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                // Requires both the flag and a tracker. vastArray goes in unquoted as the third
                // moat_init argument, after mInvh and the bundle id.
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
}
