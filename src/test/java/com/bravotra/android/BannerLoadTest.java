/*
 * Drives banners end to end under Robolectric against a local HTTP ad server. Each test loads
 * banners through the public API and plays the page finish that Robolectric's WebView does not
 * send. It then checks the listener events, the script the tag evaluated and the query the server
 * received. A fresh Host is built before each test with an HTML ad for inventory "home", and its
 * server is stopped after.
 */
package com.bravotra.android;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.bravotra.android.Ads.BannerInner;
import com.bravotra.android.core.tags.BannerHtmlTag;
import com.bravotra.android.core.tags.BannerVideoTag;
import com.bravotra.android.core.tags.BaseTag;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerLoadTest {
    private Host host;

    @Before
    public void startSdk() throws Exception {
        host = new Host();
        host.ad("home", Host.HTML_AD);
        // The SDK instance is created before any banner loads.
        BravotraSDK.sharedInstance(host.activity);
    }

    @After
    public void stopServer() {
        // stop(0) ends the server without waiting for open exchanges.
        host.server.stop(0);
    }

    @Test
    public void htmlBannerIsShownOnceLoadedAndAdded() throws Exception {
        // This banner is loaded before it is in a layout; the second is added before loading. Both
        // orders must end with loaded, then shown.
        BannerInner loadFirst = new BannerInner(host.activity, 320, 50, "home", host);
        loadFirst.load();
        BaseTag tag = Host.tag(loadFirst);
        assertTrue(tag instanceof BannerHtmlTag);
        assertEquals("<html>html tag</html>", Host.page(tag));
        // The tag becomes ready only on onPageFinished, which the test calls itself.
        shadowOf(tag).getWebViewClient().onPageFinished(tag, null);
        Host.waitFor(() -> host.events.contains("loaded"));
        // Loaded alone does not show the banner; shown comes only once the view is added.
        assertFalse(host.events.contains("shown"));
        loadFirst.addBannerViewTo(host.container);
        assertEquals(asList("loaded", "shown"), host.events);
        // The saved ad response is the argument of the render call.
        assertEquals("render(" + Host.HTML_AD + ")", Host.js(tag));

        BannerInner addFirst = new BannerInner(host.activity, 320, 50, "home", host);
        addFirst.addBannerViewTo(host.container);
        addFirst.load();
        assertEquals("render(" + Host.HTML_AD + ")", Host.js(host.show(addFirst)));
        assertEquals(asList("loaded", "shown", "loaded", "shown"), host.events);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void layoutBannerTakesItsSizeFromTheLayout() throws Exception {
        BannerInner banner = new BannerInner(host.activity, Host.layoutAttrs("home"));
        host.container.addView(banner, new FrameLayout.LayoutParams(960, 147));
        banner.setListener(host);
        // The banner's size comes from the layout, so the test waits until it has a height before
        // loading.
        Host.waitFor(() -> banner.getAdHeight() > 0);
        banner.load();
        banner.addBannerViewTo(host.container);
        host.show(banner);
        // take blocks until the server has recorded a query.
        String query = host.requests.take();
        assertEquals("320", AdServer.param(query, "width"));
        assertEquals("50", AdServer.param(query, "height"));
        assertEquals("home", AdServer.param(query, "invh"));
        // A banner built with an explicit 50 dp height gets 50 times 3 pixels.
        assertEquals(150, new BannerInner(host.activity, 320, 50, "home", host).getLayoutParams().height);
    }

    private String failure(String invh) {
        return failure(new BannerInner(host.activity, 320, 50, invh, host));
    }

    /**
     * Clears the events, loads, and returns the first listener event. For a failed load that event
     * reads "failed:" plus the reason.
     */
    private String failure(BannerInner banner) {
        host.events.clear();
        banner.load();
        Host.waitFor(() -> !host.events.isEmpty());
        return host.events.get(0);
    }

    @Test
    public void loadFailuresReachTheListenerWithTheirReason() throws Exception {
        // Two bad responses: an object whose "ad" is an array, and a body that is not JSON.
        host.ad("adNotAnObject", "{\"type\":\"html\",\"tag\":\"<p>ad</p>\",\"ad\":[1]}");
        host.ad("notJson", "<html>not json</html>");
        // "No ad" comes only from a 204 answer in ControllerEngine, which an unknown inventory
        // gets.
        assertEquals("failed:No ad", failure("unknown"));
        // The JSON parser's message reaches the listener unchanged.
        assertTrue(failure("notJson").startsWith("failed:Value <html>not of type java.lang.String"));
        BannerInner badAd = new BannerInner(host.activity, 320, 50, "adNotAnObject", host);
        assertTrue(failure(badAd).startsWith("failed:Value [1] at ad of type org.json.JSONArray"));
        // The failed ad leaves the banner with no tag view.
        assertEquals(0, badAd.getChildCount());

        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // -1 sends no body. ControllerEngine turns status 500 into "HTTP 500 Internal Server
            // Error".
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        host.setAdServer("http://127.0.0.1:" + broken.getAddress().getPort() + "/");
        assertEquals("failed:HTTP 500 Internal Server Error", failure("home"));
        broken.stop(0);
        // With the server stopped, its port refuses connections, and the IOException's text is
        // reported.
        assertTrue(failure("home").startsWith("failed:java.net.ConnectException"));

        // The last two cases must fail before any request is sent, which the empty queue at the
        // end checks.
        host.requests.clear();
        host.setAdServer(null);
        // The same text that performSdkLoadWithCompletion gives when no address is set.
        assertEquals("failed:No ad server set", failure("home"));
        // A null active network makes MFXUtils.isConnected false.
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("failed:No internet connection", failure("home"));
        assertTrue(host.requests.isEmpty());
    }

    /** The next ad, seconds on, takes the old tag's place in the banner. */
    private BaseTag refresh(BannerInner banner, BaseTag old, int seconds, String ad) throws Exception {
        // The next ad is set on the server before the clock moves, so the refreshed request gets
        // it.
        host.ad("home", ad);
        // Moving the main looper by the given seconds fires the refresh timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertNotNull(host.requests.poll(5, SECONDS));
        // Waits until the last child is no longer the old tag. Then exactly one child must remain,
        // and the old WebView must be destroyed.
        Host.waitFor(() -> banner.getChildAt(banner.getChildCount() - 1) != old);
        assertEquals(1, banner.getChildCount());
        assertTrue(shadowOf(old).wasDestroyCalled());
        return host.show(banner);
    }

    @Test
    public void refreshLoadsTheNextAdIntoTheBannerUntilClosed() throws Exception {
        BannerInner banner = new BannerInner(host.activity, 320, 50, "home", host);
        // A rate of 30 means a new request 30 seconds after showing, which the timing below
        // checks.
        banner.setAppRefreshRate(30);
        banner.addBannerViewTo(host.container);
        banner.load();
        BaseTag first = host.show(banner);
        host.requests.take();
        // After 29 seconds no request may arrive; one more second brings it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(host.requests.poll(300, MILLISECONDS));
        BaseTag second = refresh(banner, first, 1, Host.HTML_AD);
        // A refresh can change the tag kind: a video ad gives a BannerVideoTag, and the next HTML
        // ad gives a BannerHtmlTag again.
        BaseTag video = refresh(banner, second, 30, TagsTest.VIDEO_AD);
        assertTrue(video instanceof BannerVideoTag);
        BaseTag html = refresh(banner, video, 30, Host.HTML_AD);
        assertTrue(html instanceof BannerHtmlTag);
        // Each of the four ads adds one loaded and one shown event.
        assertEquals(asList("loaded", "shown", "loaded", "shown", "loaded", "shown", "loaded", "shown"), host.events);

        // Closing destroys the current tag and stops refreshing, so 60 more seconds bring no
        // request.
        banner.closeTagAd();
        assertTrue(shadowOf(html).wasDestroyCalled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(host.requests.poll(300, MILLISECONDS));
    }

    @Test
    public void tagFunctionsRunInThePageAndAnswerTheController() throws Exception {
        final List<String> callbackIds = new ArrayList<>();
        // The subclass records the callback id that ControllerEngine passes to setTagHTML, then
        // goes on as usual.
        BannerInner banner = new BannerInner(host.activity, 320, 50, "home", host) {
            @Override
            public void setTagHTML(String guid, String html, String adResponse, String cb_id) {
                callbackIds.add(cb_id);
                super.setTagHTML(guid, html, adResponse, cb_id);
            }
        };
        banner.load();
        BaseTag tag = Host.tag(banner);
        // A function call with a JSON argument is evaluated in the page as name(argument).
        banner.callTagFunc("setVolume", "{\"level\":0}", callbackIds.get(0));
        assertEquals("setVolume({\"level\":0})", Host.js(tag));
        // Only loaded is heard, since this banner was never added to a layout.
        assertEquals(asList("loaded"), host.events);
    }

    /**
     * Clears earlier queries, loads, and returns the first query the server then receives.
     */
    private String request(BannerInner banner) throws InterruptedException {
        host.requests.clear();
        banner.load();
        Host.waitFor(() -> !host.requests.isEmpty());
        return host.requests.take();
    }

    @Test
    public void requestCarriesTheBannerTheAppAndTheDevice() throws Exception {
        // Gives every parameter group a value: the device id, the consent keys, a granted fine
        // location permission and a GPS fix.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putString("IABConsent_SubjectToGDPR", "1").putString("IABConsent_ConsentString", "BOconsent").commit();
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        BannerInner banner = new BannerInner(host.activity, 300, 250, "params", host);
        banner.setBannerAdapterName("mediation");
        banner.setBannerFloorPrice(0.75f);

        String query = request(banner);
        // Each key must carry exactly this value; the float 0.75 prints as "0.75".
        String[][] expected = {{"adapter", "mediation"}, {"bundle", host.activity.getPackageName()},
                {"os_version", Build.VERSION.RELEASE}, {"model", Build.MODEL}, {"width", "300"}, {"height", "250"},
                {"invh", "params"}, {"ad_type", "banner"}, {"and_id", "device-7"}, {"dnt", "0"}, {"gdpr", "1"},
                {"gdpr_consent", "BOconsent"}, {"lat", "52.5"}, {"lon", "13.25"}, {"floor", "0.75"}};
        // The assertion message names the key that differs.
        for (String[] param : expected)
            assertEquals(param[0], param[1], AdServer.param(query, param[0]));

        // The second request drops the id, consent, permission and floor. dnt must turn to "1" and
        // the other keys must be absent, which shows stored values are cleared rather than kept
        // from the first request.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit().clear().commit();
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        banner.setBannerFloorPrice(0);
        query = request(banner);
        assertEquals("1", AdServer.param(query, "dnt"));
        for (String absent : asList("and_id", "gdpr", "gdpr_consent", "lat", "lon", "floor"))
            assertNull(absent, AdServer.param(query, absent));
    }
}
