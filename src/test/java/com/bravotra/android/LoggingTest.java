/*
 * Checks the SDK's logs as Robolectric's ShadowLog records them. One test loads a banner whose
 * response adds "reports":1 and expects its steps under BravotraEvents, each starting with the
 * same session prefix, with construction at VERBOSE and the load callback at INFO. The other posts
 * a BravoTraRunnable that throws and expects the fault logged under both BravotraSDK and
 * BravotraEvents instead of escaping the looper.
 */
package com.bravotra.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.util.Log;

import com.bravotra.android.Ads.BannerInner;
import com.bravotra.android.core.utils.BravoTraRunnable;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    @Test
    public void bannerStepsAreLoggedWithTheirSessionAtTheLevelTheServerAsks() throws Exception {
        Host host = new Host();
        // Gives {...,"reports":1,"cpm":1.5} by inserting the field ahead of cpm.
        host.ad("logged", Host.HTML_AD.replace("\"cpm\"", "\"reports\":1,\"cpm\""));
        BravotraSDK.sharedInstance(host.activity);
        BannerInner banner = new BannerInner(host.activity, 320, 50, "logged", host);
        banner.load();
        // Waiting until the page loads means the construction and load steps have been logged
        // before the checks.
        Host.tag(banner);
        host.server.stop(0);

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("BravotraEvents");
        ShadowLog.LogItem constructed = events.get(0);
        // The session is everything before " banner: " in the first event; the load line must
        // start with the same text, which ties both steps to this banner.
        String session = constructed.msg.substring(0, constructed.msg.indexOf(" banner: "));
        assertTrue(session.startsWith("session logged/"));
        assertEquals(Log.VERBOSE, constructed.type);
        List<ShadowLog.LogItem> loaded = events.stream().filter(e -> e.msg.contains("onBravoTraAdLoaded")).collect(Collectors.toList());
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0).msg.startsWith(session));
        assertEquals(Log.INFO, loaded.get(0).type);
    }

    @Test
    public void faultsInSdkWorkAreReportedInsteadOfCrashingTheApp() throws Exception {
        Host host = new Host();
        // No sharedInstance call in this test, and the expected event line names session null.
        new BannerInner(host.activity, 320, 50, "home", host);
        new Handler(getMainLooper()).post(new BravoTraRunnable(host.activity) {
            @Override
            public void bravoTraRun() {
                throw new IllegalStateException("broken work");
            }
        });
        // If BravoTraRunnable let the exception out, idle() would rethrow it and fail the test
        // before the log checks.
        shadowOf(getMainLooper()).idle();
        host.server.stop(0);
        assertTrue(Host.logged("BravotraSDK", "fault in " + host.activity.getPackageName() + ": java.lang.IllegalStateException: broken work"));
        assertTrue(Host.logged("BravotraEvents", "session null sdk: fault: java.lang.IllegalStateException: broken work"));
    }
}
