/*
 * A Robolectric test of which NativeBridge game events reach the local Analytics backend's queue
 * and the tracking stub. After Start.app(), the backend must be a LocalBackend with an empty
 * pending queue. The queue is fetched once before logging and iterated after, so it must be the
 * live list.
 */
package app.analytics;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.bridge.NativeBridge;
import testsupport.Start;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    @Test
    public void gameEvents() throws Exception {
        Start.app();
        assertTrue(UploadTest.get(Analytics.class, "backend") instanceof LocalBackend);
        List<PendingRequest> q = UploadTest.pending();
        assertTrue(q.isEmpty()); // init's own events have hidden (empty) names
        // Clears the log so the TrackSdkStub indices below start at this test's first event.
        ShadowLog.clear();
        NativeBridge.logEvent("lvl");
        NativeBridge.logEvent("");
        NativeBridge.logEventStatus("st", "ok");
        NativeBridge.logEventNormal("m", "{\"a\":1}");
        NativeBridge.logEventNormal("m", Collections.singletonMap("a", 1.0));
        NativeBridge.logEventNormal("m", "{bad");
        NativeBridge.logEventNormal("m", Collections.singletonMap("a", 2));
        List<String> sent = new ArrayList<>();
        for (PendingRequest p : q) {
            sent.add(p.getPayload().toJson().toString());
        }
        // Four of the seven calls are queued. The empty name, the map with a=1.0 and the
        // unparsable JSON add nothing, and each queued payload is a single-entry JSON object.
        assertEquals("[{\"\":1}, {\"\":\"ok\"}, {\"\":{\"a\":1}}, {\"\":{\"a\":2}}]", sent.toString());
        assertEquals("track lvl", ShadowLog.getLogsForTag("TrackSdkStub").get(0).msg);
        // The named events "lvl" and "st" also reach the tracking stub by name, in call order.
        assertEquals("track st", ShadowLog.getLogsForTag("TrackSdkStub").get(1).msg);
    }
}
