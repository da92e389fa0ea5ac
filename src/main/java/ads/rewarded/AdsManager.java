/*
 * A singleton front end that starts the ad SDK and links the rewarded, interstitial and banner
 * managers to AnalyticsTracker. init gives each manager a callback that turns shown, clicked,
 * rewarded and closed events into analytics calls, then starts loading. showInterstitialAd adds
 * two limits before it delegates: a sampling check and a minimum interval. The interval is
 * measured from InterstitialAdManager's last-shown timestamp, which is also updated when a
 * rewarded video closes. Before init runs, the interstitial and banner managers have no ad to
 * show, so init has to come first.
 */
package ads.rewarded;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import app.bridge.AnalyticsTracker;
import app.tracking2.ActivityTracker;
import app.billing.AppUtils;

import java.util.Date;

import text.codec.XorCodec;

public class AdsManager {
    private static String TAG = "";

    static {
        // TAG is set in a static block placed above INSTANCE, so it is assigned before the
        // singleton is built.
        TAG = XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    private static final AdsManager INSTANCE = new AdsManager();

    private AdsManager() {
    }

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The rewarded and interstitial managers only need the activity. The banner also needs the
     * container that its view will later be added to.
     */
    public void init(Activity activity, ViewGroup container) {
        com.appsflyer.AdSdk.init(activity);
        initRewardedVideo(activity);
        initInterstitial(activity);
        initBanner(activity, container);
    }

    public boolean hasRewardedVideo(String placement) {
        return RewardedAdManager.getInstance().hasRewardedVideo(placement);
    }

    public void showRewardedVideo(String placement) {
        RewardedAdManager.getInstance().showRewardedVideo(placement);
    }

    public boolean hasInterstitialAd(String placement) {
        return InterstitialAdManager.getInstance().hasInterstitialAd(placement);
    }

    public void showInterstitialAd(String placement) {
        // If AppUtils.isSampled rejects this call for the tracker's sample rate, no interstitial
        // is shown and only a verbose log line is written.
        if (!AppUtils.isSampled(ActivityTracker.getInstance().getSampleRate())) {
            Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        // The minimum interval is in seconds and is scaled to milliseconds here. For example, with
        // 30 the limit is 30000 ms, so an ad last shown 12000 ms ago is skipped. While
        // lastShownTime is still 0, the elapsed time is the full epoch time, so the first show is
        // never blocked.
        if (new Date().getTime() - InterstitialAdManager.getInstance().getLastShownTime() < ActivityTracker.getInstance().getMinInterval() * 1000.0F) {
            Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        InterstitialAdManager.getInstance().showInterstitialAd(placement);
    }

    public void showBannerAd(int retry) {
        BannerAdManager.getInstance().showBannerAd(retry);
    }

    public void dismissBanner() {
        BannerAdManager.getInstance().dismissBannerAd();
    }

    public void recycleAndReload() {
        BannerAdManager.getInstance().recycleAndReload();
    }

    private void initRewardedVideo(Activity activity) {
        RewardedAdManager.getInstance()
                .setCallback(new RewardedAdCallback() {
                    @Override
                    public void onAdLoaded(String placement) {
                    }

                    @Override
                    public void onAdLoadFailed(String placement) {
                    }

                    @Override
                    public void onAdDisplayed(String placement) {
                        AnalyticsTracker.getInstance().onRewardedVideoAdShown(placement);
                    }

                    @Override
                    public void onAdClicked(String placement) {
                        AnalyticsTracker.getInstance().onRewardedVideoAdClicked(placement);
                    }

                    @Override
                    public void onAdRewarded(String placement) {
                        AnalyticsTracker.getInstance().onRewardedVideoAdRewarded(placement);
                    }

                    @Override
                    public void onAdHidden(String placement) {
                        AnalyticsTracker.getInstance().onRewardedVideoAdClosed(placement);
                        // Stamping the interstitial time when a rewarded video closes means the
                        // next interstitial also waits the minimum interval after a rewarded
                        // video.
                        InterstitialAdManager.getInstance().recordShownTime();
                    }

                }).load(activity);
    }

    private void initInterstitial(Activity activity) {
        // The interstitial reuses the rewarded callback type. Its onAdRewarded is left empty
        // because interstitials give no reward.
        InterstitialAdManager.getInstance().setListener(new RewardedAdCallback() {
            @Override
            public void onAdLoaded(String placement) {

            }

            @Override
            public void onAdLoadFailed(String placement) {

            }

            @Override
            public void onAdDisplayed(String placement) {
                AnalyticsTracker.getInstance().onInterstitialAdShown(placement);
            }

            @Override
            public void onAdClicked(String placement) {
                AnalyticsTracker.getInstance().onInterstitialAdClicked(placement);
            }

            @Override
            public void onAdRewarded(String placement) {

            }

            @Override
            public void onAdHidden(String placement) {
                AnalyticsTracker.getInstance().onInterstitialAdClosed(placement);
            }
        }).load(activity);
    }

    private void initBanner(Activity activity, ViewGroup container) {
        // attach both stores the activity and container and starts loading the banner.
        BannerAdManager.getInstance().setListener(new RewardedAdCallback() {
            @Override
            public void onAdLoaded(String placement) {

            }

            @Override
            public void onAdLoadFailed(String placement) {

            }

            @Override
            public void onAdDisplayed(String placement) {
                AnalyticsTracker.getInstance().onBannerAdShown(placement);
            }

            @Override
            public void onAdClicked(String placement) {
                AnalyticsTracker.getInstance().onBannerAdClicked(placement);
            }

            @Override
            public void onAdRewarded(String placement) {

            }

            @Override
            public void onAdHidden(String placement) {
                AnalyticsTracker.getInstance().onBannerAdClosed(placement);
            }
        }).attach(activity, container);
    }
}
