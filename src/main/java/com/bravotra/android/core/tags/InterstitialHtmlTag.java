/*
 * Hosts a full-screen HTML ad in an Activity's WebView-based tag and finishes that Activity when
 * the ad closes. The constructor keeps the Activity, the raw JSON response and the close-button
 * option, registers the TagToAdAPI bridge, writes interstitial params to MFXStorage and creates a
 * tracker when moat is set. onSuccess starts the tracker and calls window.moat_init in the page.
 * onClose, which is also reached through closeTagAd, stops the tracker and finishes the Activity
 * on the main thread.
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

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialHtmlTag extends BaseTag{
    /**
     * Declared here as well as inherited; this class reads its own copy, which the constructor
     * sets from the same moat argument it passes to super.
     */
    boolean moat = false;
    /**
     * Chooses whether getAd tells the page to show a close button.
     */
    boolean closeOption = false;
    /**
     * The Activity that shows the ad; onClose finishes it.
     */
    Activity activity;
    WebAdTracker adTracker;
    String jsonResp;

    public InterstitialHtmlTag(Activity c, String adapter, String htmlToLoad, String guid, String inVh, String jsonResponse, final int adWidth, final int adHeight, boolean closeOption, boolean moat, HashMap<String, String> params, final OnTagReadyCallback cb) throws Exception{
        super(c, adWidth, adHeight, htmlToLoad, guid, inVh, moat, cb);
        activity = c;
        jsonResp = jsonResponse;
        this.closeOption = closeOption;
        this.moat = moat;
        addJavascriptInterface(new TagToAdAPI(this), "bravotra");
        MFXStorage.sharedInstance(context).setBasicParams(context, adapter);
        MFXStorage.sharedInstance(context).setInterstitialParams(adWidth, adHeight, mInvh);
        MFXStorage.sharedInstance(context).setGDPRParams(context);
        if (moat) {
            adTracker = MoatManagerInterstitial.createTracker(this);
        }
    }

    public void load() {
    }

    @Override
    public JSONObject getAd() {
        JSONObject obj= new JSONObject();
        try {
            obj.put("width", adWidth);
            obj.put("height", adHeight);
            // If jsonResp does not parse, the error is logged and the object keeps only width and
            // height, which were put before it.
            obj.put("json", new JSONObject(jsonResp));
            obj.put("closeButton", closeOption );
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
     * Delegates to onClose, so a close from the controller also stops tracking and finishes the
     * Activity.
     */
    public void closeTagAd() {
        this.onClose();
    }

    /**
     * Builds name(params), e.g. "close()" for name "close" and params "", and runs it on the
     * looper thread, either directly or by posting. "ok" goes to the controller once the script is
     * submitted, and only when cb_id is non-null.
     */
    public  void callTagFunc(final String name,final String params,final String cb_id){
        final InterstitialHtmlTag self=this;
        final String cbStr = String.format("%s(%s)", name, params);
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            self.evaluateJavascript(cbStr, null);
            if (cb_id != null) {
                DLog.v("BravotraSDK", "dbg: ### <== InterstitialHtmlTag calls callCallback for "+name+" ###");
                ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
            }
        }
        else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    self.evaluateJavascript(cbStr, null);
                    if (cb_id != null) {
                        DLog.v("BravotraSDK", "dbg: ### <== InterstitialHtmlTag calls callCallback for "+name+" ###");
                        ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
                    }
                }
            });
        }
    }

    /**
     * Calls loadUrl directly instead of posting, so the caller must already be on the view's
     * thread; window.OnBack is called without a guard.
     */
    public void notifyBackPressToJS() {
        String js = "javascript:window.OnBack();";
        loadUrl(js);
    }

    public void onComplete() {

    }

    public void onFinished() {

    }

    public void onSuccess() {
        final InterstitialHtmlTag self=this;
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                // Tracking starts only with the flag set and a tracker created; the raw response
                // becomes the third moat_init argument.
                if (moat && adTracker != null) {
                    adTracker.startTracking();
                    String bundle = BravotraSettings.getInstance(context).getBundleId();
                    String js = "javascript:"
                            + "window.moat_init('"
                            + mInvh
                            + "', '"
                            + bundle
                            + "' ,"
                            + jsonResp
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
        // Posted so the tracker stop and Activity.finish run on the main thread; the tracker is
        // stopped before the Activity finishes.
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
}
