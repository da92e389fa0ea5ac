/*
 * Robolectric tests that drive rewarded and interstitial ads through NativeBridge and read the
 * outcomes from stub log lines. start() sets ad unit ids, initialises AdsManager, and wraps
 * Analytics' private static backend in a Proxy that records each event's placement before passing
 * the call on. events() then pairs the tracked labels from the TrackSdkStub log with those
 * placements. Static knobs on the stub ads and tracking singletons force load failures and gating
 * thresholds, and reset() restores them so one test's settings do not reach the next.
 */
package ads.rewarded;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxError;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.ads2.InterstitialAd;
import app.ads2.RewardedAd;
import app.analytics.Analytics;
import app.analytics.Backend;
import app.bridge.AnalyticsTracker;
import app.bridge.NativeBridge;
import app.tracking.ConfigManager;
import app.tracking.EventTracker;
import callbacks.JsonPayload;
import callbacks.StringParam;
import testsupport.Start;

/** Rewarded and interstitial ads from NativeBridge to Analytics, and the load retry backoff. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Static, so it outlives a test; start() clears it each time, and the Proxy, installed once,
     * keeps writing into it.
     */
    private static final List<String> placements = new ArrayList<>();

    @After
    public void reset() {
        // Restores the defaults: no forced load errors, EventTracker threshold 100 and
        // ConfigManager threshold 0.
        RewardedAd.loadError = null;
        InterstitialAd.loadError = null;
        EventTracker.getInstance().threshold = 100f;
        ConfigManager.getInstance().thresholdValue = 0f;
    }

    /** Starts the app, then gives ad unit ids and inits the ads as the start does; records Analytics events. */
    private static void start() throws Exception {
        Activity a = Start.app().get();
        RewardedAdManager.getInstance().setAdUnitId("rv");
        InterstitialAdManager.getInstance().setAdUnitId("is");
        AdsManager.getInstance().init(a, (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        // Cleared before the Proxy check, so even when the Proxy already exists, only this test's
        // placements are paired with its events.
        placements.clear();
        Field f = Analytics.class.getDeclaredField("backend");
        f.setAccessible(true);
        // get(null) works because backend is a static field.
        Backend real = (Backend) f.get(null);
        // Already wrapped by an earlier start(); wrapping again would record each placement twice.
        if (Proxy.isProxyClass(real.getClass())) return;
        f.set(null, Proxy.newProxyInstance(AdsTest.class.getClassLoader(), new Class<?>[]{Backend.class},
                (p, m, args) -> {
                    // Only connect calls whose second argument is a StringParam are recorded, read
                    // through its JsonPayload JSON with optString. Every call, recorded or not, is
                    // forwarded to the real backend unchanged.
                    if (m.getName().equals("connect") && args[1] instanceof StringParam) {
                        placements.add(((JsonPayload) args[1]).toJson().optString(""));
                    }
                    return m.invoke(real, args);
                }));
    }

    /** Analytics events as "name placement": the name from the tracked label, the placement from the event. */
    private static List<String> events() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackSdkStub")) {
            // Each "track " line gives the label after the six-character prefix, paired with the
            // placement at the same position; for example, "track rewarded_shown" with "lvl"
            // becomes "rewarded_shown lvl".
            if (item.msg.startsWith("track ")) out.add(item.msg.substring(6) + " " + placements.get(out.size()));
        }
        // Extra placements with no track line fail here; fewer placements would already have
        // thrown in the loop.
        assertEquals(placements.size(), out.size());
        return out;
    }

    private static void show(boolean rewarded, String placement) {
        if (rewarded) NativeBridge.showRewardedVideoAd(placement);
        else NativeBridge.showInterstitialAd(placement);
        // Idling runs the posted show and the ad callbacks it triggers before the caller inspects
        // events.
        ShadowLooper.idleMainLooper();
    }

    private static boolean answered(Object obj, Object value) {
        // The exact LayaStub line for a JS callback is the object's toString, two spaces, then the
        // value, for example "CallBackToJS cb  true".
        String msg = "CallBackToJS " + obj + "  " + value;
        return ShadowLog.getLogsForTag("LayaStub").stream().anyMatch(i -> i.msg.equals(msg));
    }

    @Test
    public void rewardedVideo() throws Exception {
        start();
        assertTrue(NativeBridge.hasRewardedVideoAd("lvl"));
        NativeBridge.reportRewardedVideoReady("cb", "lvl");
        assertTrue(answered("cb", true));
        show(true, "lvl");
        // A successful rewarded show yields shown, rewarded and closed, each with the placement
        // passed to show.
        assertEquals(Arrays.asList("rewarded_shown lvl", "rewarded_rewarded lvl", "rewarded_closed lvl"), events());
        // The placement is also sent back to JS with AnalyticsTracker's class as the callback
        // object.
        assertTrue(answered(AnalyticsTracker.class, "lvl"));
        // The rewarded ad is still reported available after the show.
        assertTrue(NativeBridge.hasRewardedVideoAd("lvl"));
    }

    @Test
    public void interstitialGating() throws Exception {
        start();
        assertTrue(NativeBridge.hasInterstitialAd("menu"));
        NativeBridge.reportInterstitialReady("cb", "menu");
        assertTrue(answered("cb", true));
        // With the tracker threshold at 0, the first interstitial show runs under it alone; the
        // value is restored right after.
        EventTracker.getInstance().threshold = 0f;
        show(false, "menu");
        EventTracker.getInstance().threshold = 100f;
        // ConfigManager's threshold is then toggled between 60 and 0 around a rewarded show and
        // three more interstitial shows.
        ConfigManager.getInstance().thresholdValue = 60f;
        show(true, "lvl");
        show(false, "menu");
        ConfigManager.getInstance().thresholdValue = 0f;
        show(false, "menu");
        ConfigManager.getInstance().thresholdValue = 60f;
        show(false, "menu");
        // Of the four interstitial show attempts, only one produces shown and closed events, after
        // the rewarded ad's three.
        assertEquals(Arrays.asList("rewarded_shown lvl", "rewarded_rewarded lvl", "rewarded_closed lvl",
                "interstitial_shown menu", "interstitial_closed menu"), events());
        // The interstitial is still reported available after the gated shows.
        assertTrue(NativeBridge.hasInterstitialAd("menu"));
    }

    private static int fails(String info) {
        // Counts log lines of any tag whose text equals info exactly; each failed stub load logs
        // its error text once.
        return (int) ShadowLog.getLogs().stream().filter(i -> info.equals(i.msg)).count();
    }

    /** Both ads' next n load retries come after 1, 2, 4 ... s, capped at 512 s. */
    private static void expectRetries(int n) {
        for (int i = 0; i < n; i++) {
            // Retry i waits 1000 ms shifted left by min(i, 9): 1 s, 2 s, 4 s up to 512 s at i = 9
            // (1000 << 9 = 512000 ms), then stays there.
            long delay = 1000L << Math.min(i, 9);
            int rv = fails("rv-fail");
            int is = fails("is-fail");
            // One millisecond short of the delay must add no failure and the last millisecond
            // exactly one, which pins the delay to the millisecond for both ads together.
            ShadowLooper.idleMainLooper(delay - 1, MILLISECONDS);
            assertEquals("retry " + i, rv, fails("rv-fail"));
            assertEquals("retry " + i, is, fails("is-fail"));
            ShadowLooper.idleMainLooper(1, MILLISECONDS);
            assertEquals("retry " + i, rv + 1, fails("rv-fail"));
            assertEquals("retry " + i, is + 1, fails("is-fail"));
        }
    }

    @Test
    public void loadFailuresBackOff() throws Exception {
        RewardedAd.loadError = new MaxError("rv-fail");
        InterstitialAd.loadError = new MaxError("is-fail");
        start();
        // Each ad's first load runs during start() and fails once.
        assertEquals(1, fails("rv-fail"));
        assertEquals(1, fails("is-fail"));
        // Twelve retries reach the 512 s cap at the tenth and check two more at the cap.
        expectRetries(12);

        // Clears the forced errors mid-test, so the retry due 512 s after the last one succeeds
        // and both ads become available.
        reset();
        ShadowLooper.idleMainLooper(512, SECONDS);
        assertTrue(NativeBridge.hasRewardedVideoAd("p") && NativeBridge.hasInterstitialAd("p"));
        RewardedAd.loadError = new MaxError("rv-fail");
        InterstitialAd.loadError = new MaxError("is-fail");
        show(true, "p");
        show(false, "p");
        // Showing each ad with errors forced again leads to failing loads whose retries start over
        // at 1 s and then 2 s, so a successful load resets the backoff.
        expectRetries(2);
    }
}
