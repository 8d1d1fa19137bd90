// The example host app, run under Robolectric as the Android host against the ad server stand-in:
//   mvn -q test -Dtest=BannerExample -Dbravotra.adServer=http://127.0.0.1:8089/ -Dbravotra.invh=demo
// It prints each listener callback and the tag the banner then holds.
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravotra.android.Ads.BannerInner;
import com.bravotra.android.BravotraSDK;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerExample implements BannerInner.BannerInnerListener {
    /**
     * Set by the listener when the banner is shown or fails to load. It ends the polling loop
     * early.
     */
    private boolean done = false;

    @Test
    public void showOneBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // what the app's manifest says: <meta-data android:name="com.bravotra.android.AD_SERVER" android:value="..."/>
        Bundle meta = new Bundle();
        // Without the -D property this is null. performSdkLoadWithCompletion then answers "No ad
        // server set".
        meta.putString("com.bravotra.android.AD_SERVER", System.getProperty("bravotra.adServer"));
        // Sets the application metaData that BravotraSettings.getAdServer reads through
        // getApplicationInfo with GET_META_DATA.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);

        // Run before any load; after this call isInitialized is true.
        BravotraSDK.sharedInstance(activity);
        // A 320x50 banner for the inventory named by the property, with this class as its
        // listener.
        BannerInner banner = new BannerInner(activity, 320, 50, System.getProperty("bravotra.invh"), this);
        banner.load();
        // The load starts before the view is added; BannerLoadTest shows that both orders end with
        // the banner shown.
        banner.addBannerViewTo(content);

        boolean pageFinished = false;
        // At most 300 rounds of 100 ms of looper time, about 30 simulated seconds. The real 10 ms
        // sleep lets the request thread finish and post its result.
        for (int i = 0; i < 300 && !done; i++) {
            // idleFor moves the main looper clock and runs the posted tasks. These include the
            // tag's page load and the posted request result.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // Robolectric's WebView runs no page: once the tag's page is loaded, play its finish
            if (!pageFinished && banner.getChildCount() > 0
                    && shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL() != null) {
                WebView tag = (WebView) banner.getChildAt(0);
                // BaseTag clears its ready callback on the first onPageFinished, so it is played
                // only once here.
                shadowOf(tag).getWebViewClient().onPageFinished(tag, null);
                pageFinished = true;
            }
        }
        // A failed load can leave the banner with no tag view, so the child is read only when
        // present.
        if (banner.getChildCount() > 0) {
            WebView tag = (WebView) banner.getChildAt(0);
            // Prints the HTML the WebView was given and the last script it evaluated.
            System.out.println("tag: " + tag.getClass().getSimpleName() + ", page: " + shadowOf(tag).getLastLoadDataWithBaseURL().data
                    + ", last call: " + shadowOf(tag).getLastEvaluatedJavascript());
        }
    }

    @Override
    public void onBannerLoadFailed(BannerInner placement, String errString) {
        System.out.println("onBannerLoadFailed: " + errString);
        done = true;
    }

    @Override
    public void onBannerLoaded(BannerInner ad) {
        System.out.println("onBannerLoaded");
    }

    @Override
    public void onBannerShown(BannerInner ad) {
        System.out.println("onBannerShown");
        done = true;
    }

    @Override
    public void onBannerClosed(BannerInner ad) {
        System.out.println("onBannerClosed");
    }

    @Override
    public void onBannerFinished(BannerInner ad) {
        System.out.println("onBannerFinished");
    }

    @Override
    public void onBannerClicked(BannerInner ad, String url) {
        System.out.println("onBannerClicked: " + url);
    }
}
