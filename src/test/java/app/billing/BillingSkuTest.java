/*
 * Checks that querySkus fills BillingFacade's price, currency, micros and description only for the
 * ids asked for, and that the game gets one ready result per query. It then shows that a second
 * query, which adds a subscription list, turns isBillingInitSuccess back to false.
 */
package app.billing;

import static app.billing.BillingTest.js;
import static app.billing.BillingTest.pm;
import static app.billing.BillingTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.bridge.NativeBridge;
import testsupport.Start;

/** SKU details; its own class, as a subscription list leaves billing not ready for good. */
@RunWith(RobolectricTestRunner.class)
public class BillingSkuTest {

    @Test
    public void skuDetailsAndReady() throws Exception {
        product("gem", "$0.99", 990000);
        product("vip", "$4.99", 4990000);
        Start.app();
        // Clears the startup logs so that js() below holds only the query's callbacks.
        ShadowLog.reset();
        BillingFacade.querySkus(new String[]{"gem"}, null);
        assertEquals("$0.99", BillingFacade.getPrice("gem"));
        assertEquals("USD", BillingFacade.getCurrency("gem"));
        assertEquals(990000L, BillingFacade.getPriceAmountMicros("gem"));
        assertEquals("gem pack", BillingFacade.getDescription("gem"));
        // vip is a known product but was not in this query, so its micros stay at 0.
        assertEquals(0L, BillingFacade.getPriceAmountMicros("vip"));
        assertEquals(List.of(pm(true)), js());
        assertTrue(NativeBridge.isBillingInitSuccess());
        // both SKU types are hidden (""): the subscription answer marks in-app ready, subs never;
        // the stand-in answers at once, so the in-app answer comes before subs is marked pending
        BillingFacade.querySkus(new String[]{"gem"}, new String[]{"vip"});
        assertEquals("$4.99", BillingFacade.getPrice("vip"));
        // The second query sends one more ready result to the game, yet overall readiness reads
        // false afterwards.
        assertEquals(List.of(pm(true), pm(true)), js());
        assertFalse(NativeBridge.isBillingInitSuccess());
    }
}
