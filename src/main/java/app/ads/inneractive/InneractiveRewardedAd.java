/*
 * Connects an Inneractive rewarded ad spot to the shared rewarded ad type. The constructor passes
 * the placement, unit data and callbacks to AdapterBase and registers this object as the rewarded
 * listener on unitController. When the SDK reports a reward, it is passed on as onReward to the
 * current ad instance, if there is one.
 */
package app.ads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;

import ea.AdCallback;
import ea.AdErrorListener;
import ea.AdInstance;
import ea.AdResult;
import ea.RewardListener;
import ea.RewardedAd;

import java.util.Map;

import org.json.JSONObject;

public class InneractiveRewardedAd extends AdapterBase<RewardedAd> implements InneractiveFullScreenAdRewardedListener, RewardListener {

    public InneractiveRewardedAd(String placement, JSONObject adUnit, Map<String, String> unitParams, AdCallback<AdResult<RewardedAd>> adCallback, AdErrorListener errorListener) {
        super(placement, adUnit, unitParams, false, adCallback, errorListener);
        unitController.setRewardedListener(this);
    }

    @Override
    public void onAdRewarded(InneractiveAdSpot adSpot) {
        // Copying to a local means the null check and the cast call use the same reference.
        final AdInstance ad = adInstance;
        if (ad != null) {
            ((RewardedAd) ad).onReward();
        }
    }
}
