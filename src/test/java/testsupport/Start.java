/*
 * Test helpers that bring the app up as a launch would and set the device's network state through
 * Robolectric shadows.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.android.MainActivity;

/** Starts the app as the launcher does, and sets what the device would. */
public final class Start {

    private Start() {
    }

    /** Creates, starts and resumes MainActivity, then runs what its start posted. */
    public static ActivityController<MainActivity> app() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the activity's start posted to the main looper, so a test sees those effects
        // as soon as app() returns.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Sets whether the default network is connected. */
    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi entry whose detailed and plain states both follow connected, so code reading
        // either one gets the same answer.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // This stays the active network for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
