/*
 * Drives an app activity through its lifecycle under Robolectric and checks what ActivityTracker
 * passes on: EventBus events, calls to the stub SDKs seen in the log, and billing start and stop.
 * Every event type is recorded into bus. stubs() drains both bus and the captured log, so each
 * assertion sees only what happened since the previous call.
 */
package app.tracking2;

import static org.junit.Assert.*;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.bridge.NativeBridge;
import com.appsflyer.SdkSwitch;
import eventbus.EventBus;
import eventbus.EventType;
import testsupport.Start;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    private final List<String> bus = new ArrayList<>();

    /**
     * Bus entries come first and log lines after them, which is why each expected list puts the
     * event before the stub calls.
     */
    private List<String> stubs() {
        List<String> out = new ArrayList<>(bus);
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
            // Keeps the stub SDK lines and the billing wrapper's marker line, and discards all
            // other log output.
            if (i.tag.endsWith("SdkStub") || i.msg.equals("BillingClientWrapper0")) {
                out.add(i.tag + " " + i.msg);
            }
        }
        bus.clear();
        ShadowLog.clear();
        return out;
    }

    @Test
    public void lifecycle() {
        for (EventType t : EventType.values()) {
            EventBus.getInstance().subscribe(t, (type, data) -> bus.add(type + "=" + data));
        }
        ActivityController<?> c = Start.app();
        Activity a = c.get();
        assertTrue(NativeBridge.isBillingInitSuccess()); // created: PurchaseManager started billing
        // Discards everything produced during start-up.
        stubs();
        c.pause();
        assertEquals(Arrays.asList("ACTIVITY_PAUSED=null", "ErrorSdkStub onPause " + a, "TrackSdkStub onPause",
                "AdSdkStub onPause " + a), stubs());
        List<String> on = Arrays.asList("ACTIVITY_RESUMED=null", "ErrorSdkStub onResume " + a,
                "TrackSdkStub onResume", "AdSdkStub onResume " + a);
        c.resume();
        List<String> s = stubs();
        assertEquals(on, s.subList(0, 4));
        // After a pause, resuming also logs the billing marker twice, after the four stub lines.
        assertEquals(Arrays.asList(" BillingClientWrapper0", " BillingClientWrapper0"), s.subList(4, s.size()));
        ActivityTracker t = ActivityTracker.getInstance();
        Start.network(true);
        t.onNetworkChanged();
        Start.network(false);
        t.onNetworkChanged();
        assertEquals(Arrays.asList("NETWORK_CHANGED=true", "NETWORK_CHANGED=false"), stubs());

        // With the switch off, a resume produces only the event and stub lines. Destroy then
        // leaves billing initialised until a real destroy runs with the switch back on.
        SdkSwitch.enabled = false; // SDK off: no billing calls
        t.onActivityResumed(a);
        assertEquals(on, stubs());
        t.onActivityDestroyed(a);
        assertTrue(NativeBridge.isBillingInitSuccess());
        SdkSwitch.enabled = true;
        c.stop().destroy();
        assertFalse(NativeBridge.isBillingInitSuccess());
    }
}
