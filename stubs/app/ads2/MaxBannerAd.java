// Stand-in for the AppLovin MAX banner (ad service, not rebuilt): its view is a plain solid bar;
// loadAd makes it ready and reports onAdLoaded; startAutoRefresh reports it displayed.
package app.ads2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxBannerAd extends StubAd<MaxAdViewAdListener> {
    /** When a test sets it, every load fails with this error. */
    public static MaxError loadError;

    private final View view;

    public MaxBannerAd(String adUnitId, Activity activity) {
        super(adUnitId);
        view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void loadAd() {
        load(loadError);
    }

    public View getView() {
        return view;
    }

    /**
     * Starts no refresh here: it reports one display if ready, where MAX keeps loading new banners
     * on a timer.
     */
    public void startAutoRefresh() {
        if (ready) {
            listener.onAdDisplayed(ad);
        }
    }

    public void recycle() {
        ready = false;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
