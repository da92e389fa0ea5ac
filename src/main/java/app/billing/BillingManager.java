/*
 * Lazily created singleton that owns one BillingClientWrapper and tracks which SKU lists are still
 * being queried. querySkus records SKUs in per-type sets and clears a ready flag for each list it
 * sends. Each successful details response sets the matching flag, and onBillingReady fires once
 * both flags are true. onPurchasesUpdated routes verified purchases by the set that holds the SKU.
 * init must precede the other calls. After onDestroy, the price getters throw, while isPurchased
 * and consume return false.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.analytics.Analytics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import text.codec.XorCodec;

class BillingManager implements BillingClientWrapper.BillingCallbacks {

    private static String TAG = "";



    /**
     * Both flags start true, so with no queries, readiness depends only on the client; each query
     * clears its flag until it succeeds.
     */
    private boolean inAppReady = true;
    private boolean subsReady = true;

    /**
     * These sets grow across querySkus calls and are never cleared; they decide how a purchase is
     * reported.
     */
    private Set<String> inAppSkus = new ArraySet<>();
    private Set<String> subsSkus = new ArraySet<>();
    private BillingClientWrapper billingClient;

    static {
        TAG = XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    public boolean isBillingInitSuccess() {
        return billingClient != null && billingClient.isReady() && inAppReady && subsReady;
    }

    public String getPrice(String id) {
        return billingClient.getPrice(id);
    }

    public String getCurrency(String id) {
        return billingClient.getCurrency(id);
    }

    public long getPriceAmountMicros(String id) {
        return billingClient.getPriceAmountMicros(id);
    }

    public String getDescription(String id) {
        return billingClient.getDescription(id);
    }

    /**
     * The holder class is initialized by the JVM on first getInstance, which gives lazy,
     * thread-safe creation without locking.
     */
    private static final class InstanceHolder {
        static final BillingManager INSTANCE = new BillingManager();
    }

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean launchPurchase(String skuId) {
        return billingClient.launchPurchase(skuId);
    }

    /**
     * A null array leaves its flag unchanged. The flag is cleared before queryProducts, which may
     * return early without a client, so isBillingInitSuccess then stays false until a later query
     * succeeds.
     */
    public void querySkus(String[] inAppSkuArray, String[] subSkuArray) {
        if (inAppSkuArray != null) {
            inAppSkus.addAll(Arrays.asList(inAppSkuArray));
            inAppReady = false;
            queryProducts(XorCodec.xorDecodeToString(new byte[]{}, ""), inAppSkuArray);
        }
        if (subSkuArray != null) {
            subsSkus.addAll(Arrays.asList(subSkuArray));
            subsReady = false;
            queryProducts(XorCodec.xorDecodeToString(new byte[]{}, ""), subSkuArray);
        }
    }

    private void queryProducts(final String skuType, String[] itemList) {
        if (billingClient == null || billingClient.getConnectionState() <= -1) {
            return;
        }
        List<String> productIdList = new ArrayList<>(Arrays.asList(itemList));
        billingClient.querySkuDetails(skuType, productIdList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuList) {
                int responseCodeValue = result.getResponseCode();
                // A failed response only logs, so its flag stays false and onBillingReady is not
                // called for it.
                if (responseCodeValue != BillingClient.BillingResponseCode.OK) {
                    DebugLog.logDebug(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, "") + skuType + XorCodec.xorDecodeToString(new byte[]{}, "") + responseCodeValue + XorCodec.xorDecodeToString(new byte[]{}, "") + result.getDebugMessage());
                } else {
                    // Any type other than the in-app constant counts as subscriptions.
                    if (TextUtils.equals(skuType, XorCodec.xorDecodeToString(new byte[]{}, ""))) {
                        inAppReady = true;
                    } else {
                        subsReady = true;
                    }
                }
                //回调方法
                if (inAppReady && subsReady) {
                    BillingState.listener.onBillingReady();
                }
            }
        });
    }

    @Override
    public void onLog(String tag, int responseCode) {
        Log.d(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + tag + XorCodec.xorDecodeToString(new byte[]{}, "") + responseCode);
    }

    @Override
    public void onSetupFinished() {

    }

    @Override
    public void onPurchasesUpdated(Purchase purchase) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + purchase.getSku());
        DebugLog.logDebug(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + purchase.toString());
        if (TextUtils.isEmpty(purchase.getSku())) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        if (billingClient.verifyPurchase(purchase) && subsSkus.contains(purchase.getSku())) {
            Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            Analytics.logEventCount(XorCodec.xorDecodeToString(new byte[]{}, ""), 1, true);
            String json = "";
            try {
                // Adds the package name to a copy of the purchase JSON; if that fails, the
                // listener receives "".
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                jsonObject.put(XorCodec.xorDecodeToString(new byte[]{}, ""), BillingState.activity.getPackageName());
                json = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            BillingState.listener.onPurchaseJson(json);
        } else if (billingClient.verifyPurchase(purchase) && inAppSkus.contains(purchase.getSku())) {
            Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            Analytics.logEventCount(XorCodec.xorDecodeToString(new byte[]{}, ""), 1, true);
            BillingState.listener.onPurchase(purchase.getOriginalJson(), purchase.getSignature());

        }

    }


    @Override
    public void onBillingError(int code) {
        BillingState.listener.onBillingError(code);
    }

    public void queryOwnedPurchases() {
        // Requires state exactly 0, unlike queryProducts, which accepts any state above -1. It
        // then issues two purchase queries with separate type strings.
        if (billingClient == null || billingClient.getConnectionState() != 0) {
            return;
        }
        billingClient.queryPurchases(XorCodec.xorDecodeToString(new byte[]{}, ""));
        billingClient.queryPurchases(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    public void init(Activity activity) {
        billingClient = new BillingClientWrapper(activity, this);
    }

    public void onResume(Activity activity) {
    }

    /**
     * Nulling the field makes later calls see no client, which the null checks in isPurchased,
     * consume and the query methods rely on.
     */
    public void onDestroy(Activity activity) {
        if (billingClient != null) {
            billingClient.destroy();
            billingClient = null;
        }
    }

    public boolean isPurchased(String id) {
        return billingClient != null && billingClient.isPurchased(id);
    }

    public boolean consume(String sku) {
        return billingClient != null && billingClient.consume(sku);
    }
}
