/*
 * Checks that NativeBridge forwards analytics events and error reports to the SDK stubs, reading
 * them back from ShadowLog by tag, and checks the logging helpers. The logs helper keeps every
 * level when type is 0 and otherwise only entries of that level.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.android.AppContextAndHandler;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

    @Before
    public void setUp() {
        AppContextAndHandler.init(RuntimeEnvironment.getApplication());
    }

    private static List<String> logs(String tag, int type) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            if (type == 0 || i.type == type) {
                out.add(i.msg);
            }
        }
        return out;
    }

    @Test
    public void umengEvents() {
        Map<String, String> map = Collections.singletonMap("k", "v");
        NativeBridge.onEvent("a");
        NativeBridge.onEvent("b", "lb");
        NativeBridge.onEventMap("c", "{\"k\":\"v\"}");
        NativeBridge.onEventMap("x", "{bad");
        NativeBridge.onEventMap("d", map);
        NativeBridge.onEventMap("x", (Map<String, String>) null);
        NativeBridge.onEventValue("e", "{\"k\":\"v\"}", 3);
        NativeBridge.onEventValue("f", "{bad", 4);
        NativeBridge.onEventValue("x", (Map<String, String>) null, 5);
        assertTrue(logs("UmengStub", 0).isEmpty()); // posted to the main thread
        // Idling runs the posted calls in the order they were made, which is the order the list
        // expects.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onEvent a", "onEvent b label=lb", "onEvent c map={k=v}", "onEvent d map={k=v}",
                "onEventValue e map={k=v} value=3", "onEventValue f map={} value=4"), logs("UmengStub", 0));
    }

    @Test
    public void errorsAndLogs() {
        NativeBridge.reportError("boom");
        NativeBridge.gameLog("msg");
        NativeBridge.setLogDebug(true);
        assertEquals(Arrays.asList("reportError boom"), logs("ErrorSdkStub", 0));
        assertEquals(Arrays.asList("", "msg", "true"), logs("", Log.VERBOSE)); // the hidden TAG
        // LogcatErrorSink writes at ERROR level, and both logValue and logFlag return true. The
        // four calls yield four error lines in call order.
        LogcatErrorSink sink = new LogcatErrorSink();
        assertTrue(sink.logValue("v"));
        assertTrue(sink.logFlag(false));
        sink.logEvent("ev");
        sink.logFailure();
        assertEquals(Arrays.asList("v", "false", "ev", ""), logs("", Log.ERROR));
    }
}
