/*
 * Drives billing through NativeBridge and BillingFacade against BillingClient, whose static
 * products, purchases and queryResponseCode the tests fill directly. setUp clears that shared
 * state before every test, and tearDown finishes any activity started through Start.app. The
 * helpers build SkuDetails and Purchase JSON and read back log messages by tag. js() gives what
 * reached the game, and pm formats the expected PurchaseManager callback line. The tests cover
 * readiness reports, a failed then retried query, a flow launched off the main thread, refusal of
 * unverified purchases, consumption, and the connection ending on destroy.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import analytics.PurchaseManager;
import app.android.MainActivity;
import app.bridge.NativeBridge;
import testsupport.Start;

/** Billing jobs from NativeBridge/BillingFacade to the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The tag of the client wrapper's log lines, compared in assertRefused and
     * destroyEndsConnection.
     */
    static final String WRAPPER = "BillingClientWrapper";

    /**
     * Set by each test that starts the app. A test that destroys the activity itself sets it back
     * to null, so tearDown does not destroy it a second time.
     */
    private ActivityController<MainActivity> app;

    @Before
    public void setUp() {
        BillingClient.products.clear();
        BillingClient.purchases.clear();
        BillingClient.queryResponseCode = BillingClient.BillingResponseCode.OK;
        // a debug build, so that DebugLog shows the purchase check's refusals
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShadowLog.reset();
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    /**
     * micros is the price times one million, e.g. "$1" with 1000000. The description becomes the
     * id plus " pack", which BillingSkuTest expects as "gem pack".
     */
    static void product(String id, String price, long micros) throws Exception {
        BillingClient.products.add(new SkuDetails(new JSONObject().put("productId", id).put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", "USD")
                .put("description", id + " pack").toString()));
    }

    static void purchase(String id, String token) throws Exception {
        // Only productId and purchaseToken go into the purchase JSON. The consume test tells
        // purchases apart by that token.
        BillingClient.purchases.add(new Purchase("",
                new JSONObject().put("productId", id).put("purchaseToken", token).toString(), "sig"));
    }

    /**
     * Keeps only the message text of every entry under the tag, at any level, in logged order.
     */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** What reached the game through ExportJavaFunction. */
    static List<String> js() {
        return logs("LayaStub");
    }

    /** A BillingListener result as PurchaseManager hands it to the game (method names are hidden). */
    static String pm(Object value) {
        // Class.toString puts "class " before the name, so pm(true) expects "CallBackToJS class
        // analytics.PurchaseManager  true", with two spaces before the value.
        return "CallBackToJS " + PurchaseManager.class + "  " + value;
    }

    @Test
    public void initState() {
        // Before any activity starts, billing is not ready. The report sent before Start.app logs
        // "false" and the one after logs "true", in that order.
        assertFalse(NativeBridge.isBillingInitSuccess());
        NativeBridge.reportBillingInitState("js");
        app = Start.app();
        assertTrue(NativeBridge.isBillingInitSuccess());
        NativeBridge.reportBillingInitState("js");
        assertEquals(List.of("CallBackToJS js  false", "CallBackToJS js  true"), js());
    }

    @Test
    public void failedQueryLeavesNotReady() throws Exception {
        product("gem", "$1", 1000000);
        app = Start.app();
        // With ERROR the query leaves the price at "" and sends nothing to the game. Switching
        // back to OK and repeating the same query gives readiness and exactly one callback.
        BillingClient.queryResponseCode = BillingClient.BillingResponseCode.ERROR;
        BillingFacade.querySkus(new String[]{"gem"}, null);
        assertFalse(NativeBridge.isBillingInitSuccess());
        assertEquals("", BillingFacade.getPrice("gem"));
        assertTrue(js().isEmpty());
        BillingClient.queryResponseCode = BillingClient.BillingResponseCode.OK;
        BillingFacade.querySkus(new String[]{"gem"}, null);
        assertTrue(NativeBridge.isBillingInitSuccess());
        assertEquals(List.of(pm(true)), js());
    }

    @Test
    public void purchaseFlow() throws Exception {
        product("gem", "$1", 1000000);
        app = Start.app();
        BillingFacade.querySkus(new String[]{"gem"}, null);
        ShadowLog.reset();
        // The flow is launched from another thread. Nothing reaches the game until the main looper
        // is idled, after which the USER_CANCELED result appears.
        Thread game = new Thread(() -> NativeBridge.launchBillingFlow("gem"));
        game.start();
        game.join(5000);
        assertTrue(js().isEmpty());
        ShadowLooper.idleMainLooper();
        // An id that was never queried answers ITEM_UNAVAILABLE. Called on the test thread, its
        // result is logged without idling.
        NativeBridge.launchBillingFlow("unknown");
        assertEquals(List.of(pm(BillingClient.BillingResponseCode.USER_CANCELED),
                pm(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)), js());
    }

    @Test
    public void restoreRefusesUnverified() throws Exception {
        product("gem", "$1", 1000000);
        purchase("gem", "t1");
        purchase("", "t2");
        app = Start.app();
        BillingFacade.querySkus(new String[]{"gem"}, null);
        ShadowLog.reset();
        // Pausing and resuming makes the wrapper check owned purchases again, which is where the
        // refusal is logged.
        app.pause().resume();
        assertRefused();
        BillingFacade.restorePurchases();
        assertRefused();
    }

    private static void assertRefused() {
        // Comparing as a set lets repeated refusals of gem count once. The reset at the end lets
        // the next check start from an empty log.
        assertEquals(Collections.singleton("purchase not verified: gem"), new HashSet<>(logs(WRAPPER)));
        assertFalse(BillingFacade.isPurchased("gem"));
        assertTrue(js().isEmpty());
        ShadowLog.reset();
    }

    @Test
    public void consume() throws Exception {
        purchase("gem", "t1");
        purchase("coin", "t2");
        app = Start.app();
        ShadowLog.reset();
        // Consuming gem removes the purchase with token t1 and leaves coin's t2, with no callback
        // to the game on success.
        NativeBridge.consumeBillingIapPurchase("gem");
        assertEquals(1, BillingClient.purchases.size());
        assertEquals("t2", BillingClient.purchases.get(0).getPurchaseToken());
        assertTrue(js().isEmpty());
        // A second consume of gem and a consume of an unknown id both answer ITEM_NOT_OWNED and
        // log "nothing to consume", and the purchase list stays at one entry.
        NativeBridge.consumeBillingIapPurchase("gem");
        NativeBridge.consumeBillingIapPurchase("unknown");
        int notOwned = BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        assertEquals(List.of(pm(notOwned), pm(notOwned)), js());
        assertEquals(List.of("nothing to consume for gem", "nothing to consume for unknown"), logs("PurchaseManager"));
        assertEquals(1, BillingClient.purchases.size());
    }

    @Test
    public void destroyEndsConnection() throws Exception {
        purchase("gem", "t1");
        app = Start.app();
        ShadowLog.reset();
        // Destroying logs a single "connection ended". app is set to null so tearDown does not
        // repeat the teardown.
        app.pause().stop().destroy();
        app = null;
        assertEquals(List.of("connection ended"), logs(WRAPPER));
        ShadowLog.reset();
        assertFalse(NativeBridge.isBillingInitSuccess());
        // After the connection ends, restore marks nothing as purchased and consume finds nothing,
        // while the stored purchase is left in BillingClient.
        BillingFacade.restorePurchases();
        NativeBridge.consumeBillingIapPurchase("gem");
        assertFalse(BillingFacade.isPurchased("gem"));
        assertEquals(List.of("nothing to consume for gem"), logs("PurchaseManager"));
        assertTrue(js().isEmpty());
        assertEquals(1, BillingClient.purchases.size());
    }
}
