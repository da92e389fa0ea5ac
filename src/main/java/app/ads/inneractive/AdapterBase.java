/*
 * Base for adapters that load a fullscreen ad through an Inneractive ad spot. The constructor
 * starts the request straight away, so constructing an adapter is what loads its ad. The spot then
 * reports through the two RequestListener methods. Success builds the ad instance and hands it,
 * wrapped in an AdResult, to the AdCallback. Failure passes the placement and error text to the
 * AdErrorListener.
 */
package app.ads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import ea.AdCallback;
import ea.AdErrorListener;
import ea.AdInstance;
import ea.AdResult;
import ea.RewardedAd;

import java.util.Map;

import org.json.JSONObject;

/**
 * The base of the Inneractive adapters: asks Inneractive for an ad for the placement and, once it
 * has one, hands the mediation's ad to adCallback; a failure goes to errorListener.
 */
public abstract class AdapterBase<T> implements InneractiveAdSpot.RequestListener {

    protected final String placement;
    protected final InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();
    protected AdInstance adInstance;
    private final boolean interstitial;
    private final AdCallback<AdResult<T>> adCallback;
    private final AdErrorListener errorListener;

    protected AdapterBase(String placement, JSONObject adUnit, Map<String, String> unitParams, boolean interstitial,
                          AdCallback<AdResult<T>> adCallback, AdErrorListener errorListener) {
        this.placement = placement;
        this.interstitial = interstitial;
        this.adCallback = adCallback;
        this.errorListener = errorListener;
        InneractiveAdSpot spot = new InneractiveAdSpot();
        spot.addUnitController(unitController);
        spot.setRequestListener(this);
        // The listener and unit controller are attached before requestAd, so the outcome of this
        // request is delivered here.
        spot.requestAd(placement);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
        // The interstitial flag picks AdInstance or RewardedAd; the cast to T is unchecked, so a T
        // that does not match the flag fails with ClassCastException only where the result is
        // used.
        adInstance = interstitial ? new AdInstance(placement) : new RewardedAd(placement);
        adCallback.onAdLoaded(new AdResult<>((T) adInstance));
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, String error) {
        errorListener.onAdError(placement, error);
    }
}
