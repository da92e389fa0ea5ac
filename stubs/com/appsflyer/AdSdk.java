// Stand-in for the ad SDK's entry points (SDK init, mediation debugger, lifecycle): logs each call.
package com.appsflyer;

import android.app.Activity;
import android.util.Log;

public class AdSdk {
    private static final String TAG = "AdSdkStub";

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity);
    }

    public static void showMediationDebugger(Activity activity) {
        Log.i(TAG, "mediation debugger " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }
}
