/*
 * Static holder for one Context: init stores it, and getContext returns it, or null before init.
 */
package app.android;

import android.content.Context;

/**
 * 一个全局的 Context 持有者。
 */
public class AppContextHolder {

    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static void init(Context context) {
        appContext = context;
    }
}
