/*
 * Banners made before BravotraSDK.sharedInstance fail with "Bravotra SDK not initialized" and send
 * nothing to the server. A banner built in code loads and shows once the SDK starts, while the one
 * built from layout attributes keeps failing.
 */
package com.bravotra.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravotra.android.Ads.BannerInner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    @Test
    public void bannersWaitForTheHostAppToStartTheSdk() throws Exception {
        Host host = new Host();
        host.ad("early", Host.HTML_AD);
        BannerInner fromLayout = new BannerInner(host.activity, Host.layoutAttrs("early"));
        BannerInner banner = new BannerInner(host.activity, 320, 50, "early", host);
        banner.load();
        banner.addBannerViewTo(host.container);
        assertNull(fromLayout.getGuid());
        // Both failures come from banner's load and addBannerViewTo, since fromLayout has no
        // listener until setListener below.
        assertEquals(asList("failed:Bravotra SDK not initialized", "failed:Bravotra SDK not initialized"), host.events);
        assertTrue(host.requests.isEmpty());

        BravotraSDK.sharedInstance(host.activity);
        banner.load();
        banner.addBannerViewTo(host.container);
        host.show(banner);
        assertEquals("shown", host.events.get(3));
        fromLayout.setListener(host);
        fromLayout.load();
        // Index 4 follows the two first failures and the events up to shown.
        assertEquals("failed:Bravotra SDK not initialized", host.events.get(4));
        host.server.stop(0);
    }
}
