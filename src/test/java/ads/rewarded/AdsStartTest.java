/*
 * Robolectric tests that boot the app through Start.app() without giving ad unit ids and check
 * that ads stay inert. Availability checks return false, readiness callbacks report false, and
 * show and banner calls add no view and track nothing. Results are read from Robolectric's
 * captured log by matching stub lines by tag and exact text.
 */
package ads.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.NativeBridge;
import testsupport.Start;

/** The start's hidden (empty) ad unit ids, and the mediation debugger. */
@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {

    /**
     * Returns true when any line logged under tag equals msg exactly; a partial match does not
     * count.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void emptyIdsLoadNothing() {
        Activity a = Start.app().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(NativeBridge.hasRewardedVideoAd("p"));
        assertFalse(NativeBridge.hasInterstitialAd("p"));
        NativeBridge.reportRewardedVideoReady("rv", "p");
        NativeBridge.reportInterstitialReady("is", "p");
        // The expected text follows the same layout that AdsTest.answered builds: the callback
        // name, two spaces, then the result.
        assertTrue(logged("LayaStub", "CallBackToJS rv  false"));
        assertTrue(logged("LayaStub", "CallBackToJS is  false"));

        NativeBridge.showRewardedVideoAd("p");
        NativeBridge.showInterstitialAd("p");
        NativeBridge.showBannerAd(0);
        NativeBridge.dismissBannerAd();
        // Runs the posted main-thread tasks, so any view the show calls would add is in place
        // before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, frame.getChildCount());
        // No TrackSdkStub line may start with "track ", the prefix every tracked event is logged
        // with.
        assertTrue(ShadowLog.getLogsForTag("TrackSdkStub").stream().noneMatch(i -> i.msg.startsWith("track ")));
    }

    @Test
    public void mediationDebuggerGetsActivity() {
        Activity a = Start.app().get();
        NativeBridge.showMediationDebugger();
        // The exact Activity instance, through its toString, must reach the ad stub's mediation
        // debugger.
        assertTrue(logged("AdSdkStub", "mediation debugger " + a));
    }
}
