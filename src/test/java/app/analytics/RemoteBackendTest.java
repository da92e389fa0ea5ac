/*
 * A Robolectric test that initialises Analytics with the "other" channel to get a RemoteBackend,
 * then reaches into its private state through UploadTest's reflection helpers. Events are logged
 * with the network reported up, and the backend's own HandlerThread looper is idled so its
 * queueing work runs. sendBatch and fetchInitialId are then called directly against a
 * MockWebServer that must receive nothing.
 */
package app.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.android.AppContextAndHandler;
import app.bridge.NativeBridge;
import testsupport.Start;

@RunWith(RobolectricTestRunner.class)
public class RemoteBackendTest {

    @Test
    public void otherChannel() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextAndHandler.init(app);
        // With channel "other", Analytics picks a RemoteBackend, as the next assertion checks.
        Analytics.init(app, "other");
        Object b = UploadTest.get(Analytics.class, "backend");
        assertTrue(b instanceof RemoteBackend);

        Start.network(true);
        NativeBridge.logEvent("lvl", true);
        NativeBridge.logEventStatus("st", "ok");
        NativeBridge.onLoginSuccess("u1", server.url("/a/").toString());
        ShadowLooper.idleMainLooper();
        // The backend queues on its own HandlerThread, so that looper must be idled apart from the
        // main one.
        shadowOf(((HandlerThread) UploadTest.get(b, "handlerThread")).getLooper()).idle();
        @SuppressWarnings("unchecked")
        List<PendingRequest> q = (List<PendingRequest>) UploadTest.get(b, "pendingEvents");
        assertEquals(2, q.size()); // the login check (id > 0 and a string under one key) never passes

        List<PendingRequest> batch = new ArrayList<>(q.subList(0, 1));
        // sendBatch returns false for a one-item batch and again for a two-item batch.
        assertEquals(false, UploadTest.call(b, "sendBatch", batch));
        batch.add(q.get(1));
        assertEquals(false, UploadTest.call(b, "sendBatch", batch));
        // The first request was in both failed batches, so its retry count reached 2, against 1
        // for the second.
        assertEquals(Arrays.asList(1L, 2L, 2, 1), Arrays.asList(q.get(0).getTimestamp(), q.get(1).getTimestamp(),
                q.get(0).getRetryCount(), q.get(1).getRetryCount()));
        UploadTest.call(b, "fetchInitialId");
        // fetchInitialId fails as well and leaves initialized false.
        assertEquals(false, UploadTest.get(b, "initialized"));
        assertEquals(0, server.getRequestCount()); // the hidden HTTP method stops both before they leave
        server.shutdown();
    }
}
