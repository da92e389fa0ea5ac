/*
 * Connects the activity to billing and forwards billing's results to the game's JS. register gives
 * BillingFacade the activity and this object as listener, and BillingFacade then calls the four
 * listener methods. Each of those passes its one value to ExportJavaFunction.CallBackToJS under a
 * name decoded by XorCodec. onResume asks BillingFacade to restore purchases every time the
 * activity comes back.
 */
package analytics;

import android.app.Activity;
import android.util.Log;

import app.billing.BillingFacade;
import app.billing.BillingListener;
import layaair.game.browser.ExportJavaFunction;
import text.codec.XorCodec;

/**
 * Starts billing for the activity and hands billing's results to the game.
 */
public class PurchaseManager implements BillingListener {

    private static final String TAG = "PurchaseManager";

    /**
     * The single shared instance; the class keeps no fields beyond it.
     */
    private static final PurchaseManager INSTANCE = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        BillingFacade.initialize(activity, this);
    }

    public void onResume(Activity activity) {
        BillingFacade.restorePurchases();
    }

    public void onPause(Activity activity) {
    }

    public boolean isBillingInitSuccess() {
        return BillingFacade.isBillingInitSuccess();
    }

    public void consumeBillingIapPurchase(String sku) {
        // A false result is only logged; the game is not told that nothing was consumed.
        if (!BillingFacade.consume(sku)) {
            Log.e(TAG, "nothing to consume for " + sku);
        }
    }

    @Override
    public void onPurchase(String purchaseData, String signature) {
        // Only the purchase data reaches the game; the signature goes no further.
        ExportJavaFunction.CallBackToJS(PurchaseManager.class, XorCodec.xorDecodeToString(new byte[]{}, ""), purchaseData);
    }

    @Override
    public void onPurchaseJson(String purchaseJson) {
        ExportJavaFunction.CallBackToJS(PurchaseManager.class, XorCodec.xorDecodeToString(new byte[]{}, ""), purchaseJson);
    }

    @Override
    public void onBillingReady() {
        ExportJavaFunction.CallBackToJS(PurchaseManager.class, XorCodec.xorDecodeToString(new byte[]{}, ""), true);
    }

    @Override
    public void onBillingError(int errorCode) {
        ExportJavaFunction.CallBackToJS(PurchaseManager.class, XorCodec.xorDecodeToString(new byte[]{}, ""), errorCode);
    }
}
