/*
 * Exercises the tag WebViews that carry ads. Before each test a Host is built, "home" gets the
 * html response and "clip" the video one, and the SDK is started; the server is stopped after.
 * Banner tests get a shown banner through shownBanner, while interstitial tests build tags
 * directly on their own Activity and finish the page with pageLoaded. They check the JSON the page
 * reads from getAd, the Moat stub's log lines, the javascript: URLs sent for pause, resume and
 * back, and the events that page calls bring to the listener.
 */
package com.bravotra.android;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravotra.android.Ads.BannerInner;
import com.bravotra.android.JSInterface.TagToAdAPI;
import com.bravotra.android.core.tags.BannerVideoTag;
import com.bravotra.android.core.tags.BaseTag;
import com.bravotra.android.core.tags.InterstitialHtmlTag;
import com.bravotra.android.core.tags.InterstitialVideoTag;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    /**
     * A video response: ad is an array of VAST strings and moat sits at the top level as a string,
     * unlike the html response's ad object.
     */
    static final String VIDEO_AD = "{\"type\":\"video\",\"tag\":\"<html>video tag</html>\",\"ad\":[\"<VAST version=\\\"3.0\\\"/>\"],\"moat\":\"1\"}";

    private Host host;

    @Before
    public void startSdk() throws Exception {
        host = new Host();
        host.ad("home", Host.HTML_AD);
        host.ad("clip", VIDEO_AD);
        // Started after the responses are written and before any banner, since banners made
        // earlier fail to load.
        BravotraSDK.sharedInstance(host.activity);
    }

    @After
    public void stopServer() {
        host.server.stop(0);
    }

    /**
     * Order: the banner is attached, loaded, then show() finishes its page and waits for "shown".
     */
    private BannerInner shownBanner(String invh) {
        BannerInner banner = new BannerInner(host.activity, 320, 50, invh, host);
        banner.addBannerViewTo(host.container);
        banner.load();
        host.show(banner);
        return banner;
    }

    @Test
    public void videoBannerPlaysTheVastArrayMutedWithMoat() throws Exception {
        // The tag class follows the response's type: video gives a BannerVideoTag.
        BaseTag tag = (BaseTag) shownBanner("clip").getChildAt(0);
        assertTrue(tag instanceof BannerVideoTag);
        JSONObject ad = new JSONObject(Host.bravotra(tag).getAd());
        // vastArray carries the response's ad array with each VAST string unchanged.
        assertEquals("<VAST version=\"3.0\"/>", ad.getJSONArray("vastArray").getString(0));
        assertTrue(ad.getBoolean("muted"));
        assertFalse(ad.getBoolean("fullscreen"));
        assertTrue(Host.logged("startMoat", "Starting MoatAnalytics"));

        // The Moat stub's tracker reports onTrackingStarted only after MoatAnalytics.start ran, so
        // this line proves both steps; idle() runs the work the call posts.
        Host.bravotra(tag).onSuccess();
        shadowOf(getMainLooper()).idle();
        assertTrue(Host.logged("MoatTracker", "onTrackingStarted"));
        // For video the third moat_init argument is the VAST array; for html it is the ad object.
        assertTrue(Host.url(tag).startsWith("javascript:window.moat_init('clip', '" + host.activity.getPackageName() + "' ,[\"<VAST version="));
    }

    @Test
    public void htmlBannerPageGetsItsAdAndStartsMoat() throws Exception {
        BaseTag tag = (BaseTag) shownBanner("home").getChildAt(0);
        TagToAdAPI bravotra = Host.bravotra(tag);
        JSONObject ad = new JSONObject(bravotra.getAd());
        // Width and height come from the 320x50 passed to the banner, and json is the response's
        // ad object.
        assertEquals(320, ad.getInt("width"));
        assertEquals(50, ad.getInt("height"));
        assertEquals("a.png", ad.getJSONObject("json").getString("img"));
        assertFalse(ad.getBoolean("closeButton"));
        assertEquals("Banner", bravotra.getAdType());

        bravotra.onSuccess();
        shadowOf(getMainLooper()).idle();
        assertTrue(Host.logged("MoatTracker", "onTrackingStarted"));
        assertTrue(Host.url(tag).startsWith("javascript:window.moat_init('home', '" + host.activity.getPackageName() + "' ,{"));
    }

    @Test
    public void pauseResumeAndCloseReachTheTag() {
        BannerInner html = shownBanner("home");
        BaseTag htmlTag = (BaseTag) html.getChildAt(0);
        // Pause and resume on the html tag reach the WebView without idling the looper.
        html.onPause(host.activity);
        html.onResume(host.activity);
        assertTrue(shadowOf(htmlTag).wasOnPauseCalled());
        assertTrue(shadowOf(htmlTag).wasOnResumeCalled());
        html.closeTagAd();
        assertTrue(shadowOf(htmlTag).wasDestroyCalled());

        BannerInner video = shownBanner("clip");
        BaseTag videoTag = (BaseTag) video.getChildAt(0);
        video.onPause(host.activity);
        // The video tag's pause is posted, so the looper must run before the javascript: call
        // appears.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(videoTag).wasOnPauseCalled());
        assertEquals("javascript:if(window.pause) window.pause();", Host.url(videoTag));
        video.onResume(host.activity);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(videoTag).wasOnResumeCalled());
        assertEquals("javascript:if(window.resume) window.resume();", Host.url(videoTag));
        video.closeTagAd();
        assertTrue(shadowOf(videoTag).wasDestroyCalled());
    }

    @Test
    public void pageEventsReachTheBannerListener() {
        TagToAdAPI bravotra = Host.bravotra((BaseTag) shownBanner("home").getChildAt(0));
        // Cleared so that only the page's own events are compared below.
        host.events.clear();
        bravotra.onClick("https://advertiser.test/landing");
        bravotra.onClose();
        bravotra.onFinished();
        bravotra.onFail("creative failed");
        shadowOf(getMainLooper()).idle();
        // Events arrive in the order the page called them.
        assertEquals(asList("clicked:https://advertiser.test/landing", "closed", "finished", "failed:creative failed"), host.events);
        // A click also opens the URL with ACTION_VIEW, which the shadow application records.
        Intent browser = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://advertiser.test/landing"), browser.getData());
    }

    /**
     * Pending main-looper work runs first, then the page finish is delivered by hand, as
     * Robolectric never finishes a page itself.
     */
    private static void pageLoaded(BaseTag tag) {
        shadowOf(getMainLooper()).idle();
        shadowOf(tag).getWebViewClient().onPageFinished(tag, null);
    }

    @Test
    public void interstitialHtmlTagOnAnActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ready = {false};
        // The last argument is called once the page has finished, setting ready.
        InterstitialHtmlTag tag = new InterstitialHtmlTag(activity, "core", "<html>full</html>", "guid-1", "full",
                "{\"img\":\"b.png\"}", 320, 480, true, true, new HashMap<>(), t -> ready[0] = true);
        pageLoaded(tag);
        assertTrue(ready[0]);
        JSONObject ad = new JSONObject(Host.bravotra(tag).getAd());
        // The page sees the 480 height passed above and the b.png JSON given as the ad.
        assertEquals(480, ad.getInt("height"));
        assertEquals("b.png", ad.getJSONObject("json").getString("img"));
        assertTrue(ad.getBoolean("closeButton"));
        assertEquals("Interstitial", Host.bravotra(tag).getAdType());
        // A back press reaches the page as a window.OnBack() call.
        tag.notifyBackPressToJS();
        assertEquals("javascript:window.OnBack();", Host.url(tag));

        // Closing stops Moat tracking and finishes the Activity once the looper runs.
        Host.bravotra(tag).onClose();
        shadowOf(getMainLooper()).idle();
        assertTrue(Host.logged("MoatTracker", "onTrackingStopped"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialVideoTagOnAnActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Here the ad is a JSON array string of VAST documents, passed through to vastArray.
        InterstitialVideoTag tag = new InterstitialVideoTag(activity, "core", "<html>full video</html>", 480, 320,
                "[\"<VAST/>\"]", "guid-2", "fullvideo", false, new HashMap<>(), t -> { });
        pageLoaded(tag);
        assertEquals("<VAST/>", new JSONObject(Host.bravotra(tag).getAd()).getJSONArray("vastArray").getString(0));
        tag.onPauseVideo();
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:if(window.pause) window.pause();", Host.url(tag));
        tag.onResumeVideo();
        shadowOf(getMainLooper()).idle();
        // Resuming the video also resumes the WebView itself.
        assertTrue(shadowOf(tag).wasOnResumeCalled());
        tag.notifyBackPressToJS();
        assertEquals("javascript:window.OnBack();", Host.url(tag));
        // Closing finishes the Activity after posted work runs.
        tag.closeTagAd();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
