/*
 * Stands in for the host app around the SDK in Robolectric tests. The constructor builds a set-up
 * Activity whose content is container, makes a temporary folder, starts AdServer on a free port
 * over it and writes that server's address into the app's meta-data. After that a test only writes
 * responses with ad() and starts the SDK before making banners. As the banner listener, Host
 * appends one string per callback to events, which count(), show() and waitFor() read, while
 * requests collects every query the server sees. The static helpers read a tag WebView's
 * Robolectric shadow, and tests stop server themselves when done.
 */
package com.bravotra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravotra.android.Ads.BannerInner;
import com.bravotra.android.JSInterface.TagToAdAPI;
import com.bravotra.android.core.tags.BaseTag;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.res.android.ResourceTypes;
import org.robolectric.res.android.ResourceTypes.ResStringPool_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_attrExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_endElementExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_node;
import org.robolectric.res.android.ResourceTypes.Res_value;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import adserver.AdServer;

/**
 * The host app's part in the tests: an Activity, the ad server stand-in on a folder of ad
 * responses, a listener that records what it hears, and the tag page's part.
 */
public class Host implements BannerInner.BannerInnerListener {
    /**
     * A banner response of type html; tests that need more fields splice them in ahead of "cpm"
     * with String.replace, as LoggingTest does with "reports".
     */
    public static final String HTML_AD = "{\"type\":\"html\",\"tag\":\"<html>html tag</html>\",\"ad\":{\"moat\":1,\"img\":\"a.png\"},\"cpm\":1.5}";

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout container = new FrameLayout(activity);
    /**
     * Copy-on-write, so count() and the tests can stream or compare it while listener callbacks
     * keep appending.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Filled by the server's handler with each raw query, or "" when there is none; an empty queue
     * shows that no ad request was made.
     */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    public final File ads;
    public final HttpServer server;

    public Host() throws IOException {
        activity.setContentView(container);
        ads = Files.createTempDirectory("ads").toFile();
        // Port 0 lets the system pick a free port, which the next line reads back; the server
        // answers on any path, so /ads is only part of the address the SDK is given.
        server = AdServer.start(0, ads, requests::add);
        setAdServer("http://127.0.0.1:" + server.getAddress().getPort() + "/ads");
    }

    /** The host app's manifest meta-data; null sets none. */
    public void setAdServer(String url) {
        // The Bundle goes into the application info that Robolectric's package manager returns for
        // this package, so the SDK finds the URL under com.bravotra.android.AD_SERVER when it
        // reads its meta-data; with null the whole metaData becomes null rather than a Bundle
        // without the key.
        Bundle meta = new Bundle();
        meta.putString("com.bravotra.android.AD_SERVER", url);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = url == null ? null : meta;
    }

    public void ad(String invh, String response) throws IOException {
        // Writes <ads>/<invh>.json, replacing any earlier file, which the server then returns for
        // a request with that invh.
        Files.write(new File(ads, invh + ".json").toPath(), response.getBytes(StandardCharsets.UTF_8));
    }

