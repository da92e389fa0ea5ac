// Stand-in for the AppLovin MAX rewarded ad (ad service, not rebuilt): one per unit id; loadAd makes
// it ready and reports onAdLoaded; showAd reports onAdDisplayed, onUserRewarded, then onAdHidden.
package app.ads2;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class RewardedAd {
    /** When a test sets it, every load fails with this error. */
    public static MaxError loadError;

    private static final Map<String, RewardedAd> INSTANCES = new HashMap<>();

    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private RewardedAd(String adUnitId) {
        ad = new MaxAd(adUnitId);
    }

    public static synchronized RewardedAd getInstance(String adUnitId, Activity activity) {
        RewardedAd instance = INSTANCES.get(adUnitId);
        if (instance == null) {
            instance = new RewardedAd(adUnitId);
            INSTANCES.put(adUnitId, instance);
        }
        return instance;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (loadError != null) {
            ready = false;
            listener.onAdLoadFailed(ad.getAdUnitId(), loadError);
            return;
        }
        ready = true;
        listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement) {
        if (!ready) {
            listener.onAdDisplayFailed(ad, new MaxError("not ready"));
            return;
        }
        ready = false;
        listener.onAdDisplayed(ad);
        listener.onUserRewarded(ad, new MaxReward());
        listener.onAdHidden(ad);
    }
}
