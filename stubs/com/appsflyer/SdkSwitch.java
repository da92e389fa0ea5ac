// Stand-in for the SDK switch: answers whether the SDK is enabled (true unless a test sets it).
package com.appsflyer;

public class SdkSwitch {
    /** The answer of isEnabled(); only a test sets it. */
    public static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}
