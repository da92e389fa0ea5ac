// Stand-in for the AppLovin MAX interstitial ad (ad service, not rebuilt): loadAd makes it ready and
// reports onAdLoaded; showAd reports onAdDisplayed, then onAdHidden.
package app.ads2;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class InterstitialAd {
    /** When a test sets it, every load fails with this error. */
    public static MaxError loadError;

    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public InterstitialAd(String adUnitId, Activity activity) {
        ad = new MaxAd(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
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
        listener.onAdHidden(ad);
    }
}
