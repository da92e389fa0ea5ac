/*
 * Static entry point for the host app: each call forwards to the BillingManager singleton, and
 * initialize also stores the activity and listener in BillingState. initialize must run first:
 * launchBillingFlow dereferences BillingState.activity, and the price getters dereference the
 * manager's client. Results come back asynchronously through the BillingListener.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import androidx.collection.ArrayMap;

import app.analytics.Analytics;
import text.codec.XorCodec;

public class BillingFacade {

    private static String TAG = "";


    static {
        // The tag is computed once, when the class loads.
        TAG = XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    /**
     * BillingState is filled before BillingManager.init, so anything the manager reports
     * afterwards finds the listener and activity. An analytics event with two fixed parameters is
     * logged last.
     */
    public static void initialize(Activity context, BillingListener listener) {
        DebugLog.setDebug(AppUtils.isDebug(context));
        BillingState.activity = context;
        BillingState.listener = listener;
        BillingManager.getInstance().init(context);
        ArrayMap<String, Object> params = new ArrayMap<String, Object>() {{
            put(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
            put(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
        }};
        Analytics.logEventMap(XorCodec.xorDecodeToString(new byte[]{}, ""), params);
    }

    public static void onResume(Activity context) {
        BillingManager.getInstance().onResume(context);
    }

    public static void onDestroy(Activity context) {
        BillingManager.getInstance().onDestroy(context);
    }

    public static void setPayload(String payload) {
        BillingState.payload = payload;
    }

    public static boolean isBillingInitSuccess() {
        return BillingManager.getInstance().isBillingInitSuccess();
    }

    public static void querySkus(String[] inAppSkuArray, String[] subSkuArray) {
        BillingManager.getInstance().querySkus(inAppSkuArray, subSkuArray);
    }

    public static void restorePurchases() {
        // Does nothing unless the client's connection state is exactly 0.
        BillingManager.getInstance().queryOwnedPurchases();
    }

    public static void launchBillingFlow(final String skuId) {
        // Posted to the stored activity's UI thread, so this returns before the purchase starts
        // and launchPurchase's boolean result is dropped.
        BillingState.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().launchPurchase(skuId);
            }
        });
    }

    /**
     * Returns false when the client is absent, such as after onDestroy.
     */
    public static boolean consume(String sku) {
        return BillingManager.getInstance().consume(sku);
    }

    /**
     * This and the other price getters throw NullPointerException before initialize or after
     * onDestroy, because the manager does not check for a missing client.
     */
    public static String getPrice(String id) {
        return BillingManager.getInstance().getPrice(id);
    }

    public static String getCurrency(String id) {
        return BillingManager.getInstance().getCurrency(id);
    }

    public static boolean isPurchased(String id) {
        boolean value = BillingManager.getInstance().isPurchased(id);
        Log.v(TAG, id + XorCodec.xorDecodeToString(new byte[]{}, "") + value);
        return value;
    }

    public static long getPriceAmountMicros(String id) {
        return BillingManager.getInstance().getPriceAmountMicros(id);
    }

    public static String getDescription(String id) {
        return BillingManager.getInstance().getDescription(id);
    }
}
