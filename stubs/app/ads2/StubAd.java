// Shared part of the AppLovin MAX ad stand-ins (ad service, not rebuilt): the ad, its listener and
// whether it is ready.
package app.ads2;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class StubAd<L extends MaxAdListener> {
    final MaxAd ad;
    L listener;
    boolean ready;

    StubAd(String adUnitId) {
        ad = new MaxAd(adUnitId);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /** Makes the ad ready and reports it loaded, or reports the error. */
    void load(MaxError error) {
        // Calls back at once, inside the load call, whereas the MAX SDK reports a load later,
        // after fetching the ad.
        ready = error == null;
        if (error != null) {
            listener.onAdLoadFailed(ad.getAdUnitId(), error);
        } else {
            listener.onAdLoaded(ad);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Reports the ad displayed when it is ready; false when it is not. */
    boolean display() {
        if (!ready) {
            listener.onAdDisplayFailed(ad, new MaxError("not ready"));
            return false;
        }
        ready = false;
        listener.onAdDisplayed(ad);
        return true;
    }
}
