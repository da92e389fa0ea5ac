// Stand-in for the AppLovin MAX banner (ad service, not rebuilt): its view is a plain solid bar;
// loadAd makes it ready and reports onAdLoaded; startAutoRefresh reports it displayed.
package app.ads2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxBannerAd {
    /** When a test sets it, every load fails with this error. */
    public static MaxError loadError;

    private final MaxAd ad;
    private final View view;
    private MaxAdViewAdListener listener;
    private boolean ready;
    private boolean refreshing;

    public MaxBannerAd(String adUnitId, Activity activity) {
        ad = new MaxAd(adUnitId);
        view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setListener(MaxAdViewAdListener listener) {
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

    public View getView() {
        return view;
    }

    public void startAutoRefresh() {
        refreshing = true;
        if (ready) {
            listener.onAdDisplayed(ad);
        }
    }

    public void recycle() {
        refreshing = false;
        ready = false;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
