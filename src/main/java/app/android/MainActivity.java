/*
 * Starts the app's native services in a fixed order and forwards the activity's lifecycle to
 * ActivityTracker. onCreate first stores the application context in both context holders and this
 * activity in AppContext. It then builds a FrameLayout container and covers it with the splash
 * overlay, and starts tracking. Next it gives each ad manager its unit id before AdsManager is
 * initialised with the container. It opens the realtime connection last.
 */
package app.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import ads.rewarded.AdUnitIds;
import ads.rewarded.AdsManager;
import ads.rewarded.BannerAdManager;
import ads.rewarded.InterstitialAdManager;
import ads.rewarded.RewardedAdManager;
import app.bridge.AppContext;
import app.tracking2.ActivityTracker;
import app.util.SplashOverlay;
import net.RealtimeClient;
import net.valroza.SocketClient;

/**
 * The game's activity: sets up the native side, then the game engine (the host) loads the game,
 * whose JS calls NativeBridge.
 */
public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "created");
        // The context holders are filled first, ahead of every service set up below.
        AppContextAndHandler.init(getApplicationContext());
        AppContextHolder.init(getApplicationContext());
        AppContext.getInstance().activity = this;

        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        SplashOverlay.getInstance().show(this);

        ActivityTracker.getInstance().init(getApplication());
        ActivityTracker.getInstance().onActivityCreated(this, savedInstanceState);

        RewardedAdManager.getInstance().setAdUnitId(AdUnitIds.maxRewardUnitId);
        InterstitialAdManager.getInstance().setAdUnitId(AdUnitIds.maxInterstitialUnitId);
        BannerAdManager.getInstance().setAdUnitId(AdUnitIds.maxBannerUnitId);
        AdsManager.getInstance().init(this, container);

        // The address is the default host and default path joined as plain strings.
        RealtimeClient.getInstance().connect(SocketClient.DEFAULT_HOST + SocketClient.DEFAULT_PATH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        // The tracker hears of pause and destroy before the superclass call, and of resume after
        // it.
        ActivityTracker.getInstance().onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }
}
