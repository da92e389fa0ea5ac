/*
 * A Robolectric test of which login calls get stored: a listener on AppUtils' prefs records each
 * changed value in order. Calls with an empty user, host or token, or with id 0, save nothing. A
 * full NativeBridge login saves only once the main looper runs, and a token login stores its host,
 * id and token.
 */
package app.analytics;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.NativeBridge;
import testsupport.Start;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final List<Object> saved = new ArrayList<>();
    private final SharedPreferences.OnSharedPreferenceChangeListener watch =
            (p, key) -> saved.add(p.getAll().get(key));

    @Test
    public void login() throws Exception {
        Start.app();
        ((SharedPreferences) UploadTest.get(app.billing.AppUtils.class, "prefs")).registerOnSharedPreferenceChangeListener(watch);
        NativeBridge.onLoginSuccess("", "http://h/");
        NativeBridge.onLoginSuccess("u1", "");
        Analytics.onLoginWithToken(0, "tok", "http://h/");
        Analytics.onLoginWithToken(7, "", "http://h/");
        Analytics.onLoginWithToken(7, "tok", "");
        ShadowLooper.idleMainLooper();
        assertTrue(saved.isEmpty());

        NativeBridge.onLoginSuccess("u1", "http://h/");
        // Nothing is written synchronously; the save waits on the main looper.
        assertTrue(saved.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("http://h", "u1", "http://h"), saved);

        saved.clear();
        Analytics.onLoginWithToken(7, "tok", "http://g/");
        ShadowLooper.idleMainLooper();
        // Id 7 is stored as a long, after the host and before the token.
        assertEquals(Arrays.asList("http://g", 7L, "tok"), saved);
    }
}
