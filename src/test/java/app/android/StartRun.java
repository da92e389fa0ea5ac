/*
 * Runs the app from launch to shutdown under Robolectric. It builds MainActivity through setup,
 * then calls NativeBridge the way the game engine would: init, a rewarded-ad check, an event, the
 * country code and the server time. Results go to stdout, and the activity then goes through
 * pause, resume, pause, stop and destroy. Nothing is asserted, so the run fails only if a call
 * throws.
 */
package app.android;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.NativeBridge;

/** The start run: launches MainActivity, then plays the game engine's part. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() {
        // Sends Android log output to stdout so it interleaves with the printed values.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();

        NativeBridge.init("");
        // Runs main-looper tasks that fall due within the next 20 ms of the looper clock, so work
        // that init posts with a delay takes place before the queries.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        System.out.println("hasRewardedVideoAd: " + NativeBridge.hasRewardedVideoAd("start"));
        NativeBridge.logEvent("level_start");
        System.out.println("countryCode: " + NativeBridge.countryCode());
        System.out.println("serverTimeMillisLong: " + NativeBridge.serverTimeMillisLong());

        controller.pause().resume().pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
