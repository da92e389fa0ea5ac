/*
 * Log wrappers that drop messages while DEBUG is false. DEBUG starts true, and
 * BillingFacade.initialize sets it from the app's debuggable flag, so logs made before initialize
 * print by default.
 */
package app.billing;

import android.util.Log;

public class DebugLog {
    private static boolean DEBUG = true;

    public static void setDebug(boolean value) {
        DEBUG = value;
    }

    public static void logDebug(String tag, String message) {
        if (!DEBUG) return;
        Log.d(tag, message);
    }

    public static void logVerbose(String tag, String message) {
        if (!DEBUG) return;
        Log.v(tag, message);
    }

    public static void logError(String tag, String message) {
        if (!DEBUG) return;
        Log.e(tag, message);
    }
}
