// Stand-in for Fyber Inneractive's full-screen unit controller (ad service, not rebuilt).
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenUnitController {
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    /**
     * Only stored and never called here, while the SDK calls it when a rewarded ad completes.
     */
    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }
}
