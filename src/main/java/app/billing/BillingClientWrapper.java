/*
 * Wraps the Play Billing client for one activity and reports every outcome through
 * BillingCallbacks. The constructor builds the client with this object as purchase listener and
 * starts connecting. Only an OK setup sets connectionState to 0 and fires onSetupFinished.
 * querySkuDetails fills the details cache that the price getters and launchPurchase read, so a
 * product must be queried before it can be priced or bought. Purchases from the flow and from
 * queryPurchases both pass through onPurchasesUpdated, which records them by sku for isPurchased
 * and consume.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import text.codec.XorCodec;

/**
 * Wraps the Play Billing client: its connection, the product details it answered, the purchases
 * the user owns, and the purchase flow.
 */
class BillingClientWrapper implements PurchasesUpdatedListener {

    private static final String TAG = "BillingClientWrapper";

    /**
     * What the wrapper reports to its owner: every response code to onLog, a good setup, each
     * purchase, and each failure code.
     */
    interface BillingCallbacks {
        void onLog(String tag, int responseCode);

        void onSetupFinished();

        void onPurchasesUpdated(Purchase purchase);

        void onBillingError(int code);
    }

    private final Activity activity;
    private final BillingCallbacks callbacks;
    private BillingClient client;
    /** -1 while not connected, 0 once ready. */
    private int connectionState = -1;
    /**
     * Filled only from querySkuDetails answers; a later answer for the same sku replaces the
     * earlier entry.
     */
    private final Map<String, SkuDetails> skuDetails = new ConcurrentHashMap<>();
    /**
     * The latest purchase seen for each sku; consume removes an entry only after Play confirms the
     * consumption.
     */
    private final Map<String, Purchase> ownedPurchases = new ConcurrentHashMap<>();

    BillingClientWrapper(Activity activity, BillingCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        // This object is the purchase listener, so results of launched flows arrive in
        // onPurchasesUpdated.
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                callbacks.onLog(TAG, result.getResponseCode());
                // Any other code is reported as an error and connectionState stays -1, so isReady
                // stays false.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectionState = 0;
                    callbacks.onSetupFinished();
                } else {
                    callbacks.onBillingError(result.getResponseCode());
                }
            }
        });
    }

    boolean isReady() {
        // All three must hold; after destroy the client is null, so this is false.
        return client != null && client.isReady() && connectionState == 0;
    }

    int getConnectionState() {
        return connectionState;
    }

    /**
     * Details are cached before the caller's listener runs, so the listener can already read
     * prices; a null list caches nothing, but the listener is still called.
     */
    void querySkuDetails(String skuType, List<String> skuList, final SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (list != null) {
                    for (SkuDetails details : list) {
                        skuDetails.put(details.getSku(), details);
                    }
                }
                listener.onSkuDetailsResponse(result, list);
            }
        });
    }

    /**
     * For a sku not in the cache, the getters give empty text, or 0 micros; a price of 1.99 reads
     * as 1990000 micros.
     */
    String getPrice(String id) {
        SkuDetails details = skuDetails.get(id);
        return details == null ? "" : details.getPrice();
    }

    String getCurrency(String id) {
        SkuDetails details = skuDetails.get(id);
        return details == null ? "" : details.getPriceCurrencyCode();
    }

    long getPriceAmountMicros(String id) {
        SkuDetails details = skuDetails.get(id);
        return details == null ? 0L : details.getPriceAmountMicros();
    }

    String getDescription(String id) {
        SkuDetails details = skuDetails.get(id);
        return details == null ? "" : details.getDescription();
    }

    /**
     * A sku not in the cache is reported as ITEM_UNAVAILABLE and no flow starts; true only means
     * the flow opened, and the purchase arrives later in onPurchasesUpdated.
     */
    boolean launchPurchase(String skuId) {
        SkuDetails details = skuDetails.get(skuId);
        if (details == null) {
            callbacks.onBillingError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return false;
        }
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        callbacks.onLog(TAG, result.getResponseCode());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            callbacks.onBillingError(result.getResponseCode());
            return false;
        }
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        callbacks.onLog(TAG, result.getResponseCode());
        // A non-OK code, such as a user cancel, goes to onBillingError; an OK with a null list is
        // reported with OK as its code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            callbacks.onBillingError(result.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            // Each purchase replaces any earlier one for its sku before the owner is told of it.
            ownedPurchases.put(purchase.getSku(), purchase);
            callbacks.onPurchasesUpdated(purchase);
        }
    }

    void queryPurchases(String skuType) {
        // Owned purchases go through the same handler as new ones, so they also reach the
        // callbacks and fill ownedPurchases.
        client.queryPurchasesAsync(skuType, (result, purchases) -> onPurchasesUpdated(result, purchases));
    }

    /**
     * Only a recorded purchase whose signature verifies counts; an unknown sku gives false.
     */
    boolean isPurchased(String id) {
        Purchase purchase = ownedPurchases.get(id);
        return purchase != null && verifyPurchase(purchase);
    }

    /** Consumes the owned purchase of sku; false when none is owned. */
    boolean consume(final String sku) {
        final Purchase purchase = ownedPurchases.get(sku);
        if (purchase == null) {
            callbacks.onBillingError(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
            return false;
        }
        // Consumption is asynchronous: true means only that the request was sent, and the sku
        // still reads as owned until Play answers OK.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, token) -> {
            callbacks.onLog(TAG, result.getResponseCode());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                ownedPurchases.remove(sku);
            } else {
                callbacks.onBillingError(result.getResponseCode());
            }
        });
        return true;
    }

    /** Checks the purchase's signature with the app's public key. */
    boolean verifyPurchase(Purchase purchase) {
        String publicKey = XorCodec.xorDecodeToString(new byte[]{}, "");
        // An empty key or a purchase without a signature fails at once and is logged.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(purchase.getSignature())) {
            DebugLog.logError(TAG, "purchase not verified: " + purchase.getSku());
            return false;
        }
        try {
            // The key is read as Base64 X.509 RSA; the check is SHA1withRSA over the bytes of the
            // purchase's original JSON, which must be exactly the text that was signed.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            DebugLog.logError(TAG, "purchase not verified: " + e);
            return false;
        }
    }

    /**
     * A second call finds the client null and only resets the state; the query, purchase and
     * consume methods use the client directly, so they belong before destroy.
     */
    void destroy() {
        if (client != null) {
            client.endConnection();
            client = null;
            Log.i(TAG, "connection ended");
        }
        connectionState = -1;
    }
}
