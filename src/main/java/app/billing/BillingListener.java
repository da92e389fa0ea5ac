/*
 * Callbacks BillingManager uses to report purchases, readiness and errors to the host app.
 */
package app.billing;

public interface BillingListener {

    void onPurchase(String purchaseData, String signature);
    void onPurchaseJson(String purchaseJson);

    void onBillingReady();

    void onBillingError(int errorCode);
}
