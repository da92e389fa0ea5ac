/*
 * Plain JUnit tests for InneractiveRewardedAd against a stub InneractiveAdSpot whose static
 * failure field makes the request fail. Both tests check the results right after construction, so
 * the constructor makes the request itself and reports through one of its two callbacks: success
 * with a result whose ad is the mediation RewardedAd, or an error with the placement and the
 * failure text.
 */
package app.ads.inneractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import ea.RewardedAd;

public class InneractiveRewardedAdTest {

    @After
    public void reset() {
        // failure is static, so it is cleared after each test to keep the next request succeeding.
        InneractiveAdSpot.failure = null;
    }

    @Test
    public void forwardsRewardToMediationAd() {
        AtomicReference<RewardedAd> got = new AtomicReference<>();
        InneractiveRewardedAd ad = new InneractiveRewardedAd("spot", new JSONObject(), new HashMap<>(),
                r -> got.set(r.ad), (p, e) -> fail(e));
        assertEquals("spot", got.get().placement);
        ad.onAdRewarded(new InneractiveAdSpot());
        // A reward from the ad spot is counted on the mediation ad that the success callback
        // received.
        assertEquals(1, got.get().rewards);
    }

    @Test
    public void failedRequestReportsErrorAndRewardsNothing() {
        InneractiveAdSpot.failure = "no fill";
        AtomicReference<String> err = new AtomicReference<>();
        InneractiveRewardedAd ad = new InneractiveRewardedAd("spot", new JSONObject(), new HashMap<>(),
                r -> fail("loaded"), (p, e) -> err.set(p + ":" + e));
        // The callback got placement "spot" and error "no fill", joined here by a colon.
        assertEquals("spot:no fill", err.get());
        ad.onAdRewarded(new InneractiveAdSpot());
        // A reward after a failed request must not throw, and no ad instance exists.
        assertNull(ad.adInstance);
    }
}
