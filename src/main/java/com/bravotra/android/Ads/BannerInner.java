/*
 * Places a banner ad inside a RelativeLayout and moves it through a load-then-show lifecycle. Both
 * constructors register the view with ControllerEngine and analytics. _init then records the size
 * in dp and the listener, and marks the banner CREATED; the XML path waits until the view can
 * measure itself before calling it. load checks connectivity and SDK state, waits for the SDK
 * load, then after 200 ms and a device-id lookup hands the banner to
 * ControllerEngine.callBannerLoad. The controller calls back into setTagHTML, which parses the ad
 * response, builds an HTML or video tag as a child view and answers through the cb_id callback.
 * setBannerStageLoaded and addBannerViewTo together make callShowBanner run once the banner is
 * both loaded and attached to a target view.
 */
package com.bravotra.android.Ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravotra.android.BravotraSDK;
import com.bravotra.android.core.DLog;
import com.bravotra.android.core.MFXStorage;
import com.bravotra.android.core.MFXUtils;
import com.bravotra.android.core.BravotraSettings;
import com.bravotra.android.core.javascriptengine.ControllerEngine;
import com.bravotra.android.core.logging.BravoTraReport;
import com.bravotra.android.core.logging.ReportsQueueManager;
import com.bravotra.android.core.moat.MoatManagerBanner;
import com.bravotra.android.core.tags.BannerHtmlTag;
import com.bravotra.android.core.tags.BannerVideoTag;
import com.bravotra.android.core.tags.BaseTag;
import com.bravotra.android.core.utils.LayoutUtils;
import com.bravotra.android.core.utils.BravoTraRunnable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInner extends RelativeLayout {

    /**
     * XML namespace from which the XML constructor reads the "inventory" attribute.
     */
    private static final String NAMESPACE_BRAVOTRA = "http://schemas.android.com/apk/lib/com.bravotra.android.BravotraSDK";
    /**
     * A random UUID made once per instance and passed into every tag this banner builds.
     */
    private String mGuid = null;
    /**
     * Inventory value, from the XML attribute or the code constructor argument. It feeds
     * analytics, the storage banner params and each tag.
     */
    private String mInvh = null;

    /**
     * Size in dp as given to _init; only the code path converts it to pixels, for the layout
     * params.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Reset to null in _init and set from the response each time an ad with an "ad" member
     * arrives.
     */
    private Double mCPM = null;

    private Context mContext = null;

    private boolean mLayoutReady = false;
    /**
     * Bound to the main looper. It stays null when the XML constructor ran before the SDK was
     * initialized, which load checks for.
     */
    private Handler mainHandler;

    /**
     * Defaults to -1 and is only stored and returned here.
     */
    private int mAppRefreshRate = -1;
    private float mFloorPrice = -1;

    /**
     * Passed to the shared storage params and to each tag constructor; stays "core" unless
     * setBannerAdapterName changes it.
     */
    private String mAdapterName = "core";
    /**
     * Parent given to addBannerViewTo. While it is non-null, setBannerStageLoaded shows the banner
     * right away instead of waiting to be attached.
     */
    private ViewGroup mMyTargetView = null;

    /**
     * Stages, in order: IDLE until _init, CREATED after it, LOADING when a load starts,
     * LOADED when setBannerStageLoaded is called, SHOWN after callShowBanner. A refresh goes
     * back to LOADING.
     */
    private static final int BANNER_STAGE_IDLE      = 0;
    private static final int BANNER_STAGE_CREATED   = 1;
    private static final int BANNER_STAGE_LOADING   = 2;
    private static final int BANNER_STAGE_LOADED    = 3;
    private static final int BANNER_STAGE_SHOWN     = 4;

    private int mBannerStage = BANNER_STAGE_IDLE;

    /**
     * Can still be null in the XML constructor before _init runs, which is why every caller checks
     * it before use.
     */
    private BannerInnerListener mBannerListener = null;
    /**
     * No-op fallback, so after _init or setListener(null) the listener field is never null.
     */
    private BannerInnerListener emptyListener = new BannerInnerListener() {
        @Override
        public void onBannerLoadFailed(BannerInner placement, String reason) {}
        @Override
        public void onBannerLoaded(BannerInner placement) {}
        @Override
        public void onBannerShown(BannerInner placement) {}
        @Override
        public void onBannerClosed(BannerInner placement) {}
        @Override
        public void onBannerFinished(BannerInner placement) {}
        @Override
        public void onBannerClicked(BannerInner placement, String url) {}
    };

    /**
     * Stored by saveRenderArgs and passed to each callShowBanner call, so it must be saved before
     * the banner is shown.
     */
    private String mRenderArgs = null;

    /**
     * String form of the latest response's "ad" member; null means no ad was found, which produces
     * the "No ad" callback.
     */
    private String mAdResponse;

    /**
     * At most one of the two tags is non-null at a time, because loading either kind first closes
     * and clears both.
     */
    private BannerHtmlTag mBannerHtmlTag = null;
    private BannerVideoTag mBannerVideoTag = null;

    public BannerInner(Context context,
                  AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // Returning here leaves the handler, inventory and guid unset, so a later load reports
        // "Bravotra SDK not initialized".
        if (!BravotraSDK.isInitialized()) {
            return;
        }

        mAppRefreshRate = -1;
        mBannerHtmlTag = null;
        mBannerVideoTag = null;

        mAdapterName = "core";
        mMyTargetView = null;

        mainHandler = new Handler(context.getMainLooper());

        // AttributeSet returns null when the attribute is absent, so mInvh can be null.
        mInvh = attrs.getAttributeValue(NAMESPACE_BRAVOTRA, "inventory");
        mGuid = UUID.randomUUID().toString();

        ControllerEngine.addBannerToMap(this);

        ReportsQueueManager.getInstance().initAnalyticsSession(context, mInvh, "banner");
        BravoTraReport.register(context);
        ReportsQueueManager.getInstance().addEventLog("Banner constructor(1)", "banner", ReportsQueueManager.getLineNumber());
        final BannerInner self = this;
        // Posting delays _init until the view has been laid out, so getWidth and getHeight return
        // real pixel sizes instead of 0.
        self.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Pixels are turned into dp and rounded up. For example, 640x100 px at density 2.0
                // gives 320x50; 149 px at density 3.0 gives ceil(49.67) = 50.
                int w = (int) Math.ceil(self.getWidth() / metrics.density);
                int h = (int) Math.ceil(self.getHeight() / metrics.density);
                // snap near-standard heights to the standard banner sizes
                if (h > 45 && h < 55)
                    h = 50;
                // The bounds are exclusive: a measured 88 becomes 90, but 85 or 95 stays as
                // measured.
                if (h > 85 && h < 95)
                    h = 90;
                if (h > 245 && h < 255)
                    h = 250;
                // hasLayout true keeps the XML layout params. A null listener keeps one already
                // set through setListener, or falls back to the empty listener.
                _init(context, w, h, mInvh, true, null);
            }
        });
    }

    public BannerInner(Context context,
                       AttributeSet attrs,
                       int defStyle) {
        // defStyle is ignored; everything comes from the two-argument constructor.
        this(context, attrs);
    }

    /**
     * Width and height are in dp. The listener is set before _init, so analytics and registration
     * already see a complete banner.
     */
    public BannerInner(Context context, int width, int height, String invh, BannerInnerListener listener) {
        super(context);
        mContext = context;
        mAdapterName = "core";
        mMyTargetView = null;

        mBannerListener = listener;

        mAppRefreshRate = -1;
        mBannerHtmlTag = null;
        mBannerVideoTag = null;

        mainHandler = new Handler(context.getMainLooper());

        mInvh = invh;
        mGuid = UUID.randomUUID().toString();

        ControllerEngine.addBannerToMap(this);

        ReportsQueueManager.getInstance().initAnalyticsSession(context, invh, "banner");
        BravoTraReport.register(context);
        ReportsQueueManager.getInstance().addEventLog("Banner constructor(2)", "banner", ReportsQueueManager.getLineNumber());

        // Runs _init at once with hasLayout false, so this constructor sets its own layout params.
        _init(context, width, height, mInvh, false, listener);
    }

    private void _init(Context context,
            final int w, final int h, String invh,
            final boolean hasLayout,
            BannerInnerListener listener) {
        // Layout params are in pixels, so the dp size is converted here; views inflated from XML
        // keep the size their layout gives them.
        if (!hasLayout)
            setLayoutParams(new LayoutParams(
                LayoutUtils.convertDpToPixel(w, context),
                LayoutUtils.convertDpToPixel(h, context)));

        mWidth = w;
        mHeight = h;

        mContext = context;
        mLayoutReady = true;
        mCPM = null;

        // Order of precedence: an explicit listener, then one already set, then the no-op
        // listener.
        if (listener != null)
            mBannerListener = listener;
        else {
            if (mBannerListener == null)
                mBannerListener = emptyListener;
        }

        mBannerStage = BANNER_STAGE_CREATED;
        DLog.release("BravotraSDK", "dbg: Banner stage set to CREATED ### ");
    }

    public void load() {
        if (!MFXUtils.isConnected(mContext)) {
            // Failures reported from this class pass null as the placement.
            if (mBannerListener != null)
                mBannerListener.onBannerLoadFailed(null, "No internet connection");
            return;
        }

        // A banner built before the SDK was initialized was never set up, and stays so.
        if (!BravotraSDK.isInitialized() || mainHandler == null) {
            if (mBannerListener != null)
                mBannerListener.onBannerLoadFailed(null, "Bravotra SDK not initialized");
            return;
        }

        // The stage changes to LOADING only after both checks pass, so a failed load leaves the
        // stage as it was.
        loadWhenReady();
    }

    private void loadWhenReady() {

        mBannerStage = BANNER_STAGE_LOADING;
        DLog.release("BravotraSDK", "dbg: Banner stage set to LOADING ### ");

        // Runs the shared SDK load first; err is non-null on failure and is passed to the listener
        // as the reason.
        BravotraSDK.sharedInstance(mContext).performSdkLoadWithCompletion(mContext, "BannerLoad", new BravotraSDK.OnLoadSdkCallback() {
            @Override
            public void onLoadResult(final String err) {
                if (err != null)
                    DLog.d("BravotraSDK", "dbg: ### banner load when ready error: " + err);
                else {
                    DLog.d("BravotraSDK", "dbg: ### banner load when ready ###");
                }
                if (err != null) {
                    if (mBannerListener != null)
                        mBannerListener.onBannerLoadFailed(null, err);
                } else {
                    // After a 200 ms delay the device id is fetched, and the real load starts only
                    // in its onFinish. The id and tracking flag are not used here.
                    mainHandler.postDelayed(new BravoTraRunnable(mContext) {
                        @Override
                        public void bravoTraRun() {
                            DLog.release("BravotraSDK", "dbg: ### Init loading banner... ###");
                            BravotraSettings.getInstance(mContext).getAndDvId(mContext, true, new BravotraSettings.Listener() {
                                @Override
                                public void onFinish(String and_id, boolean do_not_track) {
                                    DLog.release("BravotraSDK", "dbg: ### Loading banner ###");
                                    ReallyLoad();
                                }
                            });

                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Reached either through loadWhenReady or directly from a refresh when the controller is
     * ready. It sets the stage to LOADING either way, and only logs when the stage actually
     * changed.
     */
    private void ReallyLoad() {
        if (mBannerStage != BANNER_STAGE_LOADING) {
            DLog.release("BravotraSDK", "dbg: Banner stage set to LOADING ### ");
        }
        mBannerStage = BANNER_STAGE_LOADING;
        // The shared storage receives basic, banner size and inventory, GDPR and location params
        // before callBannerLoad, so the controller reads this banner's values.
        MFXStorage.sharedInstance(mContext).setBasicParams(mContext, mAdapterName);
        MFXStorage.sharedInstance(mContext).setBannerParams(mWidth, mHeight, mInvh);
        MFXStorage.sharedInstance(mContext).setGDPRParams(mContext);
        ReportsQueueManager.getInstance().addEventLog("entered loadWhenReady", "banner", ReportsQueueManager.getLineNumber());

        //init location
        MFXStorage.sharedInstance(mContext).setLocationParams(mContext);
        ControllerEngine.getInstance().callBannerLoad(mContext, this, mBannerListener);
    }

    /**
     * A value of 0 turns refresh off. Otherwise the delay is seconds*1000 ms, e.g. 30 gives 30000
     * ms.
     */
    public void triggerRefreshIn(int seconds) {
        DLog.v("BravotraSDK", "dbg: ### trigger refresh in " + seconds);
        if (seconds == 0)
            return;

        this.mainHandler.postDelayed(new BravoTraRunnable(mContext) {
            @Override
            public void bravoTraRun() {
                // A ready controller skips the SDK load and the 200 ms device-id step; otherwise
                // the full path runs again.
                if (ControllerEngine.controllerReady()) {
                    ReallyLoad();
                } else {
                    loadWhenReady();
                }
            }
        }, seconds * 1000);
    }

    /**
     * Forwards to whichever tag exists, checking the HTML tag first.
     */
    public void onPause(Context context) {
        if (mBannerHtmlTag != null) {
            mBannerHtmlTag.onPause();
        } else if (mBannerVideoTag != null) {
            mBannerVideoTag.onPauseVideo();
        }
    }

    public void onResume(Context context) {
        if (mBannerHtmlTag != null) {
            mBannerHtmlTag.onResume();
        } else if (mBannerVideoTag != null) {
            mBannerVideoTag.onResumeVideo();
        }
    }

    /**
     * Called by the controller with the ad response; cb_id names the controller callback that gets
     * the result. All work is posted to the main thread because it creates and adds views.
     */
    public void setTagHTML(final String guid, final String html, final String adResponse, final String cb_id) {
        mainHandler.post(new BravoTraRunnable(mContext) {
            @Override
            public void bravoTraRun() {
                // Cleared first, so a response without "ad" leaves it null and ends in the "No ad"
                // callback.
                mAdResponse = null;
                try {
                    JSONObject response = new JSONObject(adResponse);
                    ReportsQueueManager.getInstance().updateFlags(adResponse);

                    String moat = null;
                    boolean bIsVideoBanner = false;
                    // Only a "type" equal to "video", ignoring case, selects the video path; a
                    // missing or other type goes to HTML.
                    if (response.has("type")) {
                        String type = response.getString("type");
                        if (null!=type && type.equalsIgnoreCase("video"))
                            bIsVideoBanner = true;
                    }

                    if (bIsVideoBanner) {
                        if (response.has("ad")) {
                            // For video, "ad" may be any JSON value and is kept as its string
                            // form. For HTML, getJSONObject throws if "ad" is not an object, which
                            // ends in the catch below.
                            Object adRes = response.get("ad");
                            mAdResponse = adRes.toString();

                            // A missing "moat" is treated as "0"; only "1" turns Moat on in
                            // loadVideoBannerTag.
                            if(response.has("moat"))
                                moat = response.getString("moat");
                            else
                                moat = "0";
                        }

                        if (mAdResponse != null) {
                            mCPM = MFXUtils.getCPM(response);
                            ReportsQueueManager.getInstance().addEventLog("onBravoTraAdLoaded(Video)", "banner", ReportsQueueManager.getLineNumber());
                            loadVideoBannerTag(guid, html, moat, cb_id);
                        }
                    } else {
                        if (response.has("ad")) {
                            JSONObject adRes = response.getJSONObject("ad");
                            mAdResponse = adRes.toString();
                        }

                        if (mAdResponse != null) {
                            mCPM = MFXUtils.getCPM(response);
                            ReportsQueueManager.getInstance().addEventLog("onBravoTraAdLoaded", "banner", ReportsQueueManager.getLineNumber());
                            loadHtmlBannerTag(guid, html, cb_id);
                        }
                    }
                    // Sends "No ad" as the error to the controller.
                    if (mAdResponse == null)
                        ControllerEngine.getInstance().callControllerCallback(cb_id, "No ad", null);

                } catch (JSONException e) {
                    String errString = "Unknown Error";
                    if (e != null && e.getLocalizedMessage() != null)
                        errString = e.getLocalizedMessage();

                    DLog.e("BravotraSDK", "dbg: ### <== Banner calls callCallback for setHTML ###");
                    // Parse failures reach the controller as an error string: the exception
                    // message, or "Unknown Error" if there is none.
                    ControllerEngine.getInstance().callControllerCallback(cb_id, errString, null);
                }
            }
        });
    }

    /**
     * Removing every pending post cancels scheduled refreshes, delayed loads and queued shows
     * before the tag is closed.
     */
    public void closeTagAd() {
        if (mainHandler!=null)
            mainHandler.removeCallbacksAndMessages(null);
        if (null != mBannerHtmlTag) {
            // On the main thread the tag is closed inline; from any other thread it is posted. The
            // post comes after removeCallbacksAndMessages, so it is not cancelled.
            if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
                mBannerHtmlTag.closeTagAd();
                mBannerHtmlTag = null;
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBannerHtmlTag.closeTagAd();
                        mBannerHtmlTag = null;
                    }
                });
            }
        } else if (null != mBannerVideoTag) {
            if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
                mBannerVideoTag.closeTagAd();
                mBannerVideoTag = null;
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBannerVideoTag.closeTagAd();
                        mBannerVideoTag = null;
                    }
                });
            }
        }
    }

    /**
     * Forwards to the active tag, HTML first. With no tag nothing happens, and no callback is made
     * from here.
     */
    public void callTagFunc(final String name, final String params, final String cb_id) {
        if (mBannerHtmlTag != null) {
            mBannerHtmlTag.callTagFunc(name, params, cb_id);
        } else if (mBannerVideoTag != null) {
            mBannerVideoTag.callTagFunc(name, params, cb_id);
        }
    }

    /**
     * A previous tag, HTML or video, is detached and closed before its replacement is built.
     */
    private void loadHtmlBannerTag(final String guid, final String html, final String cb_id) {
        if (mBannerHtmlTag != null) {
            removeAllViews();
            mBannerHtmlTag.closeTagAd();
            mBannerHtmlTag = null;
        }
        if (mBannerVideoTag != null) {
            removeAllViews();
            mBannerVideoTag.closeTagAd();
            mBannerVideoTag = null;
        }

        // Success reaches the controller later, through onTagReady. If construction throws, the
        // error goes back through cb_id and the method returns before addView.
        try {
            mBannerHtmlTag = new BannerHtmlTag(mContext, mAdapterName, mWidth, mHeight, html, mGuid, mInvh, new BaseTag.OnTagReadyCallback() {
                @Override
                public void onTagReady(BaseTag tag) {
                    DLog.v("BravotraSDK", "dbg: ### <== Banner calls callCallback for loadHtmlBannerTag ###");
                    ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
                }
            });
            // The HTML tag gets the ad response after it is built, while the video tag receives it
            // in its constructor.
            mBannerHtmlTag.setMoatSupported(mAdResponse);

        } catch (Exception e) {
            String errString = "Unknown Error";
            if (e != null && e.getLocalizedMessage() != null)
                errString = e.getLocalizedMessage();

            DLog.e("BravotraSDK", "dbg: ### <== Banner calls callCallback for loadHtmlBannerTag ###");
            ControllerEngine.getInstance().callControllerCallback(cb_id, errString, null);
            return;
        }

        addView(mBannerHtmlTag);
    }

    private void loadVideoBannerTag(final String guid, final String html, final String moat, final String cb_id) {
        if (mBannerVideoTag != null) {
            removeAllViews();
            mBannerVideoTag.closeTagAd();
            mBannerVideoTag = null;
        }
        if (mBannerHtmlTag != null) {
            removeAllViews();
            mBannerHtmlTag.closeTagAd();
            mBannerHtmlTag = null;
        }

        boolean bMoat = false;
        // Moat analytics is started before the tag is built, and the same flag is passed into the
        // tag.
        if (null != moat && moat.equals("1")) {
            bMoat = true;
            MoatManagerBanner.StartMoatAnalytics(mContext);
        }

        try {
            mBannerVideoTag = new BannerVideoTag(mContext, mAdapterName, html, mWidth, mHeight, mAdResponse, mGuid, mInvh, bMoat
                    , new BaseTag.OnTagReadyCallback() {
                            @Override
                            public void onTagReady(BaseTag tag) {
                                DLog.v("BravotraSDK", "dbg: ### <== Banner calls callCallback for loadVideoBannerTag ###");
                                ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
                            }
                        });

        } catch (Exception e) {
            String errString = "Unknown Error";
            if (e != null && e.getLocalizedMessage() != null)
                errString = e.getLocalizedMessage();

            DLog.e("BravotraSDK", "dbg: ### <== Banner calls callCallback for loadVideoBannerTag ###");
            ControllerEngine.getInstance().callControllerCallback(cb_id, errString, null);
            return;
        }

        // Added only when construction succeeded; removeAllViews above means it becomes this
        // layout's only child.
        addView(mBannerVideoTag);
    }

    public void setBannerFloorPrice(float floor) {
        mFloorPrice = floor;
    }

    public float getBannerFloorPrice() {
        return mFloorPrice;
    }

    public void setBannerAdapterName(String adapterName) {
        mAdapterName = adapterName;
    }

    public int getAppRefreshRate() {
        return mAppRefreshRate;
    }

    public void setAppRefreshRate(int val) {
        mAppRefreshRate = val;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getInvh() {
        return mInvh;
    }

    public int getAdWidth() {
        return mWidth;
    }

    public int getAdHeight() {
        return mHeight;
    }

    /**
     * Null selects the no-op listener, so later callbacks need no null check.
     */
    public void setListener(BannerInnerListener listener) {
        if (listener != null)
            mBannerListener = listener;
        else
            mBannerListener = emptyListener;
    }

    public BannerInnerListener getListener() {
        return mBannerListener;
    }

    /**
     * Moves the banner to targetView. If it is already a child of targetView, nothing changes and
     * no show is triggered.
     */
    public void addBannerViewTo(ViewGroup targetView) {

        if (!BravotraSDK.isInitialized()) {
            if (mBannerListener != null)
                mBannerListener.onBannerLoadFailed(null, "Bravotra SDK not initialized");
            return;
        }

        // Detaches from the previous parent only when it is a different view and still holds this
        // banner.
        if (mMyTargetView != null && mMyTargetView != targetView) {
            int idx = mMyTargetView.indexOfChild(this);
            if (idx != -1)
                mMyTargetView.removeViewAt(idx);
        }

        mMyTargetView = targetView;

        int idx = targetView.indexOfChild(this);
        if (idx == -1) {
            targetView.addView(this);
            // Shows only from LOADED. A banner already SHOWN is not shown again, and one still
            // loading waits for setBannerStageLoaded.
            if (mBannerStage == BANNER_STAGE_LOADED) {
                ControllerEngine.getInstance().callShowBanner(mContext, this, mRenderArgs, mBannerListener);
                mBannerStage = BANNER_STAGE_SHOWN;
                DLog.release("BravotraSDK", "dbg: Banner stage set to SHOWN ### ");
            }
        }
    }

    /**
     * When a target view is already known, the show is posted to the main thread; otherwise it
     * waits for addBannerViewTo to see LOADED.
     */
    public void setBannerStageLoaded() {
        final BannerInner self = this;
        mBannerStage = BANNER_STAGE_LOADED;
        DLog.release("BravotraSDK", "dbg: Banner stage set to LOADED ### ");
        if (mMyTargetView != null) {
            mainHandler.post(new BravoTraRunnable(mContext) {
                @Override
                public void bravoTraRun() {
                    ControllerEngine.getInstance().callShowBanner(mContext, self, mRenderArgs, mBannerListener);
                    mBannerStage = BANNER_STAGE_SHOWN;
                    DLog.release("BravotraSDK", "dbg: Banner stage set to SHOWN ### ");
                }
            });
        }
    }

    public void saveRenderArgs(String args) {
        mRenderArgs = args;
    }

    /**
     * Callbacks from this class pass null as the placement on load failures.
     */
    public interface BannerInnerListener {
        void onBannerLoadFailed(BannerInner placement, String errString);
        void onBannerLoaded(BannerInner ad);
        void onBannerShown(BannerInner ad);
        void onBannerClosed(BannerInner ad);
        void onBannerFinished(BannerInner ad);
        void onBannerClicked(BannerInner ad, String url);
    }
}
