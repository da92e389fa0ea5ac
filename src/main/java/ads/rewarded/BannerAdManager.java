/*
 * A singleton that owns one banner ad view, loads it for the attached activity, and places it at
 * the bottom of the screen. attach records the activity and container, starts loading, and
 * computes the banner size. showBannerAd adds the view with layout params that suit the container
 * type and starts auto refresh. dismissBannerAd detaches the view without destroying it, and
 * recycleAndReload destroys the ad and builds a new one. A failed load sets a flag, so the next
 * show reloads the ad instead of showing it. setAdUnitId must be called before attach, or loading
 * only logs an error.
 */
package ads.rewarded;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.ads2.MaxBannerAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import text.codec.XorCodec;

public class BannerAdManager {
    private static String TAG = "";

    static {
        TAG = XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    private static final BannerAdManager INSTANCE = new BannerAdManager();
    private Activity activity = null;
    private ViewGroup container = null;
    private RewardedAdCallback listener = null;
    private String adUnitId = "";
    /**
     * The banner is static while the rest of the state is per instance. Since only one instance
     * ever exists, the two behave the same.
     */
    private static MaxBannerAd bannerAd;
    private int width;
    private int height;
    /**
     * Set by the SDK failure callback and cleared each time loadAd gets past its unit ID checks.
     */
    private boolean loadFailed = false;

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity, ViewGroup container) {
        // The ad is built with an activity, so switching to a different activity recycles the ad
        // and builds a new one. Re-attaching the same activity keeps the current ad.
        if (bannerAd != null && this.activity != activity) {
            bannerAd.recycle();
            bannerAd = null;
        }
        this.activity = activity;
        this.container = container;
        loadAd();
        // The size is only read later, in showBannerAd. The height keeps the 320 by 50 aspect
        // ratio: a width of 1080 px gives 1080 / 6.4 = 168.75, which is cut down to 168 px.
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = (int) (width / (320.0f / 50.0f));
    }

    private void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        // An ID equal to this decoded value is treated as not configured: an error is logged and
        // nothing loads.
        if (TextUtils.equals(adUnitId, XorCodec.xorDecodeToString(new byte[]{}, ""))) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        // The flag is cleared before the existing-ad check, so a repeat attach also clears a
        // failure flag even though no new load starts.
        loadFailed = false;
        // An existing ad is kept as it is. A new ad is built and loaded only after a recycle, or
        // on the first call.
        if (bannerAd != null) {
            return;
        }
        bannerAd = new MaxBannerAd(adUnitId, activity);
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    // Banner events are passed on with an empty placement, since the banner has no
                    // placement.
                    listener.onAdLoaded("");
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                loadFailed = true;
                Log.e(XorCodec.xorDecodeToString(new byte[]{}, ""),
                        XorCodec.xorDecodeToString(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null) {
                    listener.onAdLoadFailed("");
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onAdDisplayed("");
                }

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) {
                    listener.onAdHidden("");
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked("");
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });
        bannerAd.loadAd();
    }

    private boolean isAvailable() {
        return activity != null;
    }

    public void showBannerAd(int retry) {
        // After a failed load, this call builds and loads a new ad and shows nothing. A later call
        // shows the new ad once it exists.
        if (loadFailed) {
            recycleAndReload();
            return;
        }
        if (bannerAd != null && isAvailable()) {
            // If the view already has a parent, nothing is done. Adding it a second time would
            // make ViewGroup.addView throw.
            if (bannerAd.getView().getParent() != null) return;
            if (container != null) {
                // A FrameLayout gets bottom gravity and a RelativeLayout gets align-parent-bottom.
                // Any other container, or none at all, makes the view get added to the activity's
                // content, centered at the bottom.
                if (container instanceof FrameLayout) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
                            height, Gravity.BOTTOM);
                    container.addView(bannerAd.getView(), lp);
                } else if (container instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    container.addView(bannerAd.getView(), lp);
                } else {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            width, height);
                    lp.bottomMargin = 0;
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    activity.addContentView(bannerAd.getView(), lp);
                }
            } else {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        width, height);
                lp.bottomMargin = 0;
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                activity.addContentView(bannerAd.getView(), lp);
            }
            // Auto refresh starts only once the view has been added to the screen.
            bannerAd.startAutoRefresh();
        }
    }

    public void dismissBannerAd() {
        // The view is removed from whatever parent holds it, but the ad is kept, so a later
        // showBannerAd can attach it again.
        if (bannerAd != null && bannerAd.getView().getParent() != null) {
            ((ViewGroup) bannerAd.getView().getParent()).removeView(bannerAd.getView());
        }
    }

    public void recycleAndReload() {
        if (bannerAd != null) {
            bannerAd.recycle();
            bannerAd = null;
        }
        // Before attach there is no activity, so only the recycle happens and the next attach does
        // the load.
        if (isAvailable()) {
            loadAd();
        }
    }

    public BannerAdManager setListener(RewardedAdCallback listener) {
        this.listener = listener;
        return this;
    }

    public BannerAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }
}
