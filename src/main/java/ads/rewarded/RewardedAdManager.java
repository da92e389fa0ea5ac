/*
 * Wraps one rewarded ad from the AppLovin MAX mediation SDK behind a single shared instance, and
 * forwards each SDK event to an optional RewardedAdCallback tagged with the placement last shown.
 * Callers set the ad unit ID and optionally a callback, then call load with an Activity, which
 * creates the ad, attaches a listener and starts the first load. showRewardedVideo shows the ad
 * only when hasRewardedVideo reports it ready. Failed loads or displays post a delayed reload
 * whose delay doubles each time, and any load, display or hide resets it; every hide also reloads
 * at once.
 */
package ads.rewarded;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import app.ads2.RewardedAd;
import app.android.AppContextAndHandler;
import text.codec.XorCodec;

/**
 * 激励广告管理类
 * 用于管理激励广告的加载、展示和回调处理
 * 单例模式，提供全局唯一的激励广告管理实例
 */
public class RewardedAdManager {
    private static String TAG = "";
    
    static {
        TAG = XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    // 单例实例
    private static final RewardedAdManager INSTANCE = new RewardedAdManager();
    // 当前广告展示的位置标识
    public static String currentPlacement = "";

    /**
     * Must be set through setAdUnitId before load; while it is empty, or equals the value compared
     * in load, no ad is created.
     */
    private String adUnitId = "";           // 广告单元ID
    private RewardedAd rewardedAd;          // 激励广告实例
    /**
     * Exponent for the retry delay; scheduleRetry raises it by one per retry and caps it at 9.
     */
    private int retryAttempt = 0;           // 重试次数
    /**
     * Zero means no ad is on screen; set on display and cleared on hide or by the 45-second check
     * in hasRewardedVideo.
     */
    private long displayTimeMillis = 0L; // 广告展示时间戳

    /**
     * May stay null; every listener method checks it before forwarding.
     */
    private RewardedAdCallback callback = null;  // 广告回调接口

    // 广告重试定时任务
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // rewardedAd is null until load gets past both of its ID checks.
            if (null != rewardedAd) {
                rewardedAd.loadAd();  // 重新加载广告
            }
        }
    };

    /**
     * Private, so getInstance returns the only manager and its state outlives any single Activity.
     */
    private RewardedAdManager() {

    }

    /**
     * 获取RewardedAdManager单例实例
     *
     * @return RewardedAdManager实例
     */
    public static RewardedAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * 加载激励广告
     *
     * @param activity 调用加载广告的Activity
     * @return RewardedAdManager实例
     */
    public RewardedAdManager load(Activity activity) {
        // 检查广告单元ID是否为空或等于特定值
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return this;
        }

        // A non-empty ID is still rejected when it equals this compared value, and load returns
        // without creating an ad.
        if (TextUtils.equals(adUnitId, XorCodec.xorDecodeToString(new byte[]{}, ""))) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return this;
        }

        // 获取激励广告实例
        rewardedAd = RewardedAd.getInstance(adUnitId, activity);
        // 设置广告事件监听器
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // 广告加载成功回调
                if (null != callback) {
                    callback.onAdLoaded(currentPlacement);  // 通知加载成功
                }
                // A success clears the backoff, so the next failure waits 2^0 = 1 second.
                resetRetryCount();  // 重置重试次数
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                // 广告展示回调
                displayTimeMillis = System.currentTimeMillis();  // 记录展示时间

                if (null != callback) {
                    callback.onAdDisplayed(currentPlacement);  // 通知广告展示
                }

                resetRetryCount();  // 重置重试次数
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // 广告隐藏回调
                displayTimeMillis = 0L;  // 重置展示时间

                if (null != callback) {
                    callback.onAdHidden(currentPlacement);  // 通知广告隐藏
                }

                // Hiding clears the backoff before the immediate reload below, so a failure of
                // that reload retries after 1 second.
                resetRetryCount();  // 重置重试次数

                // 广告隐藏后重新加载
                if (null != rewardedAd) {
                    // Reloading right after a hide prepares an ad for the next show.
                    rewardedAd.loadAd();
                }
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                // 用户获得奖励回调
                if (null != callback) {
                    callback.onAdRewarded(currentPlacement);  // 通知广告奖励
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                // 广告点击回调
                if (null != callback) {
                    callback.onAdClicked(currentPlacement);  // 通知广告点击
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                // 广告加载失败回调
                Log.e(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, "") + maxError.getAdLoadFailureInfo());

                if (null != callback) {
                    callback.onAdLoadFailed(currentPlacement);  // 通知加载失败
                }

                // Repeated failures without a success in between wait 1, 2, 4, 8 seconds and so
                // on.
                scheduleRetry();  // 安排重试
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // 广告展示失败回调
                Log.e(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
                scheduleRetry();  // 安排重试
            }

            // 未使用的回调方法（空实现）
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {}

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {}
        });

        // 开始加载广告
        rewardedAd.loadAd();
        return this;
    }

    /**
     * 检查是否有可播放的激励视频
     *
     * @param placement 广告位置标识
     * @return 是否有可播放的激励视频
     */
    public boolean hasRewardedVideo(String placement) {
        if (null == rewardedAd) {
            return false;
        }

        if (rewardedAd.isReady()) {
            return true;
        }
        
        // 广告展示后超过45秒仍未关闭时重新加载
        if (displayTimeMillis > 0L && System.currentTimeMillis() - displayTimeMillis > 45 * 1000L) {
            // If an ad shown at t=0 has not reported a hide by a check at t=46 s, the timestamp is
            // cleared and a reload starts; clearing it makes this happen only once per display.
            displayTimeMillis = 0L;
            rewardedAd.loadAd();  // 超时后重新加载
        }
        
        return false;
    }

    /**
     * 展示激励视频
     *
     * @param placement 广告位置标识
     */
    public void showRewardedVideo(String placement) {
        if (hasRewardedVideo(placement)) {
            // Set only when an ad is ready, so later callbacks carry this placement; if none is
            // ready the call does nothing and no callback fires.
            currentPlacement = placement;
            rewardedAd.showAd(placement);
        }
    }

    /**
     * 设置广告回调
     *
     * @param callback 广告回调接口
     * @return RewardedAdManager实例
     */
    public RewardedAdManager setCallback(RewardedAdCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 设置广告单元ID
     *
     * @param adUnitId 广告单元ID
     * @return RewardedAdManager实例
     */
    public RewardedAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * 安排广告重试
     * 使用指数退避算法计算重试延迟
     */
    private void scheduleRetry() {
        if (retryAttempt > 9) {
            retryAttempt = 9;  // 限制退避指数上限
        }

        // For example, retryAttempt 0 gives 1 s, 3 gives 8 s, and any value above 9 is first
        // clamped, giving 512 s.
        int delay = (int) Math.pow(2, retryAttempt);  // 计算延迟时间（秒）
        // The delay is in seconds, so it is multiplied by 1000 for the handler's milliseconds.
        AppContextAndHandler.getHandler().postDelayed(retryRunnable, delay * 1000L);  // 安排重试任务
        ++retryAttempt;  // 增加重试次数
    }

    /**
     * 重置重试次数
     */
    private void resetRetryCount() {
        retryAttempt = 0;
    }
}
