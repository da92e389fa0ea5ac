/*
 * Runs the device-facing NativeBridge calls against an activity that Start.app launches under a
 * French-Canadian locale. These cover network state, language and country codes, the IP country
 * from InstallCache, vibration, opening Play store pages and the splash's removal. Each report
 * call logs a callback line under LayaStub, and reported compares the latest one. Calls that post
 * to the main thread are followed by idling the main looper before checking.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import app.tracking.EventTracker;
import app.tracking.InstallCache;
import testsupport.Start;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rCA")
public class DeviceJobsTest {

    private Activity activity;

    @Before
    public void start() {
        activity = Start.app().get();
    }

    private static void reported(Object value) {
        // Only the last LayaStub entry is compared; with none logged, the get throws instead of
        // failing the assertion.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LayaStub");
        assertEquals("CallBackToJS js  " + value, logs.get(logs.size() - 1).msg);
    }

    @Test
    public void deviceFacts() {
        Start.network(true);
        assertTrue(NativeBridge.isNetworkAvailable());
        NativeBridge.reportNetworkAvailable("js");
        reported("true");
        Start.network(false);
        assertFalse(NativeBridge.isNetworkAvailable());
        NativeBridge.reportNetworkAvailable("js");
        reported("false");

        // "fr_CA" split by the hidden "" into letters: the first two are kept
        assertEquals("fr", NativeBridge.countryLanguageCode());
        NativeBridge.reportCountryLanguageCode("js");
        reported("fr");
        // The country comes from the CA region of the fr-rCA qualifier.
        assertEquals("CA", NativeBridge.countryCode());
        NativeBridge.reportCountryCode("js");
        reported("CA");

        // ipCountryCode reads InstallCache's stored id, set directly here.
        InstallCache.getInstance().storedId = "DE";
        assertEquals("DE", NativeBridge.ipCountryCode());
        NativeBridge.reportIpCountryCode("js");
        reported("DE");
    }

    @Test
    public void vibration() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // A malformed pattern and a one-shot with amplitude 0 both leave the vibrator idle after
        // the looper runs.
        NativeBridge.vibrateWaveform("[0,", 0);
        NativeBridge.vibrateOneShot(100, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(vibrator.isVibrating());

        // The one-shot is posted, so the vibrator stays off until the looper is idled and then
        // runs for 300 ms.
        NativeBridge.vibrateOneShot(300, 128);
        assertFalse(vibrator.isVibrating());
        ShadowLooper.idleMainLooper();
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());

        NativeBridge.vibrateCancel();
        ShadowLooper.idleMainLooper();
        assertTrue(vibrator.isCancelled());

        // The pattern text is parsed into four timings, and repeat index 2 is passed through
        // unchanged.
        NativeBridge.vibrateWaveform("[10,200,30,400]", 2);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new long[]{10, 200, 30, 400}, vibrator.getPattern());
        assertEquals(2, vibrator.getRepeat());
        assertTrue(vibrator.isVibrating());
    }

    @Test
    public void openAppInPlay() {
        // The user id becomes the referrer parameter of the market URL.
        EventTracker.getInstance().userId = "tok";
        NativeBridge.openAppInPlay("com.other.game");
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.other.game&referrer=tok", intent.getDataString());

        // A null package falls back to this app's own package name.
        NativeBridge.openAppInPlay(null);
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + activity.getPackageName() + "&referrer=tok",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void splash() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds two children before init. After init the second is still there at
        // 5 ms of looper time and gone by 15 ms, so its removal is delayed to between those.
        assertEquals(2, content.getChildCount());
        NativeBridge.init("");
        assertTrue(AppContext.getInstance().initialized);
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        assertEquals(2, content.getChildCount());
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(1, content.getChildCount());
    }
}
