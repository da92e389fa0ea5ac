/*
 * Reads saved login values from the app's preferences through AppUtils, each under its own decoded
 * key.
 */
package app.analytics;

import app.android.AppContextAndHandler;
import app.billing.AppUtils;
import text.codec.XorCodec;

/**
 * Reads the login that Analytics saved: the user id, the token and the user string. A value
 * stored under the key with another type reads as the default.
 */
class AppPrefs {

    /**
     * Returns 0 when nothing is stored or the stored value is not a long, so a caller cannot tell
     * those cases from a stored 0.
     */
    static long getSavedLong() {
        try {
            return AppUtils.getLong(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), 0L);
        } catch (ClassCastException e) {
            return 0L;
        }
    }

    static String getSavedValue() {
        return readString(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    static String getSavedString() {
        return readString(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    /**
     * Shared by both string getters: an absent key and a non-string value both read as the empty
     * string.
     */
    private static String readString(String key) {
        try {
            return AppUtils.getString(AppContextAndHandler.getContext(), key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }
}
