/*
 * Models product lists that arrive wrapped in a ProductWrapper. ProductDetail.merge folds a second
 * detail into the current one, treating sentinel values as not set. Product judges its own expiry
 * against TimeSync's server time, and equality goes by id alone.
 */
package app.store;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.TimeSync;
import app.annotation.Label;
import api.BaseResponse;
import text.codec.XorCodec;

public class ProductResponse extends BaseResponse<ProductResponse.ProductWrapper> {

    public class ProductWrapper {
        @Label("")
        public ProductDetail detail;
    }

    public class ProductDetail {
        @Label("")
        public boolean hasMore;
        @Label("")
        public List<Product> products;
        /**
         * Integer.MIN_VALUE marks priority as unset; merge copies only other values.
         */
        @Label("")
        public int priority = Integer.MIN_VALUE;
        @Label("")
        public float rating = 0.0f;
        /**
         * -1 marks ratio as unset; merge accepts any value of zero or more, including 0.
         */
        @Label("")
        public float ratio = -1.0f;
        @Label("")
        public String label;

        // Takes over the values of other that differ from their defaults; hasMore comes from json when given.
        public void merge(ProductDetail other, JSONObject json) {
            // The list is replaced as a whole, not appended to.
            if (other.products != null) {
                products = other.products;
            }
            if (other.priority != Integer.MIN_VALUE) {
                priority = other.priority;
            }
            if (other.rating != 0) {
                rating = other.rating;
            }
            // Example with json null: this {priority 5, rating 0, ratio -1, hasMore true} merged
            // with other {priority MIN_VALUE, rating 4.5, ratio 0, hasMore false} ends as
            // {priority 5, rating 4.5, ratio 0, hasMore true}; label is never merged.
            if (json != null) {
                try {
                    // getBoolean throws JSONException if the key is missing or not boolean; the
                    // trace is printed and hasMore keeps its value.
                    boolean jsonHasMore = json.getBoolean(XorCodec.xorDecodeToString(new byte[]{}, ""));
                    if (jsonHasMore != hasMore) {
                        hasMore = jsonHasMore;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Without json, hasMore can only switch from false to true, never back.
                if (!hasMore && other.hasMore != hasMore) {
                    hasMore = other.hasMore;
                }
            }
            if (other.ratio >= 0) {
                ratio = other.ratio;
            }
        }
    }

    public class Product {
        @Label("")
        public int expiry;
        @Label("")
        public String code;
        @Label("")
        public int count;
        @Label("")
        public String id;
        @Label("")
        public String name;

        // expiry is in seconds; 0 means the product never expires
        public boolean isValid() {
            // The long multiply avoids int overflow: expiry 3,000,000 gives 3,000,000,000, beyond
            // Integer.MAX_VALUE. The result is compared with getServerTime, so the two must share
            // a unit.
            return expiry == 0 || expiry * 1000L > TimeSync.getInstance().getServerTime();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Product product = (Product) o;
            // Two products with null ids count as equal, since TextUtils.equals treats two nulls
            // as equal.
            return TextUtils.equals(product.id, id);
        }

        @Override
        public int hashCode() {
            // Consistent with equals: hashes id only, with 0 for a null id.
            return id != null ? id.hashCode() : 0;
        }
    }
}
