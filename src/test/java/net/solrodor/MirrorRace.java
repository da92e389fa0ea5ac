/*
 * Defines one race scenario that a subclass runs against its own mirror-picking class. Several
 * URLs are tried, the first WebSocket to open wins, weights record the winner, and an all-failed
 * callback fires once. Subclasses implement start and the state, weight and reloaded lookups, and
 * set won and allFailed from their listeners. racesMirrors walks three rounds in order, each
 * depending on the clock and weights left by the round before. The static server, url and await
 * helpers are also used by other tests that need a MockWebServer.
 */
package net.solrodor;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.android.AppContextAndHandler;
import app.billing.AppUtils;

/** The race MirrorSelector and MirrorManager both run; each subclass plugs in one of them. */
public abstract class MirrorRace {

    /**
     * Set by the subclass's success callback and polled through await; reset to null before a new
     * round.
     */
    protected HttpCall won;
    /**
     * Counts all-failed callbacks; the final round must leave it at exactly one.
     */
    protected int allFailed;

    protected abstract void start(String... urls);

    /** The state of url's call in the last race that had a winner. */
    protected abstract HttpCall.CallState state(String url);

    protected abstract int weight(String url);

    /** url's weight as a new instance reads it back from the preferences. */
    protected abstract int reloaded(String url);

    /**
     * Every request gets the same answer whatever its path, so one server can stand for several
     * mirror URLs.
     */
    public static MockWebServer server(final MockResponse answer) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer;
            }
        });
        server.start();
        return server;
    }

    public static String url(MockWebServer server, String path) {
        // Always a ws URL, because the servers act as WebSocket endpoints.
        return "ws://" + server.getHostName() + ":" + server.getPort() + path;
    }

    /** Runs the main looper until done, while OkHttp works on its own threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, so about ten seconds
        // pass before the final assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Milliseconds from the looper's current uptime to the last task scheduled on the main looper,
     * which is the delay before the next attempt.
     */
    private static long scheduledIn() {
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void racesMirrors() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppContextAndHandler.init(ctx);
        AppUtils.putString(ctx, "", "stale");
        MockWebServer good = server(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
        }));
        // NO_RESPONSE holds the connection without answering, so this call is still pending when
        // the good one wins, and it gets canceled.
        MockWebServer hold = server(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // A 404 refuses the upgrade, so every request to bad fails.
        MockWebServer bad = server(new MockResponse().setResponseCode(404));

        // first run: all at once; the first to open wins, the rest are canceled
        start(url(hold, "/"), url(good, "/"));
        await(() -> won != null);
        assertEquals(good.getPort(), won.request().url().port());
        // hold did receive its request, which proves the calls ran at the same time.
        assertNotNull(hold.takeRequest(5, SECONDS));
        assertEquals(HttpCall.CallState.OPEN, state(url(good, "/")));
        assertEquals(HttpCall.CallState.CANCELED, state(url(hold, "/")));
        // A single win leaves a weight of 1.
        assertEquals(1, weight(url(good, "/")));
        // AesCipher's hidden names make the saved weights null: nothing is kept
        assertNull(AppUtils.getString(ctx, "", null));
        assertEquals(0, reloaded(url(good, "/")));

        // within 5 minutes: one after another, the next 2 s, then 3 s later
        won = null;
        start(url(bad, "/a"), url(bad, "/b"), url(good, "/c"));
        await(() -> bad.getRequestCount() == 1);
        // The second mirror is tried 2000 ms after the first failure, and the third 3000 ms after
        // the second.
        assertEquals(2000, scheduledIn());
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        await(() -> bad.getRequestCount() == 2);
        assertEquals(3000, scheduledIn());
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        await(() -> won != null);
        assertEquals("/c", won.request().url().encodedPath());
        assertEquals(5, weight(url(good, "/c")));
        assertEquals(0, allFailed);

        // after 5 minutes: all at once again (no looper time passes); all fail, reported once
        // even when every failure is in before the first callback runs
        ShadowLooper.idleMainLooper(5, MINUTES);
        start(url(bad, "/d"), url(bad, "/e"), url(bad, "/f"));
        // Sleeps without idling the looper, so all three failures arrive before any callback runs.
        // bad's count reaches 5: two from the previous round plus three.
        for (int i = 0; i < 1000 && bad.getRequestCount() < 5; i++) Thread.sleep(10);
        Thread.sleep(500);
        await(() -> allFailed > 0);
        // One more idle runs any callback left over, so a second report would show in allFailed.
        ShadowLooper.idleMainLooper();
        assertEquals(1, allFailed);
        assertEquals(5, bad.getRequestCount());
    }
}
