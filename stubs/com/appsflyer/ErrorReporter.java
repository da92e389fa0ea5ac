// Stand-in for the error-report SDK: logs each report and lifecycle call.
package com.appsflyer;

import android.app.Activity;
import android.util.Log;

public class ErrorReporter {
    private static final String TAG = "ErrorSdkStub";

    public static void reportError(String error) {
        Log.i(TAG, "reportError " + error);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }
}
