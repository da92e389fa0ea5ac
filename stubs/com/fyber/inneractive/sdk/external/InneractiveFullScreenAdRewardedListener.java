// Stand-in for Fyber Inneractive's reward callback (ad service, not rebuilt).
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot adSpot);
}
