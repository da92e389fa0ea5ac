/*
 * A singleton that loads one interstitial and keeps it ready. It passes SDK events to a listener,
 * tagged with the most recent placement, and records when an ad was last shown. A new load starts
 * after every close. Failed loads and failed displays are retried on the app handler with
 * exponential backoff, and a successful load, display or close resets the backoff. AdsManager
 * reads lastShownTime to space ads apart. setAdUnitId and setListener have to be called before
 * load.
 */
package ads.rewarded;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.ads2.InterstitialAd;
import app.android.AppContextAndHandler;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.Date;

import text.codec.XorCodec;

public class InterstitialAdManager {
    private static String TAG = "";

    static {
        TAG = XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    private InterstitialAd interstitialAd;
    /**
     * Set just before each show, so display, click and close callbacks report that placement. Load
     * callbacks report whichever placement was shown last.
     */
    public static String currentPlacement = "";
    /**
     * Stays 0 until the first display or close. It is updated on display, on close, and by
     * AdsManager when a rewarded video closes.
     */
    private long lastShownTime = 0L;
    private RewardedAdCallback listener = null;
    private String adUnitId = "";
    private int retryAttempt = 0;
    /**
     * A single runnable is reused for every retry. It reloads whatever ad is current when it runs.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }
    };

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    public InterstitialAdManager load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, XorCodec.xorDecodeToString(new byte[]{}, ""))) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return this;
        }
        // Each call builds a new ad and replaces the earlier reference, which the retry runnable
        // will then use.
        interstitialAd = new InterstitialAd(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdLoaded(currentPlacement);
                }
                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e(XorCodec.xorDecodeToString(new byte[]{}, ""),
                        XorCodec.xorDecodeToString(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null) {
                    listener.onAdLoadFailed(currentPlacement);
                }
                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onAdDisplayed(currentPlacement);
                }
                // The time is recorded on display and again on close, so the minimum interval ends
                // up counted from the close.
                recordShownTime();
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // The next ad is requested as soon as this one closes, so one is usually ready for
                // the next show.
                resetRetry();
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
                if (listener != null) {
                    listener.onAdHidden(currentPlacement);
                }
                recordShownTime();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(currentPlacement);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e(XorCodec.xorDecodeToString(new byte[]{}, ""),
                        XorCodec.xorDecodeToString(new byte[]{}, "") + error.getAdLoadFailureInfo());
                // A display failure goes through the same backoff reload as a load failure.
                scheduleRetry();
            }
        });
        interstitialAd.loadAd();
        return this;
    }

    public boolean hasInterstitialAd(String placement) {
        if (interstitialAd == null) return false;
        // Only the readiness of the one ad matters here.
        if (interstitialAd.isReady()) return true;
        return false;
    }

    public void showInterstitialAd(String placement) {
        // If no ad is ready, the call does nothing: no callback fires and currentPlacement stays
        // unchanged.
        if (hasInterstitialAd(placement)) {
            currentPlacement = placement;
            interstitialAd.showAd(placement);
        }
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void recordShownTime() {
        lastShownTime = new Date().getTime();
    }

    public InterstitialAdManager setListener(RewardedAdCallback listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }


    // Exponential backoff: retries after 2^attempt seconds, attempt capped at 9.
    private void scheduleRetry() {
        // Attempts 0, 1 and 2 wait 1 s, 2 s and 4 s. The counter goes up after each post and is
        // brought back to 9 here, so from the tenth failure on, every retry waits 512000 ms.
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }
        long delayMillis = 1000L * (long) Math.pow(2, retryAttempt);
        AppContextAndHandler.getHandler().postDelayed(retryRunnable, delayMillis);
        retryAttempt++;
    }

    private void resetRetry() {
        retryAttempt = 0;
    }
}
