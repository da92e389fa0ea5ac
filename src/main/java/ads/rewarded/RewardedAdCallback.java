package ads.rewarded;

/**
 * 激励广告回调接口
 * 定义激励广告生命周期中各个关键节点的回调方法
 * 包含广告加载、展示、隐藏、点击、奖励发放等事件
 */
public interface RewardedAdCallback {
    /**
     * 广告加载失败回调
     *
     * @param placementId 广告位置标识ID
     */
    void onAdLoadFailed(String placementId);

    /**
     * 广告展示回调
     *
     * @param placementId 广告位置标识ID
     */
    void onAdDisplayed(String placementId);

    /**
     * 广告隐藏回调
     *
     * @param placementId 广告位置标识ID
     */
    void onAdHidden(String placementId);

    /**
     * 广告点击回调
     *
     * @param placementId 广告位置标识ID
     */
    void onAdClicked(String placementId);

    /**
     * 广告加载成功回调
     *
     * @param placementId 广告位置标识ID
     */
    void onAdLoaded(String placementId);

    /**
     * 广告奖励发放回调
     *
     * @param placementId 广告位置标识ID
     */
    void onAdRewarded(String placementId);
}