    /** The attributes of a banner in a compiled layout: a binary XML element with inventory. */
    public static AttributeSet layoutAttrs(String inventory) throws Exception {
        // Android's binary XML is little-endian; the 2048 bytes bound the whole document, and
        // position() marks how much of it was written.
        final ByteBuffer buf = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        ResStringPool_header.Writer pool = new ResStringPool_header.Writer();
        // One BannerInner start element whose single attribute, inventory in the SDK's namespace,
        // holds the value both as a raw string and as a typed string value, both pointing at the
        // same pool entry.
        final ResXMLTree_attrExt.Writer start = new ResXMLTree_attrExt.Writer(buf, pool, null, "BannerInner");
        start.attr(pool.string("http://schemas.android.com/apk/lib/com.bravotra.android.BravotraSDK"), pool.string("inventory"), pool.string(inventory),
                new Res_value((byte) Res_value.TYPE_STRING, pool.string(inventory)), "inventory");
        final ResXMLTree_endElementExt.Writer end = new ResXMLTree_endElementExt.Writer(buf, pool, null, "BannerInner");
        // The header writes the string pool and then the nodes, so the document is one empty
        // BannerInner element.
        ResXMLTree_header.write(buf, pool, () -> {
            ResXMLTree_node.write(buf, ResourceTypes.RES_XML_START_ELEMENT_TYPE, start::write);
            ResXMLTree_node.write(buf, ResourceTypes.RES_XML_END_ELEMENT_TYPE, end::write);
        });
        // Only the written bytes go to XmlBlock, not the unused tail of the buffer.
        XmlResourceParser parser = new XmlBlock(Arrays.copyOf(buf.array(), buf.position())).newParser();
        // Steps past the document start so the parser stands on the element and, as an
        // AttributeSet, reports its attributes the way layout inflation would.
        while (parser.next() != XmlPullParser.START_TAG) { }
        return parser;
    }

    /** Runs the main thread, as the app would, until cond holds. */
    public static void waitFor(BooleanSupplier cond) {
        // Ten seconds of wall-clock time, checked before each step.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Advances the paused main looper's clock by 100 ms and runs what comes due; the short
            // real sleep gives other threads, such as the server's, time between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public long count(String event) {
        // Exact matches only, so count("failed") never counts "failed:..." entries.
        return events.stream().filter(event::equals).count();
    }

    /** The banner's tag once its page is loading, and the page's html. */
    public static BaseTag tag(final BannerInner banner) {
        // Done once the first child has had data loaded with a base URL; that child is then taken
        // to be the tag.
        waitFor(() -> banner.getChildCount() > 0 && page(banner.getChildAt(0)) != null);
        return (BaseTag) banner.getChildAt(0);
    }

    public static String page(Object view) {
        // Null for anything but a WebView, or for one that has not called loadDataWithBaseURL.
        return view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                ? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : null;
    }

    /** The page finishes loading: the banner's tag is then ready and the banner is shown. */
    public BaseTag show(BannerInner banner) {
        // The count is taken first so that a "shown" left by an earlier banner does not end the
        // wait.
        long shown = count("shown");
        BaseTag tag = tag(banner);
        // Robolectric's WebView does not finish pages by itself, so the finish is delivered
        // straight to the client the SDK set on the tag.
        shadowOf(tag).getWebViewClient().onPageFinished(tag, null);
        waitFor(() -> count("shown") > shown);
        return tag;
    }

    public static boolean logged(String tag, String start) {
        // True when any message logged under tag begins with start.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    public static TagToAdAPI bravotra(WebView tag) {
        // The object the SDK added as the page's "bravotra" JavaScript interface.
        return (TagToAdAPI) shadowOf(tag).getJavascriptInterface("bravotra");
    }

    public static String js(WebView tag) {
        return shadowOf(tag).getLastEvaluatedJavascript();
    }

    public static String url(WebView tag) {
        // Tests read the SDK's javascript: URLs, such as the pause and back calls, from here.
        return shadowOf(tag).getLastLoadedUrl();
    }

    /**
     * Each callback appends one event string; failures and clicks carry their text after a colon,
     * as in "failed:Bravotra SDK not initialized".
     */
    @Override
    public void onBannerLoadFailed(BannerInner placement, String errString) {
        events.add("failed:" + errString);
    }

    @Override
    public void onBannerLoaded(BannerInner ad) {
        events.add("loaded");
    }

    @Override
    public void onBannerShown(BannerInner ad) {
        events.add("shown");
    }

    @Override
    public void onBannerClosed(BannerInner ad) {
        events.add("closed");
    }

    @Override
    public void onBannerFinished(BannerInner ad) {
        events.add("finished");
    }

    @Override
    public void onBannerClicked(BannerInner ad, String url) {
        events.add("clicked:" + url);
    }
}
