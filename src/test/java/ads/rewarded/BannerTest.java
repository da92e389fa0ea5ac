/*
 * A single Robolectric test that walks the banner through NativeBridge across containers and a
 * second Activity. Every show and dismiss idles the main looper, so queued UI work is done before
 * views are inspected. banner_shown track lines are counted to see how often a banner actually
 * appeared.
 */
package ads.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.ads2.MaxBannerAd;
import app.bridge.NativeBridge;
import testsupport.Start;

/** The banner from NativeBridge: failed load, reload, placement in each kind of container, dismissal. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @After
    public void reset() {
        // Clears the forced banner load error so a later test loads normally.
        MaxBannerAd.loadError = null;
    }

    private static void show() {
        NativeBridge.showBannerAd(0);
        ShadowLooper.idleMainLooper();
    }

    private static void dismiss() {
        NativeBridge.dismissBannerAd();
        ShadowLooper.idleMainLooper();
    }

    private static long shown() {
        // Counts exact "track banner_shown" lines; the count accumulates over the whole test.
        return ShadowLog.getLogsForTag("TrackSdkStub").stream().filter(i -> i.msg.equals("track banner_shown")).count();
    }

    @Test
    public void banner() {
        Activity a = Start.app().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        FrameLayout frame = (FrameLayout) content.getChildAt(0);
        BannerAdManager.getInstance().setAdUnitId("bn");
        MaxBannerAd.loadError = new MaxError("bn-fail");
        AdsManager.getInstance().init(a, frame);
        show();
        MaxBannerAd.loadError = null;
        show();
        // After a failed load and one show with the error cleared, no banner is attached yet.
        assertEquals(0, frame.getChildCount());

        show();
        show();
        // Two more shows leave exactly one child, so repeated shows reuse one banner view instead
        // of stacking.
        assertEquals(1, frame.getChildCount());
        View banner = frame.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(w, lp.width);
        // In a FrameLayout the banner sits at the bottom, spans the display width and is width /
        // 6.4 high; for example, 480 px wide gives 75 px.
        assertEquals((int) (w / 6.4f), lp.height);
        // Only one banner_shown for two successful shows, so showing a banner already on screen is
        // not tracked again.
        assertEquals(1, shown());
        dismiss();
        // Dismissal detaches the view from its parent.
        assertNull(banner.getParent());

        RelativeLayout rel = new RelativeLayout(a);
        AdsManager.getInstance().init(a, rel);
        show();
        // Re-initialising with a RelativeLayout moves the same banner view there, with
        // ALIGN_PARENT_BOTTOM set.
        assertSame(rel, banner.getParent());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        dismiss();

        AdsManager.getInstance().init(a, new LinearLayout(a));
        show();
        // A LinearLayout container is bypassed: the banner goes to the activity's content view
        // with bottom-centred FrameLayout params.
        assertSame(content, banner.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // Three banner_shown lines, one per container the banner was shown in.
        assertEquals(3, shown());

        // a recreated activity gets a banner of its own
        Activity b = Start.app().get();
        FrameLayout frameB = (FrameLayout) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
        BannerAdManager.getInstance().setAdUnitId("bn");
        AdsManager.getInstance().init(b, frameB);
        show();
        // The check goes through the view's context, which must be the new activity b.
        assertSame(b, frameB.getChildAt(0).getContext());
    }
}
