/*
 * Base WebView for one ad's tag. It stores the ad's size, HTML, guid and inventory, turns on
 * JavaScript and posts the page load to the main thread. Its one-shot ready callback fires on the
 * first finished page load. Subclasses supply the ad data and handle the page events that
 * TagToAdAPI forwards.
 */
package com.bravotra.android.core.tags;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravotra.android.core.utils.BravoTraRunnable;

import org.json.JSONObject;

/**
 * The WebView that shows one ad's tag page. The page is loaded once the subclass has set itself up,
 * and the tag is ready when the page has finished loading.
 */
public abstract class BaseTag extends WebView {
    protected Context context;
    protected Handler mainHandler;
    protected int adWidth;
    protected int adHeight;
    protected String mHtml;
    protected String mInvh;
    protected boolean moat;
    private final String mGuid;
    private OnTagReadyCallback mReadyCallback;

    public BaseTag(Context context, int adWidth, int adHeight, String html, String guid, String invh, boolean moat, OnTagReadyCallback cb) {
        super(context);
        this.context = context;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.mHtml = html;
        this.mGuid = guid;
        this.mInvh = invh;
        this.moat = moat;
        this.mReadyCallback = cb;
        mainHandler = new Handler(context.getMainLooper());
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The callback is cleared before it runs, so later page loads do not call it
                // again.
                OnTagReadyCallback ready = mReadyCallback;
                mReadyCallback = null;
                if (ready != null)
                    ready.onTagReady(BaseTag.this);
            }
        });
        // The task runs after the constructor chain has returned, so fields set in a subclass
        // constructor are in place. mHtml is read only then.
        mainHandler.post(new BravoTraRunnable(context) {
            @Override
            public void bravoTraRun() {
                // A null base URL loads the HTML as given, in UTF-8.
                loadDataWithBaseURL(null, mHtml, "text/html", "UTF-8", null);
            }
        });
    }

    public String getGuid() {
        return mGuid;
    }

    public abstract JSONObject getAd();

    public abstract String getAdType();

    public abstract void onSuccess();

    public abstract void onFail(String err);

    public abstract void onClose();

    public abstract void onClick(String url);

    public abstract void onComplete();

    public abstract void onFinished();

    public interface OnTagReadyCallback {
        void onTagReady(BaseTag tag);
    }
}
