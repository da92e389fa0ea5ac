// Stand-in for Fyber Inneractive's ad spot (ad service, not rebuilt): a request for a spot id
// succeeds unless a test sets failure.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot {
    /** When a test sets it, every request fails with this error. */
    public static String failure;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, String error);
    }

    private RequestListener requestListener;

    public void addUnitController(InneractiveFullscreenUnitController controller) {
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    /**
     * Answers at once, inside the call, where the Fyber SDK reports a request later, after
     * fetching an ad.
     */
    public void requestAd(String spotId) {
        if (failure != null || spotId == null || spotId.isEmpty()) {
            requestListener.onInneractiveFailedAdRequest(this, failure != null ? failure : "no spot id");
        } else {
            requestListener.onInneractiveSuccessfulAdRequest(this);
        }
    }
}
