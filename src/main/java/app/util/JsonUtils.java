/*
 * Thin wrappers over JSONObject's opt getters that fall back to a default.
 */
package app.util;

import org.json.JSONObject;

public class JsonUtils {

    public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        // optBoolean also accepts the strings true and false in any case.
        return json.optBoolean(key, defValue);
    }

    public static String getString(JSONObject json, String key, String defValue) {
        return json.optString(key, defValue);
    }
}
