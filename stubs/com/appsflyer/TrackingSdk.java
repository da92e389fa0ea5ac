// Stand-in for the attribution SDK: logs each tracked label and lifecycle call.
package com.appsflyer;

import android.util.Log;

public class TrackingSdk {
    private static final String TAG = "TrackSdkStub";

    public static void trackEvent(String label) {
        Log.i(TAG, "track " + label);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
