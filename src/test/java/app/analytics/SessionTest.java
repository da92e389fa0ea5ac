/*
 * A Robolectric test of the session timing events sent to the Umeng stub; umeng() returns and
 * clears the log, so each check sees only what happened since the previous one. Start logs one
 * onEvent. A heartbeat 30 s later reports 30000 ms, a pause after 5 more seconds reports 5000 ms,
 * and stop reports the 35000 ms session total.
 */
package app.analytics;

import static org.junit.Assert.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import testsupport.Start;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private static List<String> umeng() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("UmengStub")) {
            out.add(i.msg);
        }
        // Clearing wipes every tag, not just UmengStub.
        ShadowLog.clear();
        return out;
    }

    @Test
    public void session() throws Exception {
        ActivityController<?> c = Start.app();
        assertEquals(Arrays.asList("onEvent "), umeng());
        // Steps one task at a time and stops as soon as anything is logged, so later heartbeats do
        // not run.
        while (ShadowLog.getLogsForTag("UmengStub").isEmpty()) {
            ShadowLooper.runMainLooperToNextTask(); // up to the first heartbeat, 30 s after the start
        }
        assertEquals(Arrays.asList("onEventValue  map={} value=30000", "onEvent "), umeng());
        // Moves the clock 5 s, so the pause measures exactly that gap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        c.pause();
        assertEquals(Arrays.asList("onEventValue  map={} value=5000", "onEvent "), umeng());
        c.stop();
        // Stop reports the whole 35000 ms, the heartbeat's 30 s plus the 5 s gap, with no
        // following onEvent.
        assertEquals(Arrays.asList("onEventValue  map={} value=35000"), umeng());
        assertTrue(UploadTest.pending().isEmpty()); // its map events have hidden (empty) names
    }
}
