/*
 * Hosts an HTML banner ad in a WebView-based tag and connects it to the page-side bridge and to
 * viewability tracking. The constructor stores the HTML as mHtml, registers the TagToAdAPI bridge,
 * starts the banner analytics manager and writes banner parameters into MFXStorage.
 * setMoatSupported should be called with the ad's JSON response before getAd or onSuccess, because
 * both read jsonResp and the moat flag it sets. onSuccess then creates and starts a tracker and
 * calls window.moat_init in the page, and closeTagAd stops that tracker before destroying the
 * view.
 */
package com.bravotra.android.core.tags;

import android.content.Context;
import android.graphics.Point;

import com.moat.analytics.mobile.mat.WebAdTracker;
import com.bravotra.android.JSInterface.TagToAdAPI;
import com.bravotra.android.core.DLog;
import com.bravotra.android.core.MFXStorage;
import com.bravotra.android.core.BravotraSettings;
import com.bravotra.android.core.javascriptengine.ControllerEngine;
import com.bravotra.android.core.moat.MoatManagerBanner;
import com.bravotra.android.core.utils.BravoTraRunnable;
import com.bravotra.android.core.utils.SizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerHtmlTag extends BaseTag{
    private String mAdapterName = "core";
    /**
     * Stays null until startMoat runs with moat enabled, and also when createTracker returns null,
     * so closeTagAd checks it before stopping.
     */
    WebAdTracker adTracker = null;
    /**
     * Raw response text; set only by setMoatSupported, parsed again in getAd and pasted unquoted
     * into the moat_init script in onSuccess.
     */
    private String jsonResp;

    public BannerHtmlTag(Context c, String adapter, final int adWidth, final int adHeight, String jsResult, final String guid, final String inVh, final OnTagReadyCallback cb) throws Exception{
        // The base constructor always gets false for moat here, so tracking is enabled only if
        // setMoatSupported later sets the flag.
        super(c, adWidth, adHeight, jsResult, guid, inVh, false, cb);
        BravotraSettings.getInstance(context);

        // Registers the TagToAdAPI bridge, which page scripts reach as the global object bravotra.
        addJavascriptInterface(new TagToAdAPI(this), "bravotra");
        mHtml= jsResult;
        startMoatAnalytics();
        setDefaultParams(adapter);
    }

    protected void startMoatAnalytics() {
        MoatManagerBanner.StartMoatAnalytics(context);
    }

    /**
     * Stores the text even when parsing fails. Tracking is enabled only when the object has a
     * "moat" value equal to 1: {"moat":1} enables it, while {"moat":0} or a missing key leaves the
     * flag as it was, and nothing here resets it to false. Malformed JSON is only logged.
     */
    public void setMoatSupported(String jsonStr) {
        jsonResp = jsonStr;
        try {
            final JSONObject j = new JSONObject(jsonStr);
            if (j.has("moat") && j.getInt("moat") == 1) {
                moat = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setDefaultParams(String adapter){
        // Snaps the requested size to a supported one, and the snapped pt, not the raw adWidth and
        // adHeight, is what gets stored as banner params.
        Point pt = SizeUtils.getNearestFitSupported(new Point(adWidth, adHeight),false);
        MFXStorage.sharedInstance(context).setBasicParams(context, adapter);
        // Written as "true" unconditionally, whatever the moat flag is.
        MFXStorage.sharedInstance(context).setPrefString("useMoat", "true");
        MFXStorage.sharedInstance(context).setBannerParams(pt.x, pt.y, mInvh);
        MFXStorage.sharedInstance(context).setGDPRParams(context);
    }

    public void closeTagAd() {
        if (adTracker != null)
            adTracker.stopTracking();
        this.destroy();
    }

    /**
     * Builds a call string from name and params, e.g. name "setVolume" and params "0.5" give
     * "setVolume(0.5)", so params must already be valid script argument text. The controller is
     * told "ok" as soon as the script is submitted, without waiting for its result, and a null
     * cb_id skips that notification.
     */
    public  void callTagFunc(final String name,final String params,final String cb_id){
        final BannerHtmlTag self=this;
        final String cbStr = String.format("%s(%s)", name, params);
        // Runs directly when the caller is on the handler's looper thread; any other thread posts
        // the same work to it.
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            self.evaluateJavascript(cbStr, null);
            if (cb_id != null) {
                ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
            }
        }
        else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    self.evaluateJavascript(cbStr, null);
                    if (cb_id != null) {

                            DLog.v("BravotraSDK", "dbg: ### <== BannerHtmlTag calls callCallback for "+name+" ###");
                            ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");

                    }
                }
            });
        }
    }

    /**
     * Reports the constructed width and height (not the snapped size), the parsed response and a
     * closeButton that is always false. If jsonResp does not parse, the error is logged and the
     * object is returned with only width and height, since those were put first.
     */
    @Override
    public JSONObject getAd() {
        JSONObject obj= new JSONObject();
        try {
            obj.put("width", adWidth);
            obj.put("height", adHeight);
            obj.put("json", new JSONObject(jsonResp));
            obj.put("closeButton", false );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String getAdType() {
        return "Banner";
    }

    public void onComplete() {

    }

    public void onFinished() {

    }

    public void onClick(String url) {

    }

    /**
     * The tracker is kept only when createTracker returns one, so closeTagAd can stop it later.
     */
    void startMoat() {
        adTracker = MoatManagerBanner.createTracker(this);
        if(adTracker != null){
            adTracker.startTracking();
        }
    }

    @Override
    public void onSuccess() {
        final BannerHtmlTag self=this;
        // Posted to the main handler so the tracker start and loadUrl run on the view's thread
        // wherever onSuccess is called from.
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {

                if (moat) {
                    startMoat();
                    String bundle = BravotraSettings.getInstance(context).getBundleId();
                    // Produces moat_init('<mInvh>', '<bundle>' ,<jsonResp> ); the response is
                    // inserted as an object literal, so it must be the JSON text given to
                    // setMoatSupported.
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

    @Override
    public void onFail(String err) {

    }

    @Override
    public void onClose() {

    }
}
