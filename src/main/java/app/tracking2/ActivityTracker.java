/*
 * Singleton that relays Android activity lifecycle events and network changes to event bus,
 * tracking, ad and billing components, and answers status queries. Each method asks isSdkEnabled
 * first and takes one of two branches. The enabled branch adds purchase and billing calls and
 * reads status from EventTracker, ConfigManager and InstallCache. The other branch reads from
 * InstallTracker, RemoteConfigManager and SessionManager. No state is kept apart from the single
 * instance.
 */
package app.tracking2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.SdkSwitch;
import app.android.AppContextAndHandler;
import com.appsflyer.TrackingSdk;

import analytics.PurchaseManager;
import app.analytics.Analytics;
import app.billing.BillingFacade;
import app.session.InstallTracker;
import app.session.RemoteConfigManager;
import app.session.SessionManager;
import app.tracking.ConfigManager;
import app.tracking.EventTracker;
import app.tracking.InstallCache;
import app.util.DeviceInfo;
import eventbus.EventBus;
import eventbus.EventType;
import text.codec.XorCodec;

public class ActivityTracker {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final ActivityTracker instance = new ActivityTracker();



    public static ActivityTracker getInstance() {
        return instance;
    }

    private ActivityTracker(){

    }


    /**
     * Not cached: SdkSwitch is asked again on every call, so each method follows the switch's
     * value at that moment.
     */
    public boolean isSdkEnabled() {
        return SdkSwitch.isEnabled();
    }


    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (isSdkEnabled()) {
            PurchaseManager.getInstance().register(activity);
        }
    }





    /**
     * Both branches publish ACTIVITY_RESUMED and resume ErrorReporter, TrackingSdk and AdSdk in
     * the same order; only the enabled branch also resumes BillingFacade and PurchaseManager.
     */
    public void onActivityResumed(@NonNull Activity activity) {
        if (isSdkEnabled()) {
            EventBus.getInstance().publish(EventType.ACTIVITY_RESUMED, null);
            com.appsflyer.ErrorReporter.onResume(activity);
            TrackingSdk.onResume();
            BillingFacade.onResume(activity);
            com.appsflyer.AdSdk.onResume(activity);
            PurchaseManager.getInstance().onResume(activity);
        } else {
            EventBus.getInstance().publish(EventType.ACTIVITY_RESUMED, null);
            com.appsflyer.ErrorReporter.onResume(activity);
            TrackingSdk.onResume();
            com.appsflyer.AdSdk.onResume(activity);
        }
    }



    /**
     * Mirrors onActivityResumed, except that the enabled branch pauses PurchaseManager only;
     * BillingFacade is not paused here.
     */
    public void onActivityPaused(@NonNull Activity activity) {
        if (isSdkEnabled()) {
            EventBus.getInstance().publish(EventType.ACTIVITY_PAUSED, null);
            com.appsflyer.ErrorReporter.onPause(activity);
            TrackingSdk.onPause();
            com.appsflyer.AdSdk.onPause(activity);
            PurchaseManager.getInstance().onPause(activity);
        } else {
            EventBus.getInstance().publish(EventType.ACTIVITY_PAUSED, null);
            com.appsflyer.ErrorReporter.onPause(activity);
            TrackingSdk.onPause();
            com.appsflyer.AdSdk.onPause(activity);
        }
    }

    /**
     * Only the enabled branch has billing work to release; otherwise the call does nothing.
     */
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (isSdkEnabled()) {
            BillingFacade.onDestroy(activity);
        }
    }

    /**
     * The two branches differ only in the Analytics.init overload: the disabled branch passes an
     * extra string argument.
     */
    public void init(Application app) {
        if (isSdkEnabled()) {
            Analytics.init(app);
        }else{
            Analytics.init(app,XorCodec.xorDecodeToString(new byte[]{}, ""));
        }
    }





    /**
     * Both branches publish NETWORK_CHANGED with the current connectivity flag read from the
     * application context.
     */
    public void onNetworkChanged() {
        if (isSdkEnabled()) {
            EventBus.getInstance().publish(EventType.NETWORK_CHANGED, DeviceInfo.isNetworkConnected(AppContextAndHandler.getContext()));
        }else{
            EventBus.getInstance().publish(EventType.NETWORK_CHANGED, DeviceInfo.isNetworkConnected(AppContextAndHandler.getContext()));
        }
    }


    /**
     * Refreshes EventTracker when enabled, InstallTracker otherwise.
     */
    public void stop() {
        if (isSdkEnabled()) {
            EventTracker.getInstance().refreshState();
        } else {
            InstallTracker.getInstance().refreshState();
        }
    }



    public boolean isRunning(){
        if (isSdkEnabled()) {
            return EventTracker.getInstance().isEnabled();
        } else {
            return InstallTracker.getInstance().isEnabled();
        }
    }

    /**
     * Returns EventTracker's user id when enabled and InstallTracker's referrer otherwise; the
     * getters below use the same switch-based pairing.
     */
    public String getToken(){
        if (isSdkEnabled()) {
            return EventTracker.getInstance().getUserId();
        } else {
            return InstallTracker.getInstance().getReferrer();
        }
    }

    public float getSampleRate(){
        if (isSdkEnabled()) {
            return EventTracker.getInstance().getThreshold();
        } else {
            return InstallTracker.getInstance().getMaxProgress();
        }
    }

    public float getMinInterval(){
        if (isSdkEnabled()) {
            return ConfigManager.getInstance().getThresholdValue();
        } else {
            return RemoteConfigManager.getInstance().getMinInterval();
        }
    }

    public String getUid(){
        if (isSdkEnabled()) {
            return InstallCache.getInstance().getStoredId();
        } else {
            return SessionManager.getInstance().getCachedId();
        }
    }


}
