/*
 * Bridges ad events into analytics. start switches the Analytics session on. Every ad callback
 * goes through logAd, which sends one text event. Only the reward callback also tells the game's
 * JS, through ExportJavaFunction.CallBackToJS. The class keeps no state beyond its single
 * instance.
 */
package app.bridge;

import android.util.Log;

import app.analytics.Analytics;
import layaair.game.browser.ExportJavaFunction;
import text.codec.XorCodec;

/**
 * Turns the analytics session on once the game has started, and logs each ad callback as an
 * Analytics event named by the ad kind and what happened, with the placement. A reward's
 * placement also goes to the game.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start() {
        Log.i(TAG, "start");
        Analytics.setSessionActive(true);
    }

    /**
     * The kind and the outcome are joined with an underscore: kind rewarded and outcome clicked
     * give the event rewarded_clicked, with the placement as its text.
     */
    private void logAd(String kind, String what, String placement) {
        Analytics.logEventText(kind + "_" + what, placement);
    }

    public void onRewardedVideoAdShown(String placement) {
        logAd("rewarded", "shown", placement);
    }

    public void onRewardedVideoAdClicked(String placement) {
        logAd("rewarded", "clicked", placement);
    }

    public void onRewardedVideoAdRewarded(String placement) {
        // The event is logged before the game is called, so it is recorded whatever the JS
        // callback does.
        logAd("rewarded", "rewarded", placement);
        ExportJavaFunction.CallBackToJS(AnalyticsTracker.class, XorCodec.xorDecodeToString(new byte[]{}, ""), placement);
    }

    public void onRewardedVideoAdClosed(String placement) {
        logAd("rewarded", "closed", placement);
    }

    public void onInterstitialAdShown(String placement) {
        logAd("interstitial", "shown", placement);
    }

    public void onInterstitialAdClicked(String placement) {
        logAd("interstitial", "clicked", placement);
    }

    public void onInterstitialAdClosed(String placement) {
        logAd("interstitial", "closed", placement);
    }

    public void onBannerAdShown(String placement) {
        logAd("banner", "shown", placement);
    }

    public void onBannerAdClicked(String placement) {
        logAd("banner", "clicked", placement);
    }

    public void onBannerAdClosed(String placement) {
        logAd("banner", "closed", placement);
    }
}
