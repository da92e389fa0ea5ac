/*
 * Checks that the store's Gson response classes bind the server's JSON, and that
 * ProductDetail.merge and AppConfig.Setting.update apply partial updates. It also checks that
 * product expiry is judged against the TimeSync-adjusted clock. The helpers wrap each fragment as
 * the data member of an envelope and turn single quotes into double ones, so the JSON in the tests
 * needs no escapes. The test runs under Robolectric because TimeSync and AppConfig are used in an
 * Android setting.
 */
package app.store;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import java.util.Date;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.TimeSync;
import app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StoreDataTest {

    /**
     * Every single quote becomes a double quote, so a fragment cannot contain an apostrophe inside
     * a value.
     */
    private static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson("{'data':" + json.replace('\'', '"') + "}", type);
    }

    /**
     * Goes through ProductResponse, so ProductDetail is built by Gson the same way the app
     * receives it.
     */
    private static ProductResponse.ProductDetail detail(String json) {
        return parse("{'detail':" + json + "}", ProductResponse.class).data.detail;
    }

    @Test
    public void responsesParse() {
        assertEquals("p", parse("{'product':{'id':'p'}}", BalanceResponse.class).data.product.id);
        assertEquals(4, parse("{'items':[{'count':4}]}", CatalogResponse.class).data.items.get(0).count);
        assertEquals("m", parse("{'message':'m'}", ErrorResponse.class).data.message);
        GroupResponse.Group group = parse("{'groups':[{'id':1,'members':[{'name':'n'}],'stats':{'usedCount':3}}]}",
                GroupResponse.class).data.groups.get(0);
        assertEquals("n", group.members.get(0).name);
        assertEquals(3, group.stats.usedCount);
        assertEquals("o1", parse("{'orders':[{'orderNo':'o1'}]}", OrderResponse.class).data.orders.get(0).orderNo);
        assertEquals("t", parse("{'title':'t'}", RewardResponse.class).data.title);
        assertEquals(6, parse("{'quantity':6}", StatusResponse.class).data.quantity);
        assertEquals(77, parse("{'time':77}", TimeResponse.class).data.time);
        ManifestResponse.ManifestData manifest = parse("{'hash':'h','manifest':{'version':'v'}}", ManifestResponse.class).data;
        assertEquals("h", manifest.hash);
        assertEquals("v", manifest.manifest.version);

        UpdateResponse.UpdateData update = parse("{'info':{'versionCode':3},'updateInfo':{'forced':true},"
                + "'manifest':{'metadata':{'k':{'resetTime':5}},'quotas':{'a':{'b':'c'}}}}", UpdateResponse.class).data;
        assertEquals(3, update.info.versionCode);
        assertTrue(update.updateInfo.forced);
        assertEquals(5, update.manifest.metadata.get("k").resetTime);
        assertEquals("c", update.manifest.quotas.get("a").get("b"));

        // 12345678901 is above the int maximum of 2147483647, so the assertion proves timestamp is
        // read as a long.
        AppConfig.Payload config = parse("{'timestamp':12345678901,'setting':{'enabled':true},'link':{'text':'l'},"
                + "'manifest':{'rate':{'ratio':0.5}}}", AppConfig.class).data;
        assertEquals(12345678901L, config.timestamp);
        assertTrue(config.setting.enabled);
        assertEquals("l", config.link.text);
        // A delta of 0 is enough because 0.5 is exact in float.
        assertEquals(0.5f, config.manifest.rate.ratio, 0f);
    }

    @Test
    public void mergeAndUpdate() throws Exception {
        ProductResponse.ProductDetail base = detail("{'products':[{'id':'a'}],'priority':3,'rating':4.5,'ratio':0.25}");
        // A detail made by the constructor changes nothing. Products, priority, rating and ratio
        // keep their parsed values, and hasMore stays false.
        base.merge(new ProductResponse().new ProductDetail(), null);
        assertEquals("a", base.products.get(0).id);
        assertEquals(3, base.priority);
        assertEquals(4.5f, base.rating, 0f);
        assertEquals(0.25f, base.ratio, 0f);
        assertFalse(base.hasMore);

        // A Gson-built detail replaces products and rating outright.
        base.merge(detail("{'products':[{'id':'b'}],'rating':1,'hasMore':true}"), null);
        assertEquals("b", base.products.get(0).id);
        assertEquals(1f, base.rating, 0f);
        // Gson skips the field initialisers of these inner classes: absent priority and ratio read 0, and are taken
        assertEquals(0, base.priority);
        assertEquals(0f, base.ratio, 0f);
        assertTrue(base.hasMore);
        // hasMore survives a merge whose JSON lacks it, and also a merge whose JSON object holds
        // only an unrelated key.
        base.merge(detail("{}"), null);
        assertTrue(base.hasMore);
        base.merge(detail("{}"), new JSONObject("{'other':false}"));
        assertTrue(base.hasMore);
        // the hidden key is "" here
        base.merge(detail("{}"), new JSONObject("{'':false}"));
        assertFalse(base.hasMore);

        // Setting is an inner class, so it needs an enclosing AppConfig instance.
        AppConfig.Setting setting = new AppConfig().new Setting();
        setting.key = "k";
        // Two null arguments, and then a JSON object with ordinary names, both leave enabled, key
        // and value as they were.
        setting.update(null, null);
        setting.update(null, new JSONObject("{'enabled':true,'key':'x'}"));
        assertFalse(setting.enabled);
        assertEquals("k", setting.key);
        assertNull(setting.value);
        // the three hidden keys coincide: one "" entry feeds them all
        setting.update(null, new JSONObject("{'':true}"));
        assertTrue(setting.enabled);
        assertEquals("true", setting.key);
        assertEquals("true", setting.value);
    }

    @Test
    public void productValidity() {
        // Epoch seconds, to match the int expiry field.
        long now = System.currentTimeMillis() / 1000;
        // An expiry of 0 counts as valid whatever the clock says.
        ProductResponse.Product product = detail("{'products':[{'expiry':0}]}").products.get(0);
        assertTrue(product.isValid());
        product.expiry = (int) (now + 3600);
        assertTrue(product.isValid());
        product.expiry = (int) (now - 60);
        assertFalse(product.isValid());

        product.expiry = (int) (now + 3600);
        // The server date is two hours ahead of the device. Once TimeSync reads it from the Date
        // header, an expiry one hour away on the local clock is already past, while one three
        // hours away is still ahead.
        Date serverDate = new Date(System.currentTimeMillis() + 7200_000L);
        // Code 101 and the empty message only satisfy the Response builder; the Date header is
        // what TimeSync reads.
        TimeSync.getInstance().update(new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(101).message("").header("Date", HttpDate.format(serverDate)).build());
        assertFalse(product.isValid());
        product.expiry = (int) (now + 10800);
        assertTrue(product.isValid());
    }
}
