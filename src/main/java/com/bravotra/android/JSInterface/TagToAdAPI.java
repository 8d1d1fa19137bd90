/*
 * Bridges the tag page's script calls to Java. Each method forwards to the BaseTag it was built
 * for. Failure, click, close and finish also reach the listener of the banner that
 * ControllerEngine holds under the tag's guid. Bridge calls arrive on a WebView background thread,
 * so those listener calls are posted to the main looper.
 */
package com.bravotra.android.JSInterface;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.bravotra.android.Ads.BannerInner;
import com.bravotra.android.core.javascriptengine.ControllerEngine;
import com.bravotra.android.core.tags.BaseTag;
import com.bravotra.android.core.utils.BravoTraRunnable;

/**
 * The tag page's "bravotra" object. Each call goes to the tag; for a banner's tag the banner's
 * listener hears it too, on the main thread.
 */
public class TagToAdAPI {
    private final BaseTag mTag;

    public TagToAdAPI(BaseTag tag) {
        mTag = tag;
    }

    @JavascriptInterface
    public String getAd() {
        // The ad object goes to the page as JSON text, since bridge methods pass only strings and
        // primitives.
        return mTag.getAd().toString();
    }

    @JavascriptInterface
    public String getAdType() {
        return mTag.getAdType();
    }

    @JavascriptInterface
    public void onSuccess() {
        mTag.onSuccess();
    }

    @JavascriptInterface
    public void onFail(final String err) {
        mTag.onFail(err);
        toBannerListener(new BannerEvent() {
            @Override
            public void tell(BannerInner banner, BannerInner.BannerInnerListener listener) {
                listener.onBannerLoadFailed(banner, err);
            }
        });
    }

    @JavascriptInterface
    public void onClick(final String url) {
        mTag.onClick(url);
        toBannerListener(new BannerEvent() {
            @Override
            public void tell(BannerInner banner, BannerInner.BannerInnerListener listener) {
                listener.onBannerClicked(banner, url);
                // The browser is opened only for a tag whose banner has a listener. NEW_TASK lets
                // the intent start from a context that is not an activity.
                mTag.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @JavascriptInterface
    public void onClose() {
        mTag.onClose();
        toBannerListener(new BannerEvent() {
            @Override
            public void tell(BannerInner banner, BannerInner.BannerInnerListener listener) {
                listener.onBannerClosed(banner);
            }
        });
    }

    @JavascriptInterface
    public void onComplete() {
        mTag.onComplete();
    }

    @JavascriptInterface
    public void onFinished() {
        mTag.onFinished();
        toBannerListener(new BannerEvent() {
            @Override
            public void tell(BannerInner banner, BannerInner.BannerInnerListener listener) {
                listener.onBannerFinished(banner);
            }
        });
    }

    private void toBannerListener(final BannerEvent event) {
        // The lookup runs on the bridge thread. A guid with no banner in the map means the event
        // stops at the tag.
        final BannerInner banner = ControllerEngine.getBanner(mTag.getGuid());
        if (banner == null)
            return;
        new Handler(Looper.getMainLooper()).post(new BravoTraRunnable(mTag.getContext()) {
            @Override
            public void bravoTraRun() {
                // The listener is read when the task runs, not when it is posted, so a listener
                // set or cleared in between is the one that counts.
                if (banner.getListener() != null)
                    event.tell(banner, banner.getListener());
            }
        });
    }

    private interface BannerEvent {
        void tell(BannerInner banner, BannerInner.BannerInnerListener listener);
    }
}
