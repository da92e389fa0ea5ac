// Stand-in for the AppLovin MAX interstitial ad (ad service, not rebuilt): loadAd makes it ready and
// reports onAdLoaded; showAd reports onAdDisplayed, then onAdHidden.
package app.ads2;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class InterstitialAd extends StubAd<MaxAdListener> {
    /** When a test sets it, every load fails with this error. */
    public static MaxError loadError;

    public InterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }

    public void loadAd() {
        load(loadError);
    }

    /**
     * Shows no screen here: the displayed and hidden callbacks come at once, back to back.
     */
    public void showAd(String placement) {
        if (display()) {
            listener.onAdHidden(ad);
        }
    }
}
