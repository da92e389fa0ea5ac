/*
 * Checks the analytics upload queue under Robolectric by reaching its private state through
 * reflection. get reads a field from an instance, or a static field when given a Class, and call
 * invokes a declared method by name. The first test logs an event and drains the queue's handler
 * thread. It then triggers a flush through a login and waits for that thread to end. The second
 * test drives buildBatch and sendBatch directly on a new LegacyEventQueue, checking how a stored
 * last id renumbers events and where a failed batch goes back in the pending list.
 */
package app.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.android.AppContextAndHandler;
import app.billing.AppUtils;
import app.bridge.NativeBridge;
import callbacks.IntParam;
import testsupport.Start;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * A Class argument is read with a null receiver, so that form reaches only static fields;
     * getDeclaredField looks in the exact class only, never in superclasses.
     */
    static Object get(Object o, String name) throws Exception {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /**
     * Matches on the name alone and ignores parameter types, so with overloads it invokes
     * whichever method getDeclaredMethods lists first; the varargs array becomes invoke's argument
     * list.
     */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @SuppressWarnings("unchecked")
    static List<PendingRequest> pending() throws Exception {
        return (List<PendingRequest>) get(get(get(Analytics.class, "backend"), "queue"), "pendingEvents");
    }

    private static PendingRequest event() {
        return new PendingRequest("", new IntParam("e", 1));
    }

    @Test
    public void upload() throws Exception {
        Start.app();
        Start.network(true);
        NativeBridge.logEvent("lvl");
        HandlerThread t = (HandlerThread) get(get(get(Analytics.class, "backend"), "queue"), "handlerThread");
        // Idling the handler thread's looper runs the posted logEvent work, so the event is in
        // pendingEvents before the size check.
        shadowOf(t.getLooper()).idle();
        assertEquals(1, pending().size()); // no login saved yet: kept
        NativeBridge.onLoginSuccess("u1", "http://127.0.0.1:9/");
        ShadowLooper.idleMainLooper();
        // the flush takes the batch, then reads the last sent id under the login's key:
        // ClassCastException ends the queue's thread and the batch is lost
        t.join(5000);
        // join gives up after 5 seconds, so this assertion is what shows the thread actually ended
        // rather than the wait timing out.
        assertFalse(t.isAlive());
        assertTrue(pending().isEmpty());
    }

    @Test
    public void numbersFromLastSentId() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppContextAndHandler.init(c);
        LegacyEventQueue q = new LegacyEventQueue();
        PendingRequest a = event(), b = event(), d = event();
        // With 5 stored, a becomes 6 and d becomes 7, while b, already carrying 3, keeps it; the
        // stored value then advances to 7, as the next assertions trace.
        b.setTimestamp(3);
        AppUtils.putLong(c, "", 5); // the hidden key of the last sent id
        assertNotNull(call(q, "buildBatch", Arrays.asList(a, b, d)));
        assertEquals(Arrays.asList(6L, 3L, 7L), Arrays.asList(a.getTimestamp(), b.getTimestamp(), d.getTimestamp()));
        assertEquals(7L, AppUtils.getLong(c, "", 0));

        // no last sent id: it asks the server first, whose hidden URL gives no answer
        ((SharedPreferences) get(AppUtils.class, "prefs")).edit().clear().commit();
        @SuppressWarnings("unchecked")
        List<PendingRequest> queued = (List<PendingRequest>) get(q, "pendingEvents");
        queued.add(d);
        call(q, "sendBatch", new ArrayList<>(Arrays.asList(a, b)));
        // The order a, b, d shows the unsent batch put back ahead of the event that was queued
        // meanwhile.
        assertEquals(Arrays.asList(a, b, d), queued);
    }
}
