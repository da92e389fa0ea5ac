/*
 * Defines the configuration payload that BaseConfig is parameterised with: a timestamp, title,
 * Setting, Link and a ManifestResponse.Manifest that starts as null. Setting is the only part with
 * behaviour, and it refreshes its own three fields from a JSON object.
 */
package app.config;

import app.store.ManifestResponse;
import app.util.JsonUtils;
import app.annotation.Label;
import base.BaseConfig;
import text.codec.XorCodec;

import org.json.JSONObject;

public class AppConfig extends BaseConfig<AppConfig.Payload> {
    public static class Payload {
        @Label("")
        public long timestamp;
        @Label("")
        public String title;
        @Label("")
        public Setting setting;
        @Label("")
        public Link link;
        @Label("")
        public ManifestResponse.Manifest manifest = null;
    }

    /**
     * Setting and Link are inner, not static, classes, so each instance is tied to an enclosing
     * AppConfig.
     */
    public class Setting {
        @Label("")
        public boolean enabled = false;
        @Label("")
        public String key;
        @Label("")
        public String value;

        /**
         * Only the json argument is read; each field is looked up under a key that XorCodec builds
         * at runtime, with the field's current value passed as the fallback.
         */
        public void update(Setting setting, JSONObject json) {
            // A null json leaves all three fields unchanged.
            if (json != null) {
                try {
                    enabled = JsonUtils.getBoolean(json, XorCodec.xorDecodeToString(new byte[]{}, ""), enabled);
                    key = JsonUtils.getString(json, XorCodec.xorDecodeToString(new byte[]{}, ""), key);
                    value = JsonUtils.getString(json, XorCodec.xorDecodeToString(new byte[]{}, ""), value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class Link {
        @Label("")
        public String text;
    }
}
