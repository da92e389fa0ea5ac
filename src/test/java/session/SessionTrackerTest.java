/*
 * Checks the session timeout under Robolectric. The listener keeps the session id of each reported
 * page view. The test moves the shadow clock while the activity is paused and then checks whether
 * the next pause reports a new id.
 */
package session;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import app.android.AppContextAndHandler;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    private final List<String> ids = new ArrayList<>();

    private final SessionListener listener = new SessionListener() {
        public void onSessionStart() {
        }

        public void reportSessionEnd(String id, long base, long len) {
        }

        public void reportPageView(String id, long base, String page, long leave, long len) {
            ids.add(id);
        }

        public void reportHeartbeat(String id, long base, long leave, long len) {
        }

        public void onActivityResumed(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onPageLeft() {
        }
    };

    /**
     * The clock moves while the activity is paused, so the gap before the resume is exactly
     * millis. Returns the id of the page view that the following pause is expected to report.
     */
    private String pauseAfter(ActivityController<Activity> c, long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        c.resume().pause();
        return ids.get(ids.size() - 1);
    }

    @Test
    public void newSessionAfterHeartbeatTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextAndHandler.init(app);
        new SessionTracker().start(app, listener);
        // Ends paused, so the first page view is already in ids and each pauseAfter starts from a
        // paused activity.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup().pause();
        String first = ids.get(0);
        // A gap of exactly 40000 ms keeps the session, while the next line's 40001 ms, one more,
        // must start a new one.
        assertEquals(first, pauseAfter(c, 40000));
        assertNotEquals(first, pauseAfter(c, 40001));
    }
}
