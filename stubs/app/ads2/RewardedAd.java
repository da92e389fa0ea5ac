// Stand-in for the AppLovin MAX rewarded ad (ad service, not rebuilt): one per unit id; loadAd makes
// it ready and reports onAdLoaded; showAd reports onAdDisplayed, onUserRewarded, then onAdHidden.
package app.ads2;

import android.app.Activity;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class RewardedAd extends StubAd<MaxRewardedAdListener> {
    /** When a test sets it, every load fails with this error. */
    public static MaxError loadError;

    private static final Map<String, RewardedAd> INSTANCES = new HashMap<>();

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized RewardedAd getInstance(String adUnitId, Activity activity) {
        RewardedAd instance = INSTANCES.get(adUnitId);
        if (instance == null) {
            instance = new RewardedAd(adUnitId);
            INSTANCES.put(adUnitId, instance);
        }
        return instance;
    }

    public void loadAd() {
        load(loadError);
    }

    /**
     * Plays nothing here: the reward and hidden callbacks come at once, where MAX rewards only
     * after the user watches the video.
     */
    public void showAd(String placement) {
        if (display()) {
            listener.onUserRewarded(ad, new MaxReward());
            listener.onAdHidden(ad);
        }
    }
}
